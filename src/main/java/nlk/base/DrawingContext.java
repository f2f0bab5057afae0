package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * What drawing and measuring a graphical concept map needs: style values resolved through a
 * style sheet, its parents, the map's style sheet and the built-in defaults, and a font render
 * context for measuring text.
 */
public class DrawingContext
{
	protected static StyleSheet _defaultStyles = null;

	protected GraphicalConceptMap _gcm;
	protected FontRenderContext _frc = new FontRenderContext(null, true, true);

	public DrawingContext(GraphicalConceptMap gcm)
	{
		_gcm = gcm;
	}

	public FontRenderContext getFontRenderContext()
	{
		return _frc;
	}

	/**
	 * @return the first value of the key in the sheet and its parents, then in the map's style
	 * sheet and its parents, then in the defaults; null when none has it
	 */
	public Object get(String key, StyleSheet ss)
	{
		for (StyleSheet s = ss; s != null; s = s.getParent())
		{
			Object obj = s.get(key);
			if (obj != null) return obj;
		}
		if (_gcm != null)
		{
			for (StyleSheet s = _gcm.getStyleSheet(); s != null; s = s.getParent())
			{
				Object obj = s.get(key);
				if (obj != null) return obj;
			}
		}
		return getDefaultStyleSheet().get(key);
	}

	public int getInt(String key, StyleSheet ss, int def)
	{
		Object obj = get(key, ss);
		return (obj instanceof Integer) ? ((Integer) obj).intValue() : def;
	}

	public Color getColor(String key, StyleSheet ss)
	{
		Object obj = get(key, ss);
		return (obj instanceof Color) ? (Color) obj : null;
	}

	/**
	 * @return the font of the prefix's font.name, font.size and font.style (1 bold, 2 italic)
	 */
	public Font getFont(String prefix, StyleSheet ss)
	{
		Object name = get(prefix + "font.name", ss);
		return new Font((name != null) ? name.toString() : "SansSerif",
			getInt(prefix + "font.style", ss, 0) & (Font.BOLD | Font.ITALIC),
			getInt(prefix + "font.size", ss, 12));
	}

	/**
	 * @return the default styles of every graphical class
	 */
	public static synchronized StyleSheet getDefaultStyleSheet()
	{
		if (_defaultStyles == null)
		{
			StyleSheet ss = new StyleSheet();
			GraphicalConcept.addDefaultStyles(ss);
			GraphicalConceptMap.addDefaultStyles(ss);
			GraphicalConnection.addDefaultStyles(ss);
			GraphicalLinkingPhrase.addDefaultStyles(ss);
			GraphicalResourceGroup.addDefaultStyles(ss);
			GraphicalResourceLink.addDefaultStyles(ss);
			_defaultStyles = ss;
		}
		return _defaultStyles;
	}
}
