package calculator.garrilor.applock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;

/**
 * The passcode lock: four digits on the keypad of SetAppPwdActivity, compared with the
 * "password" setting. It always guards an app, Wi-Fi or Bluetooth.
 */
public class AppLockActivity extends LockScreenActivity
{
	/**
	 * The digits typed so far, 0 to 4 characters. A wrong passcode empties it.
	 */
	String password = "";
	TextView tvMsg;
	EditText etPassword;
	/**
	 * One dot per digit. Checked dots show how many digits are typed.
	 */
	ToggleButton[] dots = new ToggleButton[4];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_set_app_pwd);

		tvMsg = (TextView) findViewById(R.id.lock_textView1);
		tvMsg.setTypeface(Utils.tf);
		etPassword = (EditText) findViewById(R.id.lock_editText1);
		// The field only mirrors the typed digits; the keypad is the only input.
		etPassword.setEnabled(false);
		int[] dotIds = { R.id.imageView11, R.id.imageView22, R.id.imageView33, R.id.imageView44 };
		Bitmap dotPressed = BitmapFactory.decodeResource(getResources(), R.drawable.dot_presed);
		Bitmap dotUnpressed = BitmapFactory.decodeResource(getResources(), R.drawable.dot_unpresed);
		for (int i = 0; i < 4; i++)
		{
			dots[i] = (ToggleButton) findViewById(dotIds[i]);
			// one drawable per dot: a drawable holds its own state
			StateListDrawable dotDrawable = new StateListDrawable();
			dotDrawable.addState(new int[] { android.R.attr.state_checked }, new BitmapDrawable(getResources(), dotPressed));
			dotDrawable.addState(new int[] { -android.R.attr.state_checked }, new BitmapDrawable(getResources(), dotUnpressed));
			dots[i].setBackgroundDrawable(dotDrawable);
			dots[i].setChecked(false);
		}

		// keyIds[i] and digitIds[i] belong to digit i, so both arrays must stay in order 0 to 9.
		int[] keyIds = { R.id.r00, R.id.r11, R.id.r22, R.id.r33, R.id.r44, R.id.r55, R.id.r66, R.id.r77,
				R.id.r88, R.id.r99 };
		int[] digitIds = { R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
				R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9 };
		for (int i = 0; i < 10; i++)
		{
			((TextView) findViewById(digitIds[i])).setTypeface(Utils.tf);
			View key = findViewById(keyIds[i]);
			key.setOnClickListener(new DigitClickListener(i));
			key.setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		}
		findViewById(R.id.rDelete).setOnClickListener(new DeleteClickListener());
		findViewById(R.id.rDelete).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.rClose).setOnClickListener(new CloseClickListener());
		findViewById(R.id.rClose).setOnTouchListener(new BtnTouchListener(getApplicationContext()));

		// This screen always guards, so the target is read from the intent here, after
		// setContentView.
		setupLockScreen(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
	}

	@Override
	void showGuardName()
	{
		tvMsg.setText("Enter passcode to open " + appName);
		tvMsg.setTextColor(Color.WHITE);
	}

	private void showDots()
	{
		for (int i = 0; i < 4; i++)
			dots[i].setChecked(i < password.length());
		etPassword.setText(password);
	}

	private void checkPassword()
	{
		// Only a full four-digit entry is checked.
		if (password.length() < 4)
			return;
		// With no "password" setting stored, getString gives null and no entry matches.
		if (password.equals(prefs.getString("password", null)))
			unlock();
		else
		{
			password = "";
			showDots();
			tvMsg.setText("Wrong passcode, try again");
			tvMsg.setTextColor(Color.RED);
			findViewById(R.id.ll_dots).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
			wrongEntry();
		}
	}

	class DigitClickListener implements View.OnClickListener
	{
		private final int digit;

		DigitClickListener(int digit)
		{
			this.digit = digit;
		}

		@Override
		public void onClick(View v)
		{
			keyFeedback();
			// the first digit after a wrong passcode brings the message back
			if (password.length() == 0)
				showGuardName();
			// Taps past the fourth digit are dropped. A full entry has already been cleared or has
			// finished the screen by then.
			if (password.length() < 4)
				password += digit;
			showDots();
			checkPassword();
		}
	}

	class DeleteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			keyFeedback();
			if (password.length() > 0)
				password = password.substring(0, password.length() - 1);
			showDots();
		}
	}

	class CloseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onBackPressed();
		}
	}
}
