package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.daltenia.AppLock.Utils;
import com.garrilor.dalteNia.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

public class LockServiceTest extends LockTest {

	@Test
	public void lockedAppInFrontGetsLockUntilUnlocked() throws Exception {
		prefs().edit().putString("pattern", "0124").putBoolean("isPattern", true).commit();
		new DBHelper(app).updateApp(VICTIM, 1);
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(VICTIM, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		ServiceController<MyAppLockService> sc = Robolectric.buildService(MyAppLockService.class).create();
		final Intent[] lock = new Intent[1];
		// The service polls on its own timer. The array lets the lambda keep the intent it found.
		waitUntil(() -> (lock[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock[0].getAction());
		assertEquals(VICTIM, lock[0].getStringExtra("packName"));
		// The timer is stopped so later polls only happen through explicit run() calls.
		sc.get().timer.cancel();

		LockPatternActivity pattern = start(lock[0]);
		pattern.findViewById(R.id.tvForgot).performClick();
		// "Forgot" starts a screen marked isFromReset.
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isFromReset", false));
		// This draws the stored pattern "0124".
		draw(pattern, 0, 1, 2, 4);
		assertTrue(pattern.isFinishing());
		assertFalse(MyAppLockService.locked_list.contains(VICTIM));
		shadowOf(app).clearNextStartedActivities();
		// Runs one poll by hand. The app is still in front but unlocked, so no lock starts.
		sc.get().timerTask.run();
		assertNull(shadowOf(app).getNextStartedActivity());
		sc.destroy();
	}

	@Test
	public void destroyedServiceRestartsOnlyWhileLockOnAndNotFrozen() throws Exception {
		new DBHelper(app).updateApp(VICTIM, 1);
		for (boolean frozen : new boolean[] { false, true }) {
			prefs().edit().putBoolean("startApplock", true).putBoolean("isFrozen", frozen).commit();
			// Destroying the service sends the restart broadcast, whether or not the lock is
			// frozen.
			Robolectric.buildService(MyAppLockService.class).create().destroy();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			Intent restart = sent.get(sent.size() - 1);
			assertEquals("sure.unstoppable.service", restart.getAction());
			shadowOf(app).clearStartedServices();
			// Only the receiver decides. While frozen it starts nothing.
			deliver(restart);
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(frozen, started == null);
			if (!frozen)
				assertEquals(MyAppLockService.class.getName(), started.getComponent().getClassName());
		}
		// a stop the app asked for is not undone
		shadowOf(app).clearBroadcastIntents();
		ServiceController<MyAppLockService> sc = Robolectric.buildService(MyAppLockService.class).create();
		// The stop-self broadcast comes before destroy, so the destroy sends no restart.
		app.sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
		idle();
		sc.destroy();
		for (Intent it : shadowOf(app).getBroadcastIntents())
			assertNotEquals("sure.unstoppable.service", it.getAction());
	}

	@Test
	public void unlockedAppIsLockedAgainAfterHomeOnlyWithImmediately() throws Exception {
		new DBHelper(app).updateApp(VICTIM, 1);
		MyAppLockService s = Robolectric.buildService(MyAppLockService.class).create().get();
		s.timer.cancel();
		ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		// Starts 8 s back and each event adds 1 s. Six events end 2 s ago, in order and never in
		// the future.
		long t = System.currentTimeMillis() - 8000;
		for (boolean immediately : new boolean[] { true, false }) {
			prefs().edit().putBoolean("immediately", immediately).commit();
			usage.addEvent(VICTIM, t += 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
			s.timerTask.run();
			assertEquals(AppLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// Removing the app is what an unlock sends.
			app.sendBroadcast(new Intent(Utils.ACTION_REMOVE_APP).putExtra("packName", VICTIM));
			idle();
			// The home screen comes in front, then the app returns.
			usage.addEvent("org.example.home", t += 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
			s.timerTask.run();
			usage.addEvent(VICTIM, t += 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
			s.timerTask.run();
			// Only with "immediately" set does the return to the app lock it again.
			assertEquals(immediately, shadowOf(app).getNextStartedActivity() != null);
		}
	}
}
