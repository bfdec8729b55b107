/*
 * Shows a grid of media thumbnails, each with a toggle for selecting several at once, backed by a
 * shared list of ImagesImageModel entries. getView inflates or reuses a cell and loads the item's
 * path through Glide when it is a file. It also binds the toggle to the item's isChecked flag,
 * using the position as the toggle's tag. Toggle clicks, clearSelection and setAllSelected change
 * those flags and report the new selectedCount to the GalleryItemSelectListener, and
 * getSelectedModel reads the checked paths back. totalItemsCount is refreshed only inside
 * getCount, so the click listener and setAllSelected see the size from the last getCount call.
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
import com.example.daltenia.ImagesImageModel;
import com.example.daltenia.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyGridVideoAdapter extends BaseAdapter {

	/**
	 * Applied to every toggle on each bind; after setVisible, cells already on screen change only
	 * once they are bound again.
	 */
	int visibility=View.GONE;
	private class ViewHolder
	{
		ToggleButton tb;
		ImageView imageView;
	}
	List<ImagesImageModel> items;
	LayoutInflater inflater ;
	Context appContext;
	/**
	 * Kept up to date only by the click listener and the bulk methods, never counted from the
	 * list, so it matches the list only if no item was checked when the adapter was built.
	 */
	int selectedCount;
	boolean isAllSelected;
	LinearLayout.LayoutParams params;
	int totalItemsCount,screenWidth,screenHeight;
	GalleryItemSelectListener mListener;
	
	public MyGridVideoAdapter(Context context,List<ImagesImageModel> items,GalleryItemSelectListener mListener) {
		this.items=items;
		this.mListener = mListener;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.appContext=context;
			screenWidth=Utils.w;
			screenHeight=Utils.h;
			// Thumbnails are square: screens narrower than 490 px get 140/480 of the width, wider
			// ones 150/480, e.g. 720 px gives 720*150/480 = 225 px; the first two branches compute
			// the same size.
			if(screenWidth<330)
				params = new LinearLayout.LayoutParams(screenWidth*140/480, screenWidth*140/480);
			else if(screenWidth<490)
			{
				params = new LinearLayout.LayoutParams(screenWidth*140/480, screenWidth*140/480);
			}
			else
			{
				params = new LinearLayout.LayoutParams(screenWidth*150/480, screenWidth*150/480);
			}
		
			params.setMargins(2, 2, 2, 2);
	}
	@Override
	public int getCount() {
			// Cached here because the toggle listener and setAllSelected compare against
			// totalItemsCount rather than calling items.size().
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
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder=new ViewHolder();
			
			holder.tb=(ToggleButton) convertView.findViewById(R.id.toggleButton1);
			holder.tb.setOnClickListener(new ToggleClickListener());
			holder.imageView=(ImageView) convertView.findViewById(R.id.imageButton1);
			holder.imageView.setLayoutParams(params);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
			convertView.setTag(holder);
		} else
		{
			holder=(ViewHolder)convertView.getTag();
		}
			holder.tb.setVisibility(visibility);
			// Only file items get a Glide load; other rows drop the recycled view's load and show
			// the placeholder.
			if(items.get(position).isFile)
			{
				Glide.with(appContext)
				.load(items.get(position).path)
				.placeholder(R.drawable.error_video)
				.error(R.drawable.error_video)
				.into(holder.imageView);
			} else {
				Glide.clear(holder.imageView);
				holder.imageView.setImageResource(R.drawable.error_video);
			}
			// The row index is stored on the button so the listener can find the model; it is
			// rewritten on each bind because a recycled cell moves to another position.
			holder.tb.setTag(position);
			holder.tb.setChecked(items.get(position).isChecked);
		return convertView;
	}
	class ToggleClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View buttonView) 
		{
			// Flips the model's flag instead of reading the button state, then moves the count by
			// one; e.g. with 3 of 5 checked, checking another gives 4 and isAllSelected stays
			// false.
			int pos=(int) buttonView.getTag();
			boolean isChecked=!items.get(pos).isChecked;
			items.get(pos).setChecked(isChecked);
			if(isChecked)
				selectedCount++;
			else
				selectedCount--;
			
			mListener.onItemSelected(selectedCount);
			// setAllSelected reads this flag to decide whether its next call checks or unchecks
			// everything.
			isAllSelected=(selectedCount==totalItemsCount);
		}
	}
	public void setVisible(int vi)
	{
		this.visibility=vi;
	
	}
	public void clearSelection()
	{
		for(ImagesImageModel im : items)
			im.isChecked=false;
		
		isAllSelected=false;
		selectedCount=0;
		mListener.onItemSelected(selectedCount);
		// Rebinds every visible cell so the toggles show the cleared flags.
		notifyDataSetChanged();
	}
	public void setAllSelected()
	{
		// Works as a toggle: if the last recorded state was all selected it unchecks everything,
		// otherwise it checks everything; e.g. 5 items with 2 checked become 5 checked and
		// selectedCount 5.
		boolean doCheck=!isAllSelected;
		isAllSelected=doCheck;
		for(ImagesImageModel im : items)
		{
			im.isChecked=doCheck;
		}
		
		selectedCount=doCheck?totalItemsCount:0;
		mListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	/**
	 * Collects paths in list order, reading each model's checked state through getchecked.
	 */
	public ArrayList<String> getSelectedModel()
	{
		ArrayList<String> model = new ArrayList<String>();
		for(ImagesImageModel im : items)
		{
			if(im.getchecked())
				model.add(im.path);
		}
	
		return model;
	}
	
	
}
