/*
 * Plays a packaged video asset full-screen in landscape and closes itself when playback ends,
 * fails, or is tapped while skipping is enabled. PlayVideo stores the asset path and skip flag in
 * static fields, then launches the activity. onCreate registers for surface callbacks, and
 * surfaceCreated marks the holder ready and calls VideoPlay, which builds the MediaPlayer.
 * Lifecycle callbacks pause, resume and release that player, and completion, error and skip all
 * share one finish-with-transition path.
 */
package com.renrotec.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.renrotec.R;

import java.io.FileDescriptor;
import java.io.IOException;

public class VideoActivity  extends Activity implements OnClickListener, SurfaceHolder.Callback, OnCompletionListener, OnErrorListener {
	static final int kREQUEST_CODE = 1;
	/**
	 * Static so PlayVideo can hand the path to the new instance without Intent extras; while it is
	 * null, VideoPlay never creates a player.
	 */
	static String videopath = null;
	static boolean skipenable = false;
	protected SurfaceHolder holder;
	/**
	 * VideoPlay checks this, so the player is built only after surfaceCreated has supplied a
	 * usable holder; onCreate resets it for each new instance.
	 */
	protected boolean holderready = false;
	protected MediaPlayer mediaplayer;
	
	
	// Utility call to play a video
	public static void PlayVideo(Activity curractivity, String _videopath, boolean _skipenable) {
		videopath = _videopath;
		skipenable = _skipenable;
		
		Intent intent = new Intent(curractivity, VideoActivity.class);
		curractivity.startActivity(intent);
		
		// The same animation is used for entering and leaving, matching the calls in onCompletion
		// and onError.
		curractivity.overridePendingTransition(R.anim.videoactivity, R.anim.videoactivity);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		
		holderready = false;
		super.onCreate(savedInstance);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.videoactivity);
	
		SurfaceView sv = (SurfaceView) findViewById(R.id.surfaceview);
		sv.setOnClickListener(this);
		
		holder = sv.getHolder();
		holder.addCallback(this); 
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mediaplayer != null) {
			mediaplayer.release();
			mediaplayer = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mediaplayer != null) {
			mediaplayer.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaplayer != null) {
			// On the first resume the player is still null, because it is created only once the
			// surface exists, so this restarts playback only after a pause.
			mediaplayer.start();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (mediaplayer != null) {
			mediaplayer.pause();
		}
	}
	
	void VideoPlay() {
		if (holderready && videopath != null) {
			if (mediaplayer != null) {
				// The surface is created again when the screen returns; the running player takes it
				// and keeps its place.
				mediaplayer.setDisplay(holder);
				return;
			}
			
			mediaplayer = new MediaPlayer();
			mediaplayer.setOnCompletionListener(this);
			mediaplayer.setOnErrorListener(this);

            try {
				// The asset descriptor can cover a region inside the packaged file, so the offset
				// and length passed to setDataSource are needed to select just the video's bytes.
				AssetFileDescriptor afd = getAssets().openFd(videopath);			
				FileDescriptor fileDescriptor = afd.getFileDescriptor();
            	
            	Log.d("SiriusActivity", fileDescriptor.toString());
                mediaplayer.reset();
                mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaplayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaplayer.setDisplay(holder);
                mediaplayer.prepare();
                mediaplayer.start();
            } catch (IOException e) {
                
            	// A failure to open or prepare closes the activity, as a playback error does.
            	Log.d("SiriusVideoActivity Error", e.toString());
            	onError(mediaplayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
	}
	
	// Surface Holder callbacks
	@Override
	public void surfaceCreated(SurfaceHolder _holder) {
		// This is called internally by android, presumably after OnCreate and after the window is showing and the holder setup properly.
		this.holder = _holder;
		
		Log.d("SiriusActivity", "surfaceCreated");
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.holder.setFixedSize(1280, 720);
		holderready = true;
		
		VideoPlay();		//Play the video once the holder is ready
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("SiriusActivity", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("SiriusActivity", "surfaceDestroyed");
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
		
		overridePendingTransition(R.anim.videoactivity, R.anim.videoactivity);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		
		overridePendingTransition(R.anim.videoactivity, R.anim.videoactivity);
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so playback cannot be left with it; other keys return false without
		// reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return  true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
        if (skipenable) {
        	// Skipping reuses the completion path; onCompletion ignores its argument, so a tap
        	// before the player exists still finishes.
        	onCompletion(mediaplayer);
        }
	}
}
