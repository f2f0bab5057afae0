package nlk.styleSheets;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;

import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;

/**
 * The Object tab: the box of concepts and linking phrases, and Expand and Shrink.
 */
public class BoxPanel extends StyleKeysPanel implements ActionListener
{
	/**
	 * The setting editor.object.alignment.based.on.position, true unless it says false.
	 */
	public static boolean bAlignmentBasedOnPosition = true;

	protected JButton _expandBtn = new JButton(StyleSheetMod._i18n.getString("Format_Expand_MenuItem_Text"));
	protected JButton _shrinkBtn = new JButton(StyleSheetMod._i18n.getString("Format_Shrink_MenuItem_Text"));

	public BoxPanel (StyleSheetMod mod)
	{
		super(mod, new String[] { "background.color", "background.bitmap", "background.bitmap.draw_mode",
			"border.color", "border.thickness", "border.shape", "shadow.color", "text.margin", "min.width", "min.height" });
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		buttons.add(_expandBtn);
		buttons.add(_shrinkBtn);
		_expandBtn.addActionListener(this);
		_shrinkBtn.addActionListener(this);
		_controls.put("size.expand", _expandBtn);
		_controls.put("size.shrink", _shrinkBtn);
		addRow(StyleSheetMod._i18n.getString("Palette_Size_Label"), buttons);
	}

	public void actionPerformed (ActionEvent evt)
	{
		stretchSelectedNodes((evt.getSource() == _expandBtn) ? 10 : -10);
	}

	/**
	 * Makes each selected node's box delta wider and higher (narrower and lower when negative)
	 * through its min.width and min.height; the box then follows its style, and is never smaller
	 * than its label.
	 */
	public void stretchSelectedNodes (int delta)
	{
		CMapComponent cmc = _mod._currentCMap;
		if (cmc == null)
			return;
		ObjectId aid = new ObjectId();
		for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
		{
			Object ge = e.nextElement();
			if (!(ge instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode) ge;
			Rectangle2D r = gn.getOwnBounds2D(cmc.getDrawingContext());
			StyleSheet ss = new StyleSheet();
			ss.put(gn.getStyleKeyPrefix() + "min.width", Integer.valueOf(Math.max(1, (int) r.getWidth() + delta)));
			ss.put(gn.getStyleKeyPrefix() + "min.height", Integer.valueOf(Math.max(1, (int) r.getHeight() + delta)));
			gn.setSize(0, 0);
			_mod.fireStyleEvent(gn, ss, aid);
		}
	}
}
