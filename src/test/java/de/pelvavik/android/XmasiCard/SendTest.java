/*
 * Saves the designed card as a PNG through the send toolbar and checks what e-mail and Facebook
 * sharing receive. The setup mounts external storage and builds a card with background 4 and a
 * ball, leaving the send toolbar open. A share saves first: BackgroundView.sSavedPath takes the
 * gallery URI and sSavedImage the PNG bytes, and the share uses them once the save's dialog has
 * closed. Any change to the card empties sSavedPath, so the next share saves again.
 */
package de.pelvavik.android.XmasiCard;

import static de.pelvavik.android.XmasiCard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 13, 14 and 15: save the card, share it by e-mail and on Facebook. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	XmasiCard mActivity;

	@Before
	public void cardWithBackgroundAndBall()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mActivity = designer(R.id.CreateByCatButton);
		click(mActivity, R.id.BGButton);
		click(scrollerButton(mActivity, 4));
		ObjectsTextTest.place(mActivity, "Balls", 1);
		click(mActivity, R.id.SendButton);
	}

	void shareAndWaitForTheSave(int button) throws Exception
	{
		click(mActivity, button);
		// The path is set before the save's dialog closes, so both waits are needed before the
		// share's results are checked.
		waitFor(() -> !BackgroundView.sSavedPath.isEmpty());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	Bitmap savedPng() throws Exception
	{
		// sSavedPath holds a content URI, so the PNG is read through the content resolver.
		return BitmapFactory.decodeStream(mActivity.getContentResolver().openInputStream(Uri.parse(BackgroundView.sSavedPath)));
	}

	@Test
	public void emailSavesTheCardIntoTheGalleryAndSendsIt() throws Exception
	{
		shareAndWaitForTheSave(R.id.EMailButton);

		Bitmap png = savedPng();
		// Without a frame the PNG covers the background's rectangle.
		assertEquals(BackgroundView.sCurrentInstance.mBackgroundRect.width(), png.getWidth());
		assertEquals(BackgroundView.sCurrentInstance.mBackgroundRect.height(), png.getHeight());
		assertEquals(png.getWidth(), BitmapFactory.decodeByteArray(BackgroundView.sSavedImage, 0, BackgroundView.sSavedImage.length).getWidth());
		Cursor cursor = mActivity.getContentResolver().query(Uri.parse(BackgroundView.sSavedPath), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		// The gallery entry's file path lies in the app's DCIM folder.
		assertTrue(cursor.getString(0).contains("/DCIM/XmasiCard/"));
		cursor.close();

		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/png", mail.getType());
		assertEquals(mActivity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(mActivity.getString(R.string.email_body), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(BackgroundView.sSavedPath), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// unchanged, a second share sends the same PNG without saving again
		String saved = BackgroundView.sSavedPath;
		ShadowDialog.reset();
		// An unchanged card is not saved again, so no dialog opens and the same URI is sent.
		click(mActivity, R.id.EMailButton);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(saved, ((Intent) shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// moving the ball makes the card unsaved
		CardDrawableObject ball = CardDrawableObject.mCounterVector.get(0);
		touch(mActivity, MotionEvent.ACTION_DOWN, ball.mX, ball.mY);
		touch(mActivity, MotionEvent.ACTION_MOVE, ball.mX + 10, ball.mY);
		assertEquals("", BackgroundView.sSavedPath);
	}

	@Test
	public void savedPngIsCroppedToTheFrame() throws Exception
	{
		click(mActivity, R.id.CloseSendButton);
		click(mActivity, R.id.FrameButton);
		click(scrollerButton(mActivity, 1));
		click(mActivity, R.id.SendButton);
		shareAndWaitForTheSave(R.id.EMailButton);

		Bitmap png = savedPng();
		// With a frame the PNG is cropped to the frame's rectangle instead of the background's.
		assertEquals(BackgroundView.sCurrentInstance.mFrameRect.width(), png.getWidth());
		assertEquals(BackgroundView.sCurrentInstance.mFrameRect.height(), png.getHeight());
		// the frame's border is at the PNG's edge
		assertEquals(0xffb71c1c, png.getPixel(2, png.getHeight() / 2));
	}

	@Test
	public void withoutSdCardTheWarningShowsAndNothingIsSent()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowDialog.reset();
		// With storage removed the warning dialog appears, sSavedPath stays empty and no activity
		// is started.
		click(mActivity, R.id.EMailButton);

		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.CloseButton));
		assertEquals("", BackgroundView.sSavedPath);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void facebookUploadsTheSavedPngWithThePostMessage() throws Exception
	{
		// The upload's parts are read back from me/photos under the folder named by
		// facebook.stub.dir.
		File posted = new File(mFolder.getRoot(), "me/photos");
		System.setProperty("facebook.stub.dir", mFolder.getRoot().getPath());
		// A one-element array lets the anonymous subclass hand back the permissions it was asked
		// for.
		final String[][] asked = new String[1][];
		XmasiCard.mFacebook = new Facebook("test")
		{
			public void authorize(Activity activity, String[] permissions, DialogListener listener)
			{
				asked[0] = permissions;
				super.authorize(activity, permissions, listener);
			}
		};
		shareAndWaitForTheSave(R.id.FacebookButton);
		waitFor(() -> mActivity.getString(R.string.fb_uploadsuccess).equals(ShadowToast.getTextOfLatestToast()));

		assertArrayEquals(BackgroundView.sSavedImage, Files.readAllBytes(new File(posted, "picture").toPath()));
		assertEquals(mActivity.getString(R.string.fb_postmessage), new String(Files.readAllBytes(new File(posted, "message").toPath()), "UTF-8"));
		assertTrue(ShadowToast.shownToastCount() >= 2);
		// the sign-in that waited for the save asks for the upload rights too
		assertArrayEquals(XmasiCard.sFBPermissions, asked[0]);
	}

	@Test
	public void facebookFailuresToast() throws Exception
	{
		// A plain file in place of a folder makes the upload fail, which ends in the failure
		// toast.
		System.setProperty("facebook.stub.dir", mFolder.newFile().getPath());
		shareAndWaitForTheSave(R.id.FacebookButton);
		waitFor(() -> mActivity.getString(R.string.fb_uploadfail).equals(ShadowToast.getTextOfLatestToast()));

		// A sign-in error reported to the listener shows its own toast once the main looper has
		// run.
		new GUIManager.AuthorizeListener().onError(new DialogError("no sign-in"));
		idle();
		assertEquals(mActivity.getString(R.string.fb_loginfailed), ShadowToast.getTextOfLatestToast());
	}
}
