/*
 * Starts the free and paid activities under Robolectric and checks what reaches the native engine.
 * In this run each engine call leaves one log line under the tag IxvorioEngine, such as
 * "NativeResize 800 480". The tests drive the GL view with hand-made MotionEvents, call the
 * renderer's callbacks directly, and compare engineCalls() in order. The static helpers start,
 * idle and click are shared with FullVersionTest. Work posted to the main thread runs only when a
 * test calls idle or idles the looper.
 */
package com.sollevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvorio.IxvorioPaidActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start of both editions and the engine's side: touch, GL, textures, the log. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Returns the messages in the order they were logged, so asserting on the whole list also
	 * checks the order of the calls.
	 */
	static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IxvorioEngine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	static IxvorioActivity start(Class<? extends IxvorioActivity> edition) {
		// setup() takes the activity through create, start and resume until it is visible, so the
		// unlock check in onCreate has already run.
		return Robolectric.buildActivity(edition).setup().get();
	}

	/** Runs what the main thread has queued, at most a hundred tasks, so an endless chain fails. */
	static void idle() {
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Clicks a button of the dialog shown last. */
	static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Clicks often post their follow-up work, such as a new dialog or an engine call, so the
		// queue is run before the caller checks anything.
		idle();
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single pointer, so its id is 0, as the expected "NativeTouchEvent 0 ..." lines show;
		// meta state is 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void freeEditionStartsLockedWithTheAdUnderTheFullScreenGLView() {
		IxvorioActivity activity = start(IxvorioActivity.class);
		// android.R.id.content holds the view given to setContentView, so its child 0 is the
		// FrameLayout built in onCreate.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		assertTrue(layout.getChildAt(0) instanceof IxvorioGLSurfaceView);
		// addView without params in a FrameLayout gives MATCH_PARENT, so the GL view fills the
		// screen under the ad.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().height);
		assertEquals(activity.adView, layout.getChildAt(1));
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertTrue(activity.FREE_VERSION);
		assertNotNull(activity.promoChecker);
		assertFalse(activity.HasUnlockedFullVersion());
	}

	@Test
	public void paidEditionStartsUnlockedWithoutTheAd() {
		IxvorioActivity activity = start(IxvorioPaidActivity.class);

		assertFalse(activity.FREE_VERSION);
		assertTrue(activity.HasUnlockedFullVersion());
		assertEquals(View.GONE, activity.adView.getVisibility());
	}

	@Test
	public void touchDownMoveUpReachesTheEngine() {
		IxvorioGLSurfaceView view = start(IxvorioActivity.class).mGLView;

		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 60));

		// Down sends the position, then the press. Move only sends the position. Up sends the
		// position, then the release, then clears all touches, because the last finger is gone.
		assertEquals(List.of("NativeTouchEvent 0 10.0 20.0", "NativeTouchScreen 0 1", "NativeTouchEvent 0 30.0 40.0",
				"NativeTouchEvent 0 50.0 60.0", "NativeTouchScreen 0 0", "NativeClearTouches"), engineCalls());
	}

	@Test
	public void secondFingerIsSentByItsIdAndOnlyTheLastUpOrACancelClears() {
		IxvorioGLSurfaceView view = start(IxvorioActivity.class).mGLView;
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 3;
		ids[1].id = 7;
		at[1].x = 5;
		at[1].y = 6;
		long now = SystemClock.uptimeMillis();
		// ACTION_POINTER_INDEX_SHIFT is 8, so index1 is 256 and both actions name pointer index 1,
		// whose id is 7 and whose position is (5, 6).
		int index1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		// The arguments after the coordinates are: meta state and button state 0, x and y
		// precision 1, then device, edge flags, source and flags, all 0.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | index1, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | index1, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The engine gets the pointer's id 7, not its index 1, and a pointer going up while
		// another finger stays down does not clear touches.
		assertEquals(List.of("NativeTouchEvent 7 5.0 6.0", "NativeTouchScreen 7 1", "NativeTouchEvent 7 5.0 6.0",
				"NativeTouchScreen 7 0"), engineCalls());

		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0));
		// Index 4 is the call right after the four above, which shows that a cancel clears all
		// touches at once.
		assertEquals("NativeClearTouches", engineCalls().get(4));
	}

	@Test
	public void tapsReachTheEngineThroughTheGestureDetector() {
		IxvorioGLSurfaceView view = start(IxvorioActivity.class).mGLView;
		long t = SystemClock.uptimeMillis();

		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
		// The second tap starts 150 ms after the first, within the double-tap timeout. Idling a
		// full second lets the single-tap confirmation timer run out, and a double tap must not
		// turn into a single tap when it does.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(engineCalls().contains("NativeOnDoubleTap"));
		assertFalse(engineCalls().contains("NativeOnSingleTap"));

		// Clears the log so the next check sees only the calls from the lone tap.
		ShadowLog.clear();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		// A single tap is reported only after the double-tap wait passes with no second tap, which
		// is why the looper is idled for a second.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(engineCalls().contains("NativeOnSingleTap"));
	}

	@Test
	public void rendererCallbacksAndSurfaceDestroyedReachTheEngine() {
		IxvorioGLSurfaceView view = start(IxvorioActivity.class).mGLView;

		// Null GL and config objects are enough for these callbacks to reach the engine.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 800, 480);
		view.mRenderer.onDrawFrame(null);
		// surfaceDestroyed comes through the view's holder callback rather than the renderer, and
		// it still ends in NativeDestroyGL.
		view.surfaceDestroyed(view.getHolder());

		assertEquals(List.of("NativeInitGL", "NativeResize 800 480", "NativeRender", "NativeDestroyGL"), engineCalls());
	}

	@Test
	public void textureOfAnAssetThatCannotBeOpenedIsZeroWithAWarning() {
		IxvorioRenderer renderer = start(IxvorioActivity.class).mGLView.mRenderer;
		// Plays the GL context: each texture it makes is named 7.
		renderer.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Every other GL call gets null back, which only works for methods that return
					// void.
					if (method.getName().equals("glGenTextures")) {
						((int[]) args[1])[0] = 7;
					}
					return null;
				}), null);

		// 0 is the failure result, distinct from the texture name 7 that the proxy hands out.
		assertEquals(0, renderer.CreateTexture("missing.png"));
		// Index 0 is NativeInitGL from onSurfaceCreated, so the first warning is at index 1.
		assertTrue(engineCalls().get(1).startsWith("NativeLogWarning Could not open asset: java.io.FileNotFoundException"));

		// A framework asset that opens but is no image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// By default Robolectric decodes any bytes into a placeholder bitmap. With invalid data no
		// longer allowed, the decode returns null, so the renderer's decode-failure path is
		// reached.
		assertEquals(0, renderer.CreateTexture("geoid_map/README.md"));
		assertEquals("NativeLogWarning Could not decode asset: geoid_map/README.md", engineCalls().get(2));
	}

	@Test
	public void sendLogStartsAnEmailChooserWithTheTextAndNoThanksStartsNothing() {
		IxvorioActivity activity = start(IxvorioActivity.class);

		activity.mGLView.mRenderer.RequestSendLog("texture failed");
		// RequestSendLog posts its dialog, so the queue must run before there is a dialog to
		// click.
		idle();
		click(DialogInterface.BUTTON_NEGATIVE);
		// getNextStartedActivity removes what it returns; null here means the refusal started no
		// Intent.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.mGLView.mRenderer.RequestSendLog("texture failed");
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the email Intent in EXTRA_INTENT, and the body is "Log:" and a
		// newline followed by the text passed in.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("Log:\ntexture failed", email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
