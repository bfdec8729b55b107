package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.garrilor.dalteNia.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * The launcher: a working calculator that is also the door of the vault. Typing the stored
 * password ("mpass") opens MainActivity; with "needEqual" only pressing = on it does, with "shake"
 * only a shake that follows the match does, and with "isFinger" a recognised fingerprint opens it
 * too. A long press on = leads to the password reset.
 */
public class Calculator_Activity extends Activity implements View.OnClickListener {

	private static final int REQ_SET_PASSWORD = 311;
	private static final char PLUS = '+', MINUS = '\u2212', TIMES = '\u00d7', DIVIDE = '\u00f7';
	// A change of the acceleration magnitude between two readings above this (m/s2) is a shake.
	private static final float SHAKE_THRESHOLD = 10f;

	TextView tvDisplay;
	SharedPreferences prefs;
	// What has been typed, e.g. "12+3×4"; the display shows "0" while it is empty.
	String expression = "";
	// True while the display holds a result or an error: the next digit starts a new number.
	boolean showsResult;
	// Set when the password matched with "shake" on: the next shake opens the vault, any key
	// cancels it.
	boolean waitingForShake;
	SensorManager sensorManager;
	Sensor accelerometer;
	/**
	 * Starts at gravity, so the first reading of a still device shows almost no change.
	 */
	float lastAcceleration = SensorManager.GRAVITY_EARTH;
	SensorEventListener shakeListener = new ShakeListener();
	CancellationSignal fingerprintSignal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);

		// The statics every vault screen reads are set here, before any of them opens.
		Utils.tf = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Utils.screenWidth = metrics.widthPixels;
		Utils.screenHeight = metrics.heightPixels;
		Utils.w = metrics.widthPixels;
		Utils.h = metrics.heightPixels;
		Utils.isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		Utils.fileDirs = getFilesDir() + "/locker1762";
		// Only filled when empty, so a folder already set is kept.
		if (Utils.TMP_DIRECTORY == null)
			Utils.TMP_DIRECTORY = Utils.fileDirs;
		Utils.getStaticNightMode(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		tvDisplay = (TextView) findViewById(R.id.tvDisplay);
		tvDisplay.setTypeface(Utils.tf);

		int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
				R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnPoint, R.id.btnAdd,
				R.id.btnSub, R.id.btnMul, R.id.btnDiv, R.id.btnPercent, R.id.btnEqual,
				R.id.btnClear, R.id.btnDel };
		for (int key : keys) {
			findViewById(key).setOnClickListener(this);
		}
		findViewById(R.id.btnEqual).setOnLongClickListener(new ForgotPasswordListener());

		// First start: a password is set first, then the recovery e-mail.
		if (!prefs.contains("mpass"))
			startActivityForResult(new Intent(this, StartSetPasswordActivity.class), REQ_SET_PASSWORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The e-mail screen follows only when a password was actually set (RESULT_OK).
		if (requestCode == REQ_SET_PASSWORD && resultCode == RESULT_OK)
			startActivity(new Intent(this, SetEmailActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The accelerometer is looked up only with "shake" on. Without one, a match opens the
		// vault at once.
		if (prefs.getBoolean("shake", false)) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null)
				sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if (Build.VERSION.SDK_INT >= 23 && prefs.getBoolean("isFinger", false))
			startFingerprint();
	}

	@Override
	protected void onPause() {
		// Shake and fingerprint listening stop while the screen is not in front; onResume starts
		// them again.
		if (sensorManager != null)
			sensorManager.unregisterListener(shakeListener);
		if (fingerprintSignal != null) {
			fingerprintSignal.cancel();
			fingerprintSignal = null;
		}
		super.onPause();
	}

	@TargetApi(23)
	private void startFingerprint() {
		FingerprintManager fm = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
		// Runs only with hardware and an enrolled finger. No crypto object is passed, so any
		// recognised finger opens the vault.
		if (fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints()) {
			fingerprintSignal = new CancellationSignal();
			fm.authenticate(null, fingerprintSignal, 0, new FingerprintCallback(), null);
		}
	}

	@Override
	public void onClick(View v) {
		// Any key cancels a pending shake.
		waitingForShake = false;
		switch (v.getId()) {
		case R.id.btn0: appendDigit('0'); break;
		case R.id.btn1: appendDigit('1'); break;
		case R.id.btn2: appendDigit('2'); break;
		case R.id.btn3: appendDigit('3'); break;
		case R.id.btn4: appendDigit('4'); break;
		case R.id.btn5: appendDigit('5'); break;
		case R.id.btn6: appendDigit('6'); break;
		case R.id.btn7: appendDigit('7'); break;
		case R.id.btn8: appendDigit('8'); break;
		case R.id.btn9: appendDigit('9'); break;
		case R.id.btnPoint: appendPoint(); break;
		case R.id.btnAdd: appendOperator(PLUS); break;
		case R.id.btnSub: appendOperator(MINUS); break;
		case R.id.btnMul: appendOperator(TIMES); break;
		case R.id.btnDiv: appendOperator(DIVIDE); break;
		case R.id.btnPercent: appendPercent(); break;
		case R.id.btnClear:
			expression = "";
			showsResult = false;
			break;
		case R.id.btnDel:
			if (showsResult) {
				expression = "";
				showsResult = false;
			} else if (expression.length() > 0) {
				expression = expression.substring(0, expression.length() - 1);
			}
			break;
		case R.id.btnEqual:
			onEqual();
			// onEqual sets the display itself, so the shared redraw and match below are skipped.
			return;
		}
		tvDisplay.setText(expression.length() == 0 ? "0" : expression);
		// Checked after every key, so typing the password opens the vault without =. Before a
		// password exists, getString gives null and nothing matches.
		if (!prefs.getBoolean("needEqual", false) && expression.equals(prefs.getString("mpass", null)))
			passwordMatched();
	}

	private void onEqual() {
		// The password is checked before any sum, so = on it opens the vault rather than
		// computing.
		if (prefs.getBoolean("needEqual", false) && expression.equals(prefs.getString("mpass", null))) {
			passwordMatched();
			return;
		}
		// An empty expression, or a result already shown, is not evaluated again.
		if (expression.length() == 0 || showsResult)
			return;
		String result = evaluate(expression);
		showsResult = true;
		if (result == null) {
			expression = "";
			tvDisplay.setText("Error");
		} else {
			// The result can be worked on further, e.g. "16" then "+2".
			expression = result;
			tvDisplay.setText(result);
		}
	}

	private void passwordMatched() {
		// Without an accelerometer a shake can never come, so the vault opens at once.
		if (prefs.getBoolean("shake", false) && accelerometer != null)
			waitingForShake = true;
		else
			openVault();
	}

	private void openVault() {
		waitingForShake = false;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private char lastChar() {
		return expression.charAt(expression.length() - 1);
	}

	private boolean isOperator(char c) {
		return c == PLUS || c == MINUS || c == TIMES || c == DIVIDE;
	}

	private void appendDigit(char digit) {
		if (showsResult) {
			expression = "";
			showsResult = false;
		}
		// No digit may follow a percent: "5%" then 3 stays "5%".
		if (expression.length() > 0 && lastChar() == '%')
			return;
		expression += digit;
	}

	private void appendPoint() {
		if (showsResult) {
			expression = "";
			showsResult = false;
		}
		// Walks back to the last operator to find the number being typed. A carried result's ASCII
		// '-' is not an operator, so it stays part of the number.
		int start = expression.length();
		while (start > 0 && !isOperator(expression.charAt(start - 1)))
			start--;
		String number = expression.substring(start);
		if (number.contains(".") || number.contains("%"))
			return;
		// A point with no digit before it gets a leading 0: "" becomes "0.", "5+" becomes "5+0.",
		// "-" becomes "-0.".
		expression += number.replace("-", "").length() == 0 ? "0." : ".";
	}

	private void appendOperator(char operator) {
		showsResult = false;
		// An operator needs a number before it; a lone "-" left by deleting from a result does not
		// count.
		if (expression.length() == 0 || expression.equals("-"))
			return;
		// A second operator replaces the first, e.g. "5+" then × gives "5×".
		if (isOperator(lastChar()))
			expression = expression.substring(0, expression.length() - 1);
		expression += operator;
	}

	private void appendPercent() {
		showsResult = false;
		// Percent is allowed only right after a number, e.g. "50%"; "50%×4" evaluates to 2.
		if (expression.length() > 0 && (Character.isDigit(lastChar()) || lastChar() == '.'))
			expression += '%';
	}

	/**
	 * Works out an expression such as "2+3×4" (14): × and ÷ before + and −, a "%" after a number
	 * divides it by 100, a trailing operator is ignored. Returns null on a division by zero or
	 * anything it cannot read.
	 */
	String evaluate(String e) {
		ArrayList<Double> numbers = new ArrayList<Double>();
		ArrayList<Character> operators = new ArrayList<Character>();
		int i = 0;
		try {
			while (i < e.length()) {
				int start = i;
				// Only a result carried over can start with a sign, e.g. "-5+2".
				if (e.charAt(i) == '-')
					i++;
				while (i < e.length() && (Character.isDigit(e.charAt(i)) || e.charAt(i) == '.'))
					i++;
				// "." or an empty number throws NumberFormatException, so the whole expression is
				// rejected.
				double value = Double.parseDouble(e.substring(start, i));
				if (i < e.length() && e.charAt(i) == '%') {
					value /= 100;
					i++;
				}
				numbers.add(value);
				if (i < e.length())
					operators.add(e.charAt(i++));
			}
		} catch (NumberFormatException ex) {
			return null;
		}
		if (numbers.isEmpty())
			return null;
		// A trailing operator, as in "5+", leaves as many operators as numbers; the last one is
		// dropped.
		if (operators.size() == numbers.size())
			operators.remove(operators.size() - 1);

		// First pass: × and ÷ fold into terms; second pass: the terms are added or subtracted.
		ArrayList<Double> terms = new ArrayList<Double>();
		ArrayList<Character> signs = new ArrayList<Character>();
		double current = numbers.get(0);
		for (int k = 0; k < operators.size(); k++) {
			char operator = operators.get(k);
			double next = numbers.get(k + 1);
			if (operator == TIMES) {
				current *= next;
			} else if (operator == DIVIDE) {
				// Division by exactly zero gives null rather than Infinity.
				if (next == 0)
					return null;
				current /= next;
			} else {
				// + and − close the term built so far and start the next.
				terms.add(current);
				signs.add(operator);
				current = next;
			}
		}
		terms.add(current);
		double result = terms.get(0);
		for (int k = 0; k < signs.size(); k++) {
			if (signs.get(k) == PLUS)
				result += terms.get(k + 1);
			else
				result -= terms.get(k + 1);
		}
		// Overflow, e.g. a product past Double.MAX_VALUE, also gives null.
		if (Double.isInfinite(result) || Double.isNaN(result))
			return null;
		// Zero is handled apart so it shows as "0"; -0.0 also equals 0 and so never shows as "-0".
		if (result == 0)
			return "0";
		// Rounding to 12 significant digits hides binary error. 0.1+0.2 (0.30000000000000004)
		// shows as "0.3"; 1÷3 shows as "0.333333333333".
		return new BigDecimal(result).round(new MathContext(12)).stripTrailingZeros().toPlainString();
	}

	class ForgotPasswordListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			startActivity(new Intent(getApplicationContext(), ResetActivity.class));
			return true;
		}
	}

	class ShakeListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// A still device reads about 9.8; a jolt to 20 gives a change of about 10.2, above the
			// threshold.
			float acceleration = (float) Math.sqrt(x * x + y * y + z * z);
			float change = Math.abs(acceleration - lastAcceleration);
			lastAcceleration = acceleration;
			// The last reading is kept current even when not waiting, so the first reading after a
			// match compares with a recent one.
			if (waitingForShake && change > SHAKE_THRESHOLD)
				openVault();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	@TargetApi(23)
	class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
			// Opens the vault whatever has been typed.
			openVault();
		}
	}
}
