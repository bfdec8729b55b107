/*
 * Runs a two-step, four-digit passcode setup on a custom keypad. Each digit key appends to
 * password and the tmp list, redraws the four dot indicators through InsertDot, then calls
 * exitActivity. The first complete code is held in pass, and the second entry must equal it. On a
 * match the code is committed to default SharedPreferences and returned with RESULT_OK; the close
 * key returns RESULT_CANCELED. When the activity pauses, a delayed timer task may finish this and
 * other activities, or open Calculator_Activity when the screen is off.
 */
package calculator.garrilor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;
import com.example.daltenia.Calculator_Activity;
import com.example.daltenia.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class SetAppPwdActivity.
 */
public class SetAppPwdActivity extends Activity


{
	/**
	 * Digits entered so far in the current round, at most four; it is emptied after each fourth
	 * digit, so InsertDot only ever sees lengths 0 to 4.
	 */
	String password = "";
	Vibrator vb;

	/**
	 * Instantiates a new sets the password activity.
	 */
	public SetAppPwdActivity() { }

	/**
	 * Replaces the window transition with the custom entry animation and a fade-out for the
	 * previous screen.
	 */
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	TelephonyManager tmanager;
	SharedPreferences.Editor mEditor;
	private EditText mEdtxtPassword;
	TextView tvMsg;
	
