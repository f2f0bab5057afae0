package nlk.event.cmap;

import core.base.Module;

/**
* The styles of an entity (_ge) were changed.
*/
public class CMapEntityStylesModifiedEvt extends CMapDSChangedEvt
{
    public CMapEntityStylesModifiedEvt( ) {
        super( );
    }
    
    public CMapEntityStylesModifiedEvt( Module owner ) {
        super( owner );
    }
}
