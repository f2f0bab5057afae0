/*
 * Checks that the editor preferences panel reads its values from the settings, applies them on OK
 * and keeps them in the settings file of a temporary directory made for each test. Two helpers
 * build the panel. start runs a full Core with the edit and style modules, as a restart would.
 * load only initializes the edit module on settings filled in memory. Static fields of the panel
 * and of CMapComponent carry values from one panel to the next, so a test resets them before a
 * second start, and style sheet import is driven through a real file chooser from a second thread.
 */
package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import nlk.base.StyleSheet;
import nlk.styleSheets.StyleSheetMod;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;

import org.junit.Before;
import org.junit.Test;

/**
 * The editor preferences, loaded at the start, changed through the panel and kept in the settings
 * file.
 */
public class CMapEditPreferencesPanelTest
{
	/**
	 * Style sheet key under which the concept background colour is read back and compared.
	 */
	static final String BACKGROUND = "nlk.base.graphicalconcept.background.color";
	/**
	 * One style sheet named Red whose concept background is 200,40,40 at full alpha, so an
	 * imported or reverted default can be told apart from the built-in one by that colour alone.
	 */
	static final String RED_CXL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmap><map><style-sheet-list>"
		+ "<style-sheet id=\"_Default_\" name=\"Red\"><concept-style background-color=\"200,40,40,255\"/>"
		+ "</style-sheet></style-sheet-list></map></cmap>";

	/**
	 * Fresh temporary directory per test, so each test starts from its own empty settings and
	 * writes its templates and CXL files there.
	 */
	File _dir;

	@Before
	public void makeWorkingDirectory() throws Exception
	{
		_dir = Files.createTempDirectory( "prefs" ).toFile();
	}

	/**
	 * Starts the editor and the style module on the working directory's settings, as the
	 * launcher does, and waits for the style palette.
	 */
	protected CMapEditPreferencesPanel start() throws Exception
	{
		Core core = new Core( new CMapSettings( _dir.getPath() ) );
		CMapEditMod editMod = new CMapEditMod();
		core.addModule( editMod );
		core.addModule( new StyleSheetMod() );
		core.start();
		// The style module finishes starting on a thread of this name; joining it makes the style
		// palette and default sheet ready before the panel is used. If no such thread is found,
		// the loop returns without waiting.
		for( Thread t : Thread.getAllStackTraces().keySet() )
			if( t.getName().equals( "StyleSheetMod-Startup" ) )
				t.join();
		// Returns the panel the edit module built while starting, not a new one.
		return editMod._prefsPanel;
	}

	/**
	 * Creates the panel on settings that hold the given keys and values.
	 */
	protected CMapEditPreferencesPanel load( String... keysAndValues ) throws Exception
	{
		CMapSettings settings = new CMapSettings( _dir.getPath() );
		// Arguments come in key, value pairs; an odd count makes the last key read past the array
		// and throw ArrayIndexOutOfBoundsException.
		for( int i = 0; i < keysAndValues.length; i += 2 )
			settings.put( keysAndValues[i], keysAndValues[i + 1] );
		CMapEditMod editMod = new CMapEditMod();
		// Only initialize is called, not start, so no style module runs and the panel sees just
		// the keys put above.
		editMod.initialize( new Core( settings ) );
		return new CMapEditPreferencesPanel( editMod );
	}

	protected File write( String name, String text ) throws Exception
	{
		File f = new File( _dir, name );
		FileWriter w = new FileWriter( f );
		w.write( text );
		w.close();
		return f;
	}

