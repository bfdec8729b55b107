/*
 * Feeds a list of background-image models into an adapter view, inflating one row layout per new
 * cell and caching its image and download-overlay views in a ViewHolder kept in the view's tag.
 * Each row loads the thumbnail URL while the model is not available and the full image URL once it
 * is. It shows the download overlay only in the not-available case.
 */
package com.daltenia.garrilor.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrilor.dalteNia.R;
import com.bumptech.glide.Glide;
import com.daltenia.AppLock.BgImageModel;
import com.daltenia.AppLock.Utils;

import java.util.ArrayList;

public class BgLazyAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<BgImageModel> data;
	private LayoutInflater inflater=null;
	
	public BgLazyAdapter(Activity a, ArrayList<BgImageModel> d,String value) {
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		if(convertView==null) {
			vi = inflater.inflate(R.layout.raw_item_bg, null);
			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.iv1);
			holder.flDownload= (FrameLayout) vi.findViewById(R.id.flDownload);
			// Image height is a fixed fraction of the screen height and is set once, when the cell
			// is inflated; for example a 1600-pixel screen gives 1600*320/800 = 640 pixels.
			holder.image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (Utils.screenHeight*320)/800));
			vi.setTag(holder);
		}else {
			holder = (ViewHolder) vi.getTag();
		}
		BgImageModel model=(BgImageModel) getItem(position);
		final String url=!model.isAvailable ? model.thumbUrl : model.imageUrl;
		Glide.with(activity)
		.load(url).into(holder.image);
		
		holder.flDownload.setVisibility(model.isAvailable ? View.GONE : View.VISIBLE);
		return vi;
	}
	
	class ViewHolder {
		ImageView image;
		FrameLayout flDownload;
	}
}
