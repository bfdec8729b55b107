package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.garrilor.applock.LockPatternActivity;

import com.garrilor.dalteNia.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ResetActivity extends Activity {

	LinearLayout llMail, llPwd;
	int wrongCount;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(-13615201);
		}

		setContentView(R.layout.activity_reset_password_new);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.act = this;
		boolean fromReset = getIntent().getBooleanExtra("isFromReset", false);
		llPwd = (LinearLayout) this.findViewById(R.id.llNewPwd);
		llMail = (LinearLayout) this.findViewById(R.id.llMail);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor edit = prefs.edit();
		String realAns = prefs.getString("seq_answer", null);
		EditText newPwd = (EditText) findViewById(R.id.new_pwd);
		EditText rptPwd = (EditText) findViewById(R.id.repeat_pwd);

		TextView tvQue = (TextView) findViewById(R.id.tv_que);
		EditText et_ans = (EditText) findViewById(R.id.et_ans);
		tvQue.setText(prefs.getString("seq_question",
				"Doesn't save any question yet."));
		tvQue.setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);

		findViewById(R.id.save_btn)
				.setOnClickListener(
						new SaveAnswerClickListener(newPwd, rptPwd, et_ans, realAns, prefs, fromReset, edit));

		findViewById(R.id.send_btn).setOnClickListener(
				new SendMailClickListener(prefs));
	}

	public static ResetActivity act;

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {

		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		Intent it_Home = new Intent(Intent.ACTION_MAIN);
		it_Home.addCategory(Intent.CATEGORY_HOME);
		it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it_Home);
		super.onBackPressed();
	}

	class SendMailClickListener implements View.OnClickListener{

		private final SharedPreferences prefs;

		SendMailClickListener(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		@Override
		public void onClick(View v) {
			Utils.showSendMailDialog(ResetActivity.this, prefs.getString("regEmail", ""),
					prefs.getString("mpass", ""));
			View vi = act.getLayoutInflater().inflate(R.layout.set_pwd_dialog,
					null);
			final Dialog d = new Dialog(act, R.style.Theme_AppCompat_Dialog);
			TextView tvMailId = (TextView) vi.findViewById(R.id.tvmailid);
			tvMailId.setVisibility(View.VISIBLE);
			tvMailId.setText(prefs.getString("regEmail", ""));
			// The activity is captured now; the close button below reads it on click.
			final Activity mailActivity = act;
			final String mailId = prefs.getString("regEmail", "");
			final String pwd = prefs.getString("mpass", "");
			vi.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.isConnectingToInternet(mailActivity)) {
						Utils utils = new Utils();
						utils.new RequestTask(mailActivity)
								.execute("http://www.vault-mailer.example/mailer/index.php?email="
										+ Uri.encode(mailId) + "&password=" + Uri.encode(pwd));
						d.dismiss();
					} else {
						Toast.makeText(mailActivity, "Please connect to internet", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			vi.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					d.dismiss();
					try {
						if (act != null && !act.isDestroyed())
							act.finish();
					} catch (Exception e) {
					}

				}
			});
			d.setContentView(vi);
			d.setCancelable(false);
			d.show();
		}
	}

	class SaveAnswerClickListener implements View.OnClickListener{

		private final EditText newPwd;
		private final EditText rptPwd;
		private final EditText etAns;
		private final String realAns;
		private final SharedPreferences prefs;
		private final boolean isFromReset;
		private final Editor edit;

		SaveAnswerClickListener(EditText newPwd, EditText rptPwd, EditText etAns,
                                String realAns, SharedPreferences prefs, boolean isFromReset, Editor edit) {
			this.newPwd = newPwd;
			this.rptPwd = rptPwd;
			this.etAns = etAns;
			this.realAns = realAns;
			this.prefs = prefs;
			this.isFromReset = isFromReset;
			this.edit = edit;
		}

		@Override
		public void onClick(View arg0) {
			String newP = newPwd.getText().toString();
			String rptP = rptPwd.getText().toString();
			String ans = etAns.getText().toString();

			if (llPwd.getVisibility() != View.VISIBLE) {
				if (ans.toString().trim().length() < 1) {
					showToast("Please Enter Answer First");
				} else {
					if (!(ans.equalsIgnoreCase(realAns))) {
						wrongCount++;
						showToast("Incorrect Answer!!!");
						// After three wrong answers, offer recovery by e-mail.
						if (wrongCount >= 3
								&& prefs.getString("regEmail", "").length() > 3
								&& !isFromReset) {
							llMail.setVisibility(View.VISIBLE);
							llMail.startAnimation(AnimationUtils.loadAnimation(
									getApplicationContext(), R.anim.fade_in));
						}
					} else {
						if (!isFromReset) {
							llPwd.setVisibility(View.VISIBLE);
							llPwd.startAnimation(AnimationUtils.loadAnimation(
									getApplicationContext(), R.anim.fade_in));
							llMail.setVisibility(View.GONE);
						} else {
							if (prefs.getBoolean("isPattern", false)) {
								startActivity(new Intent(
										LockPatternActivity.ACTION_CREATE_PATTERN,
										null, ResetActivity.this,
										LockPatternActivity.class).putExtra("isFromReset", true));
								finish();
							} else {
								startActivity(new Intent(getApplicationContext(),
										StartSetPasswordActivity.class));
							}
						}
					}
				}
			} else {
				if (newP.length() < 1) {
					showToast("Please Enter New Password");
				} else if (rptP.length() < 1) {
					showToast("Please reEnter Password");
				} else if (rptP.equals(newP)) {
					edit.putString("mpass", newP);
					edit.commit();
					Toast.makeText(getApplicationContext(),
							"Password has been reset.",
							Toast.LENGTH_SHORT).show();
					Intent it_Home = new Intent(Intent.ACTION_MAIN);
					it_Home.addCategory(Intent.CATEGORY_HOME);
					it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it_Home);
					finish();
				} else {
					showToast("Both passwords did not match.");
				}
			}
		}
	}
}
