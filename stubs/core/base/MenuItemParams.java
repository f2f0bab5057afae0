// Stand-in for the module host's menu item parameters: text, order, mnemonic and short-cut key.
package core.base;

import javax.swing.KeyStroke;

public class MenuItemParams
{
    public MenuItemParams( String text, int order, int mnemonic, KeyStroke keyStroke ) {
        _text = text;
        _order = order;
        _mnemonic = mnemonic;
        _keyStroke = keyStroke;
    }
    
    public MenuItemParams( String text, int order, int mnemonic ) {
        this( text, order, mnemonic, null );
    }
    
    public MenuItemParams( String text, int order, KeyStroke keyStroke ) {
        this( text, order, 0, keyStroke );
    }
    
    public MenuItemParams( String text, int order ) {
        this( text, order, 0, null );
    }
    
    protected String _text;
    protected int _order;
    protected int _mnemonic;
    protected KeyStroke _keyStroke;
}