	/**
	 * Binds the layout, services, dot toggles and keypad cells, then wires the listeners; every
	 * field used by the click handlers is set here before any click can arrive.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_app_pwd);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ll = (LinearLayout) findViewById(R.id.ll_dots);
		vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// One editor is kept for the activity's lifetime and is used only when a confirmed code is
		// stored.
		mEditor = PreferenceManager.getDefaultSharedPreferences(SetAppPwdActivity.this).edit();
		mEdtxtPassword = (EditText) findViewById(R.id.lock_editText1);
		// Disabled so the soft keyboard cannot edit it; its text is set only from password after a
		// digit key, and exitActivity reads its length.
		mEdtxtPassword.setEnabled(false);
		tvMsg = (TextView) findViewById(R.id.lock_textView1);
		dotIndicator1 = (ToggleButton) findViewById(R.id.imageView11);
		dotIndicator2 = (ToggleButton) findViewById(R.id.imageView22);
		dotIndicator3 = (ToggleButton) findViewById(R.id.imageView33);
		dotIndicator4 = (ToggleButton) findViewById(R.id.imageView44);
		((TextView) findViewById(R.id.lock_textView1)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView2)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView3)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView4)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView5)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView6)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView7)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView8)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView9)).setTypeface(Utils.tf);
		((TextView) findViewById(R.id.textView0)).setTypeface(Utils.tf);
		
		key0=((RelativeLayout) findViewById(R.id.r00));
		key1= ((RelativeLayout) findViewById(R.id.r11));
		key2= ((RelativeLayout) findViewById(R.id.r22));
		key3= ((RelativeLayout) findViewById(R.id.r33));
		key4= ((RelativeLayout) findViewById(R.id.r44));
		key5= ((RelativeLayout) findViewById(R.id.r55));
		key6= ((RelativeLayout) findViewById(R.id.r66));
		key7= ((RelativeLayout) findViewById(R.id.r77));
		key8= ((RelativeLayout) findViewById(R.id.r88));
		key9= ((RelativeLayout) findViewById(R.id.r99));
		delete11= ((RelativeLayout) findViewById(R.id.rDelete));
		close =(RelativeLayout) findViewById(R.id.rClose);
		
		
		// Both bitmaps are decoded once and wrapped in a new BitmapDrawable for each dot, so every
		// toggle gets its own StateListDrawable.
		Bitmap dot_presed = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_presed);
		Bitmap dot_unpresed = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_unpresed);
		StateListDrawable dotDrawable = new StateListDrawable();
		dotDrawable.addState(new int[] { android.R.attr.state_checked },
				new BitmapDrawable(getResources(), dot_presed));
		// A negated state id in a StateListDrawable means that state is absent, so this entry
		// draws the unfilled dot when the toggle is not checked.
		dotDrawable.addState(new int[] { android.R.attr.state_checked * -1 },
				new BitmapDrawable(getResources(), dot_unpresed));
		dotIndicator1.setBackgroundDrawable(dotDrawable);
		StateListDrawable dotDrawable1 = new StateListDrawable();
		dotDrawable1.addState(new int[] { android.R.attr.state_checked },
				new BitmapDrawable(getResources(), dot_presed));
		dotDrawable1.addState(new int[] { android.R.attr.state_checked * -1 },
				new BitmapDrawable(getResources(), dot_unpresed));
		dotIndicator2.setBackgroundDrawable(dotDrawable1);
		StateListDrawable dotDrawable2 = new StateListDrawable();
		dotDrawable2.addState(new int[] { android.R.attr.state_checked },
				new BitmapDrawable(getResources(), dot_presed));
		dotDrawable2.addState(new int[] { android.R.attr.state_checked * -1 },
				new BitmapDrawable(getResources(), dot_unpresed));
		dotIndicator3.setBackgroundDrawable(dotDrawable2);
		StateListDrawable dotDrawable3 = new StateListDrawable();
		dotDrawable3.addState(new int[] { android.R.attr.state_checked },
				new BitmapDrawable(getResources(), dot_presed));
		dotDrawable3.addState(new int[] { android.R.attr.state_checked * -1 },
				new BitmapDrawable(getResources(), dot_unpresed));
		dotIndicator4.setBackgroundDrawable(dotDrawable3);
		tvMsg.setTypeface(Utils.tf);
		shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		shake.setAnimationListener(new ShakeAnimationListener());
		// Each anonymous listener forwards onClick(View) to its own no-argument onClick, which
		// holds the action.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {this.onClick(); }
			void onClick() {setResult(RESULT_CANCELED); finish();}
		});
		// Removes the last digit from both password and tmp and redraws the dots; the disabled
		// text field keeps its old text until the next digit key overwrites it with password.
		delete11.setOnClickListener(new View.OnClickListener() {
			public	void onClick(View v) {this.onClick(); }
			void onClick() {
				// The tmp check stops a press on an empty entry, because remove(size - 1) would
				// throw when the list is empty.
				if (!tmp.isEmpty()) {
					// The regex ".$" matches only the final character, so "123" becomes "12".
					password = password.replaceFirst(".$", "");
					tmp.remove(tmp.size() - 1);
					InsertDot();
				}
			}
		});
		// Appending the int 0 to a String adds the character "0"; every digit key follows the same
		// order: record the digit, show it, redraw the dots, then check for a complete code.
		key0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() { password += 0; tmp.add("0");
			mEdtxtPassword.setText(password); InsertDot(); exitActivity();}
		});
			
		key1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { this.onClick(); }
			void onClick() { tmp.add("1"); password += 1;
			mEdtxtPassword.setText(password); InsertDot(); exitActivity();}
		});
		key2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { this.onClick(); }
			void onClick() { tmp.add("2"); password += 2;
			mEdtxtPassword.setText(password); InsertDot(); exitActivity();}
		});
		key3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { this.onClick(); }
			void onClick() { tmp.add("3"); password += 3;
			mEdtxtPassword.setText(password); InsertDot(); exitActivity();}
		});

		key4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() {tmp.add("4");password += 4;
			mEdtxtPassword.setText(password);InsertDot(); exitActivity(); }
			});
		key5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() { tmp.add("5"); password += 5;
			mEdtxtPassword.setText(password); InsertDot();exitActivity(); }
		});
		key6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() { tmp.add("6");	password += 6;
			mEdtxtPassword.setText(password); InsertDot(); exitActivity(); }

		});
		key7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() {
				tmp.add("7");
				password += 7;
				mEdtxtPassword.setText(password);
				InsertDot();
				exitActivity(); }
		});
		key8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() { tmp.add("8"); 
			password += 8; 
			mEdtxtPassword.setText(password);
			InsertDot(); 
			exitActivity(); }
		});
		key9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {this.onClick(); }
			void onClick() { tmp.add("9");
			password += 9;
			mEdtxtPassword.setText(password); 
			InsertDot(); 
			exitActivity(); }
		});
		// Each keypad cell, including close and delete, also gets a touch listener built from the
		// application context.
		findViewById(R.id.r00).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r11).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r22).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r33).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r44).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r55).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r66).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r77).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r88).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.r99).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.rClose).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		findViewById(R.id.rDelete).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
		
	}

	ToggleButton dotIndicator1;
	ToggleButton dotIndicator2;
	ToggleButton dotIndicator3;
	ToggleButton dotIndicator4;
	RelativeLayout close,delete11;
	RelativeLayout key0,key1, key2, key3,key4,key5,key6,key7,key8,key9 ;
	LinearLayout ll;
	View.OnClickListener btnClickListener;
	ImageButton delete;

	PowerManager manager;
	/**
	 * Stays null until the first four-digit code is entered; exitActivity then treats every later
	 * complete entry as a confirmation of this value.
	 */
	String pass;

