/*
 * Shows image files as a grid of fixed-size thumbnails with a toggle on every cell, and keeps a
 * running selected count that it reports to the GalleryItemSelectListener after each change.
 * Clicks flip the model's isChecked through the position stored in the toggle's tag.
 * setAllSelected and clearSelection rewrite every model, reset the count and refresh the grid.
 * getCount records the list size in totalItemsCount, which the click handler and setAllSelected
 * compare against, so the grid must have been counted before selections are made.
 */
package com.daltenia.garrilor.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.daltenia.ImagesImageModel;
import com.example.daltenia.NewImageAlbumActivity;
import com.example.daltenia.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyGridImageAdapter extends BaseAdapter {
	int visibility = View.GONE;
	int width = Utils.screenWidth, height = Utils.screenHeight;
	Context context;
	LinearLayout.LayoutParams params;
	LayoutInflater inflater;
	GalleryItemSelectListener mListener;
	int selectedCount,totalItemsCount;
	boolean isAllSelected,isAlbumView;
	List<ImagesImageModel> items;

	public MyGridImageAdapter(Context context, List<ImagesImageModel> items,
			boolean isAlbumView,GalleryItemSelectListener mListener) {
		this.items = items;
		this.mListener=mListener;
		this.isAlbumView=isAlbumView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
		// Portrait phones size from width on a 480 baseline, so width 480 gives 150 and width 1080
		// gives 360; landscape or tablet layouts use height, so height 720 gives 270.
		if (!NewImageAlbumActivity.isLandscape && !NewImageAlbumActivity.isTab) {
			if (width < 330) {
				params = new LinearLayout.LayoutParams(160 * width / 480,
						160 * width / 480);
			} else if (width < 490) {
				params = new LinearLayout.LayoutParams(150 * width / 480,
						150 * width / 480);
			} else {
				params = new LinearLayout.LayoutParams(160 * width / 480,
						160 * width / 480);
			}
		} else {
			params = new LinearLayout.LayoutParams(180 * height/ 480, 180 * height/ 480);
		}
	}

	@Override
	public int getCount() {
		totalItemsCount=items.size();
		return totalItemsCount;
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder=new ViewHolder();
			holder.tb = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			// A click listener is used instead of a checked-change listener, so the setChecked
			// call during binding changes neither the model nor the count.
			holder.tb.setOnClickListener(new ClickListener());
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageButton1);
			holder.iv_mask = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.iv_mask.setVisibility(View.GONE);
			holder.imageView.setLayoutParams(params);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tb.setVisibility(View.VISIBLE);
		
		Glide
		.with(context)
		.load(items.get(position).path)
		.centerCrop()
		.placeholder(R.drawable.error_image)
		.error(R.drawable.error_image)
		.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(holder.imageView);
		holder.tb.setTag(position);
		holder.tb.setChecked(items.get(position).isChecked);
		return convertView;
	}
	
	private class ViewHolder{
		ToggleButton tb;
		ImageView imageView;
		ImageView iv_mask;
		 
	}

	public void setVisible(int visible) {
		visibility = visible;
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View buttonView) {
			int pos=(Integer) buttonView.getTag();
		    boolean isChecked=!items.get(pos).isChecked;
			items.get(pos).setChecked(isChecked);
			if(isChecked){
				// Example with three items: selecting two reports 1 then 2, and a third click
				// reports 3, which equals totalItemsCount and sets isAllSelected.
				mListener.onItemSelected(++selectedCount);
			}
			else{
				mListener.onItemSelected(--selectedCount);
			}
			isAllSelected=(selectedCount==totalItemsCount);
		}
	}

	public void clearSelection() {

		for (ImagesImageModel im : items) {
			im.isChecked = false;
		}
		isAllSelected=false;
		selectedCount=0;
		mListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	public void setAllSelected(){
		// Acts as a toggle: if everything was selected, this unchecks every item and reports 0;
		// otherwise it checks every item and reports the total count.
		isAllSelected=!isAllSelected;
		
		for (ImagesImageModel model : items) {
			model.isChecked=isAllSelected;
		}
		selectedCount=isAllSelected ? totalItemsCount : 0;
		mListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}

	/**
	 * Returns the paths of all checked models, in list order.
	 */
	public ArrayList<String> getSelectedModel() {
		ArrayList<String> model = new ArrayList<String>();
		for (ImagesImageModel im : items) {
			if (im.getchecked()) {
				model.add(im.path);
			}
		}
		return model;
	}
	
	
}
