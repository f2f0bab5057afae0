package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

import nlk.base.GraphicalEntity;

/**
* The user dropped the dragged entity _ge; _geDropTarget is the node under the drop point, if any.
*/
public class CMapDroppedEntityEvt extends CMapEvt
{
    public CMapDroppedEntityEvt( ) {
        super( );
    }
    
    public CMapDroppedEntityEvt( Module owner ) {
        super( owner );
    }
    
    public MouseEvent _mevt = null;
    public GraphicalEntity _geDropTarget = null;
}
