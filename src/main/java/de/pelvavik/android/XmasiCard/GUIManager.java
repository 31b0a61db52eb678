/*
 * Builds and drives the card editor's user interface from static state. It wires click and
 * seek-bar listeners onto views of the current activity, switches which top toolbar, bottom bar
 * and horizontal content scroller are visible, and fills the scroller with preview buttons for
 * backgrounds, frames and object sets. The static mode fields record what is on screen, so
 * verifyGUIconsistency can rebuild the same arrangement later. Edits flow into BackgroundView's
 * static selection and drawing state, while text goes through a dialog whose choices sit in static
 * fields until OK creates or updates a CardText. Sharing saves the drawing first, then either
 * emails it or posts it through the Facebook SDK's asynchronous listeners.
 */
package de.pelvavik.android.XmasiCard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * Static-only holder with no instances. Every method looks its views up through
 * XmasiCard.sCurrentActivity, so the layout ids it uses must exist in that activity's current
 * content view. initLayoutParams must run before any scroller button is generated, because each
 * generated button reuses the two LayoutParams objects it builds.
 */
class GUIManager
{
	//Topbar icon-modes
	public static final int TOPBAR_SETS = 1;
	public static final int TOPBAR_CATEGORYS = 2;
	public static final int TOPBAR_CAM = 3;
	public static final int TOPBAR_SEND = 4;
	
	/**
	 * Top toolbar that was shown most recently. Only the show*ToolBar methods write it and the
	 * hide methods leave it unchanged, so after a hide it still names the hidden bar until another
	 * bar is shown. verifyGUIconsistency reopens whatever it names.
	 */
	public static int sCurrentTopBar = TOPBAR_CATEGORYS;
	
	//Contentscroller-modes
	public static final int CONTENTSCROLL_NONE = 0;
	public static final int CONTENTSCROLL_BACKGROUND = 1;
	public static final int CONTENTSCROLL_FRAME = 2;
	public static final int CONTENTSCROLL_OBJECTSETS = 3;
	public static final int CONTENTSCROLL_OBJECTSET = 4;
	
	/**
	 * Catalogue listed by the content scroller. Each showContentScroller_* method sets it as its
	 * last step, and hideContentScroller resets it to NONE. It only matters for restoring the
	 * screen when sCurrentBottomBar is BOTTOMBAR_CONTENT.
	 */
	public static int sCurrentContentScroll = CONTENTSCROLL_NONE;
	
	//Bottombar-modes
	public static final int BOTTOMBAR_NONE = 0;
	public static final int BOTTOMBAR_SCALE = 1;
	public static final int BOTTOMBAR_ROTATE = 2;
	public static final int BOTTOMBAR_COLORING = 3;
	public static final int BOTTOMBAR_BGCOLORING = 4;
	public static final int BOTTOMBAR_CONTENT = 5;
	
	/**
	 * Bottom control that is open. The content scrollers and showBGColoringBottomBar set it
	 * themselves, while SCALE, ROTATE and COLORING come from the configurate methods, not from the
	 * show methods. hideScaleRotate, hideBGColoring and hideObjectColoring clear it only when it
	 * names their own bar, but hideContentScroller and hideAllBottomBars reset it unconditionally.
	 */
	public static int sCurrentBottomBar = BOTTOMBAR_NONE;
	
	/**
	 * Object set whose objects were last listed in the scroller. hideAllBottomBars does not clear
	 * it, so verifyGUIconsistency can reopen that set.
	 */
	public static CardObjectSetBlueprint sCurrentObjectSet;
	
	/**
	 * Square sizes for content-scroller items (80 dip) and set-scroller items (50 dip).
	 * initLayoutParams builds both, and one object is shared by every button of its kind.
	 */
	private static LayoutParams mContentScrollerLayoutParams;
	private static LayoutParams mSetScrollerLayoutParams;
	
	/**
	 * Working values of the text dialog: hue in degrees with saturation and brightness as 0..1,
	 * alpha 0..255, text size and font. castTextEditDialog resets them on each opening, its
	 * listeners change them, and OK hands them to the CardText.
	 */
	private static float [] sSelectedHSV;
	private static int sSelectedAlpha;
	private static int sSelectedSize;
	private static CardFontBlueprint sSelectedFont;
	
