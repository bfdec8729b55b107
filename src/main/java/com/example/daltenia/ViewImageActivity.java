/*
 * Shows the image entries of MainActivity.list_dirs in a swipeable full-screen pager where the
 * user can rotate, share, export, delete or slide-show them. onCreate filters the images into
 * list, finds the start position, builds the pager and wires the buttons. The shared index field
 * tracks the current page and is read by the button handlers, the slide-show timer task and the
 * background tasks. Export and delete run as AsyncTasks that change the file, remove the model
 * from list, tell MainActivity.main and finish the activity. When faceDown is enabled, an
 * accelerometer listener starts a chosen action once the phone lies face down; it is registered in
 * onCreate and onResume and removed in onStop.
 */
package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltenia.PhotoView.PhotoView;
import com.daltenia.PhotoView.RotateTransformation;
import com.daltenia.PhotoView.TrickyViewPager;
import com.daltenia.Service.ClearCacheService;
import com.daltenia.garrilor.Adapter.DialogUnhideListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnPageChangeListener itself so that onPageScrolled can keep index and the name label
 * in step with swipes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewImageActivity extends Activity implements OnPageChangeListener  {
	/**
	 * Bundle key for the pager's locked state, read back in onCreate.
	 */
	private  static final String ISLOCKED_ARG = "isLocked";

	/**
	 * Static reference to the live instance, set in onCreate; toggleFullView uses it as the
	 * context for loading its fade animations.
	 */
	public static ViewImageActivity act;

	ImageView iv;
	TrickyViewPager viewPager;
	MyPagerAdapter adapter;
	/**
	 * Face-down action read from the selectedPos preference: 0 opens the home screen, 1 launches
	 * the app named by Package_Name, 2 opens the URL_Name address.
	 */
	public int newPosition;
	FrameLayout back, share, export, delete,right,left,btnPause;
	/**
	 * Destination of the latest export. restore writes it on the worker thread and
	 * RestoreSingleFileAsync.onPostExecute reads it on the UI thread.
	 */
	File to;
	RelativeLayout rlTop, rlBottom;
	TextView tvName;
	// Sensors
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	boolean isOpened;
	// SharedPreferences
	SharedPreferences prefs;
	String URLInput;
	TelephonyManager tmanager;
	PowerManager manager;

	/**
	 * Only the image-type entries of MainActivity.list_dirs, in their original order; pager
	 * positions, index and the delete and export tasks all refer to this list.
	 */
	ArrayList<ImageModel> list;
	
	Window window;
	/**
	 * One running angle shared by every page. The left button adds rotationStep (-90) and the
	 * right button subtracts it, so two left taps give -180, and the total carries over when the
	 * page changes.
	 */
	int rotation = 0;
	int rotationStep = -90;
	FrameLayout next, previous, flShuffle;
	/**
	 * Current page position, shared by the buttons, the slide-show task and onPageScrolled; it
	 * starts at MainActivity.index and onCreate may replace it with the matching file's position.
	 */
	int index = MainActivity.index;
	
	/**
	 * Drives the slide show; it is cancelled and replaced on each start, cancelled by pause and
	 * cancelled in onDestroy.
	 */
	Timer mTimer = new Timer();
	TimerTask mTask;
	boolean isShuffle;
	int screenWidth;
	int screenHeight;
	Random random;
	/**
	 * Number of images, fixed in onCreate; each removal from list is followed by finish, so it is
	 * never recounted.
	 */
	int totalSlides;
	/**
	 * Extra milliseconds added to the slide period: 2000 while shuffle is on, 0 otherwise.
	 */
	int timeLapse = 0;
	ToggleButton btnShuffle;
	/**
	 * Slide period in milliseconds: the stored interval setting times 500, so the default of 2
	 * gives 1000 ms.
	 */
	int interval;
	
	/**
	 * Per-page rotation angles, filled with zeros in onCreate.
	 */
	ArrayList<Float> listDegrees=new ArrayList<Float>();	
	
	FrameLayout btnSlide;
	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * Stops the face-down sensor, then schedules a one-off check on a new Timer's background
	 * thread one second after onStop.
	 */
	@Override
	protected void onStop() {

		// The empty catch keeps onStop going even if unregistering throws.
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e) {
		}
		
		

		if (tmanager != null) {
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						// If Utils.isRinging reports true or Utils.getInActivityProcess names
						// another package, both this activity and MainActivity.main are finished.
						if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())){		
							MainActivity.main.finish();
							finish();
						}
						// This is a separate test, not an else branch, so a ringing phone with the
						// screen off also starts Calculator_Activity.
						if (!Utils.isScreenOn(manager)) {
							startActivity(new Intent(getApplicationContext(),
									Calculator_Activity.class));
							MainActivity.main.finish();
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		}
		super.onStop();
	}
	/**
	 * Uses no enter animation and R.anim.exit as the exit animation for the transition that
	 * follows the pause.
	 */
	@Override
	protected void onPause() {
		
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	/**
	 * Builds the screen in the order later steps need: the layout is set before any findViewById,
	 * and list and index are ready before the adapter and setCurrentItem. The sensor is registered
	 * only when the faceDown preference is true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_pager);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act = this;
		random=new Random();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		interval = prefs.getInt("interval", 2)*500;
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		btnShuffle = (ToggleButton) findViewById(R.id.toggleshuffle);

		DisplayMetrics outMetrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth=outMetrics.widthPixels;
        screenHeight=outMetrics.heightPixels;
        
		manager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		String name = getIntent().getStringExtra("name");

		back = (FrameLayout) findViewById(R.id.rlBack);
		next = (FrameLayout) findViewById(R.id.btnNext);
		
		previous = (FrameLayout) findViewById(R.id.btnPrevious);

		export = (FrameLayout) findViewById(R.id.rlExport);
		delete = (FrameLayout) findViewById(R.id.rlDelete);
		btnSlide = (FrameLayout) findViewById(R.id.btn_slideshow);
		btnPause = (FrameLayout) findViewById(R.id.btn_pause);
		// Each toggle shows a toast and sets isShuffle and timeLapse. A running slide show keeps
		// the period it was scheduled with until it is started again.
		btnShuffle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					Toast.makeText(getApplicationContext(), "Shuffle Images ON", 2000).show();
					btnShuffle.setChecked(arg1);
				} else {
					Toast.makeText(getApplicationContext(), "Shuffle Images OFF", 2000).show();
					btnShuffle.setChecked(arg1);
				}
				isShuffle = arg1;
				timeLapse = arg1 ? 2000 : 0;
			}
		});
		list = new ArrayList<ImageModel>();
		// Collects the images and finds the one named by the name extra. index is set after the
		// add, so a matching image gets position list.size() - 1. If no entry matches, index keeps
		// MainActivity.index.
		for (ImageModel model : MainActivity.list_dirs) {
			if (model.type == Utils.IMAGE_TYPE) {
				list.add(model);
			}
			if (model.fileName.equals(name)) {
				index = list.size() - 1;
			}
		}
		listDegrees=new ArrayList<Float>();
		// The loop runs list.size() + 1 times, so three images give four zero angles.
		for(int i=0;i<=list.size();i++){
			listDegrees.add(0f);
		}
		totalSlides=list.size();
		viewPager = (TrickyViewPager) findViewById(R.id.viewPager);
		
		
		viewPager.setOnPageChangeListener(this);
		
		
		viewPager.setPageTransformer(true, transformerAlpha);
		adapter = new MyPagerAdapter(this);
		viewPager.setAdapter(adapter);
		// Restores the pager lock from the saved bundle, defaulting to unlocked; on a fresh start
		// the pager keeps its initial state.
		if(savedInstanceState!=null) {
			viewPager.setLocked(savedInstanceState.getBoolean( ISLOCKED_ARG, false));
		}
		viewPager.setCurrentItem(index);
		
		
		tvName = (TextView) findViewById(R.id.tv_imagename);
		
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		
		// Shows at most ten characters of the name plus "..", so holiday_photo.jpg becomes
		// holiday_ph..; if index is out of range, the label is cleared instead.
		try {
			String fileName = list.get(index).fileName;
			if (fileName.length() > 10) {
				fileName = fileName.substring(0, 10) + "..";
			}
			tvName.setText(fileName);
		} catch (Exception e) {
			tvName.setText("");
		}
		
		// When faceDown is off, sensorManager stays null, and onStop and onResume test for that
		// before using it. get(0) throws if the device lists no accelerometer, and the empty catch
		// then leaves the feature off.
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
		
		
		
		left = (FrameLayout) findViewById(R.id.flRLeft);
		right = (FrameLayout) findViewById(R.id.flRRight);
		share = (FrameLayout) findViewById(R.id.flShare);
		flShuffle=(FrameLayout) findViewById(R.id.flShuffle);
		
					
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Finds the current page by the tag instantiateItem gave it, so rotation reaches
				// only a page the pager has already created.
				ImageView view = (ImageView) viewPager.findViewWithTag("iv"+index);
				
				rotation+=rotationStep;
				view.setRotation(rotation);		
				
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ImageView view = (ImageView) viewPager.findViewWithTag("iv"+index);
				
				rotation-=rotationStep;			
				view.setRotation(rotation);	
			}
		});	
		
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only before the last page. With shuffle on, nextInt(totalSlides - 1) picks
				// from 0 to totalSlides - 2, so with five images the jump lands on one of the
				// first four.
				if(index < totalSlides-1){
					if(isShuffle){
						index = random.nextInt(totalSlides-1);
					}else{
						index++;
					}
					viewPager.setCurrentItem(index, true);
				}
			}
		});
		
		previous.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only after the first page; shuffle uses the same random range as the next
				// button.
				if(index > 0){
					if(isShuffle){
						index = random.nextInt(totalSlides-1);
					}else{
						index--;
					}
					viewPager.setCurrentItem(index);
				}
			}
		});

		export.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no path is set, falls back to a folder named after the app's name string at
				// the root of external storage.
				if (Utils.appDirPath == null) {
					Utils.appDirPath = Environment.getExternalStorageDirectory()
							+ "/"
							+ ViewImageActivity.this.getResources().getString(
									com.edmodo.cropper.R.string.app_name);
				}
				// options and paths are parallel lists: the row clicked at pos selects
				// paths.get(pos).
				final ArrayList<String> options=new ArrayList<String>();
				final ArrayList<String> paths=new ArrayList<String>();
				options.add("Calculator folder (internal memory)");
				paths.add(Utils.appDirPath);

				File[] aDirArray = ContextCompat.getExternalFilesDirs(ViewImageActivity.this.getApplicationContext(), "Calculator");

				// Entry 1 of getExternalFilesDirs is secondary storage. Stripping the app-specific
				// part turns /storage/card/Android/data/<package>/files/Calculator into
				// /storage/card/Calculator, and the card is offered only when the result no longer
				// contains the package name.
				if(aDirArray!=null && aDirArray.length>1){
					String extSdCard=new File(aDirArray[1],"").getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");
					if(!extSdCard.contains(getPackageName())){
						options.add("Calculator folder (external sdcard)");
						paths.add(extSdCard);
					}
				}
				
				final Dialog di = new Dialog(ViewImageActivity.this,R.style.Theme_AppCompat_Dialog);
				View view = getLayoutInflater().inflate(
						R.layout.dialog_restore_chooser, null);
				TextView textTitle = (TextView) view
						.findViewById(R.id.textView1);
				textTitle.setTypeface(Utils.tf);
				ListView lvDest = (ListView) view.findViewById(R.id.lvDirs);
				lvDest.setAdapter(new DialogUnhideListAdapter(options, paths,getApplicationContext()));
				lvDest.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						di.dismiss();
						
						
						// Sets the shared Utils.appDirPath, which restore reads on the worker
						// thread as its destination root.
						Utils.appDirPath = paths.get(pos);
						if (Utils.appDirPath == null) {
							Utils.appDirPath = Environment
									.getExternalStorageDirectory()
									+ "/"
									+ ViewImageActivity.this
											.getResources()
											.getString(com.edmodo.cropper.R.string.app_name);
						}
						// Make sure the chosen destination folder exists
						File dir = new File(Utils.appDirPath);
						if (!dir.exists())
							dir.mkdirs();
						try {
							// The task captures list.get(index) now, so later swipes do not change
							// which file is exported.
							RestoreSingleFileAsync rfa=new RestoreSingleFileAsync(list.get(index));
							rfa.execute();
						} catch (Exception e) {
						}

						
					}
				});
				
				di.setContentView(view);
				di.show();
			}
		});

		// Confirms in a dialog; only the confirm button starts the task, which also closes this
		// activity.
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog d = new Dialog(ViewImageActivity.this,R.style.Theme_AppCompat_Dialog);
				View dialogView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
				d.setContentView(dialogView);
				dialogView.findViewById(R.id.rlConfirm).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								deleteSingleFilesAsync dsfa=new deleteSingleFilesAsync(list.get(index));
								dsfa.execute();
								d.dismiss();
							}
						});
				dialogView.findViewById(R.id.rlCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								d.dismiss();
							}
						});
				d.show();
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 shareImage(list.get(index).path);
			}
		});
		// Pause swaps the slide and pause buttons back and cancels both the task and the timer.
		btnPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSlide.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
				if (mTask != null) {
					mTask.cancel();
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
			}
		});
		// Hides the bars if they are showing and fades the pager in. The task first runs after
		// interval ms and then every interval + timeLapse ms: with defaults it ticks every 1000
		// ms, or 3000 ms with shuffle on.
		btnSlide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rlTop.getVisibility() == View.VISIBLE) {
					toggleFullView();
				}
				viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
				// A cancelled Timer cannot be scheduled again, so each start of the show needs a
				// new Timer and a new task; the one it replaces is cancelled first.
				mTimer.cancel();
				mTimer = new Timer();
				mTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer thread, so pager and bar changes are posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               
                                // Once index has run past the last page, the show stops and the
                                // bars and slide button come back.
                                if (index >= totalSlides) {
                                    index--;
                                    mTask.cancel();                                
                                    mTimer.cancel();
                                    if(rlTop.getVisibility()!= View.VISIBLE)toggleFullView();
                                    btnSlide.setVisibility(View.VISIBLE);
                                    btnPause.setVisibility(View.GONE);
                                    
                                } else {
                                	if(isShuffle){
                                		  try{	    
                                			  // With one image the bound is zero and nextInt
                                			  // throws; the catch swallows it and that tick does
                                			  // nothing.
                                			  index = random.nextInt(totalSlides-1);    
                                			  viewPager.setCurrentItem(index, true);
                                		  } catch (Exception ex) {}                                        	
                                	}else{
                                		// The post-increment passes the current index to the pager
                                		// and raises index for the next tick; onPageScrolled may
                                		// also overwrite index while the page moves.
                                		viewPager.setCurrentItem(index++,true);
                                	}
                                }
                            }
                        });
                    }
                };               
                mTimer.scheduleAtFixedRate(mTask, interval, interval + timeLapse);	
				btnSlide.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Called repeatedly during a swipe or programmatic scroll. arg0 is the first page in view, so
	 * index follows the page being left until the new one fills the screen.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		index=arg0;
		
		try {
			String fileName = list.get(index).fileName;
			if (fileName.length() > 10) {
				fileName = fileName.substring(0, 10) + "..";
			}
			tvName.setText(fileName);
		} catch (Exception e) {
			tvName.setText("");
		}
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * Creates one view per image in list. Each view carries the tag "iv" plus its position, which
	 * the rotate buttons use to find it.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		
		public MyPagerAdapter(Context context) {					
		}
		

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The endsWith test is case-sensitive: a path ending in gif gets a plain ImageView
			// with Glide's GIF decoding and source caching, while .GIF and all other paths get a
			// PhotoView scaled CENTER_INSIDE.
			String imgPath=list.get(position).path;
			if(imgPath.endsWith("gif")){
			// The iv field is overwritten by each page created, so it holds only the most recent
			// page's view.
			iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Glide.with(getApplicationContext())
			.load(imgPath)
			.asGif()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.crossFade()
			.into(iv);
			((ViewPager) container).addView(iv);		
			iv.setTag("iv"+position);
			return iv;
			}else{
			iv = new PhotoView(ViewImageActivity.this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);			
			Glide.with(getApplicationContext())
			.load(imgPath)
			.into(iv);
			((ViewPager) container).addView(iv);   
			iv.setTag("iv"+position);
			return iv;						
			}
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returns no state, so the pager saves nothing from the adapter across a restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}
	
	
	/**
	 * Sets the same fields as the anonymous listener on btnShuffle, without calling setChecked;
	 * the toast joins "Shuffle Images" and ON or OFF directly.
	 */
	class ShuffleCheckedChangeListener implements OnCheckedChangeListener {		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			Toast.makeText(getApplicationContext(),"Shuffle Images"+ (arg1 ? "ON":"OFF"), 2000).show();
			isShuffle=arg1;
			
			timeLapse = arg1 ? 2000 : 0;		
		}

	}
	
	
	
	/**
	 * Doubles inSampleSize while both halved sides, divided by it, stay above the request. For a
	 * 4000x3000 image and a 1000x750 request, the halves are 2000 and 1500: size 1 passes, so it
	 * becomes 2, and 1500/2 = 750 is not above 750, so 2 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

			while (halfHeight / inSampleSize > reqHeight
					&& halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
        }
        return inSampleSize;
    }

	/**
	 * Moves one file from under Utils.fileDirs to the same relative place under Utils.appDirPath
	 * and sets to to the result.
	 */
	private void restore(File fl) {
		if (Utils.appDirPath == null) {
			Utils.appDirPath = Environment.getExternalStorageDirectory() + "/"
					+ this.getResources().getString(com.edmodo.cropper.R.string.app_name);
		}
		// Make sure the destination folder exists
		File dir = new File(Utils.appDirPath);
		if (!dir.exists())
			dir.mkdirs();
		
		
		// Default source root when Utils.fileDirs is unset: a fixed folder inside the app's
		// private files directory.
		if(Utils.fileDirs==null){
			Utils.fileDirs = getFilesDir().getAbsolutePath()+"/locker1762";
							
		}
		// Replacing the fileDirs prefix keeps the relative layout, so fileDirs/a/b.jpg becomes
		// appDirPath/a/b.jpg.
		to = new File(fl.getAbsolutePath()
				.replace(Utils.fileDirs,Utils.appDirPath));
		
		// renameTo fails across file systems, for example from internal storage to a card;
		// Utils.moveFile is then tried.
		if (!fl.renameTo(to)) {

			try {
				Utils.moveFile(fl, to);
			} catch (IOException e) {
				// No file was exported: onPostExecute reads the null and keeps the photo.
				to = null;
				return;
			}
		}
		// Reached only after a successful rename or move, with to pointing at the new file.
		Utils.scanMedia(getApplicationContext(), to, "image/*");	
	}

	/**
	 * Reads the accelerometer's z axis and runs the action chosen by newPosition.
	 */
	private SensorEventListener accelerometerListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			try {
				float z_value = event.values[2];
				// z near +9.8 means face up and is ignored. z between -10 and -9 means face down.
				// isOpened makes the action fire only once for each visit to the screen.
				if (!(z_value > 9f && z_value < 10f)) {
					if (z_value > -10f && z_value < -9f) {
						if (!isOpened) {
							isOpened = true;
							// There are three separate tests on newPosition, so any other value
							// does nothing; exceptions, such as a null URL reaching Uri.parse, are
							// swallowed by the catch.
							if (newPosition == 1) {
								Utils.launchApp(getApplicationContext(),
										getPackageManager(), prefs.getString(
												"Package_Name", null));
							}
							if (newPosition == 2) {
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
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};	
	
	/**
	 * Sets page alpha to 0.3 + 0.7 * (1 - |position|): the centred page (0) is fully opaque, a
	 * page half off (±0.5) gets 0.65, a page at the edge (±1) gets 0.3, and pages beyond get 0.
	 */
	ViewPager.PageTransformer transformerAlpha = new ViewPager.PageTransformer() {
		private float MinAlpha = 0.30f;

		@Override
		public void transformPage(View view, float position) {
			if (position < -1 || position > 1) {
				view.setAlpha(0);
			} else {
				view.setAlpha(MinAlpha
						+ (1 - MinAlpha) * (1 - Math.abs(position)));
			}
		}
	};
	
	/**
	 * Glide applies RotateTransformation at degree, so the loaded image itself is rotated instead
	 * of the view's rotation property, which is what the rotate buttons change.
	 */
	private void loadImageRotated(String path,float degree,ImageView ivTarget) { 
        Glide.with(this)
             .load(path)
             .transform(new RotateTransformation(this,degree)) 
             .into(ivTarget);
    }
	
	
	/**
	 * Fades the top and bottom bars out or in. The end listeners set them GONE or VISIBLE, and
	 * that visibility decides the direction of the next call.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void toggleFullView(){
		Animation out = AnimationUtils.loadAnimation(act, android.R.anim.fade_out);
		Animation in = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		// setFillAfter keeps each animation's final alpha on the bars once it ends.
		out.setFillAfter(true);
		in.setFillAfter(true);
		out.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {	
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rlTop.setVisibility(View.GONE);
				rlBottom.setVisibility(View.GONE);
			}
		});
		in.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {


			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				rlTop.setVisibility(View.VISIBLE);
				rlBottom.setVisibility(View.VISIBLE);

			}
		});

		// Hiding the bars also sets a black status bar on Lollipop and later; showing them
		// restores R.color.status_bar_color.
		if (rlTop.getVisibility() == View.VISIBLE) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        window = getWindow();
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        window.setStatusBarColor(Color.BLACK);
		    }
			rlTop.startAnimation(out);
			rlBottom.startAnimation(out);
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        window = getWindow();
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		    }
			rlTop.startAnimation(in);
			rlBottom.startAnimation(in);

		}


	}
	/**
	 * Cancels any slide-show timer before the activity goes and drops the keep-screen-on flag set
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {

		mTimer.cancel();
		super.onDestroy();			
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		// Re-registers only when onCreate created sensorManager, that is, when faceDown is
		// enabled.
		try{
		if (sensorManager != null) {
			sensorManager.registerListener(accelerometerListener,accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		}catch(Exception e){}
		super.onResume();
	}	
	/**
	 * Copies the file into a .noMedia folder under the app's data path on external storage and
	 * shares that copy, not the file itself.
	 */
	private void shareImage(final String filePath){
		File dstDir=new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/.noMedia");
		if (!dstDir.exists())
			dstDir.mkdirs();
		// opPath is computed before the task starts, and both the copy and the share intent use
		// it.
		final String opPath=dstDir.getAbsolutePath()+"/"+new File(filePath).getName();
	  new AsyncTask<Void, Void, Void>() {
		  protected static final int REQ_DELETE = 520;
		  ProgressDialog pd;
		  @Override
		  protected void onPreExecute() {
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		     pd = new ProgressDialog(ViewImageActivity.this);
		  } else {
		     pd = new ProgressDialog(ViewImageActivity.this);
		  }
		    // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		    pd.setCancelable(false);
		    pd.setMessage("preparing...");
		    pd.show();
		  }
		
	     @Override
	     protected Void doInBackground(Void... params) {
	       
	    	 // A failed copy is only printed; onPostExecute still runs and shares opPath.
	    	 try {
	    		 Utils.copyFile(new File(filePath), new File(opPath));   					
	    	 } catch (IOException e) {
	    		 e.printStackTrace();
	    	 }
	    	
	    	 return null;
	     }
	
	     @Override
	     protected void onPostExecute(Void result) {
	      try {
	    	  	// Clear the shared copy after five minutes
	    	  	((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+5*60*1000L, PendingIntent.getService(getApplicationContext(),REQ_DELETE,new Intent(getApplicationContext(),ClearCacheService.class), PendingIntent.FLAG_UPDATE_CURRENT));
	    	    
	    	  	pd.dismiss();
	    	  	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    			shareIntent.setType("image/*");
    			shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(opPath)));
    			startActivity(Intent.createChooser(shareIntent, "Share image using"));
	      } catch(Exception e) {
	    	
	      }  
	   }

	  
	}.execute();
	
}
	/**
	 * Runs restore on a worker thread. The UI thread then shows a failure toast when to is null,
	 * or else removes the model from list, passes it to MainActivity.main.updateAdapter and closes
	 * the activity.
	 */
	class RestoreSingleFileAsync extends AsyncTask<Void, Void, Void> {
		ImageModel model;

		public RestoreSingleFileAsync(ImageModel model) {
			this.model = model;
		}

		@Override
		protected Void doInBackground(Void... params) {
			restore(new File(model.path));
			
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (to == null) {
				Toast.makeText(getApplicationContext(), "Exception,File Export failed..",
						Toast.LENGTH_LONG).show();
				return;
			}
			list.remove(model);
			MainActivity.main.updateAdapter(model);
			finish();
			super.onPostExecute(result);
		}

	}
	
	
	/**
	 * Deletes the image's file in the background behind a non-cancellable progress dialog, then
	 * removes the model, tells MainActivity.main through updateAdapterDelete and closes the
	 * activity.
	 */
	public class deleteSingleFilesAsync extends
	AsyncTask<Void, Void, Void> {
		ImageModel model;
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ViewImageActivity.this);
			pd.setTitle("Please wait...");
			pd.setMessage("It takes a while, depending on file size");
			pd.setCancelable(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			super.onPreExecute();
		}
		public deleteSingleFilesAsync(ImageModel model) {
			this.model = model;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// The boolean result of delete is not read, so onPostExecute removes the model whether
			// or not the file went away.
			new File(model.path).delete();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// If dismissing the dialog throws, the catch lets the list update and finish still
			// run.
			try {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {

			}		
			list.remove(model);		
			MainActivity.main.updateAdapterDelete(model);
			finish();
		
			super.onPostExecute(result);
		}
	}
}
