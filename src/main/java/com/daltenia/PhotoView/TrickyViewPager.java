package com.daltenia.PhotoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off with setLocked(true).
 */
public class TrickyViewPager extends ViewPager {

	private boolean locked;

	public TrickyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When locked, the pager neither takes touches from its page nor handles any itself.
		if (locked)
			return false;
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// ViewPager can lose track of a pointer when a zoomable page handles a pinch.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !locked && super.onTouchEvent(ev);
	}
}
