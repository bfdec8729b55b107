/*
 * An accessibility service that watches foreground window changes and opens a lock screen over any
 * app whose package is in locked_list. onServiceConnected loads prefs and the list, limits events
 * to window state changes and registers a screen-off receiver that reloads the list.
 * onAccessibilityEvent skips this app's own windows and the isFrozen state, and clears lastPack
 * when the home screen or a systemui window appears. It prompts once per locked package until
 * lastPack is cleared. locked_list and pack are static and public, so they are shared across
 * instances and readable elsewhere.
 */
package calculator.garrilor.applock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.example.daltenia.ResetActivity;

import java.util.ArrayList;

public class WindowChangeDetectingService extends AccessibilityService 
{

	
	/**
	 * Replaced as a whole by refreshList with the packages the database marks as locked.
	 */
	public static ArrayList<String> locked_list = new ArrayList<String>();
	/**
	 * Package that most recently triggered a prompt; set together with lastPack.
	 */
	public static String pack;
	/**
	 * Blocks repeat prompts: a package equal to lastPack is not locked again until the home
	 * screen, a systemui window or refreshList resets it to empty.
	 */
	String lastPack = "";
	private String currentHomePackage = "";
	AEScreenOnOffReceiver mReceiver;
	SharedPreferences prefs;
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onServiceConnected() 
	{
		super.onServiceConnected();
		
		// Must be set before events arrive, since onAccessibilityEvent reads prefs on every event.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		refreshList();
		
		// We are interested in window state changes only.
		AccessibilityServiceInfo config = new AccessibilityServiceInfo();
		config.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		// We provide generic feedback.
		config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		// The flag exists only from Jelly Bean on, which explains the version guard that matches
		// the TargetApi annotation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			config.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}
		setServiceInfo(config);
		
		// Only screen-off is filtered, so each screen-off reloads the list and clears lastPack,
		// which arms the lock again for the app left in front.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mReceiver = new AEScreenOnOffReceiver();
        registerReceiver(mReceiver, filter);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) 
	{
        if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) 
        {
        	String current = (String) event.getPackageName();
            
            // The service's own windows are skipped so the lock screen does not trigger itself;
            // isFrozen suspends all locking.
            if(!current.equals(getPackageName()) && !prefs.getBoolean("isFrozen", false))
            {
	            Intent intent = new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_HOME);
	            // The home app is resolved again on every event, so a change of launcher is picked
	            // up without a restart.
	            ResolveInfo res = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
	            currentHomePackage = res.activityInfo.packageName;
	            
            	if(current.equals(currentHomePackage)) {
	                lastPack = "";
	                // With immediately set (default true), returning home also reloads the list;
	                // otherwise only lastPack is cleared.
	                if(prefs.getBoolean("immediately", true))
	                {
	                	refreshList();
	                }
	                
	            } 
	            else 
	            { 
	                if (current.contains("systemui"))
	                {
	                        lastPack = "";
	                }
	
	                // Example: open locked app A, which prompts and sets lastPack to A. Switch to
	                // unlocked B, and lastPack stays A. Back to A: no prompt. Go home, then open
	                // A: it prompts again.
	                if (locked_list.contains(current) && !lastPack.equals(current))
	                {
	                    pack = current; 
	                    lastPack = current;
	                    if(prefs.getBoolean("isPattern", false))
						{
	                    	confirmPattern(current);
						}
						else
						{
							Intent it = new Intent(getApplicationContext(), AppLockActivity.class);
			                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                it.putExtra("fromAccess", true);
			                getApplicationContext().startActivity(it);
						}
	                }
	            }
            }
         }
    }

	/**
	 * Same compare-pattern launch as the Wi-Fi/Bluetooth receiver, but it carries fromAccess and
	 * the locked app's package instead of a radio flag.
	 */
	private void confirmPattern(String packName) 
	{
		Intent pIntent = new Intent(getApplicationContext(), ResetActivity.class);
        pIntent.putExtra("isFromReset", true);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 12345,
                pIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,null, getApplicationContext(), LockPatternActivity.class);
        lockIntent.putExtra("packName", packName);
        lockIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        lockIntent.putExtra("fromAccess", true);
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pi);
        startActivity(lockIntent); 
	}


	@Override
	public void onInterrupt() 
	{
		Log.i("CurrentActivity", "Service interrupt");
	}
	
	@Override
    public void onDestroy() 
	{
		Log.i("CurrentActivity", "Service Destroy");
		// Starts MyAppLockService as this service is destroyed.
		Intent startServiceIntent = new Intent(getApplicationContext(), MyAppLockService.class);
        startService(startServiceIntent);
		try
		{
		    // Unregistering is attempted only when the receiver was registered. Any exception is
		    // swallowed so super.onDestroy still runs.
		    if(mReceiver != null)
		    {
		        unregisterReceiver(mReceiver);
		    }
		}
		catch(Exception e)
		{
		    
		}
        super.onDestroy();
    }
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		Log.i("CurrentActivity", "Service unbind");
		return super.onUnbind(intent);
	}
	
	/**
	 * Reads a fresh list from DBHelper on each call and clears lastPack, so the next window of any
	 * locked app prompts. Called on connect, on reaching home when immediately is set, and on
	 * screen-off.
	 */
	public void refreshList()
	{
		locked_list = new DBHelper(getApplicationContext()).getApsHasStateTrue();
		lastPack="";
	}

	/**
	 * Registered in onServiceConnected with a screen-off-only filter; the action check repeats
	 * that restriction.
	 */
	class AEScreenOnOffReceiver extends BroadcastReceiver

	{
	      @Override
	      public void onReceive(Context context, Intent intent)
	      {
	            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	            {
	            	refreshList();
	            }
	      }
	
	}	
}
