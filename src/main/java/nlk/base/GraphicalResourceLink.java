/*
 * Stands for one resource of a group. It takes its visibility and bounds from the group, and so
 * from the group's node, and paints nothing of its own.
 */
package nlk.base;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * One resource of a resource group, listed with the group's name font.
 */
public class GraphicalResourceLink extends GraphicalEntity
{
	private static final long serialVersionUID = 1L;

	protected static final String[] STYLE_KEYS = makeKeys(GraphicalResourceLink.class,
		new String[] { "font.name", "font.size", "font.color" });

	protected GraphicalResourceGroup _group;

	public GraphicalResourceLink(GraphicalResourceGroup group)
	{
		_group = group;
	}

	public String[] getStyleSheetKeys()
	{
		return STYLE_KEYS;
	}

	public static void addDefaultStyles(StyleSheet ss)
	{
		// The defaults give blue 11-point text, unlike the group's 10-point black.
		addStyles(ss, GraphicalResourceLink.class, new Object[] {
			"font.name", "SansSerif", "font.size", Integer.valueOf(11), "font.color", new ExtColor(0, 0, 255, 255) });
	}

	public boolean isVisible()
	{
		return _group.isVisible();
	}

	public Rectangle2D.Float getBounds2D(DrawingContext dc)
	{
		return _group.getBounds2D(dc);
	}

	/**
	 * Empty, because the group's draw already paints the shared square.
	 */
	public void draw(Graphics2D g, DrawingContext dc)
	{
	}
}
