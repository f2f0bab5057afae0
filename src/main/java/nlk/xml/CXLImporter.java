/*
 * Parses the XML with DOM and rebuilds the map in a fixed order: first the style sheets, each
 * registered by id in one table, then the nodes with their appearances, then BigNode membership,
 * then the connections. Each later step looks up what an earlier one built, by sheet id or node
 * id, so appearances can name any sheet and connections any node wherever they stand in the
 * document. Unknown or malformed pieces are mostly skipped or given defaults. A document that does
 * not parse, or that lacks a cmap root with a map element, yields null.
 */
package nlk.xml;

import java.io.InputStream;
import java.util.Base64;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads CXL (a map's concepts, linking phrases and connections, their appearances, its style
 * sheets and groups of named style sheets) into a concept map with one graphical representation.
 */
public class CXLImporter
{
	/**
	 * Id of the latest changes sheet, shared with CXLExporter; that sheet is given the map sheet
	 * as its parent.
	 */
	static final String LATEST_CHANGES_STYLE_SHEET_ID = "_LatestChanges_";

	/**
	 * The array index is the connection position value: the exporter writes the name at a
	 * position's index, and getAlignment returns the index of a name.
	 */
	static final String[] ALIGNMENTS = { "center", "top", "top-right", "right", "bottom-right",
		"bottom", "bottom-left", "left", "top-left" };

	// appearance attributes that are not styles
	protected static final String[] APPEARANCE_ATTRIBUTES = { "id", "x", "y", "width", "height",
		"expanded", "style-sheet-id", "from-pos", "to-pos" };

	/**
	 * @return the decoded map, or null when the stream holds no CXL
	 */
	public static ConceptMap getDecodedMap(InputStream is)
	{
		Element root;
		try
		{
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones; any
			// failure to parse returns null.
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler());
			root = db.parse(is).getDocumentElement();
		}
		catch (Exception ex)
		{
			return null;
		}
		Element map = root.getNodeName().equals("cmap") ? getChild(root, "map") : null;
		if (map == null) return null;

		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		Hashtable<String, StyleSheet> sheets = new Hashtable<String, StyleSheet>();

		// the map's style sheets, then the named ones
		NodeList nl = getChildren(map, "style-sheet-list", "style-sheet");
		// Each sheet is registered under its id, so the map's own sheets are found below by their
		// fixed ids.
		for (int i = 0; i < nl.getLength(); i++)
			readStyleSheet((Element) nl.item(i), sheets);
		StyleSheet mapStyle = sheets.get(CXLExporter.DEFAULT_STYLE_SHEET_ID);
		// A map without a _Default_ sheet gets an empty one, so neither the map style nor the
		// latest changes sheet's parent is null.
		if (mapStyle == null) mapStyle = new StyleSheet();
		gcm.setStyleSheet(mapStyle);
		StyleSheet latest = sheets.get(LATEST_CHANGES_STYLE_SHEET_ID);
		if (latest != null)
		{
			latest.setParent(mapStyle);
			gcm.setLatestChangesStyleSheet(latest);
		}
		// Reverses CXLExporter.addMapSize: the map element's width and height go into the map
		// sheet as integers under the map prefix.
		for (String attribute : new String[] { "width", "height" })
		{
			if (map.hasAttribute(attribute))
				mapStyle.put(CXLExporter.MAP_PREFIX + attribute, Integer.valueOf(map.getAttribute(attribute).trim()));
		}
		nl = getChildren(map, "style-sheet-group-list", "style-sheet-group");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element el = (Element) nl.item(i);
			StyleSheetGroup ssg = new StyleSheetGroup(el.hasAttribute("name") ? el.getAttribute("name") : null);
			// getElementsByTagName finds every style-sheet under the group, and each one is also
			// registered by id so that appearances and default-style-sheet-id can name it.
			NodeList nl2 = el.getElementsByTagName("style-sheet");
			// When adding fails, the error is printed and the group is left out, but sheets
			// already read stay registered.
			try
			{
				for (int j = 0; j < nl2.getLength(); j++)
					ssg.addStyleSheet("", readStyleSheet((Element) nl2.item(j), sheets));
				gcm.addStyleSheetGroup(ssg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		Element groups = getChild(map, "style-sheet-group-list");
		if (groups != null && groups.hasAttribute("default-style-sheet-id"))
			gcm.setDefaultNamedStyleSheet(sheets.get(groups.getAttribute("default-style-sheet-id")));

		// nodes and their appearances
		Hashtable<String, Node> nodes = new Hashtable<String, Node>();
		Hashtable<String, GraphicalNode> gNodes = new Hashtable<String, GraphicalNode>();
		// Pass 0 reads concepts and pass 1 reads linking phrases, with the same steps.
		for (int kind = 0; kind < 2; kind++)
		{
			String name = (kind == 0) ? "concept" : "linking-phrase";
			nl = getChildren(map, name + "-list", name);
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element el = (Element) nl.item(i);
				Node node = new Node(el.getAttribute("label"));
				node.setId(new ObjectId(el.getAttribute("id")));
				// getAttribute returns "" for a missing attribute, so an absent big-node or locked
				// reads as false.
				node.setBigNode(el.getAttribute("big-node").equals("true"));
				node.setNodeLocked(el.getAttribute("locked").equals("true"));
				if (el.hasAttribute("group-type")) node.setGroupType(Integer.valueOf(el.getAttribute("group-type")));
				// Nodes are keyed by their id string, and a repeated id replaces the earlier node
				// in both tables.
				nodes.put(el.getAttribute("id"), node);
				GraphicalNode gNode = (kind == 0) ? new GraphicalConcept(node) : new GraphicalLinkingPhrase(node);
				gNode.setId(node.getId());
				gNodes.put(el.getAttribute("id"), gNode);
			}
			nl = getChildren(map, name + "-appearance-list", name + "-appearance");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element el = (Element) nl.item(i);
				// Removing the graphical node lets each node take at most one appearance, so a
				// later one with the same id is skipped, and it leaves in gNodes the nodes that
				// had none.
				GraphicalNode gNode = gNodes.remove(el.getAttribute("id"));
				if (gNode == null) continue;
				// Missing or non-numeric values read as 0 and decimals are rounded, so "12.6"
				// gives 13.
				gNode.setLocation(getInt(el, "x"), getInt(el, "y"));
				gNode.setSize(getInt(el, "width"), getInt(el, "height"));
				gNode.setExpandedStatus(el.getAttribute("expanded").equals("true"));
				readAppearanceStyles(el, gNode, sheets);
				gcm.addGraphicalEntity(gNode);
			}
		}
		// nodes without an appearance keep the defaults
		for (GraphicalNode gNode : gNodes.values())
			gcm.addGraphicalEntity(gNode);

