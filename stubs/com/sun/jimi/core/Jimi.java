// Stand-in for the Jimi image library (not served by any registry): reads an image of the given
// MIME type and makes a JPEG writer, both handing on to javax.imageio.
package com.sun.jimi.core;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Jimi
{
    public static Image getImage( InputStream in, String mimeType ) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType( mimeType );
        if( ! readers.hasNext( ) ) throw new IOException( "No image reader for " + mimeType );
        ImageReader reader = readers.next( );
        try( ImageInputStream iis = ImageIO.createImageInputStream( in ) ) {
            reader.setInput( iis );
            return( reader.read( 0 ) );
        } finally {
            reader.dispose( );
        }
    }
    
    // Only JPEG is written.
    public static JimiWriter createJimiWriter( String path ) {
        return( new JimiWriter( ) );
    }
}
