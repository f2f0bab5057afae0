// Stand-in for the module host's message and option dialogs; hands on to JOptionPane. A message
// type is one of JOptionPane's (0 error, 1 information); an option's index is returned.
package core.util;

import java.awt.Component;
import javax.swing.JOptionPane;

public class CoreOptionPane
{
    public CoreOptionPane( String title, String message, int messageType ) {
        _title = title;
        _message = message;
        _messageType = messageType;
    }
    
    public void showMessage( ) {
        showMessage( null, _title, _message, _messageType );
    }
    
    public static void showMessage( String title, String message, int messageType ) {
        showMessage( null, title, message, messageType );
    }
    
    public static void showMessage( Component parent, String title, String message, int messageType ) {
        JOptionPane.showMessageDialog( parent, message, title, messageType );
    }
    
    public static int showMessage( Component parent, String title, String message, String[] options, String initialOption ) {
        return( showMessage( parent, title, message, options, initialOption, JOptionPane.QUESTION_MESSAGE ) );
    }
    
    public static int showMessage( Component parent, String title, String message, String[] options,
                                   String initialOption, int messageType ) {
        return( JOptionPane.showOptionDialog( parent, message, title, JOptionPane.DEFAULT_OPTION, messageType,
                                              null, options, initialOption ) );
    }
    
    // 0 is yes.
    public static int showConfirmDialog( Component parent, String message ) {
        return( JOptionPane.showConfirmDialog( parent, message ) );
    }
    
    protected String _title;
    protected String _message;
    protected int _messageType;
}
