package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalNode;

/**
* Asks the editor to put the node _ge into the BigNode _geBigNode.
*/
public class CMapAddNodeToBigNodeEvt extends CMapEvt
{
    public CMapAddNodeToBigNodeEvt( ) {
        super( );
    }
    
    public CMapAddNodeToBigNodeEvt( Module owner ) {
        super( owner );
    }
    
    public GraphicalNode _geBigNode = null;
}
