// Stand-in for the module host's parameters of a check box menu item.
package core.base;

public class MenuCheckBoxParams extends MenuItemParams
{
    public MenuCheckBoxParams( String text, int order, int mnemonic, boolean checked ) {
        super( text, order, mnemonic );
        _checked = checked;
    }
    
    protected boolean _checked;
}
