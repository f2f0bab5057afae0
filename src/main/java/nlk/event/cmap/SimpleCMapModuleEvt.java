package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

import nlk.util.SimpleCMapComp;

/**
* The mouse was pressed in a plain map view _scmap; _ge is the entity under the mouse, if any.
*/
public class SimpleCMapModuleEvt extends CMapEvt
{
    public SimpleCMapModuleEvt( ) {
        super( );
    }
    
    public SimpleCMapModuleEvt( Module owner ) {
        super( owner );
    }
    
    public MouseEvent _mevt = null;
    public SimpleCMapComp _scmap = null;
}
