/*
 * Describes one font a card can use: either a system Typeface handed in directly, or one loaded
 * from a storage file or an app asset. Both path constructors load the Typeface first. They then
 * add this font to the owning set's font vector, unless fontExists already finds a font with the
 * same path (ignoring case).
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;
import android.graphics.Typeface;

class CardFontBlueprint
{
	final String mPath;
	final String mName;
	final CardIllustrationSetBlueprint mIllustrationSetBlueprint;
	Typeface mFont;


	CardFontBlueprint(Typeface font,
					  String fontName)
	{
		// The system constructor marks its path as SYSTEM and has no owning set, so it registers
		// itself nowhere.
		mPath = "SYSTEM";
		mName = fontName;
		mIllustrationSetBlueprint = null;
		mFont = font;
	}



	CardFontBlueprint(String fontPath,
					  CardIllustrationSetBlueprint illustrationSetBlueprint)
	{
		mPath = fontPath;
		mName = HelperFunctions.StripAll(mPath);
		mIllustrationSetBlueprint = illustrationSetBlueprint;
		// The file is read before the duplicate check, so a repeated path still loads a Typeface
		// that is then left unregistered.
		mFont = Typeface.createFromFile(mPath);

		if(!mIllustrationSetBlueprint.fontExists(mPath))
		{
			mIllustrationSetBlueprint.mFontVector.add(this);
		}
	}




	CardFontBlueprint(String fontPath,
					  CardIllustrationSetBlueprint illustrationSetBlueprint,
					  AssetManager assetManager)
	{
		mPath = fontPath;
		mName = HelperFunctions.StripAll(mPath);
		mIllustrationSetBlueprint = illustrationSetBlueprint;
		mFont = Typeface.createFromAsset(assetManager,mPath);

		if(!mIllustrationSetBlueprint.fontExists(mPath))
		{
			mIllustrationSetBlueprint.mFontVector.add(this);
		}
	}

}
