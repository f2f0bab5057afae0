// Stand-in for the module host that loads and runs the modules: it runs their phases, keeps the
// menus, popups and enable votes they add, and delivers menu, popup, window and module events to
// the handlers they register.
package core.base;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.WndEvt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Core
{
    public Core( Object appSettings ) {
        _appSettings = appSettings;
    }
    
    public Object getAppSettings( ) {
        return( _appSettings );
    }
    
    public void addModule( Module module ) {
        _modules.add( module );
    }
    
    // Each phase runs for all modules before the next one starts.
    public void start( ) throws Exception {
        for( Module m : _modules ) m.initialize( this );
        for( Module m : _modules ) m.registerDSTypes( );
        for( Module m : _modules ) m.registerPopupTypes( );
        for( Module m : _modules ) m.addMenus( );
        for( Module m : _modules ) m.addDSInstances( );
        for( Module m : _modules ) m.addEvtHandlers( );
        for( Module m : _modules ) m.getFromCore( );
        for( Module m : _modules ) m.initCompleted( );
    }
    
    public void registerWndType( Module module, String wndType ) {
        getMenuEntries( wndType );
    }
    
    public void registerPopupType( String popupType ) {
        getMenuEntries( popupType );
    }
    
    // Window menus and popup menus are kept by their type's name; a spec is a path such as
    // "Format/Bold".
    public void addWndMenu( Object module, String wndType, String spec, MenuParams params ) {
        getMenuEntries( wndType ).add( new MenuEntry( spec, params ) );
    }
    
    public void addWndMenuItem( Object module, String wndType, String spec, MenuItemParams params ) {
        getMenuEntries( wndType ).add( new MenuEntry( spec, params ) );
    }
    
    public void addPopupMenu( Object module, String popupType, String spec, MenuParams params ) {
        getMenuEntries( popupType ).add( new MenuEntry( spec, params ) );
    }
    
    public void addPopupMenuItem( Object module, String popupType, String spec, MenuItemParams params ) {
        getMenuEntries( popupType ).add( new MenuEntry( spec, params ) );
    }
    
    public void registerForWndMenuItemEnableVoting( Object module, String wndType, String spec, boolean initialVote ) {
        registerForEnableVoting( module, wndType, spec, initialVote );
    }
    
    public void registerForPopupMenuItemEnableVoting( Object module, String popupType, String spec, boolean initialVote ) {
        registerForEnableVoting( module, popupType, spec, initialVote );
    }
    
    public void registerForModuleEvt( Object module, ModuleEvt model, Object target, String method, int priority ) {
        addHandler( MODULE_EVT, null, null, model, target, method, priority );
    }
    
    public void registerForWndMenuItemEvt( Object module, String wndType, String spec, MenuItemEvt model,
                                           Object target, String method, int priority ) {
        addHandler( WND_MENU_EVT, wndType, spec, model, target, method, priority );
    }
    
    public void registerForPopupMenuItemEvt( Object module, String popupType, String spec, MenuItemEvt model,
                                             Object target, String method, int priority ) {
        addHandler( POPUP_MENU_EVT, popupType, spec, model, target, method, priority );
    }
    
    public void registerForPopupEvt( Object module, String popupType, PopupEvt model, Object target, String method, int priority ) {
        addHandler( POPUP_EVT, popupType, null, model, target, method, priority );
    }
    
    public void registerForAllWndEvts( Object module, Object target, String method, int priority ) {
        addHandler( WND_EVT, null, null, null, target, method, priority );
    }
    
    // Removes every module event handler of the target (an EventSynchronizer when it is done).
    public void unregisterForModuleEvts( Object target ) {
        synchronized( _handlers ) {
            _handlers.removeIf( h -> h._kind == MODULE_EVT && h._target == target );
        }
    }
    
    // Delivers the event at once, on this thread. An event posted while a handler runs gets the
    // handled event as its originating event.
    public void postModuleEvt( ModuleEvt evt ) {
        if( evt.getOriginatingEvt( ) == null && _handledEvt.get( ) instanceof ModuleEvt )
            evt.setOriginatingEvt( (ModuleEvt) _handledEvt.get( ) );
        deliver( MODULE_EVT, null, null, evt );
    }
    
    public void postWndMenuItemEvt( CoreWnd wnd, String spec, MenuItemEvt evt ) {
        deliver( WND_MENU_EVT, wnd.getContainerType( ), spec, evt );
    }
    
    public void postPopupMenuItemEvt( CorePopup popup, String spec, MenuItemEvt evt ) {
        deliver( POPUP_MENU_EVT, popup.getContainerType( ), spec, evt );
    }
    
    void postPopupEvt( PopupEvt evt ) {
        deliver( POPUP_EVT, evt._corePopup.getContainerType( ), null, evt );
    }
    
    void postWndEvt( WndEvt evt ) {
        deliver( WND_EVT, null, null, evt );
    }
    
    protected synchronized Vector<MenuEntry> getMenuEntries( String type ) {
        return( _menus.computeIfAbsent( type, t -> new Vector<MenuEntry>( ) ) );
    }
    
    protected synchronized void registerForEnableVoting( Object module, String type, String spec, boolean initialVote ) {
        _votes.computeIfAbsent( type, t -> new Hashtable<String, Hashtable<Object, Boolean>>( ) )
          .computeIfAbsent( spec, s -> new Hashtable<Object, Boolean>( ) ).put( module, initialVote );
    }
    
    protected void addHandler( int kind, String type, String spec, BaseEvt model, Object target, String method, int priority ) {
        synchronized( _handlers ) {
            _handlers.add( new Handler( kind, type, spec, model, target, method, priority ) );
        }
    }
    
    // Calls, in ascending priority and then registration order, the target's public method of the
    // handler's name whose one parameter takes the event. A handler's exception is printed and
    // delivery goes on.
    protected void deliver( int kind, String type, String spec, BaseEvt evt ) {
        Vector<Handler> matching = new Vector<Handler>( );
        synchronized( _handlers ) {
            for( Handler h : _handlers ) {
                if( h._kind == kind && ( type == null || type.equals( h._type ) ) &&
                    ( spec == null || spec.equals( h._spec ) ) &&
                    ( h._model == null || h._model.getClass( ).isInstance( evt ) ) ) matching.add( h );
            }
        }
        Collections.sort( matching, ( a, b ) -> Integer.compare( a._priority, b._priority ) );
        
        BaseEvt previous = _handledEvt.get( );
        _handledEvt.set( evt );
        try {
            for( Handler h : matching ) {
                try {
                    findHandlerMethod( h, evt ).invoke( h._target, evt );
                } catch( InvocationTargetException ex ) {
                    ex.getCause( ).printStackTrace( );
                } catch( Exception ex ) {
                    ex.printStackTrace( );
                }
            }
        } finally {
            _handledEvt.set( previous );
        }
    }
    
    protected Method findHandlerMethod( Handler h, BaseEvt evt ) throws NoSuchMethodException {
        for( Method m : h._target.getClass( ).getMethods( ) ) {
            if( m.getName( ).equals( h._method ) && m.getParameterCount( ) == 1 &&
                m.getParameterTypes( )[0].isInstance( evt ) ) {
                // the target's class need not be public
                m.setAccessible( true );
                return( m );
            }
        }
        throw new NoSuchMethodException( h._target.getClass( ).getName( ) + "." + h._method );
    }
    
    protected static final int MODULE_EVT = 0;
    protected static final int WND_MENU_EVT = 1;
    protected static final int POPUP_MENU_EVT = 2;
    protected static final int POPUP_EVT = 3;
    protected static final int WND_EVT = 4;
    
    protected Object _appSettings;
    protected Vector<Module> _modules = new Vector<Module>( );
    protected Hashtable<String, Vector<MenuEntry>> _menus = new Hashtable<String, Vector<MenuEntry>>( );
    // type -> spec -> voting module -> initial vote
    protected Hashtable<String, Hashtable<String, Hashtable<Object, Boolean>>> _votes =
      new Hashtable<String, Hashtable<String, Hashtable<Object, Boolean>>>( );
    protected Vector<Handler> _handlers = new Vector<Handler>( );
    protected ThreadLocal<BaseEvt> _handledEvt = new ThreadLocal<BaseEvt>( );
    
    protected static class MenuEntry
    {
        MenuEntry( String spec, MenuItemParams params ) {
            _spec = spec;
            _params = params;
        }
        
        String _spec;
        MenuItemParams _params;
        Vector<MenuEntry> _children = new Vector<MenuEntry>( );
    }
    
    protected static class Handler
    {
        Handler( int kind, String type, String spec, BaseEvt model, Object target, String method, int priority ) {
            _kind = kind;
            _type = type;
            _spec = spec;
            _model = model;
            _target = target;
            _method = method;
            _priority = priority;
        }
        
        int _kind;
        String _type;
        String _spec;
        BaseEvt _model;
        Object _target;
        String _method;
        int _priority;
    }
    
    // The menus of one window or popup: built from its type's entries, sorted by order, with the
    // item's enable votes and check states. An item is enabled only while all its votes are true.
    static class MenuState
    {
        MenuState( Core core, String type, Object container, JComponent root ) {
            _core = core;
            _container = container;
            synchronized( core ) {
                core._votes.getOrDefault( type, new Hashtable<String, Hashtable<Object, Boolean>>( ) )
                  .forEach( ( spec, votes ) -> _votes.put( spec, new Hashtable<Object, Boolean>( votes ) ) );
                // a tree of the entries: a parent that no entry names gets a plain menu
                MenuEntry top = new MenuEntry( "", null );
                Hashtable<String, MenuEntry> menus = new Hashtable<String, MenuEntry>( );
                menus.put( "", top );
                for( MenuEntry e : core.getMenuEntries( type ) ) {
                    // a separator is an entry of its own each time, never a menu
                    if( e._params instanceof MenuSeparatorParams )
                        getMenuNode( menus, parentSpec( e._spec ) )._children.add( new MenuEntry( e._spec, e._params ) );
                    else getMenuNode( menus, e._spec )._params = e._params;
                }
                addItems( top, root );
            }
        }
        
        MenuEntry getMenuNode( Hashtable<String, MenuEntry> menus, String spec ) {
            MenuEntry node = menus.get( spec );
            if( node == null ) {
                node = new MenuEntry( spec, null );
                getMenuNode( menus, parentSpec( spec ) )._children.add( node );
                menus.put( spec, node );
            }
            return( node );
        }
        
        static String parentSpec( String spec ) {
            return( spec.lastIndexOf( '/' ) < 0 ? "" : spec.substring( 0, spec.lastIndexOf( '/' ) ) );
        }
        
        void addItems( MenuEntry node, JComponent parent ) {
            Vector<MenuEntry> children = new Vector<MenuEntry>( node._children );
            Collections.sort( children, ( a, b ) -> Integer.compare(
              a._params == null ? Integer.MAX_VALUE : a._params._order, b._params == null ? Integer.MAX_VALUE : b._params._order ) );
            for( MenuEntry e : children ) {
                MenuItemParams p = e._params;
                if( p instanceof MenuSeparatorParams ) {
                    parent.add( new JPopupMenu.Separator( ) );
                    continue;
                }
                String text = ( p == null ) ? e._spec.substring( e._spec.lastIndexOf( '/' ) + 1 ) : p._text;
                JMenuItem item;
                if( p == null || p instanceof MenuParams || ! e._children.isEmpty( ) ) item = new JMenu( text );
                else if( p instanceof MenuCheckBoxParams ) {
                    item = new JCheckBoxMenuItem( text );
                    _states.putIfAbsent( e._spec, ((MenuCheckBoxParams) p)._checked );
                } else item = new JMenuItem( text );
                if( p != null && p._mnemonic != 0 ) item.setMnemonic( p._mnemonic );
                if( ! ( item instanceof JMenu ) ) {
                    if( p._keyStroke != null ) item.setAccelerator( p._keyStroke );
                    item.addActionListener( ae -> itemChosen( e._spec, item ) );
                }
                _items.computeIfAbsent( e._spec, s -> new Vector<JMenuItem>( ) ).add( item );
                parent.add( item );
                updateItems( e._spec );
                if( item instanceof JMenu ) addItems( e, item );
            }
        }
        
        void itemChosen( String spec, JMenuItem item ) {
            if( item instanceof JCheckBoxMenuItem ) _states.put( spec, item.isSelected( ) );
            if( _container instanceof CoreWnd )
                _core.postWndMenuItemEvt( (CoreWnd) _container, spec, new MenuItemChosenEvt( spec, _container ) );
            else _core.postPopupMenuItemEvt( (CorePopup) _container, spec, new MenuItemChosenEvt( spec, _container ) );
        }
        
        boolean isEnabled( String spec ) {
            return( ! _votes.getOrDefault( spec, new Hashtable<Object, Boolean>( ) ).containsValue( Boolean.FALSE ) );
        }
        
        void updateItems( String spec ) {
            for( JMenuItem item : _items.getOrDefault( spec, new Vector<JMenuItem>( ) ) ) {
                item.setEnabled( isEnabled( spec ) );
                if( item instanceof JCheckBoxMenuItem ) item.setSelected( getState( spec ) );
            }
        }
        
        void setVote( Object module, String spec, boolean vote ) {
            _votes.computeIfAbsent( spec, s -> new Hashtable<Object, Boolean>( ) ).put( module, vote );
            updateItems( spec );
        }
        
        boolean getVote( Object module, String spec ) {
            return( _votes.getOrDefault( spec, new Hashtable<Object, Boolean>( ) ).getOrDefault( module, false ) );
        }
        
        void setState( String spec, boolean state ) {
            _states.put( spec, state );
            updateItems( spec );
        }
        
        boolean getState( String spec ) {
            return( _states.getOrDefault( spec, false ) );
        }
        
        Core _core;
        Object _container;
        Hashtable<String, Hashtable<Object, Boolean>> _votes = new Hashtable<String, Hashtable<Object, Boolean>>( );
        Hashtable<String, Boolean> _states = new Hashtable<String, Boolean>( );
        Hashtable<String, Vector<JMenuItem>> _items = new Hashtable<String, Vector<JMenuItem>>( );
    }
}
