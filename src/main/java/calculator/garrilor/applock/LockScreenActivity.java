package calculator.garrilor.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the pattern lock and the passcode lock share when they guard an app, Wi-Fi or Bluetooth:
 * the guarded target, the lock background, key sound and vibration, the fake crash cover, the
 * fingerprint, the unlock itself and the intruder photo after wrong entries.
 */
abstract class LockScreenActivity extends Activity
{
	/**
	 * Set in setupLockScreen, so null until the subclass calls it.
	 */
	SharedPreferences prefs;
	/** True when this screen stands between the user and an app, Wi-Fi or Bluetooth. */
	boolean isGuard;
	boolean wifiLock, btLock;
	/** The guarded package ("com.wifi" and "com.bt" for Wi-Fi and Bluetooth). */
	String packName;
	/** The name of what is guarded, as shown and as stored with an intruder photo. */
	String appName;
	/**
	 * Wrong entries for the current target. readGuard resets it to 0.
	 */
	int wrongCount;
	Vibrator vibrator;
	View fakeCover;
	/**
	 * Non-null while a fingerprint authentication is running.
	 */
	private CancellationSignal fingerSignal;

	/**
	 * Shows the name of the guarded target; called whenever it is read.
	 */
	abstract void showGuardName();

	/**
	 * Called by the subclass after setContentView. A guarding screen reads its target, gets the
	 * lock background and, with "isFakeCover", hides behind the fake crash cover.
	 */
	void setupLockScreen(View root, boolean guard)
	{
		// Set for every screen, guarding or not, because keyFeedback and errorFeedback need them.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		isGuard = guard;
		if (!isGuard)
			return;
		readGuard();
		setLockBackground(root);
		if (prefs.getBoolean("isFakeCover", false))
			showFakeCover();
	}

	/**
	 * Wi-Fi and Bluetooth come as extras; an app comes as "packName", or else it is the one the
	 * locking service last found (the accessibility service with "fromAccess").
	 */
	void readGuard()
	{
		Intent it = getIntent();
		wifiLock = it.getBooleanExtra("wifiLock", false);
		btLock = it.getBooleanExtra("btLock", false);
		packName = it.getStringExtra("packName");
		// Wi-Fi wins if both extras are set, and either one overrides "packName".
		if (wifiLock)
		{
			packName = "com.wifi";
			appName = "Wi-Fi";
		}
		else if (btLock)
		{
			packName = "com.bt";
			appName = "Bluetooth";
		}
		else
		{
			if (packName == null)
				packName = it.getBooleanExtra("fromAccess", false)
						? WindowChangeDetectingService.pack
						: MyAppLockService.pack;
			// Falls back to the package name when its label cannot be loaded, for example when the
			// package is not installed.
			appName = packName;
			try
			{
				PackageManager pm = getPackageManager();
				appName = String.valueOf(pm.getApplicationInfo(packName, 0).loadLabel(pm));
			}
			catch (Exception e)
			{
			}
		}
		// A new target starts its wrong-entry count again.
		wrongCount = 0;
		showGuardName();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// singleTop: the screen may be asked again, possibly for another app
		setIntent(intent);
		if (isGuard)
			readGuard();
	}

	/**
	 * A colour chosen in the settings ("clr1" with "clr"), else the saved background image.
	 */
	void setLockBackground(View root)
	{
		if (prefs.getBoolean("clr1", false))
		{
			// Without a stored "clr", this default colour is used.
			root.setBackgroundColor(prefs.getInt("clr", 0xFF263238));
			return;
		}
		File bg = new File(getFilesDir() + "/lock_bg.jpg");
		if (bg.exists())
		{
			Bitmap bmp = BitmapFactory.decodeFile(bg.getAbsolutePath());
			// decodeFile gives null for an unreadable file, and the layout's own background stays.
			if (bmp != null)
				root.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
		}
	}

