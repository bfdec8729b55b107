package calculator.garrilor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltenia.AppLock.Utils;

/**
 * Locks every newly installed app when "Lock new apps" ("instaLock") is on. Updates of an app
 * already installed (EXTRA_REPLACING) are left alone.
 */
public class PackageInstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
				&& prefs.getBoolean("instaLock", false)
				&& intent.getData() != null)
		{
			// The data URI is "package:<name>", so its scheme-specific part is the package name.
			// ACTION_UPDATE is sent after the database write so listeners reload the new state.
			new DBHelper(context).updateApp(intent.getData().getSchemeSpecificPart(), 1);
			context.sendBroadcast(new Intent(Utils.ACTION_UPDATE));
		}
	}
}
