package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.garrilor.Adapter.MyGridAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the device's video albums from MediaStore; choosing one opens its videos and any OK result
 * is passed back to the caller. The video twin of NewImageAlbumActivity.
 */
public class NewVideoAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

	TelephonyManager tmanager;
	PowerManager manager;
	/**
	 * This is a static handle so other screens of the flow can finish this one.
	 */
	public static Activity act;

	private ArrayList<ImagesImageModel> arrayListAlbums;
	private ListView mListView = null;
	MyGridAdapter adapter;
	/**
	 * Results from NewVidePhotoActivity come back under this code, separate from ImportActivity's
	 * codes.
	 */
	int REQ_VIDEOS = 901;
	TextView tvLoading;

	@Override
	public void onStop() {
		super.onStop();
		// tmanager is only set in onCreate, so a stop before that schedules nothing.
		if (tmanager != null) {
			// A second after stopping, decides whether to close the whole flow because of a call,
			// another app in front or the screen going off.
			new Timer().schedule(new ScreenLockTask(), 1000);
		}
	}

	class ScreenLockTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Any exception, such as an unset MainActivity.main or ImportActivity.act, is
				// swallowed, which skips the remaining finish calls.
				if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
					MainActivity.main.finish();
					ImportActivity.act.finish();
					NewVideoAlbumActivity.this.finish();
				}
				// When the screen is off, the calculator is started in front before the vault
				// screens close.
				if (!Utils.isScreenOn(manager)) {
					startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
					MainActivity.main.finish();
					ImportActivity.act.finish();
					NewVideoAlbumActivity.this.finish();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_album);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		act = this;
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);

		tvLoading = (TextView) findViewById(R.id.textView2);
		tvLoading.setTypeface(Utils.tf);
		TextView tvHeader = (TextView) findViewById(R.id.textView1);
		tvHeader.setText("Video Albums");
		tvHeader.setTypeface(Utils.tf);

		arrayListAlbums = new ArrayList<ImagesImageModel>();
		new AlbumLoaderTask().execute();
	}

	class AlbumLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			tvLoading.setVisibility(View.VISIBLE);
			tvLoading.setText("Loading videos...");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Errors are caught here and the toast is posted to the UI thread. The list is
				// left as far as it got.
				getVideoAlbumList();
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Error getting Albums List,try again", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This branch is also reached after a query error, so the user then sees both the
			// toast and "No Videos".
			if (arrayListAlbums.size() < 1) {
				tvLoading.setText("No Videos");
			} else {
				tvLoading.setVisibility(View.GONE);
				adapter = new MyGridAdapter(NewVideoAlbumActivity.this, arrayListAlbums);
				mListView.setAdapter(adapter);
			}
		}
	}

	private void getVideoAlbumList() {
		final String[] PROJECTION_BUCKET = {
				MediaStore.Video.VideoColumns.BUCKET_ID,
				MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Video.VideoColumns.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DATA };

		// Injected into the WHERE clause so the query becomes "(1) GROUP BY 1,(2)", returning one
		// row per bucket ID and name pair; the album with the newest video comes first.
		String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
		// datetaken is the column name inside the SQL. MAX over each group ranks an album by its
		// newest video.
		String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = getContentResolver().query(videos, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

		// With no cursor or no rows the album list stays empty, which onPostExecute shows as "No
		// Videos".
		if (cur == null || !cur.moveToFirst()) {
			if (cur != null)
				cur.close();
			return;
		}

		int bucketColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
		int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		do {
			String bucket = cur.getString(bucketColumn);
			String data = cur.getString(dataColumn);
			// The album entry is the folder holding that row's video, labelled with its name.
			if (bucket != null && bucket.length() > 0) {
				File f = new File(data);
				// The entry's path is the folder holding the video. Rows with an empty or null
				// bucket name are skipped.
				arrayListAlbums.add(new ImagesImageModel(f.getParent(), false, f.getParentFile().getName(), false));
			}
		} while (cur.moveToNext());
		cur.close();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent it = new Intent(getApplicationContext(), NewVidePhotoActivity.class);
		// Only the folder name is passed, so two albums whose folders share a name hand over the
		// same "albumName".
		it.putExtra("albumName", arrayListAlbums.get(position).fileName);
		startActivityForResult(it, REQ_VIDEOS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_VIDEOS && resultCode == RESULT_OK && data != null) {
			// The chosen videos go straight back to the caller.
			setResult(RESULT_OK, data);
			finish();
		}
		// super still runs after finish() has been requested.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
