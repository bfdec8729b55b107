package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.PowerManager;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.Callable;

/** The calculator: its sums, the ways it opens the vault, and the ways back to it. */
public class CalculatorTest extends VaultTest {

	@Test
	public void worksOutSums() {
		Calculator_Activity c = calculator("9999");
		assertEquals("14", press(c, "2+3*4="));
		assertEquals("15", press(c, "+1="));
		// An operator after = carries on from the result: -3 * 2 = -6.
		assertEquals("-6", press(c, "2-5=*2="));
		// A second operator replaces the first, so this is 5 * 2.
		assertEquals("10", press(c, "5+*2="));
		// 50% is 0.5, and 0.5 + 1 = 1.5.
		assertEquals("1.5", press(c, "50%+1="));
		// Results show at most twelve decimal places.
		assertEquals("0.333333333333", press(c, "1/3="));
		// A repeated point is ignored, leaving .5.
		assertEquals("0.5", press(c, "..5="));
		// < removes the last digit: 123 becomes 12.
		assertEquals("12", press(c, "123<="));
		assertEquals("0", press(c, "77C"));
		assertEquals("Error", press(c, "7/0="));
		assertEquals("8", press(c, "8"));
	}

	@Test
	public void opensVaultOnlyWithPassword() {
		Calculator_Activity c = calculator("1234");
		// A wrong code is just a number and opens nothing.
		assertEquals("1235", press(c, "1235="));
		assertNull(nextStarted(c));
		// C clears first so the display holds only the code.
		press(c, "C1234");
		started(c, MainActivity.class);
		assertTrue(c.isFinishing());
	}

	@Test
	public void withEqualOpensOnlyOnEqual() {
		prefs().edit().putBoolean("needEqual", true).commit();
		Calculator_Activity c = calculator("1234");
		press(c, "1234");
		assertNull(nextStarted(c));
		press(c, "=");
		started(c, MainActivity.class);
	}

	@Test
	public void withShakeOpensOnShakeAfterPassword() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(acc);
		prefs().edit().putBoolean("shake", true).commit();
		Calculator_Activity c = calculator("1234");
		// A shake before the code is typed opens nothing.
		shake(sensors, acc);
		press(c, "1234");
		assertNull(nextStarted(c));
		// After +, the display no longer matches the code, so a shake opens nothing.
		press(c, "+");
		shake(sensors, acc);
		assertNull(nextStarted(c));
		press(c, "C1234");
		shake(sensors, acc);
		started(c, MainActivity.class);
		assertNull("opened once", nextStarted(c));
	}

	private static void shake(ShadowSensorManager sensors, Sensor acc) {
		// A reading at rest, then one with large sideways values. This pair is one shake.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0, 0, 9.8f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 25, 10, 9.8f }).build());
		idle();
	}

	@Test
	public void withFingerprintOpensOnRecognisedFinger() {
		FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
		ShadowFingerprintManager finger = Shadow.extract(fm);
		finger.setIsHardwareDetected(true);
		// One enrolled finger, with hardware present, is needed before the calculator listens.
		finger.setDefaultFingerprints(1);
		prefs().edit().putBoolean("isFinger", true).commit();
		Calculator_Activity c = calculator("1234");
		// A failed finger opens nothing.
		finger.authenticationFails();
		assertNull(nextStarted(c));
		finger.authenticationSucceeds();
		started(c, MainActivity.class);
	}

	@Test
	public void leavingVaultReturnsToCalculator() throws Exception {
		MainActivity main = vault();
		click(main, R.id.rlCalc);
		assertTrue(main.isFinishing());
		started(main, Calculator_Activity.class);

		main = vault();
		main.onBackPressed();
		// The first back press only warns; the second leaves.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		started(main, Calculator_Activity.class);
	}

	@Test
	public void screenOffClosesVault() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// The screen is reported off before the stop, so the stop counts as the screen going off.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		controller.pause().stop();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		started(main, Calculator_Activity.class);
	}
}
