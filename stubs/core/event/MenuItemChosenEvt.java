// Stand-in for the module host's event of a menu item being chosen.
package core.event;

public class MenuItemChosenEvt extends MenuItemEvt
{
    public MenuItemChosenEvt( ) {
    }
    
    public MenuItemChosenEvt( String spec, Object container ) {
        super( spec, container );
    }
}