	/**
	 * Chooses the file in the chooser that importStyleSheet opens.
	 */
	protected void importStyleSheet( final CMapEditPreferencesPanel panel, File f ) throws Exception
	{
		// importStyleSheet blocks inside the modal chooser, so it runs on its own thread while
		// this one finds and answers the dialog.
		Thread t = new Thread()
		{
			public void run()
			{
				panel._btnDefaultStyleSheetSelection.importStyleSheet();
			}
		};
		t.start();
		JFileChooser fc = null;
		// Polls every 50 ms for a showing dialog whose first content component is a JFileChooser;
		// there is no time limit, so a chooser that never opens hangs the test.
		while( fc == null )
		{
			Thread.sleep( 50 );
			for( Window w : Window.getWindows() )
				if( w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent( 0 ) instanceof JFileChooser )
					fc = (JFileChooser)((JDialog)w).getContentPane().getComponent( 0 );
		}
		final JFileChooser chooser = fc;
		fc.setSelectedFile( f );
		// Approval runs on the event thread, where Swing components are meant to be used, and
		// closes the dialog so importStyleSheet can return.
		SwingUtilities.invokeAndWait( new Runnable()
		{
			public void run()
			{
				chooser.approveSelection();
			}
		} );
		// Joining makes sure the imported sheet is staged before the caller checks it.
		t.join();
	}

	@Test
	public void testChangedPreferencesHoldAfterRestart() throws Exception
	{
		CMapEditPreferencesPanel panel = start();
		panel.initializeValues( null );
		panel._jcbShowNamedStyles.setSelected( true );
		panel._jcbUseLatestChanges.setSelected( false );
		// Index 3 in the start combo and 8 in the end combo are the values checked again after the
		// restart.
		panel._jcmbFromPos.setSelectedIndex( 3 );
		panel._jcmbToPos.setSelectedIndex( 8 );
		panel._jcbAddLinkingPhrases.setSelected( false );
		panel._jcbAllowResizingOfNodes.setSelected( false );
		// OK applies the choices, which the next assertion sees in CMapComponent's static end
		// index.
		panel.okSelected( null );
		assertEquals( 8, CMapComponent._iToPos );

		// These static fields live on in the JVM, so they are zeroed to prove that the second
		// start reads 3 and 8 back from the settings file rather than from memory.
		CMapEditPreferencesPanel._iFromPos = 0;
		CMapEditPreferencesPanel._iToPos = 0;
		CMapComponent._iFromPos = 0;
		panel = start();
		panel.initializeValues( null );
		assertTrue( panel._jcbShowNamedStyles.isSelected() );
		assertFalse( panel._jcbUseLatestChanges.isSelected() );
		assertEquals( 3, panel._jcmbFromPos.getSelectedIndex() );
		assertEquals( 8, panel._jcmbToPos.getSelectedIndex() );
		assertFalse( panel._jcbAddLinkingPhrases.isSelected() );
		assertFalse( panel._jcbAllowResizingOfNodes.isSelected() );
		assertEquals( 3, CMapComponent._iFromPos );
	}

	@Test
	public void testImportedStyleBecomesDefaultAndRevertBringsBackTheBuiltIn() throws Exception
	{
		// Read before start, while the built-in sheet is still the default, so it can be compared
		// after the revert.
		Color builtIn = (Color)CMapCreationHelper.getDefaultStyleSheet().get( BACKGROUND );
		File red = write( "Red.cxl", RED_CXL );
		CMapEditPreferencesPanel panel = start();
		panel.initializeValues( null );
		importStyleSheet( panel, red );
		// Import only stages the sheet in this static field; the default selection stays off until
		// OK.
		StyleSheet pending = CMapEditPreferencesPanel._tempDefaultStyleSheet;
		assertNotNull( pending );
		assertFalse( panel._btnDefaultStyleSheetSelection.defaultSelected() );

		panel.okSelected( null );
		// OK makes the staged sheet itself the default, writes it to templates/Default.cxl and
		// records the imported file's path under the default style sheet key.
		assertSame( pending, CMapCreationHelper.getDefaultStyleSheet() );
		assertTrue( panel._btnDefaultStyleSheetSelection.defaultSelected() );
		File template = new File( _dir, "templates" + File.separator + "Default.cxl" );
		assertEquals( new Color( 200, 40, 40 ), StyleSheetMod.getStyleSheetFromCXL( template ).get( BACKGROUND ) );
		// A new settings object rereads the file, showing the path was saved and not just held in
		// memory.
		CMapSettings settings = new CMapSettings( _dir.getPath() );
		assertEquals( red.getPath(), settings.get( CMapEditPreferencesPanel.PREF_DEFAULT_STYLE_SHEET ) );

		// Revert then Cancel (the dialog only closes) changes nothing
		panel.initializeValues( null );
		panel.actionPerformed( new ActionEvent( panel, 0, "revert_style" ) );
		assertSame( pending, CMapCreationHelper.getDefaultStyleSheet() );
		assertEquals( new Color( 200, 40, 40 ), StyleSheetMod.getStyleSheetFromCXL( template ).get( BACKGROUND ) );

		// Revert followed by OK brings back the built-in colour both in memory and in the
		// template, and removes the saved path.
		panel.initializeValues( null );
		panel.actionPerformed( new ActionEvent( panel, 0, "revert_style" ) );
		panel.okSelected( null );
		assertEquals( builtIn, CMapCreationHelper.getDefaultStyleSheet().get( BACKGROUND ) );
		assertEquals( builtIn, StyleSheetMod.getStyleSheetFromCXL( template ).get( BACKGROUND ) );
		settings = new CMapSettings( _dir.getPath() );
		assertNull( settings.get( CMapEditPreferencesPanel.PREF_DEFAULT_STYLE_SHEET ) );
	}

