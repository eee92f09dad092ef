/*
 * Plays the file named by the "videoPath" extra in a VideoView and loops it by restarting on
 * completion. It toasts the file name when playback starts and a message when playback fails.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoActivity extends Activity {
	
	private VideoView video;
	private String videoPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		videoPath = getIntent().getExtras().getString("videoPath");
		
		video = (VideoView) findViewById(R.id.video);
		
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast toast = Toast.makeText(VideoActivity.this, getString(R.string.video_file_selected_not_valid), Toast.LENGTH_SHORT);
				toast.show();
				// Returning true marks the error as handled; MediaPlayer then skips the completion
				// callback, so a failed video is not restarted.
				return true;
			}
		});
		
		video.setVideoPath(videoPath);
		
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting on completion is what makes the video loop.
				video.start();
				video.requestFocus();
			}
		});
		
		// The last "/" segment is the file name; a path without "/" yields the whole string.
		String[] split = videoPath.split("/");
		
		Toast toast = Toast.makeText(this, split[split.length -1], Toast.LENGTH_SHORT);
		toast.show();
		video.start();
		video.requestFocus();
	}
	
	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}

}
