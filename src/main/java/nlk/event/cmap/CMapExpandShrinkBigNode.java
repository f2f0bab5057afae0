package nlk.event.cmap;

import core.base.Module;

/**
* Asks the editor to expand (_bExpand true) or shrink the BigNode _ge.
*/
public class CMapExpandShrinkBigNode extends CMapEvt
{
    public CMapExpandShrinkBigNode( ) {
        super( );
    }
    
    public CMapExpandShrinkBigNode( Module owner ) {
        super( owner );
    }
    
    public boolean _bExpand = true;
}
