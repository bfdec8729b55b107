package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

public class WifiBluetoothTest extends LockTest {

	/** The broadcast and the second the receiver waits before it locks. */
	private void settle(Intent state) throws Exception {
		deliver(state);
		// Nothing may start at once; the lock screen comes only after the receiver's wait.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Runs the main looper one second ahead so the receiver's delayed lock happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Turned on (already on) with the lock off it stays; then, with the lock set and after being
	 * off, turning it on brings either lock screen, whose unlock turns it on for good.
	 */
	private void turnOnAndUnlock(String lockKey, Intent on, Intent off, Callable<Boolean> isOn,
			String disabledKey) throws Exception {
		settle(on);
		assertTrue(isOn.call());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The same round runs for the pattern lock and then the passcode lock. The settings are
		// written again each time.
		for (boolean pattern : new boolean[] { true, false }) {
			prefs().edit().putBoolean(lockKey, true).putBoolean("isPattern", pattern).putString("pattern", "3456")
					.putString("password", "1111").commit();
			// The radio goes off first, since the lock applies only to turning on after being off.
			deliver(off);
			settle(on);
			// While the lock screen waits, the radio stays off.
			assertFalse(isOn.call());
			Activity lock = start(shadowOf(app).getNextStartedActivity());
			assertEquals(pattern ? LockPatternActivity.class : AppLockActivity.class, lock.getClass());
			if (pattern)
				draw(lock, 3, 4, 5, 6);
			else
				type(lock, "1111");
			assertTrue(lock.isFinishing());
			assertTrue(isOn.call());
			// The default of true means this passes only if false was stored.
			assertFalse(prefs().getBoolean(disabledKey, true));
			// the unlock's own "turned on" lets it stay on
			settle(on);
			assertTrue(isOn.call());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	private static Intent wifi(int state) {
		return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
	}

	private static Intent bt(int state) {
		return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
	}

	@Test
	public void wifiTurnedOnIsLockedAndUnlockTurnsItOn() throws Exception {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		turnOnAndUnlock("wifiLock", wifi(WifiManager.WIFI_STATE_ENABLED), wifi(WifiManager.WIFI_STATE_DISABLED),
				wm::isWifiEnabled, "wifiDisabled");
	}

	@Test
	public void bluetoothTurnedOnIsLockedAndUnlockTurnsItOn() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		bt.enable();
		turnOnAndUnlock("btLock", bt(BluetoothAdapter.STATE_ON), bt(BluetoothAdapter.STATE_OFF), bt::isEnabled,
				"btDisabled");
	}
}
