/*
 * Tests VideoActivity the way the game drives it: play starts it from a SiriusActivity with
 * VideoActivity.PlayVideo, builds the activity from the started intent and then reports its
 * surface as created, as Android would. ShadowMediaPlayer treats every source as a 3000 ms clip,
 * and a descriptor source is named by its first eleven bytes, so the test can see which asset was
 * opened. Each test ends with the activity finishing and requesting the videoactivity animation on
 * exit.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renrotec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	ActivityController<VideoActivity> controller;
	VideoActivity video;
	SurfaceView surface;

	@Before
	public void mediaInfo() {
		// MediaInfo takes a duration of 3000 ms and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A descriptor's data source is named by the first bytes that it points at.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// Eleven bytes is the length of the name compared against later, "placeholder".
			ByteBuffer start = ByteBuffer.allocate(11);
			try {
				// A positional read at offset, which leaves the descriptor's own position
				// unchanged.
				new FileInputStream(fd).getChannel().read(start, offset);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return new String(start.array(), StandardCharsets.UTF_8);
		});
	}

	/** The game plays a video; Android starts VideoActivity and then creates its surface. */
	void play(String path, boolean skip) {
		SiriusActivity game = Robolectric.buildActivity(SiriusActivity.class).setup().get();
		VideoActivity.PlayVideo(game, path, skip);
		// Starting the video must request the videoactivity animation as its enter transition.
		assertEquals(R.anim.videoactivity, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
		// Builds VideoActivity from the exact intent the game sent, so the path and skip flag
		// arrive as PlayVideo packed them.
		controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		video = controller.get();
		surface = (SurfaceView) video.findViewById(R.id.surfaceview);
		surface(true);
	}

	/** Android creates or destroys the surface as the window shows or hides. */
	void surface(boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Iterates a copy, so a callback that adds or removes callbacks while it runs cannot break
		// the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	void assertClosed() {
		assertTrue(video.isFinishing());
		assertEquals(R.anim.videoactivity, shadowOf(video).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void playsTheAssetInLandscapeAndClosesWhenDone() {
		play("intro.mp4", false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		ShadowMediaPlayer player = shadowOf(video.mediaplayer);
		assertEquals(State.STARTED, player.getState());
		// The opened asset's first eleven bytes read placeholder, which is what toDataSource is
		// compared with.
		assertEquals(DataSource.toDataSource("placeholder"), player.getDataSource());

		// Back is consumed; like a tap with skipping off, it does not close the activity, as the
		// isFinishing check shows.
		assertTrue(video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		surface.performClick();
		controller.pause();
		assertEquals(State.PAUSED, player.getState());
		controller.resume();
		assertEquals(State.STARTED, player.getState());
		assertFalse(video.isFinishing());

		// Home and back: the surface is made again, and the same player goes on playing.
		MediaPlayer playing = video.mediaplayer;
		// Going home stops the activity and its surface is destroyed; coming back restarts it and
		// creates a new surface.
		controller.pause().stop();
		surface(false);
		controller.restart().start().resume();
		surface(true);
		// The same player carries on; no new one is made for the new surface.
		assertSame(playing, video.mediaplayer);
		assertEquals(State.STARTED, player.getState());

		// Moving the looper on 3 seconds reaches the end of the 3000 ms clip, and completion
		// closes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertClosed();
		controller.pause().stop().destroy();
		// Destroying the activity clears its player reference.
		assertNull(video.mediaplayer);
	}

	@Test
	public void tapClosesWhenSkippingIsOn() {
		play("intro.mp4", true);
		// With skipping on, a single tap closes the activity.
		surface.performClick();
		assertClosed();
	}

	@Test
	public void errorOrMissingAssetCloses() {
		// The activity still starts for an asset that does not exist, but closes at once.
		play("missing.mp4", false);
		assertClosed();

		play("intro.mp4", false);
		// Each play builds a new game and video activity; here a player error with what 1 and
		// extra 0 closes the video.
		shadowOf(video.mediaplayer).invokeErrorListener(1, 0);
		assertClosed();
	}
}
