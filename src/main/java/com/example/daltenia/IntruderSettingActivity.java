/*
 * Runs the intruder-detector settings screen: two toggles, a try-count picker dialog and a help
 * dialog, each writing to the default shared preferences through one shared editor. onCreate
 * copies stored values into the views before it attaches listeners, then wires every tap handler.
 * When the "faceDown" preference is true, an accelerometer listener runs one stored action (home
 * screen, launch a package or open a URL) when the device lies face down; it is unregistered in
 * onStop and registered again in onResume. onStop also schedules a task one second later that may
 * finish this and other screens, depending on ringing, foreground process and screen state as
 * reported by Utils.
 */
package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import calculator.garrilor.applock.ApplockSettingActivity;
import calculator.garrilor.applock.ListApplicationActivity;

import com.garrilor.dalteNia.R;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IntruderSettingActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	/**
	 * One listener instance for the activity's life, so the object passed to unregisterListener in
	 * onStop is the same one registered in onCreate and onResume.
	 */
	private SensorEventListener accelerometerListener = new FaceDownListener();
	/**
	 * Chooses the face-down action: 0 opens the home screen, 1 launches the stored package, 2
	 * opens the stored URL; any other value does nothing.
	 */
	public int newPosition;
	String URLInput;
	/**
	 * Shared by every handler; each one commits right after its put, so nothing stays pending
	 * between taps.
	 */
	SharedPreferences.Editor edit;
	SharedPreferences prefs;
	RelativeLayout count, help;
	TextView tvIntruder, tvCount;
	View rlEnable, rlSound, vNightMode;
	ToggleButton enableBtn, soundBtn;
	/**
	 * Guard flag read and set on the sensor callback and cleared in onResume.
	 */
	boolean isOpened;
	MediaPlayer mPlayer;
	PowerManager manager;
	TelephonyManager tmanager;
	ImageView back;

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return (super.onCreateView(parent, name, context, attrs));
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return (super.onCreateView(name, context, attrs));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_intruder_setting);
		// Keeps the display awake and hides the status bar while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		manager = (PowerManager) getSystemService(POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		
		vNightMode = findViewById(R.id.viewNightMode);
		Utils.setViewNightMode(vNightMode);
		
		back = (ImageView) findViewById(R.id.imag);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();
		
		TextView tv = (TextView)findViewById(R.id.textView1);
		tv.setTypeface(Utils.tf);
		
		tvIntruder = (TextView) findViewById(R.id.tvIntruder);
		// The detector counts as ON when "isSelfie" has never been saved, matching the toggle
		// default below.
		tvIntruder.setText("Intruder Detector is turned "
				+ (prefs.getBoolean("isSelfie", true) ? "ON" : "OFF"));
		tvCount = (TextView) findViewById(R.id.tvCount);
		// Defaults to 1 attempt when no count has been saved.
		tvCount.setText(prefs.getInt("tryCount", 1) + " times");

		enableBtn = (ToggleButton) findViewById(R.id.enable_btn);
		soundBtn = (ToggleButton) findViewById(R.id.shutter_btn);
		// Checked states are restored before the listeners are attached, so loading them does not
		// fire onCheckedChanged and write the same values back.
		enableBtn.setChecked(prefs.getBoolean("isSelfie", true));
		soundBtn.setChecked(prefs.getBoolean("isMute", true));
		enableBtn.setOnCheckedChangeListener(this);
		soundBtn.setOnCheckedChangeListener(this);

		rlEnable = findViewById(R.id.rlEnable);
		rlSound = findViewById(R.id.rlSound);
		count = (RelativeLayout) findViewById(R.id.rl_tryCount);
		help = (RelativeLayout) findViewById(R.id.rl_help);
		
		try {
			// If the device lists no accelerometer, get(0) throws and the empty catch swallows it,
			// so no listener is registered and the screen still opens.
			if(prefs.getBoolean("faceDown", false)) {
				// Read once here; a change to "selectedPos" made while this activity is alive is
				// not seen by the sensor listener.
				newPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener,accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch(Exception e) {
			
		}

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		count.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A fresh dialog and layout are built on each tap, so the row listeners below
				// capture this dialog instance.
				final Dialog di = new Dialog(IntruderSettingActivity.this, R.style.Theme_AppCompat_Dialog);
				LayoutInflater inflater = (LayoutInflater) IntruderSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.passwordattempt, null);
				
				// Rows l1 to l8 save counts 1 to 8, and l9 saves 10.
				LinearLayout l1 = (LinearLayout) view.findViewById(R.id.lv111);
				LinearLayout l2 = (LinearLayout) view.findViewById(R.id.lv222);
				LinearLayout l3 = (LinearLayout) view.findViewById(R.id.lv333);
				LinearLayout l4 = (LinearLayout) view.findViewById(R.id.lv444);
				LinearLayout l5 = (LinearLayout) view.findViewById(R.id.lv555);
				LinearLayout l6 = (LinearLayout) view.findViewById(R.id.lv666);
				LinearLayout l7 = (LinearLayout) view.findViewById(R.id.lv777);
				LinearLayout l8 = (LinearLayout) view.findViewById(R.id.lv888);
				LinearLayout l9 = (LinearLayout) view.findViewById(R.id.lv999);
				
				di.setContentView(view);
				di.show();
				
				l1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each row updates the label, stores the count synchronously and closes
						// the picker.
						tvCount.setText("1 times");
						edit.putInt("tryCount", 1);
						edit.commit();
						di.dismiss();
					}
				});
				
				l2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("2 times");
						edit.putInt("tryCount", 2);
						edit.commit();
						di.dismiss();
					}
				});
				
				l3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("3 times");
						edit.putInt("tryCount", 3);
						edit.commit();
						di.dismiss();
					}
				});
				
				l4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("4 times");
						edit.putInt("tryCount", 4);
						edit.commit();
						di.dismiss();
					}
				});
				
				l5.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("5 times");
						edit.putInt("tryCount", 5);
						edit.commit();
						di.dismiss();
					}
				});
				
				l6.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("6 times");
						edit.putInt("tryCount", 6);
						edit.commit();
						di.dismiss();
					}
				});
				
				l7.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("7 times");
						edit.putInt("tryCount", 7);
						edit.commit();
						di.dismiss();
					}
				});
				
				l8.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("8 times");
						edit.putInt("tryCount", 8);
						edit.commit();
						di.dismiss();
					}
				});
				
				l9.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tvCount.setText("10 times");
						edit.putInt("tryCount", 10);
						edit.commit();
						di.dismiss();
					}
				});
			}
		});

		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A new MediaPlayer is created on every tap; the one before it is released here
				// and the last one in onDestroy.
				if (mPlayer != null)
					mPlayer.release();
				// The shutter sound plays each time help is opened, before the dialog appears.
				mPlayer = MediaPlayer.create(IntruderSettingActivity.this,
						R.raw.shuttersound);
				mPlayer.start();

				final Dialog di = new Dialog(IntruderSettingActivity.this, R.style.Theme_AppCompat_Dialog);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.selfie_dialog, null);
				view.findViewById(R.id.button1).setOnClickListener(
						new DismissDialogListener(di));
				di.setContentView(view);
				di.show();

				// Fades the dialog view out; FadeAnimationListener then fades it back in, so the
				// view ends visible.
				Animation anim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.abc_fade_out);
				anim.setAnimationListener(new FadeAnimationListener(view));
				view.startAnimation(anim);
			}
		});

		rlEnable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row flips the toggle, which reaches onCheckedChanged and saves the
				// new value there.
				enableBtn.setChecked(!enableBtn.isChecked());
			}
		});

		rlSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				soundBtn.setChecked(!soundBtn.isChecked());
			}
		});

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both toggles share this handler; the view id decides which key is written, and the
		// commit runs after either case.
		switch (buttonView.getId()) {
		case R.id.enable_btn:
			edit.putBoolean("isSelfie", isChecked);
			tvIntruder.setText("Intruder Detector is turned " + (isChecked ? "ON" : "OFF"));
			break;
		case R.id.shutter_btn:
			edit.putBoolean("isMute", isChecked);
			break;
		}
		edit.commit();
	}

	/**
	 * Turns a zero-based list index into a count: which 2 becomes "3 times" and stores 3.
	 */
	class TryCountDialogListener implements DialogInterface.OnClickListener {

		TryCountDialogListener() {
		}

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			dialog.dismiss();
			tvCount.setText((which + 1) + " times");
			edit.putInt("tryCount", (which + 1));
			edit.commit();
		}
	}

	/**
	 * Holds one dialog so a button inside its layout can close it.
	 */
	class DismissDialogListener implements OnClickListener {
		private final Dialog di;

		DismissDialogListener(Dialog di) {
			this.di = di;
		}

		@Override
		public void onClick(View v) {
			di.dismiss();
		}
	}

	class FadeAnimationListener implements AnimationListener {
		private final View view;

		FadeAnimationListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Starts the fade-in only after the fade-out has finished.
			view.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.abc_fade_in));
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player from the most recent help tap, if there was one.
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		try {
			// sensorManager is non-null only when face-down mode was on at creation.
			if (sensorManager != null) {
				sensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e) {
		}
		// A new Timer is made on each stop; its task runs one second later on the Timer's
		// background thread, not the UI thread.
		if (tmanager != null)
			new Timer().schedule(new ScreenLockTask(), 1 * 1000);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		try {
			// Registers again with the sensor chosen in onCreate.
			if (sensorManager != null) {
				sensorManager.registerListener(accelerometerListener, accelerometerSensor,
				        SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}
	
	class FaceDownListener implements SensorEventListener {
		/*
		 * Event : When the user keep device face down call required functions.
		 */
		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is acceleration along the screen's z axis in m/s²: about +9.8 face up
				// and about -9.8 face down.
				float z_value = event.values[2];

				// Only readings strictly between -10 and -9 pass: z = -9.6 runs the action, z =
				// -8.5 or z = 9.6 do not.
				if (!(z_value > 9 && z_value < 10)) {
					if (z_value > -10 && z_value < -9) {
						// isOpened is set here and cleared only in onResume, so the face-down
						// action fires at most once per visit even if the device is flipped
						// again.
						if (!isOpened) {
							isOpened = true;
							if (newPosition == 1) {
								Utils.launchApp(getApplicationContext(),
										   getPackageManager(),
							               prefs.getString("Package_Name", null));
							}
							if (newPosition == 2) {
								// The URL is read at trigger time, so the latest saved value is
								// used.
								URLInput = prefs.getString("URL_Name", null);
								startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(URLInput)));
							}
							if (newPosition == 0) {
								Intent it_Home = new Intent(Intent.ACTION_MAIN);
								it_Home.addCategory(Intent.CATEGORY_HOME);
								// NEW_TASK brings the launcher up as its own task.
								it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(it_Home);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
	
	
	 class ScreenLockTask extends TimerTask {
			@Override
			public void run() {
				try {
					// Closes this screen and the other tracked screens when Utils reports a
					// ringing call, or when the process Utils.getInActivityProcess reports differs
					// from this package.
					if(Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
						finish();
						if (ListApplicationActivity.act != null)
							ListApplicationActivity.act.finish();
						if (ApplockSettingActivity.act != null)
							ApplockSettingActivity.act.finish();
						if (AppIntruderActivity.act != null)
							AppIntruderActivity.act.finish();
						if (SettingActivity.act != null)
							SettingActivity.act.finish();
						// MainActivity.main is finished without a null check; an exception here or
						// anywhere in run is caught and printed, ending the run.
						MainActivity.main.finish();
					}
					// Runs independently of the block above, so both can act in one run.
					if (!Utils.isScreenOn(manager)) {
						finish();
						if (ListApplicationActivity.act != null)
							ListApplicationActivity.act.finish();
						if (ApplockSettingActivity.act != null)
							ApplockSettingActivity.act.finish();
						if (AppIntruderActivity.act != null)
							AppIntruderActivity.act.finish();
						if (SettingActivity.act != null)
							SettingActivity.act.finish();
						MainActivity.main.finish();

						// With the screen off, Calculator_Activity is started with CLEAR_TOP after
						// the other screens are finished.
						Intent intent = new Intent(getApplicationContext(),
								Calculator_Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}
