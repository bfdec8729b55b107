package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccessibilityTest extends LockTest {

	/**
	 * Builds the window-change event the service acts on. Only the package name is set.
	 */
	private static AccessibilityEvent window(String pkg) {
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		e.setPackageName(pkg);
		return e;
	}

	/**
	 * create() alone does not call onServiceConnected, which the system calls on binding, so it is
	 * called here before any event is sent.
	 */
	private WindowChangeDetectingService connected() {
		WindowChangeDetectingService s = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
		s.onServiceConnected();
		return s;
	}

	@Test
	public void lockedWindowGetsPasscodeLockAndPassesAfterUnlock() throws Exception {
		prefs().edit().putString("password", "2580").commit();
		new DBHelper(app).updateApp(VICTIM, 1);
		WindowChangeDetectingService s = connected();
		s.onAccessibilityEvent(window(VICTIM));
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("fromAccess", false));

		AppLockActivity passcode = start(lock);
		assertTrue(((TextView) passcode.findViewById(R.id.lock_textView1)).getText().toString().contains(VICTIM));
		type(passcode, "2580");
		assertTrue(passcode.isFinishing());
		// Once unlocked, the same app's window coming back starts nothing.
		s.onAccessibilityEvent(window(VICTIM));
		assertNull(shadowOf(app).getNextStartedActivity());
		// leaving through home locks it again
		s.onAccessibilityEvent(window("org.example.home"));
		s.onAccessibilityEvent(window(VICTIM));
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void frozenOrOwnWindowsAreLeftAloneAndSystemUiAsksAgain() {
		new DBHelper(app).updateApp(VICTIM, 1);
		prefs().edit().putBoolean("isFrozen", true).commit();
		WindowChangeDetectingService s = connected();
		s.onAccessibilityEvent(window(VICTIM));
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs().edit().putBoolean("isFrozen", false).commit();
		// The app's own package starts no lock, even when it is marked locked in the database.
		new DBHelper(app).updateApp(app.getPackageName(), 1);
		s.refreshList();
		s.onAccessibilityEvent(window(app.getPackageName()));
		assertNull(shadowOf(app).getNextStartedActivity());
		s.onAccessibilityEvent(window(VICTIM));
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// A System UI window in between, such as the notification shade, makes the unlocked app
		// ask again.
		s.onAccessibilityEvent(window("com.android.systemui"));
		s.onAccessibilityEvent(window(VICTIM));
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}
}
