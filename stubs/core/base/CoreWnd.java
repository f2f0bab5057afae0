// Stand-in for the module host's window: a frame of one window type whose menu bar is built from
// the menus the modules added to that type. Its activation is posted to the window event handlers.
package core.base;

import core.event.WndActivatedEvt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

public class CoreWnd extends JFrame
{
    public CoreWnd( Core core, String wndType ) {
        _core = core;
        _wndType = wndType;
        JMenuBar menuBar = new JMenuBar( );
        _menuState = new Core.MenuState( core, wndType, this, menuBar );
        setJMenuBar( menuBar );
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        addWindowListener( new WindowAdapter( ) {
            public void windowActivated( WindowEvent we ) {
                _core.postWndEvt( new WndActivatedEvt( CoreWnd.this ) );
            }
            
            public void windowClosed( WindowEvent we ) {
                _bClosed = true;
            }
        } );
    }
    
    public String getContainerType( ) {
        return( _wndType );
    }
    
    public boolean isClosed( ) {
        return( _bClosed );
    }
    
    public void setMenuItemEnableVote( Object module, String spec, boolean vote ) {
        _menuState.setVote( module, spec, vote );
    }
    
    public boolean getMenuItemEnableVote( Object module, String spec ) {
        return( _menuState.getVote( module, spec ) );
    }
    
    public void setMenuItemState( Object module, String spec, boolean state ) {
        _menuState.setState( spec, state );
    }
    
    public boolean getMenuItemState( Object module, String spec ) {
        return( _menuState.getState( spec ) );
    }
    
    protected Core _core;
    protected String _wndType;
    protected Core.MenuState _menuState;
    protected boolean _bClosed = false;
}
