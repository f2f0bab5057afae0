package nlk.styleSheets;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/**
 * One line under the named-style tree that tells which named style the selection has.
 */
public class SSFeedBack extends JPanel
{
	protected JLabel _label = new JLabel(" ");

	public SSFeedBack ()
	{
		super(new BorderLayout());
		add(_label, BorderLayout.CENTER);
	}

	public void setAllEnabled (boolean b)
	{
		_label.setEnabled(b);
		if (!b)
			_label.setText(" ");
	}

	/**
	 * nSelected -1 means nothing selected, 0 only unnamed styles, 1 the one style ss, more than 1
	 * several styles, all of the group ssg when it is given.
	 */
	public void showMessage (StyleSheet ss, StyleSheetGroup ssg, int nSelected)
	{
		String text;
		if (nSelected < 0)
			text = StyleSheetMod._i18nNamedSS.getString("feedBackNothingSelected");
		else if (nSelected == 0)
			text = StyleSheetMod._i18nNamedSS.getString("feedBackNoNamedStyle");
		else if (nSelected == 1 && ss != null)
			text = StyleSheetMod._i18nNamedSS.getString("feedBackStyle", new String[] { ss.getName() });
		else if (ssg != null)
			text = StyleSheetMod._i18nNamedSS.getString("feedBackGroup", new String[] { ssg.getName() });
		else
			text = StyleSheetMod._i18nNamedSS.getString("feedBackSeveralStyles");
		_label.setText(text);
	}
}
