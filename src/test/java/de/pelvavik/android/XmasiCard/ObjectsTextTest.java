/*
 * Places objects and texts on the card by tapping through the designer's scrollers and dialogs,
 * then checks where they land, which one a touch selects, how the layer lists and the scale,
 * rotate and colour bars change them, and how positions turn with the device. Objects live in two
 * static lists on CardDrawableObject, mCounterVector from bottom to top and mInvCounterVector in
 * the opposite order, while the selection is BackgroundView.sSelectedObject. place and
 * cardWithBallAndStar are also used by other test classes to set up a card.
 */
package de.pelvavik.android.XmasiCard;

import static de.pelvavik.android.XmasiCard.TestApp.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10, 11 and 12: objects and texts on the card, and turning the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectsTextTest
{
	/** Designer by category with the Balls set's blue ball and the Stars set's gold star placed. */
	static XmasiCard cardWithBallAndStar()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		place(activity, "Balls", 1);
		place(activity, "Stars", 1);
		return activity;
	}

	/**
	 * The object scroller first lists the two loaded object sets in mObjectSetVector's order, so
	 * the set's index is 0 or 1; after that tap the same scroller shows the set's objects, and
	 * object picks among them.
	 */
	static void place(XmasiCard activity, String set, int object)
	{
		click(activity, R.id.ObjButton);
		int index = DynamicCardIllustrationSetManager.mObjectSetVector.get(0).mName.equals(set) ? 0 : 1;
		click(scrollerButton(activity, index));
		click(scrollerButton(activity, object));
	}

	static int progress(XmasiCard activity, int id)
	{
		return ((SeekBar) activity.findViewById(id)).getProgress();
	}

	static void setProgress(XmasiCard activity, int id, int progress)
	{
		((SeekBar) activity.findViewById(id)).setProgress(progress);
	}

	@Test
	public void placedObjectSitsAtTheCentreIsSelectedAndMovesRemovesWithTheSideBar()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.ObjButton);
		// Two children, one per loaded object set.
		assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.ContentScroller)).getChildCount());
		place(activity, "Balls", 1);

		// A new object is placed at the card's centre and selected, which opens the action side
		// bar and object extension.
		CardObject ball = (CardObject) BackgroundView.sSelectedObject;
		assertEquals("blue", ball.mBlueprint.mName);
		assertEquals(BackgroundView.sCurrentInstance.getWidth() / 2, ball.mX);
		assertEquals(BackgroundView.sCurrentInstance.getHeight() / 2, ball.mY);
		assertTrue(shows(activity, R.id.ActionSideBar));
		assertTrue(shows(activity, R.id.ObjectExtension));

		// drag by (20, -30), then tap empty card
		touch(activity, MotionEvent.ACTION_DOWN, ball.mX, ball.mY);
		// ACTION_MOVE after ACTION_DOWN on the object moves it by the same offset.
		touch(activity, MotionEvent.ACTION_MOVE, ball.mX + 20, ball.mY - 30);
		assertEquals(BackgroundView.sCurrentInstance.getWidth() / 2 + 20, ball.mX);
		// (20, 100) is away from the ball, so this touch clears the selection and hides the side
		// bar.
		touch(activity, MotionEvent.ACTION_DOWN, 20, 100);
		assertNull(BackgroundView.sSelectedObject);
		assertFalse(shows(activity, R.id.ActionSideBar));

		touch(activity, MotionEvent.ACTION_DOWN, ball.mX, ball.mY);
		assertSame(ball, BackgroundView.sSelectedObject);
		// Removing takes the object out of both layer lists.
		click(activity, R.id.RemoveButton);
		assertTrue(CardDrawableObject.mCounterVector.isEmpty());
		assertTrue(CardDrawableObject.mInvCounterVector.isEmpty());
		assertFalse(shows(activity, R.id.ActionSideBar));
	}

	@Test
	public void touchPicksTheTopmostOpaqueObjectAndRaisesIt()
	{
		XmasiCard activity = cardWithBallAndStar();
		CardDrawableObject ball = CardDrawableObject.mCounterVector.get(0);
		CardDrawableObject star = CardDrawableObject.mCounterVector.get(1);
		// The star was placed after the ball at the same centre, so it is on top there.
		int x = ball.mX, y = ball.mY;

		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		assertSame(star, BackgroundView.sSelectedObject);
		// between the star's lower points the star is transparent, the ball below is not
		touch(activity, MotionEvent.ACTION_DOWN, x, y + 24);
		assertSame(ball, BackgroundView.sSelectedObject);
		// Selecting raises: the ball is now last in mCounterVector and first in mInvCounterVector.
		assertSame(ball, CardDrawableObject.mCounterVector.lastElement());
		assertSame(ball, CardDrawableObject.mInvCounterVector.firstElement());
		// the ball is now on top, and its opaque centre is what a touch there finds
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		assertSame(ball, BackgroundView.sSelectedObject);
		// the corner of both bitmaps is transparent: nothing is hit
		touch(activity, MotionEvent.ACTION_DOWN, x - 30, y - 30);
		assertNull(BackgroundView.sSelectedObject);
	}

	@Test
	public void layerListsStayMirrored()
	{
		XmasiCard activity = cardWithBallAndStar();
		place(activity, "Balls", 2);
		CardDrawableObject bottom = CardDrawableObject.mCounterVector.get(0);

		bottom.moveLayerTop();
		assertSame(bottom, CardDrawableObject.mCounterVector.lastElement());
		CardDrawableObject.mCounterVector.get(1).moveLayerDown();
		// After the moves, entry i from the bottom must be entry 2 - i from the top for all three
		// objects.
		for (int i = 0; i < 3; i++)
			assertSame(CardDrawableObject.mCounterVector.get(i), CardDrawableObject.mInvCounterVector.get(2 - i));
	}

	@Test
	public void scaleRotateAndColourBarsWorkBothWaysAndFollowANewSelection()
	{
		XmasiCard activity = cardWithBallAndStar();
		CardObject star = (CardObject) BackgroundView.sSelectedObject;
		CardObject ball = (CardObject) CardDrawableObject.mCounterVector.get(0);
		touch(activity, MotionEvent.ACTION_DOWN, star.mX, star.mY);
		// Dragging the star 100 pixels right uncovers the ball's centre, so the later touch there
		// finds the ball.
		touch(activity, MotionEvent.ACTION_MOVE, star.mX + 100, star.mY);
		TextView value = (TextView) activity.findViewById(R.id.ScaleRotateText);

		click(activity, R.id.ScaleButton);
		assertTrue(shows(activity, R.id.ScaleRotateBottomBar));
		assertEquals(90, progress(activity, R.id.ScaleRotateBar));
		// Progress 90 shows 100% and 140 gives 1.5, both fitting scale = (progress + 10) / 100.
		setProgress(activity, R.id.ScaleRotateBar, 140);
		assertEquals(1.5f, star.mScale, 0.001f);
		assertEquals("150%", value.getText().toString());

		click(activity, R.id.RotateButton);
		assertEquals(180, progress(activity, R.id.ScaleRotateBar));
		// Progress 180 is 0° and 270 gives 90°, fitting rotation = progress - 180.
		setProgress(activity, R.id.ScaleRotateBar, 270);
		assertEquals(90f, star.mRotation, 0.001f);
		assertEquals("90\u00b0", value.getText().toString());

		click(activity, R.id.ColorButton);
		assertTrue(shows(activity, R.id.ObjectColoringBottomBar));
		assertFalse(shows(activity, R.id.ScaleRotateBottomBar));
		assertEquals(100, progress(activity, R.id.ObjectSatBar));
		assertEquals(100, progress(activity, R.id.ObjectAlphaBar));
		setProgress(activity, R.id.ObjectHueBar, 120);
		setProgress(activity, R.id.ObjectSatBar, 0);
		// Alpha bar 50 of 100 gives 255 * 0.5 = 127.5, stored as 127.
		setProgress(activity, R.id.ObjectAlphaBar, 50);
		assertEquals(120f, star.mHue, 0.001f);
		assertEquals(1f, star.mSaturation, 0.001f);
		assertEquals(127, star.mDrawPaint.getAlpha());
		// Indexes 0 and 6 are the red and green scales of the 4x5 matrix: hue 120 at full
		// saturation keeps green only.
		float[] scale = star.mColorMatrix.getArray();
		assertEquals(0f, scale[0], 0.001f);
		assertEquals(1f, scale[6], 0.001f);

		// selecting the ball closes the star's bar; opened again it holds the ball's colour
		touch(activity, MotionEvent.ACTION_DOWN, ball.mX, ball.mY);
		assertSame(ball, BackgroundView.sSelectedObject);
		assertFalse(shows(activity, R.id.ObjectColoringBottomBar));
		click(activity, R.id.ColorButton);
		assertEquals(0, progress(activity, R.id.ObjectHueBar));
		assertEquals(100, progress(activity, R.id.ObjectSatBar));
		assertEquals(0f, ball.mHue, 0.001f);
	}

	@Test
	public void textDialogCreatesEditsAndCancels()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.TextButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_text_title_create), ((TextView) dialog.findViewById(R.id.Title)).getText().toString());
		// create mode starts at opaque red in size 25
		assertEquals(0, ((SeekBar) dialog.findViewById(R.id.SatBar)).getProgress());
		assertEquals(100, ((SeekBar) dialog.findViewById(R.id.BrightBar)).getProgress());
		assertEquals(200, ((SeekBar) dialog.findViewById(R.id.AlphaBar)).getProgress());
		// Size bar 5 gives size 25 and 30 later gives 50, so size = progress + 20; alpha bar 200
		// is opaque and 45 gives 100, fitting alpha = progress + 55.
		assertEquals(5, ((SeekBar) dialog.findViewById(R.id.SizeBar)).getProgress());

		((EditText) dialog.findViewById(R.id.EditText)).setText("Merry");
		((SeekBar) dialog.findViewById(R.id.HueBar)).setProgress(240);
		((SeekBar) dialog.findViewById(R.id.AlphaBar)).setProgress(45);
		((SeekBar) dialog.findViewById(R.id.SizeBar)).setProgress(30);
		((Spinner) dialog.findViewById(R.id.Spinner01)).setSelection(4);
		click(dialog.findViewById(R.id.AlignCenter));
		click(dialog.findViewById(R.id.OkayButton));

		CardText text = (CardText) BackgroundView.sSelectedObject;
		assertEquals("Merry", text.mContent);
		assertEquals("NimbusSans-Regular", text.mBlueprint.mName);
		assertEquals(50f, text.mDrawPaint.getTextSize(), 0.001f);
		assertEquals(Paint.Align.CENTER, text.mDrawPaint.getTextAlign());
		// Hue 240 at full saturation and brightness is pure blue, with alpha 45 + 55 = 100.
		assertEquals(Color.argb(100, 0, 0, 255), text.mDrawPaint.getColor());
		// A new text is placed at the card's horizontal centre and selected, which shows the font
		// extension.
		assertEquals(BackgroundView.sCurrentWidth / 2, text.mX);
		assertTrue(shows(activity, R.id.FontExtension));

		// edit mode fills the dialog from the text
		click(activity, R.id.EditTextButton);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_text_title_edit), ((TextView) dialog.findViewById(R.id.Title)).getText().toString());
		EditText field = (EditText) dialog.findViewById(R.id.EditText);
		assertEquals("Merry", field.getText().toString());
		assertEquals(Gravity.CENTER, field.getGravity());
		assertEquals(240, ((SeekBar) dialog.findViewById(R.id.HueBar)).getProgress());
		assertEquals(45, ((SeekBar) dialog.findViewById(R.id.AlphaBar)).getProgress(), 1);
		assertEquals(30, ((SeekBar) dialog.findViewById(R.id.SizeBar)).getProgress());
		assertEquals(4, ((Spinner) dialog.findViewById(R.id.Spinner01)).getSelectedItemPosition());
		field.setText("Ho ho");
		click(dialog.findViewById(R.id.OkayButton));
		// Editing changes the existing text instead of adding one, and keeps its size.
		assertEquals(1, CardDrawableObject.mCounterVector.size());
		assertEquals("Ho ho", text.mContent);
		assertEquals(50f, text.mDrawPaint.getTextSize(), 0.001f);

		// cancel changes nothing
		click(activity, R.id.EditTextButton);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText)).setText("gone");
		click(dialog.findViewById(R.id.CancelButton));
		assertFalse(dialog.isShowing());
		assertEquals("Ho ho", text.mContent);
		assertEquals(1, CardDrawableObject.mCounterVector.size());
	}

	@Test
	public void withoutFontsTheTextDialogDoesNotOpen()
	{
		XmasiCard activity = designer(R.id.CreateBySetButton);
		ShadowDialog.reset();
		// By set with no set tapped nothing is loaded, fonts included, and the dialog does not
		// open.
		GUIManager.castTextEditDialog(false);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void turningTheDeviceTurnsTheCard()
	{
		XmasiCard activity = designer(R.id.CreateByCatButton);
		click(activity, R.id.BGButton);
		click(scrollerButton(activity, 4));
		// Background 4 has orientation 1 and is among the portrait choices, so the turn below
		// clears it.
		assertEquals(1, BackgroundView.mBackgroundBlueprint.mOrientation);
		place(activity, "Balls", 1);
		CardDrawableObject ball = BackgroundView.sSelectedObject;
		ball.setXY(100, 50);
		int width = BackgroundView.sCurrentWidth;
		// Opening the background scroller here leaves it open through the turn.
		click(activity, R.id.BGButton);

		RuntimeEnvironment.setQualifiers("+land");
		// The configuration change goes to the running activity, which stays the same instance, so
		// the designer handles the turn itself.
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		idle();

		assertSame(activity, controller.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, BackgroundView.sOrientation);
		assertEquals(50, ball.mX);
		// (100, 50) becomes (50, width - 100): the old y is the new x, and the new y counts back
		// from the old width.
		assertEquals(width - 100, ball.mY);
		assertNull(BackgroundView.mBackgroundBlueprint);
		// the open background scroller now offers the landscape and either-way backgrounds
		click(scrollerButton(activity, 4));
		assertEquals("night", BackgroundView.mBackgroundBlueprint.mName);
		// later layouts leave the turned positions as they are
		click(activity, R.id.TextButton);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.CancelButton));
		assertEquals(50, ball.mX);
		assertEquals(width - 100, ball.mY);
	}

	@Test
	public void rotateXYCoordsBothWays()
	{
		cardWithBallAndStar();
		CardDrawableObject ball = CardDrawableObject.mCounterVector.get(0);
		ball.setXY(100, 50);
		BackgroundView.sCurrentWidth = 320;
		BackgroundView.sCurrentHeight = 480;

		BackgroundView.sOrientation = Configuration.ORIENTATION_LANDSCAPE;
		// Portrait to landscape: x' = y = 50 and y' = width - x = 320 - 100 = 220.
		CardDrawableObject.rotateXYCoords();
		assertEquals(50, ball.mX);
		assertEquals(220, ball.mY);

		BackgroundView.sCurrentWidth = 480;
		BackgroundView.sCurrentHeight = 320;
		BackgroundView.sOrientation = Configuration.ORIENTATION_PORTRAIT;
		// Landscape to portrait undoes it: x' = height - y = 320 - 220 = 100 and y' = x = 50.
		CardDrawableObject.rotateXYCoords();
		assertEquals(100, ball.mX);
		assertEquals(50, ball.mY);
	}
}
