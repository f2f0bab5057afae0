package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A concept map's graphical representation: its graphical entities, its style sheet (whose
 * values are the defaults of the map's entities and the map's own background), the sheet of the
 * latest style changes (whose parent is the map's sheet), the groups of named style sheets and
 * the default named style sheet.
 */
public class GraphicalConceptMap extends GraphicalEntity
{
	private static final long serialVersionUID = 1L;

	protected static final String[] STYLE_KEYS = makeKeys(GraphicalConceptMap.class, new String[] {
		"background.color", "background.bitmap", "background.bitmap.draw_mode",
		"background.bitmap.x1", "background.bitmap.y1", "background.bitmap.x2", "background.bitmap.y2",
		"width", "height" });

	protected Vector<GraphicalEntity> _vEntities = new Vector<GraphicalEntity>();
	protected StyleSheet _latestChangesStyleSheet = null;
	protected Vector<StyleSheetGroup> _vStyleSheetGroups = new Vector<StyleSheetGroup>();
	protected StyleSheet _defaultNamedStyleSheet = null;

	public GraphicalConceptMap(ConceptMap map)
	{
		_entityRef = map;
		_graphicalContainerId = _id;
		if (map != null) map.addGraphicalRep(this);
	}

	public ConceptMap getConceptMapRef()
	{
		return (ConceptMap) _entityRef;
	}

	public String[] getStyleSheetKeys()
	{
		return STYLE_KEYS;
	}

	/**
	 * background.bitmap.draw_mode is one of the BITMAP_ values; x1, y1, x2 and y2 are the image's
	 * corners in map space.
	 */
	public static void addDefaultStyles(StyleSheet ss)
	{
		addStyles(ss, GraphicalConceptMap.class, new Object[] {
			"background.color", new ExtColor(255, 255, 255, 255),
			"background.bitmap.draw_mode", Integer.valueOf(BITMAP_FULL) });
	}

	// The graphical entities

	/**
	 * Adds the entity to this map and, for a node, makes it its node's representation here.
	 */
	public void addGraphicalEntity(GraphicalEntity ge)
	{
		ge.setGraphicalContainerId(_id);
		_vEntities.add(ge);
		if (ge instanceof GraphicalNode)
			((GraphicalNode) ge).getNodeRef().addGraphicalRep((GraphicalNode) ge);
	}

	public Enumeration getGraphicalEntities()
	{
		return new Vector<GraphicalEntity>(_vEntities).elements();
	}

	/**
	 * @return the connections, then the nodes with every BigNode before its members
	 */
	public Vector<GraphicalEntity> getEntitiesInDrawingOrder()
	{
		Vector<GraphicalEntity> v = new Vector<GraphicalEntity>();
		Vector<GraphicalNode> nodes = new Vector<GraphicalNode>();
		for (GraphicalEntity ge : _vEntities)
		{
			if (ge instanceof GraphicalNode)
				nodes.add((GraphicalNode) ge);
			else
				v.add(ge);
		}
		for (int depth = 0; !nodes.isEmpty(); depth++)
		{
			for (int i = 0; i < nodes.size(); )
			{
				int d = 0;
				for (Node n = nodes.get(i).getNodeRef().getParentBigNodeRef(); n != null; n = n.getParentBigNodeRef())
					d++;
				if (d == depth)
					v.add(nodes.remove(i));
				else
					i++;
			}
		}
		return v;
	}

	/**
	 * @return the visible entity drawn topmost at the map point, or null
	 */
	public GraphicalEntity getEntityAt(DrawingContext dc, int x, int y)
	{
		Vector<GraphicalEntity> v = getEntitiesInDrawingOrder();
		for (int i = v.size() - 1; i >= 0; i--)
		{
			GraphicalEntity ge = v.get(i);
			if (ge.isVisible() && ge.contains(dc, x, y))
				return ge;
		}
		return null;
	}

	// Style sheets

	public StyleSheet getLatestChangesStyleSheet()
	{
		return _latestChangesStyleSheet;
	}

	public void setLatestChangesStyleSheet(StyleSheet ss)
	{
		_latestChangesStyleSheet = ss;
	}

	public Enumeration getStyleSheetGroups()
	{
		return new Vector<StyleSheetGroup>(_vStyleSheetGroups).elements();
	}

	public StyleSheetGroup getStyleSheetGroupByName(String name)
	{
		for (StyleSheetGroup ssg : _vStyleSheetGroups)
		{
			if (name != null && name.equals(ssg.getName()))
				return ssg;
		}
		return null;
	}

	public void addStyleSheetGroup(StyleSheetGroup ssg) throws DuplicateElementXcp
	{
		if (_vStyleSheetGroups.contains(ssg))
			throw new DuplicateElementXcp("Style sheet group " + ssg.getName() + " is already in the map");
		_vStyleSheetGroups.add(ssg);
	}

	public void removeStyleSheetGroup(StyleSheetGroup ssg) throws ItemNotFoundXcp
	{
		if (!_vStyleSheetGroups.remove(ssg))
			throw new ItemNotFoundXcp("Style sheet group " + ssg.getName() + " is not in the map");
	}

	public StyleSheet getDefaultNamedStyleSheet()
	{
		return _defaultNamedStyleSheet;
	}

	public void setDefaultNamedStyleSheet(StyleSheet ss)
	{
		_defaultNamedStyleSheet = ss;
	}

	public void clearDefaultNamedStyleSheet()
	{
		_defaultNamedStyleSheet = null;
	}

	// Bounds and drawing

	/**
	 * @return the background image's corners from the map style; a missing corner is taken from
	 * the other corner and the image's size
	 */
	public Rectangle2D.Double getBackgroundImageBounds2D(DrawingContext dc)
	{
		String p = getStyleKeyPrefix();
		Object icon = dc.get(p + "background.bitmap", _styleSheet);
		int w = (icon instanceof Icon) ? ((Icon) icon).getIconWidth() : 0;
		int h = (icon instanceof Icon) ? ((Icon) icon).getIconHeight() : 0;
		int x1 = dc.getInt(p + "background.bitmap.x1", _styleSheet, 0);
		int y1 = dc.getInt(p + "background.bitmap.y1", _styleSheet, 0);
		int x2 = dc.getInt(p + "background.bitmap.x2", _styleSheet, x1 + w);
		int y2 = dc.getInt(p + "background.bitmap.y2", _styleSheet, y1 + h);
		return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * @return the union of the visible nodes' bounds, or null when there is none
	 */
	public Rectangle2D.Double getMapContentBounds2D(DrawingContext dc)
	{
		Rectangle2D.Double r = null;
		for (GraphicalEntity ge : _vEntities)
		{
			if (!(ge instanceof GraphicalNode) || !ge.isVisible()) continue;
			Rectangle2D b = ge.getBounds2D(dc);
			if (r == null)
				r = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
			else
				r.add(b);
		}
		return r;
	}

	/**
	 * @return the area from 0,0 that holds the map's width and height, its content and its
	 * background image
	 */
	public Rectangle2D.Float getBounds2D(DrawingContext dc)
	{
		String p = getStyleKeyPrefix();
		Rectangle2D.Float r = new Rectangle2D.Float(0, 0,
			dc.getInt(p + "width", _styleSheet, 0), dc.getInt(p + "height", _styleSheet, 0));
		Rectangle2D content = getMapContentBounds2D(dc);
		if (content != null) r.add(content);
		if (dc.get(p + "background.bitmap", _styleSheet) instanceof ExtIcon)
			r.add(getBackgroundImageBounds2D(dc));
		return r;
	}

	public boolean contains(DrawingContext dc, int x, int y)
	{
		return true;
	}

	/**
	 * Draws the background color and image over the area.
	 */
	public void draw(Graphics2D g, DrawingContext dc, Rectangle2D area)
	{
		String p = getStyleKeyPrefix();
		Color color = dc.getColor(p + "background.color", _styleSheet);
		if (color != null)
		{
			g.setColor(color);
			g.fill(area);
		}
		Object icon = dc.get(p + "background.bitmap", _styleSheet);
		int mode = dc.getInt(p + "background.bitmap.draw_mode", _styleSheet, BITMAP_FULL);
		if (icon instanceof ExtIcon && mode != BITMAP_NOT_DRAWN)
			GraphicalNode.drawImage(g, ((ExtIcon) icon).getImage(), getBackgroundImageBounds2D(dc), mode, area);
	}

	public void draw(Graphics2D g, DrawingContext dc)
	{
		draw(g, dc, getBounds2D(dc));
	}
}
