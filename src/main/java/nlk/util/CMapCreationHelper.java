package nlk.util;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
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
			StyleSheet ss = new StyleSheet();
			ss.setName("Default");
			GraphicalConcept.addDefaultStyles(ss);
			GraphicalConceptMap.addDefaultStyles(ss);
			GraphicalConnection.addDefaultStyles(ss);
			GraphicalLinkingPhrase.addDefaultStyles(ss);
			GraphicalResourceGroup.addDefaultStyles(ss);
			GraphicalResourceLink.addDefaultStyles(ss);
			_defaultStyleSheet = ss;
		}
		return _defaultStyleSheet;
	}

	public static synchronized void setDefaultStyleSheet (StyleSheet ss)
	{
		_defaultStyleSheet = ss;
	}
}
