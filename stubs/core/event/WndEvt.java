// Stand-in for the module host's window event.
package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

public class WndEvt extends BaseEvt
{
    public WndEvt( CoreWnd coreWnd ) {
        _coreWnd = coreWnd;
    }
    
    public CoreWnd _coreWnd;
}
