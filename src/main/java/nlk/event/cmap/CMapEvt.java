package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
* The base of the events that the map editor handles or posts: the map component, the entity and
* the id of the user action that the event belongs to.
*/
public class CMapEvt extends ModuleEvt
{
    public CMapEvt( ) {
        super( );
    }
    
    public CMapEvt( Module owner ) {
        super( owner );
    }
    
    /**
     * An action id that marks an event as no undoable user action of its own.
     */
    public static final ObjectId ignoreActionId = new ObjectId( );
    
    public CMapComponent _cmapComp = null;
    public GraphicalEntity _ge = null;
    public ObjectId _actionId = null;
    /** Set on a reply when the request failed. */
    public Exception _xcp = null;
}