	/**
	 * Click and vibration of a key (or a pattern dot), as the settings ask.
	 */
	void keyFeedback()
	{
		// Sound is on by default and vibration off.
		if (prefs.getBoolean("sound_flag_app", true))
			((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
		if (prefs.getBoolean("vib_flag_app", false))
			vibrator.vibrate(40);
	}

	void errorFeedback()
	{
		if (prefs.getBoolean("vib_flag_app", false))
			vibrator.vibrate(300);
	}

	/**
	 * A wrong pattern or passcode. When the wrong entries reach "tryCount", the front camera
	 * takes a photo of the intruder (unless "isSelfie" is off).
	 */
	void wrongEntry()
	{
		errorFeedback();
		if (!isGuard)
			return;
		wrongCount++;
		// Equality, not >=, so one photo is taken per target. With "tryCount" 3 that happens on
		// the third wrong entry only; the default 1 means the first.
		if (wrongCount == prefs.getInt("tryCount", 1) && prefs.getBoolean("isSelfie", true))
			takeIntruderPhoto();
	}

	/**
	 * The right pattern, passcode or fingerprint: a guarded app may be used until the locking
	 * service locks it again, Wi-Fi and Bluetooth are turned back on.
	 */
	void unlock()
	{
		if (isGuard)
		{
			if (wifiLock)
			{
				// The flag is written before Wi-Fi is turned on.
				prefs.edit().putBoolean("wifiDisabled", false).commit();
				((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
			}
			else if (btLock)
			{
				prefs.edit().putBoolean("btDisabled", false).commit();
				BluetoothAdapter.getDefaultAdapter().enable();
			}
			else
				sendBroadcast(new Intent(Utils.ACTION_REMOVE_APP).putExtra("packName", packName));
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * A guarding screen leaves to the home screen, so the guarded app stays hidden.
	 */
	@Override
	public void onBackPressed()
	{
		if (isGuard)
			goHome();
		else
			super.onBackPressed();
	}

	void goHome()
	{
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// FingerprintManager exists from API 23. It is started on each resume because onPause
		// cancels it.
		if (isGuard && prefs.getBoolean("isFinger", false) && Build.VERSION.SDK_INT >= 23)
			startFingerprint();
	}

	@Override
	protected void onPause()
	{
		// Stops the sensor listening while this screen is hidden.
		if (fingerSignal != null)
		{
			fingerSignal.cancel();
			fingerSignal = null;
		}
		super.onPause();
	}

	@TargetApi(23)
	private void startFingerprint()
	{
		FingerprintManager fm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
		if (fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints())
		{
			fingerSignal = new CancellationSignal();
			// No CryptoObject: this only checks that an enrolled finger matched.
			fm.authenticate(null, fingerSignal, 0, new FingerCallback(), null);
		}
	}

	@TargetApi(23)
	class FingerCallback extends FingerprintManager.AuthenticationCallback
	{
		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
		{
			// Already finished, so onPause has nothing to cancel.
			fingerSignal = null;
			unlock();
		}

		@Override
		public void onAuthenticationFailed()
		{
			// An unrecognised finger only vibrates. It does not count towards "tryCount".
			errorFeedback();
		}
	}

	/**
	 * Covers the lock screen with a fake "has stopped" message. Swiping across its button from
	 * left to right, at least 45% of the button's width, takes the cover away; a tap on the
	 * button goes home like a crashed app would.
	 */
	void showFakeCover()
	{
		fakeCover = getLayoutInflater().inflate(R.layout.lock_fake_cover, null);
		((TextView) fakeCover.findViewById(R.id.tvCoverMessage)).setText("Unfortunately, " + appName + " has stopped.");
		fakeCover.findViewById(R.id.flCoverOk).setOnTouchListener(new CoverSwipeListener());
		// Added on top of the layout, so it covers the whole lock screen.
		addContentView(fakeCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	class CoverSwipeListener implements View.OnTouchListener
	{
		int firstX;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					firstX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// A 400 px button needs a swipe of 180 px.
					int minSwipe = v.getWidth() * 45 / 100;
					// as in CoverTrialActivity, a button not laid out yet needs 200 px
					if (minSwipe < 50)
						minSwipe = 200;
					int moved = (int) event.getX() - firstX;
					if (moved >= minSwipe)
					{
						((ViewGroup) fakeCover.getParent()).removeView(fakeCover);
						fakeCover = null;
					}
					else if (Math.abs(moved) < 20)
						goHome();
					break;
			}
			// Every event is consumed, so the button never gets its own click.
			return true;
		}
	}

	/**
	 * Takes a photo with the front camera, without a preview on screen, and keeps it as an
	 * intruder photo.
	 */
	void takeIntruderPhoto()
	{
		int cameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first front camera found is used.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				cameraId = i;
				break;
			}
		}
		if (cameraId < 0)
			return;
		try
		{
			Camera camera = Camera.open(cameraId);
			// takePicture needs a running preview. A SurfaceTexture gives it one with nothing
			// shown on screen.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			// the camera's own shutter sound is off; "isMute" off plays this app's shutter sound
			camera.enableShutterSound(false);
			// "isMute" is on by default, so no sound unless it is turned off.
			if (!prefs.getBoolean("isMute", true))
			{
				MediaPlayer mp = MediaPlayer.create(this, R.raw.shuttersound);
				if (mp != null)
				{
					// Frees the player once the sound has played.
					mp.setOnCompletionListener(new ReleaseOnCompletion());
					mp.start();
				}
			}
			camera.takePicture(null, null, new IntruderPictureCallback());
		}
		catch (Exception e)
		{
			// camera busy or missing: no photo this time
			e.printStackTrace();
		}
	}

	static class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	}

	class IntruderPictureCallback implements Camera.PictureCallback
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			File dir = new File(getFilesDir(), "intruder");
			dir.mkdirs();
			// Named by the time in milliseconds, so each photo gets its own file.
			File photo = new File(dir, System.currentTimeMillis() + ".jpg");
			try
			{
				FileOutputStream out = new FileOutputStream(photo);
				out.write(data);
				out.close();
				// Day, short month name, year and 12-hour time with AM/PM, in the default locale.
				String time = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(new Date());
				new DbIntruderData(getApplicationContext()).insertSelfie(photo.getAbsolutePath(), time, appName);
				prefs.edit().putBoolean("isNew", true).commit();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// Reached after a write error as well, so the camera is always stopped and released.
			camera.stopPreview();
			camera.release();
		}
	}
}
