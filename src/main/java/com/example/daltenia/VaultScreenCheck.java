package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.TimerTask;

/**
 * Run a second after a vault screen stops: a call, another app in front or the screen going off
 * closes the vault, and with the screen off the calculator is shown first.
 */
class VaultScreenCheck extends TimerTask {

	/**
	 * The screen whose stop scheduled this check. It is finished along with MainActivity.main when
	 * the vault closes.
	 */
	private final Activity screen;

	VaultScreenCheck(Activity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		try {
			TelephonyManager tmanager = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
			if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(screen).equals(screen.getPackageName())) {
				MainActivity.main.finish();
				screen.finish();
			}
			// This check also runs after the first branch has finished both screens. A call with
			// the screen off still brings up the calculator.
			if (!Utils.isScreenOn((PowerManager) screen.getSystemService(Context.POWER_SERVICE))) {
				screen.startActivity(new Intent(screen, Calculator_Activity.class));
				MainActivity.main.finish();
				screen.finish();
			}
		} catch (Exception e) {
		}
	}
}
