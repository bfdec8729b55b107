/*
 * Shows a grid of lock-screen background images and writes the chosen one to lock_bg.jpg in the
 * app's files directory. onCreate fills the shared list first with bundled images from the "bg"
 * asset folder, then with files already saved under BackGround, and then starts LoadWallpapers,
 * whose listener appends remote entries not already saved locally. Tapping an entry that is not
 * yet available starts a download, and the download listener points that entry at the local copy.
 * Tapping an available entry decodes it at screen size and saves it in the background.
 */
package calculator.garrilor.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.BgImageModel;
import com.daltenia.AppLock.Utils;
import com.daltenia.AppLock.onListLoaded;
import com.daltenia.garrilor.Adapter.BgLazyAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {
	
	BgLazyAdapter adapter;
	ArrayList<BgImageModel> list = new ArrayList<BgImageModel>();
	/**
	 * Absolute paths of the files found under BackGround at startup; gotList checks remote entries
	 * against it so a downloaded image is not listed twice.
	 */
	ArrayList<String> tmpList = new ArrayList<String>();
	String asset_folder;
	String filesDirPath;
	
	//Gallery related
	private static final int REQ_CROP = 5565;
	
	/**
	 * When true, the gallery button is hidden and a successful save reports RESULT_OK to the
	 * caller instead of showing a second toast.
	 */
	boolean fromLock = false;
	private onListLoaded mImageLoadListener = new ImageListListener();
	private DownloadFile.FileDownloadListener mDownloadListener = new DownloadListener();
	/**
	 * Position of the entry being downloaded, read by DownloadListener when the download
	 * completes; a later tap on another unavailable entry overwrites it.
	 */
	private int lastSelected;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	private InterstitialAd mInterstitial;
	
	@Override
    public void onStart() {
    	super.onStart();
    }
	@Override
	 protected void onResume() {
		this.overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
		super.onResume();
	}
	@Override
	public void onStop() {    	
		super.onStop();
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_grounds);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow()
		.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The interstitial is created only when "hideAd" is stored as false; if the key is missing
		// it defaults to true, so no interstitial is loaded.
		boolean hasnt_bought = prefs.getBoolean("hideAd", true);
		if (!hasnt_bought) {			
			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(getResources().getString(
					R.string.intertitial_setting_sound_vibrate));
			AdRequest adRequest1 = new AdRequest.Builder().build();
			mInterstitial.loadAd(adRequest1);
		}
		fromLock = getIntent().getBooleanExtra("fromLock", false);
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored in the shared Utils fields; onItemClick decodes bitmaps to this width and to this
		// height minus 100 pixels.
		Utils.screenWidth = metrics.widthPixels;
		Utils.screenHeight = metrics.heightPixels;
		asset_folder = "bg";
		TextView tv = (TextView) findViewById(R.id.textView1);
		GridView gv = (GridView) findViewById(R.id.gridView1);		
		try {
			String[] list_thumb = getAssets().list(asset_folder);
			for(String st_path : list_thumb){
				list.add(new BgImageModel("file:///android_asset/"+asset_folder+"/"+st_path, null, true));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		filesDirPath = getFilesDir().getAbsolutePath()+"/BackGround";
		File offline = new File(filesDirPath);
		if(!offline.exists())
			offline.mkdirs();
		// Saved files come after the assets in the grid and are also recorded in tmpList for the
		// duplicate check.
		for(File f: offline.listFiles()){	
			tmpList.add(f.getAbsolutePath());
			list.add(new BgImageModel(f.getAbsolutePath(), null, true));
		}
		adapter = new BgLazyAdapter(this, list, asset_folder);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// Started after the adapter is attached because its listener appends to list and calls
		// adapter.notifyDataSetChanged().
		new LoadWallpapers(this, "applock", mImageLoadListener);
		
		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
		if(fromLock){
			findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
		}
		else
			findViewById(R.id.rlBtnGallery).setOnClickListener(new GalleryClickListener());
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		BgImageModel model = list.get(position);
		// An unavailable entry is downloaded rather than applied, so the user has to tap it again
		// once the download finishes.
		if(!model.isAvailable){
			lastSelected = position;
			new DownloadFile(this, mDownloadListener).doDownloadFile(model.imageUrl);
		}
		else{
			if(model.imageUrl.contains("android_asset"))
				saveBg(Utils.decodeSampledBitmapFromAsset(
						getApplicationContext(), 
						list.get(position).imageUrl.replace("file:///android_asset/", ""), 
						Utils.screenWidth, Utils.screenHeight-100));
			else
				saveBg(Utils.decodeBitmapFromFile(model.imageUrl, 
					Utils.screenWidth, Utils.screenHeight-100));
		}
	}
	@Override
	protected void onPause() {
		this.overridePendingTransition(android.R.anim.fade_in,R.anim.slideout);
		super.onPause();
	}
	
	/**
	 * Saves the selected background as the lock background file
	 * */
	public void saveBg(final Bitmap bmp) {
		new SaveBackgroundTask(bmp).execute();
	}
	class SaveBackgroundTask extends AsyncTask<Void, Void, Void>{
		private final Bitmap bmp;
		SaveBackgroundTask(Bitmap bmp){
			this.bmp = bmp;
		}
		@Override
		protected void onPreExecute() {
			Toast.makeText(BackGroundsActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
		}
		@Override
		protected Void doInBackground(Void... params) {				
			try {
				// Each save overwrites the same lock_bg.jpg, at JPEG quality 100.
				FileOutputStream out = new FileOutputStream(new File(BackGroundsActivity.this.getFilesDir()+"/lock_bg.jpg"));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// a background colour chosen earlier would hide the new image
				edit.putBoolean("clr1", false).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(BackGroundsActivity.this, "Lock Background has been set", Toast.LENGTH_LONG).show();
			if(fromLock)
				setResult(RESULT_OK, new Intent());
			else
				Toast.makeText(getApplicationContext(), "Applock background changed", Toast.LENGTH_LONG).show();
			// The activity finishes first, and the interstitial is shown only if one was created
			// and has finished loading.
			finish();
			if (mInterstitial != null
					&& mInterstitial.isLoaded())
					mInterstitial.show();
		}
	}
	class BackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	}
	class GalleryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, 
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 is the gallery pick, and its result starts the crop step, which returns
		// under REQ_CROP.
		if(resultCode == RESULT_OK && requestCode == 1001 && data != null){
			try{
			String path = getPath(data.getData());
			Intent itCrop = new Intent(getApplicationContext(), CropBgActivity.class);
			itCrop.putExtra("path", path);
			startActivityForResult(itCrop, REQ_CROP);
			}catch(Exception e){
				Toast.makeText(this, "Error setting gallry background\n try again", Toast.LENGTH_LONG).show();
				// If the picked image cannot be resolved or the crop screen cannot be started, the
				// error toast is shown and the screen closes.
				finish();
			}
		}
		else if(requestCode == REQ_CROP && resultCode == RESULT_OK ){
			Toast.makeText(this, "Lock Background has been set", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * To get the path of the image from gallery
	 */
	public String getPath(Uri uri) {
		String result = null;
	    if (uri != null) {
	        String filePath = null;
	        // Queries the DATA column for the picked Uri; if there is no cursor, the Uri's own
	        // path component is used instead.
	        Cursor cursor = managedQuery(uri,
	        		new String[] { MediaStore.Files.FileColumns.DATA },
	                null, null, null);
	        if (cursor == null) {
	          filePath = uri.getPath();
	        } else {
	          int column_index = cursor
	              .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
	          // Only the first row is read, since a single picked image yields one row.
	          cursor.moveToFirst();
	          filePath = cursor.getString(column_index);
	        }
	        result = filePath;
	    }
	    return result;
	}
	class DownloadListener implements DownloadFile.FileDownloadListener{
		@Override
		public void onFileDownloadComplete() {
			BgImageModel model = list.get(lastSelected);
			model.isAvailable = true;
			// Points the entry at the local copy under BackGround with the same last path segment
			// as its URL, so a remote ".../a.jpg" becomes filesDirPath+"/a.jpg".
			model.imageUrl = filesDirPath+"/"+new File(model.imageUrl).getName();
			model.thumbUrl = null;
			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), "Select again to apply background", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onConnectionError() {}
	}
	class ImageListListener implements onListLoaded{
		@Override
		public void gotList(ArrayList<?> apList) {
			Log.d("main", "size:"+list.size()+" aplist size: "+apList.size());
			for(Iterator<?> it = apList.iterator(); it.hasNext();){
				BgImageModel im = (BgImageModel) it.next();
				// Skips a remote entry whose file name matches a file listed at startup; for
				// example, ".../a.jpg" is dropped if BackGround/a.jpg already existed.
				if(!tmpList.contains(filesDirPath+"/"+new File(im.imageUrl).getName()))
					list.add(im);
			}
			Log.d("main", "size1:"+list.size());
			adapter.notifyDataSetChanged();
		}
		@Override
		public void loadFailed() {}		
	}
}
