/*
 * Plays a fade-in animation on any view it is attached to when the view is touched, and returns
 * false so the view's own touch and click handling still runs.
 */
package calculator.garrilor.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garrilor.dalteNia.R;

public class BtnTouchListener implements View.OnTouchListener {

	Context context;

	public BtnTouchListener(Context c) {
		this.context = c;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The animation is loaded and started again for every touch event, including moves and the
		// final lift, so it restarts on each one.
		Animation anim = AnimationUtils
				.loadAnimation(context, R.anim.abc_fade_in);
		v.startAnimation(anim);
		return false;
	}

}
