/*
 * Robolectric tests that start MainActivity, reach each light screen through its button or the
 * options dialog, then build that screen from the intent MainActivity started and check what it
 * shows or plays. option clicks through the dialog and returns that intent, and open checks that
 * it names the expected class before running the screen through setup. Colours are read from the
 * ColorDrawable background of the screen's single content view. Candle's timing is driven by
 * advancing the main looper's clock, while the police surface is sampled with real sleeps because
 * its frames come from its own thread.
 */
package com.dalnolin.powerfulLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalnolin.flashlight.bright.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

	MainActivity main;

	@Before
	public void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a button of the options dialog and returns the screen that it starts. */
	Intent option(int button) {
		// getLatestDialog picks the dialog this click showed, so the button is looked up in it.
		main.findViewById(R.id.btnOptions).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// getNextStartedActivity also removes the intent from the queue, so a second call returns
		// the next started screen, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> ActivityController<T> open(Intent started, Class<T> screen) {
		// Comparing class names makes a wrong screen fail here, with both names shown, before
		// setup runs it.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup();
	}

	static View content(Activity a) {
		// android.R.id.content is the frame that holds what setContentView was given, so child 0
		// is each screen's own view.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static int colour(Activity a) {
		// Throws ClassCastException when the background is not a plain colour drawable.
		return ((ColorDrawable) content(a).getBackground()).getColor();
	}

	static void idleFor(long millis) {
		// Moves the main looper's clock forward, running every post and postDelayed that falls due
		// in that time, such as Candle's recolours.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void whiteScreenButtonOpensWhiteLight() {
		main.findViewById(R.id.btnWhiteScreen).performClick();
		White white = open(shadowOf(main).getNextStartedActivity(), White.class).get();
		int flags = white.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Color.WHITE, colour(white));
	}

	@Test
	public void optionsOpensDialogAndShowsInterstitialOnceLoaded() {
		main.findViewById(R.id.btnOptions).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		assertTrue(options.findViewById(R.id.btnCandle).isShown());
		// The load answer that InterstitialAd.loadAd posts to the main looper is still queued
		// here, so nothing may be shown until idle() delivers it.
		assertFalse(MainActivityTest.logged("AdMob", "interstitial show YOUR_ADMOB_INTERSTITIAL_ID"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainActivityTest.logged("AdMob", "interstitial show YOUR_ADMOB_INTERSTITIAL_ID"));
	}

	@Test
	public void colorButtonOpensColorPickWhereTouchesPickColours() {
		ColorPick pick = open(option(R.id.btnColor), ColorPick.class).get();
		// For a 320-pixel-wide view these touches give hues 11.25 and 225, so the background must
		// change between them.
		pick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		int left = colour(pick);
		pick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
		assertTrue(left != colour(pick));
	}

	@Test
	public void hornButtonOpensHornThatSoundsWhileOpen() {
		ActivityController<Horn> horn = open(option(R.id.btnHorn), Horn.class);
		// setup runs onResume, which starts one tone; pausing releases it and resuming starts a
		// second, so the played list grows to 2.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		horn.pause().resume();
		assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void policeButtonOpensSurfaceSwappingRedAndBlue() throws Exception {
		Police police = open(option(R.id.btnPolice), Police.class).get();
		PoliceSurface surface = (PoliceSurface) content(police);
		// With screenHeight 800, the bitmaps must be 80 tall, topY 400 - 80 = 320 and bottomY 400.
		float middle = MainActivity.screenHeight / 2;
		assertEquals(Math.round(MainActivity.screenHeight / 10), surface.redBitmap.getHeight());
		assertEquals(middle - surface.blueBitmap.getHeight(), surface.topY, 0);
		assertEquals(middle, surface.bottomY, 0);
		Set<Boolean> frames = new HashSet<>();
		// Samples firstFrame 12 times, 50 ms apart; seeing both true and false shows the surface's
		// own thread is swapping frames.
		for (int i = 0; i < 12; i++, Thread.sleep(50))
			frames.add(surface.firstFrame);
		assertEquals(2, frames.size());
		// The thread must still be alive 100 ms after resume with a holder that passes the
		// validity check but gives no canvas; pause then ends it.
		surface.mSurfaceHolder = MainActivityTest.lostAtLock();
		surface.resume();
		Thread.sleep(100);
		assertTrue(surface.mThread.isAlive());
		surface.pause();
	}

	@Test
	public void candleButtonOpensWarmFlickerThatStopsOnPause() {
		ActivityController<Candle> candle = open(option(R.id.btnCandle), Candle.class);
		Set<Integer> colours = new HashSet<>();
		// Ten samples 200 ms apart span 2 s of looper time against 60..179 ms between recolours,
		// so more than one colour is expected.
		for (int i = 0; i < 10; i++, idleFor(200))
			colours.add(colour(candle.get()));
		assertTrue(colours.size() > 1);
		for (int c : colours)
			assertTrue(Color.red(c) == 255 && Color.green(c) > Color.blue(c));
		candle.pause();
		int paused = colour(candle.get());
		// With the pending recolour removed by pause, a second of looper time must leave the
		// colour unchanged.
		idleFor(1000);
		assertEquals(paused, colour(candle.get()));
	}
}
