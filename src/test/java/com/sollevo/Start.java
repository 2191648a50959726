package com.sollevo;

import android.view.View;
import android.view.ViewGroup;

import com.ixvorio.IxvorioPaidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays Android, builds the free edition (or the paid one with
 * -Dedition=paid) up to visible, plays the GL thread's first frame, and prints what the screen
 * holds and the engine's calls. Run with: mvn test -Dtest=Start [-Dedition=paid]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Class<? extends IxvorioActivity> edition = "paid".equals(System.getProperty("edition"))
				? IxvorioPaidActivity.class : IxvorioActivity.class;
		IxvorioActivity activity = Robolectric.buildActivity(edition).setup().get();
		activity.mGLView.mRenderer.onSurfaceCreated(null, null);
		activity.mGLView.mRenderer.onSurfaceChanged(null, 1080, 1920);
		activity.mGLView.mRenderer.onDrawFrame(null);

		System.out.println(activity.getClass().getSimpleName() + ", FREE_VERSION " + activity.FREE_VERSION
				+ ", unlocked " + activity.HasUnlockedFullVersion());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IxvorioEngine")) {
			System.out.println("engine: " + item.msg);
		}
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getVisibility() == View.VISIBLE ? " (shows)" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
