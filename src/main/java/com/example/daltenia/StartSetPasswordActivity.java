/*
 * Runs a two-step setup: the user enters a password twice, then a security question and answer,
 * and all three are saved to the default preferences together. The create listener compares the
 * two password fields and, when they match, swaps the first panel for the second. The save
 * listener then stores the question, the answer and the password held in the shared newP field
 * under "mpass". It also returns the password to the caller as the "pass" extra with RESULT_OK,
 * and nothing is written if the user leaves after step one.
 */
package com.example.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StartSetPasswordActivity extends Activity {

	/**
	 * Written by the create listener and read by the save listener, so saving depends on step one
	 * having passed; rptP serves only the comparison.
	 */
	String newP, rptP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		android.content.SharedPreferences.Editor edit = prefs.edit();

		EditText newPwd = (EditText) findViewById(R.id.new_pwd);
		EditText rptPwd = (EditText) findViewById(R.id.repeat_pwd);
		EditText et_que = (EditText) findViewById(R.id.et_que);
		EditText et_ans = (EditText) findViewById(R.id.et_ans);
		LinearLayout llOp1 = (LinearLayout) findViewById(R.id.llOp1);
		LinearLayout llOp2 = (LinearLayout) findViewById(R.id.llOp2);
		ImageView btnCreate = (ImageView) findViewById(R.id.create_btn);
		// Loads the shared typeface in Utils from assets only if no earlier screen set it. Other
		// screens, such as SetEmailActivity, use it without loading it.
		if (Utils.tf == null) {
			Utils.tf = Typeface.createFromAsset(getAssets(),
					"AvenirLTStd-Medium.otf");

		}
		btnCreate.setOnClickListener(new CreatePasswordClickListener(newPwd,
				rptPwd, llOp1, llOp2));
		ImageView save = (ImageView) findViewById(R.id.save_btn);

		save.setOnClickListener(new SaveSecurityClickListener(et_que, et_ans,
				edit));

	}

	private void showToast(String st) {
		Toast.makeText(this, st, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		// Transitions set on resume and pause give this screen its own enter and exit animations.
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);

		super.onResume();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	class CreatePasswordClickListener implements View.OnClickListener {
		private final EditText newPwd;
		private final EditText rptPwd;
		private final LinearLayout llOp1;
		private final LinearLayout llOp2;

		CreatePasswordClickListener(EditText newPwd, EditText rptPwd,
				LinearLayout llOp1, LinearLayout llOp2) {
			this.newPwd = newPwd;
			this.rptPwd = rptPwd;
			this.llOp1 = llOp1;
			this.llOp2 = llOp2;
		}

		@Override
		public void onClick(View v) {
			// The passwords are compared exactly as typed, without trimming, so a trailing space
			// makes them differ and is kept in the stored value.
			newP = newPwd.getText().toString();
			rptP = rptPwd.getText().toString();
			// Checks run in order: empty first field, empty repeat, then mismatch. Only a
			// non-empty exact match moves on.
			if (newP.length() < 1) {
				showToast("Please Enter New Password");
			} else if (rptP.length() < 1) {
				showToast("Please reEnter Password");
			} else if (rptP.equals(newP)) {
				Animation fadeOut = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out);
				Animation fadein = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in);

				// The visible swap happens in the PasswordFadeListener constructor, so the second
				// panel is shown as soon as this listener is built, before fadeOut starts on the
				// first panel.
				fadeOut.setAnimationListener(new PasswordFadeListener(llOp1,
						llOp2, fadein));
				llOp1.startAnimation(fadeOut);

			} else {
				showToast("Please reEnter Correct Password");
			}
		}

		/**
		 * All three callbacks are empty, so nothing runs when the fade-out starts, repeats or
		 * ends.
		 */
		public class PasswordFadeListener implements Animation.AnimationListener {
			private final LinearLayout llOp1;
			private final LinearLayout llOp2;
			private final Animation fadeIn;

			public PasswordFadeListener(LinearLayout llOp1, LinearLayout llOp2,
					Animation fadein) {
				this.llOp1 = llOp1;
				this.llOp2 = llOp2;
				this.fadeIn = fadein;
				this.llOp1.setVisibility(View.GONE);
				this.llOp2.setVisibility(View.VISIBLE);
				this.llOp2.startAnimation(this.fadeIn);
			}

			public void onAnimationEnd(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		}
	}

	class SaveSecurityClickListener implements View.OnClickListener {
		private final EditText et_que;
		private final EditText et_ans;
		private final android.content.SharedPreferences.Editor edit;

		SaveSecurityClickListener(EditText et_que, EditText et_ans,
				android.content.SharedPreferences.Editor edit) {
			this.et_que = et_que;
			this.et_ans = et_ans;
			this.edit = edit;
		}

		@Override
		public void onClick(View v) {
			String que = et_que.getText().toString();
			String ans = et_ans.getText().toString();
			// The question and the answer must each contain more than spaces, but they are stored
			// untrimmed.
			if (que.trim().length() < 1)
				showToast("Please Enter Question");
			else if (ans.trim().length() < 1)
				showToast("Please Enter Answer");
			else {
				edit.putString("seq_question", que);
				edit.putString("seq_answer", ans);
				// newP still holds the password checked in step one, and all three values are
				// written in a single commit.
				edit.putString("mpass", newP);
				edit.commit();
				Intent it = new Intent();
				// The caller receives the password directly as well, so it need not read it back
				// from preferences.
				it.putExtra("pass", newP);
				setResult(RESULT_OK, it);
				finish();
			}
		}
	}
}
