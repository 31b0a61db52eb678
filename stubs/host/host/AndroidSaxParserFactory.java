/*
 * Host stand-in for Android's platform SAX parser factory (stubs/, see README). On a device,
 * SAXParserFactory.newInstance() gives a parser that processes namespaces by default, so
 * handlers receive each element's localName. The JVM's default factory does not, and every
 * localName would be empty. This factory keeps the JVM's parser and only restores Android's
 * default; the build names it in the javax.xml.parsers.SAXParserFactory system property.
 */
package host;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory
{
	private final Map<String, Boolean> mFeatures = new HashMap<String, Boolean>();

	public AndroidSaxParserFactory()
	{
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		// newInstance would read the system property and loop back to this class.
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		factory.setNamespaceAware(isNamespaceAware());
		factory.setValidating(isValidating());
		for (Map.Entry<String, Boolean> feature : mFeatures.entrySet())
			factory.setFeature(feature.getKey(), feature.getValue());
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		// Any name is accepted here; an unknown one throws only when newSAXParser passes it on.
		mFeatures.put(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		Boolean value = mFeatures.get(name);
		return value != null && value;
	}
}
