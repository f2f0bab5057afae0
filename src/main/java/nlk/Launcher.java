package nlk;

import core.base.Core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.StyleSheet;
import nlk.bigNodes.BigNodesMod;
import nlk.cmap.CMapEditMod;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.styleSheets.StyleSheetMod;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import nlk.xml.CXLImporter;

/**
* The program's start: reads the settings of the working directory, starts the modules and opens a
* map window for each CXL file named (with --view before them, a plain view); with none, a new map.
*/
public class Launcher
{
    public static void main( String[] args ) throws Exception {
        Core core = new Core( new CMapSettings( System.getProperty( "user.dir" ) ) );
        CMapEditMod editMod = new CMapEditMod( );
        core.addModule( editMod );
        core.addModule( new BigNodesMod( ) );
        core.addModule( new StyleSheetMod( ) );
        core.addModule( new FolderBrowserMod( ) );
        core.start( );
        
        boolean bView = false;
        int nOpened = 0;
        for( String arg : args ) {
            if( arg.equals( "--view" ) ) {
                bView = true;
                continue;
            }
            ConceptMap map;
            InputStream in = new FileInputStream( arg );
            try {
                map = CXLImporter.getDecodedMap( in );
            } finally {
                in.close( );
            }
            if( map == null ) {
                System.err.println( "Not a CXL map: " + arg );
                continue;
            }
            if( bView ) editMod.openMapView( map, new File( arg ).getName( ) );
            else editMod.openMap( map, new File( arg ).getName( ) );
            nOpened++;
        }
        if( nOpened == 0 ) {
            ConceptMap map = new ConceptMap( );
            // a new map starts with the default style for new maps
            StyleSheet ss = (StyleSheet) CMapCreationHelper.getDefaultStyleSheet( ).copyForGUICutCopyPaste( null );
            ss.clearName( );
            new GraphicalConceptMap( map ).setStyleSheet( ss );
            editMod.openMap( map, editMod._i18N.getString( "New_Map_Title" ) );
        }
    }
}
