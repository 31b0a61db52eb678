/*
 * Shared data of drawable blueprints: name, path and shared bitmap.
 */
package de.pelvavik.android.XmasiCard;

class CardDrawableBlueprint 
{
	String mName;
	String mPath;
	SharedBitmapSystem.SharedBitmap mSharedBitmap;
}
