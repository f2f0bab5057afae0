package nlk.event.cmap;

import core.base.Module;

/**
* An entity (_ge) was added to the map; the reply to CMapAddConceptEvt.
*/
public class CMapEntityAddedEvt extends CMapDSChangedEvt
{
    public CMapEntityAddedEvt( ) {
        super( );
    }
    
    public CMapEntityAddedEvt( Module owner ) {
        super( owner );
    }
}
