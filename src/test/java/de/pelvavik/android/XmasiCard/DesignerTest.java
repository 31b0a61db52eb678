/*
 * Drives the card designer through its menu buttons under Robolectric with native graphics, then
 * checks which bars show, what the static state on BackgroundView,
 * DynamicCardIllustrationSetManager and XmasiCard holds, and what colour the drawn card has. Each
 * test starts from designer(...) with the button for by-category or by-set mode. The content
 * scroller puts fixed entries in front of the loaded content, so the scroller indexes the tests
 * tap matter. Two helpers turn drawing into checkable numbers: cardPixel renders the card view
 * into a bitmap and reads its centre, and assertRect compares the rectangle that
 * fitBitmapWithMatrix leaves in mConvertRect.
 */
package de.pelvavik.android.XmasiCard;

import static de.pelvavik.android.XmasiCard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Jobs 3-9, 16, 17 and 23: the designer as the menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerTest
{
	@Test
	public void byCategoryHasEverySetsContentAndTheGeneralToolBar()
	{
		// By category, every set's content is loaded at once, so each vector holds the total over
		// all sets and the sets bar stays hidden.
		XmasiCard activity = designer(R.id.CreateByCatButton);

		assertTrue(shows(activity, R.id.GeneralToolBar));
		assertFalse(shows(activity, R.id.SetsToolBar));
		assertEquals(3, DynamicCardIllustrationSetManager.mBackgroundVector.size());
		assertEquals(1, DynamicCardIllustrationSetManager.mFrameVector.size());
		assertEquals(2, DynamicCardIllustrationSetManager.mObjectSetVector.size());
		assertEquals(1 + 4, DynamicCardIllustrationSetManager.mFontVector.size());
	}

	@Test
	public void bySetLoadsTheTappedSetAndBackUnloadsIt()
	{
		// By set, the designer first lists the sets in SetScroller, each button carrying its
		// preview as background; nothing is loaded until one is tapped.
		XmasiCard activity = designer(R.id.CreateBySetButton);
		ViewGroup sets = (ViewGroup) activity.findViewById(R.id.SetScroller);
		assertTrue(shows(activity, R.id.SetsToolBar));
		assertEquals(1, sets.getChildCount());
		assertNotNull(sets.getChildAt(0).getBackground());

		// Tapping the only set loads its content and swaps the sets bar for the general toolbar.
		click(sets.getChildAt(0));
		assertTrue(shows(activity, R.id.GeneralToolBar));
		assertFalse(shows(activity, R.id.SetsToolBar));
		assertEquals(2, DynamicCardIllustrationSetManager.mObjectSetVector.size());

		// In set mode the exit button unloads the set and goes straight back to the set list, with
		// no question asked, unlike the category mode in
		// exitAsksNoStaysYesClearsAndReturnsToTheMenu.
		click(activity, R.id.ExitCatButton);
		assertTrue(shows(activity, R.id.SetsToolBar));
		assertFalse(shows(activity, R.id.GeneralToolBar));
		assertTrue(DynamicCardIllustrationSetManager.mObjectSetVector.isEmpty());
	}

	@Test
	public void backgroundScrollerLoadsPreviewsAndATapSetsTheBackground() throws Exception
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.BGButton);

		// camera, album, colouring, then the portrait and either-way backgrounds
		ViewGroup scroller = (ViewGroup) activity.findViewById(R.id.ContentScroller);
		assertTrue(shows(activity, R.id.ContentScroller));
		// Three fixed entries (0 to 2) plus two backgrounds give five children, so indexes 3 and 4
		// are backgrounds.
		assertEquals(5, scroller.getChildCount());
		// A preview button turns visible only once its preview has loaded, so the test waits
		// before tapping; the file check then shows that loading put the background into the cache
		// directory.
		waitFor(() -> scrollerButton(activity, 4).getVisibility() == ViewGroup.VISIBLE);
		assertTrue(new File(activity.getCacheDir(), "IllustrationSets/Classic/Backgrounds/vertical/forest.png").exists());

		click(scrollerButton(activity, 4));
		assertEquals("forest", BackgroundView.mBackgroundBlueprint.mName);
		assertEquals(Color.rgb(0x2e, 0x7d, 0x32), cardPixel(activity));
	}

	@Test
	public void aMissingImageLeavesNoPreviewCacheFileBehind() throws Exception
	{
		XmasiCard activity = menu();
		File image = new File(activity.getFilesDir(), "late.png");
		// loadBitmap accepts a path with no file behind it, and its preview is then empty.
		SharedBitmapSystem.SharedBitmap shared = SharedBitmapSystem.loadBitmap(image.getPath());
		assertNull(shared.getPreviewBitmap().getBitmap());

		// once the image is there, its preview loads
		OutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Clearing mPreviewBitmap makes the next getPreviewBitmap load again; a non-null result
		// shows the failed first attempt left nothing cached in place of the image.
		shared.mPreviewBitmap = null;
		assertNotNull(shared.getPreviewBitmap().getBitmap());
	}

	@Test
	public void colouringBarsTintTheBackground()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.BGButton);
		// A background has to be chosen first (index 3), then index 2 opens the colouring bar,
		// which takes the scroller's place.
		click(scrollerButton(activity, 3));
		click(scrollerButton(activity, 2));
		assertTrue(shows(activity, R.id.BGColoringBottomBar));
		assertFalse(shows(activity, R.id.ContentScroller));

		// hue 120, full saturation (bar at 0) and brightness: pure green keeps only the green channel
		((SeekBar) activity.findViewById(R.id.BGHueBar)).setProgress(120);
		((SeekBar) activity.findViewById(R.id.BGSatBar)).setProgress(0);
		// ColorMatrix is stored as 4x5 row-major, so 0, 6 and 12 are the red, green and blue
		// scales on the diagonal: 0, 1, 0 for pure green.
		float[] matrix = BackgroundView.sBGColorMatrix.getArray();
		assertEquals(0f, matrix[0], 0.001f);
		assertEquals(1f, matrix[6], 0.001f);
		assertEquals(0f, matrix[12], 0.001f);
		assertEquals(Color.rgb(0, 0xca, 0), cardPixel(activity));

		click(activity, R.id.CloseBGColoring);
		assertFalse(shows(activity, R.id.BGColoringBottomBar));
	}

	@Test
	public void albumPicksAnImageThatBecomesTheBackground() throws Exception
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.BGButton);
		click(scrollerButton(activity, 1));

		// The album entry starts a chooser for a result, and the wrapped intent asks for any
		// image.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent asked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());

		// the gallery's part: an image in MediaStore, handed back as the result
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap image = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.MAGENTA);
		OutputStream out = activity.getContentResolver().openOutputStream(photo);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivering the result with the new URI makes the activity load that image as the card's
		// direct file background; its 30-pixel width and magenta centre show it is the one drawn.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

		assertEquals(30, BackgroundView.mDirectFileBackground.getWidth());
		assertEquals(Color.MAGENTA, cardPixel(activity));
	}

	@Test
	public void cameraPreviewTakesAPictureAndCloses()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		Preview preview = (Preview) activity.findViewById(R.id.CamSurface);
		// Calling surfaceCreated by hand gives the preview a camera; withoutACameraTheWarningShows
		// skips this and gets the warning instead.
		preview.surfaceCreated(preview.getHolder());
		click(activity, R.id.BGButton);
		click(scrollerButton(activity, 0));

		assertTrue(BackgroundView.mCameraMode);
		assertTrue(shows(activity, R.id.CameraToolBar));
		assertFalse(shows(activity, R.id.GeneralToolBar));
		click(activity, R.id.ToggleObjectsButton);
		assertTrue(BackgroundView.mHideObjects);

		// Taking the picture leaves camera mode and also clears mHideObjects, so hidden objects
		// come back with the general toolbar.
		click(activity, R.id.TakePictureButton);
		assertFalse(BackgroundView.mCameraMode);
		assertFalse(BackgroundView.mHideObjects);
		assertTrue(shows(activity, R.id.GeneralToolBar));
		assertFalse(shows(activity, R.id.CameraToolBar));
	}

	@Test
	public void withoutACameraTheWarningShows()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.BGButton);
		// Resetting first makes getLatestDialog return only a dialog that this tap opens.
		ShadowDialog.reset();
		click(scrollerButton(activity, 0));

		assertFalse(BackgroundView.mCameraMode);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.CloseButton));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void framesAndNoFrame()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.FrameButton);
		// Entry 0 removes the frame and entry 1 is the one frame of the loaded content.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.ContentScroller)).getChildCount());

		click(scrollerButton(activity, 1));
		assertEquals("border", BackgroundView.mFrameBlueprint.mName);
		click(scrollerButton(activity, 0));
		assertNull(BackgroundView.mFrameBlueprint);
	}

	@Test
	public void twitterIsUnavailable()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.SendButton);
		assertTrue(shows(activity, R.id.SendToolBar));
		// Reset so the dialog found next is the one the button opens, identified by its
		// CloseButton.
		ShadowDialog.reset();
		click(activity, R.id.TwitterButton);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.CloseButton));

		click(activity, R.id.CloseSendButton);
		assertTrue(shows(activity, R.id.GeneralToolBar));
	}

	@Test
	public void exitAsksNoStaysYesClearsAndReturnsToTheMenu()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.BGButton);
		// A chosen background gives the exit something to clear.
		click(scrollerButton(activity, 3));

		click(activity, R.id.ExitCatButton);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// No keeps the design state and the chosen background.
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(XmasiCard.APPSTATE_DESIGN, XmasiCard.sAppState);
		assertNotNull(BackgroundView.mBackgroundBlueprint);

		click(activity, R.id.ExitCatButton);
		// Yes returns to the title menu, whose layout has the create buttons again, and clears the
		// background and all loaded content.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(XmasiCard.APPSTATE_TITLE, XmasiCard.sAppState);
		assertNotNull(activity.findViewById(R.id.CreateByCatButton));
		assertNull(BackgroundView.mBackgroundBlueprint);
		assertTrue(DynamicCardIllustrationSetManager.mBackgroundVector.isEmpty());
	}

	@Test
	public void recreatedActivityResumesTheDesignerWithItsBars()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.FrameButton);
		click(activity, R.id.SendButton);

		// A second activity is built while the static state still says design; it rebuilds the
		// open bars from that state, including the frame scroller with its two entries.
		XmasiCard again = Robolectric.buildActivity(XmasiCard.class).setup().get();
		assertEquals(XmasiCard.APPSTATE_DESIGN, XmasiCard.sAppState);
		assertTrue(shows(again, R.id.SendToolBar));
		assertTrue(shows(again, R.id.ContentScroller));
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.ContentScroller)).getChildCount());
	}

	@Test
	public void recreatedActivityLeavesClosedBarsClosed()
	{
		// an object's scale bar, then the object deleted
		XmasiCard activity = designer(R.id.CreateByCatButton);
		ObjectsTextTest.place(activity, "Balls", 1);
		click(activity, R.id.ScaleButton);
		// Removing the selected object also closes its scale bar, so the rebuilt activity shows
		// only the general toolbar.
		click(activity, R.id.RemoveButton);
		activity = Robolectric.buildActivity(XmasiCard.class).setup().get();
		assertTrue(shows(activity, R.id.GeneralToolBar));
		assertFalse(shows(activity, R.id.ScaleRotateBottomBar));

		// the background colouring bar closed with its own button
		click(activity, R.id.BGButton);
		click(scrollerButton(activity, 2));
		// Closing with the colouring bar's own button is also remembered as closed across the
		// rebuild.
		click(activity, R.id.CloseBGColoring);
		activity = Robolectric.buildActivity(XmasiCard.class).setup().get();
		assertTrue(shows(activity, R.id.GeneralToolBar));
		assertFalse(shows(activity, R.id.BGColoringBottomBar));
	}

	@Test
	public void fitBitmapWithMatrixInItsThreeBranches()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		BackgroundView card = BackgroundView.sCurrentInstance;
		// Setting the static size directly makes the fit independent of the view's real layout.
		BackgroundView.sCurrentWidth = 480;
		BackgroundView.sCurrentHeight = 800;

		// 300x400 into 480x800: the scale is min(480/300, 800/400) = 1.6, giving 480x640, centred
		// vertically at (800 - 640) / 2 = 80.
		card.fitBitmapWithMatrix(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), card.mBackgroundMatrix);
		assertRect(card, 0, 80, 480, 720);
		// a landscape bitmap in a portrait view is turned a quarter
		card.fitBitmapWithMatrix(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), card.mBackgroundMatrix);
		// Turned, the bitmap is 400x600: min(480/400, 800/600) = 1.2 gives 480x720, top (800 -
		// 720) / 2 = 40.
		assertRect(card, 0, 40, 480, 760);
		// a portrait bitmap in a landscape view is turned the other way
		BackgroundView.sCurrentWidth = 800;
		BackgroundView.sCurrentHeight = 480;
		card.fitBitmapWithMatrix(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), card.mBackgroundMatrix);
		// Turned, 400x300 into 800x480: min(800/400, 480/300) = 1.6 gives 640x480, left (800 -
		// 640) / 2 = 80.
		assertRect(card, 80, 0, 720, 480);
	}

	/**
	 * Compares each edge within half a pixel, so float rounding in the matrix fit does not fail
	 * it.
	 */
	static void assertRect(BackgroundView card, float left, float top, float right, float bottom)
	{
		assertEquals(left, card.mConvertRect.left, 0.5f);
		assertEquals(top, card.mConvertRect.top, 0.5f);
		assertEquals(right, card.mConvertRect.right, 0.5f);
		assertEquals(bottom, card.mConvertRect.bottom, 0.5f);
	}

	/** The colour the card shows at its centre. */
	static int cardPixel(XmasiCard activity)
	{
		BackgroundView card = BackgroundView.sCurrentInstance;
		// The bitmap matches the view's size, so the centre pixel is the card's centre as drawn,
		// with background, colour matrix and objects all applied.
		Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(bitmap));
		return bitmap.getPixel(card.getWidth() / 2, card.getHeight() / 2);
	}
}
