// Stand-in for the module host's system helpers: key codes and key strokes from their texts, the
// menu short-cut mask, the operating system and the screen that holds a point.
package core.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import javax.swing.KeyStroke;

public class SysUtils
{
    // "B" gives KeyEvent.VK_B; an empty or unknown text gives 0.
    public static int getKeyCode( String keyText ) {
        KeyStroke ks = getKeyStroke( keyText.toUpperCase( ) );
        return( ks == null ? 0 : ks.getKeyCode( ) );
    }
    
    // A text such as "meta B"; an empty text gives null.
    public static KeyStroke getKeyStroke( String keyText ) {
        return( keyText.trim( ).length( ) == 0 ? null : KeyStroke.getKeyStroke( keyText ) );
    }
    
    public static int metaMask( ) {
        return( Toolkit.getDefaultToolkit( ).getMenuShortcutKeyMaskEx( ) );
    }
    
    // 4 on a Mac, 1 on Windows, 2 elsewhere.
    public static int currentOS( ) {
        String os = System.getProperty( "os.name" ).toLowerCase( );
        return( os.startsWith( "mac" ) ? 4 : os.startsWith( "windows" ) ? 1 : 2 );
    }
    
    // Works around a file chooser fault of older Java versions; the Java this runs on has none.
    public static void HandlePossibleJFileChooserBug( ) {
    }
    
    // The screen whose bounds hold the point, else the default screen.
    public static ScreenInfo getScreenContaining( Point p ) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment( );
        GraphicsConfiguration gc = ge.getDefaultScreenDevice( ).getDefaultConfiguration( );
        for( GraphicsDevice gd : ge.getScreenDevices( ) ) {
            if( gd.getDefaultConfiguration( ).getBounds( ).contains( p ) ) gc = gd.getDefaultConfiguration( );
        }
        Rectangle r = gc.getBounds( );
        Insets i = Toolkit.getDefaultToolkit( ).getScreenInsets( gc );
        return( new ScreenInfo( new Rectangle( r.x + i.left, r.y + i.top, r.width - i.left - i.right, r.height - i.top - i.bottom ) ) );
    }
}
