package nlk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
* The program's settings: the keys and values of the settings file in the working directory. The
* first time, before that file exists, the values come from the default settings that ship with
* the program. Each change is saved back to the file.
*/
public class CMapSettings
{
    public CMapSettings( String workingDirectory ) throws IOException {
        _workingDirectory = workingDirectory;
        _configFile = new File( workingDirectory, CONFIG_FILE_NAME ).getPath( );
        File f = new File( _configFile );
        InputStream in = f.exists( ) ? new FileInputStream( f ) :
          CMapSettings.class.getResourceAsStream( CONFIG_FILE_NAME );
        if( in == null ) return;
        try {
            _props.load( in );
        } finally {
            in.close( );
        }
    }
    
    public Object get( Object key ) {
        return( _props.get( key ) );
    }
    
    public Object put( String key, Object value ) {
        Object old = _props.put( key, value );
        save( );
        return( old );
    }
    
    public Object remove( String key ) {
        Object old = _props.remove( key );
        save( );
        return( old );
    }
    
    public String getConfigFile( ) {
        return( _configFile );
    }
    
    public String getWorkingDirectory( ) {
        return( _workingDirectory );
    }
    
    protected void save( ) {
        // the file holds text, so every value is written as its string
        Properties p = new Properties( );
        for( Map.Entry e : _props.entrySet( ) )
            p.put( e.getKey( ).toString( ), String.valueOf( e.getValue( ) ) );
        try {
            OutputStream out = new FileOutputStream( _configFile );
            try {
                p.store( out, null );
            } finally {
                out.close( );
            }
        } catch( IOException ex ) {
            ex.printStackTrace( );
        }
    }
    
    public static final String CONFIG_FILE_NAME = "settings.properties";
    protected Properties _props = new Properties( );
    protected String _configFile;
    protected String _workingDirectory;
}
