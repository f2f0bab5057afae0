package nlk.styleSheets;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;

/**
 * The Font tab: font, size and colour, and the bold, italic and underline bits of font.style.
 */
public class TextPanel extends StyleKeysPanel implements ActionListener
{
	public JToggleButton _boldBtn = new JToggleButton("B");
	public JToggleButton _italicBtn = new JToggleButton("I");
	public JToggleButton _underlineBtn = new JToggleButton("U");

	public TextPanel (StyleSheetMod mod)
	{
		super(mod, new String[] { "font.name", "font.size", "font.color" });
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		_boldBtn.setFont(_boldBtn.getFont().deriveFont(Font.BOLD));
		_italicBtn.setFont(_italicBtn.getFont().deriveFont(Font.ITALIC));
		AbstractButton[] btns = { _boldBtn, _italicBtn, _underlineBtn };
		for (int i = 0; i < btns.length; i++)
		{
			btns[i].addActionListener(this);
			buttons.add(btns[i]);
			_controls.put("font.style." + i, btns[i]);
		}
		addRow(StyleSheetMod._i18n.getString("Palette_font.style"), buttons);
	}

	public void actionPerformed (ActionEvent evt)
	{
		commitStyleChange((AbstractButton) evt.getSource(), 1);
	}

	/**
	 * Sets or clears the button's bit of font.style in each selected node, keeping its other
	 * bits. nClicks is 1 when the user's click has already toggled the button, which then tells
	 * the new state; with 0 (from a menu) the bit is cleared when every selected node has it, and
	 * set otherwise.
	 */
	public void commitStyleChange (AbstractButton btn, int nClicks)
	{
		CMapComponent cmc = _mod._currentCMap;
		if (cmc == null)
			return;
		int bit = (btn == _boldBtn) ? Font.BOLD : (btn == _italicBtn) ? Font.ITALIC : GraphicalNode.UNDERLINE;

		Vector<GraphicalNode> nodes = new Vector<GraphicalNode>();
		Vector<Integer> styles = new Vector<Integer>();
		boolean bAllHaveIt = true;
		for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
		{
			Object ge = e.nextElement();
			if (!(ge instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode) ge;
			int style = cmc.getDrawingContext().getInt(gn.getStyleKeyPrefix() + "font.style", gn.getStyleSheet(), 0);
			nodes.add(gn);
			styles.add(Integer.valueOf(style));
			if ((style & bit) == 0)
				bAllHaveIt = false;
		}
		if (nodes.isEmpty())
			return;

		boolean bSet = (nClicks > 0) ? btn.isSelected() : !bAllHaveIt;
		ObjectId aid = new ObjectId();
		for (int i = 0; i < nodes.size(); i++)
		{
			int style = styles.get(i).intValue();
			StyleSheet ss = new StyleSheet();
			ss.put(nodes.get(i).getStyleKeyPrefix() + "font.style", Integer.valueOf(bSet ? (style | bit) : (style & ~bit)));
			_mod.fireStyleEvent(nodes.get(i), ss, aid);
		}
		btn.setSelected(bSet);
	}

	public void setStyleSheet (Hashtable values)
	{
		super.setStyleSheet(values);
		Object style = values.get("font.style");
		int bits = (style instanceof Integer) ? ((Integer) style).intValue() : 0;
		_boldBtn.setSelected((bits & Font.BOLD) != 0);
		_italicBtn.setSelected((bits & Font.ITALIC) != 0);
		_underlineBtn.setSelected((bits & GraphicalNode.UNDERLINE) != 0);
		_boldBtn.setEnabled(_bEnabled && style != null);
		_italicBtn.setEnabled(_bEnabled && style != null);
		_underlineBtn.setEnabled(_bEnabled && style != null);
	}
}
