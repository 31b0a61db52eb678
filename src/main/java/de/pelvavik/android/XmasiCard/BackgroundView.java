/*
 * Draws the card: a background bitmap fitted to the view, then the placed objects in layer order,
 * then an optional frame. The background comes from a blueprint, a camera or album bitmap, or a
 * built-in default, and each fit is a matrix recomputed in onLayout or whenever the source
 * changes. Touches select the topmost object and drag it. saveDrawCache redraws the card into an
 * offscreen bitmap on a worker thread and stores it as a PNG in the media store. Most state is
 * static and reached through sCurrentInstance, which the latest constructed view sets, so a view
 * must exist before clearMemory or the object classes use it.
 */
package de.pelvavik.android.XmasiCard;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Date;

class BackgroundView extends View
{
	public final static int DESIGNMODE_BYCATEGORY = 1;
	public final static int DESIGNMODE_BYSETS = 2;
	public static int sDesignMode = DESIGNMODE_BYCATEGORY;
	
	/**
	 * Decoded once by the first initBackground call and shared by every instance; drawn whenever
	 * no other background bitmap is available.
	 */
	public static Bitmap mDefaultBackgroundImage;
	public static BackgroundView sCurrentInstance;
		
	/**
	 * Paint used only for the background bitmap in onDraw; the frame is drawn without a paint.
	 */
	public static final Paint sBGColoring = new Paint();
	public static final ColorMatrix sBGColorMatrix = new ColorMatrix();
	
	/**
	 * Both are -1 until the first layout; onLayout stores the size here, and fitBitmapWithMatrix
	 * and rotateXYCoords read it.
	 */
	public static int sCurrentWidth = -1;
	public static int sCurrentHeight = -1;
	/**
	 * onLayout compares these two to decide whether object positions must be turned; this class
	 * only reads sOrientation.
	 */
	public static int sPrevOrientation = Configuration.ORIENTATION_UNDEFINED;
	public static int sOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	/**
	 * Last touch position handled by onTouchEvent, so each move applies only the distance since
	 * the previous event.
	 */
	private int mRefX;
	private int mRefY;
	
	/**
	 * While sSavingMode is set, onDraw shifts both matrices by the saving shifts so the saved crop
	 * starts at (0,0). An empty sSavedPath marks the card as unsaved; a finished save stores the
	 * media store URI there and sSavedImage gets the PNG bytes, and edits reset the path.
	 */
	public static boolean sSavingMode = false;
	public static byte[] sSavedImage = null;
	public static int sSavingXShift = 0;
	public static int sSavingYShift = 0;
	public static String sSavedPath = "";
	
	/**
	 * mCameraMode stops background drawing and touch handling while the preview runs; mHideObjects
	 * skips drawing objects and selecting them.
	 */
	public static boolean mCameraMode = false;
	public static boolean mHideObjects = false;
	
	public static CardBackgroundBlueprint mBackgroundBlueprint;
	public static CardFrameBlueprint mFrameBlueprint;
	public static CardDrawableObject sSelectedObject = null;
	
	/**
	 * Camera or album bitmap; it takes precedence over mBackgroundBlueprint, and the setters keep
	 * at most one of the two non-null.
	 */
	public static Bitmap mDirectFileBackground;
	
	/**
	 * Screen fits of the background and frame with their rounded on-screen bounds; mConvertRect is
	 * scratch that fitBitmapWithMatrix fills and the callers copy out right away.
	 */
	public final Matrix mBackgroundMatrix = new Matrix();
	public final Matrix mFrameMatrix = new Matrix();
	public final RectF mConvertRect = new RectF();
	public final Rect mBackgroundRect = new Rect();
	public final Rect mFrameRect = new Rect();
	
	public BackgroundView(Context context) 
	{
		super(context);
		sCurrentInstance = this;
		initBackground();
	}
	
