// Stand-in for the module host's parameters of a menu separator.
package core.base;

public class MenuSeparatorParams extends MenuItemParams
{
    public MenuSeparatorParams( int order ) {
        super( null, order, 0 );
    }
}
