package nlk.event.cmap;

import core.base.Module;

import java.awt.dnd.DropTargetDropEvent;

import nlk.util.CMapComponent;

/**
* Something from outside the map was dropped on the map component _cmc, over the entity _ge.
*/
public class CMapDroppedObjectEvt extends CMapEvt
{
    public CMapDroppedObjectEvt( ) {
        super( );
    }
    
    public CMapDroppedObjectEvt( Module owner ) {
        super( owner );
    }
    
    public DropTargetDropEvent _dtde = null;
    public CMapComponent _cmc = null;
}
