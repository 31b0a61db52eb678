/*
 * Base for objects placed on the card, kept in two static lists holding the same objects in
 * opposite order: mCounterVector bottom to top for drawing, mInvCounterVector top to bottom for
 * hit testing. The position, rotation and scale setters rebuild the subclass matrix and repaint.
 * Layer moves swap neighbours in both lists so they stay mirror images.
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;

abstract class CardDrawableObject
{
	final static Vector<CardDrawableObject> mCounterVector = new Vector<CardDrawableObject>();
	final static Vector<CardDrawableObject> mInvCounterVector = new Vector<CardDrawableObject>();
	
	/**
	 * Static scratch pair shared by all objects for coordinate conversion.
	 */
	protected static float[] sCordConvertBuffer = new float[2];
	
	final RectF mSourceRect = new RectF();
	final Matrix mMatrix = new Matrix();
	final Matrix mInvMatrix = new Matrix();
	
	final Rect mRedrawRect = new Rect();
	final Rect mRedrawRectCache = new Rect();
	final RectF mRedrawRectConvertRect = new RectF();
	
	public float mHue = 0.0f;
	public float mSaturation = 0.0f;
	public float mBrightness = 1.0f;
	
	public float mAlpha = 1.0f;
	
	int mX;
	int mY;
	
	protected float mRotation = 0.0f;
	protected float mScale = 1.0f;
	
	public abstract boolean cordsInbound(int x,int y);
	public abstract void draw(Canvas canvas);
	
	abstract void hideControls();
	abstract void showControls();
	
	public abstract void calculateMatrix();
	
	public void setXY(int x,int y)
	{		
		mX = x;
		mY = y;
		
		calculateMatrix();
		forceDraw();
	}
	
	public void setRotation(float rotation)
	{
		mRotation = rotation;
		
		calculateMatrix();
		forceDraw();
	}
	
	public void setScale(float scale)
	{
		mScale = scale;
		
		calculateMatrix();
		forceDraw();
	}
	
	/**
	 * Invalidates only the two stored rects on the shared view instead of the whole card.
	 */
	public void forceDraw()
	{
		BackgroundView.sCurrentInstance.invalidate(mRedrawRectCache);
		BackgroundView.sCurrentInstance.invalidate(mRedrawRect);
	}
	
	/**
	 * Example: with [A, B, C] and inverse [C, B, A], raising A gives [B, A, C] and [C, A, B]; the
	 * topmost object stays where it is.
	 */
	public void moveLayerUp()
	{
		int currentPosition = mCounterVector.indexOf(this);
		int currentInvPosition = mInvCounterVector.indexOf(this);
		
		if(currentPosition != mCounterVector.size() - 1)
		{
			int nextPosition = currentPosition + 1;
			int nextInvPosition = currentInvPosition - 1;
			CardDrawableObject switchObject = mCounterVector.set(nextPosition,this);
			mCounterVector.setElementAt(switchObject, currentPosition);
			
			switchObject = mInvCounterVector.set(nextInvPosition, this);
			mInvCounterVector.setElementAt(switchObject, currentInvPosition);
		}
	}
	
	public void moveLayerDown()
	{
		int currentPosition = mCounterVector.indexOf(this);
		int currentInvPosition = mInvCounterVector.indexOf(this);
		
		if(currentPosition != 0)
		{
			int nextPosition = currentPosition - 1;
			int nextInvPosition = currentInvPosition + 1;
			CardDrawableObject switchObject = mCounterVector.set(nextPosition,this);
			mCounterVector.setElementAt(switchObject, currentPosition);
			
			switchObject = mInvCounterVector.set(nextInvPosition, this);
			mInvCounterVector.setElementAt(switchObject, currentInvPosition);
		}
	}
	
	/**
	 * The index is read before each move, so once the object reaches the top one more call is
	 * made, which the top check in moveLayerUp turns into a no-op.
	 */
	public void moveLayerTop()
	{
		int currentInvPosition = mInvCounterVector.indexOf(this);
		
		while(currentInvPosition > 0)
		{
			currentInvPosition = mInvCounterVector.indexOf(this);
			moveLayerUp();
		}
	}
	
	/**
	 * Deselecting already repaints the object, so forceDraw is needed only otherwise; either way
	 * the saved copy becomes stale.
	 */
	public void remove()
	{
		mCounterVector.remove(this);
		mInvCounterVector.remove(this);
		
		if(BackgroundView.sSelectedObject == this)
			BackgroundView.setSelectedObject(null);
		else
			forceDraw();
		
		BackgroundView.sSavedPath = "";
	}
	
	/**
	 * Turns positions by 90 degrees using the size from the previous layout. Example: switching to
	 * portrait with an old height of 480 moves (100, 50) to (430, 100).
	 */
	public static void rotateXYCoords()
	{
		// setXY repaints each object, and the size read is still that of the previous layout;
		// turning to landscape with an old width of 480 moves (100, 50) to (50, 380).
		for(CardDrawableObject obj: mCounterVector)
		{
			if(BackgroundView.sOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
				// new X = height - old Y, new Y = old X
				obj.setXY(BackgroundView.sCurrentHeight - obj.mY,obj.mX);
			}
			else
			{
				// new X = old Y, new Y = width - old X
				obj.setXY(obj.mY,BackgroundView.sCurrentWidth - obj.mX);
			}
		}
	}
}
