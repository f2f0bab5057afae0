/*
 * Builds the Background tab and turns its edits into map attributes through the StyleSheetMod.
 * Each button and field pair is tied to a command string, which is both its key in _controls and
 * the value that doAction dispatches on. setMapPanel fills the controls from the map with
 * _bUpdating set, and doAction and commit return while it is set, so shown values are not sent
 * back as edits. A field that does not hold an integer makes doAction drop that edit without any
 * message.
 */
package nlk.styleSheets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import nlk.base.ExtIcon;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * The Background tab: the map's colour and image, the image's origin and scale, centring on and
 * scaling to the nodes, and repositioning by hand.
 */
public class MapPanel extends StyleKeysPanel
{
	/**
	 * Origin and scale fields, four columns wide, read by doAction as whole numbers.
	 */
	protected JTextField _originX = new JTextField(4);
	protected JTextField _originY = new JTextField(4);
	protected JTextField _scaleX = new JTextField(4);
	protected JTextField _scaleY = new JTextField(4);

	/**
	 * The superclass builds the controls for the listed style keys, and the rows added here follow
	 * them in this order.
	 */
	public MapPanel (StyleSheetMod mod)
	{
		super(mod, new String[] { "background.color", "background.bitmap", "background.bitmap.draw_mode", "width", "height" });

		addButton("Palette_Image_Store_Button", "store");
		addButton("Palette_Image_Remove_Button", "remove");
		addPair("Palette_Origin_Label", _originX, _originY, "origin");
		addPair("Palette_Scale_Label", _scaleX, _scaleY, "scale");
		addButton("Palette_Center_On_Nodes_Button", "centerOnNodes");
		addButton("Palette_Scale_To_Nodes_Button", "scaleToNodes");
		addButton("Palette_Reposition_Button", "reposition");
	}

	protected void addButton (String labelKey, final String cmd)
	{
		JButton b = new JButton(StyleSheetMod._i18n.getString(labelKey));
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				doAction(cmd);
			}
		});
		_controls.put(cmd, b);
		addRow("", b);
	}

	/**
	 * One listener serves both fields, so pressing Enter in either field commits the values of
	 * both.
	 */
	protected void addPair (String labelKey, JTextField tf1, JTextField tf2, final String cmd)
	{
		JPanel p = new JPanel(new GridLayout(1, 2, 2, 0));
		ActionListener al = new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				doAction(cmd);
			}
		};
		for (JTextField tf : new JTextField[] { tf1, tf2 })
		{
			tf.addActionListener(al);
			p.add(tf);
		}
		// The pair is registered through its panel and not through its fields.
		_controls.put(cmd, p);
		addRow(StyleSheetMod._i18n.getString(labelKey), p);
	}

	protected void doAction (String cmd)
	{
		if (_bUpdating)
			return;
		// A single fresh id is passed with the edit that this call makes.
		ObjectId aid = new ObjectId();
		try
		{
			if (cmd.equals("store"))
			{
				ExtIcon icon = chooseImageResource();
				if (icon != null)
					_mod.setMapAttribute("background.bitmap", icon, aid);
			}
			else if (cmd.equals("remove"))
				_mod.setMapAttribute("background.bitmap", null, aid);
			else if (cmd.equals("origin"))
				_mod.setMapAttribute("background.bitmap.origin",
					new Point(Integer.parseInt(_originX.getText().trim()), Integer.parseInt(_originY.getText().trim())), aid);
			else if (cmd.equals("reposition"))
				_mod.setMapAttribute("background.bitmap.manualReposition", null, aid);
			else
			{
				// This branch handles "scale", "centerOnNodes" and "scaleToNodes", so centring
				// also needs integers in both scale fields; "12" parses, while "" or "1.5" throws
				// and nothing is set.
				Dimension d = new Dimension(Integer.parseInt(_scaleX.getText().trim()), Integer.parseInt(_scaleY.getText().trim()));
				// For example, "scaleToNodes" becomes the attribute
				// "background.bitmap.scaleToNodes", while "scale" becomes
				// "background.bitmap.ScaleHV".
				_mod.setMapAttribute(cmd.equals("scale") ? "background.bitmap.ScaleHV" : "background.bitmap." + cmd, d, aid);
				// Scaling to the nodes hands back the scale it chose.
				_scaleX.setText(String.valueOf(d.width));
				_scaleY.setText(String.valueOf(d.height));
			}
		}
		catch (NumberFormatException ex)
		{
		}
	}

	/**
	 * @return the image of an image resource of the store that the user chooses, or null
	 */
	protected ExtIcon chooseImageResource ()
	{
		JTree tree;
		try
		{
			// With asksAllowsChildren true, the tree shows a node as a leaf only when the node
			// does not allow children, so an empty folder still shows as a folder.
			tree = new JTree(_mod.getFolderFetcher().fetchRootFolder(), true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		JScrollPane sp = new JScrollPane(tree);
		sp.setPreferredSize(new Dimension(300, 300));
		// Cancel, closing the dialog or any answer other than OK returns null.
		if (JOptionPane.showConfirmDialog(this, sp, StyleSheetMod._i18n.getString("Palette_Image_Store_Button"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		Object node = tree.getLastSelectedPathComponent();
		// With no selection the node is null and fails the instanceof check; a folder, which
		// allows children, is refused as well.
		if (!(node instanceof FolderFetcher.ResourceNode) || ((FolderFetcher.ResourceNode) node).getAllowsChildren())
			return null;
		ResourceInfo ri = ((FolderFetcher.ResourceNode) node).getResourceInfo();
		return _mod.getImage(ri);
	}

	protected void commit (String attribute, Object value)
	{
		if (!_bUpdating)
			_mod.setMapAttribute(attribute, value, new ObjectId());
	}

	/**
	 * Shows the map's values; a value that is null leaves its control blank.
	 */
	public void setMapPanel (Object color, Icon icon, Integer drawMode, int originX, int originY,
		int scaleX, int scaleY, int width, int height)
	{
		// Hashtable cannot hold null values, so a missing value is stored as this object, which is
		// equal to no real value.
		Hashtable values = new Hashtable();
		Object none = new Object();
		values.put("background.color", (color != null) ? color : none);
		values.put("background.bitmap", (icon != null) ? icon : none);
		values.put("background.bitmap.draw_mode", (drawMode != null) ? drawMode : none);
		values.put("width", Integer.valueOf(width));
		values.put("height", Integer.valueOf(height));
		setStyleSheet(values);

		_bUpdating = true;
		_originX.setText(String.valueOf(originX));
		_originY.setText(String.valueOf(originY));
		_scaleX.setText(String.valueOf(scaleX));
		_scaleY.setText(String.valueOf(scaleY));
		_bUpdating = false;
	}

	/**
	 * In Swing, disabling a panel leaves its child components as they were, so the four fields
	 * inside the pair panels are switched here on their own.
	 */
	public void setAllEnabled (boolean b)
	{
		super.setAllEnabled(b);
		for (JTextField tf : new JTextField[] { _originX, _originY, _scaleX, _scaleY })
			tf.setEnabled(b);
	}
}
