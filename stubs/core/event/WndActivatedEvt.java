// Stand-in for the module host's event of a window becoming the active one.
package core.event;

import core.base.CoreWnd;

public class WndActivatedEvt extends WndEvt
{
    public WndActivatedEvt( CoreWnd coreWnd ) {
        super( coreWnd );
    }
}
