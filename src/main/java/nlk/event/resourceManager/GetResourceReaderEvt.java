package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
* Asks the resource manager for a reader of the resource _resourceId of the server _serverId; the
* answer is a GetResourceReaderRepEvt. The manager reads the program's own store directly, so the
* folder, user and password that a request names are not kept.
*/
public class GetResourceReaderEvt extends ModuleEvt
{
    public GetResourceReaderEvt( ) {
        super( );
    }
    
    public GetResourceReaderEvt( Module owner, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
                                 String user, String password, ObjectId requestId ) {
        super( owner );
        _serverId = serverId;
        _resourceId = resourceId;
        _requestId = requestId;
    }
    
    public ObjectId _serverId = null;
    public ObjectId _resourceId = null;
    public ObjectId _requestId = null;
}
