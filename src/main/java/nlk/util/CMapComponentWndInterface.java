package nlk.util;

/**
* A window that shows maps: the map component that the menus act on.
*/
public interface CMapComponentWndInterface
{
    public CMapComponent getCMapComponentInFocus( );
}
