/*
 * Backs a grid of image albums and image files, with the app typeface applied to the name and
 * count labels. Album entries run a media store query by bucket name to show the image count, and
 * use the newest image as the thumbnail, loaded without disk caching. File entries load their own
 * path and cross-fade in when NeedBorder is set. Each row's toggle writes isChecked back to the
 * model found by the position in its tag, and getSelectedModel returns the paths of the checked
 * models.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.daltenia.ImagesImageModel;
import com.example.daltenia.NewImageAlbumActivity;
import com.example.daltenia.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyGridAlbumAdapter extends BaseAdapter {
	int width = Utils.screenWidth;
	int height = Utils.screenHeight;
	int visibility = View.GONE;
	Context context;
	ToggleButton tb;
	ImageView imageView;
	RelativeLayout.LayoutParams params;
	LayoutInflater inflater;
	boolean isAlbumView;
	List<ImagesImageModel> items;

	public MyGridAlbumAdapter(Context context, List<ImagesImageModel> items,
			boolean isAlbumView) {
		this.items = items;
		this.isAlbumView=isAlbumView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Fall back to a default screen size when it is not known yet
		width = width < 1 ? 720 : width;
		height = height < 1 ? 1280 : height;
		// Portrait phones size thumbnails from width on a 720 baseline, so width 1080 gives 180
		// and width 400 gives 22; landscape or tablet layouts use height on a 1280 baseline, so
		// height 1280 gives 150.
		if (!NewImageAlbumActivity.isLandscape && !NewImageAlbumActivity.isTab) {
			if (width < 330) {
				params = new RelativeLayout.LayoutParams(40 * width / 720,
						40 * width / 720);
			} else if (width < 490) {
				params = new RelativeLayout.LayoutParams(40 * width / 720,40 * width / 720);
			} else {
				params = new RelativeLayout.LayoutParams(120 *width / 720,
						120 * width/ 720);
			}
		} else {
			params = new RelativeLayout.LayoutParams(150 * height/ 1280,150 * height/ 1280); 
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
		text.setTypeface(Utils.tf);
		TextView count = (TextView) convertView.findViewById(R.id.textView2);
		count.setTypeface(Utils.tf);
		tb = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		tb.setVisibility(visibility);
		tb.setOnCheckedChangeListener(new CheckedChangeListener());
		
		String fileNamebeforcut = items.get(position).fileName;
		// Names longer than twelve characters are cut to twelve and marked, so "Camera Uploads"
		// shows as "Camera Uploa..".
		if (fileNamebeforcut.length() > 12) {
			fileNamebeforcut = fileNamebeforcut.substring(0, 12);
			text.setText(fileNamebeforcut + "..");
		} else {
			text.setText(fileNamebeforcut);
		}
		text.setTypeface(Utils.tf);
		imageView = (ImageView) convertView.findViewById(R.id.imageButton1);
		
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (!items.get(position).isFile) {
			text.setVisibility(View.VISIBLE);
			// photoCountByAlbum must run before the Glide call because it sets firstImagePath; a
			// bucket with no images leaves the path from the previously bound album in place.
			count.setText(photoCountByAlbum(items.get(position).fileName)
					+ " Image(s)");
			Glide
			.with(context)
			.load(firstImagePath)
			.centerCrop()
			.placeholder(R.drawable.error_image)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.error(R.drawable.error_image).into(
					imageView);	
		} else {
			
			// Bordered files load with a cross-fade and no placeholder, while other files show the
			// error image as a placeholder during loading.
			if(items.get(position).NeedBorder){

				Glide
				.with(context)
				.load(items.get(position).path)
				.centerCrop()
				.error(R.drawable.error_image).crossFade().into(
						imageView);
			}
			else{
				Glide
				.with(context)
				.load(items.get(position).path)
				.centerCrop()
				.placeholder(R.drawable.error_image)
				.error(R.drawable.error_image).into(
						imageView);
			}
		}
		// The tag is set before setChecked so that the listener fired by setChecked updates this
		// row's model rather than the model the recycled view showed before.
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
	 * Resets the flags without notifying the adapter, so visible toggles change only when their
	 * rows are rebound.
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
	String firstImagePath;

	// Counts the images in the given bucket and remembers the newest one's path
	private int photoCountByAlbum(String bucketName) {
		int count = 0;
		Cursor mPhotoCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
				new String[] { bucketName },
				MediaStore.Images.Media.DATE_TAKEN + " DESC");

		if (mPhotoCursor.getCount() > 0) {
			mPhotoCursor.moveToFirst();
			// Reads the string at column index 1 of the first row, which is the most recently
			// taken image given the descending DATE_TAKEN sort; the cursor is closed on both
			// branches.
			firstImagePath = mPhotoCursor.getString(1);
			count = mPhotoCursor.getCount();
			mPhotoCursor.close();

		} else {
			mPhotoCursor.close();
		}

		return count;
	}
}
