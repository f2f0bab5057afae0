// Stand-in for the module host's menu item event: the item's spec and the window or popup it is in.
package core.event;

import core.base.BaseEvt;

public class MenuItemEvt extends BaseEvt
{
    public MenuItemEvt( ) {
    }
    
    public MenuItemEvt( String spec, Object container ) {
        menuSpec = spec;
        menuContainer = container;
    }
    
    public String menuSpec;
    public Object menuContainer;
}
