/*
 * Lists the videos of one MediaStore bucket, named by the "albumName" extra, in a selectable grid
 * and returns the chosen paths to the caller in a "paths" result extra. onCreate sets up the views
 * and buttons and starts LoadVideosTask, whose main-thread onPostExecute installs
 * MyGridVideoAdapter. The adapter reports selection counts through onItemSelected. An optional
 * accelerometer listener, enabled by the "faceDown" preference, runs a stored action when the
 * phone is laid face down. onStop schedules a delayed check that can close this screen together
 * with the video album, import and main screens.
 */
package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.util.DisplayMetrics;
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
import com.daltenia.garrilor.Adapter.MyGridVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewVidePhotoActivity extends Activity implements GalleryItemSelectListener {
	MyGridVideoAdapter adapter;
	private GridView mGridView = null;
	ImageView ivThumb;
	TextView tvName, tvCount, tvSelected;

	PowerManager manager;
	TelephonyManager tmanager;
	boolean isOpened;
	/**
	 * Face-down action from the "selectedPos" preference, read once in onCreate: 0 goes home, 1
	 * launches the "Package_Name" app, 2 opens the "URL_Name" address, and other values do
	 * nothing.
	 */
	public int newPosition;
	String URLInput;
	SharedPreferences prefs;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	/**
	 * lock is the get-selected button that returns the chosen paths.
	 */
	FrameLayout select,deselect,lock;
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
		if (tmanager != null) {
			// The exit check runs one second later on a separate Timer thread, after the stop has
			// taken effect.
			new Timer().schedule(new VideoActivityExitCheckTask(), 1000);
		}
	}
	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		try {
			// Registration is repeated only if onCreate created sensorManager because "faceDown"
			// was on; onStop unregisters it.
			if (sensorManager != null) {
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		manager = (PowerManager) getSystemService(POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		mGridView = (GridView) findViewById(R.id.gridview);

		ivThumb = (ImageView) findViewById(R.id.iv_albumThumb);
		// The thumbnail side is the real display width divided by four via (w * 120) / 480, so 720
		// px gives 180 px; unlike the image screen, orientation is not considered.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(
				((w * 120) / 480), ((w * 120) / 480)));
		tvName = (TextView) findViewById(R.id.tv_albumName);
		tvName.setTypeface(Utils.tf);
		TextView tvHeader = (TextView) findViewById(R.id.textView1) ;
		// The layout is shared with the image screen, so the header text is replaced here.
		tvHeader.setText("Video Gallery");
		tvHeader.setTypeface(Utils.tf);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvSelected = (TextView) findViewById(R.id.tv_selected_count);
		tvCount.setTypeface(Utils.tf);
		tvSelected.setTypeface(Utils.tf);
		
		// Loading runs off the main thread; adapter stays null until a non-empty result arrives,
		// so the buttons below check it before that or when the album has no videos.
		new LoadVideosTask(getIntent().getStringExtra("albumName")).execute();
		
		select = (FrameLayout) findViewById(R.id.rlSelectAll);
		deselect = (FrameLayout) findViewById(R.id.rlDeselectAll);
		lock = (FrameLayout) findViewById(R.id.rlGetSelected);

		lock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an adapter, or with nothing selected, the list is empty, and only a
				// toast appears; otherwise the paths go back with RESULT_OK and the screen closes.
				ArrayList<String> listPaths = adapter == null ? new ArrayList<String>() : adapter.getSelectedModel();
				if (listPaths.isEmpty()) {
					Toast.makeText(getApplicationContext(), "must select atleast One Video", Toast.LENGTH_LONG).show();
				} else {
					Intent it = new Intent();
					it.putExtra("paths", listPaths);
					setResult(RESULT_OK, it);
					finish();
				}				
			}
		});
		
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
		
		// If the device lists no accelerometer, get(0) throws, and the catch leaves no listener
		// registered; the preference is read only at creation.
		try {
			if (prefs.getBoolean("faceDown", false)) {
				newPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				accelerometerSensor = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
	}

	class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<ImagesImageModel>> {
		private final String bucketName;

		LoadVideosTask(String bucketName) {
			this.bucketName = bucketName;
		}

		@Override
		protected void onPreExecute() {
			tvName.setText("Loading Videos");
			super.onPreExecute();
		}

		protected ArrayList<ImagesImageModel> doInBackground(Void... params) {
			return videoListByAlbum(bucketName);
		}

		protected void onPostExecute(ArrayList<ImagesImageModel> videos) {
			tvName.setText(bucketName);
			tvCount.setText(videos.size() + " Video(s)");
			// An empty result hides nothing: the count reads "0 Video(s)" and the grid stays
			// without an adapter.
			if (videos.size() > 0) {
				// The newest video by DATE_TAKEN supplies the thumbnail, and error_video is shown
				// if loading fails.
				Glide.with(getApplicationContext()).load(videos.get(0).path)
						.asBitmap().centerCrop()
						.error(R.drawable.error_video)
						.into(new VideoRoundedThumbnailTarget(ivThumb));
				// The activity serves as the adapter's selection listener, so counts return
				// through onItemSelected.
				adapter = new MyGridVideoAdapter(
						NewVidePhotoActivity.this, videos, NewVidePhotoActivity.this);
				adapter.setVisible(0);
				mGridView.setAdapter(adapter);
			}
		}

		class VideoRoundedThumbnailTarget extends BitmapImageViewTarget {
			VideoRoundedThumbnailTarget(ImageView imageView) {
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

	/**
	 * Matches external video rows by bucket display name, newest first, and takes column index 1
	 * of the full projection as each path, with the file name as the label. Exceptions, including
	 * a null cursor, are printed, and the partial or empty list is returned.
	 */
	private ArrayList<ImagesImageModel> videoListByAlbum(final String albumName) {
		ArrayList<ImagesImageModel> videoList = new ArrayList<ImagesImageModel>();
		try {
			Cursor videoCursor = getContentResolver().query(
					android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
					new String[] { albumName }, MediaStore.Video.Media.DATE_TAKEN + " DESC");
	
			// The count is checked because the do-while reads a row before moveToNext is ever
			// tested.
			if (videoCursor.getCount() > 0) {
	
				videoCursor.moveToFirst();
				do {
					String filePath = videoCursor.getString(1);
					videoList.add(new ImagesImageModel(filePath, true, new File(filePath).getName(), true));
				} while (videoCursor.moveToNext());
				videoCursor.close();
	
			} else {
				videoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoList;
	}

	@Override
	protected void onDestroy() {
		// Drops the keep-screen-on flag set in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	// Closes the vault screens when a call rings, another app comes to the front or the screen turns off
	class VideoActivityExitCheckTask extends TimerTask {
		public void run() {
			try {
				// A ringing call, or a foreground process other than this package, closes the
				// chain of screens; the screen-off test below runs independently.
				if (Utils.isRinging(tmanager)
						|| !Utils.getInActivityProcess(getApplicationContext()).equals(
						getPackageName())) {
					MainActivity.main.finish();
					NewVideoAlbumActivity.act.finish();
					ImportActivity.act.finish();
					finish();
				}
				if (!Utils.isScreenOn(manager)) {
					// With the screen off, Calculator_Activity is opened first and then the
					// screens are finished; an exception stops the remaining finish calls
					// silently.
					startActivity(new Intent(getApplicationContext(),
							Calculator_Activity.class));
					MainActivity.main.finish();
					NewVideoAlbumActivity.act.finish();
					ImportActivity.act.finish();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
	// ----------------Face Down-------------------------------
	private SensorEventListener accelerometerListener = new VideoFaceDownSensorListener();

	class VideoFaceDownSensorListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// A z reading strictly between -10 and -9 means the screen faces down and fires
				// the action; values outside that band, face-up ones included, are ignored.
				float z_value = event.values[2];
				if (z_value > 9 && z_value < 10) {
				} else if (z_value > -10 && z_value < -9) {
					// isOpened makes the action fire once per visit; onResume clears it.
					if (isOpened) {

					} else {
						isOpened = true;

						if (newPosition == 1) {
							Utils.launchApp(getApplicationContext(),
									getPackageManager(),
									prefs.getString("Package_Name", null));
						}
						if (newPosition == 2) {
							// The URL is looked up at flip time, so edits made while the screen is
							// open are used.
							URLInput = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(URLInput)));

						}
						if (newPosition == 0) {
							Intent it_Home = new Intent(Intent.ACTION_MAIN);
							it_Home.addCategory(Intent.CATEGORY_HOME);
							// Home is launched as a new task since it lives outside this app's
							// task.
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
