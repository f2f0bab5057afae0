/*
 * Drives the style module through a real core with the map-editing module beside it, opening a
 * fresh three-concept map in a new window before each test and disposing of it after. The core and
 * both modules are built once per class and shared, so module state such as the palette, the style
 * tree and the once-only auto-open flag carries from test to test. closeMap hides the palette, and
 * one test resets the flag by reflection. Small helpers find nodes by label, set the selection,
 * post menu items, and write or read single style keys under the concept prefix.
 */
package nlk.styleSheets;

import static org.junit.Assert.*;

import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.cmap.CMapEditMod;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.xml.CXLImporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * The style module as the program starts it, on a map of three concepts joined by a linking phrase.
 */
public class StyleSheetModTest
{
	static final String CXL = "<cmap><map width=\"400\" height=\"300\">"
		+ "<concept-list><concept id=\"c1\" label=\"Alpha\"/><concept id=\"c2\" label=\"Beta\"/>"
		+ "<concept id=\"c3\" label=\"Gamma\"/></concept-list>"
		+ "<linking-phrase-list><linking-phrase id=\"l1\" label=\"has\"/></linking-phrase-list>"
		+ "<connection-list><connection id=\"k1\" from-id=\"c1\" to-id=\"l1\"/>"
		+ "<connection id=\"k2\" from-id=\"l1\" to-id=\"c2\"/></connection-list>"
		+ "<concept-appearance-list><concept-appearance id=\"c1\" x=\"80\" y=\"50\" width=\"60\" height=\"25\"/>"
		+ "<concept-appearance id=\"c2\" x=\"250\" y=\"50\" width=\"60\" height=\"25\"/>"
		+ "<concept-appearance id=\"c3\" x=\"150\" y=\"200\" width=\"70\" height=\"25\"/></concept-appearance-list>"
		+ "<linking-phrase-appearance-list><linking-phrase-appearance id=\"l1\" x=\"165\" y=\"50\" width=\"30\" height=\"15\"/>"
		+ "</linking-phrase-appearance-list></map></cmap>";
	/**
	 * Prefix of concept style keys; the helpers add it to short names such as font.size.
	 */
	static final String P = "nlk.base.graphicalconcept.";

	static File _dir;
	static Core _core;
	static CMapEditMod _editMod;
	static StyleSheetMod _mod;

	CMapWnd _wnd;
	CMapComponent _cmc;

	// each test runs on the Swing thread, as the program's own work does
	@Rule
	public TestRule _onSwingThread = (base, description) -> new Statement()
	{
		// JUnit method rules also wrap @Before and @After, so opening and closing the map run on
		// the Swing thread too, while the @BeforeClass start() does not.
		public void evaluate () throws Throwable
		{
			// A one-slot array carries the failure out of the lambda, so an assertion error is
			// rethrown as itself on the test thread instead of surfacing wrapped by invokeAndWait.
			Throwable[] thrown = new Throwable[1];
			SwingUtilities.invokeAndWait(() -> {
				try { base.evaluate(); } catch (Throwable t) { thrown[0] = t; }
			});
			if (thrown[0] != null) throw thrown[0];
		}
	};

	@BeforeClass
	public static void start () throws Exception
	{
		_dir = Files.createTempDirectory("styles").toFile();
		_core = new Core(new CMapSettings(_dir.getPath()));
		_editMod = new CMapEditMod();
		_mod = new StyleSheetMod();
		_core.addModule(_editMod);
		_core.addModule(_mod);
		_core.start();
		// start() runs off the Swing thread, so it can poll every 20 ms until the module has set
		// _feedBack; there is no timeout, so a module that never sets it hangs the run.
		while (_mod._feedBack == null)
			Thread.sleep(20);
	}

	@Before
	public void openMap () throws Exception
	{
		ConceptMap map = CXLImporter.getDecodedMap(new ByteArrayInputStream(CXL.getBytes()));
		_wnd = _editMod.openMap(map, "Test");
		_cmc = _wnd.getCMapComponentInFocus();
		// Activation is delivered straight to the module's handler rather than posted through the
		// core.
		_mod.handleWndActivatedEvt(new WndActivatedEvt(_wnd));
	}

