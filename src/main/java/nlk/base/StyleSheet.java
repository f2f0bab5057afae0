package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;

/**
 * Style values by key, such as nlk.base.graphicalconcept.font.name. get reads this sheet's own
 * values only; a value that is not here is looked up in the parent sheets by the drawing context.
 * Named sheets have a name, a type (GraphicalConcept, GraphicalLinkingPhrase, GraphicalConnection
 * or GraphicalBackground) and the group they belong to.
 */
public class StyleSheet implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kinds of entities a copied style came from: 1 concept, 2 linking phrase, 4 connection, 8 map.
	 */
	public static int _flags = 0;

	protected Hashtable<String, Object> _htStyles = new Hashtable<String, Object>();
	protected String _name = null;
	protected String _type = null;
	protected StyleSheet _parent = null;
	protected StyleSheetGroup _styleGroup = null;

	public StyleSheet()
	{
	}

	public StyleSheet(String name, StyleSheet parent)
	{
		_name = name;
		_parent = parent;
	}

	/**
	 * A null value removes the key.
	 */
	public void put(String key, Object value)
	{
		if (value == null)
			_htStyles.remove(key);
		else
			_htStyles.put(key, value);
	}

	public Object get(String key)
	{
		return _htStyles.get(key);
	}

	public void remove(String key)
	{
		_htStyles.remove(key);
	}

	/**
	 * @return this sheet's own keys
	 */
	public Enumeration getKeys()
	{
		return new Vector<String>(_htStyles.keySet()).elements();
	}

	/**
	 * @return the keys of this sheet and of its parents, each once
	 */
	public Enumeration getAllKeys()
	{
		return getAllKeysStartingWith("");
	}

	public Enumeration getAllKeysStartingWith(String prefix)
	{
		Vector<String> v = new Vector<String>();
		for (StyleSheet ss = this; ss != null; ss = ss._parent)
		{
			for (String key : ss._htStyles.keySet())
			{
				if (key.startsWith(prefix) && !v.contains(key))
					v.add(key);
			}
		}
		return v.elements();
	}

	/**
	 * @return a new sheet without a parent that holds the values of this sheet and its parents,
	 * this sheet's own values winning
	 */
	public StyleSheet mergeWithParent()
	{
		StyleSheet merged = new StyleSheet(_name, null);
		merged._type = _type;
		Vector<StyleSheet> chain = new Vector<StyleSheet>();
		for (StyleSheet ss = this; ss != null; ss = ss._parent)
			chain.add(0, ss);
		for (StyleSheet ss : chain)
			merged._htStyles.putAll(ss._htStyles);
		return merged;
	}

	/**
	 * @return a copy with the same values, name, type and parent that belongs to no group
	 */
	public Object copyForGUICutCopyPaste(Object owner) throws CloneXcp
	{
		StyleSheet copy = new StyleSheet(_name, _parent);
		copy._type = _type;
		copy._htStyles.putAll(_htStyles);
		return copy;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public void clearName()
	{
		_name = null;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public StyleSheet getParent()
	{
		return _parent;
	}

	public void setParent(StyleSheet parent)
	{
		_parent = parent;
	}

	public StyleSheetGroup getStyleGroup()
	{
		return _styleGroup;
	}

	public void setStyleGroup(StyleSheetGroup group)
	{
		_styleGroup = group;
	}
}
