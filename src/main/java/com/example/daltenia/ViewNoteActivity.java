/*
 * Opens a note file named by the launching intent, shows its text in a full-screen editor kept
 * awake, and writes it back on Save, renaming it after its opening characters. A file that did not
 * exist is created empty up front, so Cancel or Back on a new note deletes it again while Save
 * keeps it. When the faceDown preference is set and the note already existed, an accelerometer
 * listener runs one configured action when the phone lies face down, and each resume arms it
 * again. After the activity stops, a one-second timer task closes this screen and the shared
 * MainActivity and ImportActivity instances when Utils reports a ringing phone or another
 * foreground process, and opens Calculator_Activity first when the screen is off.
 */
package com.example.daltenia;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ViewNoteActivity extends Activity implements View.OnClickListener {

	String text_note = "";
	EditText etNote;
	File file;
	String filePath;
	/**
	 * Comes from the "isnew" extra and decides whether leaving without saving deletes the file.
	 */
	boolean isNew;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	/**
	 * Latch that lets one face-down reading run the action only once; onResume clears it.
	 */
	boolean isOpened;
	SharedPreferences prefs;
	PowerManager manager;
	/**
	 * Action read from selectedPos: 0 goes to the home screen, 1 launches the package in
	 * Package_Name, 2 opens URL_Name, and any other value does nothing.
	 */
	public int newPosition;
	String URLInput;
	TelephonyManager tmanager;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_view_note);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		TextView tvDate = (TextView) findViewById(R.id.tv_for_Date);
		tvDate.setTypeface(Utils.tf);

		TextView tvSave = (TextView) findViewById(R.id.tvSave);
		tvSave.setTypeface(Utils.tf);

		TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setTypeface(Utils.tf);

		etNote = (EditText) findViewById(R.id.etText);

		findViewById(R.id.rlBtnSave).setOnClickListener(this);
		findViewById(R.id.rlBtnCancel).setOnClickListener(this);
		Intent intent = getIntent();
		// A missing extra gives null here, and new File(null) then throws a NullPointerException.
		filePath = intent.getStringExtra("filePath");
		isNew = intent.getBooleanExtra("isnew", false);
		file = new File(filePath);
		if (file.exists()) {
			StringBuilder text = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = br.readLine()) != null) {
					// Every line gets "\n" appended, so a file holding "a\nb" shows as "a\nb\n",
					// and saving writes that trailing newline back.
					text.append(line + "\n");
				}
				etNote.setText(text);
			} catch (IOException e) {
				Toast.makeText(getBaseContext(), "Could not read the note", Toast.LENGTH_LONG).show();
			}
			try {
				if (prefs.getBoolean("faceDown", false)) {
					newPosition = prefs.getInt("selectedPos", 0);
					sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					// get(0) throws when no accelerometer is listed; the empty catch below
					// swallows it and no listener is registered here.
					accelerometerSensor = sensorManager.getSensorList(
							Sensor.TYPE_ACCELEROMETER).get(0);
					sensorManager.registerListener(accelerometerListener,
							accelerometerSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
			} catch (Exception e) {
			}
		} else {
			try {
				// The empty file exists from now on, so Cancel and Back have something to delete
				// and Save has something to rename.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Calendar c = Calendar.getInstance();
		// Shows the current time, not the file's time: abbreviated month, a comma, the day, then
		// 12-hour hour and minute and the AM/PM marker.
		SimpleDateFormat df = new SimpleDateFormat("MMM,d hh:mm:a");
		String formattedDate = df.format(c.getTime());
		tvDate.setText(formattedDate);

		etNote.setTypeface(Utils.tf);
	}

	private void saveNote() {
		try {

			// Replaces the whole file with the editor text in the platform default charset; the
			// stream is closed before the rename below.
			try (OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream((new File(filePath))))) {
				out.write(etNote.getText().toString());
			}
			String text = etNote.getText().toString();
			if (text.length() > 8) {
				text = text.substring(0, 8);
			}
			// The note's first 8 characters become the file name. For example, "Shopping list"
			// becomes "Shopping.txt" in the same folder. The content is written first, so the
			// rename moves the saved text. A slash would make it a path, so it becomes a dash, and
			// a file of that name already there is not replaced: the note keeps its own name.
			File named = new File(file.getParent() + "/" + text.replace('/', '-') + ".txt");
			if (!named.exists())
				file.renameTo(named);
			setResult(RESULT_OK);
			finish();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Could not save the note", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Could not save the note", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back on a new note removes the empty file from onCreate so no blank note remains; an
		// existing note stays as last saved.
		setResult(RESULT_CANCELED);
		if (isNew) {
			file.delete();
		}
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBtnSave:
			// Only zero-length text is refused; a single space passes and is saved.
			if (etNote.getText().toString().length() < 1) {
				Toast.makeText(getBaseContext(),
						"Can not create empty notes", 2000).show();
				break;
			}
			// saveNote sets RESULT_OK and finishes once the note is written; a failed write
			// leaves the editor open.
			saveNote();
			break;
		case R.id.rlBtnCancel:
			if (isNew) {
				file.delete();
			}
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private SensorEventListener accelerometerListener = new AccelerometerListener();

	class AccelerometerListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is the z acceleration in m/s², about +9.8 lying face up and about -9.8
				// face down.
				float z_value = event.values[2];
				// Device turned face down: run the configured action once
				if (!(z_value > 9 && z_value < 10) && z_value > -10
						&& z_value < -9 && !isOpened) {
					// Only a z strictly between -10 and -9, such as -9.6, gets here, and the latch
					// blocks every later reading until onResume.
					isOpened = true;
					if (newPosition == 1)
						Utils.launchApp(getApplicationContext(),
								getPackageManager(), prefs.getString(
										"Package_Name", null));
					if (newPosition == 2) {
						// A missing URL_Name makes Uri.parse throw, and the catch below drops the
						// event.
						URLInput = prefs.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(URLInput)));
					}
					if (newPosition == 0) {
						Intent it_Home = new Intent(Intent.ACTION_MAIN);
						it_Home.addCategory(Intent.CATEGORY_HOME);
						it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it_Home);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onStop() {
		try {
			// Pairs with the registration in onResume, so readings stop while the activity is not
			// visible.
			if (sensorManager != null)
				sensorManager.unregisterListener(accelerometerListener);
		} catch (Exception e) {
		}
		if (tmanager != null) {
			Timer t = new Timer();
			// The check runs one second after stopping, on the Timer's own thread rather than the
			// UI thread.
			t.schedule(new ScreenCheckTask(),  1000);
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		try {
			// sensorManager is non-null only when onCreate reached the faceDown branch, so other
			// notes never register here.
			if (sensorManager != null)
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}
		super.onResume();
	}

	class ScreenCheckTask extends TimerTask {
		public void run() {
			try { 
				if (Utils.isRinging(tmanager)
						|| !Utils.getInActivityProcess(
								getApplicationContext()).equals(getPackageName())) {
					// If either static instance is null, the exception is swallowed and every
					// later step of run, the screen check included, is skipped.
					MainActivity.main.finish();
					ImportActivity.act.finish();  
					finish();
				}
				if (!Utils.isScreenOn(manager)) {
					// Calculator_Activity is started before the finish calls so it takes the place
					// of the closed screens.
					startActivity(new Intent(getApplicationContext(),Calculator_Activity.class));
					MainActivity.main.finish(); 
					ImportActivity.act.finish();
					finish();
				}
			} catch (Exception e) {
			}
		}
	};
}
