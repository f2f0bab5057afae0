package nlk.event.cmap;

import core.base.Module;

/**
* The text edit of a node (_ge) ended.
*/
public class CMapStopTextEditNodeEvt extends CMapChangedEvt
{
    public CMapStopTextEditNodeEvt( ) {
        super( );
    }
    
    public CMapStopTextEditNodeEvt( Module owner ) {
        super( owner );
    }
}
