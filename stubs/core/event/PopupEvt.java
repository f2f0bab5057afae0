// Stand-in for the module host's popup menu event.
package core.event;

import core.base.BaseEvt;
import core.base.CorePopup;

public class PopupEvt extends BaseEvt
{
    public PopupEvt( ) {
    }
    
    public PopupEvt( CorePopup corePopup ) {
        _corePopup = corePopup;
    }
    
    public CorePopup _corePopup;
}
