package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

/**
* The user clicked in a map component; _ge is the entity under the mouse, if any.
*/
public class CMapMouseClickedEvt extends CMapEvt
{
    public CMapMouseClickedEvt( ) {
        super( );
    }
    
    public CMapMouseClickedEvt( Module owner ) {
        super( owner );
    }
    
    public MouseEvent _mevt = null;
}
