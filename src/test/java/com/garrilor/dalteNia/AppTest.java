package com.garrilor.dalteNia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import calculator.garrilor.applock.ApplockSettingActivity;
import calculator.garrilor.applock.CoverActivity;
import calculator.garrilor.applock.ListApplicationActivity;
import calculator.garrilor.applock.MyAppLockService;
import calculator.garrilor.applock.WindowChangeDetectingService;

import com.example.daltenia.AppIntruderActivity;
import com.example.daltenia.MainActivity;
import com.example.daltenia.SettingActivity;
import com.example.daltenia.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stub.media.MediaStoreProvider;

/**
 * Base of the app's tests: the app keeps its state in statics, which outlive a Robolectric test,
 * so each test starts from a fresh vault and no open screens; the media store stand-in is
 * registered for the pickers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		// Reset before every test, so paths, screens and lock state from an earlier test are built
		// again instead of reused.
		Utils.TMP_DIRECTORY = null;
		Utils.fileDirs = null;
		Utils.appDirPath = null;
		Utils.isNightMode = false;
		Utils.colopo = -1;
		MainActivity.main = null;
		SettingActivity.act = null;
		AppIntruderActivity.act = null;
		ListApplicationActivity.act = null;
		ApplockSettingActivity.act = null;
		CoverActivity.act = null;
		MyAppLockService.locked_list = null;
		MyAppLockService.pack = null;
		WindowChangeDetectingService.pack = null;
		// The provider is registered again in every test, for the test's own application.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Runs what the main thread has queued. */
	protected static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets background work (AsyncTask, Volley, Glide, the camera) finish: idles the main thread
	 * until the condition holds, failing after ten seconds.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The limit is ten seconds from the first call. A condition that already holds returns
		// after one idle, without a sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// The sleep gives background threads time to run between idles of the main thread.
			Thread.sleep(20);
		}
	}

	/** The next activity the given activity (or the app) asked to start, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Each call removes the intent it returns, so the next call gives the following intent, or
		// null.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The view in the newest shown dialog that holds it: a delayed pop-up of the app (the vault's
	 * hint) may have come up over the dialog a test is working with.
	 */
	protected static View inDialog(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The search goes newest first, so a dialog that came up later wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).findViewById(id);
			if (v != null)
				return v;
		}
		throw new AssertionError("no dialog shows the view");
	}
}
