package nlk.util;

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
			_defaultStyleSheet = DrawingContext.getDefaultStyleSheet().mergeWithParent();
			_defaultStyleSheet.setName("Default");
		}
		return _defaultStyleSheet;
	}

	public static synchronized void setDefaultStyleSheet (StyleSheet ss)
	{
		_defaultStyleSheet = ss;
	}
}
