/*
 * The server, the media provider and the mounted card are set up before the activity is built, so
 * its creation already sees them. Two seconds of looper time then pass before the whole decor view
 * is drawn into a bitmap of its laid-out size.
 */
package de.pelvavik.android.XmasiCard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import contentserver.ContentServer;
import host.LegacyMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * The app's start here (README): Robolectric hosts the main activity with the SD card mounted and
 * the content server stand-in running, lets the splash run through to the main menu, writes a
 * screenshot to target/screenshot.png and prints which screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	/**
	 * Looked up with sAppState as the index, so the names must follow the order of the app's state
	 * numbers; a state past the end throws.
	 */
	static final String[] SCREENS = { "unknown", "splash screen", "main menu", "more sets", "more apps", "designer" };

	@Test
	public void start() throws Exception
	{
		ContentServer.startAsProxy();
		LegacyMediaProvider.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		XmasiCard activity = Robolectric.buildActivity(XmasiCard.class).setup().get();
		// Only two seconds pass, less than the 4500 ms or more that SplashMenuTest measures before
		// the menu appears.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

		View screen = activity.getWindow().getDecorView();
		settle(screen);
		// Relies on the layout done by setup(); a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen showing: " + SCREENS[XmasiCard.sAppState] + " (screenshot: target/screenshot.png)");
	}

	/** The host draws no more frames once idle, which can leave a fade mid-way; a person sees it settled. */
	static void settle(View view)
	{
		// Recurses through every child, because an animation can sit on any view in the tree.
		view.clearAnimation();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				settle(((ViewGroup) view).getChildAt(i));
	}
}
