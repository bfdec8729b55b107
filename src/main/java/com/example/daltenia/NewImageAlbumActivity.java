/*
 * Lists the device's image folders from the MediaStore so the user can pick one. A pick opens
 * NewImagePhotoActivity with the folder name. An OK result with data from it is passed back, and
 * this activity then closes. AlbumLoaderTask fills arrayListAlbums in the background, and its
 * onPostExecute shows either the list or "No Images". When the "faceDown" preference is on,
 * turning the device face down launches a saved app, opens a saved URL or goes to the home screen.
 * A second after onStop, a timer task may finish this activity along with ImportActivity.act and
 * MainActivity.main.
 */
package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.garrilor.Adapter.MyGridAlbumAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewImageAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

	TelephonyManager tmanager;
	PowerManager manager;
	/**
	 * act is set in onCreate. ProgressHintRunnable uses it as the context for loading its
	 * animation.
	 */
	public static Activity act;

	/**
	 * getPhotoList fills this list on a background thread. onPostExecute and onItemClick read it
	 * on the main thread after the load.
	 */
	private ArrayList<ImagesImageModel> arrayListAlbums;
	
	boolean isFiles;
	/**
	 * Both statics are refreshed in onCreate and onConfigurationChanged.
	 */
	static public boolean isTab;
	static public boolean isLandscape;

	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onStop(){
		super.onStop(); 
		try {
			// The listener is dropped while the activity is stopped and registered again in
			// onResume.
			if (sensorManager != null) {

				sensorManager.unregisterListener(accelerometerListener);
			}
		} catch(Exception e) {}  

		if (tmanager != null) {
			new Timer().schedule(new ScreenLockTask(), 1000);
		}
	}
	
	/**
	 * Runs on a Timer thread. When a call is ringing or another package is in front, it finishes
	 * three activities. When the screen is off, it launches Calculator_Activity and then finishes
	 * them. Exceptions are swallowed.
	 */
	class ScreenLockTask extends TimerTask {
        @Override
        public void run() {
                try {
                        if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))   {
                                MainActivity.main.finish();
                                ImportActivity.act.finish();
                                NewImageAlbumActivity.this.finish();
                        } 
                        if (!Utils.isScreenOn(manager))  {
                        	Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);

                            startActivity(intent);

                            MainActivity.main.finish();
                            ImportActivity.act.finish();
                            NewImageAlbumActivity.this.finish();
                        } 
                } catch (Exception e) {
                }
        }
	}

	private ListView mListView = null;
	MyGridAlbumAdapter adapter;
	/**
	 * The request code 900 pairs startActivityForResult in onItemClick with the check in
	 * onActivityResult.
	 */
	int REQ_PHOTOS = 900;
	TextView tvLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_album);

		// Admob Initialize
		AdView mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);	// Admob finish
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		act = this;
		// Whichever of onCreate or onResume runs first loads the preferences. onCreate needs them
		// here to read faceDown and selectedPos.
		if (mSharedPrefs == null)
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		isTab = Utils.isTablet;
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);

		tvLoading = (TextView)findViewById(R.id.textView2);
		tvLoading.setTypeface(Utils.tf);
		
		((TextView)findViewById(R.id.textView1)).setTypeface(Utils.tf);
		
		arrayListAlbums = new ArrayList<ImagesImageModel>();
		
		new AlbumLoaderTask().execute();
		try {
			// The sensor is set up only when faceDown is true. Otherwise sensorManager stays null
			// and onStop and onResume skip it.
			if (mSharedPrefs.getBoolean("faceDown", false)) {
				newPosition = mSharedPrefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// get(0) throws when no accelerometer is reported, and the catch below swallows
				// the exception.
				accelerometerSensor = 
						sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(
						accelerometerListener, 
						accelerometerSensor, 
						SensorManager.SENSOR_DELAY_NORMAL);
				
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Posted five seconds after loading starts. It changes the text only if albums were already
	 * found, and fades the label in only if it is still visible.
	 */
	class ProgressHintRunnable implements Runnable {
		@Override
		public void run() {
			if (arrayListAlbums.size() > 0) {
				if (tvLoading.getVisibility() == View.VISIBLE) {
					tvLoading.startAnimation(AnimationUtils.loadAnimation(act, R.anim.fade_in));
				}
				tvLoading.setText("just few moments more..");
			}
		}
	}
	/**
	 * Posted with runOnUiThread because the failure is caught on the background thread.
	 */
	class ErrorToastRunnable implements Runnable {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), "Error getting Albumbs List,try again", Toast.LENGTH_LONG).show();
		}
	}
	class AlbumLoaderTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			tvLoading.setVisibility(View.VISIBLE);
			tvLoading.setText("Loading gallery...");
			Handler progressHintHandler = new Handler();
			// The Handler is created in onPreExecute on the main thread, so the hint also runs
			// there.
			progressHintHandler.postDelayed(new ProgressHintRunnable(), 5000);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				getPhotoList();
			} catch (Exception e) {
				// Rows added before the failure stay in the list, so onPostExecute may still show
				// a partial list.
				runOnUiThread(new ErrorToastRunnable());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// With no albums, the loading label stays visible and reads "No Images".
			if (arrayListAlbums.size() < 1) {
				tvLoading.setText("No Images");
			} else {
				tvLoading.setVisibility(View.GONE);
				adapter = new MyGridAlbumAdapter(NewImageAlbumActivity.this, arrayListAlbums, true);
				mListView.setAdapter(adapter);
			}
		}
	}
	
	public int newPosition;
	Sensor accelerometerSensor;
	SensorManager sensorManager;

	private SensorEventListener accelerometerListener = new FaceDownSensorListener();

	boolean isOpened;
	String URLInput;
	class FaceDownSensorListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z_value = event.values[2];
				// Lying flat face up gives z near +9.8 and face down near -9.8. Only a reading
				// between -10 and -9 triggers an action.
				if (z_value > 9f && z_value < 10f) {

				}
				else if (z_value > -10f && z_value < -9f && !isOpened) {
					// isOpened is cleared only in onResume, so the face-down action fires at most
					// once per visit to this screen.
					isOpened = true;

					// newPosition comes from selectedPos. 1 launches the Package_Name app, 2 opens
					// URL_Name, 0 goes to the home screen, and any other value does nothing.
					if (newPosition == 1) {
						Utils.launchApp(getApplicationContext(), getPackageManager(), mSharedPrefs.getString("Package_Name", null));
					}
					if (newPosition == 2) {
						URLInput = mSharedPrefs.getString("URL_Name", null);

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLInput)));
					}
					if (newPosition == 0) {
						Intent it_Home = new Intent(Intent.ACTION_MAIN);
						it_Home.addCategory(Intent.CATEGORY_HOME);
						// NEW_TASK lets the home screen start as its own task.
						it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it_Home);
					}
				}
			} catch (Exception e) {
			}
		}
	}   

	SharedPreferences mSharedPrefs;
	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;

		if (mSharedPrefs == null)
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			if (sensorManager != null) {

				// onResume also runs right after onCreate, so the listener registered there is
				// registered again here.
				sensorManager.registerListener(
						accelerometerListener, 
						accelerometerSensor, 
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch(Exception e) {}  
		super.onResume();
	}

	private void getPhotoList() throws Exception {

		final String[] PROJECTION_BUCKET = {
			      MediaStore.Images.ImageColumns.BUCKET_ID,
			      MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
			      MediaStore.Images.ImageColumns.DATE_TAKEN,
			      MediaStore.Images.ImageColumns.DATA};


			// The resolver wraps the selection in parentheses, giving "(1) GROUP BY 1,(2)". That
			// is always true and groups the rows by bucket id and name, so each folder yields one
			// row.
			String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
			// Folders are ordered by their newest datetaken, most recent first.
			String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

			Uri imagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				 Cursor cur = this.getContentResolver().query(imagesUri,PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

			// A null or empty cursor returns with no albums, which leads to "No Images".
			if(cur==null || !cur.moveToFirst() ) {
				  if (cur != null)
					  cur.close();
				  return;
			}

			int bucketColumn = cur.getColumnIndex(
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataColumn = cur.getColumnIndex( 
					MediaStore.Images.Media.DATA);

			
			try {
			do {
			     // Get the field values
			     String bucket = cur.getString(bucketColumn);
			     String data = cur.getString(dataColumn);
			     
			     // Rows with a null or empty bucket name are skipped.
			     if(bucket != null && bucket.length() > 0)
			     {
						
						File f = new File(data);
						
					    if(f != null)
					    {
					    	// The row's image path supplies the folder. For example,
					    	// /sdcard/DCIM/Camera/x.jpg gives the path /sdcard/DCIM/Camera and the
					    	// name Camera.
					    	arrayListAlbums.add(new ImagesImageModel(f.getParent(), false, f.getParentFile().getName(), false));
					    }
			     }

			} while (cur.moveToNext());
			} finally {
				// The cursor is closed even when reading a row throws.
				cur.close();
			}
			
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// Only the folder name is passed, not its full path. If the first start throws, it is
		// retried with NEW_TASK.
		try{
			Intent it = new Intent(getApplicationContext(), NewImagePhotoActivity.class);
			it.putExtra("albumName", arrayListAlbums.get(position).fileName);
			startActivityForResult(it, REQ_PHOTOS);
		} catch (Exception e) {
			Intent it = new Intent(getApplicationContext(), NewImagePhotoActivity.class);
			it.putExtra("albumName", arrayListAlbums.get(position).fileName);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivityForResult(it, REQ_PHOTOS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carrying data is forwarded. Anything else leaves this list open.
		if (requestCode == REQ_PHOTOS && resultCode == RESULT_OK) {
			if (data != null) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		isTab = Utils.isTablet;
		isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