	@Test
	public void testRevertTakesTheStyleOfTheCxlNamedInTheSettings() throws Exception
	{
		write( "Red.cxl", RED_CXL );
		CMapEditPreferencesPanel panel = start();
		((CMapSettings)panel._editMod._core.getAppSettings()).put( "editor.default.stylesheet.cxl", " Red.cxl " );
		panel.initializeValues( null );
		panel.actionPerformed( new ActionEvent( panel, 0, "revert_style" ) );
		panel.okSelected( null );
		assertEquals( new Color( 200, 40, 40 ), CMapCreationHelper.getDefaultStyleSheet().get( BACKGROUND ) );
	}

	@Test
	public void testOlderKeysLoadWhenThePrimaryOnesAreAbsent() throws Exception
	{
		// Only the older key names are given; the test expects right to load as start index 3,
		// top-left as end index 8, and the upper-case FALSE to read as false.
		CMapEditPreferencesPanel panel = load( "editor.nodes.resizable", "FALSE", "editor.store.style.changes", "false",
			"editor.dont.add.linkingphrases", "true", "editor.default.connection.start.point", "right",
			"editor.default.connection.end.point", "top-left",
			"editor.allow.other.than.default.connection.end.points", "true" );
		assertFalse( panel._bAllowResizingOfNodes );
		assertFalse( panel._bUseLatestChanges );
		assertTrue( panel._bDoNotAddLinkingPhrases );
		assertEquals( 3, CMapEditPreferencesPanel._iFromPos.intValue() );
		assertEquals( 8, CMapEditPreferencesPanel._iToPos.intValue() );
		assertTrue( CMapEditPreferencesPanel._bAllowExplicitConnectionEndPointPlacement );

		// the key that OK writes wins over the older one
		panel = load( CMapEditPreferencesPanel.PREF_DONT_ADD_LINKING_PHRASES, "false",
			CMapEditPreferencesPanel.PREF_CONN_START_KNOB, "5",
			"editor.allow.other.than.default.connection.end.points", "false" );
		assertFalse( panel._bDoNotAddLinkingPhrases );
		// A plain number under the primary start key is used as the index as it stands.
		assertEquals( 5, CMapEditPreferencesPanel._iFromPos.intValue() );
	}

	@Test
	public void testNamedStylesAreHiddenOnlyBeforeTheFirstSavedMap() throws Exception
	{
		// With no settings the named styles stay hidden; once saved_one_map is true they are
		// shown.
		assertFalse( load()._bShowNamedStyles );
		assertTrue( load( "saved_one_map", "true" )._bShowNamedStyles );
	}
}
