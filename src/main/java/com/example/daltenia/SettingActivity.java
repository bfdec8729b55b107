/*
 * Shows a settings screen that reads options from the default SharedPreferences into toggles and
 * labels, and writes each change back through one shared editor as soon as it happens. onCreate
 * loads the saved state and wires the row clicks; tapping a row flips its toggle, which lands in
 * onCheckedChanged, where the preference is stored and side effects such as the night overlay or
 * the accelerometer listener are applied. The face-down action is picked through AlertDialogRadio,
 * whose callback onPositiveClick either saves the close action at once or opens the app chooser or
 * URL dialog, whose own listeners save the choice. While the face-down option is on,
 * accelerometerListener runs the saved action when the phone lies face down. onStop schedules
 * SecurityCheckTask, which closes the screens when a call rings, the reported foreground process
 * is not this package, or the screen is off.
 */
package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import calculator.garrilor.applock.ApplockSettingActivity;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;
import com.daltenia.garrilor.Adapter.AppChooserAdapter;
import com.example.daltenia.AlertDialogRadio.AlertPositiveListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * One instance serves as the listener for three things: row clicks (only the fingerprint row is
 * routed here), checked changes of every settings toggle, and the radio dialog's positive button.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener, AlertPositiveListener{

	/**
	 * Last choice reported by the radio dialog: 0 close, 1 another app, 2 website; an invalid URL
	 * in the website dialog resets it to 2.
	 */
	public int Oldposition;
	/**
	 * Points to the most recent instance, set in onCreate, and is passed to Utils for the night
	 * mode lookup.
	 */
	public static SettingActivity act;
	public FrameLayout back, rate, interval, equal, nightmode, recovery, uninstallprotection, facedownaction, facedown, hint, password, shake_Lay;
	ImageView appsetting;
	/**
	 * Filled from string resources in onCreate; being static, they hold the last loaded values for
	 * every instance.
	 */
	private static String LICENSE_KEY = null,
	MERCHANT_ID = null,
	PRODUCT_ID = "";
	String PackageName, URLInput, UrlName;
	/**
	 * Currently saved face-down action, mirrored in the selectedPos preference: 0 returns to the
	 * home screen, 1 launches the picked app, 2 opens the saved URL. The sensor listener reads it
	 * to pick the action to run.
	 */
	public int newPosition;
	/**
	 * Request code that lets onActivityResult pick out the result of the recovery e-mail screen.
	 */
	private static final int REQ_SET_EMAIL = 87;
	ToggleButton nightBtn, fingerBtn, faceBtn, uninstall, equalBtn, shake_btn;
	SharedPreferences prefs;
	/**
	 * One editor created in onCreate and reused by every handler; each write is followed by
	 * commit, so values are written synchronously before the handler returns.
	 */
	SharedPreferences.Editor edit;
	Sensor accelerometerSensor;
	SensorManager sensorManager;
	/**
	 * accelerometerPresent stays false when no accelerometer is found or the lookup throws;
	 * isOpened blocks repeat face-down actions; isFaceOn mirrors the faceDown preference and
	 * decides whether the lifecycle methods register the listener.
	 */
	boolean accelerometerPresent,  isOpened, isFaceOn;
	PowerManager manager;
	RelativeLayout rlAdFree;
	TextView tvMailId, tvIntervalTime, tvFDAction;
	TelephonyManager tmanager;
	/**
	 * Together with switchCompat, holds the toggle and target state of the last row tap; the row
	 * handlers write both before calling setChecked.
	 */
	boolean turnOnPending = false;
	ToggleButton switchCompat;
	View vNightMode;
	/**
	 * Set to 1 after an app is picked and to 2 after the URL dialog's OK button is pressed.
	 */
	int index;
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters the face-down listener that onCreate, onResume or the toggle registered, so
		// the sensor does not keep delivering events while the activity is hidden.
		if(isFaceOn)
			sensorManager.unregisterListener(accelerometerListener);
		// The check runs once, one second later, on a Timer background thread; it is skipped only
		// if the telephony service lookup in onCreate returned null.
		if(tmanager != null)
			new Timer().schedule(new SecurityCheckTask(), 1000);
	}
	

	@Override
	protected void onPause() {
		// The exit animation is set before super.onPause so it applies to the transition leaving
		// this screen.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A face-down action that ran before leaving is armed again for this return.
		isOpened = false;
		// Re-registers the listener that onStop removed; this only happens while the face-down
		// option is on.
		if(isFaceOn)
			sensorManager.registerListener(accelerometerListener, accelerometerSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
	}
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;
	InterstitialAd mInterstitialAd ;
	View rlFingerMode;
	@Override
	@TargetApi(Build.VERSION_CODES.M)

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Loads the banner and an interstitial; the listener shows the interstitial as soon as it
		// finishes loading, without any user action.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd= new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(interstitialRequest);

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}}
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

		});
		// Keeps the screen on and hides the status bar while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act = this;
		// These static values are overwritten from resources on every creation.
		LICENSE_KEY = getResources().getString(R.string.lic_key);
		MERCHANT_ID = getResources().getString(R.string.billing_id);
		PRODUCT_ID = getResources().getString(R.string.prod_id);
		TextView tv = (TextView) findViewById(R.id.tset);
		tv.setTypeface(Utils.tf);
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		edit = prefs.edit();
		
		vNightMode = findViewById(R.id.viewNightMode);
		password = (FrameLayout) findViewById(R.id.rl_changePassword);
		facedown = (FrameLayout) findViewById(R.id.rlFaceDown);
		facedownaction = (FrameLayout) findViewById(R.id.rlFaceDownAction);
		uninstallprotection = (FrameLayout) findViewById(R.id.rl_uninstall_protection);
		recovery = (FrameLayout) findViewById(R.id.rl_recovery);
		nightmode = (FrameLayout) findViewById(R.id.rlNightMode);
		interval = (FrameLayout) findViewById(R.id.rl_interval);
		equal = (FrameLayout) findViewById(R.id.rlEqual);
		rate = (FrameLayout) findViewById(R.id.rl_rateApp);
		appsetting = (ImageView) findViewById(R.id.btnApplocksettings);
		back = (FrameLayout) findViewById(R.id.rlBack);
		hint = (FrameLayout) findViewById(R.id.rlHint);
		
		nightBtn = (ToggleButton) findViewById(R.id.night_btn);
		// Utils loads the saved night flag into Utils.isNightMode, which the toggle then shows;
		// the overlay starts hidden before it is handed to Utils.setViewNightMode.
		Utils.getStaticNightMode(act);
		nightBtn.setChecked(Utils.isNightMode);
		vNightMode.setVisibility(View.GONE);
		Utils.setViewNightMode(vNightMode);
		fingerBtn = (ToggleButton) findViewById(R.id.finger_btn);
		shake_Lay = (FrameLayout) findViewById(R.id.rlshake);
		shake_btn = (ToggleButton) findViewById(R.id.shake_btn);	
		// Each toggle is given its saved state before its listener is attached, so restoring state
		// does not run onCheckedChanged with its toasts and sensor calls.
		shake_btn.setChecked(prefs.getBoolean("shake", false));
		shake_btn.setOnCheckedChangeListener(this);
		nightBtn.setOnCheckedChangeListener(this);
		
		faceBtn = (ToggleButton) findViewById(R.id.face_btn);
		isFaceOn = prefs.getBoolean("faceDown", false);
		faceBtn.setChecked(isFaceOn);
		faceBtn.setOnCheckedChangeListener(this);
		
		
		equalBtn = (ToggleButton) findViewById(R.id.equal_btn);
		equalBtn.setChecked(prefs.getBoolean("needEqual", false));
		equalBtn.setOnCheckedChangeListener(this);
		
		tv = (TextView) findViewById(R.id.tvQue);
		// Shows the saved security question and answer, with placeholder text when none is stored.
		tv.setText(prefs.getString("seq_question", "Doesn't save any question yet."));
		tv = (TextView) findViewById(R.id.tvAns);
		tv.setText(prefs.getString("seq_answer", "default"));
		
		rlFingerMode = findViewById(R.id.rlFingerMode);
		
		// The fingerprint toggle is usable only on API 23 or higher with fingerprint hardware, a
		// secure lock screen and at least one enrolled finger. In every other case it is disabled
		// and the row shows the reason kept in its tag through fingerNotSupportClickListener,
		// which the field initializer has already created.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	        fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
	        if(fingerprintManager == null || !fingerprintManager.isHardwareDetected()){
                fingerBtn.setClickable(false);
                fingerBtn.setEnabled(false);
                rlFingerMode.setTag("Suitable FingerPrint hardware not detected in your phone");
                rlFingerMode.setOnClickListener(fingerNotSupportClickListener);
	        }
	        else if (keyguardManager.isKeyguardSecure() && fingerprintManager.hasEnrolledFingerprints()){
	        	rlFingerMode.setOnClickListener(this);
	        	fingerBtn.setChecked(prefs.getBoolean("isFinger", false));
				fingerBtn.setOnCheckedChangeListener(this);
	        }
	        else{
				rlFingerMode.setTag("Please set atLeast one fingerprint on your phone");
				rlFingerMode.setOnClickListener(fingerNotSupportClickListener);
	        	fingerBtn.setClickable(false);
	        	fingerBtn.setEnabled(false);
	        }
		}else{
			fingerBtn.setClickable(false);
			fingerBtn.setEnabled(false);
			rlFingerMode.setTag("Suitable FingerPrint hardware not detected in your phone");
			rlFingerMode.setOnClickListener(fingerNotSupportClickListener);
		}
		tvMailId = (TextView) findViewById(R.id.textView5);
		tvMailId.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
		tvIntervalTime = (TextView) findViewById(R.id.tvIntervalTime);
		tvFDAction = (TextView) findViewById(R.id.tvFDAction);
		// The interval defaults to 2 seconds when none is stored.
		tvIntervalTime.setText(prefs.getInt("interval", 2) + " sec");
		// Builds the action label from selectedPos: 0 gives the close-app text, 1 appends the
		// saved app name, and any other value appends the saved URL, so 2 with a stored URL shows
		// the website text followed by that URL.
		newPosition = prefs.getInt("selectedPos", 0);
		String s = "";
		if(newPosition == 0){
			s = getResources().getString(R.string.action_close_app);
		}else if(newPosition == 1){
			s = getResources().getString(R.string.action_another_app) + prefs.getString("app_name", "");
		}else{
			s = getResources().getString(R.string.action_website) + prefs.getString("URL_Name", "");
		}
		tvFDAction.setText(s);
		
		// Uses the first accelerometer when the device lists any; an exception is swallowed and
		// leaves accelerometerPresent false.
		try{
			sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				accelerometerPresent = true;
				accelerometerSensor = sensors.get(0);
				   
			} else
				accelerometerPresent = false;
 
			
		}catch(Exception e){

			
		}
		// Registration happens here because the toggle was checked before its listener was
		// attached, so onCheckedChanged did not do it.
		if(isFaceOn)
			sensorManager.registerListener(accelerometerListener, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		
		
		password.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ChangePasscodeActivity.class));
				
				overridePendingTransition(R.anim.activitychange, 0);
			}
		});
		
		// Row taps flip the toggle; since the new state always differs from the old, setChecked
		// fires onCheckedChanged, which saves and applies it.
		facedown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switchCompat=faceBtn;
				turnOnPending = !faceBtn.isChecked();
				switchCompat.setChecked(turnOnPending);
			}
		});
		appsetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ApplockSettingActivity.class));
				overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
			}
		});
		
		// Opens the radio dialog with the current action preselected via the position argument;
		// the choice comes back through onPositiveClick.
		facedownaction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				AlertDialogRadio alert = new AlertDialogRadio();
				 Bundle b =new Bundle();
			        b.putInt("position", newPosition);//put the data you want to send 

			        alert.setArguments(b);//pass arguments using bundle 
				alert.show(fm, "alert_dialog_radio");
				
			}
		});
		
		uninstallprotection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Stores isNew as false before opening the uninstall protection screen.
				edit.putBoolean("isNew", false);
				edit.commit();
				startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
				
			}
		});
		
		recovery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started for a result, with fromReset set to true, so onActivityResult can
				// refresh the e-mail label.
				Intent itRec = new Intent(getApplicationContext(), SetEmailActivity.class);
				itRec.putExtra("fromReset", true);
				startActivityForResult(itRec, REQ_SET_EMAIL);
				overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
			}
		});
		
		
		// Works like the face-down row: the flipped night toggle saves isNightMode and fades the
		// overlay in onCheckedChanged.
		nightmode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchCompat=nightBtn;
				turnOnPending = !nightBtn.isChecked();
				switchCompat.setChecked(turnOnPending);
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		hint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Reuses the forgot-password hint layout with its toggle and second text hidden,
				// leaving only the close button.
				final Dialog d = new Dialog(SettingActivity.this, R.style.Theme_AppCompat_Dialog);
				View view = getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
				d.setContentView(view);
				view.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
				view.findViewById(R.id.textView2).setVisibility(View.GONE);
				view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				d.show();
			}
		});
		
		equal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switchCompat=equalBtn;
				turnOnPending = !equalBtn.isChecked();
				switchCompat.setChecked(turnOnPending);
				
			}
		});
		
		
        shake_Lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switchCompat=shake_btn;
				turnOnPending = !shake_btn.isChecked();
				switchCompat.setChecked(turnOnPending);
				
			}
		});
		
		// Each of the seven rows stores its seconds value under interval, updates the label and
		// closes the dialog; the last row stores 60 and shows 1 min.
		interval.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog di=new Dialog(SettingActivity.this,R.style.Theme_AppCompat_Dialog);
					LayoutInflater li = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
					View view=li.inflate(R.layout.slideshowinterval, null);
					
					final LinearLayout l1=(LinearLayout)view.findViewById(R.id.lv11);
					final LinearLayout l2=(LinearLayout)view.findViewById(R.id.lv22);
					final LinearLayout l3=(LinearLayout)view.findViewById(R.id.lv33);
					final LinearLayout l4=(LinearLayout)view.findViewById(R.id.lv44);
					final LinearLayout l5=(LinearLayout)view.findViewById(R.id.lv55);
					final LinearLayout l6=(LinearLayout)view.findViewById(R.id.lv66);
					final LinearLayout l7=(LinearLayout)view.findViewById(R.id.lv77);
					di.setContentView(view);
					di.show();
					l1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							tvIntervalTime.setText("1 sec");
							edit.putInt("interval", 1);
							edit.commit();
							di.dismiss();
						}
					});
					l2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tvIntervalTime.setText("2 sec");
							edit.putInt("interval", 2);
							edit.commit();
							di.dismiss();
						
							
						}
						
					});
					l3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tvIntervalTime.setText("4 sec");
							edit.putInt("interval", 4);
							edit.commit();
							di.dismiss();
						}
					});
					l4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tvIntervalTime.setText("8 sec");
							edit.putInt("interval", 8);
							edit.commit();
							di.dismiss();
						}
					});
					
					l5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tvIntervalTime.setText("20 sec");
							edit.putInt("interval", 20);
							edit.commit();
							di.dismiss();
						}
					});
					l6.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tvIntervalTime.setText("40 sec");
							edit.putInt("interval", 40);
							edit.commit();
							di.dismiss();
						}
					});
					l7.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tvIntervalTime.setText("1 min");
							edit.putInt("interval", 60);
							edit.commit();
							di.dismiss();
						}
					});
			}
		});
		// Opens the Google Play details page for this app's own package name through ACTION_VIEW.
		rate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));
				
			}
		});
		
		
	}


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Only the face case commits on its own; every other case relies on the commit at the end,
		// which also runs for ids that match no case.
		switch(buttonView.getId()){

		case R.id.stealth_btn:
			edit.putBoolean("stealthMode", isChecked);
			break;
		case R.id.equal_btn:
			edit.putBoolean("needEqual", isChecked);

			if(isChecked)
				Toast.makeText(getApplicationContext(), "Remember to press = button after enter correct password into calculator", Toast.LENGTH_LONG).show();
			
			
			break;
		case R.id.finger_btn:
			edit.putBoolean("isFinger", isChecked);

			if(!isChecked){
				Toast.makeText(getApplicationContext(), "Fingerprint Disabled", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Fingerprint enabled for calculator and App lock", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.face_btn:
			// Without an accelerometer the toggle is forced back off; that setChecked call
			// re-enters this method with false, which stores faceDown as false and unregisters the
			// listener.
			if(isChecked){
				if(!accelerometerPresent){
					Toast.makeText(getApplicationContext(), "Accelerometer sensor is not preset to avail this function.", Toast.LENGTH_LONG).show();
					faceBtn.setChecked(false);
				}else{
					edit.putBoolean("faceDown", true);
					edit.commit();
					isFaceOn = true;
					sensorManager.registerListener(accelerometerListener, accelerometerSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
			}else{
				edit.putBoolean("faceDown", false);
				edit.commit();
				isFaceOn = false;
				sensorManager.unregisterListener(accelerometerListener);
			}
			break;
			
		case R.id.night_btn:
			// Turning night mode off only fades the overlay to transparent and leaves it visible;
			// turning it on makes it visible first so the fade-in can be seen.
			Utils.isNightMode = isChecked;
			edit.putBoolean("isNightMode", isChecked);
			if(!isChecked){
				
			vNightMode.animate().alpha(0.0f);
				
				
			}else{
				
				vNightMode.setVisibility(View.VISIBLE);
				vNightMode.animate().alpha(1.0f);
				
			}
			
			break;
 
		case R.id.shake_btn:
			// Turning shake on shows a reminder of the gesture; turning it off only stores false.
			if(isChecked){
                edit.putBoolean("shake", true);
	Toast.makeText(getApplicationContext(), "Shake device after enter correct password in calculator! ", 2000).show();
			}else{
				edit.putBoolean("shake", false);
				
			}
			
			break;
		}
		edit.commit();
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	// The label is reread from regEmail only when the e-mail screen returns RESULT_OK; any
    	// other result keeps the old text.
    	if(requestCode == REQ_SET_EMAIL && resultCode == Activity.RESULT_OK){
    		tvMailId.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
    		
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * True after an app pick and after a face-down URL launch; an invalid URL or CANCEL clears it.
	 */
	boolean actionPicked=false;

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	public void onPositiveClick(int Oldposition) {
		  this.Oldposition = Oldposition;
	        if (this.Oldposition == 0 ) {
               newPosition = 0;
               edit.putString("CloseAppIns", "CLS_APP");
               edit.putInt("selectedPos", newPosition); 
               edit.commit(); 
               tvFDAction.setText(getResources().getString(R.string.action_close_app)); 
	       }else if(this. Oldposition == 1){
	       
	    	   showAppChooser();
	    	    // The actionPicked flag is set by the picker listeners, which run after the dialog is
	    	    // dismissed. Here it still holds the result of the earlier pick.
	    	    if (actionPicked==true) {
					this.Oldposition = newPosition;          
	    	    		   }
	    	    else {
	    	    	this.Oldposition = Oldposition;
	    	         }
	       }else if(this.Oldposition == 2){
	    	  URLLaunch();
	    	    if (actionPicked==true) {
					this.Oldposition = newPosition;   
					
	    	    		   }
	    	    else {
	    	    	this.Oldposition = Oldposition;
	    	         }
	       } 	
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void URLLaunch() {
		AlertDialog.Builder  alert = null;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
           } else {
        	   alert =new AlertDialog.Builder(this);
            
         }
	    alert.setTitle("New Website");  
	    alert.setMessage("Enter your URL here")
	    .setPositiveButton("OK", null)
	    .setNegativeButton("CANCEL", null);
		alert.setCancelable(false);

	    final EditText input = new EditText(getApplicationContext());
	    input.setTextColor(Color.BLACK);
	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	    final AlertDialog alertDialog = alert.create();
	    alertDialog.setView(input);
	    alertDialog.setOnShowListener(new DialogShowListener(alertDialog, input));
	         
	              alertDialog.show();
	}
		
	 /**
	  * Lists every launchable installed app in a dialog; ItemClickListener handles the pick, saves
	  * the package and closes the dialog.
	  */
	 public void showAppChooser() {
      
         List<ApplicationInfo> applist = getInstalledApplication(this);
         AppChooserAdapter adapter = new AppChooserAdapter(this, applist, getPackageManager());
         final Dialog apps = new Dialog(this);
         apps.setContentView(R.layout.app_layout);
        
                ListView mListAppInfo = (ListView) apps.findViewById(R.id.lvApp);
              
                
                mListAppInfo.setAdapter(adapter);
               
                mListAppInfo.setOnItemClickListener(new ItemClickListener(apps));
       
         apps.show();
 }

	 /**
	  * Saves the tapped app's package and label, sets action 1 and actionPicked, commits, then
	  * builds the action label from the name just stored.
	  */
	 class ItemClickListener implements AdapterView.OnItemClickListener{
     	private final Dialog apps;

		ItemClickListener(Dialog apps) {
     		this.apps = apps;
     	}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			ApplicationInfo appInfo = (ApplicationInfo) parent.getAdapter().getItem(pos);
     	   PackageName = appInfo.packageName;
            edit.putString("Package_Name", PackageName);
         
            edit.putString("app_name", appInfo.loadLabel(getPackageManager()).toString());
            actionPicked = true;
     	    newPosition = 1;
            edit.putInt("selectedPos", newPosition); 
            edit.commit();
            index = 1;
     	    apps.dismiss();
     	    tvFDAction.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));
     	   				
		}
     }
	 
	 
	 /**
	  * Attaches the OK and CANCEL handlers once the dialog is showing and its buttons exist.
	  */
	 class DialogShowListener implements DialogInterface.OnShowListener{
		    private final AlertDialog alertDialog;
			private final EditText input;

			DialogShowListener(AlertDialog alertDialog, EditText input) {
		    	this.alertDialog = alertDialog;
		    	this.input = input;
		    }
		    
		    @Override
		public void onShow(DialogInterface dialog) {
            	alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OkClickListener(input, dialog));
    			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(alertDialog));
		    
          }
		    
		    class OkClickListener implements View.OnClickListener {
		    	private final EditText input;
				private final DialogInterface dialog;

				OkClickListener(EditText input, DialogInterface dialog) {
		    		this.input = input;
					this.dialog = dialog;
		    	}
		    	
				@Override
				public void onClick(View view) {
					Pattern urlPattern = Patterns.WEB_URL;
		        	 String url = input.getEditableText().toString();
		        	 
		        	 boolean isValid = urlPattern.matcher(url).matches();
		        	 if(isValid){
		        		 if(!url.startsWith("https://") && !url.startsWith("http://"))
		        			 url = "http://" + url;
		        	 UrlName = url;
		        	 dialog.dismiss();
			      	    	    	newPosition = 2;
               edit.putString("URL_Name", UrlName);
                edit.putInt("selectedPos", newPosition); 
		    	    		    	edit.commit();
		    	      	
				        tvFDAction.setText(getResources().getString(R.string.action_website) + url);
		    	        
		        	 }else{
		        		 Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
		        		 actionPicked =false;
		        		 Oldposition = 2; 
		        	 }
		        	
		        	 index =2;
				}
		    }
		    
		    class CancelClickListener implements View.OnClickListener {
		    	private final AlertDialog alertDialog;

				CancelClickListener(AlertDialog alertDialog) {
		    		this.alertDialog = alertDialog;
		    	}
		    	
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
					actionPicked = false;
				}
		    }
	    }
 
		
	 	
	 /**
	  * Keeps only packages for which the package manager returns a launch intent, so the chooser
	  * lists only apps that can be started; if none qualify, the list is empty.
	  */
	 public List<ApplicationInfo> getInstalledApplication(Context c) {
		          PackageManager pm = c.getPackageManager();
		          List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		         
		         List<ApplicationInfo> userAppInfos = new ArrayList<ApplicationInfo>();
         for (ApplicationInfo info : apps) {
             if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                 userAppInfos.add(info);
                  
             }
         }
         return userAppInfos;
}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void openIntervalChooser() {
		final CharSequence[] options = {"1 sec", "2 sec", "4 sec", "8 sec", "20 sec", "40 sec", "1 min"};
		final int[] timeInSecs = {1, 2, 4, 8, 20, 40, 60};
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("Select Slideshow Interval");
		builder.setItems(options, new IntervalChoiceListener(options, timeInSecs));
		builder.create().show();
	}

	/**
	 * Relies on options and timeInSecs having the same length and order, since one index reads
	 * both.
	 */
	class IntervalChoiceListener implements DialogInterface.OnClickListener {
		private final CharSequence[] options;
		private final int[] timeInSecs;

		IntervalChoiceListener(CharSequence[] options, int[] timeInSecs) {
			this.options = options;
			this.timeInSecs = timeInSecs;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			tvIntervalTime.setText(options[which]);
			edit.putInt("interval", timeInSecs[which]);
			edit.commit();
		}
	}

	 private SensorEventListener accelerometerListener = new SensorEventListener() {

			public void onAccuracyChanged(Sensor sensor, int acc) {
				
			}

			public void onSensorChanged(SensorEvent event) {
				// Only z readings strictly between -10 and -9 reach the else branch; a phone lying
				// still face down reads about -9.8, because gravity then points out of the screen
				// side.
				float z_value = event.values[2];
				if ((z_value > 9 && z_value < 10) || z_value <= -10
						|| z_value >= -9 ) {
				} else {
					if(z_value > -10 && z_value < -9 && !isOpened){
			              
			                        // The action fires once per visit: this flag is set here
			                        // and cleared in onResume, so later face-down readings
			                        // before leaving do nothing.
			                        isOpened=true;
			                        
			                        // Runs the saved action as separate checks on newPosition: 1
			                        // launches the stored package through Utils, 2 opens URL_Name
			                        // with ACTION_VIEW, and 0 sends a home-screen intent in a new
			                        // task.
			                        if(newPosition==1)                     

	               Utils.launchApp(getApplicationContext(), getPackageManager(),
	                               prefs.getString("Package_Name", null));

	                       
			                        if(newPosition==2)                    

	               { URLInput = prefs.getString("URL_Name", null);
	                
	               Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(URLInput));
	               startActivity(it);
	              
	                actionPicked=true;
	                newPosition = 2;
	               }
			                        if(newPosition==0)                    

			               { Intent it_Home = new Intent(Intent.ACTION_MAIN);
			               it_Home.addCategory(Intent.CATEGORY_HOME);
			               it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			               startActivity(it_Home);
			
			        
			       }
			           
				}
 
			}
			}
	 };

	 @Override
	 public void onClick(View v){
		 switch(v.getId()){
		 // Reached only when the device passed the fingerprint checks in onCreate; flipping the
		 // toggle makes onCheckedChanged store isFinger.
		 case R.id.rlFingerMode:
			switchCompat = fingerBtn;
			turnOnPending = !fingerBtn.isChecked();
			switchCompat.setChecked(turnOnPending);
			break;
		 }
	 }
	 
	 /**
	  * Runs on the Timer thread. If a call is ringing, or the foreground process reported by Utils
	  * is not this package, it finishes MainActivity.main and this activity. If the screen is off,
	  * it starts Calculator_Activity and finishes both. Any exception is printed and swallowed.
	  */
	 class SecurityCheckTask extends TimerTask{

		@Override
		public void run() {
			try{
				if (Utils.isRinging(tmanager)
									|| (!Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))
									) {
									MainActivity.main.finish();

									finish();

									}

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
			

		 
	 }
	 
	 /**
	  * The field initializer runs when the activity is constructed, before onCreate, so the
	  * listener exists when the unsupported branches attach it.
	  */
	 OnClickListener fingerNotSupportClickListener = new FingerNotSupportedClickListener();
		  
		  class FingerNotSupportedClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				// Shows the reason that onCreate stored in the tapped row's tag.
				Toast.makeText(getApplicationContext(), (String)v.getTag(), Toast.LENGTH_LONG).show();	
			}
			 
		  }
}
