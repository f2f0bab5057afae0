/*
 * Builds a DOM document of CXL and turns it into an indented string. getEncodedMapAsString walks
 * the map's graphical entities once, filling the node, connection and appearance lists, and then
 * writes the map's own sheets and each named group. Style sheets are told apart by object identity
 * and get their ids before any entity is written, so an appearance can name the sheet it inherits
 * from. The map prefix's width and height are lifted onto the map element. CXLImporter reads back
 * the same constant tables, so the two classes must change together.
 */
package nlk.xml;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Writes concept maps and style sheets as CXL: a cmap element holding a map element with the
 * lists of concepts, linking phrases and connections, their appearances (places, sizes, own
 * styles and the id of the style sheet they inherit from), the map's style sheets and the groups
 * of named style sheets. A style attribute is the key's attribute with '-' for '.', inside the
 * element of its graphical class (map-style, concept-style, ...) or on an appearance.
 */
public class CXLExporter
{
	/**
	 * Id of the map's own style sheet; CXLImporter takes the sheet with this id as the map style
	 * and makes an empty one when it is missing.
	 */
	public static final String DEFAULT_STYLE_SHEET_ID = "_Default_";

	/**
	 * Parallel to STYLE_ELEMENTS: the class at index i has its styles written in the element named
	 * at index i. Index 0 must stay the map, because addStyleSheet keeps an empty map-style only
	 * for i == 0.
	 */
	static final Class[] STYLE_CLASSES = { GraphicalConceptMap.class, GraphicalConcept.class,
		GraphicalLinkingPhrase.class, GraphicalConnection.class, GraphicalResourceGroup.class,
		GraphicalResourceLink.class };
	static final String[] STYLE_ELEMENTS = { "map-style", "concept-style", "linking-phrase-style",
		"connection-style", "resource-group-style", "resource-link-style" };
	/**
	 * Indexed by the integer background.bitmap.draw_mode value: 0 is not-drawn, 1 is full and 2 is
	 * tiled.
	 */
	static final String[] DRAW_MODES = { "not-drawn", "full", "tiled" };
	/**
	 * Key prefix of map styles, whose width and height keys become attributes of the map element.
	 */
	static final String MAP_PREFIX = GraphicalEntity.getStyleKeyPrefix(GraphicalConceptMap.class);

	/**
	 * @return the CXL of a map without entities whose style sheet is the given one
	 */
	public static String getEncodedStyleSheetAsString(StyleSheet ss) throws SAXException
	{
		// A single style-sheet with id _Default_, so CXLImporter reads it back as the map style of
		// a map with no entities.
		Document doc = newDocument();
		Element map = (Element) doc.appendChild(doc.createElement("cmap")).appendChild(doc.createElement("map"));
		addMapSize(map, ss);
		Element list = add(map, "style-sheet-list");
		addStyleSheet(list, ss, DEFAULT_STYLE_SHEET_ID, true);
		return toString(doc);
	}

	public static void writeEncodedStyleSheet(StyleSheet ss, String path) throws SAXException, IOException
	{
		// Commons IO writes the string as UTF-8 to path.
		org.apache.commons.io.FileUtils.writeStringToFile(new File(path), getEncodedStyleSheetAsString(ss), StandardCharsets.UTF_8);
	}