		// the BigNode relation, once every node is there
		for (int kind = 0; kind < 2; kind++)
		{
			// This is a second pass over the node lists, because a member may come before its
			// parent in the document.
			nl = getChildren(map, (kind == 0) ? "concept-list" : "linking-phrase-list", (kind == 0) ? "concept" : "linking-phrase");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element el = (Element) nl.item(i);
				Node node = nodes.get(el.getAttribute("id"));
				// An unknown parent-id finds no node and leaves the node outside any BigNode.
				Node parent = nodes.get(el.getAttribute("parent-id"));
				if (parent != null)
					parent.addNodeWithinBigNode(node);
				// group-order is set only after the node has joined its parent.
				if (el.hasAttribute("group-order")) node.setGroupOrder(Integer.valueOf(el.getAttribute("group-order")));
			}
		}

		// connections
		Hashtable<String, Element> connectionApps = new Hashtable<String, Element>();
		// Connection appearances are indexed by id first, so each connection finds its own
		// wherever it stands.
		nl = getChildren(map, "connection-appearance-list", "connection-appearance");
		for (int i = 0; i < nl.getLength(); i++)
			connectionApps.put(((Element) nl.item(i)).getAttribute("id"), (Element) nl.item(i));
		nl = getChildren(map, "connection-list", "connection");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element el = (Element) nl.item(i);
			Node from = nodes.get(el.getAttribute("from-id"));
			Node to = nodes.get(el.getAttribute("to-id"));
			// A connection with an end that names no node is dropped.
			if (from == null || to == null) continue;
			GraphicalConnection gc = new GraphicalConnection((GraphicalNode) from.getSelectedGraphicalRepRef(),
				(GraphicalNode) to.getSelectedGraphicalRepRef());
			gc.setId(new ObjectId(el.getAttribute("id")));
			Element app = connectionApps.get(el.getAttribute("id"));
			// Without an appearance, the connection keeps its default positions and its own sheet
			// unchanged.
			if (app != null)
			{
				gc.setFromPos(getAlignment(app.getAttribute("from-pos")));
				gc.setToPos(getAlignment(app.getAttribute("to-pos")));
				readAppearanceStyles(app, gc, sheets);
			}
			gcm.addGraphicalEntity(gc);
		}
		return cmap;
	}

	/**
	 * @return the index of a connection end position: 0 center, 1 top, 2 top-right, 3 right,
	 * 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8 top-left; a number is taken as the index;
	 * anything else gives 0
	 */
	public static int getAlignment(String s)
	{
		// For example, "3" gives 3, "12" gives 0, "Top-Right" gives 2, and null or "" gives 0.
		if (s == null) return 0;
		s = s.trim();
		try
		{
			int i = Integer.parseInt(s);
			return (i >= 0 && i < ALIGNMENTS.length) ? i : 0;
		}
		catch (NumberFormatException ex)
		{
		}
		for (int i = 0; i < ALIGNMENTS.length; i++)
		{
			if (ALIGNMENTS[i].equalsIgnoreCase(s))
				return i;
		}
		return 0;
	}

	protected static StyleSheet readStyleSheet(Element el, Hashtable<String, StyleSheet> sheets)
	{
		StyleSheet ss = new StyleSheet();
		if (el.hasAttribute("name")) ss.setName(el.getAttribute("name"));
		if (el.hasAttribute("type")) ss.setType(el.getAttribute("type"));
		// Each class element found is read under that class's key prefix with no attribute
		// skipped; an absent element adds nothing.
		for (int i = 0; i < CXLExporter.STYLE_ELEMENTS.length; i++)
		{
			Element style = getChild(el, CXLExporter.STYLE_ELEMENTS[i]);
			if (style != null)
				readStyles(style, ss, GraphicalEntity.getStyleKeyPrefix(CXLExporter.STYLE_CLASSES[i]), new String[0]);
		}
		// The sheet is registered under its id attribute, which is "" when missing; a repeated id
		// replaces the earlier sheet.
		sheets.put(el.getAttribute("id"), ss);
		return ss;
	}

	protected static void readAppearanceStyles(Element el, GraphicalEntity ge, Hashtable<String, StyleSheet> sheets)
	{
		// Style attributes go into the entity's own sheet, skipping APPEARANCE_ATTRIBUTES. The
		// sheet's parent becomes the sheet named by style-sheet-id, or null when that id is
		// unknown.
		readStyles(el, ge.getStyleSheet(), ge.getStyleKeyPrefix(), APPEARANCE_ATTRIBUTES);
		ge.getStyleSheet().setParent(sheets.get(el.getAttribute("style-sheet-id")));
	}

	/**
	 * Puts each attribute but the skipped ones into the sheet under the prefix.
	 */
	protected static void readStyles(Element el, StyleSheet ss, String prefix, String[] skipped)
	{
		NamedNodeMap attributes = el.getAttributes();
		next:
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attr = (Attr) attributes.item(i);
			String name = attr.getName();
			String value = attr.getValue().trim();
			for (String s : skipped)
			{
				// The label moves on to the next attribute, not to the next skipped name.
				if (s.equals(name)) continue next;
			}
			// A runtime failure on one attribute is reported on standard output, and the remaining
			// attributes are still read.
			try
			{
				// Names ending in color go through ExtColor.valueOf. Whole numbers such as "-12"
				// become Integers, and anything else, such as "1.5", stays a String, each stored
				// under the name with its dashes turned into dots.
				if (name.equals("image-top-left") || name.equals("image-bottom-right"))
				{
					String corner = name.equals("image-top-left") ? "1" : "2";
					// "10,20" stores x1 = 10 and y1 = 20, while a value without a comma stores x
					// and then fails on y.
					String[] xy = value.split(",");
					ss.put(prefix + "background.bitmap.x" + corner, Integer.valueOf(xy[0].trim()));
					ss.put(prefix + "background.bitmap.y" + corner, Integer.valueOf(xy[1].trim()));
				}
				else if (name.equals("background-image"))
					ss.put(prefix + "background.bitmap", new ExtIcon(Base64.getDecoder().decode(value)));
				else if (name.equals("background-image-style"))
					ss.put(prefix + "background.bitmap.draw_mode", Integer.valueOf(indexOf(CXLExporter.DRAW_MODES, value)));
				else if (name.equals("font-style"))
				{
					// Names are combined as bold 1, italic 2 and underlined 4, so
					// "bold|underlined" gives 5; "plain" and unknown names add nothing.
					int style = 0;
					for (String s : value.split("\\|"))
						style |= (s.equals("bold") ? 1 : 0) | (s.equals("italic") ? 2 : 0) | (s.equals("underlined") ? 4 : 0);
					ss.put(prefix + "font.style", Integer.valueOf(style));
				}
				else if (name.endsWith("color"))
					ss.put(prefix + name.replace('-', '.'), ExtColor.valueOf(value));
				else if (value.matches("-?[0-9]+"))
					ss.put(prefix + name.replace('-', '.'), Integer.valueOf(value));
				else
					ss.put(prefix + name.replace('-', '.'), value);
			}
			catch (RuntimeException ex)
			{
				System.out.println("CXL: unreadable attribute " + name + "=\"" + value + "\"");
			}
		}
	}

	protected static int indexOf(String[] values, String value)
	{
		// An unknown value gives 0, so an unknown draw mode reads as not-drawn.
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].equals(value)) return i;
		}
		return 0;
	}

	protected static int getInt(Element el, String name)
	{
		try
		{
			// An absent attribute is "", which Double.parseDouble rejects, so it reads as 0.
			return (int) Math.round(Double.parseDouble(el.getAttribute(name)));
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	protected static Element getChild(Element el, String name)
	{
		// Only direct children are searched, and the first element with that name is returned.
		for (org.w3c.dom.Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return null;
	}

	/**
	 * @return the elements of the name inside the map's list element, or an empty list
	 */
	protected static NodeList getChildren(Element map, String listName, String name)
	{
		Element list = getChild(map, listName);
		// Matching is by tag among all descendants of the list; without the list, an empty
		// NodeList from a detached element makes callers loop zero times.
		return (list != null) ? list.getElementsByTagName(name) : map.getOwnerDocument().createElement("none").getChildNodes();
	}
}
