/*
 * Describes one object image in an object set, with its bitmap loaded from an app asset or a
 * storage path into a shared bitmap. Each constructor adds itself to the set's object vector
 * unless objectExists already reports that path. Placed CardObjects read their bitmap through this
 * blueprint.
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;

class CardObjectBlueprint extends CardDrawableBlueprint
{
	final CardObjectSetBlueprint mObjectSet;

	CardObjectBlueprint(String path,
						CardObjectSetBlueprint objectSet,
						AssetManager assetManager)
	{
		mPath = path;
		mName = HelperFunctions.StripAll(mPath);
		mSharedBitmap = SharedBitmapSystem.loadBitmap(path,assetManager);
		mObjectSet = objectSet;

		if(!mObjectSet.objectExists(mPath))
		{
			mObjectSet.mObjectVector.add(this);
		}
	}


	CardObjectBlueprint(String path,
						CardObjectSetBlueprint objectSet)
	{
		mPath = path;
		mName = HelperFunctions.StripAll(mPath);
		mSharedBitmap = SharedBitmapSystem.loadBitmap(path);
		mObjectSet = objectSet;

		if(!mObjectSet.objectExists(mPath))
		{
			mObjectSet.mObjectVector.add(this);
		}
	}

}
