package de.pelvavik.android.XmasiCard;

import android.net.Uri;

import java.net.URL;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that appends one ParsedSet to the given vector for each "set" element. The text of
 * each child tag fills the most recently added set, and tag names compare ignoring case.
 */
class MoreSetsHandler extends DefaultHandler{
	private Vector<String> mCurrentTagStack = new Vector<String>();
	private InAppPurchaseDatabase db;
	/** The parsed data. This is a kind of hubVector for all the tagged outer-information. **/
    private Vector<ParsedSet> mParsedData;
    
    /** Private C'tor to prevent default. **/
    private MoreSetsHandler()
    {
    	mParsedData = new Vector<ParsedSet>();
    }
    
    /** 
     * Basic C'tor.
     * Setting the passed Vector as destination parsedData-Vector.
     * @param fillVector - The vector with already filled versions of the object type to be filled.
     * **/
    public MoreSetsHandler(Vector<ParsedSet> fillVector)
    {
    	mParsedData = fillVector;
    }

    /** 
     * Returns the parsed data.
     * **/
    public Vector<ParsedSet> getParsedData() {
       return mParsedData;
    }

    //===========================================================
    // Methods
    //===========================================================

    /**
     * Creates the in-app-purchase database helper.
     **/
    @Override
    public void startDocument() throws SAXException 
    {
    	// The helper lives for one parse only. The "packagename" branch passes it to
    	// checkIsUnlocked, so it has to exist before any element arrives.
    	db = new InAppPurchaseDatabase(XmasiCard.sCurrentActivity);
    }

    /**
     * Drops the database helper.
     **/
    @Override
    public void endDocument() throws SAXException 
    {
       db = null;
    }

    /**
     * Pushes the current started tag to stack.
     * Additionally adds a new set-object for each set-tag.
     **/
    @Override
    public void startElement(String namespaceURI, String localName,
          String qName, Attributes atts) throws SAXException 
    {
       mCurrentTagStack.add(localName);
       
       if (localName.equalsIgnoreCase("set"))
          mParsedData.add(new ParsedSet());
    }

    /**
     * Removes the recent tag from the tag-stack.
     **/
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
          throws SAXException
    {
       mCurrentTagStack.remove(mCurrentTagStack.lastElement());
    }

    /**
     * Decides according to the recent tag that gets parsed,
     * what item-Object to fill.
     **/
    @Override
    public void characters(char[] ch, int start, int length) 
    {
       /* Create a String and skip empty ones.
        * Define, what to do with what information here. */
       String tempString = new String(ch, start, length);
       // SAX may deliver one text node in several chunks. Name and description append them; every
       // other field takes whichever chunk it is given.
       if (!tempString.equalsIgnoreCase("")) {
    	  String recentTag = mCurrentTagStack.lastElement();
    	  ParsedSet recentItem = null;
    	  if (mParsedData.size() > 0)
    		 recentItem = mParsedData.lastElement();
    	 
          if(recentTag.equalsIgnoreCase("id"))
        	  recentItem.mID = Integer.parseInt(tempString);
          else
          if(recentTag.equalsIgnoreCase("icon"))
          {
        	 // A malformed icon URL is ignored and leaves mNetIconPath unchanged. The local path
        	 // and the download check run only for a valid one.
        	 try
        	 {
        		recentItem.mNetIconPath = new URL(tempString);
        		recentItem.generateLocalIconPath();
        		recentItem.initConditionalIconDownload();
        	 }catch(Exception e)
        	 {
        	 }
          }
          else
          if(recentTag.equalsIgnoreCase("name"))
        	  recentItem.mName += tempString;
          else
          if(recentTag.equalsIgnoreCase("download"))
        	  try
              {
        		recentItem.mDownloadURL = new URL(tempString);
              }catch(Exception e)
              {
              }
          else
          if(recentTag.equalsIgnoreCase("md5hash"))
        	  recentItem.mDownloadHash = tempString;
          else
          if(recentTag.equalsIgnoreCase("android"))
          {
        	  // Empty text or "free" in any case gives price 0. Any other text must parse as a
        	  // float, for example "0.99" gives 0.99f.
        	  if(tempString.equalsIgnoreCase("") || tempString.equalsIgnoreCase("free"))
        		 recentItem.mPrice = 0.0f;
        	  else
        		 recentItem.mPrice = Float.parseFloat(tempString);
          }
          else
          if(recentTag.equalsIgnoreCase("packagename"))
          {
        	  recentItem.mPackageName = tempString;
        	  recentItem.mMarketUri = Uri.parse("market://details?id="+tempString);
        	  // The unlock lookup uses mName, so a set's name tag must come before its packagename
        	  // tag.
        	  recentItem.checkIsUnlocked(db);
          }
          else
          if(recentTag.equalsIgnoreCase("description"))
			  recentItem.mDesc += tempString;
       }
    }
}
