/*
 * SAX handler that turns the more-apps XML into ParsedApp objects appended to the vector passed to
 * its constructor. startElement() and endElement() keep a stack of open tag names, and each app
 * element adds a new ParsedApp. characters() sends text, according to the innermost tag name, into
 * the most recently added app. Name and description text is appended, since the parser may deliver
 * one element's text over several calls.
 */
package de.pelvavik.android.XmasiCard;

import android.net.Uri;

import java.net.URL;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MoreAppsHandler extends DefaultHandler
{
	private Vector<ParsedApp> mParsedData;
	
	private Vector<String> mCurrentTagStack = new Vector<String>();
	
	@SuppressWarnings("unused")
	private MoreAppsHandler()
	{
		super();
		
		mParsedData = new Vector<ParsedApp>();
	}
	
	public MoreAppsHandler(Vector<ParsedApp> fillVector)
	{
		super();
		
		// The caller's vector is filled in place, so entries added so far stay visible to the
		// caller even if parsing fails later.
		mParsedData = fillVector;		
	}
	
	public Vector<ParsedApp> getParsedData()
	{
		return this.mParsedData;
	}
	
	@Override
	public void startDocument() throws SAXException
	{
	}
	
	@Override
	public void endDocument() throws SAXException
	{
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		mCurrentTagStack.add(localName);
		
		if(localName.equalsIgnoreCase("app")) {
			mParsedData.add(new ParsedApp());
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		mCurrentTagStack.remove(mCurrentTagStack.lastElement());
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		String content = new String(ch, start, length);
		if(!(content.equalsIgnoreCase("")))
		{
			String currentTag = mCurrentTagStack.lastElement();
			ParsedApp currentApp = null;
			if(mParsedData.size() > 0)
			{
				currentApp = mParsedData.lastElement();
			}
			
			if(currentTag.equalsIgnoreCase("id"))
			{
				currentApp.mID = Integer.parseInt(content);
			}
			else if(currentTag.equalsIgnoreCase("icon"))
			{
				// Any exception here is swallowed, so a bad icon URL leaves the app without an
				// icon while parsing goes on.
				try
				{
					currentApp.mNetIconPath = new URL(content);
					currentApp.generateLocalIconPath();
					currentApp.initConditionalIconDownload();
				}
				catch(Exception e)
				{
				}
			}
			else if(currentTag.equalsIgnoreCase("name"))
			{
				currentApp.mName += content;
			}
			else if(currentTag.equalsIgnoreCase("android"))
			{
				// A price of "free", in any case, means 0; any other text must parse as a float,
				// so "0.99" gives 0.99f.
				if(content.equalsIgnoreCase("") || content.equalsIgnoreCase("free"))
				{
					currentApp.mPrice = 0.0f;
				} 
				else{
					currentApp.mPrice = Float.parseFloat(content);
				}
			}
			else if(currentTag.equalsIgnoreCase("market"))
			{
				currentApp.mPackageName = content;
				currentApp.mMarketUri = Uri.parse("market://details?id=" + content);
				currentApp.checkIsInstalled();
			}
			else if(currentTag.equalsIgnoreCase("description"))
			{
				currentApp.mDesc += content;
			}
		}
	}
	
}
