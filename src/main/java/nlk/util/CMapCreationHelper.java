package nlk.util;

import java.util.Enumeration;

import nlk.base.DrawingContext;
import nlk.base.StyleSheet;

/**
 * Holds the style sheet that new maps start with.
 */
public class CMapCreationHelper
{
	protected static StyleSheet _defaultStyleSheet = null;

	/**
	 * @return the default style sheet for new maps; until one is set, the built-in styles
	 */
	public static synchronized StyleSheet getDefaultStyleSheet ()
	{
		if (_defaultStyleSheet == null)
		{
			StyleSheet defaults = DrawingContext.getDefaultStyleSheet();
			StyleSheet ss = new StyleSheet("Default", null);
			for (Enumeration e = defaults.getKeys(); e.hasMoreElements(); )
			{
				String key = (String) e.nextElement();
				ss.put(key, defaults.get(key));
			}
			_defaultStyleSheet = ss;
		}
		return _defaultStyleSheet;
	}

	public static synchronized void setDefaultStyleSheet (StyleSheet ss)
	{
		_defaultStyleSheet = ss;
	}
}
