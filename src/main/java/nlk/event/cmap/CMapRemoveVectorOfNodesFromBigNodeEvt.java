package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
* Asks the editor to take the nodes of _vNodes out of their BigNode or group.
*/
public class CMapRemoveVectorOfNodesFromBigNodeEvt extends CMapEvt
{
    public CMapRemoveVectorOfNodesFromBigNodeEvt( ) {
        super( );
    }
    
    public CMapRemoveVectorOfNodesFromBigNodeEvt( Module owner ) {
        super( owner );
    }
    
    public Vector _vNodes = null;
}
