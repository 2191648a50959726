/*
 * Checks the unlock paths end to end on the free and paid activities. It covers the About dialog's
 * buttons and the store links they start, and the settings menus along with the toast shown in
 * their place while locked. It also covers the buy dialog on back, coupon codes, the stored share
 * time and the Facebook share. State is set in the app's default shared preferences before start,
 * so onCreate and the promo checker read it. Results are read from the Robolectric shadows of
 * dialogs, toasts and started activities.
 */
package com.sollevo;

import static com.sollevo.EngineTest.click;
import static com.sollevo.EngineTest.engineCalls;
import static com.sollevo.EngineTest.idle;
import static com.sollevo.EngineTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;
import com.ixvorio.IxvorioPaidActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the full version unlocks, and the ways to it: About, menus, buying, coupons, sharing. */
@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

	private static SharedPreferences preferences() {
		// Default preferences belong to the application, so these are the same ones
		// IxvorioActivity reads and writes through its own context.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Dialog about(IxvorioActivity activity) {
		// OpenAboutMenu posts its work, hence the idle before reading the latest dialog.
		activity.mGLView.OpenAboutMenu();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String startedLink(IxvorioActivity activity) {
		// Pops the next started Intent, so each call checks one link, and it throws
		// NullPointerException if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void aboutInTheLockedFreeEditionRatesTheFreeListingAndOffersTheTrial() {
		IxvorioActivity activity = start(IxvorioActivity.class);
		Dialog about = about(activity);

		// While locked, Rate leads to the free listing; the trial and the paid edition below lead
		// to the paid listing instead.
		about.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.arashifree", startedLink(activity));
		about.findViewById(R.id.more_apps).performClick();
		assertEquals("market://search?q=pub:ExamplePublisher", startedLink(activity));
		assertEquals(View.VISIBLE, about.findViewById(R.id.coupon_button).getVisibility());
		Button tryButton = about.findViewById(R.id.try_for_free);
		assertEquals(activity.getString(R.string.try_for_free), tryButton.getText().toString());
		// Opens the share offer, which is the dialog with the share_to_try message.
		tryButton.performClick();
		assertEquals(activity.getString(R.string.share_to_try), latestMessage());
	}

	@Test
	public void aboutDuringTheTrialOffersToBuyAndThePaidEditionOffersNothing() {
		// A share stored now leaves the full TRIAL_LENGTH, so this free activity starts unlocked.
		preferences().edit().putLong(IxvorioActivity.SHARE_TIME, System.currentTimeMillis()).commit();
		IxvorioActivity activity = start(IxvorioActivity.class);
		Button tryButton = about(activity).findViewById(R.id.try_for_free);

		// During the trial the same button is relabelled and leads to the paid listing.
		assertEquals(activity.getString(R.string.buy_full_version), tryButton.getText().toString());
		tryButton.performClick();
		assertEquals("market://details?id=com.ixvorio", startedLink(activity));

		IxvorioActivity paid = start(IxvorioPaidActivity.class);
		Dialog about = about(paid);
		about.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.ixvorio", startedLink(paid));
		// The paid edition hides both the trial button and the coupon button.
		assertEquals(View.GONE, about.findViewById(R.id.try_for_free).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.coupon_button).getVisibility());
	}

	@Test
	public void eachSettingsMenuSendsItsPickToTheEngineWhenUnlocked() {
		// The paid edition is unlocked, so every menu opens instead of showing the locked toast.
		IxvorioGLSurfaceView view = start(IxvorioPaidActivity.class).mGLView;
		Runnable[] menus = { view::OpenSizeMenu, view::OpenTailSizeMenu, view::OpenNumParticlesMenu, view::OpenTimeMenu,
				view::OpenColorModeMenu };

		for (Runnable menu : menus) {
			menu.run();
			idle();
			// Row 2 is the third choice, and the engine gets that index unchanged, as in
			// "NativeSetSize 2".
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		}

		assertEquals(List.of("NativeSetSize 2", "NativeSetTailSize 2", "NativeSetNumParticles 2", "NativeSetTime 2",
				"NativeSetColorMode 2"), engineCalls());
	}

	@Test
	public void connectLinesTogglesTheEngineWhenUnlocked() throws InterruptedException {
		start(IxvorioPaidActivity.class).mGLView.ToggleConnectLines();

		// The toggle is posted from another thread, so this polls up to 500 times at 10 ms each,
		// five seconds in all. It runs the main queue on each pass until the first engine call
		// appears.
		for (int i = 0; i < 500 && engineCalls().isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}

		assertEquals(List.of("NativeToggleConnectLines"), engineCalls());
	}

	@Test
	public void menusAndConnectLinesOnlyShowTheToastWhenLocked() throws InterruptedException {
		IxvorioActivity activity = start(IxvorioActivity.class);

		activity.mGLView.OpenSizeMenu();
		idle();
		// While locked no dialog is built at all, and nothing else in this test showed one, so the
		// latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(activity.getString(R.string.only_available_in_full), ShadowToast.getTextOfLatestToast());

		// Drops the first toast, so the wait below ends only on the toast from the toggle.
		ShadowToast.reset();
		activity.mGLView.ToggleConnectLines();
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(activity.getString(R.string.only_available_in_full), ShadowToast.getTextOfLatestToast());
		// Neither the blocked size menu nor the locked toggle reached any native call.
		assertTrue(engineCalls().isEmpty());
	}

	@Test
	public void backInTheLockedFreeEditionOffersToBuyAndBothBuyAndExitLeave() {
		IxvorioActivity activity = start(IxvorioActivity.class);
		activity.onBackPressed();
		// Back shows mBuyDialog and keeps the activity alive until a button is chosen.
		assertSame(activity.mBuyDialog, ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
		// The negative button finishes the activity.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		IxvorioActivity buyer = start(IxvorioActivity.class);
		buyer.onBackPressed();
		// Buying starts the paid listing and also finishes the activity.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ixvorio", startedLink(buyer));
		assertTrue(buyer.isFinishing());
	}

	@Test
	public void buyDialogsTryForFreeOpensTheShareOffer() {
		IxvorioActivity activity = start(IxvorioActivity.class);
		activity.onBackPressed();

		activity.mBuyDialog.findViewById(R.id.try_for_free).performClick();

		// The buy dialog is dismissed before the share offer appears, and the activity stays open.
		assertFalse(activity.mBuyDialog.isShowing());
		assertEquals(activity.getString(R.string.share_to_try), latestMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backInThePaidEditionExits() {
		IxvorioActivity activity = start(IxvorioPaidActivity.class);

		activity.onBackPressed();

		// Unlocked editions skip the buy dialog, so no dialog was shown at all.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void couponCodeIsRefusedOutsideItsWindowAndWhenEmpty() {
		IxvorioActivity activity = start(IxvorioActivity.class);

		// The same activity tries both codes, opening About and then the coupon dialog afresh on
		// each pass.
		for (String code : new String[] { "APPGRATUITA", "" }) {
			about(activity).findViewById(R.id.coupon_button).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.coupon)).setText(code);
			click(DialogInterface.BUTTON_POSITIVE);

			// Each code ends in the invalid_code message, with the stored flag still false and the
			// activity still locked.
			assertEquals(activity.getString(R.string.invalid_code), latestMessage());
			assertFalse(preferences().getBoolean(AppGratuitaChecker.APPGRATUITA, false));
			assertFalse(activity.HasUnlockedFullVersion());
		}
	}

	@Test
	public void anExpiredStoredCodeIsClearedWithTheNoticeAndLocks() {
		// Stores the promo flag as if a code had been accepted in an earlier run, before the
		// activity starts and checks it.
		preferences().edit().putBoolean(AppGratuitaChecker.APPGRATUITA, true).commit();

		IxvorioActivity activity = start(IxvorioActivity.class);

		assertEquals(activity.getString(R.string.appgratuita_ended), latestMessage());
		// Read with a default of true, so passing proves the key was written false rather than
		// removed.
		assertFalse(preferences().getBoolean(AppGratuitaChecker.APPGRATUITA, true));
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}

	@Test
	public void sharingUnlocksForTheTrialAcrossARestartUntilItEnds() {
		IxvorioActivity activity = start(IxvorioActivity.class);
		// Dialog 8 is the share offer, and its positive button starts FacebookHandler with this
		// activity.
		activity.CreateDialog(8).show();

		click(DialogInterface.BUTTON_POSITIVE);

		assertTrue(activity.HasUnlockedFullVersion());
		long left = activity.QueryFullVersionTimeLeft();
		// Just shared, so the time left is close to TRIAL_LENGTH and never above it.
		assertTrue(left > 0 && left <= IxvorioActivity.TRIAL_LENGTH);
		assertEquals(View.GONE, activity.adView.getVisibility());

		// A new activity reads the stored share time, so the unlock survives a restart.
		IxvorioActivity restarted = start(IxvorioActivity.class);
		assertTrue(restarted.HasUnlockedFullVersion());
		assertEquals(View.GONE, restarted.adView.getVisibility());

		// A share TRIAL_LENGTH plus 1 ms ago gives shareTime + TRIAL_LENGTH - now of -1 or less,
		// so the trial has just ended.
		preferences().edit().putLong(IxvorioActivity.SHARE_TIME,
				System.currentTimeMillis() - IxvorioActivity.TRIAL_LENGTH - 1).commit();
		IxvorioActivity ended = start(IxvorioActivity.class);
		assertFalse(ended.HasUnlockedFullVersion());
		assertEquals(View.VISIBLE, ended.adView.getVisibility());

		// A session left neither opened nor closed is opened by the share too.
		Session.setActiveSession(new Session(ended));
		ended.CreateDialog(8).show();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ended.HasUnlockedFullVersion());
	}

	@Test
	public void aRefusedPostShowsTheErrorAndASessionExceptionTheException() {
		IxvorioActivity activity = start(IxvorioActivity.class);
		FacebookHandler handler = activity.mFacebookHandler;
		// Set directly, because this test calls shareToWall without going through the share offer.
		handler.mActivity = activity;
		Session notOpened = new Session(activity);

		// The Graph service here refuses a post from a session that is not open, and the reply is
		// posted to the main thread, hence the idle.
		handler.shareToWall(notOpened);
		idle();
		// The request error's message is shown as it is, and a refused post does not unlock.
		assertEquals("The session is not open.", latestMessage());
		assertFalse(activity.HasUnlockedFullVersion());

		// A state change that carries an exception shows the exception's message.
		handler.onSessionStateChange(notOpened, SessionState.CLOSED, new Exception("Login failed"));
		assertEquals("Login failed", latestMessage());
	}
}
