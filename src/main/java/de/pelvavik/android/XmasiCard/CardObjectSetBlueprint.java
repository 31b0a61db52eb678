/*
 * Builds one object set from a directory, read either from the file system or from the app's
 * assets, and creates a CardObjectBlueprint for each entry that is not a directory. Each
 * constructor stores the path, derives the name and parses the directory. Only after parsing does
 * it decide whether to register the set with its illustration set, so parsing must come first.
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;

import java.io.File;
import java.util.Vector;

class CardObjectSetBlueprint {

	final Vector<CardObjectBlueprint> mObjectVector = new Vector<CardObjectBlueprint>();
	final String mPath;
	final String mName;
	final CardIllustrationSetBlueprint mIllustrationSetBlueprint;

	CardObjectSetBlueprint(String path, CardIllustrationSetBlueprint illustrationSet) {
		mPath = path;
		mName = HelperFunctions.StripAll(mPath);
		mIllustrationSetBlueprint = illustrationSet;
		// The set is registered only when the illustration set does not already know this path and
		// parsing yielded at least one object, so empty directories and repeated paths are left
		// out.
		parseObjects();
		if (mIllustrationSetBlueprint.objectSetExists(mPath) == false && mObjectVector.size() > 0)
			mIllustrationSetBlueprint.mObjectSetVector.add(this);
	}

	CardObjectSetBlueprint(String path, CardIllustrationSetBlueprint illustrationSet, AssetManager manager) {
		mPath = path;
		mName = HelperFunctions.StripAll(mPath);
		mIllustrationSetBlueprint = illustrationSet;
		parseObjects(manager);
		if (mIllustrationSetBlueprint.objectSetExists(mPath) == false && mObjectVector.size() > 0)
			mIllustrationSetBlueprint.mObjectSetVector.add(this);
	}

	/**
	 * Paths are compared ignoring case, so "A/b.png" and "a/B.png" count as the same object.
	 */
	public boolean objectExists(String path)
	{
		for (CardObjectBlueprint object : mObjectVector)
		{
			if (object.mPath.equalsIgnoreCase(path))
				return true;
		}
		
		return false;
	}
	
	public void parseObjects(AssetManager manager) {
		try {
			// Any exception here or in the loop is swallowed by the catch below, so parsing just
			// stops and objects created before it stay.
			String[] files = manager.list(mPath);
			for (int i = 0; i < files.length; i++)
				if (new File(files[i]).isDirectory() == false) {
					new CardObjectBlueprint(mPath + "/" + files[i], this, manager);
				}
		} catch (Exception ex) {

		}

	}

	public void parseObjects() {
		try {
			// File.list returns null when the path is not a readable directory; the resulting
			// exception is caught below, leaving the set empty.
			String[] files = new File(mPath).list();
			for (int i = 0; i < files.length; i++)
				if (new File(mPath, files[i]).isDirectory() == false) {
					new CardObjectBlueprint(mPath + "/" + files[i], this);
				}
		} catch (Exception ex) {

		}
	}

}
