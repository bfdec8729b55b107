/*
 * Lets the user choose the address saved under the "regEmail" preference, offering the device
 * accounts whose names look like email addresses as one-tap choices. onCreate gathers and
 * de-duplicates those addresses, decides what to prefill from whether any were found and whether
 * the "fromReset" extra was set, and wires up the list, the done button and the back control. The
 * done handler checks the typed text against a stricter pattern than the one used to pick
 * accounts, commits it and finishes with RESULT_OK. Invalid input only shows a toast and keeps the
 * screen open.
 */
package com.example.daltenia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SetEmailActivity extends Activity {

	/**
	 * The single field that list taps fill and the done button reads; the stored address always
	 * comes from its trimmed text.
	 */
	EditText etMail;
	ImageView done;
	/**
	 * Taken from the default preferences in onCreate and kept, so that the done handler can later
	 * write and commit through it.
	 */
	android.content.SharedPreferences.Editor edit;
	FrameLayout back;
	/**
	 * Read from the launching intent. When true, a previously saved address takes precedence over
	 * the first account found.
	 */
	boolean fromReset;

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		fromReset = getIntent().getBooleanExtra("fromReset", false);
		setContentView(R.layout.activity_set_email);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();

		((TextView) findViewById(R.id.textView111)).setTypeface(Utils.tf);
		done = (ImageView) findViewById(R.id.item_done);
		back = (FrameLayout) findViewById(R.id.rlBackkk);
		etMail = (EditText) findViewById(R.id.editText1);

		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final Account[] accounts = AccountManager.get(getApplicationContext())
				.getAccounts();

		final ArrayList<String> listEmails = new ArrayList<String>();
		for (Account account : accounts) {
			// Patterns.EMAIL_ADDRESS keeps only account names shaped like addresses; any other
			// account name is skipped.
			if (emailPattern.matcher(account.name).matches()) {
				String email = account.name;
				listEmails.add(email);
			}
		}

		// In Case there are more than one Mail Id returned by Account manager
		Set<String> listMails = new HashSet<String>(listEmails);
		// Copying back from the HashSet removes duplicates but loses the account order, so index 0
		// below is whichever entry the set yields first.
		listEmails.clear();
		listEmails.addAll(listMails);
		ListView mListView = (ListView) findViewById(R.id.listView1);
		if (listEmails.isEmpty()) {
			// A saved value is used only if it is longer than two characters; otherwise the field
			// stays empty.
			if (prefs.getString("regEmail", "").length() > 2)
				etMail.setText(prefs.getString("regEmail", ""));
			mListView.setVisibility(View.GONE);
			findViewById(R.id.textView4).setVisibility(View.GONE);
		} else {
			// With accounts present, a normal visit prefills the first listed address, while a
			// reset visit prefers the saved one.
			if (!fromReset)
				etMail.setText(listEmails.get(0));
			else {
				if (prefs.getString("regEmail", "").length() > 2)
					etMail.setText(prefs.getString("regEmail", ""));
			}
			// The adapter and the click listener share the same list, so a tapped position maps
			// straight to the address shown in that row.
			mListView.setAdapter(new ArrayAdapter<String>(
					getApplicationContext(), R.layout.tv_email_raw_item,
					listEmails));
			mListView.setOnItemClickListener(new EmailSelectListener(listEmails));
		}

			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Trimming before validation means surrounding spaces are accepted but never
					// stored.
					String gotMail = etMail.getText().toString().trim();
					if (gotMail.length() < 1 || !isValidEmail(gotMail)) {
						Toast.makeText(getApplicationContext(),
								"Please enter valid mail address",
								Toast.LENGTH_LONG).show();

					} else {
						// commit writes synchronously before finish, so the caller can read the
						// new value as soon as it receives RESULT_OK.
						edit.putString("regEmail", gotMail);
						edit.commit();
						setResult(RESULT_OK);
						finish();

					}

				}
			});

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});

	}

	private boolean isValidEmail(String mailAddress) {
		String emailexp = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(emailexp);
		Matcher matcher = pattern.matcher(mailAddress);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A tap only copies the address into the field; nothing is saved until done is pressed.
	 */
	class EmailSelectListener implements AdapterView.OnItemClickListener {
		private final ArrayList listEmails;

		EmailSelectListener(ArrayList listEmails) {
			this.listEmails = listEmails;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			etMail.setText((String) listEmails.get(position));
		}

	}

}
