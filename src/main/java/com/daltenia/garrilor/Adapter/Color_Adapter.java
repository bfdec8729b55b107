/*
 * Turns an array of color ints into grid cells, each a padded container holding a circle drawable
 * tinted with that color. The cell whose position equals Utils.colopo also gets an arrow image
 * stacked over the circle, and every other cell hides that image. Views are built fresh on every
 * getView call rather than reused from convertView.
 */
package com.daltenia.garrilor.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrilor.dalteNia.R;
import com.example.daltenia.Utils;

import java.util.ArrayList;

public class Color_Adapter extends BaseAdapter {

	Context mContext;
	int colorSize;
	static int selectedIndex;
	int[] dialogColors;
	GradientDrawable circleDrawable;
	static ArrayList<ImageView> image = new ArrayList<ImageView>();
	RelativeLayout container;
	ImageView icon,icon1;

	public Color_Adapter(Context context, int[] dialogColors) {
		this.mContext = context;
		this.dialogColors=dialogColors;
	}

	@Override
	public int getCount() {
		return dialogColors.length;
	}

	@Override
	public Object getItem(int position) {

		return this.dialogColors[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		container = new RelativeLayout(mContext);
		container.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		container.setPadding(10, 10, 10, 10);
		icon = new ImageView(mContext);
		icon1 = new ImageView(mContext);
		// The drawable from resources is mutated, so setColor here affects only this view.
		circleDrawable = (GradientDrawable) mContext.getResources()
				.getDrawable(R.drawable.circle_shape).mutate();
		if(Utils.colopo==position){
			icon1.setBackgroundResource(R.drawable.select_arrow);
		}
		else{
			icon1.setVisibility(View.GONE);
		}
		

		// getItem returns the boxed int from dialogColors, so the cast unwraps the color for this
		// cell.
		circleDrawable.setColor((Integer) getItem(position));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			icon.setBackgroundDrawable(circleDrawable);
		else
			icon.setBackgroundDrawable(circleDrawable);
		// Both images share this 70 by 70 centered layout, so the arrow sits exactly over the
		// circle; adding icon before icon1 keeps the arrow drawn on top.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(70,
				70);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		icon1.setLayoutParams(lp);
		icon.setLayoutParams(lp);
		container.addView(icon);
		container.addView(icon1);
		
		

		return container;
	}
}
