/*
 * A movable, scalable and rotatable text item on the card. The paint holds font, size, color and
 * alignment, and mSourceRect holds the text box around a baseline origin. mMatrix places that box
 * at (mX, mY) with the current scale and rotation. Whenever content or paint settings change,
 * calculateRedrawRect must run before calculateMatrix, because the matrix maps mSourceRect into
 * the redraw rectangle; the inverse matrix then serves hit testing.
 */
package de.pelvavik.android.XmasiCard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

class CardText extends CardDrawableObject {
	CardFontBlueprint mBlueprint;
	final TextPaint mDrawPaint = new TextPaint();
	String mContent;
	Rect mBoundsCache = new Rect();
	
	CardText(CardFontBlueprint blueprint, int x, int y, String content, float size) {
		mBlueprint = blueprint;
		mContent = content;
		mX = x;
		mY = y;
		mDrawPaint.setARGB(255, 255, 255, 255);
		mDrawPaint.setTextSize(size);
		mDrawPaint.setTypeface(mBlueprint.mFont);
		mDrawPaint.setAntiAlias(true);
		
		// The item is appended at the end of mCounterVector but inserted at the front of
		// mInvCounterVector, so the two lists hold the items in opposite order.
		mCounterVector.add(this);
		mInvCounterVector.add(0, this);
		calculateRedrawRect();
		calculateMatrix();
		BackgroundView.setSelectedObject(this);
		BackgroundView.sSavedPath = "";
	}
	
	/**
	 * Places the text at the centre of the current view; for example, 800x480 gives (400, 240).
	 */
	CardText(CardFontBlueprint blueprint, String content, float size) {
		this(blueprint, BackgroundView.sCurrentWidth / 2, BackgroundView.sCurrentHeight / 2, content, size);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// In saving mode the shift is applied only for this draw and undone afterwards, so the
		// stored matrix and hit testing stay unchanged.
		if(BackgroundView.sSavingMode)
    		mMatrix.postTranslate(BackgroundView.sSavingXShift, BackgroundView.sSavingYShift);
		canvas.setMatrix(mMatrix);
		canvas.drawText(mContent, 0, 0, mDrawPaint);
		canvas.setMatrix(null);
		if(BackgroundView.sSavingMode)
    		mMatrix.postTranslate(-BackgroundView.sSavingXShift, -BackgroundView.sSavingYShift);
	}
	
	@Override
	public void calculateMatrix() {
		mRedrawRectCache.set(mRedrawRect);
		
		// Translating by mX/mScale before scaling lands the origin at (mX, mY): with mX 100 and
		// scale 2 the text moves by 50, and the scale doubles that to 100. The rotation then turns
		// around that same point.
		float scaleInv = 1.0f / mScale;
		mMatrix.setTranslate(mX * scaleInv, mY * scaleInv);
		mMatrix.postScale(mScale, mScale);
		mMatrix.postRotate(mRotation, mX, mY);
		// Touches are mapped back through this inverse in cordsInbound.
		mMatrix.invert(mInvMatrix);
		// mapRect yields the axis-aligned bounds of the rotated box, which are then rounded
		// outward to whole pixels.
		mMatrix.mapRect(mRedrawRectConvertRect, mSourceRect);
		mRedrawRectConvertRect.roundOut(mRedrawRect);
	}
	
	@Override
	public boolean cordsInbound(int x, int y) {
		// The screen point is converted into text-local coordinates, where mSourceRect is defined,
		// so rotated text is hit-tested by its own box rather than its screen bounding box.
		sCordConvertBuffer[0] = x;
		sCordConvertBuffer[1] = y;
		mInvMatrix.mapPoints(sCordConvertBuffer);
		return mSourceRect.contains(sCordConvertBuffer[0], sCordConvertBuffer[1]);
	}

	public void setAllStats(CardFontBlueprint font, String text, int textSize, Paint.Align align, float[] hsv, int alpha) {
		mHue = hsv[0];
		mSaturation = hsv[1];
		mBrightness = hsv[2];
		// Alpha arrives as 0..255 and is stored as 0..1; 255 gives 1.0.
		mAlpha = alpha / 255.0f;
		
		mBlueprint = font;
		mDrawPaint.setTypeface(mBlueprint.mFont);
		
		mContent = text;
		mDrawPaint.setColor(Color.HSVToColor(alpha, hsv));
		mDrawPaint.setTextSize(textSize);
		mDrawPaint.setTextAlign(align);
		calculateRedrawRect();
		calculateMatrix();
		forceDraw();
	}
	
	public void calculateRedrawRect()
	{
		float width = mDrawPaint.measureText(mContent);
		float ascent = mDrawPaint.ascent();
		float descent = mDrawPaint.descent();
		switch (mDrawPaint.getTextAlign()) {
		case CENTER:
			// Ascent is negative, so the box spans from above the baseline to below it; a width of
			// 80 with CENTER gives -40 to 40 horizontally.
			mSourceRect.set(-(width / 2.0f), ascent, width / 2.0f, descent);
			break;
		case LEFT:
			mSourceRect.set(0, ascent, width, descent);
			break;
		case RIGHT:
			mSourceRect.set(-width, ascent, 0, descent);
			break;
		}
		
		
	}

	@Override
	void hideControls() {
		GUIManager.hideActionSidebar();
		GUIManager.hideFontExtensionSidebar();
	}
	
	@Override
	void showControls() {
		GUIManager.showActionSidebar();
		GUIManager.showFontExtensionSidebar();
	}
}
