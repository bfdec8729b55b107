package com.example.daltenia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garrilor.dalteNia.R;

import java.util.Timer;

/**
 * Plays the vault video given as the "videoPath" extra, with the standard playback controls.
 */
public class VideoViewNEWActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		// The controls are anchored to the video view so they are placed over it. Playback starts
		// at once, without a tap.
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
		new Timer().schedule(new VaultScreenCheck(this), 1000);
	}
}