	/**
	 * Insert dot.
	 */
	public void InsertDot() {

		// Fills the dots from left to right to match the number of digits, e.g. password "12"
		// checks dots one and two and clears three and four. Any length outside 0–4 leaves the
		// dots as they are.
		switch (password.length()) {
		case 0:
			dotIndicator1.setChecked(false);
			dotIndicator2.setChecked(false);
			dotIndicator3.setChecked(false);
			dotIndicator4.setChecked(false);
			break;
		case 1:
			dotIndicator1.setChecked(true);
			dotIndicator2.setChecked(false);
			dotIndicator3.setChecked(false);
			dotIndicator4.setChecked(false);
			break;
		case 2:
			dotIndicator1.setChecked(true);
			dotIndicator2.setChecked(true);
			dotIndicator3.setChecked(false);
			dotIndicator4.setChecked(false);
			break;
		case 3:
			dotIndicator1.setChecked(true);
			dotIndicator2.setChecked(true);
			dotIndicator3.setChecked(true);
			dotIndicator4.setChecked(false);
			break;
		case 4:
			dotIndicator1.setChecked(true);
			dotIndicator2.setChecked(true);
			dotIndicator3.setChecked(true);
			dotIndicator4.setChecked(true);
			break;

		}

	}

	/**
	 * Exit activity.
	 */
	private void exitActivity() {

		// Does nothing until the text field holds four characters. Example: entering 1,2,3,4
		// stores "1234" in pass and asks for confirmation; entering 1,2,3,4 again saves it and
		// finishes; entering 1,2,3,5 shows "Wrong Match" and keeps "1234" as pass for the next
		// try.
		if (mEdtxtPassword.getText().length() == 4) {
			// First round: keep the code and clear the entry state so the same four dots can be
			// reused for the confirmation.
			if (pass == null) {
				tvMsg.setText("Confirm Passcode");
				pass = mEdtxtPassword.getText().toString();
				mEdtxtPassword.setText("");
				password = "";
				tmp.clear();
				// InsertDot has already filled all four dots for this press; the 200 ms delay lets
				// them show briefly before the refresh clears them for the now empty password.
				new Handler().postDelayed(new DotRefreshRunnable(), 200);
			} else if (mEdtxtPassword.getText().toString().equals(pass)) {
				// The code is stored under the key "password", and commit writes it at once,
				// before the result is set and the activity finishes.
				mEditor.putString("password", pass);
				mEditor.commit();
				Toast.makeText(SetAppPwdActivity.this,
						"Applock Password Set", Toast.LENGTH_LONG)
						.show();
				Intent it = new Intent();
				it.putExtra("pass", pass);
				setResult(RESULT_OK, it);
				finish();
			} else {
				// On a mismatch the dots stay filled; ShakeAnimationListener clears them and
				// restores the prompt only after the shake ends.
				tvMsg.setText("Wrong Match");
				tvMsg.setTextColor(Color.RED);
				mEdtxtPassword.setText("");
				password = "";
				tmp.clear();
				ll.startAnimation(shake);
				vb.vibrate(100);
			}
		}

	}

	/**
	 * Redraws the dots from the current password when posted to the main-thread Handler.
	 */
	private class DotRefreshRunnable implements Runnable {
		public void run() {
			InsertDot();
		}
	}

