package nlk.xml.soup;

import org.w3c.dom.Document;

import nlk.exception.InvalidParameterXcp;
import nlk.xml.util.XMLHelper;

/**
 * Turns the XML of a map's soup_client_part
 * into the object stored for that part: its XML text.
 */
public class SoupClientXMLHelper {

	public static Object fromXML(Document document) throws InvalidParameterXcp {
		return XMLHelper.toXML(document);
	}
}
