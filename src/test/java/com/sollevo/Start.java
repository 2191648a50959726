/*
 * Prints a trace of the app step by step instead of asserting anything. After setup it feeds the
 * renderer a created surface, a 1080 by 1920 size and one frame, then prints the edition and the
 * visible view tree. Before each step it finds the topmost showing dialog; after the step it runs
 * the main queue and prints the unlock state, the ad, the toast, the started activity and the
 * dialog's texts.
 */
package com.sollevo;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvorio.IxvorioPaidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays Android, builds the free edition (or the paid one with
 * -Dedition=paid) up to visible, plays the GL thread's first frame, and prints what the screen
 * holds and the engine's calls. Each of -Dsteps, comma separated, is then done in turn: a method
 * of the GL view that the engine calls ("engine:OpenAboutMenu", "engine:ToggleConnectLines"...),
 * "back", "type:" and a coupon code, or the label of what to tap on the dialog that shows.
 * Run with: mvn test -Dtest=Start [-Dedition=paid] [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Class<? extends IxvorioActivity> edition = "paid".equals(System.getProperty("edition"))
				? IxvorioPaidActivity.class : IxvorioActivity.class;
		IxvorioActivity activity = Robolectric.buildActivity(edition).setup().get();
		activity.mGLView.mRenderer.onSurfaceCreated(null, null);
		activity.mGLView.mRenderer.onSurfaceChanged(null, 1080, 1920);
		activity.mGLView.mRenderer.onDrawFrame(null);

		System.out.println(activity.getClass().getSimpleName() + ", FREE_VERSION " + activity.FREE_VERSION
				+ ", unlocked " + activity.HasUnlockedFullVersion());
		print(activity.findViewById(android.R.id.content), "");

		// With -Dsteps unset, the split gives a single empty step, which the loop skips.
		for (String step : System.getProperty("steps", "").split(",")) {
			// Taken before the step, so typing and tapping act on the dialog showing at that
			// moment; "type:" with no dialog throws NullPointerException.
			Dialog dialog = topDialog();
			if (step.isEmpty()) {
				continue;
			} else if (step.equals("back") && dialog != null) {
				// Back goes to the top dialog first, as on a device, and reaches the activity only
				// when no dialog is showing.
				dialog.onBackPressed();
			} else if (step.equals("back")) {
				activity.onBackPressed();
			} else if (step.startsWith("type:")) {
				((EditText) dialog.findViewById(R.id.coupon)).setText(step.substring(5));
			} else if (step.startsWith("engine:")) {
				// getMethod with no parameter types finds only public methods that take no
				// arguments; any other name throws NoSuchMethodException.
				IxvorioGLSurfaceView.class.getMethod(step.substring(7)).invoke(activity.mGLView);
			} else {
				tap(laidOut(dialog), step);
			}
			// ToggleConnectLines posts from a thread of its own.
			Thread.sleep(200);
			EngineTest.idle();

			dialog = topDialog();
			System.out.println("> " + step + ": unlocked " + activity.HasUnlockedFullVersion()
					+ ", ad " + (activity.adView.getVisibility() == View.VISIBLE ? "shows" : "hidden")
					+ ", toast " + ShadowToast.getTextOfLatestToast()
					+ ", started " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()
					+ ", finishing " + activity.isFinishing());
			// Resets the toast so the next step prints only its own toast, or null; the started
			// activity above was already popped when printed.
			ShadowToast.reset();
			if (dialog != null) {
				System.out.println("  dialog:" + texts(laidOut(dialog)));
			}
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IxvorioEngine")) {
			System.out.println("engine: " + item.msg);
		}
	}

	/** The dialog a player sees: the last shown that is still showing. */
	private static Dialog topDialog() {
		// The shadow keeps dismissed dialogs in this list too, so it is scanned from the newest
		// for one that is still showing.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Lays the dialog out on a 1080 by 1920 screen, so that its lists hold their items. */
	private static View laidOut(Dialog dialog) {
		View view = dialog.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		// Without measure and layout, an AlertDialog's ListView creates no rows, so tap and texts
		// would miss the menu items.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private static boolean tap(View view, String label) {
		// Searches depth first, so the first visible matching text in view order is the one
		// tapped.
		if (view.isShown() && view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			if (view.getParent() instanceof ListView) {
				ListView list = (ListView) view.getParent();
				// A list row is clicked through performItemClick so that the list's item listener
				// runs, which is what setItems menus use; performClick on the row would not reach
				// it.
				list.performItemClick(view, list.getPositionForView(view), 0);
			} else {
				view.performClick();
			}
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	private static String texts(View view) {
		// Collects every visible text under the view, depth first, each written as " [text]".
		String texts = view.isShown() && view instanceof TextView ? " [" + ((TextView) view).getText() + "]" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	private static void print(View view, String indent) {
		// Hidden views are skipped along with their children, except the ad, which is printed
		// marked as hidden so the tree shows when it is gone.
		if (!view.isShown() && !(view instanceof com.google.android.gms.ads.AdView)) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName() + (view.isShown() ? "" : " (hidden)"));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
