// Stand-in for the module host's module event: the module that posted it, the event being
// handled when it was posted, and transient values.
package core.event;

import core.base.BaseEvt;

import java.util.Hashtable;

public class ModuleEvt extends BaseEvt
{
    public ModuleEvt( ) {
    }
    
    public ModuleEvt( Object originatingModule ) {
        _originatingModule = originatingModule;
    }
    
    public Object getOriginatingModule( ) {
        return( _originatingModule );
    }
    
    // The module that made the event, as its owner.
    public Object getOwnerModule( ) {
        return( _originatingModule );
    }
    
    public ModuleEvt getOriginatingEvt( ) {
        return( _originatingEvt );
    }
    
    public void setOriginatingEvt( ModuleEvt originatingEvt ) {
        _originatingEvt = originatingEvt;
    }
    
    public void putTrans( String key, Object value ) {
        _trans.put( key, value );
    }
    
    public Object getTrans( String key ) {
        return( _trans.get( key ) );
    }
    
    protected Object _originatingModule;
    protected ModuleEvt _originatingEvt;
    protected Hashtable<String, Object> _trans = new Hashtable<String, Object>( );
}
