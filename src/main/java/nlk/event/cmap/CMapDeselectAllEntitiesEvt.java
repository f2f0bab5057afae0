package nlk.event.cmap;

import core.base.Module;

/**
* Asks the editor to clear the selection of the map component.
*/
public class CMapDeselectAllEntitiesEvt extends CMapEvt
{
    public CMapDeselectAllEntitiesEvt( ) {
        super( );
    }
    
    public CMapDeselectAllEntitiesEvt( Module owner ) {
        super( owner );
    }
}
