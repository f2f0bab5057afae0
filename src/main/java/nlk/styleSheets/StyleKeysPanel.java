package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.util.JFileChooserPlus;

/**
 * A palette tab: a label and a control for each style attribute of its area. A colour is a
 * button that opens a colour chooser, an attribute with known values a list, an image a button
 * that opens a file chooser, any other value a number field. A change goes to the selected
 * entities.
 */
public class StyleKeysPanel extends JPanel
{
	/**
	 * The values of the attributes that take one of a few texts.
	 */
	protected static final Hashtable<String, Object[]> CHOICES = new Hashtable<String, Object[]>();
	static
	{
		CHOICES.put("border.shape", new String[] { "rectangle", "rounded-rectangle", "oval" });
		CHOICES.put("line.style", new String[] { "solid", "dashed", "dotted" });
		CHOICES.put("arrow.head", new String[] { "none", "to", "from", "both" });
		CHOICES.put("font.name", GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	}

	protected StyleSheetMod _mod;
	protected String[] _attributes;
	protected Hashtable<String, JComponent> _controls = new Hashtable<String, JComponent>();
	protected JPanel _grid = new JPanel(new GridLayout(0, 2, 5, 2));
	protected boolean _bEnabled = true;

	/**
	 * True while controls show values, so that their events change nothing.
	 */
	protected boolean _bUpdating = false;

	public StyleKeysPanel (StyleSheetMod mod, String[] attributes)
	{
		super(new BorderLayout());
		_mod = mod;
		_attributes = attributes;
		for (int i = 0; i < attributes.length; i++)
		{
			JComponent c = createControl(attributes[i]);
			_controls.put(attributes[i], c);
			addRow(StyleSheetMod._i18n.getString("Palette_" + attributes[i]), c);
		}
		add(_grid, BorderLayout.NORTH);
	}

	protected void addRow (String label, JComponent c)
	{
		_grid.add(new JLabel(label));
		_grid.add(c);
	}

	protected JComponent createControl (final String attribute)
	{
		if (attribute.endsWith("color"))
		{
			final JButton b = new JButton(new ColorIcon());
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent evt)
				{
					Color c = JColorChooser.showDialog(b, StyleSheetMod._i18n.getString("Palette_" + attribute),
						((ColorIcon) b.getIcon())._color, true);
					if (c != null)
					{
						((ColorIcon) b.getIcon())._color = c;
						b.repaint();
						commit(attribute, new ExtColor(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()));
					}
				}
			});
			return b;
		}
		if (attribute.endsWith("background.bitmap"))
		{
			JButton b = new JButton(StyleSheetMod._i18n.getString("Palette_Image_Button"));
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent evt)
				{
					ExtIcon icon = chooseImageFile();
					if (icon != null)
						commit(attribute, icon);
				}
			});
			return b;
		}
		if (attribute.endsWith("draw_mode") || CHOICES.containsKey(attribute))
		{
			final boolean bDrawMode = attribute.endsWith("draw_mode");
			final JComboBox cb = new JComboBox(bDrawMode ? StyleSheetMod._i18n.getString("Palette_Draw_Modes").split(",")
				: CHOICES.get(attribute));
			cb.addActionListener(new ActionListener()
			{
				public void actionPerformed (ActionEvent evt)
				{
					if (cb.getSelectedIndex() >= 0)
						commit(attribute, bDrawMode ? (Object) Integer.valueOf(cb.getSelectedIndex()) : cb.getSelectedItem());
				}
			});
			return cb;
		}

		final JTextField tf = new JTextField(4);
		ActionListener al = new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				// Only a number that differs from the one shown is taken.
				if (tf.getText().trim().equals(tf.getClientProperty("shown")))
					return;
				try
				{
					Integer value = Integer.valueOf(tf.getText().trim());
					tf.putClientProperty("shown", value.toString());
					commit(attribute, value);
				}
				catch (NumberFormatException ex)
				{
				}
			}
		};
		tf.addActionListener(al);
		tf.addFocusListener(new FocusAdapter()
		{
			public void focusLost (FocusEvent evt)
			{
				al.actionPerformed(null);
			}
		});
		return tf;
	}

	/**
	 * @return the image of a file that the user chooses, or null
	 */
	protected ExtIcon chooseImageFile ()
	{
		JFileChooser fc = new JFileChooser(StyleSheetMod._lastKnownDirectory);
		fc.setFileFilter(new FileNameExtensionFilter("Images", "gif", "jpg", "jpeg", "png"));
		if (JFileChooserPlus.showOpenDialog_onSwingThread(fc, this) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = fc.getSelectedFile();
		StyleSheetMod._lastKnownDirectory = f.getParent();
		try
		{
			return _mod.getImage(f.toURI().toURL());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends a changed value to the selected entities.
	 */
	protected void commit (String attribute, Object value)
	{
		if (!_bUpdating)
			_mod.setSelectedEntitiesAttribute(attribute, value);
	}

	public void setAllEnabled (boolean b)
	{
		_bEnabled = b;
		for (JComponent c : _controls.values())
			c.setEnabled(b);
	}

	/**
	 * Shows the values by attribute; a value that is missing or mixed (not one of the attribute's
	 * kind) leaves its control blank, and an attribute that is not in the table disables it.
	 */
	public void setStyleSheet (Hashtable values)
	{
		_bUpdating = true;
		for (int i = 0; i < _attributes.length; i++)
		{
			JComponent c = _controls.get(_attributes[i]);
			Object value = values.get(_attributes[i]);
			c.setEnabled(_bEnabled && value != null);
			if (c instanceof JButton && ((JButton) c).getIcon() instanceof ColorIcon)
			{
				((ColorIcon) ((JButton) c).getIcon())._color = (value instanceof Color) ? (Color) value : null;
				c.repaint();
			}
			else if (c instanceof JComboBox)
			{
				JComboBox cb = (JComboBox) c;
				if (value instanceof Integer && _attributes[i].endsWith("draw_mode"))
					cb.setSelectedIndex(((Integer) value).intValue());
				else
				{
					cb.setSelectedIndex(-1);
					if (value instanceof String)
						cb.setSelectedItem(value);
				}
			}
			else if (c instanceof JTextField)
			{
				String text = (value instanceof Integer) ? value.toString() : "";
				((JTextField) c).setText(text);
				c.putClientProperty("shown", text);
			}
		}
		_bUpdating = false;
	}

	/**
	 * A colour swatch; none when the colour is null.
	 */
	protected static class ColorIcon implements Icon
	{
		public Color _color = null;

		public void paintIcon (Component c, Graphics g, int x, int y)
		{
			g.setColor(Color.gray);
			g.drawRect(x, y, 31, 11);
			if (_color != null)
			{
				g.setColor(_color);
				g.fillRect(x + 1, y + 1, 30, 10);
			}
		}

		public int getIconWidth ()
		{
			return 32;
		}

		public int getIconHeight ()
		{
			return 12;
		}
	}
}
