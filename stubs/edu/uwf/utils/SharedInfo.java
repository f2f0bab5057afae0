// Stand-in for the server's per-request information: who made the current request (this thread's),
// and the write time in milliseconds and bytes written that the resource store records for it.
package edu.uwf.utils;

public class SharedInfo
{
    public static String getRequester( ) {
        return( _info.get( )._requester );
    }
    
    public static void setRequester( String requester ) {
        _info.get( )._requester = requester;
    }
    
    public static long getWriteTime( ) {
        return( _info.get( )._writeTime );
    }
    
    public static void setWriteTime( long writeTime ) {
        _info.get( )._writeTime = writeTime;
    }
    
    public static int getNumBytesWritten( ) {
        return( _info.get( )._numBytesWritten );
    }
    
    public static void setNumBytesWritten( int numBytesWritten ) {
        _info.get( )._numBytesWritten = numBytesWritten;
    }
    
    protected static class Info
    {
        String _requester;
        long _writeTime;
        int _numBytesWritten;
    }
    
    protected static final ThreadLocal<Info> _info = ThreadLocal.withInitial( Info::new );
}
