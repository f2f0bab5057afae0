package nlk.event.cmap;

import core.base.Module;

/**
* Entities of the map were moved.
*/
public class CMapEntityLocationModifiedEvt extends CMapDSChangedEvt
{
    public CMapEntityLocationModifiedEvt( Module owner ) {
        super( owner );
    }
}
