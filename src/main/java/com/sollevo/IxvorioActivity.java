/*
 * Runs the free edition and is the base of the paid one. onCreate builds a frame with the GL view
 * filling it and the ad banner laid over its bottom, then applies the unlock state once. The full
 * version counts as unlocked when FREE_VERSION is false, when the promo checker reports an active
 * promo, or when a share stored less than TRIAL_LENGTH milliseconds ago is still running. Settings
 * menus are dialogs whose picks go straight to the native engine. Sharing through FacebookHandler
 * ends in IxvorioHasBeenShared, which stores the time and hides the ad.
 */
package com.sollevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

/**
 * The free edition's activity and the base of the paid one: hosts the engine's GL view, the ad
 * banner and the dialogs, and decides whether the full version is unlocked.
 */
public class IxvorioActivity extends Activity
{
	static
	{
		// Runs once when the class loads, before any native method here can be called; if the
		// library cannot be found, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("ixvorio");
	}

	// Sharing the game unlocks the full version for this long, in milliseconds.
	static final long TRIAL_LENGTH = 3 * 24 * 60 * 60 * 1000L;
	/**
	 * Preference key for the wall-clock time of the last share, in milliseconds;
	 * IxvorioHasBeenShared writes it and QueryFullVersionTimeLeft reads it.
	 */
	static final String SHARE_TIME = "share_time";

	// The menus of dialogs 2 to 6, in that order.
	private static final int[] MENU_TITLES = { R.string.size, R.string.tail_size, R.string.num_particles, R.string.time, R.string.color_mode };
	/**
	 * Paired with MENU_TITLES by index. Dialog id 4, for example, uses index 2, which is the
	 * particle count title and its choices.
	 */
	private static final int[] MENU_CHOICES = { R.array.sizes, R.array.tail_sizes, R.array.num_particles, R.array.times, R.array.color_modes };

	/**
	 * True here, and the paid edition's tests expect it to be false. When it is false,
	 * HasUnlockedFullVersion returns true without asking the promo checker or reading the stored
	 * share.
	 */
	public boolean FREE_VERSION = true;
	AppGratuitaChecker promoChecker;
	AdView adView;
	Dialog mBuyDialog;
	/**
	 * Made together with the activity, so onActivityResult can forward to it even before any share
	 * was started.
	 */
	FacebookHandler mFacebookHandler = new FacebookHandler();
	IxvorioGLSurfaceView mGLView;

	//--------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must exist before the SetIsFullVersion call below, because in the free edition
		// HasUnlockedFullVersion asks it.
		promoChecker = new AppGratuitaChecker(this);

		mGLView = new IxvorioGLSurfaceView(this);
		adView = new AdView(this);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGLView);
		// Added second, so it is drawn over the GL view; WRAP_CONTENT height with BOTTOM gravity
		// keeps it a strip along the bottom edge.
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);

		// Passes true for updateViews, so the ad's visibility matches the unlock state at start,
		// including a share or promo stored in an earlier run.
		SetIsFullVersion(HasUnlockedFullVersion(), true);
	}

	//--------------------------------------------------------------------------------------------
	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
	}

	//--------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
	}

	//--------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the share started from dialog 8 receive the result of any activity it launched.
		mFacebookHandler.onActivityResult(requestCode, resultCode, data);
	}

	//--------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// The locked free edition offers the full version before it exits.
		if (FREE_VERSION && !HasUnlockedFullVersion())
			BuyDialogBuilder.CreateDialog(this, true).show();
		else
			ShutDownApp();
	}

	//--------------------------------------------------------------------------------------------
	public Dialog CreateDialog(final int id)
	{
		// Ids 1 and 8 are special cases. Every other id must be 2 to 6, because it indexes
		// MENU_TITLES and MENU_CHOICES at id - 2; any other value throws
		// ArrayIndexOutOfBoundsException.
		if (id == 1)
			return AboutDialogBuilder.CreateDialog(this);

		if (id == 8)
		{
			return new AlertDialog.Builder(this)
					.setTitle(R.string.try_for_free)
					.setMessage(R.string.share_to_try)
					.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The qualified this is the activity, not the click listener, so the
							// handler gets the activity it works with.
							mFacebookHandler.Start(IxvorioActivity.this);
						}
					})
					.setNegativeButton(R.string.no_thanks, null)
					.create();
		}

		// Dialogs 2 to 6 list the choices of one setting; the picked index goes to the engine.
		return new AlertDialog.Builder(this)
				.setTitle(MENU_TITLES[id - 2])
				.setItems(MENU_CHOICES[id - 2], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// id is captured from the final parameter, and which is the tapped row.
						// Picking the third entry of the time menu (id 5) therefore sends
						// NativeSetTime(2).
						switch (id)
						{
							case 2: NativeSetSize(which); break;
							case 3: NativeSetTailSize(which); break;
							case 4: NativeSetNumParticles(which); break;
							case 5: NativeSetTime(which); break;
							// Only id 6 gets here, because any id above 6 other than 8 has already
							// failed on the array lookup.
							default: NativeSetColorMode(which); break;
						}
					}
				})
				.create();
	}

	//--------------------------------------------------------------------------------------------
	public void ToggleConnectLines()
	{
		NativeToggleConnectLines();
	}

	//--------------------------------------------------------------------------------------------
	public boolean HasUnlockedFullVersion()
	{
		// Evaluated left to right with short-circuiting: the paid edition never consults the
		// checker, and the stored share is read only when no promo is active.
		return !FREE_VERSION || promoChecker.IsPromoActive() || QueryFullVersionTimeLeft() > 0;
	}

	//--------------------------------------------------------------------------------------------
	public long QueryFullVersionTimeLeft()
	{
		// With no share stored the time is 0, long past, so the result is negative.
		long shareTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(SHARE_TIME, 0);
		// Example: a share at time S, with now at S plus one day, leaves three days minus one day,
		// which is 172,800,000 ms. Exactly TRIAL_LENGTH after S the result is 0, and 0 already
		// counts as locked.
		return shareTime + TRIAL_LENGTH - System.currentTimeMillis();
	}

	//--------------------------------------------------------------------------------------------
	public void IxvorioHasBeenShared()
	{
		// commit writes the time before it returns, so a restart right after still finds the
		// share.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putLong(SHARE_TIME, System.currentTimeMillis()).commit();
		// Both arguments are true, so the ad is hidden and About is closed at once, without
		// waiting for a restart.
		SetIsFullVersion(true, true);
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * With updateViews set, the ad shows only while locked, and unlocking closes About, whose
	 * buttons offer what is now unlocked. Callers that did both themselves pass false.
	 */
	public void SetIsFullVersion(boolean isFullVersion, boolean updateViews)
	{
		// isFullVersion is used only inside this branch, so a call with updateViews false changes
		// nothing.
		if (updateViews)
		{
			adView.setVisibility(isFullVersion ? View.GONE : View.VISIBLE);
			if (isFullVersion)
				AboutDialogBuilder.CloseDialog();
		}
	}

	//--------------------------------------------------------------------------------------------
	public void ShutDownApp()
	{
		finish();
	}

	//---------------------------------------
	private native void NativeSetSize(int size);
	/**
	 * Each setter takes the index picked in its menu, counted from 0; how the engine reads that
	 * index is up to the native side.
	 */
	private native void NativeSetTailSize(int tailSize);
	private native void NativeSetNumParticles(int numParticles);
	private native void NativeSetTime(int time);
	private native void NativeSetColorMode(int colorMode);
	private native void NativeToggleConnectLines();
}
