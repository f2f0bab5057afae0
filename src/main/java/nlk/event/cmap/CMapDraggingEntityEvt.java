package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

/**
* The user started to drag the entity _ge in a map component.
*/
public class CMapDraggingEntityEvt extends CMapEvt
{
    public CMapDraggingEntityEvt( ) {
        super( );
    }
    
    public CMapDraggingEntityEvt( Module owner ) {
        super( owner );
    }
    
    public MouseEvent _mevt = null;
}
