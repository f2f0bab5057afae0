// Stand-in for the module host's popup menu: built from the items the modules added to its popup
// type, for a component in a window. Before it shows, a PopupOpeningEvt goes to the handlers
// registered for its type, so that they can vote.
package core.base;

import core.event.PopupOpeningEvt;

import java.awt.Component;
import javax.swing.JPopupMenu;

public class CorePopup extends JPopupMenu
{
    public CorePopup( Core core, CoreWnd wnd, Object view, String popupType, Component component ) {
        _core = core;
        _wnd = wnd;
        _popupType = popupType;
        _component = component;
        _menuState = new Core.MenuState( core, popupType, this, this );
    }
    
    public void setVisible( boolean b ) {
        if( b && ! isVisible( ) ) _core.postPopupEvt( new PopupOpeningEvt( this ) );
        super.setVisible( b );
    }
    
    public Component getPopupComponent( ) {
        return( _component );
    }
    
    public CoreWnd getComponentsWindow( ) {
        return( _wnd );
    }
    
    public String getContainerType( ) {
        return( _popupType );
    }
    
    public void setMenuItemEnableVote( Object module, String spec, boolean vote ) {
        _menuState.setVote( module, spec, vote );
    }
    
    public void setMenuItemState( Object module, String spec, boolean state ) {
        _menuState.setState( spec, state );
    }
    
    protected Core _core;
    protected CoreWnd _wnd;
    protected String _popupType;
    protected Component _component;
    protected Core.MenuState _menuState;
}
