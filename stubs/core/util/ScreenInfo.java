// Stand-in for the module host's description of one screen: its bounds less task bars and docks.
package core.util;

import java.awt.Rectangle;

public class ScreenInfo
{
    public ScreenInfo( Rectangle usableBounds ) {
        rUsableBnds = usableBounds;
    }
    
    public Rectangle rUsableBnds;
}
