package nlk.event.cmap;

import core.base.Module;

/**
* The selection of a map component changed.
*/
public class CMapEntitySelectionEvt extends CMapChangedEvt
{
    public CMapEntitySelectionEvt( ) {
        super( );
    }
    
    public CMapEntitySelectionEvt( Module owner ) {
        super( owner );
    }
}
