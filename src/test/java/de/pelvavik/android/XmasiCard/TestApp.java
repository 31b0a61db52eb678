/*
 * Helpers shared by the tests. A static block makes the first bitmap decode happen on the test
 * thread before any app thread decodes. contentServer() sends HTTP to the content server. menu()
 * resets the app's static state before building a fresh activity, and that order matters because
 * the new activity reads those fields. click, touch and waitFor drive the activity by running the
 * main looper after each step.
 */
package de.pelvavik.android.XmasiCard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import contentserver.ContentServer;
import host.LegacyMediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/** Test helper: the app keeps its state in static fields, so each test starts from a clean card. */
final class TestApp
{
	/**
	 * The controller of the activity that menu() built last; each call replaces it.
	 */
	static ActivityController<XmasiCard> controller;
	/**
	 * Port of the one server started; it stays null until the first contentServer() call.
	 */
	static String sProxyPort;

	// Robolectric's native graphics set up their JNI class constants on the first decode, and
	// two threads decoding at that moment abort the JVM ("JniConstants: Class not found"), while
	// a device has them before any app thread runs. One decode here comes first.
	static
	{
		try
		{
			File png = File.createTempFile("first", ".png");
			try (FileOutputStream out = new FileOutputStream(png))
			{
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			BitmapFactory.decodeFile(png.toString());
			png.delete();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Starts the content server stand-in once and points the proxy settings at it. */
	static void contentServer() throws IOException
	{
		if (sProxyPort == null)
			sProxyPort = String.valueOf(ContentServer.startAsProxy().getAddress().getPort());
		// The property is set on every call, so each test reaches the same server even if the
		// property was changed in between.
		System.setProperty("http.proxyPort", sProxyPort);
	}

	static XmasiCard menu()
	{
		// Every static the app keeps across activities is put back before building; otherwise the
		// new activity would start with the previous test's sets, selection and bars.
		XmasiCard.sAppState = XmasiCard.APPSTATE_TITLE;
		CardIllustrationSetBlueprint.mIllustrationSetVector.clear();
		DynamicCardIllustrationSetManager.removeAllIllustrationSets();
		CardDrawableObject.mCounterVector.clear();
		CardDrawableObject.mInvCounterVector.clear();
		BackgroundView.mBackgroundBlueprint = null;
		BackgroundView.mFrameBlueprint = null;
		BackgroundView.mDirectFileBackground = null;
		BackgroundView.sSelectedObject = null;
		BackgroundView.mCameraMode = false;
		BackgroundView.mHideObjects = false;
		BackgroundView.sSavedPath = "";
		BackgroundView.sSavedImage = null;
		GUIManager.sCurrentTopBar = GUIManager.TOPBAR_CATEGORYS;
		GUIManager.sCurrentContentScroll = GUIManager.CONTENTSCROLL_NONE;
		GUIManager.sCurrentBottomBar = GUIManager.BOTTOMBAR_NONE;
		LegacyMediaProvider.install();
		// Robolectric's setup() runs create, start, postCreate, resume and visible in turn.
		controller = Robolectric.buildActivity(XmasiCard.class).setup();
		return controller.get();
	}

	/** Opens the designer from the menu: R.id.CreateByCatButton or R.id.CreateBySetButton. */
	static XmasiCard designer(int menuButton)
	{
		XmasiCard activity = menu();
		click(activity, menuButton);
		return activity;
	}

	static void click(XmasiCard activity, int id)
	{
		click(activity.findViewById(id));
	}

	static void click(View view)
	{
		view.performClick();
		idle();
	}

	/** A touch on the card as the window delivers it, at a point of the card view. */
	static void touch(XmasiCard activity, int action, int x, int y)
	{
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		// Dispatched through FullLayout instead of the card view, so the event takes the same path
		// as a touch delivered by the window.
		activity.findViewById(R.id.FullLayout).dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(XmasiCard activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The image button of a content scroller entry: system buttons stand alone, previews sit beside a spinner. */
	static View scrollerButton(XmasiCard activity, int index)
	{
		View entry = ((ViewGroup) activity.findViewById(R.id.ContentScroller)).getChildAt(index);
		// Takes child 1 of a grouped entry, so the image button must stay second in its group.
		return entry instanceof ViewGroup ? ((ViewGroup) entry).getChildAt(1) : entry;
	}

	/** Runs the main looper until the condition holds, while worker threads go on. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 1000 rounds, each with a sleep of at least 10 ms, give worker threads about ten seconds
		// or more before the test fails.
		for (int i = 0; i < 1000; i++)
		{
			// Idling before each check lets results that worker threads posted to the main looper
			// run first.
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
