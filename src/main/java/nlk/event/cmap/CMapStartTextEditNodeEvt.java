package nlk.event.cmap;

/**
* The text of a node (_ge) is being edited.
*/
public class CMapStartTextEditNodeEvt extends CMapChangedEvt
{
    public CMapStartTextEditNodeEvt( ) {
        super( );
    }
}
