/*
 * Gives a linking phrase the node style keys under its own class and defaults that show only its
 * label. With these defaults the box, border and shadow are see-through and no bitmap is drawn.
 */
package nlk.base;

/**
 * A linking phrase in a graphical map: by default its label alone, without a box.
 */
public class GraphicalLinkingPhrase extends GraphicalNode
{
	private static final long serialVersionUID = 1L;

	protected static final String[] STYLE_KEYS = makeKeys(GraphicalLinkingPhrase.class, NODE_ATTRIBUTES);

	public GraphicalLinkingPhrase(Node node)
	{
		super(node);
	}

	public String[] getStyleSheetKeys()
	{
		return STYLE_KEYS;
	}

	public static void addDefaultStyles(StyleSheet ss)
	{
		// Keys and values alternate. GraphicalNode.draw skips the zero-alpha shadow and border and
		// the bitmap in BITMAP_NOT_DRAWN mode. An empty label still gets width 5, which is max(0 +
		// 2 * 1, 5).
		addStyles(ss, GraphicalLinkingPhrase.class, new Object[] {
			"font.name", "SansSerif", "font.size", Integer.valueOf(12), "font.style", Integer.valueOf(0),
			"font.color", new ExtColor(0, 0, 0, 255), "text.margin", Integer.valueOf(1),
			"background.color", new ExtColor(255, 255, 255, 0),
			"background.bitmap.draw_mode", Integer.valueOf(BITMAP_NOT_DRAWN),
			"border.color", new ExtColor(0, 0, 0, 0), "border.thickness", Integer.valueOf(1),
			"border.shape", "rectangle", "shadow.color", new ExtColor(0, 0, 0, 0),
			"min.width", Integer.valueOf(5), "min.height", Integer.valueOf(5) });
	}
}
