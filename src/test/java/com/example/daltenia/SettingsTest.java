package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Settings, the face-down action and uninstall protection. */
public class SettingsTest extends VaultTest {

	/**
	 * Each call unlocks a new calculator and vault, then opens a new settings screen from the
	 * vault.
	 */
	private SettingActivity settings() throws Exception {
		return follow(vault(), R.id.rlSetting);
	}

	@Test
	public void changesPassword() throws Exception {
		ChangePasscodeActivity change = follow(settings(), R.id.rl_changePassword);
		// vault() stored 1234, so this old password is refused with a toast and nothing is saved.
		type(change, R.id.etOldPwd, "1111");
		type(change, R.id.etNewPwd, "4321");
		type(change, R.id.etRepeatPwd, "4321");
		click(change, R.id.btnSave);
		assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast());
		type(change, R.id.etOldPwd, "1234");
		// The old password is now right, but the repeat differs, so the stored password must stay
		// 1234.
		type(change, R.id.etRepeatPwd, "4322");
		click(change, R.id.btnSave);
		assertEquals("1234", prefs().getString("mpass", null));
		// The password is saved and the screen closes only when the old password is right and the
		// repeat matches.
		type(change, R.id.etRepeatPwd, "4321");
		click(change, R.id.btnSave);
		assertEquals("4321", prefs().getString("mpass", null));
		assertTrue(change.isFinishing());
	}

	@Test
	public void changesRecoveryMail() throws Exception {
		// Stored before the screens open, so the recovery screen shows it filled in.
		prefs().edit().putString("regEmail", "old@example.com").commit();
		SettingActivity s = settings();
		SetEmailActivity mail = follow(s, R.id.rl_recovery);
		assertEquals("old@example.com", text(mail, R.id.editText1));
		type(mail, R.id.editText1, "new@example.com");
		click(mail, R.id.item_done);
		// The mail screen's result is handed back to settings by hand, and settings then shows the
		// new address.
		answer(s, mail);
		assertEquals("new@example.com", text(s, R.id.textView5));
	}

	@Test
	public void togglesAndInterval() throws Exception {
		SettingActivity s = settings();
		click(s, R.id.rlNightMode);
		click(s, R.id.rlEqual);
		click(s, R.id.rlshake);
		click(s, R.id.face_btn);
		assertTrue(prefs().getBoolean("isNightMode", false));
		assertTrue(prefs().getBoolean("needEqual", false));
		assertTrue(prefs().getBoolean("shake", false));
		// This test adds no accelerometer, so tapping the face-down switch must leave the option
		// off.
		assertFalse("no accelerometer", prefs().getBoolean("faceDown", false));
		// Night mode also applies to screens opened later, such as the change-password screen.
		assertTrue(shown(follow(s, R.id.rl_changePassword), R.id.viewNightMode));
		// A second tap on a row turns its option off again.
		click(s, R.id.rlEqual);
		click(s, R.id.rlshake);
		assertFalse(prefs().getBoolean("needEqual", true));
		assertFalse(prefs().getBoolean("shake", true));
		// The getInt default of 2 differs from the expected 4, so a pick that is never saved fails
		// the check.
		click(s, R.id.rl_interval);
		clickInDialog(R.id.lv33);
		assertEquals(4, prefs().getInt("interval", 2));
		assertEquals("4 sec", text(s, R.id.tvIntervalTime));
		// No fingerprint hardware is set up in this test, so the fingerprint switch must be
		// disabled.
		assertFalse(s.findViewById(R.id.finger_btn).isEnabled());
	}

	@Test
	public void turnsFingerprintOnAndOff() throws Exception {
		// Fingerprint use needs hardware, an enrolled finger and a secure lock screen, and all
		// three are set before settings open.
		ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		finger.setIsHardwareDetected(true);
		finger.setDefaultFingerprints(1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		SettingActivity s = settings();
		click(s, R.id.rlFingerMode);
		assertTrue(((ToggleButton) s.findViewById(R.id.finger_btn)).isChecked());
		assertTrue(prefs().getBoolean("isFinger", false));
		click(s, R.id.rlFingerMode);
		assertFalse(((ToggleButton) s.findViewById(R.id.finger_btn)).isChecked());
		assertFalse(prefs().getBoolean("isFinger", true));
	}

	/**
	 * Sends one accelerometer reading: z of 9.8 is face up and -9.8 is face down. Queued
	 * main-thread work then runs, so any screen it starts is recorded.
	 */
	private static void turn(ShadowSensorManager sensors, Sensor acc, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0, 0, z }).build());
		idle();
	}

	@Test
	public void faceDownRunsChosenAction() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(acc);
		// Position 2 is expected to open URL_Name, as the data of the started intent shows below.
		prefs().edit().putBoolean("faceDown", true).putInt("selectedPos", 2)
				.putString("URL_Name", "http://example.com").commit();
		MainActivity main = vault();
		turn(sensors, acc, 9.8f);
		assertNull(nextStarted(main));
		turn(sensors, acc, -9.8f);
		assertEquals("http://example.com", nextStarted(main).getDataString());
		// Staying face down must not repeat the action.
		turn(sensors, acc, -9.8f);
		assertNull(nextStarted(main));

		// Position 0 sends the phone home. On the newly opened settings screen, one face-down
		// reading acts without the phone being turned up first.
		prefs().edit().putInt("selectedPos", 0).commit();
		Activity s = settings();
		turn(sensors, acc, -9.8f);
		assertTrue(nextStarted(s).hasCategory(Intent.CATEGORY_HOME));

		// Position 1, with this app's package, is expected to open the calculator.
		prefs().edit().putInt("selectedPos", 1).putString("Package_Name", app.getPackageName()).commit();
		ActivityController<UninstallProtectionActivity> u = Robolectric.buildActivity(UninstallProtectionActivity.class).setup();
		turn(sensors, acc, -9.8f);
		started(u.get(), Calculator_Activity.class);
		// back on the screen, laying the phone face down acts again
		u.pause().resume();
		turn(sensors, acc, -9.8f);
		started(u.get(), Calculator_Activity.class);
	}

	@Test
	public void vaultOffersProtection() throws Exception {
		// settings are not opened on this run
		SettingActivity.act = null;
		MainActivity main = vault();
		// Accepting the info dialog leads to the protection screen and counts one offer in
		// addCount.
		click(main, R.id.rlInfo);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent it = nextStarted(main);
		assertEquals(UninstallProtectionActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, prefs().getInt("addCount", 0));

		// turning the screen off closes the protection screen as well
		final ActivityController<UninstallProtectionActivity> u = Robolectric.buildActivity(UninstallProtectionActivity.class, it).setup();
		// The screen is set to off first, so the pause and stop that follow look like the screen
		// turning off.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		u.pause().stop();
		// The screen may finish only after queued work, so this polls instead of checking once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return u.get().isFinishing();
			}
		});
	}

	@Test
	public void uninstallProtectionAsksForDeviceAdmin() throws Exception {
		ComponentName admin = new ComponentName(app, MyAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		UninstallProtectionActivity u = follow(settings(), R.id.rl_uninstall_protection);
		ToggleButton toggle = (ToggleButton) u.findViewById(R.id.uninstall_toggle);
		// Starting protection asks the system to make MyAdmin a device admin.
		click(u, R.id.rlstart);
		Intent ask = nextStarted(u);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// A cancelled request must leave both the toggle and the uninstall flag off.
		shadowOf(u).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertFalse(toggle.isChecked());
		assertFalse(prefs().getBoolean("uninstall", true));

		toggle.performClick();
		// Admin is granted before OK is handed back, so the screen finds it active.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(u).receiveResult(nextStarted(u), Activity.RESULT_OK, null);
		assertTrue(prefs().getBoolean("uninstall", false));
		// Turning the toggle off must give up device admin.
		toggle.performClick();
		assertFalse(dpm.isAdminActive(admin));

		// The receiver must carry the bind permission and the device-admin policy metadata, or the
		// system will not accept it as an admin. A missing metadata entry gives 0.
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
		assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission);
		assertTrue(receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA) != 0);
	}

	@Test
	public void faceDownToggleStopsTheSensor() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(acc);
		SettingActivity s = settings();
		click(s, R.id.rlFaceDown);
		assertTrue(prefs().getBoolean("faceDown", false));
		click(s, R.id.rlFaceDown);
		assertFalse(prefs().getBoolean("faceDown", true));
		// After two taps face down is off, so a face-down reading must start nothing.
		turn(sensors, acc, -9.8f);
		assertNull(nextStarted(s));

		// A fresh settings screen that turns the option on must drop its sensor listener when it
		// stops.
		ActivityController<SettingActivity> later = Robolectric.buildActivity(SettingActivity.class).setup();
		click(later.get(), R.id.rlFaceDown);
		later.pause().stop();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
