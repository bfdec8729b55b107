/*
 * Shows the list of lockable apps from AppAdapter; tapping an app row flips its lock flag in
 * DBHelper, and rows 1 and 2 also set the wifiLock and btLock preferences. The first run forces
 * pattern creation through LockPatternActivity, and cancelling it finishes the screen. onPause
 * uses the database to decide whether MyAppLockService is started or sent a stop broadcast. One
 * second after onStop, a timer task may close this screen and MainActivity.main, or switch to
 * Calculator_Activity once the screen is off. When the faceDown preference is set, an
 * accelerometer listener performs the chosen action once each time the device is turned face down.
 */
package calculator.garrilor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.AppListElement;
import com.daltenia.AppLock.Utils;
import com.example.daltenia.Calculator_Activity;
import com.example.daltenia.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListApplicationActivity  extends Activity implements AdapterView.OnItemClickListener,AppAdapter.OnEventListener
{
	/**
	 * Static handle to the most recently created instance, set in onCreate and used by onPause,
	 * the permission check and the shutdown task.
	 */
	public static ListApplicationActivity act;
	
	/**
	 * While true, the delayed shutdown check skips the branch that finishes when this package
	 * leaves the list from getInActivityProcess. It is set by startSettingIntent and cleared in
	 * onStart.
	 */
	private boolean stayOpenForSetting;
	public static final int REQ_SETTINGS = 111;
	private final int REQ_CREATEPWD = 1231;
	TextView tvLoading;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	public static AppAdapter mAdapter;
	PowerManager manager; 
	TelephonyManager tmanager;
	/**
	 * True from the pattern request in onCreate until a successful result comes back.
	 */
	boolean isFirst;
	Sensor accelerometerSensor;
	SensorManager sensorManager;
	DBHelper db;
	boolean doubleBackToExitPressedOnce;
	
	@Override
	protected void onResume()
	{
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		if (prefs==null) 
			prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			// sensorManager is only assigned in onCreate when faceDown is on, so without it
			// nothing is registered; registration errors are ignored.
			if (sensorManager!=null) sensorManager.registerListener(accelerometerListener, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {}
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		stayOpenForSetting=false;
	}

	@Override
	public void onStop() {
		super.onStop();
		
		try {
		if (sensorManager!=null)
				sensorManager.unregisterListener(accelerometerListener);
		}catch (Exception e) {
		}
		
		// Scheduled on a Timer thread one second after stopping, so the check sees whatever state
		// the phone is in by then.
		if (tmanager!=null) new Timer().schedule(new ShutdownTimerTask(), 1000);
	}

	@Override
	public void onBackPressed()
	{
		// When MainActivity.main exists, one press leaves. Otherwise a second press is needed
		// within 2000 ms, after which ResetBackPressRunnable clears the flag.
		if (MainActivity.main!=null) super.onBackPressed();
		else
			if (doubleBackToExitPressedOnce) super.onBackPressed();
			else
			{
				doubleBackToExitPressedOnce=true;
				Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new ResetBackPressRunnable(), 2000);
			}
	}
	
	/**
	 * Latches the face-down action so a device lying face down fires it once, not on every sensor
	 * event.
	 */
	boolean isOpened;
	String URLInput;
	/**
	 * Selects the face-down action: 0 opens the home screen, 1 launches Package_Name and 2 opens
	 * URL_Name. It is read from selectedPos only when faceDown is on.
	 */
	public int newPosition;

	@Override
	protected void onPause() {
		// True when DBHelper reports at least one app whose state is true.
		boolean hasData = db!=null && db.getApsHasStateTrue().size()>0;
		// While isFrozen is set, pausing leaves the service and the startApplock flag untouched.
		if (!prefs.getBoolean("isFrozen", false)) {
			if (hasData) {
				edit.putBoolean("startApplock", true);
				edit.commit();
				// With apps to lock, isAccess chooses between broadcasting ACTION_STOP_SELF and
				// starting the service followed by ACTION_UPDATE.
				if (prefs.getBoolean("isAccess", false))
					sendBroadcast(new Intent(Utils.ACTION_STOP_SELF)); 
				else {
					startService(new Intent(act, MyAppLockService.class));
					sendBroadcast(new Intent(Utils.ACTION_UPDATE));
				}
			}
			else {
				edit.putBoolean("startApplock", false);
				edit.commit();
				sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
			}
		}
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_applist);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		act=this;
		prefs= PreferenceManager.getDefaultSharedPreferences(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		
		// Stored globally in Utils.tf before the next lines and the adapter rows apply it.
		Utils.tf=Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
		tvLoading=(TextView)findViewById(R.id.textView2);
		manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		edit=prefs.edit();
		((TextView)findViewById(R.id.textView1)).setTypeface(Utils.tf);
		((TextView)findViewById(R.id.textView2)).setTypeface(Utils.tf);
		ListView mListView = (ListView) findViewById(R.id.listView1);
		mAdapter = new AppAdapter(this);
		mAdapter.setOnEventListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		db=new DBHelper(this);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// Only when lock_bg.jpg is missing is the bundled wallpaper decoded at screen size and
		// written by SaveBackgroundTask off the UI thread.
		if (!new File(getFilesDir()+"/lock_bg.jpg").exists())
			saveBg(this,Utils.decodeSampledBitmapFromAsset(this, "bg/wallpaper1.jpg", outMetrics.widthPixels, outMetrics.heightPixels));

		// On API 21 and above without the lock permission, one second later a dialog is offered,
		// provided the usage access settings screen exists.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH && !Utils.hasApplockPermission(act))
			new Handler().postDelayed(new PermissionCheckRunnable(), 1000);

		// passSet defaults to true, so a fresh install always starts pattern creation;
		// onActivityResult clears it on success.
		if (prefs.getBoolean("passSet", true)) 
		{
			isFirst=true;
			startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this,
					LockPatternActivity.class), REQ_CREATEPWD);
		}
		
		// The back and hint buttons are only active when opened with MainActivity.main set;
		// otherwise both are hidden.
		if (MainActivity.main!=null) {
			findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
			findViewById(R.id.rlHint).setOnClickListener(new HintClickListener());
		}
		else
		{
			findViewById(R.id.rlHint).setVisibility(View.GONE);
			findViewById(R.id.rlBack).setVisibility(View.GONE);
		}
		findViewById(R.id.rlSettings).setOnClickListener(new SettingsClickListener());

		try
		{
			if (prefs.getBoolean("faceDown", false))
			{
				newPosition =prefs.getInt("selectedPos",0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// If there is no accelerometer, get(0) throws, the catch swallows it, and no
				// listener is registered here.
				accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener, accelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		catch (Exception e) { }

		// register the system package installer in the app list
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) db.insertApp("com.google.android.packageinstaller", 0);
		else db.insertApp("com.android.packageinstaller", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful pattern result records passSet false and isPattern true. Any other result
		// for this request shows a toast and finishes the activity.
		if (resultCode == RESULT_OK && requestCode == REQ_CREATEPWD) {
			edit.putBoolean("passSet", false);
			edit.putBoolean("isPattern", true);
			edit.commit();
			isFirst=false;
		}
		else if (requestCode==REQ_CREATEPWD && resultCode != RESULT_OK)
		{
			Toast.makeText(this, "Must Create a pattern for your app lock", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	public void startAppLockService()
	{
		startService(new Intent(getApplicationContext(),MyAppLockService.class));
		Toast.makeText(act, "Applications now Secured", Toast.LENGTH_SHORT).show();
	}
	public void stopApplockService()
	{
		stopService(new Intent(getApplicationContext(),MyAppLockService.class));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3)
	{
		// Items that are not apps ignore taps. For apps, the flag is flipped in memory and the
		// icon swapped at once, then the state is stored as 1 or 0 through updateApp.
		AppListElement item = (AppListElement) mAdapter.getItem(position);
		if (item.isApp())
		{
			item.locked = !item.locked;
			((ImageView) view.findViewById(R.id.applist_item_image)).setImageResource(item.locked
					? R.drawable.locked
					: R.drawable.unlock);
			// Positions 1 and 2 map to the wifiLock and btLock preferences; every other position
			// only updates the database.
			switch (position) 
			{
				case 1:
					edit.putBoolean("wifiLock", item.locked);
					edit.commit(); 
					break;
				case 2:
					edit.putBoolean("btLock", item.locked);
					edit.commit(); 
				default:
					break;
			}
			db.updateApp(item.packageName, item.locked ? 1 : 0);
		}
	}
	@Override
	public void onDirtyStateChanged(boolean dirty)
	{}

	class AccelerometerListener implements SensorEventListener
	{

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1)
		{
		}
		
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			try 
			{
				// Android reports z near +9.8 when the device lies screen up and near -9.8 when it
				// lies screen down. For example, z = -9.6 passes both tests and fires the action
				// once until isOpened is reset in onResume.
				float z_value=event.values[2];
				if(!(z_value > 9 && z_value < 10)){
			           if(z_value > -10 && z_value < -9)
			           {
			             if(!isOpened)
			             {
			            	 isOpened = true;
			            	 if (newPosition == 1)
			            	 {
			            		 Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
			            	 }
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
			          }	
			}
			catch (Exception e) {}
		}
	}

	private SensorEventListener accelerometerListener = new AccelerometerListener();

	/**
	 * Called by AppAdapter once its list is ready; hides the loading text.
	 */
	@Override
	public void onLoadComplete()
	{
		tvLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Only the bitmap is used; it is written asynchronously to lock_bg.jpg.
	 */
	void saveBg(Context context,Bitmap bmp)
	{
		new SaveBackgroundTask(bmp).execute();
	}
	class BackClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
	class ResetBackPressRunnable implements Runnable {
		@Override public void run() {
			doubleBackToExitPressedOnce=false;
		}
	}
	class PermissionCheckRunnable implements Runnable {
		@Override public void run() {
			// The dialog is only shown when some activity can handle the usage access settings
			// intent.
			if (isIntentAvailable(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)))
				Utils.showApplockPermissionDialog(act);
		}
	}
	class HintClickListener implements View.OnClickListener
	{

		@SuppressLint("NewApi") @Override
		public void onClick(View v) 
		{
			AlertDialog.Builder adb;
			// Uses the Material light alert theme on Lollipop and later, and the default dialog
			// theme before that.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) 
				adb=new AlertDialog.Builder(ListApplicationActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert);
			else adb=new AlertDialog.Builder(ListApplicationActivity.this);
			adb.setTitle("Hint (Shortcut)");
			adb.setIcon(R.drawable.icon_hint);
			adb.setMessage(getResources().getString(R.string.hint_applock));
			adb.setNeutralButton("Ok Got it", new OkDismissListener());
			adb.create().show();
		}
		class OkDismissListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
	}
	class SettingsClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// If the plain start throws, it is retried with FLAG_ACTIVITY_NEW_TASK.
			try {
				startActivity(new Intent(getApplicationContext(),ApplockSettingActivity.class));
			} catch (Exception e) {
				Intent it = new Intent(getApplicationContext(),ApplockSettingActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
			overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		}
	}
	class SaveBackgroundTask extends AsyncTask<Void, Void, Void>
	{
		private final Bitmap bmp;

		SaveBackgroundTask(Bitmap bitmap)
		{
			this.bmp=bitmap;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				FileOutputStream out = new FileOutputStream(new File(getFilesDir()+"/lock_bg.jpg"));
				// JPEG at quality 100; an IOException is only printed and the task returns null
				// either way.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	class ShutdownTimerTask extends TimerTask {
		@Override public void run() {
			try {
				// The first branch closes this screen and MainActivity.main when the phone is
				// ringing or getInActivityProcess no longer contains this package, unless settings
				// were opened. The second branch runs independently: with the screen off it opens
				// Calculator_Activity and finishes regardless of stayOpenForSetting. Clearing
				// MainActivity.main tells other code that screen is gone.
				if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(act).contains(getPackageName()))
					if (!stayOpenForSetting) {
						if (MainActivity.main!=null) {
							MainActivity.main.finish();
							MainActivity.main=null;
						}
						finish();
					}
				if (!Utils.isScreenOn(manager)) {
					startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
					if (MainActivity.main!=null) {
						MainActivity.main.finish();
						MainActivity.main=null;
					}
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void startSettingIntent()
    {
		// Marks the screen to stay open while the user is in usage access settings; the result
		// returns under REQ_SETTINGS.
		stayOpenForSetting=true;
		Intent usageAccessSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
		usageAccessSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(usageAccessSettings, REQ_SETTINGS);
    }

	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
	 */
	public boolean isIntentAvailable(Intent intent) 
	{
	    final PackageManager packageManager = getPackageManager();
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	@Override
	protected void onDestroy()
	{
		// Clears the keep-screen-on flag added twice in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
