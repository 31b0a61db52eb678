/*
 * A placed instance of an object blueprint on the card. It positions the blueprint's shared bitmap
 * around a center point with scale and rotation, tints it through a color matrix, and hit-tests
 * touches against the bitmap's non-transparent pixels. The constructor registers the object
 * (counter vectors, usage count, selection) only if the bitmap loads; otherwise it shows a toast
 * and stays unregistered. calculateMatrix must run after any change to position, scale or
 * rotation, because draw and cordsInbound read the cached matrix and its inverse.
 */
package de.pelvavik.android.XmasiCard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.Toast;

class CardObject extends CardDrawableObject
{
	final CardObjectBlueprint mBlueprint;
	public ColorMatrixColorFilter mColorMatrixFilter;
	public final ColorMatrix mColorMatrix = new ColorMatrix();
	final Paint mDrawPaint = new Paint();


	
	CardObject(CardObjectBlueprint blueprint,
			   int centerX,
			   int centerY)
	{
		mBlueprint = blueprint;
		mX = centerX;
		mY = centerY;
		mDrawPaint.setARGB(255, 255, 255, 255);
		mDrawPaint.setAntiAlias(true);
		mDrawPaint.setFilterBitmap(true);
		mDrawPaint.setDither(true);

		Bitmap drawBitmap = mBlueprint.mSharedBitmap.getBitmap();

		if(drawBitmap == null)
		{
			Toast.makeText(XmasiCard.sCurrentActivity,
					"Error loading " + mBlueprint.mSharedBitmap.mPath+"\n"+"Object removed",
					Toast.LENGTH_SHORT).
					show();
		}

		else
		{
			// Raised only for objects whose bitmap loaded; remove lowers it again.
			mBlueprint.mSharedBitmap.mUsageCounter++;

			mSourceRect.set(0,0,drawBitmap.getWidth(),drawBitmap.getHeight());

			mCounterVector.add(this);
			// Appended to mCounterVector but inserted at the front of mInvCounterVector, so the
			// two vectors hold the objects in opposite order.
			mInvCounterVector.add(0,this);

			calculateMatrix();
			BackgroundView.setSelectedObject(this);

			BackgroundView.sSavedPath = "";
		}
	}
	
	   
	public void setColorFilter(float hsv[],
							   float objectAlpha)
	{
		int color = Color.HSVToColor(hsv);
		// Each channel is scaled by the HSV color's component; e.g. hsv {0,1,1} is pure red,
		// giving scales 1, 0, 0, which keep only red. An alpha of 0.5 becomes a paint alpha of
		// 127.
		mColorMatrix.setScale((float)Color.red(color)/255,
				(float)Color.green(color)/255,
				(float)Color.blue(color)/255, 1);

		mColorMatrixFilter = new ColorMatrixColorFilter(mColorMatrix);
		mDrawPaint.setColorFilter(mColorMatrixFilter);
		mDrawPaint.setAlpha((int)(255*objectAlpha));

		mHue = hsv[0];
		mSaturation = hsv[1];
		mBrightness = hsv[2];
		mAlpha = objectAlpha;

		forceDraw();
	}


	
	@Override
	public void draw(Canvas canvas)
	{
		if(BackgroundView.sSavingMode)
		{
			// In saving mode the matrix is shifted for this one draw and shifted back afterwards,
			// so the stored transform does not change.
			mMatrix.postTranslate(BackgroundView.sSavingXShift, BackgroundView.sSavingYShift);
		}

		canvas.drawBitmap(mBlueprint.mSharedBitmap.getBitmap(), mMatrix, mDrawPaint);

		if(BackgroundView.sSavingMode)
		{
			mMatrix.postTranslate(-BackgroundView.sSavingXShift, -BackgroundView.sSavingYShift);
		}
	}
	
	
	@Override
	public void calculateMatrix()
	{
		// The old bounds are kept before they are recomputed.
		mRedrawRectCache.set(mRedrawRect);

		float scale = 1f/ mScale;
		float transX = mSourceRect.width()/ 2f;
		float transY = mSourceRect.height()/ 2f;

		// Translating by center/scale minus half the bitmap and then scaling puts the bitmap's
		// center at (mX, mY). E.g. a 100x100 bitmap at mScale 2 and center (300,200) is moved to
		// (100,50) and scaled to span (200,100)-(400,300), centered on (300,200); rotation then
		// pivots about that center.
		mMatrix.setTranslate((mX * scale) - transX, (mY * scale) - transY);
		mMatrix.postScale(mScale, mScale);
		mMatrix.postRotate(mRotation, mX, mY);

		// inverse matrix for hit tests, bounds of the transformed bitmap for redraws
        mMatrix.invert(mInvMatrix);
        mMatrix.mapRect(mRedrawRectConvertRect, mSourceRect);
        mRedrawRectConvertRect.roundOut(mRedrawRect);
  	}	
	
	
	@Override
	public boolean cordsInbound(int x,
			int y)
	{
		sCordConvertBuffer[0] = x;
		sCordConvertBuffer[1] = y;

		// Mapping the touch back into bitmap coordinates makes the test work under any scale and
		// rotation; only pixels with alpha above zero count as a hit.
		mInvMatrix.mapPoints(sCordConvertBuffer);

		x = (int) sCordConvertBuffer[0];
		y = (int) sCordConvertBuffer[1];

		if(!mSourceRect.contains(x,y))
		{
			return false;
		}

		int alpha = Color.alpha(mBlueprint.mSharedBitmap.getBitmap().getPixel(x, y));

	    if(alpha > 0)
		{
	    	return true;
		}
	    
	    else
	    {
	    	return false;
	    }
	}
 
	
	@Override
	void hideControls()
	{
		GUIManager.hideActionSidebar();
    	GUIManager.hideObjectExtensionSidebar();
    	GUIManager.hideObjectColoringBottomBar();
    	GUIManager.hideScaleRotateBottomBar();
	}
	  

	@Override
	void showControls()
	{
		GUIManager.showActionSidebar();
    	GUIManager.showObjectExtensionSidebar();
	}


	@Override
	public void remove()
	{
		super.remove();
		mBlueprint.mSharedBitmap.mUsageCounter--;
	}
}
