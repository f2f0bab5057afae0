package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A named group of style sheets; a sheet knows the group it is in.
 */
public class StyleSheetGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _name = null;
	protected Vector<StyleSheet> _vStyleSheets = new Vector<StyleSheet>();

	public StyleSheetGroup()
	{
	}

	public StyleSheetGroup(String name)
	{
		_name = name;
	}

	/**
	 * Adds the sheet, giving it the type when one is given.
	 * @exception DuplicateElementXcp when the sheet is already in this group
	 */
	public void addStyleSheet(String type, StyleSheet ss) throws DuplicateElementXcp
	{
		if (_vStyleSheets.contains(ss))
			throw new DuplicateElementXcp("Style sheet " + ss.getName() + " is already in group " + _name);
		if (type != null && type.length() > 0)
			ss.setType(type);
		_vStyleSheets.add(ss);
		ss.setStyleGroup(this);
	}

	public void removeStyleSheet(StyleSheet ss) throws ItemNotFoundXcp
	{
		if (!_vStyleSheets.remove(ss))
			throw new ItemNotFoundXcp("Style sheet " + ss.getName() + " is not in group " + _name);
		if (ss.getStyleGroup() == this)
			ss.setStyleGroup(null);
	}

	public Enumeration getAllStyleSheets()
	{
		return new Vector<StyleSheet>(_vStyleSheets).elements();
	}

	/**
	 * @return the first sheet of the type, compared ignoring case, or null
	 */
	public StyleSheet getStyleSheetByType(String type)
	{
		for (StyleSheet ss : _vStyleSheets)
		{
			if (ss.getType() != null && ss.getType().equalsIgnoreCase(type))
				return ss;
		}
		return null;
	}

	/**
	 * @return the first sheet of the name, or null
	 */
	public StyleSheet getStyleSheetByName(String name)
	{
		for (StyleSheet ss : _vStyleSheets)
		{
			if (name != null && name.equals(ss.getName()))
				return ss;
		}
		return null;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * @return a group of the same name holding copies of the sheets
	 */
	public Object copyForGUICutCopyPaste(Object owner) throws CloneXcp
	{
		StyleSheetGroup copy = new StyleSheetGroup(_name);
		for (StyleSheet ss : _vStyleSheets)
		{
			StyleSheet ssCopy = (StyleSheet) ss.copyForGUICutCopyPaste(owner);
			copy._vStyleSheets.add(ssCopy);
			ssCopy.setStyleGroup(copy);
		}
		return copy;
	}
}
