package com.jaldevex.wanjuzonghui.widget.videoview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jaldevex.wanjuzonghui.R;

/**
 * Plays the stream of the "videourl" extra full screen, with the standard play controls; closes
 * when the video ends.
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		VideoView video = (VideoView) findViewById(R.id.videoview);
		video.setMediaController(new MediaController(this));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end of playback closes the screen and returns to the one that opened it.
				finish();
			}
		});
		// The "videourl" extra is required, since Uri.parse throws on null.
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("videourl")));
		// VideoView holds this start until the stream is prepared.
		video.start();
	}
}
