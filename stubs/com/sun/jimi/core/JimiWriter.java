// Stand-in for the Jimi image library's writer: writes its source image as a JPEG at the quality
// of its JPGOptions, handing on to javax.imageio.
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JimiWriter
{
    public void setOptions( JPGOptions options ) {
        _options = options;
    }
    
    public void setSource( Image image ) {
        _image = image;
    }
    
    public void putImage( String path ) throws IOException {
        // JPEG has no alpha, so the image is drawn onto an RGB one first.
        BufferedImage rgb = new BufferedImage( _image.getWidth( null ), _image.getHeight( null ), BufferedImage.TYPE_INT_RGB );
        rgb.createGraphics( ).drawImage( _image, 0, 0, java.awt.Color.WHITE, null );
        ImageWriter writer = ImageIO.getImageWritersByFormatName( "jpeg" ).next( );
        ImageWriteParam param = writer.getDefaultWriteParam( );
        param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
        param.setCompressionQuality( _options.getQuality( ) / 100f );
        try( OutputStream os = new FileOutputStream( path ); ImageOutputStream ios = ImageIO.createImageOutputStream( os ) ) {
            writer.setOutput( ios );
            writer.write( null, new IIOImage( rgb, null, null ), param );
        } finally {
            writer.dispose( );
        }
    }
    
    protected JPGOptions _options = new JPGOptions( );
    protected Image _image;
}
