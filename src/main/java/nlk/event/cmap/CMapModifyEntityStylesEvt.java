package nlk.event.cmap;

import core.base.Module;

import nlk.base.StyleSheet;

/**
* A request to change the style sheet of the entity _ge with the keys of _styles.
* _bModifyDefault false keeps the change out of the map's latest-changes style sheet.
*/
public class CMapModifyEntityStylesEvt extends CMapEvt
{
    public CMapModifyEntityStylesEvt( ) {
        super( );
    }
    
    public CMapModifyEntityStylesEvt( Module owner ) {
        super( owner );
    }
    
    public StyleSheet _styles = null;
    public boolean _bModifyDefault = true;
}
