package nlk.base;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The representation of an entity in one graphical concept map: its id, the entity it shows, the
 * id of the graphical map that holds it and its own style sheet. The style keys of a class are
 * nlk.base.<class name in lower case>.<attribute>.
 */
public abstract class GraphicalEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Values of the background.bitmap.draw_mode style
	public static final int BITMAP_NOT_DRAWN = 0;
	public static final int BITMAP_FULL = 1;
	public static final int BITMAP_TILED = 2;

	protected ObjectId _id = new ObjectId();
	protected Object _entityRef = null;
	protected ObjectId _graphicalContainerId = null;
	protected StyleSheet _styleSheet = new StyleSheet();

	public ObjectId getId()
	{
		return _id;
	}

	public void setId(ObjectId id)
	{
		_id = id;
	}

	public Object getEntityRef()
	{
		return _entityRef;
	}

	/**
	 * @return the id of the graphical concept map that holds this entity
	 */
	public ObjectId getGraphicalContainerId()
	{
		return _graphicalContainerId;
	}

	public void setGraphicalContainerId(ObjectId id)
	{
		_graphicalContainerId = id;
	}

	public StyleSheet getStyleSheet()
	{
		return _styleSheet;
	}

	public void setStyleSheet(StyleSheet ss)
	{
		_styleSheet = ss;
	}

	/**
	 * @return the full style keys that apply to this kind of entity
	 */
	public abstract String[] getStyleSheetKeys();

	/**
	 * @return "nlk.base.<class name in lower case>."
	 */
	public String getStyleKeyPrefix()
	{
		return getStyleKeyPrefix(getClass());
	}

	public static String getStyleKeyPrefix(Class c)
	{
		return "nlk.base." + c.getSimpleName().toLowerCase() + ".";
	}

	/**
	 * @return the value of the attribute for this entity, through its style sheet, its parents,
	 * the map's style sheet and the defaults
	 */
	public Object getStyle(DrawingContext dc, String attribute)
	{
		return dc.get(getStyleKeyPrefix() + attribute, _styleSheet);
	}

	public boolean isVisible()
	{
		return true;
	}

	public abstract Rectangle2D.Float getBounds2D(DrawingContext dc);

	public Rectangle getBounds(DrawingContext dc)
	{
		return getBounds2D(dc).getBounds();
	}

	/**
	 * @return true when the map point is on this entity
	 */
	public boolean contains(DrawingContext dc, int x, int y)
	{
		return getBounds2D(dc).contains(x, y);
	}

	/**
	 * Draws the entity in map coordinates.
	 */
	public abstract void draw(Graphics2D g, DrawingContext dc);

	/**
	 * Puts the values into the sheet under the class's prefix; values are attribute, value pairs.
	 */
	protected static void addStyles(StyleSheet ss, Class c, Object[] values)
	{
		String prefix = getStyleKeyPrefix(c);
		for (int i = 0; i < values.length; i += 2)
			ss.put(prefix + values[i], values[i + 1]);
	}

	/**
	 * @return the attributes with the class's prefix
	 */
	protected static String[] makeKeys(Class c, String[] attributes)
	{
		String[] keys = new String[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			keys[i] = getStyleKeyPrefix(c) + attributes[i];
		return keys;
	}
}
