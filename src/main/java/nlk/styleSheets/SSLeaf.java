package nlk.styleSheets;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/**
 * A node of the named-style tree: a style (_ss), a group of styles (_ssg), or the root (neither).
 */
public class SSLeaf extends DefaultMutableTreeNode
{
	public StyleSheet _ss = null;
	public StyleSheetGroup _ssg = null;

	public SSLeaf ()
	{
		super(null, true);
	}

	public SSLeaf (StyleSheet ss)
	{
		super(null, false);
		_ss = ss;
	}

	public SSLeaf (StyleSheetGroup ssg)
	{
		super(null, true);
		_ssg = ssg;
	}

	/**
	 * A finished edit of the node's text renames its style or group.
	 */
	public void setUserObject (Object obj)
	{
		if (obj == null)
			return;
		if (_ss != null)
			_ss.setName(obj.toString());
		else if (_ssg != null)
			_ssg.setName(obj.toString());
	}

	public String toString ()
	{
		if (_ss != null)
			return _ss.getName();
		if (_ssg != null)
			return _ssg.getName();
		return "";
	}
}
