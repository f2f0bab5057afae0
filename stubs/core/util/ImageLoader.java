// Stand-in for the module host's image loader: the bytes behind a URL, and a module's own images,
// which lie in the "images" folder beside the module's class.
package core.util;

import core.exception.ImageNotFoundXcp;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader
{
    // Returns null when the URL cannot be read.
    public static byte[] returnImageData( URL url ) {
        try( InputStream in = url.openStream( ) ) {
            return( in.readAllBytes( ) );
        } catch( Exception ex ) {
            ex.printStackTrace( );
            return( null );
        }
    }
    
    public static byte[] getImageAsByteArray( Object module, String fileName ) throws ImageNotFoundXcp {
        URL url = module.getClass( ).getResource( "images/" + fileName );
        byte[] b = ( url == null ) ? null : returnImageData( url );
        if( b == null ) throw new ImageNotFoundXcp( fileName );
        return( b );
    }
}
