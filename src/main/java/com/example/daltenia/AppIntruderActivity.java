/*
 * Lists the stored intruder photos in the reverse of the database order and, when enabled in
 * preferences, watches the accelerometer to run a chosen action once the phone is turned face
 * down. onCreate loads the photos from DbIntruderData and hands the same list to SelfieAdapter, so
 * removeSelfie edits the list the adapter reads. The "isNew" preference adds the header and footer
 * for a single opening and is then cleared. onStop unregisters the sensor and, one second later,
 * finishes this and other open screens of the app if a call is ringing, another package is in
 * front, or the screen is off.
 */
package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calculator.garrilor.applock.ApplockSettingActivity;
import calculator.garrilor.applock.DbIntruderData;
import calculator.garrilor.applock.ListApplicationActivity;

import com.garrilor.dalteNia.R;
import com.daltenia.garrilor.Adapter.SelfieAdapter;
import com.daltenia.garrilor.Adapter.SelfieModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class AppIntruderActivity extends Activity 
{
	private RecyclerView recyclerView;
	boolean isOpened;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static AppIntruderActivity act;
	PowerManager manager;
	TelephonyManager tmanager;
	String URLInput;
	SharedPreferences prefs;
	/**
	 * Face-down action read from "selectedPos": 0 goes to the home screen, 1 launches the saved
	 * package, 2 opens the saved URL.
	 */
	public int newPosition;

	SensorManager sensorManager;
	Sensor accelerometerSensor;
	View vNightMode;
	/**
	 * Passed to the adapter once at construction; removeSelfie uses it to shift the removed row's
	 * adapter position.
	 */
	boolean addHeader = false;

	@Override 
	public android.view.View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
	
	@Override 
	public android.view.View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(parent, name, context, attrs);
	}
	
	@Override protected void onPause()
	{
		overridePendingTransition(0,R.anim.exit);
		super.onPause();
			
	}
	private RecyclerView.LayoutManager layoutManager;
	private ArrayList<SelfieModel> data;
	private SelfieAdapter adapter;
	ImageView back;
	ImageView setting;
	LinearLayout llDemo;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.applock_intruder);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		// The header appears on the first opening after "isNew" was set; commit clears the flag so
		// later openings have no header.
		if(prefs.getBoolean("isNew", false))
		{
			addHeader = true;
			edit.putBoolean("isNew", false);
			edit.commit();
		}
		vNightMode=findViewById(R.id.viewNightMode);
		back = (ImageView)findViewById(R.id.backimage);
		setting = (ImageView)findViewById(R.id.setting);
		Utils.setViewNightMode(vNightMode);
		llDemo = (LinearLayout)findViewById(R.id.llDemo);
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        data = new DbIntruderData(getApplicationContext()).getAllPath();
        // Reverses the order returned by getAllPath before it reaches the adapter.
        Collections.reverse(data);
        adapter = new SelfieAdapter(getApplicationContext(),data,addHeader);
        recyclerView.setAdapter(adapter);

        // Shows llDemo instead of the list when no photos are stored.
        checkListSize();
		try
		{
			if(prefs.getBoolean("faceDown", false))
			{
				newPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// If no accelerometer is listed, get(0) throws and the catch swallows it, so the
				// screen works without the face-down action.
				accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		catch(Exception e)
		{ 
		}
		
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), IntruderSettingActivity.class));
			}
		});
	}

	/**
	 * pos must be a dataSet index; while the header is shown the row sits one place further down.
	 */
	public void removeSelfie(int pos)
	{
		data.remove(pos);
		adapter.notifyItemRemoved(addHeader ? pos + 1 : pos);
		checkListSize();
	}

	/**
	 * Once the last photo is removed, the header and footer are dropped too, so the adapter has no
	 * rows and the demo layout is shown.
	 */
	public void checkListSize()
	{
		if(data.size() < 1)
		{
			if(addHeader)
				adapter.removeHeader();

			llDemo.setVisibility(View.VISIBLE);
		}
		else
			llDemo.setVisibility(View.GONE);
	}

	private SensorEventListener accelerometerListener=new AccelerometerEventListener();

	class AccelerometerEventListener implements SensorEventListener
	{

		@Override public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}

		@Override public void onSensorChanged(SensorEvent sensorevent)
		{
			try
			{

				float z_value = sensorevent.values[2];

				// z near +9.8 m/s² means face up and does nothing; between -10 and -9 means face
				// down, e.g. a reading of -9.6 runs the action once.
				if(z_value>9.0f && z_value<10.0f)
				{

				}
				else if(z_value>-10.f && z_value<-9.0f		&&		(!isOpened))
				{
					// isOpened latches after the first trigger so further readings do not launch
					// again until the screen is resumed.
					isOpened = true;
					if (newPosition == 1)
						Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));

					if (newPosition == 2)
					{
						URLInput = prefs.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLInput)));
					}
					if (newPosition == 0)
					{
						Intent it_Home = new Intent(Intent.ACTION_MAIN);
						it_Home.addCategory(Intent.CATEGORY_HOME);
						it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it_Home);
					}
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	
	@Override protected void onStop()
	{
		try
		{
			if(sensorManager != null)
				sensorManager.unregisterListener(accelerometerListener);
		}
		catch(Exception ex)
		{

		}

		if (tmanager != null)
		{
			// tmanager is set in onCreate, so the check is scheduled on every stop and runs one
			// second after it on a timer thread.
			new Timer().schedule(new ActivityGuardTask(), 1000);
		}

		super.onStop();
	}

	class ActivityGuardTask extends TimerTask
	{
		@Override public void run()
		{
			try
			{
				// A ringing call or another package in front finishes this activity and every
				// other screen that has a static handle set.
				if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))
				{
					finish();
					if (SettingActivity.act != null)
					{
						SettingActivity.act.finish();
					}
					if (ApplockSettingActivity.act != null)
					{
						ApplockSettingActivity.act.finish();
					}
					if (ListApplicationActivity.act != null)
					{
						ListApplicationActivity.act.finish();
					}
					if (MainActivity.main != null)
					{
						MainActivity.main.finish();
					}
				}
				// With the screen off, the same screens are finished and Calculator_Activity is
				// opened with CLEAR_TOP; both checks can run in one pass.
				if (!Utils.isScreenOn(manager))
				{
					finish();
					if (SettingActivity.act != null)
					{
						SettingActivity.act.finish();
					}
					if (ApplockSettingActivity.act != null)
					{
						ApplockSettingActivity.act.finish();
					}
					if (ListApplicationActivity.act != null)
					{
						ListApplicationActivity.act.finish();
					}
					if (MainActivity.main != null)
					{
						MainActivity.main.finish();
					}
					Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			catch(Exception Ex)
			{

			}
		}
	}

	/**
	 * onStop unregistered the listener, so it is registered again here whenever faceDown set up a
	 * sensorManager.
	 */
	@Override protected void onResume()
	{
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		try
		{
			if(sensorManager != null)
				sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch (Exception ex){

		}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}
}
