/*
 * Shows the style templates as a one-row wrapping list of named thumbnails beside the current
 * map's style icon, with a column of buttons that pass their commands to the module's template
 * methods. The list model copies the module's template names and icons and tells the list only
 * when either differs. It is refreshed after each button action, by updateStyleIcon, and by a
 * one-second timer while the panel is showing.
 */
package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The style templates with their thumbnails, the current map's style, and the template actions.
 */
public class SSTemplatesPanel extends JPanel implements ActionListener
{
	protected StyleSheetMod _mod;
	protected JLabel _currentStyle = new JLabel();
	protected TemplateListModel _listModel = new TemplateListModel();
	protected JList _list = new JList(_listModel);

	/**
	 * Each entry is both a button's action command and part of its label key; for example "Apply"
	 * reads "Templates_Apply_Button".
	 */
	protected static final String[] ACTIONS = { "Apply", "New", "Import", "Export", "Rename", "Delete", "SetAsDefault" };

	public SSTemplatesPanel (StyleSheetMod mod)
	{
		super(new BorderLayout(5, 5));
		_mod = mod;

		_currentStyle.setHorizontalTextPosition(SwingConstants.CENTER);
		_currentStyle.setVerticalTextPosition(SwingConstants.BOTTOM);
		_currentStyle.setText(StyleSheetMod._i18n.getString("Templates_Current_Style_Label"));
		add(_currentStyle, BorderLayout.WEST);

		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		_list.setVisibleRowCount(1);
		_list.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The cell value is the template name, so the thumbnail is looked up by name; a
				// name without an icon shows as text only.
				setIcon(_mod._hmTemplateIcons.get(value));
				setHorizontalTextPosition(SwingConstants.CENTER);
				setVerticalTextPosition(SwingConstants.BOTTOM);
				return this;
			}
		});
		add(new JScrollPane(_list), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < ACTIONS.length; i++)
		{
			JButton b = new JButton(StyleSheetMod._i18n.getString("Templates_" + ACTIONS[i] + "_Button"));
			b.setActionCommand(ACTIONS[i]);
			b.addActionListener(this);
			buttons.add(b);
		}
		add(buttons, BorderLayout.EAST);

		// A new template is written on a thread of its own: the list looks for it now and then.
		new Timer(1000, new ActionListener()
		{
			public void actionPerformed (ActionEvent evt)
			{
				if (isShowing())
					_listModel.update();
			}
		}).start();
	}

	public void actionPerformed (ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		String name = (String) _list.getSelectedValue();

		// New and Import are checked before the null test, so they work with nothing selected; any
		// other command with no selection returns without a refresh.
		if (cmd.equals("New"))
			_mod.newFromCmap();
		else if (cmd.equals("Import"))
			_mod.importTemplate();
		else if (name == null)
			return;
		else if (cmd.equals("Apply"))
			_mod.applyStyleTemplate(name);
		else if (cmd.equals("Export"))
			_mod.exportTemplate(name);
		else if (cmd.equals("Rename"))
			_mod.renameTemplate(name);
		else if (cmd.equals("Delete"))
			_mod.deleteTemplate(name);
		else if (cmd.equals("SetAsDefault"))
			_mod.setDefaultStyleSheet(name);
		// Refreshing here shows an added, renamed or deleted template at once instead of at the
		// next timer tick.
		_listModel.update();
	}

	/**
	 * Shows the current map's style and the templates as they are now.
	 */
	public void updateStyleIcon ()
	{
		_currentStyle.setIcon(_mod.getCurrentMapSSIcon());
		_listModel.update();
	}

	/**
	 * The module's template names, with a change told to the list when names or icons differ.
	 */
	protected class TemplateListModel extends AbstractListModel
	{
		protected Vector<String> _names = new Vector<String>();
		protected Vector<Object> _icons = new Vector<Object>();

		public int getSize ()
		{
			return _names.size();
		}

		public Object getElementAt (int i)
		{
			return _names.get(i);
		}

		public void update ()
		{
			// Copying the module's vector keeps _names apart from it, so a later change there is
			// seen as a difference.
			Vector<String> names = new Vector<String>(_mod._vTemplates);
			Vector<Object> icons = new Vector<Object>();
			for (String s : names)
				icons.add(_mod._hmTemplateIcons.get(s));
			// Comparing icons too catches a thumbnail that changed under the same name; when
			// nothing changed, no event fires.
			if (names.equals(_names) && icons.equals(_icons))
				return;
			int oldSize = _names.size();
			_names = names;
			_icons = icons;
			// The whole old range is reported removed and the whole new range added; for example,
			// 3 names becoming 4 fires removed 0–2, then added 0–3.
			if (oldSize > 0)
				fireIntervalRemoved(this, 0, oldSize - 1);
			if (names.size() > 0)
				fireIntervalAdded(this, 0, names.size() - 1);
		}
	}
}
