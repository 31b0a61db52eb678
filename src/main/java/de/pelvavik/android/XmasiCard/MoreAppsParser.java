/*
 * Entry points that parse the more-apps XML from a URL or from a stream. Both hand the input to
 * parseInput(), which creates a vector when none is given, sets up a SAX reader and lets
 * MoreAppsHandler fill the vector. The filled vector is returned, or null on any failure.
 */
package de.pelvavik.android.XmasiCard;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MoreAppsParser
{	
	public static Vector<ParsedApp> parseURL(URL url, Vector<ParsedApp> fillVector)
	{
		Vector<ParsedApp> apps = null;
		try
		{
			
			InputSource inputSource = new InputSource(url.openStream());
		
			apps = parseInput(inputSource, fillVector);
		}
		catch (IOException e)
		{
		}
		// null when the URL cannot be opened or parsing fails.
		return apps;
	}

	public static Vector<ParsedApp> parseStream(InputStream inStream, Vector<ParsedApp> fillVector)
	{
		InputSource inputSource = new InputSource(inStream);
		return parseInput(inputSource, fillVector);
	}
	
	private static Vector<ParsedApp> parseInput(InputSource input, Vector<ParsedApp> fillVector)
	{
		Vector<ParsedApp> apps = null;
		try
		{
			if(fillVector == null) fillVector = new Vector<ParsedApp>();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			//external entities are not resolved; readers without these features are used as they are
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			}
			catch(SAXException e)
			{
			}
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException e)
			{
			}
			
			MoreAppsHandler handler = new MoreAppsHandler(fillVector);
			xr.setContentHandler(handler);
			xr.parse(input);
			
			apps = handler.getParsedData();			
		}
		catch(Exception e)
		{
			// Entries added before the failure remain in fillVector, even though null is returned.
			apps = null;
			e.printStackTrace();
		}
		return apps;
	}
}
