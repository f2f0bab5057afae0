// Stand-in for the module host's dialog class, owned by one of its windows.
package core.base;

import javax.swing.JDialog;

public class CoreDialog extends JDialog
{
    public CoreDialog( CoreWnd owner, String title, boolean modal ) {
        super( owner, title, modal );
    }
    
    public void centerOnCoreWnd( ) {
        setLocationRelativeTo( getOwner( ) );
    }
}
