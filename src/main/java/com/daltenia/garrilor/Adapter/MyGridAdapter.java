/*
 * Backs a grid of album and video entries, where each row shows a shortened name, a thumbnail and
 * a toggle bound to the model's isChecked flag. File entries load their own path and can show a
 * border mask. Album entries query the media store for that bucket's video count and newest video
 * path. Toggle changes write back into the models through the position stored in the toggle's tag,
 * and getSelectedModel then collects the paths of checked entries; thumbnail size is fixed once in
 * the constructor from the screen width.
 */
package com.daltenia.garrilor.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.bumptech.glide.Glide;
import com.example.daltenia.ImagesImageModel;
import com.example.daltenia.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyGridAdapter extends BaseAdapter {
	int visibility = View.GONE;
	int width;
	int height;
	Context context;
	ToggleButton tb;
	ImageView imageView,iv_mask;
	RelativeLayout.LayoutParams params;
	LayoutInflater inflater;
	List<ImagesImageModel> items;

	public MyGridAdapter(Context context, List<ImagesImageModel> items){
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		width = Utils.screenWidth;
		height = Utils.screenHeight;
		// Size scales with screen width against a 720 baseline in three bands; for example width
		// 320 gives 53 by 55, width 480 gives 86 by 86, and width 720 gives 150 by 150.
		if (width < 330) {
			params = new RelativeLayout.LayoutParams(120 * width / 720,
					125 * width / 720);
		} else if (width < 490) {
			params = new RelativeLayout.LayoutParams(130 *width/ 720, 
					130 * width/ 720);
		} else {
			params = new RelativeLayout.LayoutParams(150 *width / 720,
					150 * width/ 720);
		}
		params.setMargins(2, 2, 2, 2);
	}

	@Override
	public int getCount() {
		return items.size();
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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_album, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textView1);
		TextView count = (TextView) convertView.findViewById(R.id.textView2);
		tb = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		// Toggle visibility follows the value last passed to setVisible, which starts as hidden.
		tb.setVisibility(visibility);
		tb.setOnCheckedChangeListener(new CheckedChangeListener());
		
		String fileNamebeforcut = items.get(position).fileName;
		
		// Names over nine characters are cut and marked, so "Camera Uploads" shows as "Camera
		// Up..".
		if (fileNamebeforcut.length() > 9) {
			fileNamebeforcut = fileNamebeforcut.substring(0, 9);
		
			text.setText(fileNamebeforcut + "..");
		} else {
			text.setText(fileNamebeforcut);
		}
		imageView = (ImageView) convertView.findViewById(R.id.imageButton1);
		iv_mask = (ImageView) convertView.findViewById(R.id.iv_mask);
		// The mask is hidden first because the cell may be recycled from a bordered file entry.
		iv_mask.setVisibility(View.GONE);

		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (items.get(position).isFile) {
			if(items.get(position).NeedBorder){
				iv_mask.setVisibility(View.VISIBLE);
			}
			Glide.with(context).load(items.get(position).path).placeholder(R.drawable.error_video).error(R.drawable.error_video)
					.into(imageView);
		} else {
			text.setVisibility(View.VISIBLE);
			// videoCountByAlbum must run before the Glide call because it sets firstVideoPath; an
			// empty bucket leaves the previous album's path in place.
			count.setText(videoCountByAlbum(items.get(position).fileName) + " Video(s)");
			Glide.with(context).load(firstVideoPath).placeholder(R.drawable.error_video).error(R.drawable.error_video)
			.into(imageView);
		}
		// The tag must be set before setChecked: the listener installed above fires on the change
		// and uses the tag to find the model, so it writes the value back into this row's item
		// rather than the one the recycled view showed before.
		tb.setTag(position);
		tb.setChecked(items.get(position).isChecked);
		return convertView;
	}

	public void setVisible(int visible) {
		visibility = visible;
	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			items.get((Integer) buttonView.getTag()).setChecked(isChecked);

		}
	}

	/**
	 * Only resets the flags and does not call notifyDataSetChanged, so toggles on screen keep
	 * their state until their rows are rebound.
	 */
	public void clearSelection() {

		for (ImagesImageModel im : items) {
			im.isChecked = false;
		}
	}

	public ArrayList<String> getSelectedModel() {
		ArrayList<String> model = new ArrayList<String>();
		for (ImagesImageModel im : items) {
			if (im.getchecked()) {
				model.add(im.path);
			}
		}
		return model;
	}
	String firstVideoPath;
	// Counts the videos in the given bucket and remembers the newest one's path
	private int videoCountByAlbum(String bucketName) {
		int count = 0;
		Cursor mPhotoCursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
				new String[] { bucketName },
				MediaStore.Video.Media.DATE_TAKEN + " DESC");

		if (mPhotoCursor.getCount() > 0) {
			mPhotoCursor.moveToFirst();
			firstVideoPath = mPhotoCursor.getString(1);
			count = mPhotoCursor.getCount();
			mPhotoCursor.close();

		} else {
			mPhotoCursor.close();
		}

		return count;
	}
}
