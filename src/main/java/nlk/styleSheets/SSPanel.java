package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import core.base.CorePopup;

import nlk.base.GraphicalConceptMap;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.exception.InvalidParameterXcp;

/**
 * The tree of the map's named styles: groups of styles, and at the root the styles of no group,
 * which the map keeps in the group named StyleSheetMod.NO_GROUPED_STYLE_SHEETS.
 */
public class SSPanel extends JPanel
{
	public SSLeaf _top = new SSLeaf();
	public DefaultTreeModel _model = new DefaultTreeModel(_top, true);
	public JTree _tree = new JTree(_model);

	protected StyleSheetMod _mod;

	public SSPanel (StyleSheetMod mod)
	{
		super(new BorderLayout());
		_mod = mod;

		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		_tree.setEditable(true);
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		_tree.setVisibleRowCount(6);
		add(new JScrollPane(_tree), BorderLayout.CENTER);

		_tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged (TreeSelectionEvent evt)
			{
				setMenuFlags();
			}
		});

		_tree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed (MouseEvent evt)
			{
				showPopup(evt);
			}

			public void mouseReleased (MouseEvent evt)
			{
				showPopup(evt);
			}
		});

		// A drag carries the selected tree nodes.
		_tree.setDragEnabled(true);
		_tree.setTransferHandler(new TransferHandler()
		{
			public int getSourceActions (JComponent c)
			{
				return COPY | LINK;
			}

			protected Transferable createTransferable (JComponent c)
			{
				TreePath[] paths = _tree.getSelectionPaths();
				if (paths == null)
					return null;
				Vector list = new Vector();
				for (int i = 0; i < paths.length; i++)
					list.add(paths[i].getLastPathComponent());
				try
				{
					return new TransferableSS(list);
				}
				catch (InvalidParameterXcp ex)
				{
					return null;
				}
			}
		});
	}

	/**
	 * Sets the module's tree popup flags from the selection.
	 */
	protected void setMenuFlags ()
	{
		TreePath[] paths = _tree.getSelectionPaths();
		int n = (paths == null) ? 0 : paths.length;
		boolean bMap = _mod.getCurrentGraphicalConceptMap() != null;

		_mod._enableNewStyle = bMap;
		_mod._enableSaveStyle = n > 0;
		_mod._enableCut = n > 0;
		_mod._enableCopy = n > 0;
		_mod._enableDelete = n > 0;
		_mod._enableSetDefault = n == 1 && ((SSLeaf) paths[0].getLastPathComponent())._ss != null;
	}

	protected void showPopup (MouseEvent evt)
	{
		if (!evt.isPopupTrigger() || !_tree.isEnabled())
			return;

		// A right click on an item that is not selected selects it alone.
		TreePath path = _tree.getPathForLocation(evt.getX(), evt.getY());
		if (path != null && !_tree.isPathSelected(path))
			_tree.setSelectionPath(path);

		CorePopup popup = new CorePopup(_mod._core, _mod._coreWnd, null, "StyleSheetTreePopup", _tree);
		popup.show(_tree, evt.getX(), evt.getY());
	}

	public void setAllEnabled (boolean b)
	{
		_tree.setEnabled(b);
	}

	/**
	 * @return the map group that holds the styles of the given tree node: the node's group, or
	 * for the root the map's group of ungrouped styles, made when missing
	 */
	protected StyleSheetGroup getGroupOf (DefaultMutableTreeNode parent)
	{
		if (parent != _top)
			return ((SSLeaf) parent)._ssg;

		GraphicalConceptMap gcm = _mod.getCurrentGraphicalConceptMap();
		StyleSheetGroup group = gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS);
		if (group == null)
		{
			// A map may still hold the group under its older name: it is renamed.
			group = gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS_OLD);
			try
			{
				if (group == null)
					group = new StyleSheetGroup();
				else
					gcm.removeStyleSheetGroup(group);
				group.setName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS);
				gcm.addStyleSheetGroup(group);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return group;
	}

	/**
	 * Adds the style to the group of parent (renaming it when the name is taken there, unless it
	 * is already in it) and its node at index under parent; the node is then selected.
	 */
	public void addStyle (StyleSheet ss, DefaultMutableTreeNode parent, int index, boolean bAlertUserOnDuplicate)
	{
		StyleSheetGroup group = getGroupOf(parent);
		_mod.compareNameAndObject(ss, null, group, bAlertUserOnDuplicate);

		SSLeaf leaf = new SSLeaf(ss);
		if (index < 0 || index > parent.getChildCount())
			index = parent.getChildCount();
		_model.insertNodeInto(leaf, parent, index);
		select(leaf);
	}

	/**
	 * Adds the group to the map and its node, with a node for each of its styles, at index under
	 * the root (-1: at the end). A group without a name is first named by the user.
	 */
	public void addStyleGroup (StyleSheetGroup ssg, int index, boolean bSelect)
	{
		if (ssg.getName() == null)
		{
			String result = getUserInput(_mod.getCurrentCMapComponent().getContainingCoreWnd(),
				StyleSheetMod._i18nNamedSS.getString("newGroupTitle"), StyleSheetMod._i18nNamedSS.getString("newGroupMessage"),
				StyleSheetMod._i18nNamedSS.getString("defaultGroupName"), _top);
			if (result.equalsIgnoreCase("cancel"))
				return;
			ssg.setName(result);
		}

		try
		{
			_mod.getCurrentGraphicalConceptMap().addStyleSheetGroup(ssg);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}

		SSLeaf leaf = createGroupNode(ssg);
		if (index < 0 || index > _top.getChildCount())
			index = _top.getChildCount();
		_model.insertNodeInto(leaf, _top, index);
		if (bSelect)
			select(leaf);
	}

	protected SSLeaf createGroupNode (StyleSheetGroup ssg)
	{
		SSLeaf leaf = new SSLeaf(ssg);
		for (Enumeration e = ssg.getAllStyleSheets(); e.hasMoreElements(); )
			leaf.add(new SSLeaf((StyleSheet) e.nextElement()));
		return leaf;
	}

	protected void select (DefaultMutableTreeNode node)
	{
		TreePath tp = new TreePath(node.getPath());
		_tree.setSelectionPath(tp);
		_tree.scrollPathToVisible(tp);
	}

	/**
	 * Asks for a name until one is given that no other child of parent has.
	 * @return the name, or "cancel" when the user cancels
	 */
	public String getUserInput (Component owner, String title, String message, String defaultName, DefaultMutableTreeNode parent)
	{
		String name = defaultName;
		while (true)
		{
			name = (String) JOptionPane.showInputDialog(owner, message, title, JOptionPane.QUESTION_MESSAGE, null, null, name);
			if (name == null || name.trim().length() == 0)
				return "cancel";
			name = name.trim();

			boolean bTaken = false;
			for (Enumeration e = parent.children(); e.hasMoreElements(); )
				if (name.equalsIgnoreCase(e.nextElement().toString()))
					bTaken = true;
			if (!bTaken)
				return name;
			JOptionPane.showMessageDialog(owner, StyleSheetMod._i18nNamedSS.getString("nameTakenMessage", new String[] { name }),
				title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Deletes the selected styles and groups from the tree and the map.
	 */
	public void removeElements ()
	{
		TreePath[] paths = _tree.getSelectionPaths();
		if (paths == null)
			return;
		Vector nodes = new Vector();
		for (int i = 0; i < paths.length; i++)
			nodes.add(paths[i].getLastPathComponent());
		_mod.removeStyles(nodes.elements());
	}

	/**
	 * Shows the named styles of the current map.
	 */
	public void getStylesFromMap ()
	{
		// The styles and groups selected before stay selected, and the open groups open.
		Vector selected = new Vector();
		TreePath[] paths = _tree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			SSLeaf leaf = (SSLeaf) paths[i].getLastPathComponent();
			selected.add((leaf._ss != null) ? (Object) leaf._ss : leaf._ssg);
		}
		Vector expanded = new Vector();
		for (Enumeration e = _top.children(); e.hasMoreElements(); )
		{
			SSLeaf leaf = (SSLeaf) e.nextElement();
			if (leaf._ssg != null && _tree.isExpanded(new TreePath(leaf.getPath())))
				expanded.add(leaf._ssg);
		}

		_tree.stopEditing();
		_top.removeAllChildren();
		_model.reload();

		GraphicalConceptMap gcm = _mod.getCurrentGraphicalConceptMap();
		if (gcm == null)
			return;
		for (Enumeration e = gcm.getStyleSheetGroups(); e.hasMoreElements(); )
		{
			StyleSheetGroup ssg = (StyleSheetGroup) e.nextElement();
			if (StyleSheetMod.NO_GROUPED_STYLE_SHEETS.equals(ssg.getName())
				|| StyleSheetMod.NO_GROUPED_STYLE_SHEETS_OLD.equals(ssg.getName()))
			{
				for (Enumeration e2 = ssg.getAllStyleSheets(); e2.hasMoreElements(); )
					_model.insertNodeInto(new SSLeaf((StyleSheet) e2.nextElement()), _top, _top.getChildCount());
			}
			else
				_model.insertNodeInto(createGroupNode(ssg), _top, _top.getChildCount());
		}

		for (Enumeration e = _top.breadthFirstEnumeration(); e.hasMoreElements(); )
		{
			SSLeaf leaf = (SSLeaf) e.nextElement();
			if (leaf._ssg != null && expanded.contains(leaf._ssg))
				_tree.expandPath(new TreePath(leaf.getPath()));
			if (leaf != _top && (selected.contains(leaf._ss) || selected.contains(leaf._ssg)))
				_tree.addSelectionPath(new TreePath(leaf.getPath()));
		}
		setMenuFlags();
	}
}
