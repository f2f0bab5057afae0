package nlk.styleSheets;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The floating style palette: tabs to edit the style of the selected entities (Font, Object,
 * Line) and of the map (Background), the style templates and, when shown, the named styles.
 */
public class StylePalette extends JFrame
{
	/**
	 * Whether the named styles are shown; set before the palette exists, it is the first state.
	 */
	public static boolean bNamedStylesVisible = true;

	public JTabbedPane _jtp = new JTabbedPane();
	public TextPanel _textPanel;
	public BoxPanel _boxPanel;
	public StyleKeysPanel _linePanel;
	public MapPanel _mapPanel;
	public SSTemplatesPanel _templates;
	protected SSPanel _ssPanel;
	protected SSFeedBack _feedBack = new SSFeedBack();
	protected JPanel _namedStyles = new JPanel(new BorderLayout());

	public StylePalette (StyleSheetMod mod)
	{
		super(StyleSheetMod._i18nNamedSS.getString("windowMenuName"));
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		_textPanel = new TextPanel(mod);
		_boxPanel = new BoxPanel(mod);
		_linePanel = new StyleKeysPanel(mod, new String[] { "line.color", "line.thickness", "line.style", "arrow.head" });
		_mapPanel = new MapPanel(mod);
		_templates = new SSTemplatesPanel(mod);
		_ssPanel = new SSPanel(mod);

		// The module selects the tabs by these indexes: 0 Font, 1 Object, 2 Line, 3 Background.
		_jtp.addTab(StyleSheetMod._i18n.getString("Palette_Font_Tab"), _textPanel);
		_jtp.addTab(StyleSheetMod._i18n.getString("Palette_Object_Tab"), _boxPanel);
		_jtp.addTab(StyleSheetMod._i18n.getString("Palette_Line_Tab"), _linePanel);
		_jtp.addTab(StyleSheetMod._i18n.getString("Palette_Background_Tab"), _mapPanel);

		_templates.setBorder(BorderFactory.createTitledBorder(StyleSheetMod._i18n.getString("Palette_Templates_Title")));
		_namedStyles.setBorder(BorderFactory.createTitledBorder(StyleSheetMod._i18nNamedSS.getString("toolsName")));
		_namedStyles.add(_ssPanel, BorderLayout.CENTER);
		_namedStyles.add(_feedBack, BorderLayout.SOUTH);

		JPanel south = new JPanel(new BorderLayout());
		south.add(_templates, BorderLayout.NORTH);
		south.add(_namedStyles, BorderLayout.CENTER);
		getContentPane().add(_jtp, BorderLayout.NORTH);
		getContentPane().add(south, BorderLayout.CENTER);

		_namedStyles.setVisible(bNamedStylesVisible);
		pack();
	}

	public SSTemplatesPanel getStyleSheetTemplatesPanel ()
	{
		return _templates;
	}

	public SSPanel getStyleSheetPanel ()
	{
		return _ssPanel;
	}

	public SSFeedBack getFeedBackPanel ()
	{
		return _feedBack;
	}

	public void setPanelsEnabled (boolean b)
	{
		_textPanel.setAllEnabled(b);
		_boxPanel.setAllEnabled(b);
		_linePanel.setAllEnabled(b);
		_mapPanel.setAllEnabled(b);
	}

	/**
	 * Shows the map's background values.
	 */
	public void setMapPanel (Object color, Icon icon, Integer drawMode, int originX, int originY,
		int scaleX, int scaleY, int width, int height)
	{
		_mapPanel.setMapPanel(color, icon, drawMode, originX, originY, scaleX, scaleY, width, height);
	}

	/**
	 * Shows the values that the selected entities share, by attribute (font.name, ...); a mixed
	 * value is blank.
	 */
	public void setStyleSheet (Hashtable values)
	{
		_textPanel.setStyleSheet(values);
		_boxPanel.setStyleSheet(values);
		_linePanel.setStyleSheet(values);
	}

	public void setNamedStylesVisible (boolean bShow)
	{
		_namedStyles.setVisible(bShow);
		pack();
	}
}
