package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
* The user started to drag the entities of _vEntities in a map component.
*/
public class CMapDraggingVectorOfEntitiesEvt extends CMapDraggingEntityEvt
{
    public CMapDraggingVectorOfEntitiesEvt( Module owner ) {
        super( owner );
    }
    
    public Vector _vEntities = null;
}
