package nlk.xml;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.StyleSheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Writes a style sheet as CXL: a cmap element holding a map element (with the map's width and
 * height) without entities, whose style-sheet-list holds the sheet. A style attribute is the key's
 * attribute with '-' for '.', inside the element of its graphical class (map-style,
 * concept-style, ...).
 */
public class CXLExporter
{
	public static final String DEFAULT_STYLE_SHEET_ID = "_Default_";

	static final Class[] STYLE_CLASSES = { GraphicalConceptMap.class, GraphicalConcept.class,
		GraphicalLinkingPhrase.class, GraphicalConnection.class, GraphicalResourceGroup.class,
		GraphicalResourceLink.class };
	static final String[] STYLE_ELEMENTS = { "map-style", "concept-style", "linking-phrase-style",
		"connection-style", "resource-group-style", "resource-link-style" };
	static final String[] DRAW_MODES = { "not-drawn", "full", "tiled" };
	static final String MAP_PREFIX = GraphicalEntity.getStyleKeyPrefix(GraphicalConceptMap.class);

	/**
	 * @return the CXL of a map without entities whose style sheet is the given one
	 */
	public static String getEncodedStyleSheetAsString(StyleSheet ss) throws SAXException
	{
		Document doc = newDocument();
		Element map = (Element) doc.appendChild(doc.createElement("cmap")).appendChild(doc.createElement("map"));
		for (String attribute : new String[] { "width", "height" })
		{
			if (ss.get(MAP_PREFIX + attribute) != null)
				map.setAttribute(attribute, ss.get(MAP_PREFIX + attribute).toString());
		}
		Element el = add(add(map, "style-sheet-list"), "style-sheet");
		el.setAttribute("id", DEFAULT_STYLE_SHEET_ID);
		if (ss.getName() != null) el.setAttribute("name", ss.getName());
		if (ss.getType() != null) el.setAttribute("type", ss.getType());
		// an element of each graphical class's values; map-style is always there
		for (int i = 0; i < STYLE_CLASSES.length; i++)
		{
			Element style = doc.createElement(STYLE_ELEMENTS[i]);
			addStyleAttributes(style, ss, GraphicalEntity.getStyleKeyPrefix(STYLE_CLASSES[i]));
			if (style.hasAttributes() || i == 0)
				el.appendChild(style);
		}
		return toString(doc);
	}

	public static void writeEncodedStyleSheet(StyleSheet ss, String path) throws SAXException, IOException
	{
		org.apache.commons.io.FileUtils.writeStringToFile(new File(path), getEncodedStyleSheetAsString(ss), StandardCharsets.UTF_8);
	}

	/**
	 * Sets an attribute for each of the sheet's own values under the prefix. The map's width and
	 * height go on the map element instead.
	 */
	protected static void addStyleAttributes(Element el, StyleSheet ss, String prefix)
	{
		Vector<String> keys = new Vector<String>();
		for (Enumeration e = ss.getKeys(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			if (key.startsWith(prefix)) keys.add(key.substring(prefix.length()));
		}
		if (prefix.equals(MAP_PREFIX))
		{
			keys.remove("width");
			keys.remove("height");
		}
		for (String attribute : keys)
		{
			Object value = ss.get(prefix + attribute);
			if (attribute.matches("background\\.bitmap\\.[xy][12]"))
			{
				// the corners x1, y1 and x2, y2 are written in pairs
				String corner = attribute.endsWith("1") ? "1" : "2";
				Object x = ss.get(prefix + "background.bitmap.x" + corner);
				Object y = ss.get(prefix + "background.bitmap.y" + corner);
				el.setAttribute(corner.equals("1") ? "image-top-left" : "image-bottom-right",
					((x != null) ? x : "0") + "," + ((y != null) ? y : "0"));
			}
			else if (attribute.equals("background.bitmap") && value instanceof ExtIcon)
				el.setAttribute("background-image", Base64.getEncoder().encodeToString(((ExtIcon) value).getImageData()));
			else if (attribute.equals("background.bitmap.draw_mode") && value instanceof Integer)
				el.setAttribute("background-image-style", DRAW_MODES[(Integer) value]);
			else if (attribute.equals("font.style") && value instanceof Integer)
				el.setAttribute("font-style", getFontStyleName((Integer) value));
			else if (value instanceof Color)
			{
				Color c = (Color) value;
				el.setAttribute(attribute.replace('.', '-'), c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha());
			}
			else if (value instanceof Integer || value instanceof String)
				el.setAttribute(attribute.replace('.', '-'), value.toString());
		}
	}

	protected static String getFontStyleName(int style)
	{
		String s = "";
		String[] names = { "bold", "italic", "underlined" };
		for (int i = 0; i < names.length; i++)
		{
			if ((style & (1 << i)) != 0)
				s += (s.length() > 0 ? "|" : "") + names[i];
		}
		return (s.length() > 0) ? s : "plain";
	}

	protected static Element add(Element parent, String name)
	{
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	protected static Document newDocument() throws SAXException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (Exception ex)
		{
			throw new SAXException(ex);
		}
	}

	protected static String toString(Document doc) throws SAXException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		}
		catch (Exception ex)
		{
			throw new SAXException(ex);
		}
	}
}
