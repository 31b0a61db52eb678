/*
 * Extends the shared entry with a download URL, a hash and an unlocked flag, which is set when the
 * purchase database has any row for the set's mName.
 */
package de.pelvavik.android.XmasiCard;

import android.database.Cursor;

import java.net.URL;

class ParsedSet extends MoreAppsBase{
	public String mDownloadHash;
	public URL mDownloadURL;
	public boolean mUnlocked;
	
	
	public void checkIsUnlocked(InAppPurchaseDatabase db){
		db.openRead();
		Cursor result = db.getByItemName(this.mName);
		db.close();
		if(result.getCount() > 0)
			mUnlocked = true;
		else
			mUnlocked = false;
	}
	
	/**
	 * Does the same lookup but opens its own database helper on the current activity.
	 */
	public void checkIsUnlocked(){
		InAppPurchaseDatabase db = new InAppPurchaseDatabase(XmasiCard.sCurrentActivity);
		db.openRead();
		Cursor result = db.getByItemName(this.mName);
		db.close();
		if(result.getCount() > 0)
			mUnlocked = true;
		else
			mUnlocked = false;
	}
}
