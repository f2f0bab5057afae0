package nlk.event.cmap;

import core.base.Module;

/**
* Asks the editor to put the styles into the entity's style sheet; _bReplaceAll first drops the
* entity's own styles.
*/
public class CMapAddStylesEvt extends CMapModifyEntityStylesEvt
{
    public CMapAddStylesEvt( Module owner ) {
        super( owner );
    }
    
    public boolean _bReplaceAll = false;
}
