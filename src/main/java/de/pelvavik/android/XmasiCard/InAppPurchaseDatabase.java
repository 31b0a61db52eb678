/*
 * Stores unlocked in-app items in one SQLite table, with one row per item name holding its
 * download path, hash and target folder. The inner DatabaseConnector creates the table on first
 * use, and the outer class works on the opened database through its db field. Callers must call
 * openWrite() or openRead() before any insert or query, since those calls set db, and call close()
 * afterwards. Queries return cursors already moved to their first row, and closing them is left to
 * the caller.
 */
package de.pelvavik.android.XmasiCard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InAppPurchaseDatabase
{
	private final Context context; 
    
	private DatabaseConnector DBconnector; 
	/**
	 * Set by openWrite() or openRead(); it stays null until one of them runs.
	 */
	private SQLiteDatabase db;
	
	public InAppPurchaseDatabase(Context ctx) 
	{
	    this.context = ctx;
	    DBconnector = new DatabaseConnector(context);        
	}
	
	/**
	 * Returns this so opening and a call can be chained, e.g. new
	 * InAppPurchaseDatabase(ctx).openWrite().insertItem(...).
	 */
	public InAppPurchaseDatabase openWrite() 
	{
	    db = DBconnector.getWritableDatabase();
	    return this;
	}
	
	public InAppPurchaseDatabase openRead() 
	{
	    db = DBconnector.getReadableDatabase();
	    return this;
	}
	
	public void close() 
	{
	    // Closing the helper also closes the database it handed out, so db must be opened again
	    // before further use.
	    DBconnector.close();
	}	
	
	//add a new item to the database, identified by its name
    public long insertItem(String itemname, String downloadpath, String downloadhash, String downloadsavetosdfolder)
    {
    	// Stays -1 when nothing was added: either the name is already stored or insert() failed.
    	long rowID = -1;
    	
    	//only add an item to the database if it does not already exists inside it
    	Cursor selector = getByItemName(itemname);
    	// The lookup by name keeps one row per item, and the lookup cursor is closed on both
    	// branches.
    	if(selector == null || selector.getCount() <= 0)
    	{
    		if(selector != null)
    		{
    			selector.close();
    		}
    		
	    	ContentValues initialValues = new ContentValues();
	        initialValues.put(DatabaseConnector.KEY_ITEMNAME, itemname);
	        initialValues.put(DatabaseConnector.KEY_DOWNLOADPATH, downloadpath); 
	        initialValues.put(DatabaseConnector.KEY_DOWNLOADHASH, downloadhash);
	        initialValues.put(DatabaseConnector.KEY_DOWNLOADTOFOLDER, downloadsavetosdfolder);
	                                
	        rowID = db.insert(DatabaseConnector.DATABASE_TABLENAME, null, initialValues);
    	}
    	else
    	{
    		selector.close();
    	}
        
        return rowID;
    }

    //get an item from the database, identified by its item-name
	public Cursor getByItemName(String itemName) 
	{
        String[] selection = new String[] { DatabaseConnector.KEY_ROWID, DatabaseConnector.KEY_ITEMNAME, DatabaseConnector.KEY_DOWNLOADPATH, DatabaseConnector.KEY_DOWNLOADHASH, DatabaseConnector.KEY_DOWNLOADTOFOLDER };
        
        String where = DatabaseConnector.KEY_ITEMNAME + " = ?";
        // The name is passed as a bound argument; String.valueOf turns a null name into the text
        // "null" instead of failing.
        String[] whereArgs = new String[] { String.valueOf(itemName) };
	    
        Cursor mCursor = db.query(DatabaseConnector.DATABASE_TABLENAME, selection, where, whereArgs, null, null, null, null);
	    
	    if (mCursor != null) 
	    {
	        // moveToFirst() returns false on an empty result, so callers check getCount(), as
	        // insertItem does, before reading columns.
	        mCursor.moveToFirst();
	    }       
	    
	    return mCursor;
	}
	
    //get an item from the database searching by its row-id
  	public Cursor getByID(long rowID) 
  	{
        String[] selection = new String[] { DatabaseConnector.KEY_ROWID, DatabaseConnector.KEY_ITEMNAME, DatabaseConnector.KEY_DOWNLOADPATH, DatabaseConnector.KEY_DOWNLOADHASH, DatabaseConnector.KEY_DOWNLOADTOFOLDER };
        
        // The id is a long, so it is written straight into the where clause with no bound
        // argument.
        String where = DatabaseConnector.KEY_ROWID + " = " + rowID;
	    
        Cursor mCursor = db.query(DatabaseConnector.DATABASE_TABLENAME, selection, where, null, null, null, null, null);
	    
	    if (mCursor != null) 
	    {
	        mCursor.moveToFirst();
	    }       
	    
	    return mCursor;
	}  	
  	    
    public Cursor getAllItems() 
    {
        String[] selection = new String[] { DatabaseConnector.KEY_ROWID, DatabaseConnector.KEY_ITEMNAME, DatabaseConnector.KEY_DOWNLOADPATH, DatabaseConnector.KEY_DOWNLOADHASH, DatabaseConnector.KEY_DOWNLOADTOFOLDER };
        
        // No where clause: every row is returned, in no particular order.
        Cursor mCursor = db.query(DatabaseConnector.DATABASE_TABLENAME, selection, null, null, null, null, null);
	    
	    if (mCursor != null) 
	    {
	        mCursor.moveToFirst();
	    }       
	    
	    return mCursor;    	
    }	       
    
    //database controller
    
    static class DatabaseConnector extends SQLiteOpenHelper 
    {
    	private static final String DATABASE_NAME = "InAppPurchase";
    	
    	private static final String DATABASE_TABLENAME = "Unlocks";

    	/**
    	 * _id is the row-id column name that Android cursor adapters expect.
    	 */
    	public static final String KEY_ROWID = "_id";
    	public static final String KEY_ITEMNAME = "itemname";
        public static final String KEY_DOWNLOADPATH = "downloadpath";
        public static final String KEY_DOWNLOADHASH = "downloadhash";
        public static final String KEY_DOWNLOADTOFOLDER = "downloadtofolder";    	
                
    	/**
    	 * All four data columns are NOT NULL, so a null value makes insert() fail and return -1.
    	 */
    	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLENAME + "(" + KEY_ROWID + " integer primary key autoincrement, " + KEY_ITEMNAME + " text NOT NULL," + KEY_DOWNLOADPATH + " text NOT NULL," + KEY_DOWNLOADHASH + " text NOT NULL," + KEY_DOWNLOADTOFOLDER + " text NOT NULL" + ");";

        /**
         * Raising this number runs onUpgrade on existing databases.
         */
        private static final int DATABASE_VERSION = 1;
    	
        DatabaseConnector(Context context) 
        { 
            super(context, DATABASE_NAME, null, DATABASE_VERSION); 
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) 
        { 
            db.execSQL(DATABASE_CREATE); 
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // the table is dropped and created again
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLENAME);
            // No rows are copied across, so stored unlocks are lost on an upgrade.
            onCreate(db);
        }        
    }	    
}
