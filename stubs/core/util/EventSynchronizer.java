// Stand-in for the module host's event synchronizer: it posts module events and collects the
// replies to them, the events of the expected classes (or their subclasses when the match is not
// exact) whose originating events lead back to one it posted.
package core.util;

import core.base.Core;
import core.event.ModuleEvt;

import java.util.Vector;

public class EventSynchronizer
{
    public EventSynchronizer( Core core, Object module ) {
        _core = core;
        _module = module;
    }
    
    public void reset( ) {
        _eventsToPost.clear( );
        _expectedReplies.clear( );
        _replies.clear( );
    }
    
    public void addEventToPost( ModuleEvt evt ) {
        _eventsToPost.add( evt );
    }
    
    public void addExpectedReplyEvent( ModuleEvt model ) {
        _expectedReplies.add( model );
    }
    
    public void setExactReplyMatch( boolean exact ) {
        _bExactReplyMatch = exact;
    }
    
    public void setNrExpectedReplies( int nrExpectedReplies ) {
        _nrExpectedReplies = nrExpectedReplies;
    }
    
    // Milliseconds to wait for replies that are not in once the events are posted; -1 waits none.
    public void setTimeout( long timeout ) {
        _timeout = timeout;
    }
    
    // Waits the delay, then posts the events with a reply handler of the given priority.
    public void go( long delay, int priority ) throws InterruptedException {
        if( delay > 0 ) Thread.sleep( delay );
        for( ModuleEvt model : _expectedReplies ) _core.registerForModuleEvt( _module, model, this, "hndlReply", priority );
        try {
            for( ModuleEvt evt : _eventsToPost ) _core.postModuleEvt( evt );
            synchronized( this ) {
                if( _replies.size( ) < _nrExpectedReplies && _timeout > 0 ) wait( _timeout );
            }
        } finally {
            _core.unregisterForModuleEvts( this );
        }
    }
    
    public synchronized void hndlReply( ModuleEvt evt ) {
        if( _replies.size( ) >= _nrExpectedReplies || _replies.contains( evt ) ) return;
        boolean expected = false;
        for( ModuleEvt model : _expectedReplies )
            expected |= _bExactReplyMatch ? model.getClass( ) == evt.getClass( ) : model.getClass( ).isInstance( evt );
        ModuleEvt origin = evt.getOriginatingEvt( );
        while( origin != null && ! _eventsToPost.contains( origin ) ) origin = origin.getOriginatingEvt( );
        if( ! expected || origin == null ) return;
        _replies.add( evt );
        if( _replies.size( ) >= _nrExpectedReplies ) notifyAll( );
    }
    
    // The first reply, or null when none came.
    public ModuleEvt getReplyEvent( ) {
        return( _replies.isEmpty( ) ? null : _replies.firstElement( ) );
    }
    
    protected Core _core;
    protected Object _module;
    protected Vector<ModuleEvt> _eventsToPost = new Vector<ModuleEvt>( );
    protected Vector<ModuleEvt> _expectedReplies = new Vector<ModuleEvt>( );
    protected Vector<ModuleEvt> _replies = new Vector<ModuleEvt>( );
    protected boolean _bExactReplyMatch = true;
    protected int _nrExpectedReplies = 1;
    protected long _timeout = -1;
}