	@After
	public void closeMap ()
	{
		// The palette object is shared across tests, so hiding it here lets each test's isShowing
		// checks start from a hidden palette.
		_mod._stylePalette.setVisible(false);
		_wnd.dispose();
	}

	GraphicalNode node (String label)
	{
		// Linear search over all graphical entities: the first node whose label matches wins, and
		// an unknown label throws IllegalArgumentException carrying that label.
		for (Enumeration e = _cmc.getGraphicalConceptMapRef().getGraphicalEntities(); e.hasMoreElements(); )
		{
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalNode && label.equals(((GraphicalNode) ge).getNodeRef().getLabel()))
				return (GraphicalNode) ge;
		}
		throw new IllegalArgumentException(label);
	}

	void select (String... labels)
	{
		// Clearing first makes the selection exactly the given labels; calling select() with no
		// labels leaves nothing selected.
		_cmc.deselectAllEntities();
		for (String label : labels)
			_cmc.selectGraphicalEntity(node(label));
	}

	void menu (String spec)
	{
		_core.postWndMenuItemEvt(_wnd, spec, new MenuItemChosenEvt(spec, _wnd));
	}

	void setStyle (String label, String attribute, Object value)
	{
		StyleSheet ss = new StyleSheet();
		ss.put(P + attribute, value);
		// Applies the one-key sheet to that node through the module's own style path without
		// touching the selection; each call uses a fresh ObjectId.
		_mod.fireStyleEvent(node(label), ss, new ObjectId());
	}

	Object style (String label, String attribute)
	{
		// Resolution goes through the drawing context, so a key the node never set yields the
		// inherited value: Gamma, left alone, reads 12 for font.size.
		return _cmc.getDrawingContext().get(P + attribute, node(label).getStyleSheet());
	}

	JTextField field (StyleKeysPanel panel, String attribute)
	{
		return (JTextField) panel._controls.get(attribute);
	}

	@Test
	public void registersStyleResourceTypes () throws Exception
	{
		assertNotNull(IconMapper.getIconForMimeType("x-cmapstylesheet/x-storable"));
		assertNotNull(IconMapper.getIconForMimeType("x-cmapstylesheetgroup/x-storable"));
		assertEquals("x-cmapstylesheetgroup/x-storable", MIMETypeFileInfoMapper.getMIMEType(new File("a.cmsg")).toString());
	}

	@Test
	public void menuVotesFollowTheSelection ()
	{
		select("Alpha");
		assertTrue(_wnd.getMenuItemEnableVote(_mod, "Format/Bold"));
		assertTrue(_wnd.getMenuItemEnableVote(_mod, "Edit/Copy Style"));
		assertFalse(_wnd.getMenuItemEnableVote(_mod, "Format/Expand"));
		select("Alpha", "Beta");
		assertTrue(_wnd.getMenuItemEnableVote(_mod, "Format/Shrink"));
		_cmc.deselectAllEntities();
		assertFalse(_wnd.getMenuItemEnableVote(_mod, "Edit/Copy Style"));
		assertFalse(_wnd.getMenuItemEnableVote(_mod, "Format/Underline"));
	}

	@Test
	public void startWritesTheDefaultTemplate ()
	{
		assertTrue(new File(_dir, "templates/Default.cxl").exists());
		assertTrue(new File(_dir, "templates/Default.png").exists());
		assertTrue(_mod._vTemplates.contains("Default"));
	}

	// with the intersection rules: equal values show, mixed ones are blank
	@Test
	public void paletteShowsWhatTheSelectionShares ()
	{
		setStyle("Alpha", "font.name", "Serif");
		setStyle("Alpha", "font.color", new ExtColor(10, 20, 30, 255));
		setStyle("Beta", "font.color", new ExtColor(10, 20, 30, 255));
		select("Alpha", "Beta");
		menu("Format/Style Palette");
		StylePalette palette = _mod._stylePalette;
		assertTrue(palette.isShowing());
		// Neither node set font.size, so both share the inherited 12. font.name is Serif on Alpha
		// only, so the combo has no selection (-1). Both colours are equal, so that colour is
		// shown.
		assertEquals("12", field(palette._textPanel, "font.size").getText());
		assertEquals(-1, ((JComboBox) palette._textPanel._controls.get("font.name")).getSelectedIndex());
		assertEquals(new Color(10, 20, 30), ((StyleKeysPanel.ColorIcon) ((javax.swing.JButton) palette._textPanel._controls.get("font.color")).getIcon())._color);
		assertFalse(palette._linePanel._controls.get("line.color").isEnabled());
	}

	// the palette opens by itself, once, when a map is first edited
	@Test
	public void paletteOpensByItselfOnTheFirstEdit () throws Exception
	{
		// The flag is private and an earlier test may already have set it, so reflection clears it
		// to make this the first edit again.
		java.lang.reflect.Field once = StyleSheetMod.class.getDeclaredField("_stylesShownOnce");
		once.setAccessible(true);
		once.setBoolean(_mod, false);
		_mod._bPalettePosDetermined = false;
		setStyle("Alpha", "font.size", Integer.valueOf(20));
		assertTrue(_mod._stylePalette.isShowing());
		_mod._stylePalette.setVisible(false);
		// Once the palette has been hidden, a second edit must not reopen it.
		setStyle("Alpha", "font.size", Integer.valueOf(22));
		assertFalse(_mod._stylePalette.isShowing());
	}

	// the tree selects the style that the selection has in common
	@Test
	public void treeSelectsTheCommonNamedStyle ()
	{
		StyleSheet named = new StyleSheet("Big", null);
		named.put(P + "font.size", Integer.valueOf(30));
		_mod._ssPanel.addStyle(named, _mod._ssPanel._top, 0, false);
		select("Alpha", "Beta");
		// Both nodes take the named style, so the tree selects its leaf and the feedback label
		// names it.
		_mod.applyStyle(named);
		_mod.showStylePalette();
		assertEquals(30, style("Beta", "font.size"));
		assertSame(named, ((SSLeaf) _mod._ssPanel._tree.getSelectionPath().getLastPathComponent())._ss);
		assertEquals("Style: Big", _mod._feedBack._label.getText());
	}

	@Test
	public void paletteChangesTheSelectionAndTheMap ()
	{
		select("Alpha", "Beta");
		_mod.showStylePalette();
		JTextField size = field(_mod._stylePalette._textPanel, "font.size");
		size.setText("20");
		// postActionEvent fires the field's action listeners as Enter would, committing 20 to the
		// two selected nodes only.
		size.postActionEvent();
		assertEquals(20, style("Alpha", "font.size"));
		assertEquals(20, style("Beta", "font.size"));
		assertEquals(12, style("Gamma", "font.size"));

		_mod._stylePalette._mapPanel.commit("background.color", new ExtColor(1, 2, 3, 255));
		// The map panel writes to the map's own sheet under the graphicalconceptmap prefix, and
		// the colour prints as r,g,b,a.
		assertEquals("1,2,3,255", _cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.color").toString());
	}

	@Test
	public void formatStyleItemsOpenTheirTab ()
	{
		_mod.hndlPopupFormatLine(null);
		assertEquals(2, _mod._stylePalette._jtp.getSelectedIndex());
		_mod.hndlPopupFormatBackground(null);
		assertEquals(3, _mod._stylePalette._jtp.getSelectedIndex());
	}

	@Test
	public void boldAndExpandFromTheMenus ()
	{
		// Worked case: Beta starts at 2. One Bold gives Alpha 1 and Beta 3, and a second Bold
		// takes Beta back to 2, so Bold sets and clears one flag while leaving Beta's other flag
		// alone.
		setStyle("Beta", "font.style", Integer.valueOf(2));
		select("Alpha", "Beta");
		menu("Format/Bold");
		assertEquals(1, style("Alpha", "font.style"));
		assertEquals(3, style("Beta", "font.style"));
		menu("Format/Bold");
		assertEquals(2, style("Beta", "font.style"));

		double width = node("Alpha").getOwnBounds2D(_cmc.getDrawingContext()).getWidth();
		// Expand widens the selected node by 10; the width is compared within 0.5.
		menu("Format/Expand");
		assertEquals(width + 10, node("Alpha").getOwnBounds2D(_cmc.getDrawingContext()).getWidth(), 0.5);
	}

	// and copying keeps only the values that all selected share
	@Test
	public void copyStyleThenPasteIt () throws Exception
	{
		setStyle("Alpha", "font.size", Integer.valueOf(30));
		setStyle("Beta", "font.size", Integer.valueOf(30));
		setStyle("Alpha", "font.name", "Serif");
		setStyle("Beta", "font.name", "Monospaced");
		select("Alpha", "Beta");
		// createNewStyleSheet keeps only keys whose values are equal across the selection: size 30
		// is shared and kept, while the two font names differ and are dropped.
		StyleSheet copied = _mod.createNewStyleSheet();
		assertEquals(30, copied.get(P + "font.size"));
		assertNull(copied.get(P + "font.name"));

		menu("Edit/Copy Style");
		select("Gamma");
		menu("Edit/Paste Style");
		assertEquals(30, style("Gamma", "font.size"));
		// The copied sheet has no font.name, so Gamma keeps the inherited SansSerif rather than
		// either source's name.
		assertEquals("SansSerif", style("Gamma", "font.name"));
	}

	// copies pasted twice into a group are renamed; a cut moves once; delete removes
	@Test
	public void treePasteRenamesDuplicatesAndCutMoves ()
	{
		SSPanel panel = _mod._ssPanel;
		GraphicalConceptMap gcm = _cmc.getGraphicalConceptMapRef();
		StyleSheetGroup group = new StyleSheetGroup("Group");
		panel.addStyleGroup(group, 0, false);
		StyleSheet red = new StyleSheet("Red", null);
		panel.addStyle(red, panel._top, 1, false);

		// After the two adds, the root holds Group at 0 and Red at 1. Red is copied and pasted
		// twice into Group, so the second copy gets the suffix (1).
		panel._tree.setSelectionPath(new TreePath(((SSLeaf) panel._top.getChildAt(1)).getPath()));
		_mod.handleStyleTreeCopy();
		SSLeaf groupLeaf = (SSLeaf) panel._top.getChildAt(0);
		for (int i = 0; i < 2; i++)
		{
			panel._tree.setSelectionPath(new TreePath(groupLeaf.getPath()));
			_mod.handleStyleTreePaste();
		}
		assertEquals("Red", groupLeaf.getChildAt(0).toString());
		assertEquals("Red(1)", groupLeaf.getChildAt(1).toString());
		assertNotNull(group.getStyleSheetByName("Red(1)"));

		panel._tree.setSelectionPath(new TreePath(((SSLeaf) panel._top.getChildAt(1)).getPath()));
		_mod.handleStyleTreeCut();
		panel._tree.setSelectionPath(new TreePath(groupLeaf.getPath()));
		_mod.handleStyleTreePaste();
		// Cutting the root Red and pasting it into Group moves it once, as Red(2). That leaves
		// only Group at the root and the map's group for ungrouped sheets empty.
		assertEquals(1, panel._top.getChildCount());
		assertEquals("Red(2)", groupLeaf.getChildAt(2).toString());
		assertFalse(gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS).getAllStyleSheets().hasMoreElements());

		// a cut pasted back into its own group stays where it was
		panel._tree.setSelectionPath(new TreePath(((SSLeaf) groupLeaf.getChildAt(0)).getPath()));
		_mod.handleStyleTreeCut();
		panel._tree.setSelectionPath(new TreePath(groupLeaf.getPath()));
		_mod.handleStyleTreePaste();
		assertEquals(3, groupLeaf.getChildCount());
		assertNotNull(group.getStyleSheetByName("Red"));

		// a group cut with a root style and pasted at the root moves once; the style stays
		StyleSheet blue = new StyleSheet("Blue", null);
		panel.addStyle(blue, panel._top, 1, false);
		panel._tree.setSelectionPaths(new TreePath[] {new TreePath(groupLeaf.getPath()),
			new TreePath(((SSLeaf) panel._top.getChildAt(1)).getPath())});
		_mod.handleStyleTreeCut();
		panel._tree.setSelectionPath(new TreePath(((SSLeaf) panel._top.getChildAt(1)).getPath()));
		_mod.handleStyleTreePaste();
		// The checked result is two root children, Blue at 0 and Group at 1, with _isCut reset
		// after the paste.
		assertEquals(2, panel._top.getChildCount());
		assertEquals("Blue", panel._top.getChildAt(0).toString());
		groupLeaf = (SSLeaf) panel._top.getChildAt(1);
		assertEquals("Group", groupLeaf.toString());
		assertFalse(_mod._isCut);

		panel._tree.setSelectionPath(new TreePath(groupLeaf.getPath()));
		// removeElements drops the selected group from both the tree and the map's groups.
		panel.removeElements();
		assertEquals(1, panel._top.getChildCount());
		assertNull(gcm.getStyleSheetGroupByName("Group"));
	}

	@Test
	public void droppedNamedStyleApplies ()
	{
		StyleSheet ss = new StyleSheet("Huge", null);
		ss.put(P + "font.size", Integer.valueOf(40));
		Vector list = new Vector();
		// The dropped list holds SSLeaf wrappers around sheets, and the event names Gamma as the
		// target.
		list.add(new SSLeaf(ss));
		_mod.handleCMapDroppedStyle(new CMapDroppedStyleEvt(_editMod, list, node("Gamma"), _cmc));
		assertEquals(40, style("Gamma", "font.size"));
	}

	// with the template name checks
	@Test
	public void templatesAreWrittenAppliedAndNamed () throws Exception
	{
		// The template runnable below is run directly on the test's Swing thread and writes
		// Blue.png under templates.
		StyleSheet ss = new StyleSheet();
		ss.put(P + "font.size", Integer.valueOf(18));
		(_mod.new TemplateIconRunnable("Blue", ss)).run();
		assertTrue(new File(_dir, "templates/Blue.png").exists());

		select("Alpha");
		SSTemplatesPanel templates = _mod._ssTemplates;
		templates.updateStyleIcon();
		templates._list.setSelectedValue("Blue", false);
		templates.actionPerformed(new ActionEvent(this, 0, "Apply"));
		assertEquals(18, style("Alpha", "font.size"));

		// Name checks ignore case and return the stored name: DEFAULT maps to the localized
		// default name itself (the same instance), blue maps to Blue, and an unused name gives
		// null.
		assertSame(StyleSheetMod._i18n.getString("defaultMapStyleName"), _mod.duplicateTemplateName("DEFAULT"));
		assertEquals("Blue", _mod.duplicateTemplateName("blue"));
		assertNull(_mod.duplicateTemplateName("Green"));
	}

	@Test
	public void bmpImageIsTurnedIntoJpeg () throws Exception
	{
		File bmp = new File(_dir, "image.bmp");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		// A 7×5 BMP goes in; the returned icon keeps width 7, and temp.jpg is written in the
		// settings folder.
		ExtIcon icon = _mod.getImage(bmp.toURI().toURL(), "image/bmp");
		assertEquals(7, icon.getIconWidth());
		assertTrue(new File(_dir, "temp.jpg").exists());
	}

	@Test
	public void stylesChangedElsewhereRefreshThePalette ()
	{
		_mod.showStylePalette();
		StyleSheet ss = new StyleSheet();
		ss.put("nlk.base.graphicalconceptmap.background.color", new ExtColor(9, 8, 7, 255));
		CMapAddStylesEvt evt = new CMapAddStylesEvt(_editMod);
		evt._styles = ss;
		evt._ge = _cmc.getGraphicalConceptMapRef();
		evt._cmapComp = _cmc;
		// Posting through the core, rather than calling the module, checks that a style change
		// made elsewhere reaches the open palette's map colour button.
		_core.postModuleEvt(evt);
		assertEquals(new Color(9, 8, 7), ((StyleKeysPanel.ColorIcon) ((javax.swing.JButton) _mod._stylePalette._mapPanel._controls.get("background.color")).getIcon())._color);
	}
}
