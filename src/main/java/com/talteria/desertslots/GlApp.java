/*
 * Builds the cheer MediaPlayer and a GlRenderer, shows the renderer in a GLSurfaceView and sends
 * every touch through a GestureDetector. A confirmed single tap starts the reels and a double tap
 * finishes the activity. Pause and resume are passed on to the view, so its render thread stops
 * and starts with the activity.
 */
package com.talteria.desertslots;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The game's activity: shows the GL view, loads the cheer sound, spins on a tap and exits on a
 * double tap.
 */
public class GlApp extends Activity {
	/**
	 * Static, so it can be reached without a reference to the activity; it is replaced on each
	 * onCreate.
	 */
	public static MediaPlayer cheerAudio;
	GLSurfaceView glview;
	GlRenderer renderer;
	GestureDetector gestures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cheerAudio = MediaPlayer.create(this, R.raw.cheer);
		renderer = new GlRenderer(this);
		glview = new GLSurfaceView(this);
		glview.setRenderer(renderer);
		setContentView(glview);
		gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			// A confirmed single tap fires only once the double-tap timeout passes without a
			// second tap, so a double tap never also spins.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				renderer.startrolling();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				finish();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView needs these lifecycle calls from its activity to pause and resume its
		// rendering thread.
		glview.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glview.onResume();
	}
}
