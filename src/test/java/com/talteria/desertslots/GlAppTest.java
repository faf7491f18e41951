/*
 * Robolectric runs GlApp through its lifecycle, and each test then calls the renderer's callbacks
 * directly with a GL10 proxy that logs every call as a name-and-arguments string in calls. The
 * proxy passes each call on to StubGl, which numbers textures from 1. Taps go in through
 * dispatchTouchEvent, and the assertions read the log and the SlotMachine's fields. Each test gets
 * a fresh activity from launch, and its surface is already created, so textures 1 to 5 are taken.
 */
package com.talteria.desertslots;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** What a player does, run as a player runs it, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GlAppTest {
	ActivityController<GlApp> controller;
	GlApp app;
	SlotMachine sm;
	List<String> calls = new ArrayList<>();
	GL10 gl;

	@Before
	public void launch() {
		// Registers the cheer resource's URI with ShadowMediaPlayer: 300 ms long, no preparation
		// delay, so MediaPlayer.create can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talteria.desertslots/" + R.raw.cheer),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		controller = Robolectric.buildActivity(GlApp.class).setup();
		app = controller.get();
		GL10 stub = StubGl.create();
		// Records each GL call with its arguments, then hands it to the stand-in.
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			calls.add(method.getName() + Arrays.toString(args));
			return method.invoke(stub, args);
		});
		// Called by hand, since the test runs no GL thread; sm is read from the renderer only
		// after this call.
		app.renderer.onSurfaceCreated(gl, null);
		sm = app.renderer.slotmachine;
	}

	/**
	 * Times are millisecond offsets from one down time: even entries are DOWN and odd ones UP, all
	 * at (100,100). Idling the looper lets the detector's delayed single-tap confirmation fire, so
	 * (0,50) is one tap and (0,50,150,200) is a double tap.
	 */
	void touch(long... times) {
		long down = SystemClock.uptimeMillis();
		for (int ctr = 0; ctr < times.length; ++ctr)
			app.dispatchTouchEvent(MotionEvent.obtain(down, down + times[ctr], ctr % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Matches the proxy's log format, e.g. "glBindTexture[3553, 2]" for texture 2.
	 */
	static String bind(int texture) {
		return "glBindTexture[" + GL10.GL_TEXTURE_2D + ", " + texture + "]";
	}

	String lastBound() {
		// Keeps the last glBindTexture in the log; get() throws if nothing was bound.
		return calls.stream().filter(call -> call.startsWith("glBindTexture")).reduce((first, second) -> second).get();
	}

	/** The five texture names, from the first one generated, reach what draws with them. */
	void assertHandedOn(int first) {
		// StubGl hands out consecutive names, so these five must come from one run of generation,
		// in this order.
		assertArrayEquals(new int[] {first, first + 1, first + 2, first + 3, first + 4},
				new int[] {sm.backtexture, sm.reeltexture, sm.thefont.mytexture, GlRenderer.thereelblur, GlRenderer.sandOverlay});
	}

	@Test
	public void start() {
		assertNotNull(GlApp.cheerAudio);
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		// mRenderer is GLSurfaceView's private field, read by reflection.
		assertSame(app.renderer, ReflectionHelpers.getField(view, "mRenderer"));
		int[] ids = {R.drawable.background, R.drawable.thereely, R.drawable.myfonty, R.drawable.thereelyblurr, R.drawable.desert5};
		String[] names = {"background", "thereely", "myfonty", "thereelyblurr", "desert5"};
		for (int ctr = 0; ctr < 5; ++ctr)
			assertEquals(names[ctr], app.getResources().getResourceEntryName(ids[ctr]));
		app.renderer.onSurfaceChanged(gl, 480, 320);
		// Cleared so that only calls from the drawn frame are checked.
		calls.clear();
		app.renderer.onDrawFrame(gl);
		assertHandedOn(1);
		// An idle frame binds every texture except 4, the blurred reel.
		for (int texture = 1; texture <= 5; ++texture)
			assertEquals(texture != 4, calls.contains(bind(texture)));
		// Five reels of sixteen strips; every quad, reel strip and glyph is handed to GL from the start
		// of native-order direct buffers, the only kind a device's pointer calls take.
		assertEquals(80, calls.stream().filter(call -> call.startsWith("glVertexPointer[3")).count());
		// "DirectFloatBufferU" is how a direct buffer in native byte order prints; the trailing
		// space keeps pos=0 from matching pos=01.
		assertTrue(calls.stream().filter(call -> call.contains("Pointer")).allMatch(call -> call.contains("DirectFloatBufferU[pos=0 ")));
	}

	@Test
	public void spin() {
		// Set nonzero to show that a spin resets it.
		sm.lastwin = 100;
		touch(0, 50);
		// Starting credit is 2000 (see exit) and a spin costs 25, giving 1975.
		assertEquals(1975, sm.money);
		assertEquals(0, sm.lastwin);
		for (int velocity : sm.velocities)
			assertTrue(velocity >= 10 && velocity <= 19);
		// A tap while the reels move charges nothing more.
		touch(0, 50);
		assertEquals(1975, sm.money);
		calls.clear();
		app.renderer.onDrawFrame(gl);
		assertEquals(bind(4), lastBound());
		// Steps the physics directly rather than waiting on frame time.
		while (sm.ismoving())
			sm.physicsproc();
		calls.clear();
		app.renderer.onDrawFrame(gl);
		assertEquals(bind(2), lastBound());
	}

	@Test
	public void payout() {
		// Every cell shows face 3, so any stop gives five of a kind.
		for (Reel reel : sm.reels)
			Arrays.fill(reel.permutation, (char) 3);
		touch(0, 50);
		while (sm.ismoving()) {
			assertEquals(1975, sm.money);
			sm.physicsproc();
		}
		// The win is credited on the step after the reels stop, not before.
		sm.physicsproc();
		assertEquals(1975 + 20000, sm.money);
		assertEquals(20000, sm.lastwin);
		assertTrue(GlApp.cheerAudio.isPlaying());
	}

	@Test
	public void creditsAndLastWin() {
		List<String> strings = new ArrayList<>();
		// Records each string drawn through the font before passing it on.
		sm.thefont = new Texfont() {
			@Override
			public void spacestring(String text, float x, float y, float width, float height, float spacing, GL10 gl) {
				strings.add(text);
				super.spacestring(text, x, y, width, height, spacing, gl);
			}
		};
		app.renderer.onDrawFrame(gl);
		// Credits of 2000 print as "$20.00", so money counts cents.
		assertEquals(Arrays.asList("Touch screen to play", "Doubletap to exit", "Credits: $20.00", "Last win: $0.00"), strings);
	}

	@Test
	public void reels() {
		boolean shuffled = false;
		for (Reel reel : sm.reels) {
			char[] sorted = reel.permutation.clone();
			Arrays.sort(sorted);
			// The sorted copy must be 0 to 7, so each reel is a permutation of eight faces.
			assertArrayEquals(new char[] {0, 1, 2, 3, 4, 5, 6, 7}, sorted);
			// The chance that all five reels come out sorted is (1/40320)^5.
			shuffled |= !Arrays.equals(sorted, reel.permutation);
			assertEquals(reel.permutation[1], reel.getvalue(100));
		}
		assertTrue(shuffled);
	}

	@Test
	public void exit() {
		// The second press comes 100 ms after the first release, inside the double-tap timeout;
		// money staying at 2000 shows no spin took place.
		touch(0, 50, 150, 200);
		assertTrue(app.isFinishing());
		assertEquals(2000, sm.money);
	}

	@Implements(GLSurfaceView.class)
	public static class ShadowPausedView extends ShadowGLSurfaceView {
		boolean paused;

		@Implementation
		protected void onPause() {
			paused = true;
		}

		@Implementation
		protected void onResume() {
			paused = false;
		}
	}

	@Test
	@Config(shadows = ShadowPausedView.class)
	public void screenChanges() {
		app.renderer.onSurfaceChanged(gl, 480, 0);
		// A zero height is expected to reach the viewport as 1.
		assertTrue(calls.contains("glViewport[0, 0, 480, 1]"));
		assertTrue(calls.stream().anyMatch(call -> call.startsWith("glFrustumf")));
		app.renderer.onDrawFrame(gl);
		// A second surface creation must generate textures again; StubGl carries on from 6.
		app.renderer.onSurfaceCreated(gl, null);
		app.renderer.onDrawFrame(gl);
		assertHandedOn(6);
		ShadowPausedView view = Shadow.extract(app.glview);
		controller.pause();
		assertTrue(view.paused);
		controller.resume();
		assertFalse(view.paused);
	}

	@Test
	public void checkwinPaysRunsFromTheLeft() {
		// getvalue(0) reads permutation[7], so each row sets the faces checkwin reads. Runs from
		// reel 0 pay 100, 500, 2500 and 20000 for two to five matching faces; a run that starts
		// later pays 0.
		int[][] faces = {{1, 1, 2, 3, 4}, {1, 1, 1, 2, 3}, {1, 1, 1, 1, 2}, {1, 1, 1, 1, 1}, {2, 1, 1, 1, 1}, {1, 2, 3, 4, 5}};
		int[] pays = {100, 500, 2500, 20000, 0, 0};
		for (int ctr = 0; ctr < faces.length; ++ctr) {
			// Reset so that money holds this case's pay alone.
			sm.money = 0;
			for (int reel = 0; reel < 5; ++reel)
				sm.reels[reel].permutation[7] = (char) faces[ctr][reel];
			sm.checkwin();
			assertEquals(pays[ctr], sm.money);
			assertEquals(pays[ctr], sm.lastwin);
		}
	}

	@Test
	public void physicsStopsOnFacesAndSlowsLeftToRight() {
		for (int spin = 0; spin < 20; ++spin) {
			sm.roll();
			while (sm.ismoving()) {
				int[] before = sm.velocities.clone();
				sm.physicsproc();
				// While the reel to the left still moves, this reel keeps its speed, so the reels
				// stop from left to right.
				for (int reel = 1; reel < 5; ++reel)
					if (sm.velocities[reel - 1] > 0)
						assertEquals(before[reel], sm.velocities[reel]);
			}
			for (int position : sm.positions)
				assertEquals(0, position % 45);
		}
	}

	@Test
	public void frameLoopRunsPhysicsAt25PerSecond() throws InterruptedException {
		int[] steps = {0};
		app.renderer.slotmachine = new SlotMachine() {
			@Override
			public void physicsproc() {
				++steps[0];
			}
		};
		long start = System.currentTimeMillis();
		app.renderer.onDrawFrame(gl);
		// The first frame only sets the clock.
		assertEquals(0, steps[0]);
		Thread.sleep(220);
		app.renderer.onDrawFrame(gl);
		// At 25 steps a second each step takes 40 ms, so 220 ms gives at least 5; the upper bound
		// uses the real elapsed time, e.g. 230 ms allows 5.
		assertTrue(steps[0] >= 5 && steps[0] <= (System.currentTimeMillis() - start) * 25 / 1000);
	}

	@Test
	public void texfontMapsBothCasesDigitsAndPunctuation() {
		char[] map = sm.thefont.charmap;
		// Both cases share a cell; digits start at 32.
		assertEquals(0, map['a']);
		assertEquals(0, map['A']);
		assertEquals(25, map['z']);
		assertEquals(25, map['Z']);
		assertEquals(32, map['0']);
		assertEquals(41, map['9']);
		assertEquals(27, map[' ']);
		assertEquals(48, map['.']);
		assertEquals(49, map['$']);
		assertEquals(52, map[':']);
	}

	@Test
	public void reelFacesMapToShuffledCells() {
		Reel reel = sm.reels[0];
		assertEquals(reel.permutation[7], reel.getvalue(0));
		assertEquals(reel.permutation[0], reel.getvalue(405));
		// 0.375 of eight rows is row 3, so the expected value is cell permutation[3] plus a .008
		// inset, over 8.
		assertEquals((reel.permutation[3] + .008f) / 8, reel.getYtexture(.375f), .0001f);
	}
}
