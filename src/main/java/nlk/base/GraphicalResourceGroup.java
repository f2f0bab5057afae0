/*
 * Draws a filled, outlined 8 by 8 square inside the bottom-left corner of a node's full bounds.
 * The square is shown only while the node is visible. Its place is worked out from the node's
 * bounds on each call, so it follows the node when the node moves or grows around expanded
 * members.
 */
package nlk.base;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The group of resources attached to a node, shown as a small box at the node's bottom-left.
 */
public class GraphicalResourceGroup extends GraphicalEntity
{
	private static final long serialVersionUID = 1L;

	protected static final String[] STYLE_KEYS = makeKeys(GraphicalResourceGroup.class,
		new String[] { "font.name", "font.size", "font.color", "background.color" });

	protected GraphicalNode _gNode;

	public GraphicalResourceGroup(GraphicalNode gNode)
	{
		_gNode = gNode;
	}

	public String[] getStyleSheetKeys()
	{
		return STYLE_KEYS;
	}

	public static void addDefaultStyles(StyleSheet ss)
	{
		addStyles(ss, GraphicalResourceGroup.class, new Object[] {
			"font.name", "SansSerif", "font.size", Integer.valueOf(10),
			"font.color", new ExtColor(0, 0, 0, 255), "background.color", new ExtColor(255, 255, 255, 255) });
	}

	public boolean isVisible()
	{
		return _gNode.isVisible();
	}

	public Rectangle2D.Float getBounds2D(DrawingContext dc)
	{
		Rectangle2D.Float b = _gNode.getBounds2D(dc);
		// Example: node bounds at (100, 50) of size 60 by 30 give a square at (102, 70). That is 2
		// in from the left edge and 2 above the bottom edge at 80.
		return new Rectangle2D.Float(b.x + 2, b.y + b.height - 10, 8, 8);
	}

	public void draw(Graphics2D g, DrawingContext dc)
	{
		if (!isVisible()) return;
		g.setColor(dc.getColor(getStyleKeyPrefix() + "background.color", _styleSheet));
		g.fill(getBounds2D(dc));
		g.setColor(dc.getColor(getStyleKeyPrefix() + "font.color", _styleSheet));
		g.draw(getBounds2D(dc));
	}
}
