package nlk.event.cmap;

import core.base.Module;

/**
* The map's content (its data set) changed.
*/
public class CMapDSChangedEvt extends CMapChangedEvt
{
    public CMapDSChangedEvt( ) {
        super( );
    }
    
    public CMapDSChangedEvt( Module owner ) {
        super( owner );
    }
}
