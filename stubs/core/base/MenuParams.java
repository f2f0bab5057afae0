// Stand-in for the module host's parameters of a menu that holds other items (a submenu).
package core.base;

public class MenuParams extends MenuItemParams
{
    public MenuParams( String text, int order, int mnemonic ) {
        super( text, order, mnemonic );
    }
}
