/*
 * Handles a broadcast that registers an unlocked item. It reads the item's name, download path,
 * hash and folder from the intent extras and stores them through InAppPurchaseDatabase. It then
 * answers with a broadcast whose action is taken from the "returnbroadcast" extra.
 */
package de.pelvavik.android.XmasiCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InAppPurchaseReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    { 	
    	//fetch data from inApp purchase call
		String itemname = intent.getStringExtra("itemname");
		String downloadpath = intent.getStringExtra("downloadpath");
		String downloadhash = intent.getStringExtra("downloadhash");
		String downloadsavetosdfolder = intent.getStringExtra("downloadsavetosdfolder");
		String returnBroadcast = intent.getStringExtra("returnbroadcast");
		
		String app_name = context.getString(R.string.app_name);
		
		//register the received information to the inner inApp purchase database
		long newID;
		InAppPurchaseDatabase db;
    	
		Log.i(app_name, "Received call to unlock item " + itemname);
		
    	// The database is opened and closed within this one call, so no connection outlives the
    	// receiver.
    	db = new InAppPurchaseDatabase(context);
        db.openWrite();
        newID = db.insertItem(itemname, downloadpath, downloadhash, downloadsavetosdfolder);
        db.close();
        
        Log.i(app_name, "...done");
        
        //send the result back to the calling application
        Log.i(app_name, "Sending result...");
		Intent resultIntent = new Intent();
		resultIntent.setAction(returnBroadcast);
		// regdone is true only when a new row was inserted; an already registered name and a
		// failed insert both report false.
		resultIntent.putExtra("regdone", (newID > -1));
		context.sendBroadcast(resultIntent);
		
		Log.i(app_name, "...done");
    }
}
