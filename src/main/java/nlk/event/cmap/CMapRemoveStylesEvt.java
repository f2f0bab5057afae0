package nlk.event.cmap;

import core.base.Module;

/**
* Asks the editor to remove the styles' keys from the entity's style sheet.
*/
public class CMapRemoveStylesEvt extends CMapModifyEntityStylesEvt
{
    public CMapRemoveStylesEvt( Module owner ) {
        super( owner );
    }
}
