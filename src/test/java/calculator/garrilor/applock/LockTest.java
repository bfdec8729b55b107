package calculator.garrilor.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;

import com.garrilor.dalteNia.AppTest;
import com.garrilor.dalteNia.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** The app-lock tests' device: one app to lock and a home screen; drawing and typing on the locks. */
abstract class LockTest extends AppTest {

	static final String VICTIM = "org.example.notes";
	/**
	 * Position i holds the key for digit i, since type() looks keys up as KEYS[c - '0'].
	 */
	static final int[] KEYS = { R.id.r00, R.id.r11, R.id.r22, R.id.r33, R.id.r44, R.id.r55, R.id.r66,
			R.id.r77, R.id.r88, R.id.r99 };

	@Before
	public void device() {
		addActivity(VICTIM, Intent.CATEGORY_LAUNCHER);
		addActivity("org.example.home", Intent.CATEGORY_HOME);
	}

	private void addActivity(String pkg, String category) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(category);
		// Intents resolved for default activities match only filters that carry CATEGORY_DEFAULT,
		// so without it the launcher and home lookups would miss these activities.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(c, f);
	}

	/** Draws the cells (0 top left .. 8 bottom right) on the pattern view in one stroke. */
	static void draw(Activity a, int... cells) {
		View v = a.findViewById(R.id.patternView);
		// The view is taken as three equal cells per row, with height equal to width, since y uses
		// s too. With width 300, s = 100 and cell 5 lands at (250, 150).
		float s = v.getWidth() / 3f;
		for (int i = 0; i < cells.length; i++) {
			// The first cell is DOWN, the last is UP and the rest are MOVE. A single cell sends
			// only DOWN, so the stroke never ends.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cells[i] % 3 + .5f) * s,
					(cells[i] / 3 + .5f) * s, 0));
		}
		idle();
	}

	/** Types the digits on a passcode keypad. */
	static void type(Activity a, String digits) {
		for (char c : digits.toCharArray())
			a.findViewById(KEYS[c - '0']).performClick();
		idle();
	}

	/** Returns the finished screen's result to the screen that asked for it. */
	static void answer(Activity caller, Intent asked, Activity callee) {
		shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/**
	 * Hands the broadcast to the receivers the manifest names for it, as the system does
	 * (Robolectric delivers only to receivers registered at run time).
	 */
	void deliver(Intent it) throws Exception {
		for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(it, 0))
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance()).onReceive(app, it);
		idle();
	}

	/** Builds the activity the intent asks for, as the system would start it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent it) throws Exception {
		// The intent must name an explicit component; with none, getComponent() is null and this
		// throws.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it)
				.setup().get();
	}
}
