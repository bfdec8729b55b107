package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class LockSettingsTest extends LockTest {

	private ApplockSettingActivity settings() {
		return Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
	}

	/** Clicks the row, then the item of the dialog it opens. */
	private static void choose(ApplockSettingActivity s, int row, int item) {
		s.findViewById(row).performClick();
		inDialog(item).performClick();
		idle();
	}

	@Test
	public void lockTypePasscodeAndBackThenChangePatternAndPasscode() throws Exception {
		prefs().edit().putString("pattern", "0124").putBoolean("isPattern", true).commit();
		ApplockSettingActivity s = settings();
		// Choosing passcode opens the passcode setup, which needs the same code entered twice.
		choose(s, R.id.rl_LockType, R.id.tvpasscode);
		Intent asked = nextStarted(s);
		SetAppPwdActivity pwd = start(asked);
		type(pwd, "4821");
		type(pwd, "4821");
		assertEquals("Applock Password Set", ShadowToast.getTextOfLatestToast());
		answer(s, asked, pwd);
		assertEquals("4821", prefs().getString("password", null));
		// A saved passcode switches the lock type away from pattern.
		assertFalse(prefs().getBoolean("isPattern", true));
		assertEquals("Passcode", ((TextView) s.findViewById(R.id.textView6)).getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.llPasscode).getVisibility());

		s.findViewById(R.id.rl_changePassword).performClick();
		pwd = start(asked = nextStarted(s));
		type(pwd, "1357");
		type(pwd, "1357");
		answer(s, asked, pwd);
		assertEquals("1357", prefs().getString("password", null));

		choose(s, R.id.rl_LockType, R.id.tvpattern);
		LockPatternActivity lp = start(asked = nextStarted(s));
		// Dots 6, 7, 8, 5 are stored as "6785".
		draw(lp, 6, 7, 8, 5);
		draw(lp, 6, 7, 8, 5);
		answer(s, asked, lp);
		assertTrue(prefs().getBoolean("isPattern", false));
		assertEquals("6785", prefs().getString("pattern", null));

		// Changing the pattern first asks for the current one, then the new one twice.
		s.findViewById(R.id.rl_changePattern).performClick();
		lp = start(asked = nextStarted(s));
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, asked.getAction());
		draw(lp, 6, 7, 8, 5);
		answer(s, asked, lp);
		lp = start(asked = nextStarted(s));
		draw(lp, 0, 4, 8, 7);
		draw(lp, 0, 4, 8, 7);
		answer(s, asked, lp);
		assertEquals("0487", prefs().getString("pattern", null));
	}

	@Test
	public void freezeUntilAlarmThenRelockSoundVibrationStealthInstallerAndNewApps() throws Exception {
		ApplockSettingActivity s = settings();
		// lv2 freezes the lock and schedules an alarm about an hour out (3600000 ms, within 5 s).
		choose(s, R.id.rlFreeze, R.id.lv2);
		assertTrue(prefs().getBoolean("isFrozen", false));
		assertFalse(prefs().getBoolean("startApplock", true));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(3600000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
		shadowOf(app).clearStartedServices();
		// Delivering the alarm's intent ends the freeze and starts the lock service again.
		deliver(shadowOf(alarm.operation).getSavedIntent());
		assertFalse(prefs().getBoolean("isFrozen", true));
		assertTrue(prefs().getBoolean("startApplock", false));
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// tvturn clears "immediately" and tvimm sets it.
		choose(s, R.id.rlRelock, R.id.tvturn);
		assertFalse(prefs().getBoolean("immediately", true));
		choose(s, R.id.rlRelock, R.id.tvimm);
		assertTrue(prefs().getBoolean("immediately", false));
		// Each row toggles its setting once. Sound goes from on to off, and the others go from off
		// to on.
		for (int row : new int[] { R.id.rlSound, R.id.rlVib, R.id.rl_stealth, R.id.rlUninstallProtection, R.id.rlLockNew })
			s.findViewById(row).performClick();
		assertFalse(prefs().getBoolean("sound_flag_app", true));
		assertTrue(prefs().getBoolean("vib_flag_app", false));
		assertTrue(prefs().getBoolean("stealthMode", false));
		// Uninstall protection locks the package installer.
		assertTrue(new DBHelper(app).getApsHasStateTrue().contains("com.google.android.packageinstaller"));
		// With instaLock on, new installs are locked but updates (EXTRA_REPLACING) are not.
		assertTrue(prefs().getBoolean("instaLock", false));
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.fresh")));
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.update"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		ArrayList<String> locked = new DBHelper(app).getApsHasStateTrue();
		assertTrue(locked.contains("org.example.fresh"));
		assertFalse(locked.contains("org.example.update"));
	}

	@Test
	public void shortOrUnmatchedPatternsAndPasscodesAreRefused() throws Exception {
		LockPatternActivity lp = Robolectric.buildActivity(LockPatternActivity.class,
				new Intent(LockPatternActivity.ACTION_CREATE_PATTERN)).setup().get();
		TextView msg = (TextView) lp.findViewById(R.id.tvPatternMessage);
		// Fewer than 4 dots are refused.
		draw(lp, 0, 1, 2);
		assertEquals("Connect at least 4 dots, try again", msg.getText().toString());
		// On a mismatch the first pattern is dropped, so the new one has to be drawn twice.
		draw(lp, 0, 1, 2, 5);
		draw(lp, 0, 1, 2, 4);
		assertEquals("Patterns did not match, draw a new pattern", msg.getText().toString());
		draw(lp, 0, 1, 2, 4);
		assertFalse(lp.isFinishing());
		draw(lp, 0, 1, 2, 4);
		assertTrue(lp.isFinishing());
		assertEquals("0124", prefs().getString("pattern", null));

		lp = Robolectric.buildActivity(LockPatternActivity.class,
				new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN)).setup().get();
		// A wrong pattern in compare mode keeps the screen open.
		draw(lp, 0, 1, 2, 5);
		assertFalse(lp.isFinishing());

		SetAppPwdActivity pwd = Robolectric.buildActivity(SetAppPwdActivity.class).setup().get();
		type(pwd, "1111");
		type(pwd, "2222");
		assertFalse(pwd.isFinishing());
		// Nothing is saved after the mismatch. The first code is kept, so a matching third entry
		// finishes.
		assertNull(prefs().getString("password", null));
		type(pwd, "1111");
		assertTrue(pwd.isFinishing());

		// a passcode not made leaves the pattern lock
		prefs().edit().putBoolean("isPattern", true).commit();
		ApplockSettingActivity s = settings();
		choose(s, R.id.rl_LockType, R.id.tvpasscode);
		// A cancelled passcode setup leaves isPattern as it was.
		shadowOf(s).receiveResult(nextStarted(s), Activity.RESULT_CANCELED, null);
		assertTrue(prefs().getBoolean("isPattern", false));
	}

	@Test
	public void enablingNowEndsTheFreezeAndItsAlarm() {
		ApplockSettingActivity s = settings();
		// lv6 schedules a freeze alarm. lv1 enables the lock now, which cancels that alarm and
		// ends the freeze.
		choose(s, R.id.rlFreeze, R.id.lv6);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		choose(s, R.id.rlFreeze, R.id.lv1);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs().getBoolean("isFrozen", true));
		assertTrue(prefs().getBoolean("startApplock", false));
	}
}
