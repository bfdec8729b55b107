/*
 * Lets the user browse folders under the app's storage and move one or several files into the
 * folder being shown. A DirLoaderTask lists the folder held in currentDirs on a background thread
 * into the static list_dirs, and its onPostExecute rebuilds the list. Tapping a folder or pressing
 * back changes currentDirs and starts a new load. The Move button renames the paths from the
 * "filePath" or "filePaths" extras into currentDirs. After a pause, a timer task may close this
 * activity and MainActivity.main.
 */
package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.garrilor.Adapter.LazyAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MoveFileActivity extends Activity implements AdapterView.OnItemClickListener {
	
	ListView listView;
	LazyAdapter adapter;

	/**
	 * currentDirs is both the folder being listed and the target of a move. It starts at
	 * Utils.fileDirs and changes in onItemClick and onBackPressed.
	 */
	String currentDirs = Utils.fileDirs;
	/**
	 * Each load replaces list_dirs whole. onItemClick indexes it by the tapped position, so it has
	 * to match what the adapter shows.
	 */
	static public ArrayList<ImageModel> list_dirs = new ArrayList<ImageModel>();
	TextView tvLoading;
	/**
	 * Name of the root folder. Back navigation finishes the activity here instead of climbing
	 * above it.
	 */
	private String codeWord = "locker1762";

	TelephonyManager telephonyManager;
	PowerManager pManager;
	
	@Override 
	public void onStart() {
		super.onStart();     
		
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	protected void onResume() {
		
		this.overridePendingTransition(R.anim.slideup, android.R.anim.fade_out);
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (telephonyManager != null) {
			// The check runs once, one second after pausing, on a Timer thread. It runs only if
			// onCreate has set telephonyManager.
			new Timer().schedule(new ExitCheckTask(), 1000);
		}
		this.overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
		super.onPause();
	}
	
	/**
	 * The two tests are independent and both can fire. The first finishes both activities when a
	 * call is ringing or another package is in front. The second also launches Calculator_Activity
	 * when the screen is off. Any exception ends the check silently.
	 */
	class ExitCheckTask extends TimerTask {
        @Override
        public void run() {
                try {
                        if (Utils.isRinging(telephonyManager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))   {
                                MainActivity.main.finish();
                                MoveFileActivity.this.finish();
                        } 
                        if (!Utils.isScreenOn(pManager))  {
                        	Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);

                            startActivity(intent);

                            MainActivity.main.finish();
                            MoveFileActivity.this.finish();
                        } 
                } catch (Exception e) {
                }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_move_file);
        // Admob Initialize
        AdView mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);	// Admob finish
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		tvLoading = (TextView)findViewById(R.id.textView2);
		
		pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The task starts before listView is assigned. onPostExecute is posted to the main thread,
		// so it cannot run until onCreate has returned, and by then listView is set.
		initLoader();
		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);	

		
		findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener());
		findViewById(R.id.rlMove).setOnClickListener(new MoveClickListener());
		
		// srcPath is a single file and paths a list. An absent list becomes empty, which sends
		// MoveClickListener down the single-file branch.
		srcPath = getIntent().getStringExtra("filePath");
		paths = getIntent().getStringArrayListExtra("filePaths");
		if (paths == null)
			paths = new ArrayList<String>();

		((TextView)findViewById(R.id.textView1)).setTypeface(Utils.tf);
		((TextView)findViewById(R.id.textView2)).setTypeface(Utils.tf);
	}

	/**
	 * Each call starts a fresh task, which lists currentDirs as it stands when doInBackground
	 * runs.
	 */
	private void initLoader() {
		DirLoaderTask dirLoaderTask = new DirLoaderTask();
		dirLoaderTask.execute();
	}
	String absPath;
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
		ImageModel model = list_dirs.get(pos);
		// Files cannot be entered. Only a folder becomes the new currentDirs.
		if (model.isFile) {
			try {
				Toast.makeText(getApplicationContext(), "Select Directory or Paste here", Toast.LENGTH_LONG).show();
			} catch (Exception e) {}
			
		}
		else {
			currentDirs = model.path;
			initLoader();
		}
	}

	/**
	 * Each press climbs one level, for example from .../locker1762/a/b to .../locker1762/a, then
	 * reloads. Once the shown folder's trimmed name equals locker1762 (any case), the activity
	 * finishes with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (currentDirs != null) {
			File fileSrc = new File(currentDirs);
			if (fileSrc.getName().toString().trim().equalsIgnoreCase(codeWord)) {
				this.setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// getParent returns null for a path with no parent. The next press then reaches the
			// toast and cancel below.
			currentDirs = fileSrc.getParent();
			initLoader();
			return;
		}
		Toast.makeText(getApplicationContext(), "Error. try again", Toast.LENGTH_LONG).show();
		this.setResult(RESULT_CANCELED);
		finish();
	}
	class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	String srcPath;
	ArrayList<String> paths = new ArrayList<String>();
	File src;
	class MoveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// With a non-empty list, every path is renamed into currentDirs under its own name.
			// RESULT_OK is set after the loop without looking at the renameTo results.
			if (paths.size() > 0) {
				for (String path : paths) {
					src = new File(path);
					// Moving /x/locker1762/a/p.jpg while /x/locker1762/b is shown targets
					// /x/locker1762/b/p.jpg.
					src.renameTo(new File(currentDirs + "/" + src.getName()));
				}
				MoveFileActivity.this.setResult(RESULT_OK);
				finish();
				return;
			}
			src = new File(srcPath);
			// A false result keeps the activity open with the toast, so the user can choose
			// another folder and press Move again.
			boolean status = src.renameTo(new File(currentDirs + "/" + src.getName()));
			if (status) {
				MoveFileActivity.this.setResult(RESULT_OK);
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), "Source and Destination is same.Please select another folder.", 2000).show();
			}
		}
	}

	class DirLoaderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			tvLoading.setVisibility(View.VISIBLE);
			tvLoading.setText("Loading Directories...");
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// Requiring length > 1 rules out "" and "/". Either of those, or null, falls back to
			// locker1762 inside the app's files directory.
			if (currentDirs != null && currentDirs.length() > 1)
				list_dirs = getDirList(currentDirs);
			else 
				list_dirs = getDirList(getFilesDir() + "/" + "locker1762");
			return null;
		}

		/**
		 * Folders are added in a first pass and files in a second, so folders lead the list. Order
		 * within each group follows listFiles.
		 */
		private ArrayList<ImageModel> getDirList(String dir_path) {
			ArrayList<ImageModel> list = new ArrayList<ImageModel>();
			File[] files = new File(dir_path).listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					
					absPath = file.getAbsolutePath();
					// The display name is the text after the last '/', for example "Trip" from
					// /x/locker1762/Trip. Folders are created with isFile false, no real preview
					// and FILE_TYPE.
					list.add(new ImageModel(absPath, false, absPath.substring(absPath.lastIndexOf("/")+1, absPath.length()), false, Utils.FILE_TYPE));
				}
			}
			String fileName;
			boolean isPreviewReal = false;
			int TYPE;
			for (File file : files) {
				if (!file.isDirectory()) {
					
					absPath = file.getAbsolutePath();
					fileName = absPath.substring(absPath.lastIndexOf("/")+1, absPath.length());
					TYPE = Utils.IMAGE_TYPE;
					// Both values are reset for every file so a previous file's type cannot carry
					// over.
					isPreviewReal = false;
					// Matching is a test of the path's end, the extension; anything unmatched
					// stays an image without a real preview.
					if (absPath.endsWith("jpg") || absPath.endsWith("jpeg")|| absPath.endsWith("JPG") || absPath.endsWith("JPEG") || absPath.endsWith("PNG")|| absPath.endsWith("png")|| absPath.endsWith("gif")) {
						TYPE = Utils.IMAGE_TYPE;
						isPreviewReal = true;
					}
					else if (absPath.endsWith("mp4") || absPath.endsWith("3gp") || absPath.endsWith("avi") || absPath.endsWith("mkv")) {
						TYPE = Utils.VIDEO_TYPE;
						isPreviewReal = true;
					}
					else if (absPath.endsWith("txt")) {
						TYPE = Utils.TEXT_TYPE;
						isPreviewReal = false;
					}
					list.add(new ImageModel(absPath, true, fileName, isPreviewReal, TYPE));
				}
			}
			
			return list;
		}
		@Override
		protected void onPostExecute(Void result) {
			
			// The layout is a static field read by LazyAdapter, so it is set before each new
			// adapter is built.
			LazyAdapter.layout = R.layout.raw_item_list;
			adapter = new LazyAdapter(MoveFileActivity.this, list_dirs, true);

			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(MoveFileActivity.this);

			tvLoading.setVisibility(View.GONE);
			// An empty folder is a valid move target, so the label changes to "Move Here..."
			// instead of staying hidden.
			if (adapter.getCount() < 1) {
				Log.d("sure", "list empty");
				tvLoading.setVisibility(View.VISIBLE);
				tvLoading.setText("Move Here...");
			}
			super.onPostExecute(result);
		}
		
	}

}
