package nlk.event.cmap;

import core.base.Module;

/**
* The text of a node (_ge) is being edited.
*/
public class CMapStartTextEditNodeEvt extends CMapChangedEvt
{
    public CMapStartTextEditNodeEvt( ) {
        super( );
    }
    
    public CMapStartTextEditNodeEvt( Module owner ) {
        super( owner );
    }
}
