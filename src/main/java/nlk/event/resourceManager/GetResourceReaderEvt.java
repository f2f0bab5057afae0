package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
* Asks the resource manager for a reader of the resource _resourceId in the folder _folderId of the
* server _serverId, for the user _user with the password _password; the answer is a
* GetResourceReaderRepEvt.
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
        _folderId = folderId;
        _resourceId = resourceId;
        _user = user;
        _password = password;
        _requestId = requestId;
    }
    
    public ObjectId _serverId = null;
    public ObjectId _folderId = null;
    public ObjectId _resourceId = null;
    public String _user = null;
    public String _password = null;
    public ObjectId _requestId = null;
}
