package nlk.event.cmap;

import core.base.Module;

/**
* An entity (_ge) was deleted from the map.
*/
public class CMapEntityDeletedEvt extends CMapDSChangedEvt
{
    public CMapEntityDeletedEvt( ) {
        super( );
    }
    
    public CMapEntityDeletedEvt( Module owner ) {
        super( owner );
    }
}
