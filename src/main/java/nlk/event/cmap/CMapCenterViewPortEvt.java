package nlk.event.cmap;

import core.base.Module;

import nlk.util.CMapComponent;

/**
* Asks the editor to scroll the map component so that the map point (_x, _y) is in the centre.
*/
public class CMapCenterViewPortEvt extends CMapEvt
{
    public CMapCenterViewPortEvt( ) {
        super( );
    }
    
    public CMapCenterViewPortEvt( Module owner, CMapComponent cmapComp, int x, int y ) {
        super( owner );
        _cmapComp = cmapComp;
        _x = x;
        _y = y;
    }
    
    public int _x = 0;
    public int _y = 0;
}
