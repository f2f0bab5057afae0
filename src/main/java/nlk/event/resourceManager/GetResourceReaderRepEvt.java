package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceReader;

/**
* The resource manager's answer to a GetResourceReaderEvt: a reader of the resource.
*/
public class GetResourceReaderRepEvt extends ModuleEvt
{
    public GetResourceReaderRepEvt( ) {
        super( );
    }
    
    public GetResourceReaderRepEvt( Module owner, ResourceReader resourceReader ) {
        super( owner );
        _resourceReader = resourceReader;
    }
    
    public ResourceReader _resourceReader = null;
}
