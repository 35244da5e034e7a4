/*
 * Robolectric tests of MainActivity's start-up with and without a flash or back camera, the torch
 * and blink strip, the camera button, ads, the remote flag read through ParseQuery, and the back
 * key. Torch changes land off the test thread, so tests poll with waitFor until a.cam,
 * a.runningThread or the camera's flash mode reach the expected state, failing after five seconds.
 * logged and lostAtLock are also used by LightScreensTest. Server data comes from a temp
 * properties file named by a system property, which startWithServer sets and noServerData clears
 * after every test.
 */
package com.dalnolin.powerfulLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnolin.flashlight.bright.R;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void steadyLevel() {
		// The level is a static that strip touches write, so a test that left 7 behind would make
		// the next test's torch blink instead of staying steady.
		MainActivity.amountBlinkInitial = 0;
	}

	@After
	public void noServerData() {
		// Without this, a later test's MainActivity would read the previous test's data file
		// through ParseQuery.
		System.clearProperty(ParseQuery.DATA_FILE);
	}

	static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static int image(ImageButton button) {
		// Gives the drawable resource the button's image was created from, for comparison with
		// R.drawable.on and R.drawable.off.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	static boolean torchOn(MainActivity a) {
		Camera cam = a.cam;
		// A null cam counts as off; otherwise the torch is on only when the camera's current
		// parameters report FLASH_MODE_TORCH.
		return cam != null && Camera.Parameters.FLASH_MODE_TORCH.equals(cam.getParameters().getFlashMode());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 2 ms; once the 5 s deadline passes with the condition still false, the
		// assert fails with "timed out".
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	static boolean logged(String tag, String message) {
		// Matches whole messages exactly, across everything logged under the tag in this test so
		// far.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}

	/** A holder whose surface is valid when checked but gone when its canvas is locked. */
	static SurfaceHolder lostAtLock() {
		// Only getSurface is overridden, so the validity check passes while locking keeps
		// FakeSurfaceHolder's own behaviour of giving no canvas.
		Surface valid = new Surface(new SurfaceTexture(0));
		return new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return valid;
			}
		};
	}

	@Implements(Camera.class)
	public static class NoBackCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	public void startWithFlashPutsStripOnTop() {
		MainActivity a = start().get();
		// With a flash the blink strip must be topSurface's first child, and tf, the typeface
		// ScrollSurface draws its digits with, must be loaded.
		assertSame(a.surfaceView, ((LinearLayout) a.findViewById(R.id.topSurface)).getChildAt(0));
		assertNotNull(MainActivity.tf);
		View white = a.findViewById(R.id.btnWhiteScreen);
		assertTrue(white.isShown() && white.isEnabled());
	}

	@Test
	public void startWithoutFlashHidesWhiteScreenAndOnOffOpensWhite() {
		// Storing parameters without both flash keys, then releasing, makes the camera that
		// MainActivity opens next report no flash.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.remove("flash-mode");
		params.remove("flash-mode-values");
		camera.setParameters(params);
		camera.release();
		MainActivity a = start().get();
		View white = a.findViewById(R.id.btnWhiteScreen);
		// Without a flash the white-screen button is hidden and disabled, no strip is added, and
		// On/Off opens White instead of a torch.
		assertEquals(View.INVISIBLE, white.getVisibility());
		assertFalse(white.isEnabled());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.topSurface)).getChildCount());
		a.findViewById(R.id.btnOnOff).performClick();
		assertEquals(White.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = NoBackCamera.class)
	public void startWithoutBackCameraHidesWhiteScreen() {
		// A null from Camera.open must also disable the white-screen button.
		assertFalse(start().get().findViewById(R.id.btnWhiteScreen).isEnabled());
	}

	@Test
	public void onOffHoldsTorchThenReleasesCamera() throws Exception {
		MainActivity a = start().get();
		ImageButton onOff = a.findViewById(R.id.btnOnOff);
		onOff.performClick();
		// The icon changes at click time, before the torch is on, so it is checked first and the
		// torch is waited for.
		assertEquals(R.drawable.on, image(onOff));
		waitFor(() -> torchOn(a));
		Camera cam = a.cam;
		// Held long enough for BlinkTask's loop to run hot before it is told to stop.
		Thread.sleep(300);
		onOff.performClick();
		assertEquals(R.drawable.off, image(onOff));
		// runningThread turning false marks the end of the torch thread, after which its camera
		// must be released and cam cleared.
		waitFor(() -> !a.runningThread.get());
		assertTrue(shadowOf(cam).isReleased());
		assertNull(a.cam);
	}

	@Test
	public void stripTouchSetsLevelAndTorchBlinksUntilStopped() throws Exception {
		MainActivity a = start().get();
		ScrollSurface strip = a.surfaceView;
		// x = 0 lands in cell 0; x = width - 1 gives just under 8, so 7: with width 320, 319 * 8 /
		// 320 = 7.975, cut to 7.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
		assertEquals(0, MainActivity.amountBlinkInitial);
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, strip.getWidth() - 1, 5, 0));
		assertEquals(7, MainActivity.amountBlinkInitial);
		a.findViewById(R.id.btnOnOff).performClick();
		waitFor(() -> torchOn(a));
		Camera first = a.cam;
		// At level 7 the blink shows as the first camera released while a different camera holds
		// the torch on.
		waitFor(() -> shadowOf(first).isReleased() && torchOn(a) && a.cam != first);
		a.findViewById(R.id.btnOnOff).performClick();
		waitFor(() -> !a.runningThread.get());
		assertNull(a.cam);
	}

	@Test
	public void cameraButtonStartsCaptureAppOrLogs() {
		MainActivity a = start().get();
		View camera = a.findViewById(R.id.btnCamera);
		camera.performClick();
		// With no app for the capture intent nothing is started and the failure is logged under
		// the tag ERROR.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("ERROR").get(0).msg.startsWith("Unable to launch camera"));

		// Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category; the
		// next click must start that component directly with ACTION_MAIN rather than the capture
		// action.
		ComponentName app = new ComponentName("org.example.camera", "org.example.camera.Shoot");
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.addActivityIfNotPresent(app);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(app, capture);
		camera.performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(app, started.getComponent());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
	}

	@Test
	public void pauseTurnsTorchOffAndResumeRestartsStrip() throws Exception {
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		ImageButton onOff = a.findViewById(R.id.btnOnOff);
		onOff.performClick();
		waitFor(() -> torchOn(a));
		Camera cam = a.cam;
		// Pausing must switch the icon to off, stop the strip thread before returning, since
		// ScrollSurface.pause joins it, and end the torch thread, releasing its camera.
		c.pause();
		assertEquals(R.drawable.off, image(onOff));
		assertFalse(a.surfaceView.mThread.isAlive());
		waitFor(() -> !a.runningThread.get());
		assertTrue(shadowOf(cam).isReleased());
		// After resume the new strip thread must survive 100 ms of frames whose lock gives no
		// canvas.
		a.surfaceView.mSurfaceHolder = lostAtLock();
		c.resume();
		Thread.sleep(100);
		assertTrue(a.surfaceView.mThread.isAlive());
	}

	@Test
	public void bannersLoadAndFacebookBannerGoesWithActivity() {
		ActivityController<MainActivity> c = start();
		// Both banners are checked through the lines the ad classes log; the Facebook banner must
		// be the last child of mainLayoutTop.
		assertTrue(logged("AdMob", "banner loadAd"));
		RelativeLayout top = c.get().findViewById(R.id.mainLayoutTop);
		assertTrue(top.getChildAt(top.getChildCount() - 1) instanceof com.facebook.ads.AdView);
		assertTrue(logged("FacebookAds", "loadAd YOUR_FACEBOOK_PLACEMENT_ID"));
		// Destroying the activity must reach the Facebook banner, logged with its placement id.
		c.pause().stop().destroy();
		assertTrue(logged("FacebookAds", "destroy YOUR_FACEBOOK_PLACEMENT_ID"));
	}

	static ActivityController<MainActivity> startWithServer(String data) throws Exception {
		// Writes the properties text to a temp file and points ParseQuery at it; idle() then
		// delivers the query answer that ParseQuery posts to the main looper.
		File file = File.createTempFile("parse", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), data.getBytes());
		System.setProperty(ParseQuery.DATA_FILE, file.getPath());
		ActivityController<MainActivity> c = start();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static boolean checkedServer(MainActivity a) {
		// Reads chkServer from the activity's private preferences, false when never written.
		return a.getPreferences(Context.MODE_PRIVATE).getBoolean("chkServer", false);
	}

	@Test
	public void serverFlagPicksMediationAndStoresCheck() throws Exception {
		// The data holds no object under the id MainActivity asks for, so the query fails: the
		// failure is logged, Supersonic is never started and chkServer stays unset.
		MainActivity missing = startWithServer("tablaWood.other.G1=0").get();
		assertTrue(logged("NO HUBO CONEXION", "NO FUNCO"));
		assertTrue(ShadowLog.getLogsForTag("Supersonic").isEmpty());
		assertFalse(checkedServer(missing));

		// With G1 = 0 Supersonic starts and gets onResume after a pause and resume, and chkServer
		// is still not stored.
		ActivityController<MainActivity> zero = startWithServer("tablaWood.MVi2TmrBw7.G1=0");
		assertTrue(logged("Supersonic", "reportAppStarted"));
		zero.pause().resume();
		assertTrue(logged("Supersonic", "onResume"));
		assertFalse(checkedServer(zero.get()));

		// With G1 = 2 chkServer is stored as true.
		assertTrue(checkedServer(startWithServer("tablaWood.MVi2TmrBw7.G1=2").get()));
	}

	@Test
	public void backOpensHomeThenExits() {
		MainActivity a = start().get();
		// Allows every permission but turns System.exit into a SecurityException that carries the
		// status, so the exit can be seen without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			// onBackPressed must exit with status 0; the home intent checked afterwards shows the
			// launcher was started before that exit.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
