/*
 * Hosts a toggle that asks, through the system dialog, for this app to become a device
 * administrator, saves the choice under "uninstall", and removes admin rights when the toggle is
 * switched off. When the "faceDown" preference is set, an accelerometer listener runs one chosen
 * action when the phone is laid screen down. That action is going home, launching a saved app or
 * opening a saved URL. After the screen stops, a timer task looks one second later at
 * Utils.isRinging, the foreground package and Utils.isScreenOn, and can close this screen along
 * with MainActivity and SettingActivity. The flags stayOpen and isOpened link these paths and are
 * reset in onStart, onActivityResult and onResume.
 */
package com.example.daltenia;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class UninstallProtectionActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	SharedPreferences prefs;
	ToggleButton uninstall;
	SharedPreferences.Editor edit;
	/**
	 * Request code for the device admin dialog, matched again in onActivityResult.
	 */
	static final int RESULT_ENABLE = 1;
	String URLInput;
	DevicePolicyManager dvM;
	ComponentName cmpName;
	PowerManager manager;
	TelephonyManager tmanager;
	/**
	 * isOpened limits the face-down action to one run per visit. stayOpen stops the timer task
	 * from closing screens while the admin dialog is showing.
	 */
	boolean isOpened, stayOpen;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	private AdView mAdView;

	/**
	 * One listener instance is kept so that onStop unregisters the same object that onCreate and
	 * onResume register.
	 */
	private SensorEventListener accelerometerListener = new FaceDownSensorListener();

	class AdLoadedListener extends AdListener {
		@Override
		public void onAdLoaded() {
			findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared on every start, so only a permission request made during this visit can hold off
		// the close in ProtectionCheckTask.
		stayOpen = false;

	}

	@Override
	protected void onStop() {
		try {
			// Unregistering while the screen is not visible means face-down actions only fire
			// while it is in front; onResume registers the listener again.
			if (sensorManager != null)
				sensorManager.unregisterListener(accelerometerListener);
		} catch (Exception e) {
		}
		// The check runs once, one second after stopping, on a new Timer thread.
		if (tmanager != null)
			(new Timer()).schedule(new ProtectionCheckTask(), 1000);

		super.onStop();
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall_protection);

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		findViewById(R.id.rlstart).setOnClickListener(
				new ToggleRowClickListener());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		edit = prefs.edit();
		dvM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		cmpName = new ComponentName(this, MyAdmin.class);
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		uninstall = (ToggleButton) findViewById(R.id.uninstall_toggle);
		// The toggle is restored before its listener is attached, so restoring it does not trigger
		// an admin request or a removal.
		uninstall.setChecked(prefs.getBoolean("uninstall", false));
		uninstall.setOnCheckedChangeListener(this);
		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
		try {
			if (prefs.getBoolean("faceDown", false)) {
				// selectedPos chooses the face-down action: 0 goes home, 1 launches the saved
				// Package_Name and 2 opens the saved URL_Name. Any other value does nothing.
				newPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				// get(0) throws when no accelerometer is listed, and the catch below absorbs it so
				// the screen still opens.
				accelerometerSensor = sensorManager
						.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		stayOpen = false;
		switch (requestCode) {
		case RESULT_ENABLE:
			// A refusal unticks the toggle, which re-enters onCheckedChanged, stores false and
			// calls removeActiveAdmin.
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this,
						"Without permission Protection will not work",
						Toast.LENGTH_LONG).show();
				uninstall.setChecked(false);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getPermissions() {
		// Set before the system dialog covers this screen, so the task scheduled in onStop does
		// not close everything while the user answers it.
		stayOpen = true;
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cmpName);

		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				"Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
		startActivityForResult(intent, RESULT_ENABLE);

	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.uninstall_toggle:
			// The flag is saved before the outcome is known; true stays stored only if the admin
			// dialog later returns RESULT_OK.
			edit.putBoolean("uninstall", isChecked);
			if (!isChecked) {
				dvM.removeActiveAdmin(cmpName);

			} else {
				getPermissions();

			}
			break;
		}
		edit.commit();

	}

	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		if (mAdView != null) {
			mAdView.resume();
		}
		try {
			if (sensorManager != null)
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}
		super.onResume();
	}

	class FaceDownSensorListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			try {
				float z_value = event.values[2];
				// Device lying face down
				if ((z_value <= 9 || z_value >= 10) && z_value > -10
						&& z_value < -9) {
					// The action runs once per visit. Turning the phone back up does not re-arm
					// it; only onResume does.
					if (!isOpened) {
						isOpened = true;
						if (newPosition == 1) {

							Utils.launchApp(
									getApplicationContext(),
									getPackageManager(),
									prefs.getString("Package_Name",
											null));

						}
						if (newPosition == 2) {
							URLInput = prefs.getString(
									"URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(URLInput)));

						}
						if (newPosition == 0) {

							// Launch Home
							Intent it_Home = new Intent(Intent.ACTION_MAIN);
							it_Home.addCategory(Intent.CATEGORY_HOME);
							it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it_Home);
						}

					}
				}
			} catch (Exception e) {
			}
		}
	}

	public int newPosition;

	/**
	 * Runs on the Timer's background thread. Any exception inside is swallowed, so a failed check
	 * simply does nothing.
	 */
	class ProtectionCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if ((Utils.isRinging(tmanager))
						|| !Utils.getInActivityProcess(
								getApplicationContext()).equals(
								getPackageName())) {
					// While the admin permission dialog is in front, stayOpen is true and this
					// close is skipped.
					if (!stayOpen) {
						MainActivity.main.finish();
						// opened from the vault, settings may not have been opened yet
						if (SettingActivity.act != null)
							SettingActivity.act.finish();
						UninstallProtectionActivity.this.finish();
					}
				}
				// The screen-off check ignores stayOpen and runs even after the first branch: it
				// starts Calculator_Activity and then closes the three screens.
				if (!Utils.isScreenOn(manager)) {
					startActivity(new Intent(getApplicationContext(),
							Calculator_Activity.class));
					MainActivity.main.finish();
					if (SettingActivity.act != null)
						SettingActivity.act.finish();
					UninstallProtectionActivity.this.finish();
				}
			} catch (Exception e) {
			}
		}
	}

	class ToggleRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tapping anywhere on the row flips the toggle, which runs onCheckedChanged just as a
			// direct toggle tap does.
			uninstall.setChecked(!uninstall.isChecked());

		}
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}
