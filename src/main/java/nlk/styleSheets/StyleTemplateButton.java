package nlk.styleSheets;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import nlk.base.StyleSheet;
import nlk.cmap.CMapEditPreferencesPanel;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import nlk.util.JFileChooserPlus;

/**
 * A button that shows the thumbnail of a style. In the default style selection mode it shows the
 * default style for new maps, and holds a style imported from a CXL file as the pending choice
 * (CMapEditPreferencesPanel._tempDefaultStyleSheet) until setSelectedAsDefault confirms it.
 */
public class StyleTemplateButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public enum StyleTemplateButtonMode
	{
		DEFAULT_STYLE_SELECTION
	}

	// The CXL file that the pending style came from
	protected File _importedFile = null;

	public StyleTemplateButton( StyleTemplateButtonMode mode )
	{
	}

	/**
	 * Shows the thumbnail of the current default style for new maps.
	 */
	public void updateStyleIcon()
	{
		setButtonIconFromSS( CMapCreationHelper.getDefaultStyleSheet() );
	}

	public void setButtonIconFromSS( StyleSheet ss )
	{
		setIcon( StyleSheetMod.getDefaultModule().getImageIconFromSS( ss ) );
	}

	/**
	 * Lets the user pick a CXL file; its style becomes the pending choice and is shown.
	 */
	public void importStyleSheet()
	{
		SysUtils.HandlePossibleJFileChooserBug();

		JFileChooser fc = new JFileChooser();
		if( StyleSheetMod._lastKnownDirectory != null )
			fc.setCurrentDirectory( new File( StyleSheetMod._lastKnownDirectory ) );
		fc.setDialogTitle( StyleSheetMod._i18n.getString( "Templates_Import_Dlg_Title" ) );
		fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fc.setFileFilter( new FileNameExtensionFilter( "StyleSheet (CXL)", "cxl" ) );

		if( JFileChooserPlus.showOpenDialog_onSwingThread( fc, this ) != JFileChooser.APPROVE_OPTION )
			return;

		File f = fc.getSelectedFile();
		StyleSheetMod._lastKnownDirectory = f.getParent();
		I18N i18n = new I18N( "nlk.cmap.encodings.CMapEditMod" );
		if( !f.exists() )
		{
			CoreOptionPane.showMessage( i18n.getString( "EditPref_No_Import_File_Selected_Title" ), i18n.getString( "EditPref_No_Import_File_Selected_Message" ), 1 );
			return;
		}

		StyleSheet ss = StyleSheetMod.getStyleSheetFromCXL( f );
		if( ss == null )
		{
			CoreOptionPane.showMessage( i18n.getString( "EditPref_Import_File_Invalid_Title" ), i18n.getString( "EditPref_Import_File_Invalid_Message" ), 1 );
			return;
		}

		CMapEditPreferencesPanel._tempDefaultStyleSheet = ss;
		_importedFile = f;
		setButtonIconFromSS( ss );
	}

	/**
	 * @return true when no imported style is pending
	 */
	public boolean defaultSelected()
	{
		return CMapEditPreferencesPanel._tempDefaultStyleSheet == null;
	}

	/**
	 * Makes the pending style the default for new maps and records its file in the settings.
	 */
	public void setSelectedAsDefault()
	{
		StyleSheet ss = CMapEditPreferencesPanel._tempDefaultStyleSheet;
		if( ss == null )
			return;

		StyleSheetMod.setDefaultStyleSheet( ss );
		CMapEditPreferencesPanel._defaultStyleSheet = ss;
		CMapEditPreferencesPanel._tempDefaultStyleSheet = null;

		CMapSettings pref = (CMapSettings)StyleSheetMod.getDefaultModule()._core.getAppSettings();
		if( pref != null )
			pref.put( CMapEditPreferencesPanel.PREF_DEFAULT_STYLE_SHEET, _importedFile.getPath() );
	}
}
