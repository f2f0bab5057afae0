package nlk.cmap;

import core.base.CoreWnd;

import javax.swing.JScrollPane;

import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
* The map window: a window of type CMapWnd that shows one map in a scroll pane.
*/
public class CMapWnd extends CoreWnd implements CMapComponentWndInterface
{
    public CMapWnd( CMapEditMod editMod, GraphicalConceptMap gcm, String title ) {
        super( editMod._core, CMapEditMod.WND_TYPE );
        _cmapComp = new CMapComponent( editMod, gcm );
        getContentPane( ).add( new JScrollPane( _cmapComp ) );
        setTitle( title );
        setSize( 900, 650 );
    }
    
    public CMapComponent getCMapComponentInFocus( ) {
        return( _cmapComp );
    }
    
    protected CMapComponent _cmapComp;
}
