/*
 * Describes one selectable background: path, display name, shared bitmap and the orientation it
 * fits. Each constructor adds it to its illustration set's background list unless that list
 * already has one with the same path.
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;

class CardBackgroundBlueprint extends CardDrawableBlueprint
{
	/**
	 * Zero fits either orientation; BackgroundView releases a background whose nonzero value
	 * mismatches.
	 */
	final int mOrientation;
	final CardIllustrationSetBlueprint mIllustrationSetBlueprint;
	
	CardBackgroundBlueprint(String path,int orientation,CardIllustrationSetBlueprint illustrationSet)
	{
		mPath = path;
		mName = HelperFunctions.StripAll(mPath);
		mSharedBitmap = SharedBitmapSystem.loadBitmap(path);
		mOrientation = orientation;
		mIllustrationSetBlueprint = illustrationSet;
		if(mIllustrationSetBlueprint.backgroundExists(mPath) == false)
			mIllustrationSetBlueprint.mBackgroundVector.add(this);
	}
	
	CardBackgroundBlueprint(String path,int orientation,CardIllustrationSetBlueprint illustrationSet,AssetManager manager)
	{
		mPath = path;
		mName = HelperFunctions.StripAll(mPath);
		mSharedBitmap = SharedBitmapSystem.loadBitmap(path,manager);
		mOrientation = orientation;		
		mIllustrationSetBlueprint = illustrationSet;
		if(mIllustrationSetBlueprint.backgroundExists(mPath) == false)
			mIllustrationSetBlueprint.mBackgroundVector.add(this);
	}
}