	public BackgroundView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		sCurrentInstance = this;
		initBackground();
	}
	
	/**
	 * Empties both object layer lists and all illustration sets, then drops background and frame
	 * through the setters so their shared-bitmap usage counters are decremented.
	 */
	public static void clearMemory()
	{		
		CardDrawableObject.mCounterVector.clear();
		CardDrawableObject.mInvCounterVector.clear();
		DynamicCardIllustrationSetManager.removeAllIllustrationSets();
		sCurrentInstance.setBackground((CardBackgroundBlueprint)null);
		sCurrentInstance.setFrame(null);
		setSelectedObject(null);
	}
	
	public void initBackground()
	{
		if(mDefaultBackgroundImage == null)
			mDefaultBackgroundImage = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.defaultbackground);
	}
	
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		super.onLayout(changed,left,top,right,bottom);
		
		// An undefined sPrevOrientation means no orientation has been recorded yet, so object
		// positions are only rotated on a real change. This runs before sCurrentWidth and
		// sCurrentHeight are updated, so the rotation still uses the old size.
		if(sPrevOrientation == Configuration.ORIENTATION_UNDEFINED || sPrevOrientation == sOrientation)
		{
		}
		else
		{
			CardDrawableObject.rotateXYCoords();
			sPrevOrientation = sOrientation;
		}
		
		// The right and bottom edges are taken as the view size.
		sCurrentWidth = right;
		sCurrentHeight = bottom;
		
		// A blueprint whose nonzero orientation no longer matches is released and its usage
		// counter decremented; orientation 0 fits either orientation.
		if(mBackgroundBlueprint != null && (mBackgroundBlueprint.mOrientation != 0 && mBackgroundBlueprint.mOrientation != sOrientation))
		{
			mBackgroundBlueprint.mSharedBitmap.mUsageCounter--;
			mBackgroundBlueprint = null;
		}
		
		if(mFrameBlueprint != null && (mFrameBlueprint.mOrientation != 0 && mFrameBlueprint.mOrientation != sOrientation))
		{
			mFrameBlueprint.mSharedBitmap.mUsageCounter--;
			mFrameBlueprint = null;
		}
		
		calculateBackgroundMatrix();
		calculateFrameMatrix();
	}
	
	/**
	 * Keeps usage counters balanced: the old blueprint loses a use and the new one gains one.
	 * Clearing mDirectFileBackground is needed because a direct bitmap wins in
	 * getConditionalBackground. Null leaves the default image in use; coloring is reset in every
	 * case.
	 */
	public void setBackground(CardBackgroundBlueprint newBG)
	{
		if(mBackgroundBlueprint != null)
			mBackgroundBlueprint.mSharedBitmap.mUsageCounter--;
		
		mDirectFileBackground = null;
		
		mBackgroundBlueprint = newBG;
		
		if(newBG != null)
		{
			mBackgroundBlueprint.mSharedBitmap.mUsageCounter++;
			calculateBackgroundMatrix();
		}
		
		GUIManager.resetBGColoring();
	}
	
	/**
	 * Replaces any blueprint with a decoded camera bitmap; a null bitmap leaves the default image
	 * in use.
	 */
	public void setCameraBackground(Bitmap bitmap)
	{
		if(mBackgroundBlueprint != null)
		{
			mBackgroundBlueprint.mSharedBitmap.mUsageCounter--;
			mBackgroundBlueprint = null;
		}
		
		mDirectFileBackground = bitmap;
		
		if(mDirectFileBackground != null)
			calculateBackgroundMatrix();
		
		GUIManager.resetBGColoring();
	}
	
	/**
	 * If decoding fails the result is null, and getConditionalBackground then falls back to the
	 * default image.
	 */
	public void setAlbumBackground(String path)
	{
		if(mBackgroundBlueprint != null)
		{
			mBackgroundBlueprint.mSharedBitmap.mUsageCounter--;
			mBackgroundBlueprint = null;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true; 
		options.inInputShareable = true;
		
		mDirectFileBackground = BitmapFactory.decodeFile(path,options);
		
		if(mDirectFileBackground != null)
			calculateBackgroundMatrix();
		
		GUIManager.resetBGColoring();
	}
	
	/**
	 * Same counter bookkeeping as setBackground; null removes the frame.
	 */
	public void setFrame(CardFrameBlueprint newFrame)
	{
		if(mFrameBlueprint != null)
			mFrameBlueprint.mSharedBitmap.mUsageCounter--;
		
		mFrameBlueprint = newFrame;
		
		if(newFrame != null)
		{
			newFrame.mSharedBitmap.mUsageCounter++;
			calculateFrameMatrix();
		}
	}
	
	/**
	 * Fits the bitmap that onDraw will pick; getConditionalBackground may release a failing
	 * blueprint as a side effect.
	 */
	public void calculateBackgroundMatrix()
	{		
		Bitmap bgBitmap = getConditionalBackground();
		
		if(bgBitmap != null)
		{
			fitBitmapWithMatrix(bgBitmap,mBackgroundMatrix);
			// These rounded bounds are what saveDrawCache crops the saved image to.
			mConvertRect.round(mBackgroundRect);
		}
	}
	
	public void calculateFrameMatrix()
	{
		Bitmap frameBitmap = getConditionalFrame();
		
		if(frameBitmap != null)
		{
			fitBitmapWithMatrix(frameBitmap,mFrameMatrix);
			mConvertRect.round(mFrameRect);
		}
	}
	
	/**
	 * Scales the bitmap uniformly to the largest size that fits the view and centres it; when one
	 * of bitmap and view is landscape and the other portrait, it is first turned 90 degrees.
	 * Square bitmaps or views take the first branch.
	 */
	public void fitBitmapWithMatrix(Bitmap bitmap,Matrix matrix)
	{
		float width = sCurrentWidth;
		float height = sCurrentHeight;
		float bgwidth = bitmap.getWidth();
		float bgheight = bitmap.getHeight();
		float scale;
		float xShift;
		float yShift;
		
		// Example: view 480x800, bitmap 1000x1000 gives scale min(0.48, 0.8) = 0.48, a 480x480
		// image and yShift (800 - 480) / 2 = 160.
		if((width >= height && bgwidth >= bgheight) || (width <= height && bgwidth <= bgheight))
		{
			scale = Math.min(width / bgwidth,height / bgheight);
			
			matrix.setScale(scale,scale);
			
			xShift = (width - (bgwidth * scale)) / 2;
			yShift = (height - (bgheight * scale)) / 2;
			
			matrix.postTranslate(xShift,yShift);
		}
		else if(bgwidth < bgheight)
		{
			scale = Math.min(width / bgheight,height / bgwidth);
			
			matrix.setRotate(-90);
			matrix.postScale(scale,scale);
			matrix.postTranslate(0,height);
			xShift = (height - (bgwidth * scale)) / 2;
			yShift = (width - (bgheight * scale)) / 2;
			
			matrix.postTranslate(yShift,-xShift);
		}
		else
		{
			// Landscape bitmap in a portrait view: rotating by 90 leaves it left of the view, so
			// translating by the width brings it to the right edge, with the same swapped margins.
			scale = Math.min(height / bgwidth,width / bgheight);
			
			matrix.setRotate(90);
			matrix.postScale(scale,scale);
			matrix.postTranslate(width,0);
			
			xShift = (height - (bgwidth * scale)) / 2;
			yShift = (width - (bgheight * scale)) / 2;
			
			matrix.postTranslate(-yShift,xShift);
		}
		
		// on-screen bounds of the fitted bitmap
		mConvertRect.set(0,0,bgwidth,bgheight);
		matrix.mapRect(mConvertRect);
	}
	
	/**
	 * Picks a direct bitmap first, then the blueprint's shared bitmap, else the default. A
	 * blueprint whose bitmap cannot be obtained is reported in a toast and released, so the
	 * message is not repeated on later draws.
	 */
	public Bitmap getConditionalBackground()
	{
		Bitmap bgBitmap = mDirectFileBackground;
		
		if(bgBitmap == null && mBackgroundBlueprint != null)
			bgBitmap = mBackgroundBlueprint.mSharedBitmap.getBitmap();

		if(bgBitmap == null)
		{
			if(mBackgroundBlueprint != null)
			{
				Toast.makeText(XmasiCard.sCurrentActivity,"Error loading " + mBackgroundBlueprint.mSharedBitmap.mPath + "\nUsing default Background",Toast.LENGTH_SHORT).show();
				mBackgroundBlueprint.mSharedBitmap.mUsageCounter--;
				mBackgroundBlueprint = null;
			}
			bgBitmap = mDefaultBackgroundImage;
		}
		
		return bgBitmap;
	}
	
	/**
	 * Returns null when there is no frame; a frame that fails to load is reported and released
	 * like a failing background.
	 */
	public Bitmap getConditionalFrame()
	{
		Bitmap frameBitmap = null;
		
		if(mFrameBlueprint != null)
		{
			frameBitmap = mFrameBlueprint.mSharedBitmap.getBitmap();
			
			if(frameBitmap == null)
			{
				Toast.makeText(XmasiCard.sCurrentActivity,"Error loading " + mFrameBlueprint.mSharedBitmap.mPath + "\nUsing no frame",Toast.LENGTH_SHORT).show();
				mFrameBlueprint.mSharedBitmap.mUsageCounter--;
				mFrameBlueprint = null;
			}
		}
		
		return frameBitmap;
	}
	
	/**
	 * Starts a save only when storage is ready and sSavedPath is empty; otherwise returns null.
	 * The worker dismisses the returned dialog on success and cancels it on failure.
	 */
	public ProgressDialog saveDrawCache()
	{
		ProgressDialog pdialog = null;
		
		if(HelperFunctions.isSDReady() == false)
		{
			XmasiCard.sCurrentActivity.showSDWarningDialog();
			sSavedPath = "";
		}
		else if(sSavedPath.equalsIgnoreCase(""))
		{
			sSavingMode = true;
			sSavingXShift = 0;
			sSavingYShift = 0;
			int xSize = sCurrentWidth;
			int ySize = sCurrentHeight;
			
			// Crops to the frame if there is one, else to a non-default background, else keeps the
			// whole view. Example: a frame rect at left 40, top 0, 400x480 gives shifts -40 and 0
			// and a 400x480 bitmap.
			if(mFrameBlueprint != null)
			{
				sSavingXShift = -mFrameRect.left;
				sSavingYShift = -mFrameRect.top;
				xSize = mFrameRect.width();
				ySize = mFrameRect.height();
			}
			else if(mBackgroundBlueprint != null || mDirectFileBackground != null)
			{
				sSavingXShift = -mBackgroundRect.left;
				sSavingYShift = -mBackgroundRect.top;
				xSize = mBackgroundRect.width();
				ySize = mBackgroundRect.height();
			}
			
			final Bitmap drawCacheBitmap = Bitmap.createBitmap(xSize,ySize,Bitmap.Config.ARGB_8888);
			final Canvas drawCacheCanvas = new Canvas(drawCacheBitmap);
			String saveText = XmasiCard.sCurrentActivity.getString(R.string.dialog_saving);
			final BackgroundView background = this;
			
			final ProgressDialog fpdialog = pdialog = ProgressDialog.show(getContext(),"",saveText,true);
			
			// The card is drawn into the offscreen canvas through onDraw while sSavingMode is set,
			// and the flag is cleared before the slower file work.
			Thread imagesaver = new Thread("CARDIMAGESAVER")
			{
				public void run()
				{
					background.onDraw(drawCacheCanvas);
					sSavingMode = false;
					// The millisecond timestamp names the PNG and is also stored as its date
					// taken.
					long fileDate = (new Date()).getTime();
					String appName = XmasiCard.sCurrentActivity.getString(R.string.app_name);
					String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					String fileFolder = sdDir + "/DCIM/" + appName + "/";
					String galleryName = appName;
					String fileName = fileDate + ".png";
					String fileDesc = XmasiCard.sCurrentActivity.getString(R.string.imagedesc);
					
					// The folder must exist because the media store row points at a file in it
					// through the DATA column.
					File folder = new File(fileFolder);
					folder.mkdirs();
					
					ContentValues values = new ContentValues(6);
					values.put(MediaStore.Images.Media.TITLE,galleryName);
					values.put(MediaStore.Images.Media.DISPLAY_NAME,fileName);
					values.put(MediaStore.Images.Media.DESCRIPTION,fileDesc);
					values.put(MediaStore.Images.Media.DATE_TAKEN,fileDate);
					values.put(MediaStore.Images.Media.MIME_TYPE,"image/png");
					values.put(MediaStore.Images.ImageColumns.DATA,fileFolder + fileName);
					
					ContentResolver contentResolver = XmasiCard.sCurrentActivity.getApplicationContext().getContentResolver();
					
					// The insert creates the media store row, and opening its URI for output
					// writes the image there.
					Uri url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
					
					try
					{
						OutputStream fOut = contentResolver.openOutputStream(url);                                 
						try
						{
							drawCacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);                                                                          
							fOut.flush();                                                                          
						}
						finally
						{
							fOut.close();
						}
						// Set only after the stream is closed, so a failed write leaves the card
						// marked unsaved and a later call retries.
						sSavedPath = url.toString();
						
						ByteArrayOutputStream fBAOut = new ByteArrayOutputStream();
						// keep a PNG copy of the card in memory
						drawCacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fBAOut);                                                                          
						sSavedImage = fBAOut.toByteArray();  
						
						
						fpdialog.dismiss();
					}
					catch (Exception e)                                                                   
					{                                                                                             
						e.printStackTrace();                                                                 
						fpdialog.cancel();
					}
				}
			};
			imagesaver.start();
		}
		
		return pdialog;
	}
	
	public void forceFullRedraw()
	{
		invalidate();
	}
	
	/**
	 * Draws background (skipped in camera mode), objects unless hidden, the frame, then a dimming
	 * overlay for the sets toolbar. The saving shift is undone after drawing so the on-screen fit
	 * is unchanged.
	 */
	protected void onDraw(Canvas canvas)
	{	
		if(sSavingMode)
		{
			mBackgroundMatrix.postTranslate(sSavingXShift,sSavingYShift);
			mFrameMatrix.postTranslate(sSavingXShift,sSavingYShift);
		}
		
		// Runs on every draw, so a failing blueprint is caught here too.
		Bitmap bgBitmap = getConditionalBackground();
		
        if(bgBitmap != null && mCameraMode == false)
        	canvas.drawBitmap(bgBitmap,mBackgroundMatrix,sBGColoring);
        
    	if(mHideObjects == false)
    	{
    		// Drawn from first to last, so later objects cover earlier ones.
    		for(CardDrawableObject obj : CardDrawableObject.mCounterVector)
    		{
    			obj.draw(canvas);
    		}
    	}
    	
    	Bitmap frameBitmap = getConditionalFrame();
    	
    	if(frameBitmap != null)
    		canvas.drawBitmap(frameBitmap,mFrameMatrix,null);
    	
    	if(sSavingMode)
		{
			mBackgroundMatrix.postTranslate(-sSavingXShift,-sSavingYShift);
			mFrameMatrix.postTranslate(-sSavingXShift,-sSavingYShift);
		}
    	
    	if(GUIManager.sCurrentTopBar == GUIManager.TOPBAR_SETS)
    	{
    		// Black at alpha 70 of 255 darkens the card while the sets toolbar is open.
    		canvas.drawARGB(70,0,0,0);
    	}
	}
	
	/**
	 * Ignored in camera mode and while the sets toolbar is open. A down event selects the topmost
	 * object under the finger; if none is hit it deselects and has GUIManager hide the content
	 * scroller and bottom bars. Move events drag the selection, e.g. down at (100, 100) then move
	 * to (110, 95) shifts it by (+10, -5). Returning true keeps later events of the gesture coming
	 * here.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mCameraMode == false && GUIManager.sCurrentTopBar != GUIManager.TOPBAR_SETS)
		{
			int evX = (int) event.getX();
			int evY = (int) event.getY();

			if((event.getAction()==MotionEvent.ACTION_DOWN) && !mHideObjects)
			{
	        	CardDrawableObject newObject = null;
				
	        	// The inverse list runs top to bottom, so the first hit is the visible one.
	        	for(CardDrawableObject obj : CardDrawableObject.mInvCounterVector)
	        	{
	        		if(obj.cordsInbound(evX, evY))
	        		{
	        			newObject = obj;
		        		break;
	        		}
	        	}
	    		
		        if(newObject == null)
		        {
		        	GUIManager.hideContentScroller();
		        	GUIManager.hideAllBottomBars();
		        }
		        
	        	setSelectedObject(newObject);
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE && sSelectedObject != null)
			{
				sSelectedObject.setXY(sSelectedObject.mX + evX - mRefX,sSelectedObject.mY + evY - mRefY);
				// Any drag makes the saved copy stale.
				sSavedPath = "";
			}
			
			// Updated for every handled event, including up events and moves with no selection, so
			// the next move measures from the latest position.
			mRefX = evX;
			mRefY = evY;
		}
		
		return true;
	}
	
	
	/**
	 * Does nothing for the current selection. The old object loses its controls and is repainted;
	 * the new one gains controls, is raised to the top layer and repainted. For a CardObject, the
	 * open coloring, scale or rotate bar is set up for it.
	 */
	public static void setSelectedObject(CardDrawableObject newObject)
	{
		if(sSelectedObject != newObject)
		{
			if(sSelectedObject != null)
			{
				sSelectedObject.hideControls();
				sSelectedObject.forceDraw();
			}
			
			sSelectedObject = newObject;
			
			if(sSelectedObject != null)
			{
				sSelectedObject.showControls();
				sSelectedObject.moveLayerTop();
				sSelectedObject.forceDraw();
				
				if(sSelectedObject instanceof CardObject)
				{
					if(GUIManager.sCurrentBottomBar == GUIManager.BOTTOMBAR_COLORING)
						GUIManager.configurateObjectColoring();
					else if(GUIManager.sCurrentBottomBar == GUIManager.BOTTOMBAR_SCALE)
						GUIManager.configurateScaleRotateSeekerForScale();
					else if(GUIManager.sCurrentBottomBar == GUIManager.BOTTOMBAR_ROTATE)
						GUIManager.configurateScaleRotateSeekerForRotation();
				}
			}
			
		}
	}
	
	/**
	 * Needs the CamSurface Preview with a camera, otherwise only a warning dialog is shown; on
	 * success the selection is cleared and the camera toolbar replaces the general one.
	 */
	public void startCamPreview()
	{
		Preview camSurf = (Preview) XmasiCard.sCurrentActivity.findViewById(R.id.CamSurface);
		
    	if(camSurf.mCamera != null)
    	{
    		camSurf.mCamera.startPreview();
    		mCameraMode = true;
    		
    		setSelectedObject(null);
    		GUIManager.hideContentScroller();
    		GUIManager.hideGeneralToolBar();
    		GUIManager.showCameraToolBar();
    		
    		forceFullRedraw();
    	}
    	else
    	{
    		XmasiCard.sCurrentActivity.showCameraWarningDialog();
    	}
	}
	
	/**
	 * Acts only in camera mode with a camera present; leaving camera mode also shows objects
	 * again.
	 */
	public void stopCamPreview()
	{
    	if(mCameraMode)
    	{
   			Preview camSurf = (Preview) XmasiCard.sCurrentActivity.findViewById(R.id.CamSurface);
   			
   			if(camSurf.mCamera != null)
   			{
   				camSurf.mCamera.stopPreview();
   				mCameraMode = false;
   				mHideObjects = false;
   				GUIManager.hideCameraToolBar();
   				GUIManager.showGeneralToolBar();
   				forceFullRedraw();
   			}
    	}
	}
	
	/**
	 * Captures a JPEG through the third callback, decodes it as the new background and leaves
	 * camera mode; the dialog is dismissed whether decoding succeeds or fails.
	 */
	public void takePicture()
	{
		if(mCameraMode)
    	{
			Preview camSurf = (Preview) XmasiCard.sCurrentActivity.findViewById(R.id.CamSurface);
			final ProgressDialog pdialog = ProgressDialog.show(getContext(),"","Please wait\nSaving picture",true);
			pdialog.show();
			camSurf.mCamera.takePicture(null,null,new Camera.PictureCallback(){

				@Override
				public void onPictureTaken(byte[] data, Camera camera) 
				{
					try
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inInputShareable = true;
						
						Bitmap pic = BitmapFactory.decodeByteArray(data,0,data.length,options);
						setCameraBackground(pic);
						stopCamPreview();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Toast.makeText(XmasiCard.sCurrentActivity,"Camera save failed",Toast.LENGTH_SHORT).show();
					}
	
					pdialog.dismiss();
				}});
    	}
	}
}
