/*
 * Adapter for a set of color swatches: each position becomes a round drawable tinted with
 * dialogColors[position]. A selection arrow is drawn over the entry whose index equals
 * Utils.colopo. getView builds fresh views on every call and ignores convertView, so views are
 * never recycled.
 */
package calculator.garrilor.applock;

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
import com.daltenia.AppLock.Utils;

import java.util.ArrayList;

public class color_adapter extends BaseAdapter {

	Context mContext;
	
	static	int colorIndex;
	int        colorSize ;
	int[] dialogColors;
	GradientDrawable swatch;
	ImageView icon,icon1;
	RelativeLayout frame;
	static ArrayList<ImageView>image=new ArrayList<ImageView>();
	public color_adapter(Context c, int[] dialogColors) 
	{
		this.mContext=c;
		this.dialogColors=dialogColors;		
	}

	@Override
	public int getCount() {
		// The count follows the array passed in; an empty array yields no items.
		return dialogColors.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the color int boxed, which getView casts back to Integer.
		return dialogColors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// frame, icon, icon1 and swatch are fields but are overwritten on each call, so they hold
		// only the last row built.
		frame = new RelativeLayout(mContext);
		frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		frame.setPadding(10, 10, 10, 10);	
		icon=new ImageView(mContext);
		
		icon1=new ImageView(mContext);
		
		
		// The shape drawable comes from resources, mutated so that setColor recolors only this
		// position's circle.
		swatch = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.circle_shape).mutate();
		
		// Mark the currently selected color
		if(Utils.colopo==position)
		{		
			icon1.setBackgroundResource(R.drawable.select_arrow);				
		}
		else
		{		
			// On unselected rows the arrow view is GONE; both views share lp and are centered, so
			// the arrow overlays the swatch only on the selected row.
			icon1.setVisibility(View.GONE);			
			
		}
		
		swatch.setColor((Integer) getItem(position));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			 icon.setBackgroundDrawable(swatch);
		else
		icon.setBackgroundDrawable(swatch);
		// 70 by 70 is in pixels, not dp, so the swatch's physical size varies with screen density.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(70, 70);		
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		icon1.setLayoutParams(lp);
		icon.setLayoutParams(lp);
		
		
		frame.addView(icon);
		frame.addView(icon1);	
		
		return frame;
		
	}

}
