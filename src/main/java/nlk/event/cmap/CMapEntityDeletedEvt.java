package nlk.event.cmap;

/**
* An entity (_ge) was deleted from the map.
*/
public class CMapEntityDeletedEvt extends CMapDSChangedEvt
{
    public CMapEntityDeletedEvt( ) {
        super( );
    }
}
