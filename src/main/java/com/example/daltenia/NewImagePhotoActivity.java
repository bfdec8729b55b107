/*
 * Shows the images of one MediaStore bucket as a selectable grid and returns the chosen file paths
 * to the caller as an activity result. The bucket name comes from the "albumName" intent extra.
 * onCreate builds the screen and starts LoadPhotosTask, which queries MediaStore in the background
 * and then, on the main thread, fills the header and installs MyGridImageAdapter. The adapter
 * reports selection counts back through onItemSelected. When the "faceDown" preference is on, an
 * accelerometer listener runs a stored action once the phone lies face down, and onStop schedules
 * a delayed check that can close this and related screens.
 */
package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daltenia.garrilor.Adapter.GalleryItemSelectListener;
import com.daltenia.garrilor.Adapter.MyGridImageAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewImagePhotoActivity extends Activity implements GalleryItemSelectListener {
	MyGridImageAdapter adapter;
	private GridView mGridView = null;
	ImageView ivThumb;
	TextView tvName, tvCount, tvSelected;
	PowerManager manager;
	TelephonyManager tmanager;
	boolean isOpened;
	/**
	 * Face-down action chosen by the "selectedPos" preference, read once in onCreate: 0 opens the
	 * home screen, 1 launches the app stored under "Package_Name", 2 opens the "URL_Name" address,
	 * and any other value does nothing.
	 */
	public int newPosition;
	String URLInput;
	SharedPreferences prefs;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	FrameLayout select,deselect;
	boolean isFiles;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		try {
		if(sensorManager != null){
			sensorManager.unregisterListener(accelerometerListener);	
		}
		} catch (Exception e) {
				}
		// The check runs one second later on the Timer's own thread, so it sees the device state
		// after this screen has stopped, such as a ringing call or another app in front; each stop
		// creates a new Timer.
		if (tmanager != null) {
			new Timer().schedule(new ActivityExitCheckTask(), 1000);
		}
	}
	@Override
	protected void onPause() {
		// Setting the transition here makes leaving this screen play R.anim.exit instead of the
		// default animation.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		try {
			// sensorManager is set only when onCreate found "faceDown" on, so the listener is
			// re-registered here only in that case; onStop removes it again.
			if (sensorManager != null) {
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);

		// ------------------Ads load-------------------------
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		manager = (PowerManager) getSystemService(POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mGridView = (GridView) findViewById(R.id.gridview);
		ivThumb = (ImageView) findViewById(R.id.iv_albumThumb);
		// The thumbnail is a square a quarter of the reference size, computed as (x * 120) / 480:
		// with h = 1920 in landscape or on a tablet it is 480 px, and with w = 1080 in portrait it
		// is 270 px.
		int w = Utils.w;
		int h = Utils.h;
		if (NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isTab) {
			ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(((h * 120) / 480), ((h * 120) / 480)));
		} else {
			ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(((w * 120) / 480), ((w * 120) / 480)));
		}
		
		((TextView)findViewById(R.id.textView1)).setTypeface(Utils.tf);
		tvName = (TextView) findViewById(R.id.tv_albumName);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvSelected = (TextView) findViewById(R.id.tv_selected_count);
		// Photo loading runs off the main thread; adapter stays null until onPostExecute, and for
		// good when the album is empty, so select, deselect and the get-selected button check it.
		new LoadPhotosTask(getIntent().getStringExtra("albumName")).execute();
		findViewById(R.id.rlGetSelected).setOnClickListener(new SelectedPathsClickListener());
		
		select = (FrameLayout) findViewById(R.id.rlSelectAll);
		deselect = (FrameLayout) findViewById(R.id.rlDeselectAll);
		
		select.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter != null)
					adapter.setAllSelected();

			}
		});
		
		deselect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter != null)
					adapter.clearSelection();
			}
		});
		
		try {
			// newPosition is read only here, so changing the preference while this screen is open
			// has no effect until it is recreated; if no accelerometer is listed, get(0) throws
			// and the catch leaves no listener registered.
			if (prefs.getBoolean("faceDown", false)) {
				newPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Queries external image rows whose bucket display name equals albumName, newest DATE_TAKEN
	 * first, and treats column index 1 of the all-columns projection as the file path, using its
	 * last path segment as the name. Any exception, including one from a null cursor, is printed,
	 * and the list built so far is returned, so callers get a possibly empty list rather than an
	 * error.
	 */
	private ArrayList<ImagesImageModel> photoListByAlbum(final String albumName) {
		ArrayList<ImagesImageModel> photoList = new ArrayList<ImagesImageModel>();
		try {
			Cursor mPhotoCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
					new String[] { albumName }, MediaStore.Images.Media.DATE_TAKEN + " DESC");

			// moveToFirst on an empty cursor returns false, but the do-while would still read a
			// row, so the count is checked first.
			if (mPhotoCursor.getCount() > 0) {
				mPhotoCursor.moveToFirst();
				do {
					String filePath = mPhotoCursor.getString(1);
					photoList.add(new ImagesImageModel(filePath, true,
							new File(filePath).getName(), true));
				} while (mPhotoCursor.moveToNext());
				mPhotoCursor.close();

			} else {
				mPhotoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoList;
	}
	/**
	 * Queries in doInBackground and touches views only in onPostExecute, which AsyncTask runs on
	 * the main thread; dirName doubles as the displayed album title.
	 */
	class LoadPhotosTask extends AsyncTask<Void, Void, ArrayList<ImagesImageModel>> {
		private final String dirName;

		LoadPhotosTask(String dirName) {
			this.dirName = dirName;
		}

		protected ArrayList<ImagesImageModel> doInBackground(Void... params) {
			return photoListByAlbum(dirName);
		}

		protected void onPostExecute(
				ArrayList<ImagesImageModel> photos) {
			tvName.setText(dirName);
			tvCount.setText(photos.size() + " Picture(s)");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With no photos, the empty message replaces the grid, header and get-selected button,
			// and no adapter is ever created.
			if (photos.size() < 1) {
				findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_header).setVisibility(View.GONE);
				findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
			} else {
				// The first entry is the newest by DATE_TAKEN and becomes the album thumbnail; a
				// failed load shows error_image.
				Glide.with(getApplicationContext()).load(photos.get(0).path)
						.asBitmap().centerCrop()
						.error(R.drawable.error_image)
						.into(new RoundedThumbnailTarget(ivThumb));
				// The activity is passed both as context and as GalleryItemSelectListener, so
				// selection changes come back to onItemSelected.
				adapter = new MyGridImageAdapter(NewImagePhotoActivity.this, photos, false, NewImagePhotoActivity.this);
				adapter.setVisible(0);
				mGridView.setAdapter(adapter);
				

			}
		}

		class RoundedThumbnailTarget extends BitmapImageViewTarget {
			RoundedThumbnailTarget(ImageView imageView) {
				super(imageView);
			}

			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
						.create(getResources(), resource);
				ivThumb.setImageDrawable(circularBitmapDrawable);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	
	/**
	 * With at least one selection it puts the paths in the "paths" extra, sets RESULT_OK and
	 * finishes; with none, or before the adapter exists, it only shows a toast and the screen
	 * stays open.
	 */
	class SelectedPathsClickListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			ArrayList<String> listPaths = adapter == null ? new ArrayList<String>() : adapter.getSelectedModel();
			if (listPaths.isEmpty()) {
				Toast.makeText(NewImagePhotoActivity.this, "must select atleast One Image", Toast.LENGTH_LONG).show();
			} else {
				Intent it = new Intent();
				it.putExtra("paths", listPaths);
				setResult(RESULT_OK, it);
				finish();
			}
		}
	}
	// Closes the vault screens when a call rings, another app comes to the front or the screen turns off
	class ActivityExitCheckTask extends TimerTask {
		public void run() {
			try {
				// The two checks are independent, so when both conditions hold, both blocks run.
				// Any exception ends the task quietly, and the finish calls after the failing one
				// are not made.
				if (Utils.isRinging(tmanager)
						|| !Utils.getInActivityProcess(getApplicationContext()).equals(
						getPackageName())) {
					MainActivity.main.finish();
					NewImageAlbumActivity.act.finish();
					ImportActivity.act.finish();
					finish();
				}
				if (!Utils.isScreenOn(manager)) {
					// When the screen is off, Calculator_Activity is started before the other
					// screens are finished, so that screen is what remains.
					startActivity(new Intent(getApplicationContext(),
							Calculator_Activity.class));
					MainActivity.main.finish();
					NewImageAlbumActivity.act.finish();
					ImportActivity.act.finish();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
	// ----------------Face Down-------------------------------
		private SensorEventListener accelerometerListener = new FaceDownSensorListener();

		class FaceDownSensorListener implements SensorEventListener {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				try {
					// values[2] is acceleration along the axis through the screen. Readings
					// strictly between -10 and -9 m/s², about gravity when the screen faces the
					// ground, trigger the action; -9.5 fires but -10.2 does not. Face-up readings
					// between 9 and 10 do nothing.
					float z_value = event.values[2];
					if (z_value > 9 && z_value < 10) {
					} else if (z_value > -10 && z_value < -9) {
						// isOpened makes the action fire once per visit; until onResume clears
						// it, turning the phone over again does nothing.
						if (isOpened) {

						} else {
							isOpened = true;

							if (newPosition == 1) {
								Utils.launchApp(getApplicationContext(),
										getPackageManager(),
										prefs.getString("Package_Name", null));
							}
							if (newPosition == 2) {
								// The URL, like the package name above, is read at the moment of
								// the flip, unlike newPosition, which was fixed in onCreate.
								URLInput = prefs.getString("URL_Name", null);
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(URLInput)));

							}
							if (newPosition == 0) {
								Intent it_Home = new Intent(Intent.ACTION_MAIN);
								it_Home.addCategory(Intent.CATEGORY_HOME);
								// Home is started as a new task because it belongs to another
								// app's task.
								it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(it_Home);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}

	
		@Override
		public void onItemSelected(int count) {
			tvSelected.setText(count + " items(s) selected");
		}
}
