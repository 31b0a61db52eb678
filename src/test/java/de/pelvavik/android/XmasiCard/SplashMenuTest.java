/*
 * Checks how the main activity starts under Robolectric. Before each test, the static sAppState is
 * reset, because it outlives any activity, and a new activity is built and resumed. Each test then
 * moves on from the splash by running the looper's clock or by a tap. It reads the outcome from
 * sAppState, from the views present and from ShadowDialog's latest dialog.
 */
package de.pelvavik.android.XmasiCard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 1 and 2: the splash runs through to the main menu; the menu's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SplashMenuTest
{
	/**
	 * The current test's activity controller; its lifecycle steps and the activity itself are
	 * reached through it.
	 */
	ActivityController<XmasiCard> mController;

	@Before
	public void fromTheStart()
	{
		XmasiCard.sAppState = XmasiCard.APPSTATE_UNKNOWN;
		// Stops at resume; only the first test calls visible() before running the looper.
		mController = Robolectric.buildActivity(XmasiCard.class).create().start().resume();
	}

	@Test
	public void splashFadesInIdlesAndFadesOutToTheMenu()
	{
		XmasiCard activity = mController.get();
		assertEquals(XmasiCard.APPSTATE_SPLASH, XmasiCard.sAppState);
		assertNotNull(activity.findViewById(R.id.splashView));

		long start = SystemClock.uptimeMillis();
		mController.visible();
		// Idling runs the splash's delayed steps on Robolectric's clock, so 4500 ms or more of
		// uptime pass without real waiting.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(SystemClock.uptimeMillis() - start >= 4500);
		assertEquals(XmasiCard.APPSTATE_TITLE, XmasiCard.sAppState);
		// Once the menu is up, the splash view is gone from the view hierarchy.
		assertNull(activity.findViewById(R.id.splashView));
		assertNotNull(activity.findViewById(R.id.CreateByCatButton));
	}

	@Test
	public void tapOnSplashGoesToTheMenuAtOnce()
	{
		XmasiCard activity = mController.get();
		activity.findViewById(R.id.splashView).performClick();

		assertEquals(XmasiCard.APPSTATE_TITLE, XmasiCard.sAppState);
		assertNotNull(activity.findViewById(R.id.MoreAppsButton));
	}

	@Test
	public void sdWarningFromSplashOnlyWithoutSdCard()
	{
		// Nothing has mounted the card before this tap, so leaving the splash raises the warning
		// with its close button.
		mController.get().findViewById(R.id.splashView).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertNotNull(warning.findViewById(R.id.CloseButton));
		assertTrue(warning.isShowing());

		ShadowDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The state is set back to splash, because the warning belongs to leaving the splash; with
		// the card mounted, showMenue must raise no dialog.
		XmasiCard.sAppState = XmasiCard.APPSTATE_SPLASH;
		mController.get().showMenue();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void infoButtonOpensAndClosesTheInfoDialog()
	{
		XmasiCard activity = mController.get();
		activity.findViewById(R.id.splashView).performClick();
		// Reset so the SD warning raised by the tap is not taken for the info dialog.
		ShadowDialog.reset();

		activity.findViewById(R.id.InfoButton).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.findViewById(R.id.CloseButton).performClick();
		assertFalse(info.isShowing());
	}
}
