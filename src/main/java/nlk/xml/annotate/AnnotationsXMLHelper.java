package nlk.xml.annotate;

import org.w3c.dom.Document;

import nlk.exception.InvalidParameterXcp;
import nlk.xml.util.XMLHelper;

/**
 * Turns the XML of a map's Annotations part
 * into the object stored for that part: its XML text.
 */
public class AnnotationsXMLHelper {

	public static Object fromXML(Document document) throws InvalidParameterXcp {
		return XMLHelper.toXML(document);
	}
}
