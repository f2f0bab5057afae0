package nlk.event.cmap;

import core.base.Module;

/**
* A change in a map that the views and the menus follow.
*/
public class CMapChangedEvt extends CMapEvt
{
    public CMapChangedEvt( ) {
        super( );
    }
    
    public CMapChangedEvt( Module owner ) {
        super( owner );
    }
}
