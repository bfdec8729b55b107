/*
 * Shows the contents of a private folder kept under the app's files directory as a list or a grid,
 * opens notes, images and videos in viewer screens, and lets the user select items to delete, move
 * through another screen, or restore to a public folder. The current folder is held in the static
 * Utils.TMP_DIRECTORY and the shown items in the static list_dirs. getListFilesForCurrent rescans
 * the folder off the UI thread and recreates the LazyAdapter around the new list, and every action
 * that changes the folder either reloads this way or removes models from list_dirs and notifies
 * the adapter. A long press switches to a selection header; back leaves selection, goes up one
 * folder, or at the root needs a second press within two seconds to open the calculator screen. An
 * optional accelerometer listener acts when the phone is turned face down, and a timer check
 * scheduled in onStop can close the screen.
 */
package com.example.daltenia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import calculator.garrilor.applock.ListApplicationActivity;
import calculator.garrilor.applock.NumberProgressBar;

import com.garrilor.dalteNia.R;
import com.daltenia.garrilor.Adapter.DialogUnhideListAdapter;
import com.daltenia.garrilor.Adapter.LazyAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own item click, long click and animation listener; its animation callbacks
 * are empty, so the four animations it listens to cause no side effects through it.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnItemClickListener,
		OnItemLongClickListener, AnimationListener {

	/**
	 * Static list that the adapter displays; getListFilesForCurrent replaces the reference with a
	 * freshly built list, and removals elsewhere match models with ArrayList.remove/removeAll.
	 */
	public static ArrayList<ImageModel> list_dirs = new ArrayList<ImageModel>();
	/**
	 * Copy of the last scanned list, filled in the background step of each load and cleared before
	 * reloads after a result.
	 */
	ArrayList<ImageModel> f_list = new ArrayList<ImageModel>();
	RelativeLayout rl_header, rlAdd, rl_header_edit;
	ImageButton add;
	ListView listView;
	GridView gridView;
	/**
	 * Static reference to the running activity, set in onCreate and used as the context for some
	 * intents, animations and the rating dialog.
	 */
	public static MainActivity main;
	/**
	 * Built by getDirList on the background thread and published into list_dirs in onPostExecute.
	 */
	ArrayList<ImageModel> list;
	/**
	 * Scratch fields overwritten for each entry while a folder is scanned.
	 */
	File file;
	PowerManager manager;
	String absPath;
	String appDirPath;
	TelephonyManager tmanager;
	/**
	 * Shared by the list and grid scroll listeners, so switching views keeps one last-seen first
	 * visible index.
	 */
	private int mLastFirstVisibleItem;
	Animation fabScaleUpAnim, fabScaleDownAnim, fadeOutAnim, fadeInAnim;
	/**
	 * Name of the root folder; onBackPressed compares the current folder name with it, ignoring
	 * case, to decide whether back should exit.
	 */
	private String codeWord = "locker1762";
	TextView tvLoading;
	/**
	 * selecting is true while the selection header is shown; isListSelected makes the next load
	 * play the enter animation; doubleBackToExitPressedOnce stays armed for two seconds after the
	 * first back at the root.
	 */
	boolean selecting, isListSelected,doubleBackToExitPressedOnce,isBackPresed;
	/**
	 * ADD_NEW and MOVE_FILES are the request codes matched in onActivityResult for the import and
	 * move screens.
	 */
	public static final int ADD_NEW = 98794, DELETEFILE = 2, RESTOREFILE = 3,
			MOVE = 1, MOVE_FILES = 9510, RENAMEFILE = 0;
	/**
	 * Request code for the note viewer; an OK result reloads the folder so an edited note shows
	 * its new state.
	 */
	private static final int REQ_MODIFY_NOTE = 423;
	/**
	 * Position of the file item last opened from the list.
	 */
	static int index;
	int i;
	FrameLayout gridStyle, listStyle;
	FrameLayout calc, setting, sort, cancel, restore, move, delete, info;
	LazyAdapter adapter;
	/**
	 * isGrid, foldersFirst and isNewFirst are read from the default preferences in onCreate and
	 * written back whenever the user changes them.
	 */
	boolean isGrid,foldersFirst,isNewFirst,isMainLocker;
	SharedPreferences mSharedPrefs;
	Editor mEdit;
	/**
	 * Count read in onCreate and saved as one higher in onDestroy; the hint dialog condition
	 * checks it for exactly 10.
	 */
	int appUse;
	View vNightMode;

	/**
	 * Face-down action chosen in settings: 0 opens the home screen, 1 launches the saved package,
	 * 2 opens the saved URL.
	 */
	public int newPosition;
	SensorManager sensorManager;
	Sensor accelerometerSensor;

	ImageButton applock;
	/**
	 * Guards the face-down action so one turn over fires it once; onResume clears it again.
	 */
	boolean isOpened;
	private SensorEventListener accelerometerListener = new FaceDownSensorListener();
	String URLInput;
	/**
	 * One listener serves both radio groups of the sort popup.
	 */
	OnCheckedChangeListener checkListener = new SortCheckListener();
	/**
	 * Sort popup currently shown; SortCheckListener dismisses it after any choice.
	 */
	PopupWindow window;
	
	Editor hintPrefsEditor; 
	SharedPreferences hintPrefs;
	ToggleButton forgetHintToggle;
	boolean isNothanks;
	

	/**
	 * Enters selection mode with the pressed item already selected; returning true consumes the
	 * press so no click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {
		showHeaderEditView(pos);
		return true;
	}

	/**
	 * Files open a viewer chosen by their type; folders become the current folder and are loaded.
	 * Any exception, for example a stale position, is swallowed and the tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			ImageModel model = list_dirs.get(pos);
			if (model.isFile) {
				// Records the position of the file before its viewer opens.
				index = pos;
				int type = model.type;

				if (type == Utils.TEXT_TYPE) {
					Intent it = new Intent(getApplicationContext(),
							ViewNoteActivity.class);
					// The note viewer receives the full path and is started for a result so edits
					// trigger a reload.
					it.putExtra("filePath", model.path);
					startActivityForResult(it, REQ_MODIFY_NOTE);
				}

				else if (type == Utils.IMAGE_TYPE) {
					Intent it = new Intent(getApplicationContext(),
							ViewImageActivity.class);
					// The image viewer receives only the file name, not the path.
					it.putExtra("name", model.fileName);
					startActivity(it);
				}

				else if (type == Utils.VIDEO_TYPE) {
					Intent it = new Intent(getApplicationContext(),
							VideoViewNEWActivity.class);
					it.putExtra("videoPath", model.path);
					startActivity(it);
				}
			} else {
				
				// The list is emptied before the new folder is scanned, and the adapter's static
				// fill flag is reset, as every view rebuild here does.
				LazyAdapter.isFilledView = false;
				list_dirs.clear();
				// The tapped folder becomes the current location that back navigation, reloads and
				// restore path mapping all read.
				Utils.TMP_DIRECTORY = model.path;
				isBackPresed = false;
				// Makes the upcoming load play the enter animation on the list or grid.
				isListSelected =true;
				getListFilesForCurrent();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the screen, restores view and sort preferences, wires every button and starts the
	 * first folder load; main is assigned before that load, which uses it as a context.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		
       AdView mAdView = (AdView) findViewById(R.id.adView);
       AdRequest adRequest = new AdRequest.Builder().build();
       // Requests a banner ad for the ad view in the layout.
       mAdView.loadAd(adRequest);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Runs the screen in full screen mode, hiding the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		fabScaleUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fab_scale_up);
		fabScaleDownAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fab_scale_down);
		fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_fade_out);
		
		// Each animation reports to this activity, whose animation callbacks do nothing.
		fabScaleUpAnim.setAnimationListener(this);
		fadeOutAnim.setAnimationListener(this);
		fabScaleDownAnim.setAnimationListener(this);
		fadeInAnim.setAnimationListener(this);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults when nothing is saved yet: list view, oldest first, folders before files.
		isGrid = mSharedPrefs.getBoolean("isGrid", false);
		isNewFirst = mSharedPrefs.getBoolean("isNewFirst", false);
		foldersFirst = mSharedPrefs.getBoolean("foldersFirst", true);
		mEdit = mSharedPrefs.edit();

		main = this;

		vNightMode = findViewById(R.id.viewNightMode);
		// Applies the current night mode to the overlay view; onResume applies it again.
		Utils.setViewNightMode(vNightMode);
		
		tvLoading = (TextView) findViewById(R.id.textView2);
		tvLoading.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView3)).setTypeface(Utils.tf);
		
		appUse  = mSharedPrefs.getInt("appUse", 0);
		// The keys read here are the ones the hint dialog writes.
		boolean showhint = mSharedPrefs.getBoolean("showHinttNew", true);
		boolean forgetHint = mSharedPrefs.getBoolean("forgetHintNew", false);

		// Because && binds first this reads showhint || (!forgetHint && appUse == 10): the hint
		// shows until dismissed once, and if not told to forget, once more on the start where the
		// saved count is 10.
		if(showhint || !forgetHint && appUse==10) {
			// The hint dialog opens one second after the screen is built.
			new Handler().postDelayed(new HintDialogRunnable(), 1000);
		}
		manager = (PowerManager) getSystemService(POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		LazyAdapter.isFilledView = false;

		DisplayMetrics m = new DisplayMetrics();
		// Screen size in pixels is stored in Utils for other code to read.
		getWindowManager().getDefaultDisplay().getMetrics(m);
		Utils.screenHeight = m.heightPixels;
		Utils.screenWidth = m.widthPixels;

		rl_header = (RelativeLayout) findViewById(R.id.header);
		rlAdd = (RelativeLayout) findViewById(R.id.rl_addBtn);
		rl_header_edit = (RelativeLayout) findViewById(R.id.header_edit);

		// A folder chosen earlier in the process is kept because Utils holds it statically;
		// otherwise browsing starts at the root folder, which is created if missing.
		if (Utils.TMP_DIRECTORY == null)
			Utils.TMP_DIRECTORY = getFilesDir() + "/locker1762";

		File f = new File(Utils.TMP_DIRECTORY);
		if (!f.exists())
			f.mkdirs();

		add = (ImageButton) findViewById(R.id.add_btn);
		gridStyle = (FrameLayout) findViewById(R.id.grid_style);
		listStyle = (FrameLayout) findViewById(R.id.list_style);

		calc = (FrameLayout) findViewById(R.id.rlCalc);
		setting = (FrameLayout) findViewById(R.id.rlSetting);
		sort = (FrameLayout) findViewById(R.id.rlSort);
		cancel = (FrameLayout) findViewById(R.id.rlCancel);
		restore = (FrameLayout) findViewById(R.id.rlRestore);
		move = (FrameLayout) findViewById(R.id.rlMove);
		delete = (FrameLayout) findViewById(R.id.rlDelete);
		info = (FrameLayout) findViewById(R.id.rlInfo);
		
		applock = (ImageButton) findViewById(R.id.btn_applock);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		// Hides the add and app lock buttons while scrolling down and shows them again when
		// scrolling up.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A larger first visible index than last time means the content moved down; an
				// equal index changes nothing.
				if (mLastFirstVisibleItem < firstVisibleItem) {
					add.setVisibility(View.GONE);
					applock.setVisibility(View.GONE);
				}
				if (mLastFirstVisibleItem > firstVisibleItem) {
					add.setVisibility(View.VISIBLE);
					applock.setVisibility(View.VISIBLE);
				}
				mLastFirstVisibleItem = firstVisibleItem;

			}
		});

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (mLastFirstVisibleItem < firstVisibleItem) {
					add.setVisibility(View.GONE);
					applock.setVisibility(View.GONE);
				}
				if (mLastFirstVisibleItem > firstVisibleItem) {
					add.setVisibility(View.VISIBLE);
					applock.setVisibility(View.VISIBLE);
				}
				mLastFirstVisibleItem = firstVisibleItem;

			}
		});
		gridView.setOnItemLongClickListener(this);

		// Only the button that switches to the other mode is shown, so grid mode shows the list
		// button.
		if (isGrid) {
			listStyle.setVisibility(View.VISIBLE);
			gridStyle.setVisibility(View.GONE);
		} else {
			gridStyle.setVisibility(View.VISIBLE);
			listStyle.setVisibility(View.GONE);
		}
		// First load of the current folder; the adapter exists only once this task finishes.
		getListFilesForCurrent();
		
		// When the isNew preference is set, the intruder screen is opened on top of this one.
		if(mSharedPrefs.getBoolean("isNew", false)) {
			startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
		}
		
		try {
			// The sensor is registered only when the face-down option is on; get(0) throws when
			// the device has no accelerometer, and the catch leaves sensorManager set but the
			// listener unregistered.
			if(mSharedPrefs.getBoolean("faceDown", false)) {
				newPosition = mSharedPrefs.getInt("selectedPos", 0);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometerSensor = sensorManager.getSensorList(
				Sensor.TYPE_ACCELEROMETER).get(0);
		sensorManager.registerListener(accelerometerListener,
				accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}catch(Exception e) {
			
		}

		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The import screen returns with ADD_NEW; an OK result reloads the folder.
				startActivityForResult(new Intent(getApplicationContext(),
						ImportActivity.class), ADD_NEW);

			}
		});
		
		sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the sort popup under the sort button.
				showPopup();
				
			}
		});
		
		setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				startActivity(new Intent(getApplicationContext(), SettingActivity.class));
				overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
				
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves selection mode and clears the selection.
				hideHeaderEditView();
				
			}
		});

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation before deleting; the selected models are read when Confirm
				// is pressed, so changes made while the dialog is open are included.
				final Dialog d = new Dialog(MainActivity.this,
						R.style.Theme_AppCompat_Dialog);
				View dialogView = getLayoutInflater().inflate(R.layout.delete_dialog,
						null);
				((TextView) dialogView.findViewById(R.id.textView1)).setTypeface(Utils.tf);
				((TextView) dialogView.findViewById(R.id.tv_dialogText))
						.setTypeface(Utils.tf);

				d.setContentView(dialogView);

				dialogView.findViewById(R.id.rlConfirm).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								ArrayList<ImageModel> models = adapter
										.getSelectedModel();
								d.dismiss();
								// An empty selection only shows a toast; otherwise the delete runs
								// in the background with a progress dialog.
								if (models.size() < 1) {
									Toast.makeText(getApplicationContext(),
											"No items selected to delete", 2000)
											.show();
								} else {
									new deleteFilesAsync(models).execute();
								}

							}
						});
				dialogView.findViewById(R.id.rlCancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								d.dismiss();

							}
						});
				d.show();
			}
		});

		restore.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
            @Override
			public void onClick(View v) {

				// Default public target folder named after the app on primary external storage.
				if (Utils.appDirPath == null)
					Utils.appDirPath = Environment.getExternalStorageDirectory()
							+ "/"
							+ getResources().getString(R.string.app_name);

				ArrayList<String> options = new ArrayList<String>();
				final ArrayList<String> paths = new ArrayList<String>();

				options.add("Calculator folder (internal memory)");
				paths.add(Utils.appDirPath);

				// getExternalFilesDirs returns one app directory per storage volume, the primary
				// volume first.
				File[] aDirArray = ContextCompat.getExternalFilesDirs(
						getApplicationContext(), "Calculator");
				if (aDirArray != null) {
					int length = aDirArray.length;
					// the second entry, when present, is the removable sdcard
					if (length > 1 && aDirArray[1] != null) {
						// Strips the app-specific part to reach the card root, so a path like
						// /storage/XXXX/Android/data/<package>/files/Calculator becomes
						// /storage/XXXX/Calculator.
						String extSdCard = new File(aDirArray[1], "")
								.getAbsolutePath().replace(
										"/Android/data/"
												+ getPackageName()
												+ "/files", "");
						// If the package name is still present, the strip did not match and the
						// card is not offered.
						if (!extSdCard.contains(getPackageName())) {
							options.add("Calculator folder (external sdcard)");
							paths.add(extSdCard);
						}
					}
				}

				final Dialog di = new Dialog(MainActivity.this, R.style.Theme_AppCompat_Dialog);
				final View view = getLayoutInflater().inflate(
						R.layout.dialog_restore_chooser, null);
				((TextView) view.findViewById(R.id.textView1)).setTypeface(Utils.tf);
				ListView lvDest = (ListView) view.findViewById(R.id.lvDirs);
				// options and paths are parallel lists, so the tapped position picks the label and
				// the target path at the same index.
				lvDest.setAdapter(new DialogUnhideListAdapter(options, paths,
						getApplicationContext()));

				lvDest.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int pos, long arg3) {

						di.dismiss();

						// The chosen path becomes the restore target; both restore tasks set it
						// back to the default when they finish.
						Utils.appDirPath = paths.get(pos);

						ArrayList<ImageModel> models = adapter
								.getSelectedModel();
						if (models.size() < 1) {
							Toast.makeText(getApplicationContext(),
								"No items selected to restore", 2000).show();
						} else {
							if (Utils.appDirPath == null)
								Utils.appDirPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
							// The target folder is created before the background copy starts.
							File dir = new File(Utils.appDirPath);
							if (!dir.exists())
								dir.mkdirs();

							new RestoreFilesAsync(models).execute();
						}
					}
				});

				di.setContentView(view);
				di.show();

			}
		});
		applock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the app lock list.
				startActivity(new Intent(main, ListApplicationActivity.class));
				
			}
		});
		
		calc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vault screen is finished and the calculator started with a shrink and grow
				// transition.
				finish();
				startActivity(new Intent(main, Calculator_Activity.class));
				overridePendingTransition(R.anim.shrink_to_middle,R.anim.grow_from_middle);
			}
		});
		
		move.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selected paths go to the move screen; an OK result with MOVE_FILES ends
				// selection and reloads.
				ArrayList<String> paths = adapter.getSelectedPaths();
				if (paths.size() > 0) {
					Intent it = new Intent(getApplicationContext(),
							MoveFileActivity.class);
					it.putExtra("filePaths", paths);
					startActivityForResult(it, MOVE_FILES);
				}

				else {
					ToastMessage("Select atleast one item");
				}
				
			}
		});
		
		info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Shows the info dialog from Utils with this activity's preferences editor.
				 Utils.showUninstallDialog(MainActivity.this, mEdit);
				
			}
		});
		gridStyle.setOnClickListener(new OnClickListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {

				// Saves grid mode, sets the static row layout before creating the adapter, and
				// attaches a new adapter over the same list_dirs to the grid.
				isGrid = true;
				mEdit.putBoolean("isGrid", isGrid);
				mEdit.commit();
				LazyAdapter.layout = R.layout.raw_item_grid;
				LazyAdapter.isFilledView = false;
				listStyle.setVisibility(View.VISIBLE);
				gridStyle.setVisibility(View.GONE);
				adapter = new LazyAdapter(MainActivity.this, list_dirs,false);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

			}
		});
		listStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Mirror of the grid handler for list mode.
				isGrid = false;
				mEdit.putBoolean("isGrid", isGrid);
				mEdit.commit();
				LazyAdapter.layout = R.layout.raw_item_list;
				LazyAdapter.isFilledView = false;
				listStyle.setVisibility(View.GONE);
				gridStyle.setVisibility(View.VISIBLE);
				adapter = new LazyAdapter(MainActivity.this, list_dirs,false);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * In selection mode back only leaves selection; otherwise it goes up one folder, or at the
	 * root it asks for a second back press to exit.
	 */
	@Override
	public void onBackPressed() {

		if (selecting)
			hideHeaderEditView();
		else {
			File currentDir = new File(Utils.TMP_DIRECTORY);
			// The root is recognised by folder name, so /files/locker1762 leads to the exit prompt
			// while /files/locker1762/Trips goes up to its parent.
			if(currentDir.getName().toString().trim().equalsIgnoreCase(codeWord)) {
				showExitDialog();
			}
			else {
				// The parent becomes current before the reload, and isListSelected is cleared so
				// no enter animation plays.
				Utils.TMP_DIRECTORY = currentDir.getParent();
				isListSelected =false;
				isBackPresed = true;
				final Animation backP = AnimationUtils.loadAnimation(main, R.anim.exit);
				backP.setAnimationListener(new BackAnimationListener());

				// An empty view reloads at once; otherwise the exit animation plays first and
				// BackAnimationListener reloads when it ends.
				if(list_dirs.size()<=0) {
				getListFilesForCurrent();
				}
				else {
					if(isGrid) {
						gridView.startAnimation(backP);
					}
					else {
						listView.startAnimation(backP);
					}
				}
			}
		}
	}
	@Override
	public void onStop() {
		// The accelerometer is released when the screen stops; onResume registers it again.
		super.onStop();
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e)  {
			
		}
		// One second later a timer thread checks whether the screen should be closed; see
		// PhoneStateCheckTask.
		if (tmanager != null) {
			Timer mTimer = new Timer();
			mTimer.schedule(new PhoneStateCheckTask(), 1000);
		}
		

	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; cancelled imports, moves and note views change nothing.
		if (resultCode == RESULT_OK) {

			if (requestCode == ADD_NEW) {
				int rateCount = mSharedPrefs.getInt("rateCount", 0);
				boolean neverRate = mSharedPrefs.getBoolean("neverRate", false);

				// When the saved addCount is below 2, the info dialog from Utils shows two seconds
				// later.
				if(mSharedPrefs.getInt("addCount", 0) < 2)
				showUninstallDialog();
				
				// rateCount is read before it is incremented, so the rating dialog appears after
				// the 6th and the 9th successful import unless the user chose never.
				if((rateCount==5 || mSharedPrefs.getInt("rateCount", 0) == 8) && !neverRate ) {
					Utils.showRatingDialog(MainActivity.main, mSharedPrefs);
				}
				mEdit.putInt("rateCount", rateCount + 1);
				mEdit.commit();
				// Both lists are cleared so the reload starts from an empty view.
				list_dirs.clear();
				f_list.clear();
				ToastMessage("File Added");
				getListFilesForCurrent();

			} else if (requestCode == MOVE_FILES) {
				// Selection mode ends before the moved files disappear from the reloaded list.
				hideHeaderEditView();
				list_dirs.clear();
				f_list.clear();
				ToastMessage("File(s) Moved");
				getListFilesForCurrent();
			}
			else if(requestCode == REQ_MODIFY_NOTE) {
				list_dirs.clear();
				f_list.clear();
				getListFilesForCurrent();
			}
		}
	}
	/**
	 * Deletes everything inside a folder, depth first, because File.delete cannot remove a folder
	 * that still has entries; the caller deletes the top folder itself.
	 */
	private void deleteFilesIfExists(File f) {

		for (File fl : f.listFiles()) {
			if (fl.isDirectory()) {
				deleteFilesIfExists(fl);
				fl.delete();
			} else {
				fl.delete();
			}
		}

	}
	/**
	 * Shows a long toast one second later, so a message posted before a reload appears after the
	 * list has changed.
	 */
	public void ToastMessage(final String msg) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();

			}
		}, 1000);
	}
	/**
	 * Shows the empty-folder text when the adapter has no items; it never hides the text.
	 */
	private void checkListSize() {
		if (adapter.getCount() < 1) {
			tvLoading.setVisibility(View.VISIBLE);
			tvLoading.setText(getResources().getString((R.string.add_files_string)));
		}

	}
	/**
	 * A second back within two seconds opens the calculator and finishes this screen; the first
	 * press arms the flag, shows a hint and a posted runnable disarms it after 2000 ms.
	 */
	private void showExitDialog() {
		if (doubleBackToExitPressedOnce) {
			startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
			super.onBackPressed();
			return;
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;

				}
			}, 2000);
		}
	}
	/**
	 * Removes one model after it has been exported elsewhere and refreshes the view.
	 */
	public void updateAdapter(ImageModel model) {
		
		list_dirs.remove(model);
		adapter.notifyDataSetChanged();
		ToastMessage("File Exported");
	}

	/**
	 * Removes one model after a delete done elsewhere and refreshes the view.
	 */
	public void updateAdapterDelete(ImageModel model) {

		list_dirs.remove(model);
		adapter.notifyDataSetChanged();
		ToastMessage("File Deleted");
	}
	/**
	 * pos indexes list_dirs as it is now, so it must come from the current adapter.
	 */
	public void deleteSingleFileMethod(int pos) {
		new deleteSingleFilesAsync(list_dirs.get(pos)).execute();
	}
	/**
	 * Deletes one file or folder in the background behind a dialog that cannot be cancelled.
	 */
	public class deleteSingleFilesAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		ImageModel model;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(MainActivity.this);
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
		protected Void doInBackground(Void... params) {
			// A folder's contents are removed first so the folder itself can then be deleted.
			File f = new File(model.path);
			if (f.isDirectory()) {
				deleteFilesIfExists(f);
				f.delete();
			} else {
				f.delete();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				if (pd != null) {
					if (pd.isShowing())
						pd.dismiss();
				}
			} catch (Exception e) {
			}
			// The item leaves the list here on the UI thread, together with the adapter's
			// notification.
			list_dirs.remove(model);
			adapter.notifyDataSetChanged();
			checkListSize();

			super.onPostExecute(result);
		}
	}
	/**
	 * Moves one hidden file to the public target by swapping the current folder prefix of its path
	 * for Utils.appDirPath. A plain rename is tried first; when it fails, for example across
	 * storage volumes, the file is copied in 1 KB chunks and the source deleted, and images and
	 * videos are then added to the media scanner.
	 */
	private void restoreFile(File fl) {

		int count;
		InputStream is = null;
		OutputStream os = null;
		long total = 0;
		String fileType;
		String src = fl.getAbsolutePath();
		// The extension is the lowercase text after the last dot; a name without a dot yields the
		// whole name and so no media type.
		String extension = fl.getName().toLowerCase();
		extension = extension.substring(extension.lastIndexOf(".") + 1,
				extension.length());

		if (extension.equals("jpg") || extension.equals("jpeg")
				|| extension.equals("png") || extension.equals("gif"))

			fileType = "image/*";
		else if (extension.equals("mp4") || extension.equals("3gp")
				|| extension.equals("avi") || extension.equals("mkv")
				|| extension.equals("wmv"))

			fileType = "video/*";
		else
			fileType = "";

		// For example, with current folder /x/locker1762 and target /sdcard/App,
		// /x/locker1762/a.jpg becomes /sdcard/App/a.jpg.
		File to = new File(src.replace(Utils.TMP_DIRECTORY,
				Utils.appDirPath));

		// Parent folders are created so that both the rename and the copy have somewhere to write.
		if (!to.getParentFile().exists()) {
			to.getParentFile().mkdirs();
		}

		if (!fl.renameTo(to)) {

			try {

				is = new FileInputStream(fl);
				os = new FileOutputStream(to);
				byte data[] = new byte[1024];

				int lenghtOfFile = is.available();
				while ((count = is.read(data)) != -1) {
					total += count;

					// the percentage is computed but not reported anywhere
					int progress = (int) ((total * 100) / lenghtOfFile);

					os.write(data, 0, count);
				}
				os.flush();
				os.close();
				is.close();

				// When the plain delete fails, Utils.deleteQuietly is tried.
				if (!fl.delete()) {
					Utils.deleteQuietly(fl);
				}

				if (fileType.length() > 2) {
					Utils.scanMedia(getApplicationContext(), to, fileType);
				}

			} catch (Exception e) {
				// If the copy throws, Utils.moveFile is tried on the same pair; its IOException is
				// ignored.
				try {
					Utils.moveFile(fl, to);
					if (fileType.length() > 2) {
						Utils.scanMedia(getApplicationContext(), to,
								fileType);
					}
				} catch (IOException e1) {
				}
			}

		}

	}
	/**
	 * pos indexes list_dirs as it is now.
	 */
	public void RestoreSingleFileMethod(int pos) {
		new RestoreSingleFileAsync(list_dirs.get(pos)).execute();
	}
	/**
	 * Restores one file or folder behind a cancel-proof dialog, then removes its model from the
	 * list.
	 */
	class RestoreSingleFileAsync extends AsyncTask<Void, String, File> {

		ProgressDialog pd;
		ImageModel model;
		int totalFilesCount;
		String fileType;

		public RestoreSingleFileAsync(ImageModel model) {

			this.model = model;
			// The entry count is collected at construction time, on the calling thread.
			getFilesCount(new File(model.path));
		}

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		protected void onPreExecute() {
			// On Lollipop and later the dialog uses the light Material alert theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pd = new ProgressDialog(MainActivity.this,
						android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				pd = new ProgressDialog(MainActivity.this);
			}
			pd.setCancelable(false);
			pd.setTitle("Restoring ...");
			pd.setMessage("please do not press home button or Lock the screen.");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();

			super.onPreExecute();
		}

		/**
		 * Counts every file and folder at all depths into totalFilesCount; a folder holding two
		 * files plus one loose file gives 4.
		 */
		private void getFilesCount(File f) {

			File[] files = f.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					totalFilesCount++;
					File file = files[i];

					if (file.isDirectory())
						getFilesCount(file);
				}
			}
		}

		@Override
		protected File doInBackground(Void... params) {

			// A folder with contents is emptied by restoring each file inside, then deleted; an
			// empty folder is deleted directly.
			File f = new File(model.path);
			if (!f.isDirectory()) {
				restoreFile(f);
			} else {
				if (f.list().length > 0) {
					restoreFilesIfExists(f);
					f.delete();
				} else {
					f.delete();
				}

			}
			return f;
		}

		/**
		 * Restores each file under the folder through restoreFile and deletes each subfolder after
		 * its own contents.
		 */
		private void restoreFilesIfExists(File f) {
			for (File fl : f.listFiles()) {

				if (fl.isDirectory()) {
					restoreFilesIfExists(fl);
					fl.delete();
				} else {
					restoreFile(fl);
				}
			}

		}

		/**
		 * Same move as restoreFile, but it publishes the copy percentage as a string and posts a
		 * failure toast when the fallback move also fails.
		 */
		private void restore(File fl) {

			int count;
			InputStream is = null;
			OutputStream os = null;
			long total = 0;
			String src = fl.getAbsolutePath();
			String extension = fl.getName().toLowerCase();
			extension = extension.substring(extension.lastIndexOf(".") + 1,
					extension.length());

			if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("png") || extension.equals("gif"))

				fileType = "image/*";
			else if (extension.equals("mp4") || extension.equals("3gp")
					|| extension.equals("avi") || extension.equals("mkv")
					|| extension.equals("wmv"))

				fileType = "video/*";
			else if (extension.equals("txt"))
				fileType = "";

			File to = new File(src.replace(Utils.TMP_DIRECTORY,
					Utils.appDirPath));

			if (!to.getParentFile().exists()) {
				to.getParentFile().mkdirs();
			}

			if (!fl.renameTo(to)) {

				try {

					is = new FileInputStream(fl);
					os = new FileOutputStream(to);
					byte data[] = new byte[1024];

					int lenghtOfFile = is.available();
					while ((count = is.read(data)) != -1) {
						total += count;

						publishProgress((int) ((total * 100) / lenghtOfFile) + "");

						os.write(data, 0, count);
					}
					os.flush();
					os.close();
					is.close();

					if (!fl.delete()) {
						Utils.deleteQuietly(fl);
					}

					if (fileType.length() > 2) {
						Utils.scanMedia(getApplicationContext(), to, fileType);
					}

				} catch (Exception e) {
					try {
						Utils.moveFile(fl, to);
						if (fileType.length() > 2) {
							Utils.scanMedia(getApplicationContext(), to,
									fileType);
						}
					} catch (IOException e1) {
						MainActivity.this.runOnUiThread(new RestoreSingleFailToastRunnable());
					}
				}

			}

		}

		@Override
		protected void onProgressUpdate(String... progress) {

			// The published percentage string is parsed back to an int for the bar.
			pd.setProgress(Integer.parseInt(progress[0]));

			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(File result) {
			try {
				// The target path is reset to the default public folder for the next restore.
				Utils.appDirPath = Environment.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
				if (pd != null && pd.isShowing())
					pd.dismiss();
			} catch (Exception e) {
			}
			// The item leaves the list here on the UI thread, together with the adapter's
			// notification.
			list_dirs.remove(model);
			adapter.notifyDataSetChanged();
			checkListSize();
			// The restored path is passed to Utils.scanMedia together with this task's fileType
			// field.
			Utils.scanMedia(getApplicationContext(), result, fileType);
			Toast.makeText(MainActivity.this, "Files are restored",
					Toast.LENGTH_LONG).show();

			super.onPostExecute(result);
		}

		class RestoreSingleFailToastRunnable implements Runnable {

			@Override
			public void run() {
				// Toast for a restore whose copy and fallback move both failed.
				Toast.makeText(getApplicationContext(),
						"Exception,File Export failed..", Toast.LENGTH_LONG)
						.show();

			}
		}
	}
	/**
	 * Deletes the selected models in the background; the bar advances by one per model, so its
	 * maximum is the model count.
	 */
	class deleteFilesAsync extends AsyncTask<Void, Integer, Void> {

		ProgressDialog pd;
		ArrayList<ImageModel> listModels;

		public deleteFilesAsync(ArrayList<ImageModel> listModels) {
			this.listModels = listModels;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(MainActivity.this);
			pd.setTitle("Please wait...");
			pd.setMessage("It takes a while, depending on file size");
			pd.setCancelable(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			pd.setMax(listModels.size());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			int value = 0;
			for (ImageModel model : listModels) {

				File f = new File(model.path);
				if (f.isDirectory()) {
					deleteFilesIfExists(f);

					f.delete();
				} else {
					f.delete();
				}
				value++;
				// Progress is the number of models handled so far, for example 3 of 5.
				publishProgress(value);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.setProgress(values[0]);

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				if (pd != null) {
					if (pd.isShowing())
						pd.dismiss();
				}
			} catch (Exception e) {
			}
			// The deleted items leave the list here on the UI thread, together with the adapter's
			// notification.
			list_dirs.removeAll(listModels);
			// Leaving selection mode also clears the adapter's selection.
			hideHeaderEditView();
			adapter.notifyDataSetChanged();
			checkListSize();

			super.onPostExecute(result);
		}
	}
	/**
	 * Reloads the folder only after the back animation ends, so the old items stay visible while
	 * they animate out.
	 */
	class BackAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation arg0) {
			getListFilesForCurrent();

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}

	}
	
	/**
	 * Saves the use count one higher; onCreate reads it for the hint dialog.
	 */
	@Override
	protected void onDestroy() {
		if (mEdit != null) {
			mEdit.putInt("appUse", appUse+1);
			mEdit.commit();
		}
		// Clears the keep-screen-on flag set in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		// Applies night mode again in case it changed while another screen was open.
		if (vNightMode != null)
			Utils.setViewNightMode(vNightMode);
		if (mSharedPrefs == null)
			mSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		
		// Registers again only when onCreate created the sensor manager, that is when face-down
		// was on at creation.
		try {
			if (sensorManager != null)
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}catch (Exception e) {
			
		}
		super.onResume();
	}
	
	/**
	 * Reloads the current folder: the background step scans and sorts it, and onPostExecute swaps
	 * the list into list_dirs, recreates the adapter for the current mode and sets the loading or
	 * empty text.
	 */
	private void getListFilesForCurrent() {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				tvLoading.setVisibility(View.VISIBLE);
				tvLoading.setText("Loading data...");
				tvLoading.setTypeface(Utils.tf);
				
				// A missing path or one shorter than 5 characters, such as null from getParent at
				// the filesystem root, falls back to the root folder.
				if (Utils.TMP_DIRECTORY == null || Utils.TMP_DIRECTORY.length() < 5) {
					Utils.TMP_DIRECTORY = getFilesDir() + "/locker1762";
				}
				File currentDir = new File(Utils.TMP_DIRECTORY);
				

				// The app lock button shows only in the root folder.
				if (currentDir.getName().equals("locker1762")) {
					applock.setVisibility(View.VISIBLE);
				} else {
					applock.setVisibility(View.GONE);
				}
				super.onPreExecute();
			};

			@Override
			protected Void doInBackground(Void... param) {

				// The new list is built here and takes the place of the static list reference in
				// onPostExecute, where the adapters are recreated to point at it.
				getDirList(Utils.TMP_DIRECTORY);
				f_list.clear();

				for (ImageModel img : list) {
					f_list.add(img);
				}

				return null;
			}

			@SuppressWarnings("incomplete-switch")
			private ArrayList<ImageModel> getDirList(String dir_path) {
				// A new list is made on each scan, so the previous adapter keeps its own list
				// until it is replaced.
				list = new ArrayList<ImageModel>();

				ArrayList<ImageModel> listFolders = new ArrayList<ImageModel>();
				File[] files = new File(dir_path).listFiles();
				// Oldest first by last-modified date; "new first" reverses each group below.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.compare(a.lastModified(), b.lastModified());
					}
				});
				// Folders are collected first; the name is the part of the path after the last
				// slash.
				for (File f : files) {
					file = f;
					if (file.isDirectory()) {

						absPath = file.getAbsolutePath();
						listFolders.add(new ImageModel(absPath, false, absPath
								.substring(absPath.lastIndexOf("/") + 1,
										absPath.length()), false,
								Utils.FILE_TYPE));

					}
				}
				// The scan order is oldest first, so reversing gives newest first.
				if (isNewFirst) {
					if(!listFolders.isEmpty()) Collections.reverse(listFolders);
				}
				
				ArrayList<ImageModel> listFiles = new ArrayList<ImageModel>();
				// Files are collected in a second pass over the same sorted array.
				for (File f : files) {
					file = f;

					if (!file.isDirectory()) {

						absPath = file.getAbsolutePath();
						String fileName = file.getName();

						int type = Utils.IMAGE_TYPE;
						boolean needBorder = false;

						// The type is matched at the end of the path, the extension, so a note
						// named "gift ide.txt" stays a note. Anything that matches nothing keeps
						// IMAGE_TYPE without a border.
						if (absPath.endsWith("jpg")
								|| absPath.endsWith("jpeg")
								|| absPath.endsWith("JPG")
								|| absPath.endsWith("JPEG")
								|| absPath.endsWith("PNG")
								|| absPath.endsWith("png")
								|| absPath.endsWith("gif")) {
							type = Utils.IMAGE_TYPE;
							needBorder = true;
						}

						else if (absPath.endsWith("mp4")
								|| absPath.endsWith("3gp")
								|| absPath.endsWith("avi")
								|| absPath.endsWith("wmv")
								|| absPath.endsWith("mkv")) {
							type = Utils.VIDEO_TYPE;
							needBorder = true;
						} else if (absPath.endsWith("txt")) {
							type = Utils.TEXT_TYPE;
						}

						listFiles.add(new ImageModel(absPath, true, fileName,
								needBorder, type));
					}

				}

				if (isNewFirst) {
					if(!listFiles.isEmpty()) Collections.reverse(listFiles);
				}
				// The group order comes from the folders-first setting.
				if(foldersFirst) {
					list.addAll(listFolders);
					list.addAll(listFiles);
				}
				else {
					list.addAll(listFiles);
					list.addAll(listFolders);
				}
				return list;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Publishes the new list and attaches a new adapter to whichever view is active;
				// the click and long-click listeners are set again on that view.
				list_dirs = list;
				if (isGrid) {
					LazyAdapter.layout = R.layout.raw_item_grid;
					adapter = new LazyAdapter(MainActivity.this, list_dirs,false);
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(MainActivity.this);
					gridView.setOnItemLongClickListener(MainActivity.this);
					if(isListSelected) {
					gridView.startAnimation(AnimationUtils.loadAnimation(main, R.anim.activitychange));
					}

				} else {
					LazyAdapter.layout = R.layout.raw_item_list;
					adapter = new LazyAdapter(MainActivity.this, list_dirs,false);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(MainActivity.this);
					listView.setOnItemLongClickListener(MainActivity.this);
					if(isListSelected) {
					listView.startAnimation(AnimationUtils.loadAnimation(main, R.anim.activitychange));
					}
				}
				// Hides the loading text when the folder has items, otherwise shows the
				// empty-folder message.
				if(list_dirs.size() > 0) {
					tvLoading.setVisibility(View.GONE);
				}
				else {
					tvLoading.setVisibility(View.VISIBLE);
					tvLoading.setText(getResources().getString(
							(R.string.add_files_string)));
				}
				

				super.onPostExecute(result);
			}
		}.execute();
	}
	/**
	 * Enters selection mode: the status bar takes the selected color, the edit header animates in,
	 * the normal header and add bar hide when their animation ends, and the adapter shows its
	 * selection state. A negative position opens the mode with nothing preselected.
	 */
	private void showHeaderEditView(int position) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(this.getResources().getColor(
					R.color.toolbar_color_selected_dark));
		}
		rl_header_edit.setVisibility(View.VISIBLE);
		add.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.btn_scaledown_and_go));
		
		Animation scaleAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaledown_and_go);
		
		// The app lock button is animated only when it is showing, that is in the root folder.
		if(applock.getVisibility()==View.VISIBLE)
			applock.startAnimation(scaleAnim);

		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_header.setVisibility(View.GONE);
				rlAdd.setVisibility(View.GONE);
			}
		});
		rl_header.startAnimation(animation);
		rl_header_edit.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_edit_animation));
		adapter.setVisible(View.VISIBLE);
		if (position >= 0)
			adapter.setItemSelected(position);

		adapter.notifyDataSetChanged();
		selecting = true;
	}

	/**
	 * Leaves selection mode: restores the status bar color, hides selection in the adapter and
	 * clears it, brings back the add bar and normal header, and hides the edit header when its
	 * animation ends.
	 */
	private void hideHeaderEditView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(this.getResources().getColor(
					R.color.status_bar_color));
		}
		selecting = false;
		adapter.setVisible(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		rlAdd.setVisibility(View.VISIBLE);
		add.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.btn_scaleup_and_come));
		if(applock.getVisibility()==View.VISIBLE)
			applock.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.btn_scaleup_and_come));

		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				rl_header_edit.setVisibility(View.GONE);
			}
		});
		rl_header_edit.startAnimation(animation);
		rl_header.setVisibility(View.VISIBLE);
		rl_header.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_edit_animation));
	}
	/**
	 * Inserts a folder entry for the intruder photos at the top of the current list without a
	 * rescan.
	 */
	public void addSelfieDir(String filePath) {
		list_dirs.add(0, new ImageModel(filePath, false, "IntruderSelfie", false, Utils.FILE_TYPE));
		adapter.notifyDataSetChanged();
	}
	/**
	 * Inserts a media store row for the file as a JPEG image; failures are ignored.
	 */
	private void addImageGallery(File file) {
		try {
			ContentValues values = new ContentValues();
			values.put("_data", file.getAbsolutePath());
			values.put("mime_type", "image/jpeg");
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
		}
	}
	/**
	 * Runs on the Timer thread one second after onStop. The screen finishes when a call is ringing
	 * or the foreground process is not this package, and when the screen is off it also opens the
	 * calculator with CLEAR_TOP.
	 */
	class PhoneStateCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (Utils.isRinging(tmanager)
						|| !Utils.getInActivityProcess(
								getApplicationContext()).equals(
								getPackageName())) {
					finish();
				}

				if (!Utils.isScreenOn(manager)) {
					finish();
					Intent intent = new Intent(
							getApplicationContext(),
							Calculator_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	
	/**
	 * Builds the sort popup with the radios reflecting the current settings; the listener is
	 * attached after setChecked so the initial state does not trigger a re-sort.
	 */
	private void showPopup() {
		window = new PopupWindow(this);
		
		View v = getLayoutInflater().inflate(R.layout.sort_popup, null);
		RadioButton rbNew = (RadioButton) v.findViewById(R.id.radioNew);
		RadioButton rbOld = (RadioButton) v.findViewById(R.id.radioOld);

		RadioButton rbFolders = (RadioButton) v.findViewById(R.id.radioFolders);
		RadioButton rbFiles = (RadioButton) v.findViewById(R.id.radioFiles);
		
		if(isNewFirst)
		rbNew.setChecked(true);
		else
			rbOld.setChecked(true);
		
		if(foldersFirst)
			rbFolders.setChecked(true);
			else
				rbFiles.setChecked(true);

		RadioGroup rgFolders = (RadioGroup) v.findViewById(R.id.radioGroup2);

		((RadioGroup)v.findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(checkListener);
		rgFolders.setOnCheckedChangeListener(checkListener);
		
		window.setContentView(v);
		window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so touches outside the popup can dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setWidth((int) Utils.convertDpToPixel(150, this));
		// 150 dp wide, shown under the sort button and shifted up by 50 dp.
		window.showAsDropDown(findViewById(R.id.rlSort), 10, -(int)Utils.convertDpToPixel(50, this));
		
	}
	
	/**
	 * Restores the selected models to Utils.appDirPath with a per-file percentage bar and an item
	 * counter shown as "n/total".
	 */
	class RestoreFilesAsync extends AsyncTask<Void, Integer, Void> {

		ProgressDialog progressDialog;
		ArrayList<ImageModel> models;
		NumberProgressBar progressBar;
		int total;
		TextView tvCount;
		/**
		 * One-based index of the item being restored, used only for the counter text.
		 */
		int restoredCount = 1;
		String fileType;
		long sizeInMb;
		/**
		 * Last percentage drawn; onProgressUpdate draws only values above it.
		 */
		int lastProg = -1;

		public RestoreFilesAsync(ArrayList<ImageModel> models) {
			this.models = models;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
			progressDialog.show();
			progressDialog.setContentView(v);
			progressDialog.setCancelable(false);
			progressBar = (NumberProgressBar) v.findViewById(R.id.progressBar1);
			TextView tvNote = (TextView) v.findViewById(R.id.textView2);
			((TextView) v.findViewById(R.id.tvTitle)).setText("Unhiding..");
			tvCount = (TextView) v.findViewById(R.id.tvCount);
			// The counter starts at "1/N", with N the number of selected top-level models.
			total = models.size();
			tvCount.setText("1" + "/" + total);
			tvCount.setTypeface(Utils.tf);
			tvNote.setTypeface(Utils.tf);
			tvNote.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.textslidedown));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (ImageModel model : models) {

				File f = new File(model.path);
				// The counter text is updated on the UI thread before each top-level item, marked
				// when the item is a folder.
				MainActivity.this.runOnUiThread(new ProgressTextRunnable(f));
				if (!f.isDirectory()) {
					restore(f);
				} else {
					if (f.list().length > 0) {
						restoreFilesIfExists(f);
						f.delete();
					} else {
						f.delete();
					}
				}
				// Setting lastProg to -1 lets the 0 through, so the bar drops from 100 back to 0
				// before the next item.
				lastProg =-1;
				publishProgress(0);
				restoredCount++;
			}

			return null;
		}

		class ProgressTextRunnable implements Runnable {
			private final File file;

			ProgressTextRunnable(File file) {
				this.file = file;
			}

			@Override
			public void run() {
				if (file.isDirectory())
					tvCount.setText((restoredCount) + "/" + total
							+ "\n(directory)");
				else
					tvCount.setText((restoredCount) + "/" + total);
			}

		}

		/**
		 * Restores each file inside the folder, deleting each subfolder after its own contents.
		 */
		private void restoreFilesIfExists(File f) {
			for (File fl : f.listFiles()) {

				if (fl.isDirectory()) {
					restoreFilesIfExists(fl);
					fl.delete();
				} else {
					// Each nested file restarts the bar at 0.
					lastProg = -1;
					publishProgress(0);
					restore(fl);
				}
			}
		}

		private void restore(File fl) {
			int count;
			InputStream is = null;
			OutputStream os = null;
			long total = 0;
			String src = fl.getAbsolutePath();
			String extension = fl.getName().toLowerCase();
			extension = extension.substring(extension.lastIndexOf(".") + 1,
					extension.length());

			if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("png") || extension.equals("gif"))

				fileType = "image/*";
			else if (extension.equals("mp4") || extension.equals("3gp")
					|| extension.equals("avi") || extension.equals("mkv")
					|| extension.equals("wmv"))

				fileType = "video/*";
			else if (extension.equals("txt"))
				fileType = "";
			else
				fileType = "";

			File to = new File(src.replace(Utils.TMP_DIRECTORY,
					Utils.appDirPath));

			if (!to.getParentFile().exists()) {
				to.getParentFile().mkdirs();
			}

			if (!fl.renameTo(to)) {

				try {

					is = new FileInputStream(fl);
					os = new FileOutputStream(to);
					byte data[] = new byte[1024];

					int lenghtOfFile = is.available();
					while ((count = is.read(data)) != -1) {
						total += count;

						// Percentage of bytes copied so far; for a 4096-byte file, 3072 bytes
						// copied gives 75.
						publishProgress((int) (total * 100 / lenghtOfFile));

						os.write(data, 0, count);
					}
					os.flush();
					os.close();
					is.close();

					if (!fl.delete()) {
						Utils.deleteQuietly(fl);
					}

					if (fileType.length() > 2) {
						Utils.scanMedia(getApplicationContext(), to, fileType);
					}

				} catch (Exception e) {
					try {
						Utils.moveFile(fl, to);

						if (fileType.length() > 2) {
							Utils.scanMedia(getApplicationContext(), to,
									fileType);
						}

					} catch (IOException e1) {
						// Failure toast, posted to the UI thread because this runs in the
						// background.
						MainActivity.this.runOnUiThread(new RestoreFailToastRunnable());
					}
				}

			}
		}

		class RestoreFailToastRunnable implements Runnable {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(),
						"Exception,File Export Failed..", Toast.LENGTH_LONG)
						.show();

			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			int curProg = progress[0];
			// Only larger values are drawn, so repeated percentages from successive chunks are
			// skipped.
			if (curProg - lastProg > 0) {
				progressBar.setProgress(progress[0]);
				lastProg = curProg;
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The target path is reset to the default public folder for the next restore.
				Utils.appDirPath = Environment.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}
			// The restored items leave the list here on the UI thread, together with the
			// adapter's notification.
			list_dirs.removeAll(models);
			adapter.notifyDataSetChanged();
			checkListSize();
			// When selection mode is still on this only leaves it; otherwise it acts as a normal
			// back press.
			onBackPressed();
			Toast.makeText(MainActivity.this, "Files are restored",
					Toast.LENGTH_LONG).show();

			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * Runs the chosen face-down action when the z-axis reads between -10 and -9 m/s², roughly
	 * gravity with the screen facing down; a face-up reading between 9 and 10 does nothing.
	 */
	class FaceDownSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
			
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
			float z_value = event.values[2];
			if (z_value > 9 && z_value < 10) {
			} else if (z_value > -10 && z_value < -9) {
				// Fires once per return to this screen; onResume re-arms it.
				if (!isOpened) {
					isOpened = true;
					// 1 launches the saved package name.
					if (newPosition == 1) {
						Utils.launchApp(
								getApplicationContext(),
								getPackageManager(),
								mSharedPrefs.getString("Package_Name",
										null));
					}
					// 2 opens the saved URL in a view intent.
					if (newPosition == 2) {
						URLInput = mSharedPrefs.getString("URL_Name",
								null);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(URLInput)));
					}
					// 0 goes to the home screen.
					if (newPosition == 0) {
						Intent it_Home = new Intent(Intent.ACTION_MAIN);
						it_Home.addCategory(Intent.CATEGORY_HOME);
						it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it_Home);
					}
				}

			}
			}catch(Exception e) {
				
			}

		}

	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Applies a sort choice without rescanning: updates the matching flag, splits list_dirs into
	 * folders and files keeping their order, and rebuilds it in the chosen group order. The choice
	 * is saved, the view fades in and the popup closes.
	 */
	class SortCheckListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			switch (checkedId) {
			
			case R.id.radioNew:
				isNewFirst = true;
				break;
				
			case R.id.radioOld:
				isNewFirst = false;
				break;
				
			case R.id.radioFolders:
				foldersFirst  = true;
				break;
				
			case R.id.radioFiles:
				foldersFirst = false;
				break;
			}
			
			ArrayList<ImageModel> listDirs = new ArrayList<ImageModel>();
			ArrayList<ImageModel> listFiles = new ArrayList<ImageModel>();
			
			for(ImageModel model:list_dirs) {
				if(model.isFile)
					listFiles.add(model);
				else
					listDirs.add(model);
			}
			
			// Each group is already ordered by age one way, so changing the age choice just
			// reverses both groups; a group choice only changes which group comes first.
			if(checkedId == R.id.radioNew || checkedId == R.id.radioOld) {
				if(!listDirs.isEmpty())	Collections.reverse(listDirs);
				if(!listFiles.isEmpty()) Collections.reverse(listFiles);
			}

			list_dirs.clear();

			if (foldersFirst) {
				list_dirs.addAll(listDirs);
				list_dirs.addAll(listFiles);
			} else {
				list_dirs.addAll(listFiles);
				list_dirs.addAll(listDirs);
			}
			
			if (isGrid) {
				gridView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			} else {
				listView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			}
			adapter.notifyDataSetChanged();
			mEdit.putBoolean("isNewFirst", isNewFirst);
			mEdit.putBoolean("foldersFirst", foldersFirst);
			mEdit.commit();
			window.dismiss();
			
			
		}

	}
	
	/**
	 * Shows the info dialog from Utils two seconds later.
	 */
	void showUninstallDialog() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Utils.showUninstallDialog(MainActivity.this, mEdit);

			}
		}, 2000);

	}

	
	/**
	 * Shows the forgotten-password hint dialog. Tapping the text or the button stops the automatic
	 * hint and, when the toggle is on, stops the use-count repeat too; only the button closes the
	 * dialog.
	 */
	class HintDialogRunnable implements Runnable {

		@Override
		public void run() {
			final Dialog d = new Dialog(MainActivity.this,
					R.style.Theme_AppCompat_Dialog);
			View view = getLayoutInflater().inflate(
					R.layout.hint_forgetpwd_dialog, null);
			
			d.setContentView(view);
			
			forgetHintToggle = (ToggleButton) view.findViewById(R.id.toggleButton1);
			forgetHintToggle.setVisibility(View.VISIBLE);
			forgetHintToggle.setChecked(false);
			
			view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					hintPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					hintPrefsEditor = hintPrefs.edit();
					if(forgetHintToggle.isChecked())
					hintPrefsEditor.putBoolean("forgetHintNew", true);
					hintPrefsEditor.putBoolean("showHinttNew", false);
					hintPrefsEditor.commit();	
				}
			});

			view.findViewById(R.id.button1).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							hintPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							hintPrefsEditor = hintPrefs.edit();

							if(forgetHintToggle.isChecked())
							hintPrefsEditor.putBoolean("forgetHintNew", true);
							hintPrefsEditor.putBoolean("showHinttNew", false);
							hintPrefsEditor.commit();	
							d.dismiss();
						}
					});

			 d.show(); 
		}

	}
	
}
