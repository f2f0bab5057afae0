package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
* The user dropped the dragged entities of _vEntities.
*/
public class CMapDroppedVectorOfEntitiesEvt extends CMapDroppedEntityEvt
{
    public CMapDroppedVectorOfEntitiesEvt( Module owner ) {
        super( owner );
    }
    
    public Vector _vEntities = null;
}
