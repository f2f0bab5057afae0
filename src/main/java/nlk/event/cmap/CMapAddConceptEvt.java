package nlk.event.cmap;

import core.base.Module;

/**
* Asks the editor to add the concept _ge to the map.
*/
public class CMapAddConceptEvt extends CMapEvt
{
    public CMapAddConceptEvt( ) {
        super( );
    }
    
    public CMapAddConceptEvt( Module owner ) {
        super( owner );
    }
}