	/*
	 * initDesignLayout() configurates XML-elements for design-mode
	 * initSetsBar() fills the Bar at the top in the beginning
	 */
	public static void initDesignLayout()
	{
		// The exit button asks for confirmation through showExitDialog before leaving the editor.
		ImageButton back1Button  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ExitButton);
		back1Button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				showExitDialog();
			}
		});
		// Buttons of the category toolbar: back, background, frame, object, text and send.
		ImageButton back2Button  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ExitCatButton);
		ImageButton bgButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.BGButton);
		ImageButton frameButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.FrameButton);
		ImageButton objButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ObjButton);
		ImageButton textButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.TextButton);
		ImageButton sendButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.SendButton);
		
		back2Button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// In category mode this button leaves the editor. In any other mode it returns to
				// set selection, clears the selection and the scroller, and unloads every added
				// illustration set.
				if(BackgroundView.sDesignMode == BackgroundView.DESIGNMODE_BYCATEGORY)
					showExitDialog();
				else
				{	
					hideGeneralToolBar();
					BackgroundView.setSelectedObject(null);
					hideContentScroller();
					showSetsToolBar();
					BackgroundView.sCurrentInstance.forceFullRedraw();
					
					DynamicCardIllustrationSetManager.removeAllIllustrationSets();
				}
			}
		});
		bgButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// An open background list is hidden first. It is then rebuilt whenever
				// mBackgroundVector has entries, so a second tap refreshes the list and scrolls it
				// back to the start rather than closing it. With an empty vector the tap only
				// closes an open list.
				if(sCurrentContentScroll == CONTENTSCROLL_BACKGROUND)
					hideContentScroller();
				if(!DynamicCardIllustrationSetManager.mBackgroundVector.isEmpty())
					showContentScroller_Backgrounds();
			}
		});
		frameButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{		
				// Same pattern for frames: an open frame list is hidden, then rebuilt if
				// mFrameVector is non-empty.
				if(sCurrentContentScroll == CONTENTSCROLL_FRAME)
					hideContentScroller();
				if(!DynamicCardIllustrationSetManager.mFrameVector.isEmpty())
					showContentScroller_Frames();
			}
		});
		objButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{		
				// Either object view counts as open here, the set overview or the objects of one
				// set. The rebuild lands on the set overview, not on the set last viewed.
				if(sCurrentContentScroll == CONTENTSCROLL_OBJECTSETS || sCurrentContentScroll == CONTENTSCROLL_OBJECTSET)
					hideContentScroller();
				if(!DynamicCardIllustrationSetManager.mObjectSetVector.isEmpty())
					showContentScroller_ObjectSets();
			}
		});
		textButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// false opens the dialog to create a new text instead of editing the selected one.
				castTextEditDialog(false);
			}
		});
		sendButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// Swaps the category toolbar for the sharing toolbar. The close button of the
				// sharing toolbar reverses the swap.
				hideGeneralToolBar();
				showSendToolBar();
			}
		});
		
		//Camera toolbar
		ImageButton closeCamButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.CloseCameraButton);
		ImageButton takePicButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.TakePictureButton);
		ImageButton toggleObjButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ToggleObjectsButton);
		
		closeCamButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// Ends the camera preview. Switching the toolbars back is left to BackgroundView.
				BackgroundView.sCurrentInstance.stopCamPreview();
			}
		});
		takePicButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				BackgroundView.sCurrentInstance.takePicture();
			}
		});
		toggleObjButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// Flips object visibility. Hiding also clears the selection by writing
				// sSelectedObject directly, unlike the back button, which goes through
				// setSelectedObject.
				BackgroundView.mHideObjects = !BackgroundView.mHideObjects;
				if(BackgroundView.mHideObjects)
					BackgroundView.sSelectedObject = null;
				BackgroundView.sCurrentInstance.forceFullRedraw();
			}
		});
		//"Send Image" toolbar
		ImageButton closeSendButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.CloseSendButton);
		ImageButton twitterButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.TwitterButton);
		ImageButton facebookButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.FacebookButton);
		ImageButton emailButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.EMailButton);
		
		closeSendButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				hideSendToolBar();
				showGeneralToolBar();
			}
		});
		
		twitterButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// This sharing button only reports that the feature is not available.
				XmasiCard.sCurrentActivity.showFeatureNotAvailableDialog();
			}
		});
		
		facebookButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// AuthorizeListener.onComplete uploads BackgroundView.sSavedImage, so login has to
				// start after the save. When saveDrawCache returns a progress dialog, login waits
				// for that dialog's dismissal. When it returns null, login starts at once, but
				// only if sSavedPath is non-empty, that is, if a saved file already exists.
				ProgressDialog pdialog = BackgroundView.sCurrentInstance.saveDrawCache();
				if(pdialog != null)
				{
					pdialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface dialog)
						{
							// The login result arrives in AuthorizeListener, which starts the
							// photo upload on success.
							XmasiCard.mFacebook.authorize(XmasiCard.sCurrentActivity, XmasiCard.sFBPermissions, new AuthorizeListener());
						}
					});
				}
				else
				{
					if(!BackgroundView.sSavedPath.equalsIgnoreCase(""))
						XmasiCard.mFacebook.authorize(XmasiCard.sCurrentActivity, XmasiCard.sFBPermissions, new AuthorizeListener());
				}
			}
		});
		
		emailButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// Same ordering as the Facebook button. The mail intent attaches sSavedPath as a
				// stream, so it is built only after the save dialog is dismissed, or at once when
				// no dialog came back and a path is already set.
				ProgressDialog pdialog = BackgroundView.sCurrentInstance.saveDrawCache();
				if(pdialog != null)
				{
					pdialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface dialog)
						{
							Intent i = new Intent(Intent.ACTION_SEND);
							i.putExtra(android.content.Intent.EXTRA_SUBJECT,XmasiCard.sCurrentActivity.getString(R.string.email_subject));
							i.putExtra(android.content.Intent.EXTRA_TEXT,XmasiCard.sCurrentActivity.getString(R.string.email_body));
							// The PNG travels as a URI parsed from sSavedPath. The chooser lets
							// the user pick any app that handles ACTION_SEND for image/png, with
							// subject and body taken from string resources.
							i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(BackgroundView.sSavedPath));
							i.setType("image/png");
							XmasiCard.sCurrentActivity.startActivity(Intent.createChooser(i, "Send mail"));
						}
					});
				}
				else
				{
					if(!BackgroundView.sSavedPath.equalsIgnoreCase(""))
					{
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(android.content.Intent.EXTRA_SUBJECT,XmasiCard.sCurrentActivity.getString(R.string.email_subject));
						i.putExtra(android.content.Intent.EXTRA_TEXT,XmasiCard.sCurrentActivity.getString(R.string.email_body));
						i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(BackgroundView.sSavedPath));
						i.setType("image/png");
						XmasiCard.sCurrentActivity.startActivity(Intent.createChooser(i, "Send mail"));
					}
				}
			}
		});
		
		//COLORING STUFF BACKGROUND
		ImageButton closeBGColoringButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.CloseBGColoring);

		// One listener serves the three background bars, so moving any of them recomputes the
		// color from all three.
		final SeekBar bgHueBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.BGHueBar);
		final SeekBar bgSatBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.BGSatBar);
		final SeekBar bgBrightBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.BGBrightBar);
		
		closeBGColoringButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				hideBGColoringBottomBar();
			}
		});

		SeekBar.OnSeekBarChangeListener bgHSVListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				float [] selectedHSV = new float[3];

				selectedHSV[0] = bgHueBar.getProgress(); //0-360
				// Saturation is read inverted: progress 0 means full saturation and 100 means
				// none. For example, hue 120 with saturation progress 0 and brightness progress
				// 100 gives HSV (120, 1, 1), which is pure green.
				selectedHSV[1] = (100-bgSatBar.getProgress()) / 100f;
				selectedHSV[2] = bgBrightBar.getProgress() / 100f;
				
				int color = Color.HSVToColor(selectedHSV);
				// The chosen color becomes a per-channel scale on the background. Green (0,255,0)
				// yields scales 0, 1, 0 with alpha 1, so only the green channel survives and the
				// picture is tinted green. White yields 1, 1, 1 and leaves it unchanged.
				BackgroundView.sBGColorMatrix.setScale(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f, 1f);
				BackgroundView.sBGColoring.setColorFilter(new ColorMatrixColorFilter(BackgroundView.sBGColorMatrix));
				
				// Only the background rectangle is invalidated, not the whole view.
				BackgroundView.sCurrentInstance.invalidate(BackgroundView.sCurrentInstance.mBackgroundRect);
			}
		};
		
		bgHueBar.setOnSeekBarChangeListener(bgHSVListener);
		bgSatBar.setOnSeekBarChangeListener(bgHSVListener);
		bgBrightBar.setOnSeekBarChangeListener(bgHSVListener);
		
		// The bars are set to white after the listener is attached, so each bar that actually
		// moves fires it. The last callback to fire sees all three bars at white and resets the
		// matrix to identity scales.
		resetBGColoring();
		
		//COLORING STUFF OBJECTS
		ImageButton closeObjectColoringButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.CloseObjectColoring);

		final SeekBar objectHueBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectHueBar);
		final SeekBar objectSatBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectSatBar);
		final SeekBar objectBrightBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectBrightBar);
		final SeekBar objectAlphaBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectAlphaBar);
		
		closeObjectColoringButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				hideObjectColoringBottomBar();
			}
		});

		// The listener is shared by hue, saturation, brightness and alpha, so each change rebuilds
		// the whole filter from all four bars.
		SeekBar.OnSeekBarChangeListener objectAHSVListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				float [] selectedHSV = new float[3];

				selectedHSV[0] = objectHueBar.getProgress(); //0-360
				selectedHSV[1] = (100-objectSatBar.getProgress()) / 100f;
				selectedHSV[2] = objectBrightBar.getProgress() / 100f;
				
				// Precondition: sSelectedObject must be a non-null CardObject whenever one of
				// these bars moves, including the programmatic moves made by
				// configurateObjectColoring.
				CardObject cardObject = (CardObject) BackgroundView.sSelectedObject;
				
				// Alpha is passed as a fraction of the bar's percentage, so progress 50 gives 0.5.
				// forceDraw then asks the object to repaint itself with the new filter.
				cardObject.setColorFilter(selectedHSV, objectAlphaBar.getProgress() / 100f);
				
				
				cardObject.forceDraw();
			}
		};
		
		objectHueBar.setOnSeekBarChangeListener(objectAHSVListener);
		objectSatBar.setOnSeekBarChangeListener(objectAHSVListener);
		objectBrightBar.setOnSeekBarChangeListener(objectAHSVListener);
		objectAlphaBar.setOnSeekBarChangeListener(objectAHSVListener);
	}
	
	/**
	 * Adds one button per entry of the global illustration-set list to the set scroller. Nothing
	 * is removed first, so each call appends another full row of buttons.
	 */
	public static void initSetsBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.SetScroller);
		for(final CardIllustrationSetBlueprint illustrationSet : CardIllustrationSetBlueprint.mIllustrationSetVector)
		{
			//Auf Null checken
			BitmapDrawable origin = null;
			// A set without a shared bitmap gets a null preview, which generateSetScrollerButton
			// replaces with the idle object icon. Here the preview is fetched on the calling
			// thread, unlike the content lists, which load missing previews on worker threads.
			if(illustrationSet.mSharedBitmap != null)
				origin = illustrationSet.mSharedBitmap.getPreviewBitmap();
			ImageButton button = generateSetScrollerButton(origin);
			toolbar.addView(button);
			
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Fonts and the chosen set are registered before switching to the category
					// toolbar. The category back button undoes this through
					// removeAllIllustrationSets.
					DynamicCardIllustrationSetManager.initDefaultFonts();
					DynamicCardIllustrationSetManager.addIllustrationSet(illustrationSet);
					
					hideSetsToolBar();
					showGeneralToolBar();
					
					BackgroundView.sCurrentInstance.forceFullRedraw();
				}
			});
		}
	}
	
	/**
	 * Asks for confirmation before leaving. Yes releases BackgroundView's memory and then shows
	 * the menu, in that order. No cancels the dialog and leaves the editor as it was;
	 * setCancelable(true) lets the back key do the same.
	 */
	public static void showExitDialog()
	{
		final String exitString = XmasiCard.sCurrentActivity.getString(R.string.exit);
		final String yesString = XmasiCard.sCurrentActivity.getString(R.string.yes);
		final String noString = XmasiCard.sCurrentActivity.getString(R.string.no);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(XmasiCard.sCurrentActivity);
		builder.setMessage(exitString)
		       .setCancelable(true)
		       .setPositiveButton(yesString, new DialogInterface.OnClickListener()
		       {
		           public void onClick(DialogInterface dialog, int id)
		           {
		        	   BackgroundView.clearMemory();
						XmasiCard.sCurrentActivity.showMenue();
		           }
		       })
		       .setNegativeButton(noString, new DialogInterface.OnClickListener()
		       {
		           public void onClick(DialogInterface dialog, int id)
		           {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void initInitialScreen()
	{
		// Category mode opens straight on the category toolbar and sets mode on set selection.
		// Any other mode shows no top bar.
		if(BackgroundView.sDesignMode == BackgroundView.DESIGNMODE_BYCATEGORY)
			showGeneralToolBar();
		else if(BackgroundView.sDesignMode == BackgroundView.DESIGNMODE_BYSETS)
			showSetsToolBar();
	}

	/**
	 * Each show/hide pair toggles one toolbar by id. Showing a bar does not hide any other bar, so
	 * callers pair a hide with a show. Only the show variant records the bar in sCurrentTopBar.
	 */
	public static void hideSetsToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.SetsToolBar);
		toolbar.setVisibility(LinearLayout.GONE);
	}
	public static void showSetsToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.SetsToolBar);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		sCurrentTopBar = TOPBAR_SETS;
	}
	public static void hideGeneralToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.GeneralToolBar);
		toolbar.setVisibility(LinearLayout.GONE);
	}
	public static void showGeneralToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.GeneralToolBar);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		sCurrentTopBar = TOPBAR_CATEGORYS;
	}
	public static void hideCameraToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.CameraToolBar);
		toolbar.setVisibility(LinearLayout.GONE);
	}
	public static void showCameraToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.CameraToolBar);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		sCurrentTopBar = TOPBAR_CAM;
	}
	public static void hideSendToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.SendToolBar);
		toolbar.setVisibility(LinearLayout.GONE);
	}
	public static void showSendToolBar()
	{
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.SendToolBar);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		sCurrentTopBar = TOPBAR_SEND;
	}
	
	/**
	 * Reopens what the static mode fields record: first the bottom bar, then the top toolbar, then
	 * the selected object's controls. Nothing is explicitly hidden, so bars not named by the
	 * fields keep whatever visibility their views currently have.
	 */
	public static void verifyGUIconsistency()
	{
		switch(sCurrentBottomBar)
		{
			case BOTTOMBAR_NONE:
				break;
			// Scale and rotation call show before configurate, the reverse of the sidebar buttons.
			// The configurate call also rewrites sCurrentBottomBar to the value it already holds.
			case BOTTOMBAR_SCALE:
				showScaleRotateBottomBar();
				configurateScaleRotateSeekerForScale();
				break;
			case BOTTOMBAR_ROTATE:
				showScaleRotateBottomBar();
				configurateScaleRotateSeekerForRotation();
				break;
			// configurateObjectColoring casts the selection to CardObject, so this case expects
			// such an object to be selected.
			case BOTTOMBAR_COLORING:
				showObjectColoringBottomBar();
				configurateObjectColoring();
				break;
			case BOTTOMBAR_BGCOLORING:
				showBGColoringBottomBar();
				break;
			// Content mode delegates to the kind of scroller. Each showContentScroller_* method
			// first calls hideAllBottomBars, which resets both mode fields, and then sets them
			// again at its end, so the recorded modes survive the rebuild. sCurrentObjectSet is
			// read before that reset and is not cleared by it.
			case BOTTOMBAR_CONTENT:
				switch(sCurrentContentScroll)
				{
					case CONTENTSCROLL_NONE:
						break;
					case CONTENTSCROLL_BACKGROUND:
						showContentScroller_Backgrounds();
						break;
					case CONTENTSCROLL_FRAME:
						showContentScroller_Frames();
						break;
					case CONTENTSCROLL_OBJECTSETS:
						showContentScroller_ObjectSets();
						break;
					case CONTENTSCROLL_OBJECTSET:
						showContentScroller_ObjectSet(sCurrentObjectSet);
						break;
				}
				break;
		}
		
		// An unrecognised sCurrentTopBar value matches no case and shows no toolbar.
		switch(sCurrentTopBar)
		{
			case TOPBAR_SETS:
				showSetsToolBar();
				break;
			case TOPBAR_CATEGORYS:
				showGeneralToolBar();
				break;
			case TOPBAR_CAM:
				showCameraToolBar();
				break;
			case TOPBAR_SEND:
				showSendToolBar();
				break;
		}
		
		// The controls of the selected object are restored only after the bars are in place.
		if(BackgroundView.sSelectedObject != null)
			BackgroundView.sSelectedObject.showControls();
	}
	
	/**
	 * Hides the list and sets all four category icons back to their idle look. Both modes are then
	 * cleared, whichever bottom bar was recorded.
	 */
	public static void hideContentScroller()
	{		
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ContentScroller);
		toolbar.setVisibility(LinearLayout.GONE);
		
		resetTopbarIcons();
		
		sCurrentContentScroll = CONTENTSCROLL_NONE;
		sCurrentBottomBar = BOTTOMBAR_NONE;
	}
	
	/**
	 * Drawables ending in _0 are the idle look. The content scrollers call this method and then
	 * set a _1 variant on the button of the list they open.
	 */
	public static void resetTopbarIcons()
	{
		ImageButton bgButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.BGButton);
		ImageButton frameButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.FrameButton);
		ImageButton objButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ObjButton);
		ImageButton textButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.TextButton);
		
		bgButton.setBackgroundResource(R.drawable.btn_bg_0);
		frameButton.setBackgroundResource(R.drawable.btn_frame_0);
		objButton.setBackgroundResource(R.drawable.btn_object_0);
		textButton.setBackgroundResource(R.drawable.btn_text_0);
	}
	
	/**
	 * Scrolls the horizontal list back to its start, so a freshly filled list opens at its first
	 * item.
	 */
	public static void resetScrollView()
	{
		HorizontalScrollView scrollview = (HorizontalScrollView) XmasiCard.sCurrentActivity.findViewById(R.id.HScroller);
		scrollview.scrollTo(0, 0);
	}
	
	/**
	 * Hides every bottom bar. Whatever was open, hideContentScroller and the final assignment
	 * leave sCurrentBottomBar at NONE, and sCurrentContentScroll is left at NONE as well.
	 */
	public static void hideAllBottomBars()
	{
		hideScaleRotateBottomBar();
		hideBGColoringBottomBar();
		hideObjectColoringBottomBar();
		hideContentScroller();
		
		sCurrentBottomBar = BOTTOMBAR_NONE;
	}
	
	/**
	 * Rebuilds the content scroller as the background catalogue. Three fixed tool buttons come
	 * first (camera, photo album and background coloring), followed by one preview for each
	 * background that suits the orientation. The old children are removed first, so repeated calls
	 * do not stack entries.
	 */
	public static void showContentScroller_Backgrounds()
	{
		// Closing every bar first also clears the modes, which are set to background at the end of
		// the method.
		hideAllBottomBars();
		
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ContentScroller);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		toolbar.removeAllViews();
		
		resetScrollView();
		resetTopbarIcons();
		ImageButton bgButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.BGButton);
		bgButton.setBackgroundResource(R.drawable.btn_bg_1);
		
		//Add Camera & Photoalbum
		//CAMERA
		ImageButton camButton = generateContentScrollerButtonSys(R.drawable.btn_digicam);
		camButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				BackgroundView.sCurrentInstance.startCamPreview();
			}
		});
		toolbar.addView(camButton);
		
		//PHOTOALBUM
		ImageButton albumsButton = generateContentScrollerButtonSys(R.drawable.btn_foto_book);
		albumsButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(
						Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				// The picked image comes back through the activity's onActivityResult with request
				// code 1. Handling it is up to the activity.
				XmasiCard.sCurrentActivity.startActivityForResult(
						Intent.createChooser(i, "Select Picture"),
						1);
			}
		});
		
		toolbar.addView(albumsButton);
		
		//Coloring rgb
		ImageButton coloringButton = generateContentScrollerButtonSys(R.drawable.icon_typo_hue);
		coloringButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The coloring bar replaces the list. hideContentScroller clears the modes before
				// showBGColoringBottomBar records BGCOLORING.
				hideContentScroller();
				showBGColoringBottomBar();
			}
		});
		toolbar.addView(coloringButton);
		
		//Der Rest der Bilder
		for(final CardBackgroundBlueprint background : DynamicCardIllustrationSetManager.mBackgroundVector)
		{
			//Only entries matching the current screen orientation, or when either side allows any orientation
			if(BackgroundView.sOrientation == background.mOrientation || BackgroundView.sOrientation == Configuration.ORIENTATION_SQUARE || background.mOrientation == 0)
			{
				// The returned layout holds a progress spinner as child 0 and the image button as
				// child 1, and the two casts rely on that order. A null preview leaves the spinner
				// showing until the worker below supplies the bitmap.
				LinearLayout buttonLayout = generateContentScrollerButton(background.mSharedBitmap.mPreviewBitmap);
				final ProgressBar progress = (ProgressBar) buttonLayout.getChildAt(0);
				final ImageButton button = (ImageButton) buttonLayout.getChildAt(1);
				
				button.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						BackgroundView.sCurrentInstance.setBackground(background);
						BackgroundView.sCurrentInstance.forceFullRedraw();
					}
				});
				// Each missing preview is produced on its own new thread. Views may only be
				// changed on the UI thread, so the result is applied through
				// XmasiCard.sHandler.post.
				if(background.mSharedBitmap.mPreviewBitmap == null)
				{
					Thread thread = new Thread()
					{
						@Override
						public void run()
						{
							// If getPreviewBitmap returns null, the spinner still disappears and
							// an empty button is shown in its place.
							final BitmapDrawable drawable = background.mSharedBitmap.getPreviewBitmap();
							XmasiCard.sHandler.post(new Runnable()
							{
								public void run()
								{
									button.setImageDrawable(drawable);
									progress.setVisibility(ProgressBar.GONE);
									button.setVisibility(ImageButton.VISIBLE);
								}
							});
						}
					};
					thread.start();
				}
				
				toolbar.addView(buttonLayout);
			}
		}
		// The modes are set last because hideAllBottomBars at the start reset them.
		sCurrentContentScroll = CONTENTSCROLL_BACKGROUND;
		sCurrentBottomBar = BOTTOMBAR_CONTENT;
	}
	
	/**
	 * Same construction as the background list. The only fixed button is a no-frame button, which
	 * clears the frame.
	 */
	public static void showContentScroller_Frames()
	{
		hideAllBottomBars();
		
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ContentScroller);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		toolbar.removeAllViews();
		
		resetScrollView();
		resetTopbarIcons();
		ImageButton frameButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.FrameButton);
		frameButton.setBackgroundResource(R.drawable.btn_frame_1);
		
		//No-frame button
		ImageButton noFramebutton = generateContentScrollerButtonSys(R.drawable.btn_no_frame);
		toolbar.addView(noFramebutton);
		
		noFramebutton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A null frame removes the frame, and forceFullRedraw repaints the whole card.
				BackgroundView.sCurrentInstance.setFrame(null);
				BackgroundView.sCurrentInstance.forceFullRedraw();
			}
		});
		
		//Der Rest der Frames
		for(final CardFrameBlueprint frame : DynamicCardIllustrationSetManager.mFrameVector)
		{
			//Only entries matching the current screen orientation, or when either side allows any orientation
			if(BackgroundView.sOrientation == frame.mOrientation || BackgroundView.sOrientation == Configuration.ORIENTATION_SQUARE || frame.mOrientation == 0)
			{
				// Entries are filtered and their previews loaded exactly as in the background
				// list: the spinner shows while the preview is null, and a worker thread fills it
				// in.
				LinearLayout buttonLayout = generateContentScrollerButton(frame.mSharedBitmap.mPreviewBitmap);
				
				final ProgressBar progress = (ProgressBar) buttonLayout.getChildAt(0);
				final ImageButton button = (ImageButton) buttonLayout.getChildAt(1);
				
				button.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						BackgroundView.sCurrentInstance.setFrame(frame);
						BackgroundView.sCurrentInstance.forceFullRedraw();
					}
				});
				if(frame.mSharedBitmap.mPreviewBitmap == null)
				{
					Thread thread = new Thread()
					{
						@Override
						public void run()
						{
							final BitmapDrawable drawable = frame.mSharedBitmap.getPreviewBitmap();
							XmasiCard.sHandler.post(new Runnable()
							{
								public void run()
								{
									button.setImageDrawable(drawable);
									progress.setVisibility(ProgressBar.GONE);
									button.setVisibility(ImageButton.VISIBLE);
								}
							});
						}
					};
					thread.start();
				}
				
				toolbar.addView(buttonLayout);
			}
		}
		sCurrentContentScroll = CONTENTSCROLL_FRAME;
		sCurrentBottomBar = BOTTOMBAR_CONTENT;
	}
	
	/**
	 * Lists one thumbnail per object set, using the set's first object as its image. Tapping a
	 * thumbnail replaces the list with that set's objects.
	 */
	public static void showContentScroller_ObjectSets()
	{
		hideAllBottomBars();
		
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ContentScroller);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		toolbar.removeAllViews();
		
		resetScrollView();
		resetTopbarIcons();
		ImageButton objButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ObjButton);
		objButton.setBackgroundResource(R.drawable.btn_object_1);		
		
		//Die Sets zeigen
		for(final CardObjectSetBlueprint objSet : DynamicCardIllustrationSetManager.mObjectSetVector)
		{
			// Vector.firstElement throws NoSuchElementException on an empty vector, so each set
			// must hold at least one object. The null check only skips a null first entry.
			final CardObjectBlueprint obj = objSet.mObjectVector.firstElement();
			if(obj != null)
			{
				LinearLayout buttonLayout = generateContentScrollerButton(obj.mSharedBitmap.mPreviewBitmap);
				
				final ProgressBar progress = (ProgressBar) buttonLayout.getChildAt(0);
				final ImageButton button = (ImageButton) buttonLayout.getChildAt(1);
				
				button.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						showContentScroller_ObjectSet(objSet);
					}
				});
				if(obj.mSharedBitmap.mPreviewBitmap == null)
				{
					Thread thread = new Thread()
					{
						@Override
						public void run()
						{
							final BitmapDrawable drawable = obj.mSharedBitmap.getPreviewBitmap();
							XmasiCard.sHandler.post(new Runnable()
							{
								public void run()
								{
									button.setImageDrawable(drawable);
									progress.setVisibility(ProgressBar.GONE);
									button.setVisibility(ImageButton.VISIBLE);
								}
							});
						}
					};
					thread.start();
				}
				toolbar.addView(buttonLayout);
			}
		}
		sCurrentContentScroll = CONTENTSCROLL_OBJECTSETS;
		sCurrentBottomBar = BOTTOMBAR_CONTENT;
	}
	
	/**
	 * Lists the objects of one set behind a back button that returns to the set overview. No
	 * orientation filter is applied. The set is remembered in sCurrentObjectSet for
	 * verifyGUIconsistency.
	 */
	public static void showContentScroller_ObjectSet(final CardObjectSetBlueprint objSetBlueprint)
	{
		hideAllBottomBars();
		
		sCurrentObjectSet = objSetBlueprint;
		
		LinearLayout toolbar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ContentScroller);
		toolbar.setVisibility(LinearLayout.VISIBLE);
		toolbar.removeAllViews();
		
		resetScrollView();
		resetTopbarIcons();
		ImageButton objButton  = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ObjButton);
		objButton.setBackgroundResource(R.drawable.btn_object_1);
		
		//Zurück Button	
		ImageButton backButton = generateContentScrollerButtonSys(R.drawable.btn_back_0);
		backButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showContentScroller_ObjectSets();
			}
		});
		toolbar.addView(backButton);
		
		//Der Rest der Objekte im Set
		for(final CardObjectBlueprint obj : objSetBlueprint.mObjectVector)
		{
			LinearLayout buttonLayout = generateContentScrollerButton(obj.mSharedBitmap.mPreviewBitmap);
			final ProgressBar progress = (ProgressBar) buttonLayout.getChildAt(0);
			final ImageButton button = (ImageButton) buttonLayout.getChildAt(1);
			
			button.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Places a new object at the view's centre; a 480x800 view gives (240, 400).
					// The reference is discarded here, so the only effects are those of the
					// CardObject constructor.
					new CardObject(obj, BackgroundView.sCurrentInstance.getWidth()/2, BackgroundView.sCurrentInstance.getHeight()/2);
				}
			});
			if(obj.mSharedBitmap.mPreviewBitmap == null)
			{
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						final BitmapDrawable drawable = obj.mSharedBitmap.getPreviewBitmap();
						XmasiCard.sHandler.post(new Runnable()
						{
							public void run()
							{
								button.setImageDrawable(drawable);
								progress.setVisibility(ProgressBar.GONE);
								button.setVisibility(ImageButton.VISIBLE);
							}
						});
					}
				};
				thread.start();
			}
				
			toolbar.addView(buttonLayout);
		}
		sCurrentContentScroll = CONTENTSCROLL_OBJECTSET;
		sCurrentBottomBar = BOTTOMBAR_CONTENT;
	}
	
	/**
	 * Both sizes are fixed in dip and converted to pixels with XmasiCard.sMetrics. The content
	 * size is 80 dip and the set size is 50 dip.
	 */
	public static void initLayoutParams()
	{
		int size = HelperFunctions.DIPToPixel(80, XmasiCard.sMetrics);
		mContentScrollerLayoutParams = new LayoutParams(size, size);
		
		size = HelperFunctions.DIPToPixel(50, XmasiCard.sMetrics);
		mSetScrollerLayoutParams = new LayoutParams(size, size);
		
	}
	
	/**
	 * Returns a LinearLayout, horizontal by default, with a progress spinner at index 0 and the
	 * image button at index 1; callers fetch both by these indexes. Only one of the two is
	 * visible: the button when source is non-null, otherwise the spinner, which the caller's
	 * worker later swaps for the button.
	 */
	private static LinearLayout generateContentScrollerButton(BitmapDrawable source)
	{
		LinearLayout scrollerLayout = new LinearLayout(XmasiCard.sCurrentActivity);
		ProgressBar progressBar = new ProgressBar(XmasiCard.sCurrentActivity);
		progressBar.setLayoutParams(mContentScrollerLayoutParams);
		ImageButton imageButton = new ImageButton(XmasiCard.sCurrentActivity);
		imageButton.setLayoutParams(mContentScrollerLayoutParams);
		
		// With the background removed, only the preview image shows, without a button frame.
		imageButton.setBackgroundDrawable(null);
		
		imageButton.setImageDrawable(source);
		
		if(source != null)
		{
			progressBar.setVisibility(ProgressBar.GONE);
			imageButton.setVisibility(ImageButton.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(ProgressBar.VISIBLE);
			imageButton.setVisibility(ImageButton.GONE);
		}
		
		scrollerLayout.addView(progressBar);
		scrollerLayout.addView(imageButton);
		
		return scrollerLayout;
	}
	
	/**
	 * Fixed tool buttons use the drawable as their background rather than as their image, so it
	 * fills the whole 80-dip square.
	 */
	private static ImageButton generateContentScrollerButtonSys(int resId)
	{
		ImageButton scrollerButton = new ImageButton(XmasiCard.sCurrentActivity);
		scrollerButton.setLayoutParams(mContentScrollerLayoutParams);
		
		scrollerButton.setBackgroundResource(resId);
		
		return scrollerButton;
	}
	
	/**
	 * Set buttons draw the preview as their background at 50 dip. When the set has no preview,
	 * they fall back to the idle object icon.
	 */
	private static ImageButton generateSetScrollerButton(BitmapDrawable source)
	{
		ImageButton scrollerButton = new ImageButton(XmasiCard.sCurrentActivity);
		scrollerButton.setLayoutParams(mSetScrollerLayoutParams);
		
		if(source == null)
			scrollerButton.setBackgroundResource(R.drawable.btn_object_0);
		else
		{
			scrollerButton.setBackgroundDrawable(source);
		}
		return scrollerButton;
	}
	
	/**
	 * Wires the sidebar tools for the selected object. Remove, scale and rotate call through
	 * sSelectedObject, and color casts it to CardObject, so each of them expects a selection.
	 */
	public static void initActionSidebar()
	{
		ImageButton removeButton = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.RemoveButton);
		removeButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				BackgroundView.sSelectedObject.remove();
			}
		});
		
		ImageButton scaleButton = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleButton);
		ImageButton rotateButton = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.RotateButton);
		ImageButton colorButton = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.ColorButton);
		
		ImageButton textButton = (ImageButton) XmasiCard.sCurrentActivity.findViewById(R.id.EditTextButton);

		scaleButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				// Every bar is closed first. configurate then sets the listener, range and mode
				// before the bar becomes visible.
				hideAllBottomBars();
				configurateScaleRotateSeekerForScale();
				showScaleRotateBottomBar();
			}
		});
		rotateButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				hideAllBottomBars();
				configurateScaleRotateSeekerForRotation();
				showScaleRotateBottomBar();
			}
		});
		textButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				castTextEditDialog(true);
			}
		});
		colorButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				hideAllBottomBars();
				configurateObjectColoring();
				showObjectColoringBottomBar();
			}
		});
	}
	
	public static void showActionSidebar()
	{
		LinearLayout sidebar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ActionSideBar);
		sidebar.setVisibility(LinearLayout.VISIBLE);
	}
	
	public static void hideActionSidebar()
	{
		LinearLayout sidebar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ActionSideBar);
		sidebar.setVisibility(LinearLayout.GONE);
	}
	
	public static void showFontExtensionSidebar()
	{
		LinearLayout sidebar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.FontExtension);
		sidebar.setVisibility(LinearLayout.VISIBLE);
	}
	
	public static void hideFontExtensionSidebar()
	{
		LinearLayout sidebar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.FontExtension);
		sidebar.setVisibility(LinearLayout.GONE);
	}
	
	public static void showObjectExtensionSidebar()
	{
		LinearLayout sidebar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectExtension);
		sidebar.setVisibility(LinearLayout.VISIBLE);
	}
	
	public static void hideObjectExtensionSidebar()
	{
		LinearLayout sidebar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectExtension);
		sidebar.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Each hide method for a bottom bar clears the mode only when that mode names its own bar.
	 * This way, calling it from hideAllBottomBars or verifyGUIconsistency does not wipe another
	 * bar's mode.
	 */
	public static void hideScaleRotateBottomBar()
	{
		LinearLayout bottombar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleRotateBottomBar);
		bottombar.setVisibility(LinearLayout.GONE);
		if(sCurrentBottomBar == BOTTOMBAR_SCALE || sCurrentBottomBar == BOTTOMBAR_ROTATE)
			sCurrentBottomBar = BOTTOMBAR_NONE;
	}
	
	public static void showScaleRotateBottomBar()
	{
		LinearLayout bottombar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleRotateBottomBar);
		bottombar.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * Scale and rotation share one seek bar, so each configurate call replaces the listener and
	 * the range. Progress p maps to scale (p+10)/100, which gives 0.10 at p=0 and 1.50 at the
	 * maximum of 140; scale 1.0 sits at p=90.
	 */
	public static void configurateScaleRotateSeekerForScale()
	{
		final SeekBar scaleRotateSeeker = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleRotateBar);
		
		scaleRotateSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				//Calculate real scaling factor 
				float scale = (progress + 10) / 100f; 
				BackgroundView.sSelectedObject.setScale(scale);
				
				//Update value in text field
				TextView scaleText = (TextView) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleRotateText);
				scaleText.setText((int)(scale*100f)+"%");
			}
		});
		
		// The inverse mapping seeds the bar from the object's current scale, so mScale 0.5 gives
		// 40. The new listener is already attached, so setProgress reapplies the scale and updates
		// the label whenever the value changes.
		int progress = (int)(BackgroundView.sSelectedObject.mScale*100f - 10f);
		
		// setMax comes before setProgress because SeekBar clamps progress to the current maximum.
		// Values below 0 end up at 0 and values above 140 at 140.
		scaleRotateSeeker.setMax(140);
		scaleRotateSeeker.setProgress(progress);
		
		sCurrentBottomBar = BOTTOMBAR_SCALE;
	}
	
	public static void configurateScaleRotateSeekerForRotation()
	{
		final SeekBar scaleRotateSeeker = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleRotateBar);
		
		scaleRotateSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{	
				// Progress 0..360 maps to -180..180 degrees; progress 180 means no rotation.
				BackgroundView.sSelectedObject.setRotation(progress - 180);
				
				//Update value in text field
				TextView rotateText = (TextView) XmasiCard.sCurrentActivity.findViewById(R.id.ScaleRotateText);
				rotateText.setText((progress - 180)+"\u00b0");
			}
		});
		
		// Maps rotation -180..180 degrees to progress 0..360. For example, 90 degrees gives
		// progress 270.
		int progress = (int)BackgroundView.sSelectedObject.mRotation + 180;
		
		// The maximum is raised first, so a seed value above the scale range's maximum of 140,
		// such as 270, is not clipped.
		scaleRotateSeeker.setMax(360);
		scaleRotateSeeker.setProgress(progress);
		
		sCurrentBottomBar = BOTTOMBAR_ROTATE;
	}
	
	public static void hideBGColoringBottomBar()
	{
		LinearLayout bottombar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.BGColoringBottomBar);
		bottombar.setVisibility(LinearLayout.GONE);
		if(sCurrentBottomBar == BOTTOMBAR_BGCOLORING)
			sCurrentBottomBar = BOTTOMBAR_NONE;
	}
	
	public static void showBGColoringBottomBar()
	{
		LinearLayout bottombar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.BGColoringBottomBar);
		bottombar.setVisibility(LinearLayout.VISIBLE);
		
		sCurrentBottomBar = BOTTOMBAR_BGCOLORING;
	}
	
	/**
	 * White converts to HSV (0, 0, 1). (int)hsv[1] is 0, so the saturation bar gets 100-0=100,
	 * which the listener reads as zero saturation. (int)hsv[2] is 1, so brightness gets 100 and
	 * hue gets 0.
	 */
	public static void resetBGColoring()
	{
		final SeekBar bgHueBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.BGHueBar);
		final SeekBar bgSatBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.BGSatBar);
		final SeekBar bgBrightBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.BGBrightBar);
	
		float [] hsv = new float[3];
		Color.RGBToHSV(255, 255, 255, hsv);
		
		bgHueBar.setProgress((int)hsv[0]);
		bgSatBar.setProgress(100-(int)hsv[1] * 100);
		bgBrightBar.setProgress((int)hsv[2] * 100);
	}
	
	public static void hideObjectColoringBottomBar()
	{
		LinearLayout bottombar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectColoringBottomBar);
		bottombar.setVisibility(LinearLayout.GONE);
		if(sCurrentBottomBar == BOTTOMBAR_COLORING)
			sCurrentBottomBar = BOTTOMBAR_NONE;
	}
	
	public static void showObjectColoringBottomBar()
	{
		LinearLayout bottombar = (LinearLayout) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectColoringBottomBar);
		bottombar.setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * Seeds the four bars from the selected CardObject. Hue is in degrees, saturation is inverted
	 * as 100 minus its percent, and brightness and alpha are percents. For example, saturation 0.8
	 * and alpha 0.6 put those bars at 20 and 60.
	 */
	public static void configurateObjectColoring()
	{
		final SeekBar objectHueBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectHueBar);
		final SeekBar objectSatBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectSatBar);
		final SeekBar objectBrightBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectBrightBar);
		final SeekBar objectAlphaBar = (SeekBar) XmasiCard.sCurrentActivity.findViewById(R.id.ObjectAlphaBar);
		
		CardObject cardObject = (CardObject) BackgroundView.sSelectedObject;
		
		int hue = (int) cardObject.mHue;
		int sat = (int) (cardObject.mSaturation*100f);
		int bright = (int) (cardObject.mBrightness*100f);
		int alpha = (int) (cardObject.mAlpha*100f);
		
		// These setProgress calls fire objectAHSVListener for each bar whose value changes. That
		// rewrites the object's filter from the bars' current positions while the later bars still
		// hold their old values.
		objectHueBar.setProgress(hue);
		objectSatBar.setProgress(100-sat);
		objectBrightBar.setProgress(bright);
		objectAlphaBar.setProgress(alpha);
		
		sCurrentBottomBar = BOTTOMBAR_COLORING;
	}
	
	/**
	 * Opens the text dialog, and returns at once when no font is loaded. Edit mode copies color,
	 * alpha, size, font, content and alignment from the selected CardText. Otherwise it starts
	 * with red at full alpha, size 25 and the first font. Only OK writes anything to a CardText;
	 * until then, choices live in the static working fields.
	 */
	public static void castTextEditDialog(final boolean editMode)
	{
		if(DynamicCardIllustrationSetManager.mFontVector.isEmpty())
			return;
			
		CardText tempText = null;
		// selectedText stays null unless editMode is true and the selection is a CardText.
		if(editMode)
			if(BackgroundView.sSelectedObject != null && BackgroundView.sSelectedObject instanceof CardText)
				tempText = (CardText) BackgroundView.sSelectedObject;
		
		final CardText selectedText = tempText;
		
		// The dialog uses the card view's context and a custom layout without a title.
		// requestWindowFeature has to come before setContentView.
		final Dialog dialog = new Dialog(BackgroundView.sCurrentInstance.getContext());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog_textcreator);
	    
	    TextView textView = (TextView) dialog.findViewById(R.id.Title);
	    
	    if(editMode)
			textView.setText(XmasiCard.sCurrentActivity.getString(R.string.dialog_text_title_edit));
		else
			textView.setText(XmasiCard.sCurrentActivity.getString(R.string.dialog_text_title_create));
	    
	    final EditText textField = (EditText) dialog.findViewById(R.id.EditText);
	    final Spinner fontSpinner = (Spinner) dialog.findViewById(R.id.Spinner01);
	    final SeekBar hueBar = (SeekBar) dialog.findViewById(R.id.HueBar);
	    final SeekBar satBar = (SeekBar) dialog.findViewById(R.id.SatBar);
	    final SeekBar brightBar = (SeekBar) dialog.findViewById(R.id.BrightBar);
	    final SeekBar alphaBar = (SeekBar) dialog.findViewById(R.id.AlphaBar);
	    final SeekBar sizeBar = (SeekBar) dialog.findViewById(R.id.SizeBar);
	    ImageButton alignLeftButton = (ImageButton) dialog.findViewById(R.id.AlignLeft);
	    ImageButton alignCenterButton = (ImageButton) dialog.findViewById(R.id.AlignCenter);
	    ImageButton alignRightButton = (ImageButton) dialog.findViewById(R.id.AlignRight);
	    Button okButton = (Button) dialog.findViewById(R.id.OkayButton);
	    Button cancelButton = (Button) dialog.findViewById(R.id.CancelButton);
	    
	    // Fresh defaults on every opening: a new HSV array, alpha 255, size 25 and the first
	    // loaded font.
	    sSelectedHSV = new float[3];
	    sSelectedAlpha = 255;
	    sSelectedSize = 25;
	    sSelectedFont = DynamicCardIllustrationSetManager.mFontVector.firstElement();
	    
	    if(editMode)
	    {
	    	sSelectedHSV[0] = selectedText.mHue;
			sSelectedHSV[1] = selectedText.mSaturation;
			sSelectedHSV[2] = selectedText.mBrightness;
			
			// The stored alpha is a 0..1 fraction, so 0.5 becomes 127 after truncation.
			sSelectedAlpha = (int) (selectedText.mAlpha * 255f);
			// The size is read back from the paint's current text size and truncated to an int.
			sSelectedSize = (int) selectedText.mDrawPaint.getTextSize();
			
			sSelectedFont = selectedText.mBlueprint;
			
		    textField.setText(selectedText.mContent);
		    // Alignment is shown as the edit field's gravity, and OK reads that gravity back to
		    // choose the Align.
		    if(selectedText.mDrawPaint.getTextAlign() == Align.LEFT)
		    	textField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		    if(selectedText.mDrawPaint.getTextAlign() == Align.CENTER)
		    	textField.setGravity(Gravity.CENTER);
		    if(selectedText.mDrawPaint.getTextAlign() == Align.RIGHT)
		    	textField.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	    }
	    else
	    	Color.RGBToHSV(255, 0, 0, sSelectedHSV);
	    
	  //Listener
	    SeekBar.OnSeekBarChangeListener textAHSVListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				sSelectedHSV[0] = hueBar.getProgress();
				sSelectedHSV[1] = (100-satBar.getProgress()) / 100f;
				sSelectedHSV[2] = brightBar.getProgress() / 100f;
				// The alpha bar is offset by 55, so progress 0 gives alpha 55 and progress 200
				// gives 255. Text made through this bar cannot fall below alpha 55.
				sSelectedAlpha = alphaBar.getProgress() + 55;
				
				// The edit field previews the chosen color together with its transparency.
				int color = Color.HSVToColor(sSelectedAlpha, sSelectedHSV);
				textField.setTextColor(color);
			}
		};
		
		SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Size is progress plus 20, so progress 5 gives 25, the default for new text. Only
				// the working value changes; the preview field keeps its own text size.
				sSelectedSize = progress + 20;
			}
		};
		
		hueBar.setOnSeekBarChangeListener(textAHSVListener);
		satBar.setOnSeekBarChangeListener(textAHSVListener);
		brightBar.setOnSeekBarChangeListener(textAHSVListener);
		alphaBar.setOnSeekBarChangeListener(textAHSVListener);
		sizeBar.setOnSeekBarChangeListener(sizeListener);
		
		//Set the values to controls
	    int hue = (int) sSelectedHSV[0];
		int sat = 100-(int) (sSelectedHSV[1] * 100);
		int bright = (int) (sSelectedHSV[2] * 100);
		int alpha = sSelectedAlpha-55;
		int size = sSelectedSize-20;
		
	    // The targets above are all computed before any setProgress call. Each setProgress that
	    // changes a bar fires textAHSVListener, which rereads every bar and overwrites sSelectedHSV
	    // and sSelectedAlpha. Reading sSelectedHSV between these calls would see values mixed from
	    // bars not yet set.
	    hueBar.setProgress(hue);
	    satBar.setProgress(sat);
	    brightBar.setProgress(bright);
	    alphaBar.setProgress(alpha);
	    sizeBar.setProgress(size);
	    
	    // The typeface preview starts with the working font, and the spinner listener updates it
	    // afterwards.
	    textField.setTypeface(sSelectedFont.mFont);
	    
		// The three alignment buttons set exactly the gravity values that OK maps back to Align.
		alignLeftButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				textField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
		});
		
		alignCenterButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				textField.setGravity(Gravity.CENTER);
			}
		});
		
		alignRightButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				textField.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
		});
	    
	    // Finds the spinner position of the edited text's font by reference equality. It stays 0
	    // for new text, or when that font is not in the vector.
	    int index = 0;
	    int selectionID = 0;
	    for(CardFontBlueprint font : DynamicCardIllustrationSetManager.mFontVector)
	    {
	    	if(editMode)
	    	{
	    		if(font == sSelectedFont)
	    			selectionID = index;
	    	}	
	    	++index;
	    }
	    
	    //font Spinner
	    FontSpinnerAdapter adapter = new FontSpinnerAdapter(dialog.getContext(), DynamicCardIllustrationSetManager.mFontVector);
	    fontSpinner.setAdapter(adapter);
	    fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				CardFontBlueprint font = DynamicCardIllustrationSetManager.mFontVector.elementAt(position);
				sSelectedFont = font;
				textField.setTypeface(font.mFont);
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
	    
	    // Position 0 is the spinner's starting selection, so only other positions need an explicit
	    // setSelection.
	    if(selectionID != 0)
	    	fontSpinner.setSelection(selectionID);

	    okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Gravity is compared with the exact combinations the alignment buttons set; any
				// other value leaves align null.
				Align align = null;
				
				if(textField.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT))
					align = Align.LEFT;
				else if(textField.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT))
					align = Align.RIGHT;
				else if(textField.getGravity() == Gravity.CENTER)
					align = Align.CENTER;
				
				String contentString = textField.getText().toString();
				CardText editText = selectedText;
				
				// New text is constructed first and then receives the same setAllStats call as
				// edited text, so both paths apply the full set of working values.
				if(!editMode)
					editText = new CardText(sSelectedFont, contentString, sSelectedSize);
				
				// The static sSelectedHSV array itself is handed over. The next opening of the
				// dialog assigns a new array to the field instead of writing into this one.
				editText.setAllStats(sSelectedFont, contentString, sSelectedSize, align, sSelectedHSV, sSelectedAlpha);
			    
				dialog.dismiss();
			}
		});
	    
	    cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel discards the choices. Nothing has been written to any CardText before OK.
				dialog.cancel();
			}
		});
	    
	    dialog.show();
	}
	
	/**
	 * Ignores every outcome of the request it is attached to.
	 */
	static class LogoutListener implements AsyncFacebookRunner.RequestListener
	{
    	public void onIOException(IOException e){}
    	public void onFileNotFoundException(FileNotFoundException e){}
    	public void onMalformedURLException(MalformedURLException e){}
    	public void onFacebookError(FacebookError e){}
		public void onComplete(String response){}
	}
	
	/**
	 * Reports the photo upload. Each failure callback shows the same failure toast, and completion
	 * shows a success toast. The runner calls these from its background thread, so each toast is
	 * posted through sHandler.
	 */
	static class UploadListener implements AsyncFacebookRunner.RequestListener
	{
    	public void onIOException(IOException e)
    	{
    		XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_uploadfail, Toast.LENGTH_SHORT).show();
				}
			});
    	}
    	public void onFileNotFoundException(FileNotFoundException e)
    	{
    		XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_uploadfail, Toast.LENGTH_SHORT).show();
				}
			});
    	}
    	public void onMalformedURLException(MalformedURLException e)
    	{
    		XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_uploadfail, Toast.LENGTH_SHORT).show();
				}
			});
    	}
    	public void onFacebookError(FacebookError e)
    	{
    		XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_uploadfail, Toast.LENGTH_SHORT).show();
				}
			});
    	}
		public void onComplete(String response)
		{
			XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_uploadsuccess, Toast.LENGTH_SHORT).show();
				}
			});
			// The raw response text goes to standard output.
			System.out.println(response);
		}
	}
	
	/**
	 * Login callbacks. Success posts the saved image bytes and a message from string resources to
	 * the user's photos, failures show a login-failed toast, and cancel does nothing.
	 */
	static class AuthorizeListener implements Facebook.DialogListener
	{
    	public void onCancel(){}
		public void onComplete(Bundle values)
		{
			Bundle params = new Bundle();
			// The picture is sent as the raw bytes in BackgroundView.sSavedImage, which the share
			// button waits for the save to produce.
			params.putByteArray("picture", BackgroundView.sSavedImage);
			params.putString("message", XmasiCard.sCurrentActivity.getString(R.string.fb_postmessage));
			
			XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_uploadstarted, Toast.LENGTH_SHORT).show();
				}
			});
			
			// The POST to me/photos runs asynchronously, and its outcome reaches UploadListener.
			XmasiCard.mAsyncRunner.request("me/photos", params, "POST", new UploadListener());
		}
		public void onFacebookError(FacebookError e)
		{
			XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_loginfailed, Toast.LENGTH_SHORT).show();
				}
			});
		}
		public void onError(DialogError e)
		{
			XmasiCard.sHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(XmasiCard.sCurrentActivity, R.string.fb_loginfailed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Lists fonts by name, each drawn in its own typeface. A resource id of 0 is passed to the
	 * superclass because both view methods are overridden and inflate platform layouts themselves.
	 */
	static class FontSpinnerAdapter extends ArrayAdapter<CardFontBlueprint>
	{
	  Vector<CardFontBlueprint> mObjects;
	
	  public FontSpinnerAdapter(Context context, Vector<CardFontBlueprint> objects)
	  {
	    super(context, 0, objects);
	    mObjects = objects;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
		// A recycled view is reused as it is; a new one is inflated from the platform's simple
		// spinner item, whose root is a TextView, as the cast in configurateView requires.
		if (convertView == null)
		{
			
			LayoutInflater inflater = (LayoutInflater) XmasiCard.sCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
		}
		configurateView((TextView) convertView, position);
	    return convertView;
	  }
	
	  @Override
	  public View getDropDownView(int position, View convertView, ViewGroup parent)
	  {
	    if (convertView == null)
	    {
	      LayoutInflater inflater = (LayoutInflater) XmasiCard.sCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // The open list uses the platform's dropdown item layout, configured the same way as the
	      // closed spinner.
	      convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
	    }
	    configurateView((TextView) convertView,position);
	    return convertView;
	  }
	  
	  public void configurateView(TextView view, int position)
	  {
	    // position indexes mObjects, the same vector that the dialog's selection listener reads,
	    // so a shown name and the chosen font refer to the same entry.
	    view.setText(mObjects.elementAt(position).mName);
	    view.setTypeface(mObjects.elementAt(position).mFont);
	  }
	}
}
