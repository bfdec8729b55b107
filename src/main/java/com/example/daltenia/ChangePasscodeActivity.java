package com.example.daltenia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;

/**
 * Changes the calculator password ("mpass"): the old one must be right and the new one typed twice.
 */
public class ChangePasscodeActivity extends Activity {

	EditText etOld, etNew, etRepeat;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passcode);
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		etOld = (EditText) findViewById(R.id.etOldPwd);
		etNew = (EditText) findViewById(R.id.etNewPwd);
		etRepeat = (EditText) findViewById(R.id.etRepeatPwd);

		findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPwd = etNew.getText().toString();
				// Checks run in this order and only the first failing one is toasted, so a wrong
				// old password is reported even when the new fields are empty or differ.
				if (!etOld.getText().toString().equals(prefs.getString("mpass", ""))) {
					showToast("Old password is wrong");
				} else if (newPwd.length() < 1) {
					showToast("Please Enter New Password");
				} else if (!newPwd.equals(etRepeat.getText().toString())) {
					showToast("Both passwords did not match.");
				} else {
					// commit() writes synchronously before finish(), so the new password is stored
					// by the time this screen closes.
					prefs.edit().putString("mpass", newPwd).commit();
					showToast("Password changed");
					finish();
				}
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showToast(String msg) {
		// The application context is used because the toast is still showing after finish() has
		// closed this activity.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
