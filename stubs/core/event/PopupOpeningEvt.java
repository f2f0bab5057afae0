// Stand-in for the module host's event of a popup menu about to show.
package core.event;

import core.base.CorePopup;

public class PopupOpeningEvt extends PopupEvt
{
    public PopupOpeningEvt( ) {
    }
    
    public PopupOpeningEvt( CorePopup corePopup ) {
        super( corePopup );
    }
}
