package com.daltenia.AppLock;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import calculator.garrilor.applock.ListApplicationActivity;
import calculator.garrilor.applock.WindowChangeDetectingService;

import com.example.daltenia.ViewImageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The app-lock additions to the shared Utils; the statics themselves live in the base class, so
 * both names read and write the same state.
 */
public class Utils extends com.example.daltenia.Utils {

	public static final String ACTION_UPDATE = "calculator.garrilor.applock.ACTION_UPDATE";
	public static final String ACTION_STOP_SELF = "calculator.garrilor.applock.ACTION_STOP_SELF";
	public static final String ACTION_REMOVE_APP = "calculator.garrilor.applock.ACTION_REMOVE_APP";

	/**
	 * Returns the package that last came to the foreground in the past few seconds or, when none
	 * did, the one used most recently; null when usage stats tell nothing. Without usage stats
	 * (before Lollipop) the foreground process is asked instead.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String getProcess(UsageStatsManager usm, Context context) {
		// A null manager stands for a device without usage stats.
		if (usm == null)
			return getInActivityProcess(context);
		long end = System.currentTimeMillis();
		String pkg = null;
		// Only the last 10 seconds (10000 ms) are read. The loop keeps the last foreground move it
		// meets, refilling one Event object for every event.
		UsageEvents events = usm.queryEvents(end - 10000, end);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
				pkg = event.getPackageName();
		}
		// With no foreground move in that window, it falls back to the daily stats of the last 24
		// hours (86,400,000 ms). It takes the package with the latest last-used time; one whose
		// time is 0 is never picked.
		if (pkg == null) {
			List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
					end - 24 * 60 * 60 * 1000L, end);
			long lastUsed = 0;
			if (stats != null) {
				for (UsageStats s : stats) {
					if (s.getLastTimeUsed() > lastUsed) {
						lastUsed = s.getLastTimeUsed();
						pkg = s.getPackageName();
					}
				}
			}
		}
		return pkg;
	}

	/**
	 * True when the user has given this app usage access, which MyAppLockService needs to see the
	 * app in front.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean hasApplockPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Only MODE_ALLOWED counts; a mode left at its default reads as not granted.
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	public static void showApplockPermissionDialog(final ListApplicationActivity act) {
		new AlertDialog.Builder(act)
				.setTitle("Usage access needed")
				.setMessage("To lock apps, this app must see which app is in front. Please allow usage access for it on the next screen.")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.startSettingIntent();
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	public static boolean isAccessibilitySettingsOn(Context context) {
		ContentResolver cr = context.getContentResolver();
		// The global accessibility switch is checked first. The enabled-services setting lists
		// "package/class" names, matched here as a substring, ignoring case.
		if (Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1)
			return false;
		String services = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		String service = context.getPackageName() + "/" + WindowChangeDetectingService.class.getName();
		return services != null && services.toLowerCase().contains(service.toLowerCase());
	}

	/**
	 * Decodes an asset image reduced by a power of two to about the requested size; null when the
	 * asset cannot be read.
	 */
	public static Bitmap decodeSampledBitmapFromAsset(Context context, String assetPath, int reqWidth, int reqHeight) {
		// The first pass reads only the size (inJustDecodeBounds); the second decodes at the
		// reduced size. The asset is opened twice because the first read uses up the stream.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = ViewImageActivity.calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Same two passes on a file; BitmapFactory returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ViewImageActivity.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
