/*
 * Supplies a concept node's graphical style: its keys are the node attributes under its class
 * prefix, and its defaults fill the shared default style sheet that DrawingContext consults last.
 */
package nlk.base;

/**
 * A concept's box in a graphical map.
 */
public class GraphicalConcept extends GraphicalNode
{
	private static final long serialVersionUID = 1L;

	protected static final String[] STYLE_KEYS = makeKeys(GraphicalConcept.class, NODE_ATTRIBUTES);

	public GraphicalConcept(Node node)
	{
		super(node);
	}

	public String[] getStyleSheetKeys()
	{
		return STYLE_KEYS;
	}

	public static void addDefaultStyles(StyleSheet ss)
	{
		// Values are attribute, value pairs; each key gets the prefix nlk.base.graphicalconcept.,
		// so font.size becomes nlk.base.graphicalconcept.font.size.
		addStyles(ss, GraphicalConcept.class, new Object[] {
			"font.name", "SansSerif", "font.size", Integer.valueOf(12), "font.style", Integer.valueOf(0),
			"font.color", new ExtColor(0, 0, 0, 255), "text.margin", Integer.valueOf(4),
			"background.color", new ExtColor(237, 244, 246, 255),
			"background.bitmap.draw_mode", Integer.valueOf(BITMAP_NOT_DRAWN),
			"border.color", new ExtColor(0, 0, 0, 255), "border.thickness", Integer.valueOf(1),
			"border.shape", "rounded-rectangle", "shadow.color", new ExtColor(0, 0, 0, 0),
			"min.width", Integer.valueOf(10), "min.height", Integer.valueOf(10) });
	}
}
