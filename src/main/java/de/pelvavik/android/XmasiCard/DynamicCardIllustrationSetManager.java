/*
 * Keeps application-wide lists of the illustration sets in use and of the object sets,
 * backgrounds, frames and fonts they contribute, so one combined list can be read per type. Adding
 * a set copies its per-type vectors into the combined ones, and removing takes them out again. The
 * combined lists therefore reflect what a set contained at the moment it was added.
 */
package de.pelvavik.android.XmasiCard;

import android.graphics.Typeface;

import java.util.Vector;

class DynamicCardIllustrationSetManager {

	public static final Vector<CardIllustrationSetBlueprint> mIllustrationSetVector = new Vector<CardIllustrationSetBlueprint>();
	
	static final Vector<CardObjectSetBlueprint> mObjectSetVector = new Vector<CardObjectSetBlueprint>();
	static final Vector<CardBackgroundBlueprint> mBackgroundVector = new Vector<CardBackgroundBlueprint>();
	static final Vector<CardFrameBlueprint> mFrameVector = new Vector<CardFrameBlueprint>();
	static final Vector<CardFontBlueprint> mFontVector = new Vector<CardFontBlueprint>();
	
	public static final void initDefaultFonts()
	{
		// The four platform fonts are added each time this runs, with no check for ones already
		// present.
		mFontVector.add(new CardFontBlueprint(Typeface.DEFAULT, "Droid Sans"));
		mFontVector.add(new CardFontBlueprint(Typeface.SANS_SERIF, "Droid Sans Serif"));
		mFontVector.add(new CardFontBlueprint(Typeface.SERIF, "Droid Serif"));
		mFontVector.add(new CardFontBlueprint(Typeface.MONOSPACE, "Droid Monospace"));
		
	}
	
	public static final void addIllustrationSet(CardIllustrationSetBlueprint illustrationSet) {
		// A set already in the list is skipped, so adding it twice does not duplicate its
		// contents.
		if (mIllustrationSetVector.contains(illustrationSet) == false) {
			mIllustrationSetVector.add(illustrationSet);
			mObjectSetVector.addAll(illustrationSet.mObjectSetVector);
			mBackgroundVector.addAll(illustrationSet.mBackgroundVector);
			mFrameVector.addAll(illustrationSet.mFrameVector);
			mFontVector.addAll(illustrationSet.mFontVector);
		}
	}

	public static final void addAllIllustrationSets() {
		// Default fonts go in first, so they come before fonts from illustration sets.
		initDefaultFonts();
		
		for (CardIllustrationSetBlueprint set : CardIllustrationSetBlueprint.mIllustrationSetVector)
			addIllustrationSet(set);
	}

	public static final void removeIllustrationSet(CardIllustrationSetBlueprint illustrationSet) {
		if (mIllustrationSetVector.contains(illustrationSet)) {
			mIllustrationSetVector.remove(illustrationSet);
			// removeAll drops every equal element, so an item also held by another active set
			// disappears from the combined list as well.
			mObjectSetVector.removeAll(illustrationSet.mObjectSetVector);
			mBackgroundVector.removeAll(illustrationSet.mBackgroundVector);
			mFrameVector.removeAll(illustrationSet.mFrameVector);
			mFontVector.removeAll(illustrationSet.mFontVector);
		}
	}

	public static final void removeAllIllustrationSets() {
		// This also clears the default fonts; initDefaultFonts or addAllIllustrationSets must run
		// again to restore them.
		mIllustrationSetVector.removeAllElements();
		mObjectSetVector.removeAllElements();
		mBackgroundVector.removeAllElements();
		mFrameVector.removeAllElements();
		mFontVector.removeAllElements();
	}

}
