package calculator.garrilor.applock;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;

import java.util.ArrayList;

/**
 * The pattern lock. ACTION_CREATE_PATTERN asks for a new pattern twice and stores it;
 * ACTION_COMPARE_PATTERN checks a drawn pattern against the stored one, and with "isFromLock" it
 * guards an app, Wi-Fi or Bluetooth. The pattern is kept in the "pattern" setting as the cell
 * numbers in drawing order, one digit each (0 top left to 8 bottom right), e.g. "03678".
 */
public class LockPatternActivity extends LockScreenActivity
{
	public static final String ACTION_CREATE_PATTERN = "calculator.garrilor.applock.action.CREATE_PATTERN";
	public static final String ACTION_COMPARE_PATTERN = "calculator.garrilor.applock.action.COMPARE_PATTERN";
	public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = "calculator.garrilor.applock.extra.PENDING_INTENT_FORGOT_PATTERN";

	private static final String PREF_PATTERN = "pattern";
	/**
	 * Only enforced when creating a pattern. Comparing accepts any length.
	 */
	private static final int MIN_CELLS = 4;

	PatternView patternView;
	TextView tvTitle, tvMessage;
	boolean isCreate;
	/** While creating: the first drawing, waiting for its confirmation. */
	String firstPattern;
	private final Handler handler = new Handler();
	/**
	 * A single instance, so removeCallbacks can cancel a pending clear.
	 */
	private final Runnable clearRunnable = new ClearPatternRunnable();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lock_pattern);

		isCreate = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
		patternView = (PatternView) findViewById(R.id.patternView);
		tvTitle = (TextView) findViewById(R.id.tvPatternTitle);
		tvMessage = (TextView) findViewById(R.id.tvPatternMessage);
		tvTitle.setTypeface(Utils.tf);
		tvMessage.setTypeface(Utils.tf);
		patternView.setStealthMode(getIntent().getBooleanExtra("isStealthMode", false));
		patternView.setOnPatternListener(new PatternListener());

		// Creating a pattern never guards, even with "isFromLock".
		setupLockScreen(findViewById(R.id.lock_pattern_root), !isCreate && getIntent().getBooleanExtra("isFromLock", false));

		if (isCreate)
		{
			tvTitle.setText(getIntent().getBooleanExtra("isFromReset", false) ? "Reset Pattern" : "Create Pattern");
			tvMessage.setText("Draw an unlock pattern");
		}
		else
		{
			// A guarding screen shows the target's name as the title, through showGuardName.
			if (!isGuard)
				tvTitle.setText("Confirm Pattern");
			tvMessage.setText(getIntent().getBooleanExtra("fromReset", false)
					? "Draw your current pattern" : "Draw pattern to unlock");
		}

		TextView tvForgot = (TextView) findViewById(R.id.tvForgot);
		tvForgot.setTypeface(Utils.tf);
		if (!isCreate && getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN) != null)
		{
			tvForgot.setVisibility(View.VISIBLE);
			tvForgot.setOnClickListener(new ForgotClickListener());
		}
	}

	@Override
	void showGuardName()
	{
		tvTitle.setText(appName);
	}

	/**
	 * Cells 0 to 8 are one digit each, so [0, 3, 6, 7, 8] becomes "03678" and patterns compare as
	 * strings.
	 */
	private static String encode(ArrayList<Integer> pattern)
	{
		StringBuilder sb = new StringBuilder();
		for (int cell : pattern)
			sb.append(cell);
		return sb.toString();
	}

	private void patternDrawn(ArrayList<Integer> pattern)
	{
		String drawn = encode(pattern);
		if (isCreate)
		{
			// No first drawing yet: this one is the new pattern, still waiting for its
			// confirmation.
			if (firstPattern == null)
			{
				if (pattern.size() < MIN_CELLS)
				{
					showWrong("Connect at least " + MIN_CELLS + " dots, try again");
					return;
				}
				firstPattern = drawn;
				tvMessage.setText("Draw the pattern again to confirm");
				patternView.clearPattern();
			}
			else if (firstPattern.equals(drawn))
			{
				// commit writes synchronously, so the pattern is stored before the caller gets
				// RESULT_OK.
				prefs.edit().putString(PREF_PATTERN, drawn).commit();
				if (getIntent().getBooleanExtra("isFromReset", false))
					Toast.makeText(getApplicationContext(), "Pattern has been reset", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// A mismatch starts over from the first drawing.
				firstPattern = null;
				showWrong("Patterns did not match, draw a new pattern");
			}
		}
		else if (drawn.equals(prefs.getString(PREF_PATTERN, null)))
			unlock();
		else
		{
			showWrong("Wrong pattern, try again");
			wrongEntry();
		}
	}

	/**
	 * Shows the drawn pattern in red for a moment with the message.
	 */
	private void showWrong(String message)
	{
		tvMessage.setText(message);
		patternView.setError();
		// Only creation vibrates here. When comparing, wrongEntry gives the error feedback.
		if (isCreate)
			errorFeedback();
		// A new error restarts the 800 ms delay instead of queueing a second clear.
		handler.removeCallbacks(clearRunnable);
		handler.postDelayed(clearRunnable, 800);
	}

	class ClearPatternRunnable implements Runnable
	{
		@Override
		public void run()
		{
			patternView.clearPattern();
		}
	}

	class PatternListener implements PatternView.OnPatternListener
	{
		@Override
		public void onPatternStart()
		{
			// Drawing again cancels the pending clear, so the new drawing is not wiped.
			handler.removeCallbacks(clearRunnable);
		}

		@Override
		public void onCellAdded()
		{
			keyFeedback();
		}

		@Override
		public void onPatternDetected(ArrayList<Integer> pattern)
		{
			patternDrawn(pattern);
		}
	}

	class ForgotClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Sends the caller's PendingIntent. A cancelled one is only logged.
			try
			{
				((PendingIntent) getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)).send();
			}
			catch (PendingIntent.CanceledException e)
			{
				e.printStackTrace();
			}
		}
	}
}