	/**
	 * @return the CXL of the map's first graphical representation
	 */
	public static String getEncodedMapAsString(ConceptMap cmap) throws SAXException
	{
		GraphicalConceptMap gcm = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		// The drawing context is needed to measure each node's own bounds for its width and height
		// attributes.
		DrawingContext dc = new DrawingContext(gcm);
		Document doc = newDocument();
		Element map = (Element) doc.appendChild(doc.createElement("cmap")).appendChild(doc.createElement("map"));
		addMapSize(map, gcm.getStyleSheet());

		// every sheet that an entity may inherit from gets an id
		IdentityHashMap<StyleSheet, String> ids = new IdentityHashMap<StyleSheet, String>();
		// Ids are assigned by object identity, not equality: the map sheet gets _Default_ and the
		// latest changes sheet gets _LatestChanges_.
		if (gcm.getStyleSheet() != null) ids.put(gcm.getStyleSheet(), DEFAULT_STYLE_SHEET_ID);
		if (gcm.getLatestChangesStyleSheet() != null) ids.put(gcm.getLatestChangesStyleSheet(), CXLImporter.LATEST_CHANGES_STYLE_SHEET_ID);
		for (Enumeration e = gcm.getStyleSheetGroups(); e.hasMoreElements(); )
		{
			// Named sheets get "ss-" plus the table size plus one, so with both map sheets present
			// the first named sheet is ss-3, and with neither it is ss-1.
			for (Enumeration e2 = ((StyleSheetGroup) e.nextElement()).getAllStyleSheets(); e2.hasMoreElements(); )
				ids.put((StyleSheet) e2.nextElement(), "ss-" + (ids.size() + 1));
		}

		// All six lists are created before any entity, so each appears in the output, in this
		// order, even when it is empty.
		Element concepts = add(map, "concept-list");
		Element phrases = add(map, "linking-phrase-list");
		Element connections = add(map, "connection-list");
		Element conceptApps = add(map, "concept-appearance-list");
		Element phraseApps = add(map, "linking-phrase-appearance-list");
		Element connectionApps = add(map, "connection-appearance-list");
		for (Enumeration e = gcm.getGraphicalEntities(); e.hasMoreElements(); )
		{
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			Element app = null;
			if (ge instanceof GraphicalNode)
			{
				GraphicalNode gNode = (GraphicalNode) ge;
				Node node = gNode.getNodeRef();
				// A node that is not a GraphicalConcept is written as a linking phrase.
				boolean bConcept = ge instanceof GraphicalConcept;
				Element el = add(bConcept ? concepts : phrases, bConcept ? "concept" : "linking-phrase");
				el.setAttribute("id", node.getId().toString());
				el.setAttribute("label", node.getLabel());
				if (node.isBigNode()) el.setAttribute("big-node", "true");
				if (node.getParentBigNodeRef() != null) el.setAttribute("parent-id", node.getParentBigNodeRef().getId().toString());
				if (node.getGroupType() != null) el.setAttribute("group-type", node.getGroupType().toString());
				if (node.getGroupOrder() != null) el.setAttribute("group-order", node.getGroupOrder().toString());
				if (node.getNodeLocked()) el.setAttribute("locked", "true");

				app = add(bConcept ? conceptApps : phraseApps, bConcept ? "concept-appearance" : "linking-phrase-appearance");
				app.setAttribute("id", node.getId().toString());
				// x and y come from the node's location, while width and height are its own bounds
				// rounded, so 80.5 gives 81.
				Rectangle2D.Float r = gNode.getOwnBounds2D(dc);
				app.setAttribute("x", Integer.toString(gNode.getLocation().x));
				app.setAttribute("y", Integer.toString(gNode.getLocation().y));
				app.setAttribute("width", Integer.toString(Math.round(r.width)));
				app.setAttribute("height", Integer.toString(Math.round(r.height)));
				if (gNode.isExpanded()) app.setAttribute("expanded", "true");
			}
			else if (ge instanceof GraphicalConnection)
			{
				GraphicalConnection gc = (GraphicalConnection) ge;
				Element el = add(connections, "connection");
				el.setAttribute("id", gc.getId().toString());
				// The ends are written as the ids of the nodes behind the connected graphical
				// nodes, matching the id attributes of the concept and linking-phrase elements.
				el.setAttribute("from-id", gc.getFromRef().getNodeRef().getId().toString());
				el.setAttribute("to-id", gc.getToRef().getNodeRef().getId().toString());
				app = add(connectionApps, "connection-appearance");
				app.setAttribute("id", gc.getId().toString());
				// Positions are written by name from CXLImporter's table, and getAlignment maps
				// each name back to the same index.
				app.setAttribute("from-pos", CXLImporter.ALIGNMENTS[gc.getFromPos()]);
				app.setAttribute("to-pos", CXLImporter.ALIGNMENTS[gc.getToPos()]);
			}
			// Entities of other kinds get no element, and entities without their own sheet get no
			// style attributes.
			if (app == null || ge.getStyleSheet() == null) continue;
			// The appearance names the sheet that its own sheet inherits from, but only when that
			// parent was given an id above.
			String parentId = ids.get(ge.getStyleSheet().getParent());
			if (parentId != null) app.setAttribute("style-sheet-id", parentId);
			addStyleAttributes(app, ge.getStyleSheet(), ge.getStyleKeyPrefix());
		}

		Element list = add(map, "style-sheet-list");
		// The map sheet is always written with a map-style element; the latest changes sheet only
		// gets the class elements that hold values.
		if (gcm.getStyleSheet() != null)
			addStyleSheet(list, gcm.getStyleSheet(), DEFAULT_STYLE_SHEET_ID, true);
		if (gcm.getLatestChangesStyleSheet() != null)
			addStyleSheet(list, gcm.getLatestChangesStyleSheet(), CXLImporter.LATEST_CHANGES_STYLE_SHEET_ID, false);

		Element groups = add(map, "style-sheet-group-list");
		// The default named sheet is written by id only when it is one of the sheets that was
		// given an id.
		if (ids.get(gcm.getDefaultNamedStyleSheet()) != null)
			groups.setAttribute("default-style-sheet-id", ids.get(gcm.getDefaultNamedStyleSheet()));
		for (Enumeration e = gcm.getStyleSheetGroups(); e.hasMoreElements(); )
		{
			StyleSheetGroup ssg = (StyleSheetGroup) e.nextElement();
			Element group = add(groups, "style-sheet-group");
			if (ssg.getName() != null) group.setAttribute("name", ssg.getName());
			for (Enumeration e2 = ssg.getAllStyleSheets(); e2.hasMoreElements(); )
			{
				StyleSheet ss = (StyleSheet) e2.nextElement();
				// Each named sheet keeps the id given above, which is what appearances and
				// default-style-sheet-id refer to.
				addStyleSheet(group, ss, ids.get(ss), false);
			}
		}
		return toString(doc);
	}

