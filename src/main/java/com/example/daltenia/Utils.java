package com.example.daltenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * State shared by the vault and app-lock screens, plus small helpers. The app-lock side reads the
 * same statics through com.daltenia.AppLock.Utils, which extends this class.
 */
public class Utils {

	/**
	 * These are the values of ImageModel.type.
	 */
	public static final int FILE_TYPE = 0, IMAGE_TYPE = 1, VIDEO_TYPE = 2, TEXT_TYPE = 3;

	// Set by Calculator_Activity before any vault screen opens.
	public static Typeface tf;
	public static int screenWidth, screenHeight, w, h;
	public static boolean isTablet, isNightMode;
	// Index of the lock background colour picked in the colour grid; -1 while none is picked.
	public static int colopo = -1;
	// TMP_DIRECTORY is the vault folder being shown, fileDirs the vault root, appDirPath the
	// folder files are restored to.
	public static String TMP_DIRECTORY, fileDirs, appDirPath;

	public static boolean isRinging(TelephonyManager manager) {
		// Only CALL_STATE_RINGING counts; a call already answered (off-hook) does not.
		return manager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
	}

	public static boolean isScreenOn(PowerManager manager) {
		// isInteractive needs API level 20 or later.
		return manager.isInteractive();
	}

	/**
	 * Returns the package of the process in the foreground, or "" when none is. The vault screens
	 * compare it with their own package to close themselves once another app is in front.
	 */
	public static String getInActivityProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only the first foreground process found is used. Its first package is preferred
				// over the process name, which can carry a ":suffix".
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (info.pkgList != null && info.pkgList.length > 0)
						return info.pkgList[0];
					return info.processName;
				}
			}
		}
		// "" never equals a package name, so callers treat no foreground process like another app
		// in front.
		return "";
	}

	public static void launchApp(Context context, PackageManager pm, String packageName) {
		Intent it = pm.getLaunchIntentForPackage(packageName);
		// This is null when the package has no launcher activity or is not installed, and then
		// nothing starts.
		if (it != null) {
			// NEW_TASK lets a non-activity context start the app.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}

	/**
	 * Shows the dim overlay of a screen while night mode is on.
	 */
	public static void setViewNightMode(View view) {
		view.setVisibility(isNightMode ? View.VISIBLE : View.GONE);
	}

	public static void getStaticNightMode(Context context) {
		isNightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNightMode", false);
	}

	public static float convertDpToPixel(float dp, Context context) {
		// For example, 16 dp at 480 dpi gives 16 * 480 / 160 = 48 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			// FileOutputStream truncates an existing dst. The output stream is closed before the
			// input, and both close on failure.
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies and then deletes the source, for moves that a rename cannot do (another file system).
	 */
	public static void moveFile(File src, File dst) throws IOException {
		copyFile(src, dst);
		// The delete result is ignored, so if it fails the file ends up in both places.
		src.delete();
	}

	/**
	 * Deletes a file or a folder with its contents, ignoring every failure.
	 */
	public static boolean deleteQuietly(File file) {
		try {
			// listFiles is null for a plain file, so recursion stops there. Children go first
			// because a folder must be empty to delete. Only the top-level result is returned.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteQuietly(child);
				}
			}
			return file.delete();
		} catch (Exception e) {
			return false;
		}
	}

	public static void scanMedia(Context context, File file, String mimeType) {
		// There is no callback, so the scan finishes asynchronously after this returns.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { mimeType }, null);
	}

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active.
		return info != null && info.isConnected();
	}

	public static void showRatingDialog(final Activity act, final SharedPreferences prefs) {
		new AlertDialog.Builder(act)
				.setTitle("Rate this app")
				.setMessage("If you like this app, please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=" + act.getPackageName())));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only "Never" stores a choice; "Later" stores nothing.
						prefs.edit().putBoolean("neverRate", true).commit();
					}
				})
				.show();
	}

	/**
	 * Offers uninstall protection and counts the offer in "addCount", which MainActivity reads to
	 * stop offering it after two times.
	 */
	public static void showUninstallDialog(final Activity act, Editor edit) {
		// The count is raised when the dialog is shown, before any answer, so "Not now" counts
		// too. edit must belong to the default preferences, or the value read here never grows.
		int count = PreferenceManager.getDefaultSharedPreferences(act).getInt("addCount", 0);
		edit.putInt("addCount", count + 1);
		edit.commit();
		new AlertDialog.Builder(act)
				.setTitle("Uninstall protection")
				.setMessage("Turn on uninstall protection so that nobody can remove this app, and your hidden files with it, without your permission.")
				.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(act, UninstallProtectionActivity.class));
					}
				})
				.setNegativeButton("Not now", null)
				.show();
	}

	/**
	 * ResetActivity's send listener builds and shows the send-mail dialog itself right after this
	 * call, so this only makes room for it: the keyboard left open by the answer field is closed.
	 */
	public static void showSendMailDialog(Activity act, String mail, String pass) {
		View focus = act.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * GETs the url given to execute and toasts the server's answer, or an error, on the activity.
	 */
	public class RequestTask extends AsyncTask<String, Void, String> {

		private final Activity activity;

		public RequestTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Each timeout is 15 s. A malformed URL, a timeout or an HTTP error status all
				// throw an IOException and give the same message.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder answer = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					answer.append(line).append("\n");
				}
				in.close();
				conn.disconnect();
				// trim drops the last appended newline along with any surrounding spaces.
				return answer.toString().trim();
			} catch (IOException e) {
				return "Could not send the mail, please try again later.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
	}
}
