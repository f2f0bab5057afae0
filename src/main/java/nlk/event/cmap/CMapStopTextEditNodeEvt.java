package nlk.event.cmap;

/**
* The text edit of a node (_ge) ended.
*/
public class CMapStopTextEditNodeEvt extends CMapChangedEvt
{
    public CMapStopTextEditNodeEvt( ) {
        super( );
    }
}
