/*
 * Lists captured intruder photos in a RecyclerView, optionally framed by a header row at position
 * 0 and a rate footer as the last row. When addHeader is set, the row count is two more than the
 * data size and every photo row sits one position lower, so binding and clicks subtract one to
 * reach the SelfieModel. Tapping a photo opens ExpandIntruderActivity with the model's path, time,
 * app name and data index, and tapping the footer opens the app's store page. removeHeader drops
 * both extra rows at once and rebinds everything.
 */
package com.daltenia.garrilor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.dalteNia.R;
import com.bumptech.glide.Glide;
import com.example.daltenia.ExpandIntruderActivity;

import java.util.ArrayList;

public class SelfieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * The click listener is attached once per holder and reads the layout position only when
	 * tapped, so a recycled holder never sends a stale index.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		TextView  tvTitle, tvTime;
		ImageView imageView;
		int pos;
		public MyViewHolder(View itemView) {
			super(itemView);
			this.tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
			this.tvTime = (TextView)itemView.findViewById(R.id.tvTime);
			this.imageView=(ImageView)itemView.findViewById(R.id.imageView);
			itemView.setOnClickListener(new ItemClickListener());
		}

		class ItemClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v) {
				int position = 0;
				// With the header on, layout position 3 maps to dataSet index 2; the index sent as
				// "pos" is this data index, not the adapter position.
				if(addHeader)
					position = getLayoutPosition() - 1;
				else
					position = getLayoutPosition();
				SelfieModel model = dataSet.get(position);
				Intent it = new Intent(appContext, ExpandIntruderActivity.class);
				it.putExtra("path", model.path);
				it.putExtra("time", model.time);
				it.putExtra("appName", model.appName);
				it.putExtra("pos", position);
				// Starting an activity from a non-activity context needs this flag, and the
				// adapter may be given an application context.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(it);
			}

		}

	}

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_FOOTER = 2;

	private ArrayList<SelfieModel> dataSet;
	Context appContext;
	boolean addHeader = false;

	public SelfieAdapter(Context context, ArrayList<SelfieModel> data, boolean addHeader) {
		this.dataSet = data;
		appContext=context;
		this.addHeader = addHeader;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Picks the layout from the type returned by getItemViewType; any type other than header
		// or footer becomes a photo row.
		return viewType == TYPE_HEADER 
				? new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_header, parent, false)) 
						: viewType == TYPE_FOOTER 
						? new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_rate_item, parent, false))
						: new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intr_rawitem, parent, false));   
	}

	/**
	 * Opens the store listing for this app's own package name; RateLayoutClickListener does the
	 * same, so the button and the surrounding layout act alike.
	 */
	class RateButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {


			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appContext.getPackageName()));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(it);
		}


	}
	class RateLayoutClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {


			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appContext.getPackageName()));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(it);
		}


	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
		// The header layout is static and needs no binding.
		if(holder instanceof HeaderViewHolder)
		{

		}
		else if(holder instanceof FooterViewHolder)
		{
			FooterViewHolder curHolder = (FooterViewHolder) holder;
			// New listeners are created on every bind of the footer and replace the previous ones.
			curHolder.btnRate.setOnClickListener(new RateButtonClickListener());
			curHolder.llRate.setOnClickListener(new RateLayoutClickListener());
		}
		else if(holder instanceof MyViewHolder)
		{
			MyViewHolder curHolder = (MyViewHolder) holder;

			TextView  textViewtitle = curHolder.tvTitle;
			TextView tvTime = curHolder.tvTime;
			ImageView imageView = curHolder.imageView;

			// Same shift as in the click listener: adapter position 1 is dataSet index 0 when the
			// header is shown.
			int position = addHeader ? listPosition-1 : listPosition;

			SelfieModel model = dataSet.get(position);
			
			textViewtitle.setText("This guy is trying to break in your " + model.appName + " security. we catch him.");
			tvTime.setText(model.time);
			
			Glide.with(appContext)
			.load(model.path)
			.centerCrop()
			.into(imageView);    
		}	
	}



	@Override
	public int getItemCount() {
		// With the header on, one header and one footer are added: 4 photos give 6 rows, header at
		// 0, photos at 1 to 4, footer at 5.
		return addHeader ? dataSet.size()+2 : dataSet.size();
	}



	private boolean isPositionHeader(int position) {
		return position == 0;
	}
	private boolean isPositionFooter(int position) {
		// size + 1 is the last row only while the header is on, which is the only case in which
		// getItemViewType calls this.
		return position == dataSet.size()+1;
	}


	@Override
	public int getItemViewType(int position) {
		int type = TYPE_ITEM;
		if(addHeader)
		{
			if (isPositionHeader(position))  // always the first position
				type = TYPE_HEADER;
			else if(isPositionFooter(position))
				type = TYPE_FOOTER;
		}
		return type;
	}

	/**
	 * Turning the header off removes the footer as well, since both depend on addHeader;
	 * notifyDataSetChanged rebinds all rows with unshifted indices.
	 */
	public void removeHeader()
	{
		addHeader = false;
		notifyDataSetChanged();
	}
	class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		TextView txtTitleHeader;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			this.txtTitleHeader = (TextView)itemView.findViewById(R.id.textView1);
		}
		

	}
	class FooterViewHolder extends RecyclerView.ViewHolder
	{
		TextView  txtTitleFooter;
		Button btnRate;
		View llRate;
		public FooterViewHolder(View itemView) {
			super(itemView);
			this.txtTitleFooter = (TextView)itemView.findViewById(R.id.textView1);
			btnRate = (Button)itemView.findViewById(R.id.button1);
			llRate = itemView.findViewById(R.id.llRate);
		}
		

	}
}
