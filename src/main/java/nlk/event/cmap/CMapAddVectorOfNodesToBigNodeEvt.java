package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

import nlk.base.GraphicalNode;

/**
* Asks the editor to put the nodes of _vNodes into _geBigNode, which becomes a BigNode. When
* _groupType is set, the BigNode becomes a group of that type and the nodes get group orders from
* _groupOrderStartingPosition on.
*/
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapEvt
{
    public CMapAddVectorOfNodesToBigNodeEvt( ) {
        super( );
    }
    
    public CMapAddVectorOfNodesToBigNodeEvt( Module owner ) {
        super( owner );
    }
    
    public GraphicalNode _geBigNode = null;
    public Vector _vNodes = null;
    public Integer _groupType = null;
    public int _groupOrderStartingPosition = 1;
}
