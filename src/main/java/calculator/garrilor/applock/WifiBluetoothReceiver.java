/*
 * Reacts to Wi-Fi and Bluetooth state broadcasts: when a radio's lock preference is set, it
 * switches that radio back off and, about a second later, asks the user to unlock. onReceive reads
 * the wifiLock and btLock flags, turns the radio off and posts a WifiDisabledCheck or
 * BluetoothDisabledCheck to a Handler. Each check opens the pattern screen through confirmPattern
 * when isPattern is set, and AppLockActivity otherwise. The wifiDisabled and btDisabled
 * preferences gate the switch-off. mContext is set on every broadcast and is shared by the delayed
 * checks and confirmPattern.
 */
package calculator.garrilor.applock;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.example.daltenia.ResetActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
	
	String TAG=getClass().getSimpleName();
	private Context mContext;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored because the Runnables and confirmPattern run after onReceive returns and still
		// need a context to start activities.
		mContext=context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit=prefs.edit();
		boolean wifiLock = prefs.getBoolean("wifiLock", false);
		boolean btLock = prefs.getBoolean("btLock", false);
		
		// Each branch acts only on its own action string, compared without regard to case; any
		// other action leaves the preferences untouched.
		if(intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED"))
		{
			if(wifiLock)
			{
				// A missing extra reads as WIFI_STATE_UNKNOWN, which reaches the default case and
				// does nothing.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				 switch(wifiState) {
			        case WifiManager.WIFI_STATE_ENABLING:{
			            break;
			        }
			        case WifiManager.WIFI_STATE_ENABLED:{
			        	
			        	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			        	
			        	// wifiDisabled defaults to true, so with no stored value a newly enabled
			        	// Wi-Fi is switched off.
			        	if(prefs.getBoolean("wifiDisabled", true))
			        	{
			        		wifiManager.setWifiEnabled(false);
			        		// The one-second delay gives the radio time to go down; the check
			        		// prompts only if Wi-Fi is off by then.
			        		new Handler().postDelayed(new WifiDisabledCheck(wifiManager, prefs), 1000);
			        	}
			        	
			        		
			        	break;
			        }
			        case WifiManager.WIFI_STATE_DISABLING:{
                        break;
                    }
			        case WifiManager.WIFI_STATE_DISABLED:{
			        	
			        	// Each time Wi-Fi reaches DISABLED, wifiDisabled is set back to true, so
			        	// the next enable is caught again.
			        	edit.putBoolean("wifiDisabled", true);
			        	edit.commit();
			        	
			        	break;
			        }
			        default:break;        
				}
				
			}
         }
		
		else if(intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED"))
		{
			if(btLock)
			{
				 switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
				 	case BluetoothAdapter.STATE_ON:
				    	
				    	// Like Wi-Fi: Bluetooth turned on while locked is turned off again. STATE_OFF
				    	// only falls through to the flag write below.
				    	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				    	
				    	if(prefs.getBoolean("btDisabled", true))
			        	{
				    		mBluetoothAdapter.disable();
			        	}
				    	// Unlike the Wi-Fi branch, this check is posted even when btDisabled is
				    	// false, so a prompt still follows if Bluetooth is off a second later.
				    	new Handler().postDelayed(new BluetoothDisabledCheck(mBluetoothAdapter, prefs), 1000);
				    	
				        break;
				    case BluetoothAdapter.STATE_OFF:
				        break;
				    // A missing extra reads as ERROR; it and the turning-on and turning-off states
				    // return here without touching btDisabled.
				    default:
				        return;
				}
				 
				// Reached only from STATE_ON or STATE_OFF.
				edit.putBoolean("btDisabled", true);
			    edit.commit();
			}
		}
	}
	
	/**
	 * Runs on a Handler created in onReceive, so it runs on the thread that received the
	 * broadcast. It prompts only when Wi-Fi is off at that moment, so a radio turned back on
	 * within the second produces no prompt.
	 */
	class WifiDisabledCheck implements Runnable 
	{
		private final WifiManager wifiManager;
		private final SharedPreferences prefs;

		WifiDisabledCheck(WifiManager wifiManager, SharedPreferences prefs)
		{
			this.wifiManager = wifiManager;
			this.prefs = prefs;
		}

		public void run() 
	    {
			if(!wifiManager.isWifiEnabled())
			{
				// isPattern selects the pattern screen; otherwise AppLockActivity opens with a
				// wifiLock extra.
				if(prefs.getBoolean("isPattern", false))
				{
					confirmPattern(prefs, "com.wifi");
				}
				else
				{
					Intent it=new Intent(mContext, AppLockActivity.class);
					// NEW_TASK is required because mContext is a receiver context, not an
					// activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("wifiLock", true);
					mContext.startActivity(it);
				}
			}
	    }
	}
	
	/**
	 * Bluetooth counterpart of WifiDisabledCheck: it prompts only if the adapter is off when the
	 * delay ends, and it tags the request with btLock or com.bt.
	 */
	class BluetoothDisabledCheck implements Runnable 
	{
		private final BluetoothAdapter bluetoothAdapter;
		private final SharedPreferences prefs;

		BluetoothDisabledCheck(BluetoothAdapter bluetoothAdapter, SharedPreferences prefs)
		{
			this.bluetoothAdapter = bluetoothAdapter;
			this.prefs=prefs;
		}

		public void run() 
	    {
			 if(!bluetoothAdapter.isEnabled())
			{
				if(prefs.getBoolean("isPattern", false))
				{
					confirmPattern(prefs, "com.bt");
				}
				else
				{
					Intent it=new Intent(mContext, AppLockActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("btLock", true);
					mContext.startActivity(it);
				}
			}
	    }
	}
	
	/**
	 * Builds the compare-pattern request for LockPatternActivity and tags it with packName plus
	 * wifiLock or btLock. Any packName other than com.wifi is treated as Bluetooth.
	 */
	private void confirmPattern(SharedPreferences prefs, String packName) 
	{
		Intent pIntent = new Intent(mContext, ResetActivity.class);
        pIntent.putExtra("isFromReset", true);
        // Request code 12345 with FLAG_CANCEL_CURRENT cancels any matching earlier pending intent.
        // The accessibility service builds one with the same code and target.
        PendingIntent pi = PendingIntent.getActivity(mContext, 12345,
                pIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,null, mContext, LockPatternActivity.class);
        lockIntent.putExtra("packName", packName);
        lockIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        if(packName.equals("com.wifi"))
        {
        	lockIntent.putExtra("wifiLock", true);
        }
        else
        {
        	lockIntent.putExtra("btLock", true);
        }
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Passed as the forgot-pattern action, which opens ResetActivity with isFromReset set.
        lockIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pi);
        mContext.startActivity(lockIntent); 
	}
	
}
