package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class LockScreenTest extends LockTest {

	/**
	 * Only down and up events at y = 10 are sent, with no moves. idle() runs the work this posts.
	 */
	private static void swipe(View v, float fromX, float toX) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
		idle();
	}

	private static AppLockActivity passcodeLock() {
		return Robolectric.buildActivity(AppLockActivity.class, new Intent().putExtra("packName", VICTIM)).setup().get();
	}

	@Test
	public void fakeCoverLearntBySwipeHidesLockUntilSwipedAway() throws Exception {
		CoverActivity c = Robolectric.buildActivity(CoverActivity.class).setup().get();
		c.findViewById(R.id.flIcon1).performClick();
		Intent asked = nextStarted(c);
		CoverTrialActivity trial = start(asked);
		View frame = trial.findViewById(R.id.frame);
		// A left-to-right swipe across the frame teaches the fake cover and finishes the trial.
		swipe(frame, 5, frame.getWidth() - 5);
		assertTrue(trial.isFinishing());
		answer(c, asked, trial);
		assertTrue(prefs().getBoolean("isFakeCover", false));

		AppLockActivity lock = passcodeLock();
		View ok = lock.findViewById(R.id.flCoverOk);
		assertTrue(ok.isShown());
		// A right-to-left swipe leaves the cover in place.
		swipe(ok, ok.getWidth() - 5, 5);
		assertNotNull(lock.findViewById(R.id.flCoverOk));
		// A left-to-right swipe removes the cover view itself, so it can no longer be found.
		swipe(ok, 5, ok.getWidth() - 5);
		assertNull(lock.findViewById(R.id.flCoverOk));
		assertFalse(lock.isFinishing());
		// a tap on the cover's button goes home, as a crashed app would
		lock = passcodeLock();
		ok = lock.findViewById(R.id.flCoverOk);
		// Down and up at the same point count as a tap.
		swipe(ok, 5, 5);
		assertTrue(lock.isFinishing());
		assertTrue(nextStarted(lock).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void wrongPasscodeKeepsLockAndCancelGoesHome() throws Exception {
		prefs().edit().putString("password", "2468").putBoolean("vib_flag_app", true).commit();
		AppLockActivity lock = passcodeLock();
		TextView msg = (TextView) lock.findViewById(R.id.lock_textView1);
		assertTrue(msg.getText().toString().contains(VICTIM));
		type(lock, "246");
		// With vib_flag_app set, each key vibrates for 40 ms.
		assertEquals(40, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Delete drops the last digit: "246" becomes "24", then "98" makes "2498", which is wrong.
		lock.findViewById(R.id.rDelete).performClick();
		type(lock, "98");
		assertFalse(lock.isFinishing());
		assertEquals("Wrong passcode, try again", msg.getText().toString());
		type(lock, "2468");
		assertTrue(lock.isFinishing());
		// Unlocking broadcasts the guarded package name.
		assertEquals(VICTIM, shadowOf(app).getBroadcastIntents().get(0).getStringExtra("packName"));

		lock = passcodeLock();
		lock.findViewById(R.id.rClose).performClick();
		assertTrue(lock.isFinishing());
		assertTrue(nextStarted(lock).hasCategory(Intent.CATEGORY_HOME));
	}

	private static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stealthModeDrawsNoPath() {
		for (boolean stealth : new boolean[] { false, true }) {
			LockPatternActivity lp = Robolectric.buildActivity(LockPatternActivity.class, new Intent(
					LockPatternActivity.ACTION_COMPARE_PATTERN).putExtra("isStealthMode", stealth)).setup().get();
			View v = lp.findViewById(R.id.patternView);
			Bitmap before = shot(v);
			// s is one cell of the 3×3 grid. The touch goes from the centre of the top-left cell
			// (s/2) to the centre of the top-right cell (2.5s).
			float s = v.getWidth() / 3f;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s / 2, s / 2, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, s * 2.5f, s / 2, 0));
			// In stealth mode the drawn view is unchanged by the drag.
			assertEquals(stealth, shot(v).sameAs(before));
		}
	}

	@Test
	public void faceDownActsAgainOnReturnToCoverScreen() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(acc);
		// A z reading of -9.8 m/s² with x and y at zero means the screen faces down.
		prefs().edit().putBoolean("faceDown", true).putInt("selectedPos", 0).commit();
		ActivityController<CoverActivity> c = Robolectric.buildActivity(CoverActivity.class).setup();
		for (int i = 0; i < 2; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { 0, 0, -9.8f }).build());
			assertTrue(nextStarted(c.get()).hasCategory(Intent.CATEGORY_HOME));
			// Pausing and resuming re-arms the face-down check, so the second event acts again.
			c.pause().resume();
		}
	}
}