	protected static void addMapSize(Element map, StyleSheet ss)
	{
		// Width and height are copied with toString when the sheet holds them under the map
		// prefix; CXLImporter parses them back as integers.
		if (ss == null) return;
		for (String attribute : new String[] { "width", "height" })
		{
			if (ss.get(MAP_PREFIX + attribute) != null)
				map.setAttribute(attribute, ss.get(MAP_PREFIX + attribute).toString());
		}
	}

	/**
	 * Adds a style-sheet element with an element of each graphical class's values; map-style is
	 * always there when bMapStyle is set.
	 */
	protected static void addStyleSheet(Element parent, StyleSheet ss, String id, boolean bMapStyle)
	{
		Element el = add(parent, "style-sheet");
		el.setAttribute("id", id);
		if (ss.getName() != null) el.setAttribute("name", ss.getName());
		if (ss.getType() != null) el.setAttribute("type", ss.getType());
		for (int i = 0; i < STYLE_CLASSES.length; i++)
		{
			// Each element is created detached and appended only when addStyleAttributes set
			// something on it, so a class without values leaves no empty element.
			Element style = parent.getOwnerDocument().createElement(STYLE_ELEMENTS[i]);
			addStyleAttributes(style, ss, GraphicalEntity.getStyleKeyPrefix(STYLE_CLASSES[i]));
			if (style.hasAttributes() || (i == 0 && bMapStyle))
				el.appendChild(style);
		}
	}

	/**
	 * Sets an attribute for each of the sheet's own values under the prefix. The map's width and
	 * height go on the map element instead.
	 */
	protected static void addStyleAttributes(Element el, StyleSheet ss, String prefix)
	{
		// Keys are gathered first with the prefix cut off, so a key made of the prefix and
		// font.size yields font.size.
		Vector<String> keys = new Vector<String>();
		for (Enumeration e = ss.getKeys(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			if (key.startsWith(prefix)) keys.add(key.substring(prefix.length()));
		}
		// The map's width and height are left to addMapSize, which puts them on the map element.
		if (prefix.equals(MAP_PREFIX))
		{
			keys.remove("width");
			keys.remove("height");
		}
		// Only bitmap corners, the bitmap image, draw mode, font style, colours, integers and
		// strings are written; values of any other type are dropped.
		for (String attribute : keys)
		{
			Object value = ss.get(prefix + attribute);
			// Matches x1, y1, x2 and y2. Both keys of a corner set the same attribute, the second
			// write repeating the first, and a missing half is written as 0, so x1 = 10 without y1
			// gives image-top-left "10,0".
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
				// A colour becomes "red,green,blue,alpha", so opaque red gives "255,0,0,255",
				// under its key with dots turned into dashes.
				Color c = (Color) value;
				el.setAttribute(attribute.replace('.', '-'), c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha());
			}
			else if (value instanceof Integer || value instanceof String)
				el.setAttribute(attribute.replace('.', '-'), value.toString());
		}
	}

	protected static String getFontStyleName(int style)
	{
		// Bits 1, 2 and 4 stand for bold, italic and underlined, joined by '|', so 3 gives
		// "bold|italic" and 0 gives "plain"; CXLImporter reverses this mapping.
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
		// Creates the element in the parent's document, appends it as the parent's last child and
		// returns it.
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	protected static Document newDocument() throws SAXException
	{
		try
		{
			// Parser setup failures are wrapped in SAXException, the one checked exception these
			// methods declare.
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
			// Output is indented by four spaces per level through the transformer's indent-amount
			// property, and transform failures are wrapped in SAXException.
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
