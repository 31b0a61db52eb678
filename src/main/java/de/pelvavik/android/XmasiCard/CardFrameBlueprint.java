/*
 * Describes one frame image of an illustration set for one orientation. Its bitmap comes from a
 * storage path or an app asset and is kept as a shared bitmap. Each constructor adds the frame to
 * the set's frame vector only when frameExists finds no frame with the same path (ignoring case).
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;

class CardFrameBlueprint extends CardDrawableBlueprint
{
	/**
	 * Orientation as passed in by the set's parser: 0 for the booth folder, 1 for vertical, 2 for
	 * horizontal.
	 */
	final int mOrientation;
	final CardIllustrationSetBlueprint mIllustrationSetBlueprint;

	CardFrameBlueprint(String framePath,
					   int orientation,
					   CardIllustrationSetBlueprint illustrationSetBlueprint)
	{
		mPath = framePath;
		mName = HelperFunctions.StripAll(mPath);
		// The bitmap is loaded before the duplicate check, so a repeated path still causes a load.
		mSharedBitmap = SharedBitmapSystem.loadBitmap(framePath);
		mOrientation = orientation;
		mIllustrationSetBlueprint = illustrationSetBlueprint;

		if(!mIllustrationSetBlueprint.frameExists(mPath))
		{
			mIllustrationSetBlueprint.mFrameVector.add(this);
		}

	}


	
	CardFrameBlueprint(String framePath,
					   int orientation,
					   CardIllustrationSetBlueprint illustrationSetBlueprint,
					   AssetManager assetManager)
	{
		mPath = framePath;
		mName = HelperFunctions.StripAll(mPath);
		mSharedBitmap = SharedBitmapSystem.loadBitmap(framePath, assetManager);
		mOrientation = orientation;
		mIllustrationSetBlueprint = illustrationSetBlueprint;

		if(!mIllustrationSetBlueprint.frameExists(mPath))
		{
			mIllustrationSetBlueprint.mFrameVector.add(this);
		}
	}
}
