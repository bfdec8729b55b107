package calculator.garrilor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives "sure.unstoppable.service", which MyAppLockService sends when it is destroyed without
 * having asked to stop, and starts the service again while the app lock is on and not frozen.
 */
public class ServiceRestartReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both flags are checked, so a lock the user turned off or froze is not brought back by
		// the restart broadcast.
		if (prefs.getBoolean("startApplock", false) && !prefs.getBoolean("isFrozen", false))
			context.startService(new Intent(context, MyAppLockService.class));
	}
}
