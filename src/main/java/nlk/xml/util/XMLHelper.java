/*
 * Converts XML byte streams into DOM trees and DOM nodes back into XML text. Any parser or
 * transformer failure is rethrown as InvalidParameterXcp with the underlying message, so callers
 * handle one checked exception type.
 */
package nlk.xml.util;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import nlk.exception.InvalidParameterXcp;

/**
 * Reads and writes XML documents.
 */
public class XMLHelper {

	/**
	 * Parses the stream into a DOM document.
	 */
	public static Document loadXML(InputStream is) throws InvalidParameterXcp {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With namespace awareness on, prefixed element and attribute names keep their
			// namespace URIs in the DOM instead of being seen only by qualified name.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(is);
		} catch (Exception xcp) {
			throw new InvalidParameterXcp("not well-formed XML: " + xcp.getMessage());
		}
	}

	/**
	 * Returns the XML text of the node.
	 */
	public static String toXML(Node node) throws InvalidParameterXcp {
		try {
			StringWriter writer = new StringWriter();
			// A transformer made with no stylesheet copies the node unchanged into the writer.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception xcp) {
			throw new InvalidParameterXcp("cannot write XML: " + xcp.getMessage());
		}
	}
}
