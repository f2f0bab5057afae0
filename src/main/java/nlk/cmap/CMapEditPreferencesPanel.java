/*
 * Preference panel for the concept-map editor that moves editor settings between the application's
 * CMapSettings, the fields of this class and Swing controls. The constructor calls loadSettings
 * before initPanel, so the controls start out showing the loaded values. Each time the dialog
 * opens, initializeValues copies the fields back into the controls. okSelected compares each
 * control with its field and, only when they differ, updates the field, pushes the value to
 * CMapComponent or StyleSheetMod and stores it in the settings. The default style sheet works
 * differently: the revert button only sets a flag, and okSelected acts on it later. Several fields
 * are static, so every instance shares them.
 */
package nlk.cmap;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.StyleSheet;
import nlk.profile.ProfilePanel;
import nlk.styleSheets.StyleSheetMod;
import nlk.styleSheets.StyleTemplateButton;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import nlk.xml.CXLImporter;

public class CMapEditPreferencesPanel extends ProfilePanel implements ActionListener
{
	private static final long serialVersionUID = 122456670L;

	/**
	 * Supplies the settings (through _core) and the localized strings. initPanel and
	 * getCmapToolsDefaultStyleSheet use it without a null check, so the constructor needs a
	 * non-null module.
	 */
	protected CMapEditMod _editMod = null;
	
	/**
	 * okSelected writes values under these keys. loadSettings reads them first and falls back to
	 * older key names when they are absent. PREF_DEFAULT_STYLE_SHEET is only ever removed here,
	 * when a revert is confirmed.
	 */
	public static final String PREF_DEFAULT_STYLE_SHEET = "editor.default.style.sheet";
	public static final String PREF_SHOW_RESIZE_KNOB = "editor.show.resize.knob";
	public static final String PREF_SHOW_NAMED_STYLES = "editor.show.named.styles.in.style.palette";
	public static final String PREF_USE_LATEST_CHANGES = "editor.use.latest.changes";
	public static final String PREF_DONT_ADD_LINKING_PHRASES = "editor.do.not.add.linking.phrases";
	public static final String PREF_CONN_START_KNOB = "editor.connection.start.knob";
	public static final String PREF_CONN_END_KNOB = "editor.connection.end.knob";
	
	// Preferences (actual model values) that are held outside the actual Dialog UI
	public static StyleSheet _defaultStyleSheet = null;
	/**
	 * Last committed values. okSelected compares the controls against these to decide what to
	 * write, so they must stay in step with what is stored.
	 */
	public Boolean _bAllowResizingOfNodes = true;
	public Boolean _bUseLatestChanges = true;
	public Boolean _bShowNamedStyles = true;
	public Boolean _bDoNotAddLinkingPhrases = false;
	/**
	 * Index into the nine-entry position list built in initPanel. It is static, so it is shared
	 * across instances, and it is mirrored into CMapComponent._iFromPos. The value is passed
	 * straight to setSelectedIndex, so it must lie in 0..8, or JComboBox throws
	 * IllegalArgumentException.
	 */
	public static Integer _iFromPos = 0;
	public static Integer _iToPos = 0;
    /**
     * No control edits this. It is only read from settings and then pushed to
     * CMapComponent.setDrawNodeCtrlPts.
     */
    public static Boolean _bAllowExplicitConnectionEndPointPlacement = false;
	
	// Working variables for storing the temp values of the default style sheet
	public static StyleSheet _tempDefaultStyleSheet = null;
	/**
	 * Set by the revert button and consumed by okSelected. loadSettings and initializeValues clear
	 * it, so a revert that was cancelled is not carried into the next opening of the dialog.
	 */
	protected boolean _bDefaultStyleReverted = false;
	
	// Swing UI Components
	protected StyleTemplateButton _btnDefaultStyleSheetSelection = null;
	protected JCheckBox _jcbAllowResizingOfNodes;
	protected JCheckBox _jcbAddLinkingPhrases;
	protected JCheckBox _jcbShowNamedStyles;
	protected JCheckBox _jcbUseLatestChanges;
	protected JComboBox _jcmbFromPos;
	protected JComboBox _jcmbToPos;

	public CMapEditPreferencesPanel( CMapEditMod editMod )
	{
		// Order matters: initPanel builds the checkboxes and combos from the fields that
		// loadSettings has just filled.
		_editMod = editMod;
		loadSettings();
		initPanel();

		// Runs even when loadSettings returned early or found no key, so CMapComponent always
		// matches the current static flag, which starts out false.
		CMapComponent.setDrawNodeCtrlPts( _bAllowExplicitConnectionEndPointPlacement );
	}
	
