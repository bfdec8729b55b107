package com.example.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import calculator.garrilor.applock.DbIntruderData;

import com.bumptech.glide.Glide;
import com.garrilor.dalteNia.R;

import java.io.File;

/**
 * One intruder photo at full size, with who was tried and when; it can be deleted from here.
 */
public class ExpandIntruderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_intruder);
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		Intent it = getIntent();
		final String path = it.getStringExtra("path");
		// pos is the photo's index in AppIntruderActivity's list and is used to drop it there. It
		// is 0 when the extra is missing.
		final int pos = it.getIntExtra("pos", 0);

		Glide.with(this).load(path).into((ImageView) findViewById(R.id.ivPhoto));
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setTypeface(Utils.tf);
		// Missing "appName" or "time" extras are concatenated as the text "null".
		tvInfo.setText("Someone was trying to break in your " + it.getStringExtra("appName")
				+ " at " + it.getStringExtra("time"));

		findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file, its database row and the list entry are removed in that order.
				// AppIntruderActivity.act must be set when this runs.
				new File(path).delete();
				new DbIntruderData(getApplicationContext()).deleteSelfie(path);
				AppIntruderActivity.act.removeSelfie(pos);
				finish();
			}
		});
	}
}
