package com.daltenia.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import calculator.garrilor.applock.MyAppLockService;

import com.daltenia.AppLock.Utils;

/**
 * Fired by the alarm that ApplockSettingActivity schedules when the app lock is frozen: it ends
 * the freeze and starts locking again.
 */
public class AlarmReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isFrozen", false);
		edit.putBoolean("startApplock", true);
		// commit, not apply, writes before returning, so the service started next already reads
		// the unfrozen state.
		edit.commit();
		// With the accessibility service on, that service does the locking instead.
		if (!prefs.getBoolean("isAccess", false))
			context.startService(new Intent(context, MyAppLockService.class));
		// Lets open screens redraw the lock state.
		context.sendBroadcast(new Intent(Utils.ACTION_UPDATE));
	}
}
