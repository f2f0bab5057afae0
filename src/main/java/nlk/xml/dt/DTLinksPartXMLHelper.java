package nlk.xml.dt;

import org.w3c.dom.Document;

import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.xml.util.XMLHelper;

/**
 * Turns the XML of the DiscussionThreadInfo part of the resource with the
 * given id into the object stored for that part: its XML text.
 */
public class DTLinksPartXMLHelper {

	public static Object fromXML(Document document, ObjectId resourceId) throws InvalidParameterXcp {
		return XMLHelper.toXML(document);
	}
}
