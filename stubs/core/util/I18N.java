// Stand-in for the module host's I18N: a module's texts from a ResourceBundle, formatted with
// MessageFormat when arguments are given.
package core.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18N
{
    public I18N( String bundleName ) {
        _bundle = ResourceBundle.getBundle( bundleName );
    }
    
    // The module's bundle is "<module's package>.encodings.<module's class>".
    public I18N( Object module ) {
        this( module.getClass( ).getPackage( ).getName( ) + ".encodings." + module.getClass( ).getSimpleName( ) );
    }
    
    public String getString( String key ) {
        return( _bundle.getString( key ) );
    }
    
    public String getString( String key, String[] args ) {
        return( MessageFormat.format( getString( key ), (Object[]) args ) );
    }
    
    protected ResourceBundle _bundle;
}