	/**
	 * Restores the dots and the confirm message after the shake animation.
	 */
	private class ShakeAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		/**
		 * Runs once the shake ends: password is already empty, so InsertDot clears all dots, and
		 * the prompt returns to white "Confirm Passcode".
		 */
		public void onAnimationEnd(Animation animation) {
			InsertDot();
			tvMsg.setText("Confirm Passcode");
			tvMsg.setTextColor(Color.WHITE);
		}
	}

	Animation shake;

	/**
	 * One entry per digit in password, kept in step with it; the delete key checks this list to
	 * decide whether there is anything to remove.
	 */
	ArrayList<String> tmp =new ArrayList<String>();

	/**
	 * Handles keypad clicks by view id.
	 */
	class KeypadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Maps a keypad cell id to its digit using the same append steps as the anonymous key
			// listeners, then redraws dots and checks for a complete code after the switch.
			switch (v.getId()) {
			
			case R.id.r11:
				tmp.add("1");
				 password += 1;
				mEdtxtPassword.setText(password);
				// Besides appending the digit, the "1" key shows the whole current entry in a
				// toast.
				Toast.makeText(getApplicationContext(), "" + password, 2000).show();
				break;
			case R.id.r22:
				tmp.add("2");
				password += 2;
				
				mEdtxtPassword.setText(password);
				break;
			case R.id.r33:
				tmp.add("3");
				password += 3;
				mEdtxtPassword.setText(password);
				break;
			case R.id.r44:
				tmp.add("4");
				password += 4;
				mEdtxtPassword.setText(password);
				break;
			case R.id.r55:
				tmp.add("5");
				password += 5;
				mEdtxtPassword.setText(password);
				break;
			case R.id.r66:
				tmp.add("6");
				password += 6;
				mEdtxtPassword.setText(password);
				break;
			case R.id.r77:
				tmp.add("7");
				password += 7;
				
				mEdtxtPassword.setText(password);
				break;
			case R.id.r88:
				tmp.add("8");
				password += 8;
				
				mEdtxtPassword.setText(password);
				break;
			case R.id.r99:
				tmp.add("9");
				password += 9;
				
				mEdtxtPassword.setText(password);
				break;
			case R.id.r00:
				password += 0;
			    tmp.add("0");
				mEdtxtPassword.setText(password);
				break;
			
			}
			InsertDot();
			exitActivity();

		}
	}

public void onClick(View v) {
	switch (v.getId()) {
	
	case R.id.r00:
		
		break;

	default:
		break;
	}
	
}
	
	
	

	
	@Override
	protected void onPause() {
		// The check runs 500 ms after the pause on a Timer thread, and only when the telephony
		// service was obtained in onCreate.
		if (tmanager != null)
			new Timer()
					.schedule(new LockMonitorTask(), 500);
		super.onPause();
	}

	/**
	 * Two separate checks run in order, and both may act in one run: first an incoming call or a
	 * foreground check that fails, then the screen being off.
	 */
	private class LockMonitorTask extends TimerTask {
		public void run() {

			try {
				// Closes the app's other screens through their static references when the phone is
				// ringing or when Utils.getInActivityProcess does not match this package name.
				if (tmanager.getCallState() == TelephonyManager.CALL_STATE_RINGING
						|| !(Utils
								.getInActivityProcess(getApplicationContext())
								.equals(getPackageName()))) {
					if (ListApplicationActivity.act != null)
						ListApplicationActivity.act.finish();
					if (MainActivity.main != null)
					{
						MainActivity.main.finish();
						
						
					}
					finish();
				}
			} catch (Exception e) {
				// Any exception from the first check is only printed, so the screen-off check
				// below still runs.
				e.printStackTrace();
			}

			// When the screen is off, Calculator_Activity is started before this activity and the
			// static ListApplicationActivity and MainActivity instances are finished.
			if (!Utils.isScreenOn(manager)) {
				startActivity(new Intent(getApplicationContext(),
						 Calculator_Activity.class));
					
				if (ListApplicationActivity.act != null)
					ListApplicationActivity.act.finish();
				if (MainActivity.main != null)
				{
					MainActivity.main.finish();
					
					
				}
				finish();
			}
			
		}
	};

	
}
