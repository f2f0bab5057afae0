package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
* Named styles (_stylesEntries) were dropped on the entity _ge of a map, or in the folder
* _folderId of the server _serverId.
*/
public class CMapDroppedStyleEvt extends CMapEvt
{
    public CMapDroppedStyleEvt( ) {
        super( );
    }
    
    public CMapDroppedStyleEvt( Module owner, Vector stylesEntries, GraphicalEntity ge, CMapComponent cmc ) {
        super( owner );
        _stylesEntries = stylesEntries;
        _ge = ge;
        _cmapComp = cmc;
    }
    
    public Vector _stylesEntries = null;
    public ObjectId _serverId = null;
    public ObjectId _folderId = null;
}
