package com.example.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garrilor.dalteNia.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the vault video given as the "videoPath" extra, with the standard playback controls.
 */
public class VideoViewNEWActivity extends Activity {

	PowerManager manager;
	TelephonyManager tmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
		videoView.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A second after stopping: a call, another app in front or the screen going off closes
		// the vault screens.
		new Timer().schedule(new ScreenCheckTask(), 1000);
	}

	class ScreenCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
					MainActivity.main.finish();
					finish();
				}
				if (!Utils.isScreenOn(manager)) {
					startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
					MainActivity.main.finish();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
}
