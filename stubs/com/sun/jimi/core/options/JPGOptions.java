// Stand-in for the Jimi image library's JPEG options: the quality, 0 to 100.
package com.sun.jimi.core.options;

public class JPGOptions
{
    public void setQuality( int quality ) {
        _quality = quality;
    }
    
    public int getQuality( ) {
        return( _quality );
    }
    
    protected int _quality = 75;
}