	/**
	 * Returns false when there is no module or no settings, and true otherwise. For each value it
	 * tries the current key, then a legacy key. When both are missing, the field keeps its current
	 * value.
	 */
	public boolean loadSettings()
	{
		if( _editMod == null )
			return false;
		
		// Always start with the default stylesheet
		_defaultStyleSheet = CMapCreationHelper.getDefaultStyleSheet();
		// Drops any pending revert or temporary sheet from an earlier session.
		_tempDefaultStyleSheet = null;
		_bDefaultStyleReverted = false;
		
		CMapSettings pref = (CMapSettings)_editMod._core.getAppSettings();
		
		if (pref!= null)
		{
			String sResizeNodes = (String)pref.get( PREF_SHOW_RESIZE_KNOB );
			if( sResizeNodes == null )
				sResizeNodes = (String)pref.get( "editor.nodes.resizable" );
			
			if( sResizeNodes != null )
			{
				// Any text except "false" (in any case) enables resizing. For example, "no" gives
				// true. The other flags below are true only when the trimmed, lowercased text is
				// "true", so "yes" gives false.
				_bAllowResizingOfNodes = !sResizeNodes.equalsIgnoreCase( "false" );
				CMapComponent.setAllowResizingNodes( _bAllowResizingOfNodes );
			}
			
			String sShowNamedStyles = (String)pref.get( PREF_SHOW_NAMED_STYLES );
			if( sShowNamedStyles != null )
			{
				_bShowNamedStyles = sShowNamedStyles.trim().toLowerCase().equals( "true" );
			}
			else
			{
				if( pref.get( "saved_one_map" )== null ) // 1st time: do not show named styles
					_bShowNamedStyles = false;
			}
				
			String sUseLatestChanges = (String)pref.get( PREF_USE_LATEST_CHANGES );
			if( sUseLatestChanges == null )
				sUseLatestChanges = (String)pref.get( "editor.store.style.changes" );
				
			if( sUseLatestChanges != null )
			{
				_bUseLatestChanges = sUseLatestChanges.trim().toLowerCase().equals( "true" );
			}

			String sDoNotAddLinkingPhrases = (String)pref.get( PREF_DONT_ADD_LINKING_PHRASES );
			if( sDoNotAddLinkingPhrases == null )
				sDoNotAddLinkingPhrases = (String)pref.get( "editor.dont.add.linkingphrases" );
			
			if( sDoNotAddLinkingPhrases != null )
			{
				_bDoNotAddLinkingPhrases = sDoNotAddLinkingPhrases.trim().toLowerCase().equals( "true" );
			}
			
			String sDefToPnt = (String)pref.get( PREF_CONN_END_KNOB );
			if( sDefToPnt == null )
				sDefToPnt = (String)pref.get( "editor.default.connection.end.point" );
			
			if( sDefToPnt != null )
			{
			    // okSelected stores these positions as the combo index in decimal text.
			    // getAlignment turns the stored text back into the index.
			    _iToPos = CXLImporter.getAlignment( sDefToPnt );
			    CMapComponent._iToPos = _iToPos;
			}
			
			String sDefFromPnt = (String)pref.get( PREF_CONN_START_KNOB );
	        if( sDefFromPnt == null )
	            sDefFromPnt = (String)pref.get( "editor.default.connection.start.point" );
				
			if( sDefFromPnt != null )
			{
			    _iFromPos = CXLImporter.getAlignment( sDefFromPnt );
	            CMapComponent._iFromPos = _iFromPos;
			}
			
			// This setting has a single key with no legacy fallback and no control on the panel.
			String sAllowExplicit = (String)pref.get( "editor.allow.other.than.default.connection.end.points" );
			if( sAllowExplicit != null )
			{
			    _bAllowExplicitConnectionEndPointPlacement = sAllowExplicit.trim().toLowerCase().equals( "true" );
			    CMapComponent.setDrawNodeCtrlPts( _bAllowExplicitConnectionEndPointPlacement );
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the map's first graphical representation, so a non-null map needs at least one; an
	 * empty enumeration throws NoSuchElementException. Returns null for a null map or when that
	 * representation has no base style sheet. When a latest-changes sheet exists, the result of
	 * mergeWithParent is used instead, renamed "_Default_".
	 */
	protected StyleSheet getDefaultStyleSheetFromCmap( ConceptMap map )
	{
		StyleSheet ss = null;
		if( map != null )
		{
			GraphicalConceptMap graphMap = (GraphicalConceptMap)map.getGraphicalRepRefs().nextElement();
			StyleSheet ssBasic = graphMap.getStyleSheet();
			StyleSheet ssLatest = graphMap.getLatestChangesStyleSheet();
			if( ssBasic != null )
			{
				if( ssLatest != null )
				{
					// Merge the latest changes into a single default style sheet
					ss = ssLatest.mergeWithParent();
					ss.setName( "_Default_" );
				}
				else
					ss = ssBasic;
			}
		}
		
		return ss;
	}
	
	/**
	 * Refreshes the controls from the committed fields and reloads the current default style
	 * sheet. It also discards any revert left from a cancelled session and updates the button icon
	 * to match.
	 */
	@Override
	public void initializeValues( CoreDialog dialog )
	{
		_jcbShowNamedStyles.setSelected( _bShowNamedStyles.booleanValue() );
		_jcbUseLatestChanges.setSelected( _bUseLatestChanges.booleanValue() );
		_jcmbFromPos.setSelectedIndex( _iFromPos );
		_jcmbToPos.setSelectedIndex( _iToPos );
		_jcbAddLinkingPhrases.setSelected( !_bDoNotAddLinkingPhrases.booleanValue() );
		_jcbAllowResizingOfNodes.setSelected( _bAllowResizingOfNodes.booleanValue() );
		
		_defaultStyleSheet = CMapCreationHelper.getDefaultStyleSheet();
		_tempDefaultStyleSheet = null;
		_bDefaultStyleReverted = false;		
		_btnDefaultStyleSheetSelection.updateStyleIcon();
	}

	/**
	 * Builds the built-in style sheet from the defaults of six graphical element types. If
	 * "editor.default.stylesheet.cxl" names a file, that file is resolved against the config
	 * file's directory. The file's map can then replace the built-in sheet. If the file is
	 * missing, unreadable or yields no sheet, the built-in sheet is returned.
	 */
	protected StyleSheet getCmapToolsDefaultStyleSheet()
	{
		StyleSheet ss = new StyleSheet();
		ss.setName( "Default" );

		// Load default style attrs
		GraphicalConcept.addDefaultStyles( ss );
		GraphicalConceptMap.addDefaultStyles( ss );
		GraphicalConnection.addDefaultStyles( ss );
		GraphicalLinkingPhrase.addDefaultStyles( ss );
		GraphicalResourceGroup.addDefaultStyles( ss );
		GraphicalResourceLink.addDefaultStyles( ss );

		// Get the styleSheet defined in the config file, if any
		CMapSettings pref = (CMapSettings)_editMod._core.getAppSettings();
		if( pref == null )
			return ss;

		String sDefaultFile = (String)pref.get( "editor.default.stylesheet.cxl" );
		if( sDefaultFile != null )
		{
			sDefaultFile = sDefaultFile.trim();

			// Get the root directory and the default template
			File fRootDir = new File(pref.getConfigFile()).getParentFile();
			File listFile = new File( fRootDir, sDefaultFile );

			if( listFile.exists())
			{
				System.out.println("Need to load the StyleSheet from : "+listFile.getPath());
				// try-with-resources closes the stream whether decoding succeeds or throws.
				try( FileInputStream fis = new FileInputStream(listFile) )
				{
					ConceptMap map = CXLImporter.getDecodedMap( fis );
					
					StyleSheet ssTmp = getDefaultStyleSheetFromCmap( map );
					if( ssTmp != null )
						ss = ssTmp;
				}
				catch( FileNotFoundException ex )
				{
					// ignore
				}
				catch( Exception ex )
				{
					System.out.println("Failed to load Default StyleSheet from: "+listFile.getPath());
					ex.printStackTrace();
				}
			}
		}
		
		return ss;
	}

	/**
	 * Always returns null. Without settings it does nothing at all, and a pending revert flag
	 * stays set.
	 */
	@Override
	public ModuleEvt okSelected( CoreDialog dialog ) 
		throws Exception 
	{
		CMapSettings pref = (CMapSettings)_editMod._core.getAppSettings();
		if( pref != null )
		{
			// A confirmed revert removes the stored default, rebuilds the built-in sheet and
			// installs it through StyleSheetMod. The selection held in the button is not committed
			// in this case.
			if( _bDefaultStyleReverted )
			{
				_bDefaultStyleReverted = false;
				pref.remove( PREF_DEFAULT_STYLE_SHEET );
	            _defaultStyleSheet = getCmapToolsDefaultStyleSheet();
	            StyleSheetMod.setDefaultStyleSheet( _defaultStyleSheet );
			}
			else if( _btnDefaultStyleSheetSelection.defaultSelected() )
			{
				// Do nothing: Same selection as default
			}
			else // Confirm in OK the selection
			{
				// Commits the sheet chosen or imported in the button as the new default.
				_btnDefaultStyleSheetSelection.setSelectedAsDefault();
			}
			
			if( _jcbShowNamedStyles.isSelected() != _bShowNamedStyles.booleanValue() )
			{
				_bShowNamedStyles = _jcbShowNamedStyles.isSelected();
				pref.put( PREF_SHOW_NAMED_STYLES, _bShowNamedStyles.toString() );
				StyleSheetMod.setNamedStylesVisible( _bShowNamedStyles.booleanValue() );
			}
			
			if( _jcbUseLatestChanges.isSelected() != _bUseLatestChanges.booleanValue() )
			{
				_bUseLatestChanges = _jcbUseLatestChanges.isSelected(); 
				pref.put( PREF_USE_LATEST_CHANGES, _bUseLatestChanges.toString() );
			}
			
			// Stores the index as text. For example, choosing "Right" stores "3".
			if( _jcmbFromPos.getSelectedIndex() != _iFromPos.intValue() )
			{
				_iFromPos = _jcmbFromPos.getSelectedIndex();
                CMapComponent._iFromPos = _iFromPos;
				pref.put( PREF_CONN_START_KNOB, _iFromPos.toString() );
			}
			
			if( _jcmbToPos.getSelectedIndex() != _iToPos.intValue() )
			{
				_iToPos = _jcmbToPos.getSelectedIndex();
                CMapComponent._iToPos = _iToPos;
				pref.put( PREF_CONN_END_KNOB, _iToPos.toString() );
			}

			// The checkbox means "add" and the field means "do not add", so equal values signal a
			// change. Example: the field is false and the box is unchecked, so false == false; the
			// field becomes true and "true" is stored.
			if( _jcbAddLinkingPhrases.isSelected() == _bDoNotAddLinkingPhrases.booleanValue() )
			{
				_bDoNotAddLinkingPhrases = !_jcbAddLinkingPhrases.isSelected(); 
				pref.put( PREF_DONT_ADD_LINKING_PHRASES, _bDoNotAddLinkingPhrases.toString() );
			}
			
			if( _jcbAllowResizingOfNodes.isSelected() != _bAllowResizingOfNodes.booleanValue() )
			{
				_bAllowResizingOfNodes = _jcbAllowResizingOfNodes.isSelected();
				CMapComponent.setAllowResizingNodes( _bAllowResizingOfNodes );
				pref.put( PREF_SHOW_RESIZE_KNOB, _bAllowResizingOfNodes.toString() );
			}			
		}
		return null;
	}

	/**
	 * Stacks three titled panels vertically: style, connection points and other options. One
	 * GridBagConstraints object is reused throughout, so each panel resets gridx, gridy, gridwidth
	 * and weightx before adding to it.
	 */
	private void initPanel()
	{
		Box b;

		b = Box.createVerticalBox();

		JPanel jpStyle = new JPanel( new GridBagLayout() );
		jpStyle.setBorder( BorderFactory.createTitledBorder( _editMod._i18N.getString("EditPref_Style_Title") ) );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets( 0, 5, 5, 0 );

		_btnDefaultStyleSheetSelection = new StyleTemplateButton( StyleTemplateButton.StyleTemplateButtonMode.DEFAULT_STYLE_SELECTION );
		jpStyle.add( _btnDefaultStyleSheetSelection, gbc );
		gbc.gridx++;
		
		JButton jb = new JButton( _editMod._i18N.getString("EditPref_DefStyle_Import") );
		jb.setActionCommand( "import_style" );
		jb.addActionListener( this );
		jpStyle.add( jb, gbc );
		gbc.gridx++;
		
		jb = new JButton( _editMod._i18N.getString("EditPref_DefStyle_Revert") );
		jb.setActionCommand( "revert_style" );
		jb.addActionListener( this );
		// The last button takes all extra width, which keeps the three style controls packed to
		// the left.
		gbc.weightx = 1.0;
		jpStyle.add( jb, gbc );

		gbc.weightx = 0;
		gbc.gridy++;
		gbc.gridx = 0;
		// REMAINDER makes each checkbox span the whole row below the buttons.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		
		_jcbShowNamedStyles = new JCheckBox( _editMod._i18N.getString("EditPref_ShowNamedStylesInStylePalette"), _bShowNamedStyles.booleanValue() );
		jpStyle.add( _jcbShowNamedStyles, gbc );

		gbc.gridy++;
		_jcbUseLatestChanges = new JCheckBox( _editMod._i18N.getString("EditPref_UseLastestStyleChanges"), _bUseLatestChanges.booleanValue() );
		jpStyle.add( _jcbUseLatestChanges, gbc );
		
		b.add( jpStyle );
		b.add( Box.createVerticalStrut( 10 ) );

		JPanel p = new JPanel( new GridBagLayout() );
		p.setBorder( BorderFactory.createTitledBorder( _editMod._i18N.getString("EditPref_ConOptions_Title") ) );
		
		JLabel jl;
		
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.gridy = 0;
		gbc.gridx = 0;
		// The order of this array gives each stored index its meaning: 0 Center, 1 Top, 2 Top
		// Right, and so on clockwise to 8 Top Left. Both combos share it.
		String[] s = { _editMod._i18N.getString("EditPref_Center"), _editMod._i18N.getString("EditPref_Top"), 
			_editMod._i18N.getString("EditPref_Top_Right"), _editMod._i18N.getString("EditPref_Right"), _editMod._i18N.getString("EditPref_Bottom_Right"), 
			_editMod._i18N.getString("EditPref_Bottom"), _editMod._i18N.getString("EditPref_Bottom_Left"), _editMod._i18N.getString("EditPref_Left"), 
			_editMod._i18N.getString("EditPref_Top_Left") };
		jl = new JLabel( _editMod._i18N.getString("EditPref_Conn_Start_Point") );
		p.add( jl, gbc );
		
		_jcmbFromPos = new JComboBox( s );
		_jcmbFromPos.setSelectedIndex( _iFromPos );
		gbc.gridx++;
		p.add( _jcmbFromPos, gbc );

		gbc.gridy++;
		gbc.gridx = 0;
		jl = new JLabel( _editMod._i18N.getString("EditPref_Conn_End_Point") );
		p.add( jl, gbc );

		_jcmbToPos = new JComboBox( s );
		_jcmbToPos.setSelectedIndex( _iToPos );
		// Only the end-point combo gets the extra width, so the two combos can differ in size.
		gbc.weightx = 1.0;
		gbc.gridx++;
		p.add( _jcmbToPos, gbc );
		
		b.add( p );
		b.add( Box.createVerticalStrut( 10 ) );

		p = new JPanel( new GridBagLayout() );
		p.setBorder( BorderFactory.createTitledBorder( _editMod._i18N.getString("EditPref_OtherOptions_Title") ) );

		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.gridy = 0;
		gbc.gridx = 0;
		
		// The linking phrase checkbox is created but not added to the panel
		_jcbAddLinkingPhrases =  new JCheckBox( _editMod._i18N.getString("EditPref_Add_Linking_Phrases_Between_Concepts"), !_bDoNotAddLinkingPhrases.booleanValue() );
		_jcbAllowResizingOfNodes =  new JCheckBox( _editMod._i18N.getString("EditPref_Allow_Nodes_To_Be_Manually_Resized"), _bAllowResizingOfNodes.booleanValue() );
		p.add( _jcbAllowResizingOfNodes, gbc );
		
		b.add( p );
		
		setLayout( new BorderLayout() );
		add( b );
	}
	
	/**
	 * Import is delegated to the button. Revert only shows a preview of the built-in sheet on the
	 * button and sets the flag; nothing is saved until OK.
	 */
	@Override
	public void actionPerformed( ActionEvent ev )
	{
		if( ev.getActionCommand().equals( "import_style" ) )
		{
			_btnDefaultStyleSheetSelection.importStyleSheet();			
		}
		else if( ev.getActionCommand().equals( "revert_style" ) )
		{
			_bDefaultStyleReverted = true;
			_tempDefaultStyleSheet = null;
			
			// The built-in sheet is rebuilt here just for the icon. okSelected rebuilds it again
			// when it commits the revert.
			StyleSheet ss = getCmapToolsDefaultStyleSheet();
			_btnDefaultStyleSheetSelection.setButtonIconFromSS( ss );
		}		
	}
	
	protected static String _lastKnownDirectory = null;
}
