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

/**
 * Parses a set-list XML into ParsedSet records. Every entry point returns null on failure instead
 * of throwing.
 */
public class MoreSetsParser {

	/**
	 * Gets the XML-representation of a vector of filled object-type of ParsedSet.
	 * @param url - The URL to get the data from.
	 * @param fillVector - The vector with already filled versions of the object type to be filled.
	 * @return fillVector - Returns list of parsed objects;   null if an error occurred
	 */
	public static Vector<ParsedSet> parseURL(URL url, Vector<ParsedSet> fillVector)
	{
		Vector<ParsedSet> response = null;
		
		// Only a failure to open the stream is caught here. Parse errors are caught inside
		// parseInput.
		try {
			/* Create a new InputSource and parse the data. */
			InputSource input = new InputSource(url.openStream());

			response = parseInput(input,fillVector);
			
		} catch (IOException e) {
			response = null;
		}
		return response;
	}

	/**
	 * Gets the XML-representation of a vector of filled object-type of ParsedSet
	 * according to the passed stream. Uses parseInput(InputSource input, Vector fillVector).
	 * 
	 * @param inStream  - Stream with the XML file to parse.
	 * @param fillVector - The vector with already filled versions of the object type to be filled.
	 * @return out - Returns list of parsed objects;
  	 *              null if an error occurred
	 * **/
	public static Vector<ParsedSet> parseStream(InputStream inStream,Vector<ParsedSet> fillVector) {

		/* Create a new InputSource and parse the data. */
		InputSource input = new InputSource(inStream);

		return parseInput(input,fillVector);
	}
	
	/**
	 * Gets the XML-representation of a vector of filled object-type of ParsedSet.
	 * @param input - The input-source to be parsed
	 * @param fillVector - The vector with already filled versions of the object type to be filled.
	 * @return fillVector - Returns list of parsed objects;   null if an error occurred
	 */
	private static Vector<ParsedSet> parseInput(InputSource input,Vector<ParsedSet> fillVector) 
	{
		Vector<ParsedSet> response = null;
		
		try {
			/* Make sure we have a Vector to fill. */
			Vector<ParsedSet> out = fillVector;
			// A null vector is replaced by a new one. Otherwise the parsed sets are appended after
			// the existing entries, and that same vector is returned.
			if(out == null)
				out = new Vector<ParsedSet>();
			
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Keep external entities out of the parse. */
			try {
				// With these features off, external entities are not resolved. A reader that lacks
				// them throws SAXException, which is ignored, and parsing goes on with its
				// defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			MoreSetsHandler xmlHandler = new MoreSetsHandler(out);
			xr.setContentHandler(xmlHandler);

			/* Parse the xml-data from the input source. */
			xr.parse(input);
			
			/* Parsing has finished. */

			/* Get our data through the getter-method. */
			response = xmlHandler.getParsedData();

		} catch (Exception e) {
			/* Nothing to do here: The class returns 'null' as well. */
			e.printStackTrace();
			// The caller gets null, but a vector passed in may already hold records added before
			// the error.
			response = null;
		}
		return response;
	}
}
