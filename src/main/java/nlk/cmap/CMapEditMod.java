package nlk.cmap;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.cmap.SimpleCMapModuleEvt;
import nlk.util.CMapComponent;
import nlk.util.SimpleCMapComp;

/**
* The map editor: opens map windows, and carries out on the map the requests that the other
* modules post, then tells them what changed.
*/
public class CMapEditMod implements Module
{
    public CMapEditMod( ) {
        _i18N = new I18N( "nlk.cmap.encodings.CMapEditMod" );
    }
    
    // Implementation of the Module interface
    public void initialize( Core core ) throws Exception {
        _core = core;
    }
    
    public String getName( ) {
        return( _i18N.getString( "CMapEdit_Module_Name" ) );
    }
    
    public String getVersion( ) {
        return( "1.0" );
    }
    
    public String getAuthorAddress( ) {
        return( "module.author@mail.example" );
    }
    
    public String getDescription( ) {
        return( _i18N.getString( "CMapEdit_Module_Description" ) );
    }
    
    public void registerDSTypes( ) throws Exception {
    }
    
    public void registerPopupTypes( ) throws Exception {
        _core.registerWndType( this, WND_TYPE );
        _core.registerPopupType( CONCEPT_POPUP );
        _core.registerPopupType( LINKINGPHRASE_POPUP );
        _core.registerPopupType( MULTIPLE_ENTITIES_POPUP );
        _core.registerPopupType( CONNECTION_POPUP );
        _core.registerPopupType( REPOSITION_BACKGROUND_POPUP );
    }
    
    public void addMenus( ) throws Exception {
        // the map window's menus, which the modules fill
        String[] menus = { "Edit", "Format", "Tools", "Window" };
        for( int i = 0; i < menus.length; i++ ) {
            _core.addWndMenu( this, WND_TYPE, menus[i], new MenuParams(
              _i18N.getString( menus[i] + "_Menu_Text" ),
              Integer.parseInt( _i18N.getString( menus[i] + "_Menu_Order" ) ),
              SysUtils.getKeyCode( _i18N.getString( menus[i] + "_Menu_Mnemonic" ) ) ) );
        }
        _core.addWndMenuItem( this, WND_TYPE, "Edit/Preferences", new MenuItemParams(
          _i18N.getString( "Edit_Preferences_MenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Edit_Preferences_MenuItem_Order" ) ) ) );
        _core.addPopupMenuItem( this, REPOSITION_BACKGROUND_POPUP, "AcceptBGPosChanges",
          new MenuItemParams( _i18N.getString( "AcceptBGPosChanges_PopupMenuItem_Text" ), 10 ) );
    }
    
    public void addDSInstances( ) throws Exception {
    }
    
    public void addEvtHandlers( ) throws Exception {
        int priority = 10;
        _core.registerForModuleEvt( this, new CMapAddConceptEvt( ), this, "hndlAddConcept", priority );
        _core.registerForModuleEvt( this, new CMapAddNodeToBigNodeEvt( ), this, "hndlAddNodeToBigNode", priority );
        _core.registerForModuleEvt( this, new CMapAddVectorOfNodesToBigNodeEvt( ), this, "hndlAddNodesToBigNode", priority );
        _core.registerForModuleEvt( this, new CMapRemoveVectorOfNodesFromBigNodeEvt( ), this, "hndlRemoveNodesFromBigNode", priority );
        _core.registerForModuleEvt( this, new CMapExpandShrinkBigNode( ), this, "hndlExpandShrink", priority );
        _core.registerForModuleEvt( this, new CMapDeselectAllEntitiesEvt( ), this, "hndlDeselectAll", priority );
        _core.registerForModuleEvt( this, new CMapCenterViewPortEvt( ), this, "hndlCenterViewPort", priority );
        _core.registerForModuleEvt( this, new CMapModifyEntityStylesEvt( ), this, "hndlModifyStyles", priority );
        _core.registerForModuleEvt( this, new IgnoreMIMETypeForCMapDroppedObjectEvt( ), this, "hndlIgnoreMIMEType", priority );
        _core.registerForModuleEvt( this, new CMapDSChangedEvt( ), this, "hndlMapModified", priority );
        
        _core.registerForWndMenuItemEvt( this, WND_TYPE, "Edit/Preferences",
                                         new MenuItemChosenEvt( ), this, "hndlPreferences", priority );
        _core.registerForWndMenuItemEvt( this, WND_TYPE, "Format/Background/Reposition",
                                         new MenuItemChosenEvt( ), this, "hndlRepositionBackground", priority );
        _core.registerForPopupMenuItemEvt( this, REPOSITION_BACKGROUND_POPUP, "AcceptBGPosChanges",
                                           new MenuItemChosenEvt( ), this, "hndlRepositionBackground", priority );
    }
    
    public void getFromCore( ) throws Exception {
    }
    
    public void initCompleted( ) {
        // the stored preferences apply from the start
        _prefsPanel = new CMapEditPreferencesPanel( this );
    }
    
    public boolean okToTerminate( ) {
        return( true );
    }
    
    public void preliminaryCleanup( ) throws Exception {
    }
    
    public void finalCleanup( ) {
    }
    
    // Opening maps
    
    /**
     * Opens the map's first graphical representation in a new map window and shows it.
     */
    public CMapWnd openMap( ConceptMap map, String title ) {
        if( map.getResourceInfoRef( ) == null )
            map.setResourceInfoRef( new ResourceInfo( title, null, null, null, new MIMEType( "application", "cmap+xml" ) ) );
        CMapWnd wnd = new CMapWnd( this, (GraphicalConceptMap) map.getSelectedGraphicalRepRef( ), title );
        wnd.setVisible( true );
        return( wnd );
    }
    
    /**
     * Shows the map in a plain view, which posts a SimpleCMapModuleEvt for each mouse press.
     */
    public JFrame openMapView( ConceptMap map, String title ) {
        final GraphicalConceptMap gcm = (GraphicalConceptMap) map.getSelectedGraphicalRepRef( );
        final SimpleCMapComp scmap = new SimpleCMapComp( gcm );
        scmap.addMouseListener( new MouseAdapter( ) {
            public void mousePressed( MouseEvent me ) {
                Point p = scmap.convertFromComponentToMapSpace( me.getPoint( ) );
                SimpleCMapModuleEvt evt = new SimpleCMapModuleEvt( CMapEditMod.this );
                evt._ge = gcm.getEntityAt( scmap.getDrawingContext( ), p.x, p.y );
                evt._mevt = me;
                evt._scmap = scmap;
                _core.postModuleEvt( evt );
            }
        } );
        JFrame frame = new JFrame( title );
        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        frame.getContentPane( ).add( scmap );
        frame.setSize( 800, 600 );
        frame.setVisible( true );
        return( frame );
    }
    
    /**
     * Makes a concept with the text at the map point, for a CMapAddConceptEvt to add to the
     * component's map.
     */
    public static GraphicalConcept createGraphicalConcept( CMapComponent cmapComp, String text, Point p, ObjectId actionId ) {
        GraphicalConcept g = new GraphicalConcept( new Node( text ) );
        g.setLocation( p.x, p.y );
        g.setGraphicalContainerId( cmapComp.getGraphicalConceptMapRef( ).getId( ) );
        return( g );
    }
    
    /**
     * Counts a map's changes in its resource info's MAP_MODIFIED value, which tells the other
     * modules that the map has been edited.
     */
    public void hndlMapModified( CMapDSChangedEvt evt ) {
        if( evt._cmapComp == null ) return;
        ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef( ).getConceptMapRef( ).getResourceInfoRef( );
        if( ri == null ) return;
        Integer n = (Integer) ri.getTrans( "MAP_MODIFIED" );
        ri.setTrans( "MAP_MODIFIED", Integer.valueOf( n == null ? 1 : n.intValue( ) + 1 ) );
    }
    
    // Request handlers
    
    public void hndlAddConcept( CMapAddConceptEvt evt ) {
        CMapEntityAddedEvt reply = new CMapEntityAddedEvt( requester( evt ) );
        try {
            evt._cmapComp.getGraphicalConceptMapRef( ).addGraphicalEntity( evt._ge );
        } catch( Exception ex ) {
            reply._xcp = ex;
        }
        postChange( reply, evt );
    }
    
    public void hndlAddNodeToBigNode( CMapAddNodeToBigNodeEvt evt ) {
        Vector v = new Vector( 1 );
        v.add( evt._ge );
        addNodesToBigNode( evt._geBigNode, v, null, 1 );
        postChange( new CMapDSChangedEvt( requester( evt ) ), evt );
    }
    
    public void hndlAddNodesToBigNode( CMapAddVectorOfNodesToBigNodeEvt evt ) {
        addNodesToBigNode( evt._geBigNode, evt._vNodes, evt._groupType, evt._groupOrderStartingPosition );
        postChange( new CMapDSChangedEvt( requester( evt ) ), evt );
    }
    
    /**
     * Puts the nodes into the BigNode where they stand. With a group type, the BigNode becomes a
     * group of that type and the nodes take the orders from the starting position on; the members
     * already there from that position on move up behind them.
     */
    protected void addNodesToBigNode( GraphicalNode gBigNode, Vector gNodes, Integer groupType, int order ) {
        Node bigNode = gBigNode.getNodeRef( );
        if( groupType != null ) {
            bigNode.setGroupType( groupType );
            for( Enumeration e = bigNode.getNodeWithinBigNodeRefs( ); e.hasMoreElements( ); ) {
                Node member = (Node) e.nextElement( );
                if( member.getGroupOrder( ) != null && member.getGroupOrder( ).intValue( ) >= order )
                    member.setGroupOrder( member.getGroupOrder( ).intValue( ) + gNodes.size( ) );
            }
        }
        for( Enumeration e = gNodes.elements( ); e.hasMoreElements( ); ) {
            Node node = ((GraphicalNode) e.nextElement( )).getNodeRef( );
            // a node never goes into itself or into one of its own members
            boolean bInside = false;
            for( Node n = bigNode; n != null; n = n.getParentBigNodeRef( ) ) bInside |= ( n == node );
            if( bInside ) continue;
            bigNode.addNodeWithinBigNode( node );
            if( groupType != null ) node.setGroupOrder( order++ );
        }
    }
    
    public void hndlRemoveNodesFromBigNode( CMapRemoveVectorOfNodesFromBigNodeEvt evt ) {
        for( Enumeration e = evt._vNodes.elements( ); e.hasMoreElements( ); ) {
            Node node = ((GraphicalNode) e.nextElement( )).getNodeRef( );
            Node bigNode = node.getParentBigNodeRef( );
            if( bigNode == null ) continue;
            bigNode.removeNodeWithinBigNode( node );
            // a group that loses its last member is a plain node again
            if( bigNode.getGroupType( ) != null && bigNode.getGroupType( ).intValue( ) != 0 &&
              ! bigNode.getNodeWithinBigNodeRefs( ).hasMoreElements( ) ) {
                bigNode.setGroupType( null );
                bigNode.setBigNode( false );
            }
        }
        postChange( new CMapDSChangedEvt( requester( evt ) ), evt );
    }
    
    public void hndlExpandShrink( CMapExpandShrinkBigNode evt ) {
        ((GraphicalNode) evt._ge).setExpandedStatus( evt._bExpand );
        // members that a shrink hides leave the selection
        evt._cmapComp.deselectHiddenEntities( );
        postChange( new CMapDSChangedEvt( requester( evt ) ), evt );
    }
    
    public void hndlDeselectAll( CMapDeselectAllEntitiesEvt evt ) {
        evt._cmapComp.deselectAllEntities( );
    }
    
    public void hndlCenterViewPort( CMapCenterViewPortEvt evt ) {
        JScrollPane sp = evt._cmapComp.getContainingScrollPane( );
        if( sp == null ) return;
        // lays out a map that has just changed size, so the scroll is capped by its new size
        sp.validate( );
        JViewport vp = sp.getViewport( );
        Rectangle r = evt._cmapComp.MapToComponent( new Rectangle( evt._x, evt._y, 0, 0 ) );
        Point p = new Point( r.x - vp.getExtentSize( ).width / 2, r.y - vp.getExtentSize( ).height / 2 );
        p.x = Math.max( 0, Math.min( p.x, vp.getViewSize( ).width - vp.getExtentSize( ).width ) );
        p.y = Math.max( 0, Math.min( p.y, vp.getViewSize( ).height - vp.getExtentSize( ).height ) );
        vp.setViewPosition( p );
    }
    
    /**
     * Puts the styles into the entity's style sheet (CMapAddStylesEvt, first dropping the sheet's
     * own keys when _bReplaceAll) or takes their keys out of it (CMapRemoveStylesEvt).
     */
    public void hndlModifyStyles( CMapModifyEntityStylesEvt evt ) {
        CMapEntityStylesModifiedEvt reply = new CMapEntityStylesModifiedEvt( requester( evt ) );
        try {
            StyleSheet ss = evt._ge.getStyleSheet( );
            if( ss == null ) {
                ss = new StyleSheet( );
                evt._ge.setStyleSheet( ss );
            }
            boolean bAdd = evt instanceof CMapAddStylesEvt;
            if( bAdd && ((CMapAddStylesEvt) evt)._bReplaceAll ) {
                for( Enumeration e = ss.getKeys( ); e.hasMoreElements( ); ) ss.remove( (String) e.nextElement( ) );
            }
            // A named style becomes the sheet's parent: the entity inherits it, and its own values
            // for the same keys give way.
            boolean bNamed = bAdd && evt._styles.getName( ) != null;
            if( bNamed ) ss.setParent( evt._styles );
            for( Enumeration e = evt._styles.getKeys( ); e.hasMoreElements( ); ) {
                String key = (String) e.nextElement( );
                if( bAdd && !bNamed ) ss.put( key, evt._styles.get( key ) );
                else ss.remove( key );
            }
        } catch( Exception ex ) {
            reply._xcp = ex;
        }
        postChange( reply, evt );
    }
    
    public void hndlIgnoreMIMEType( IgnoreMIMETypeForCMapDroppedObjectEvt evt ) {
        if( ! _vIgnoredMIMETypes.contains( evt._mimeType ) ) _vIgnoredMIMETypes.add( evt._mimeType );
    }
    
    /**
     * @return true when a drop of that MIME type is to post no CMapDroppedObjectEvt
     */
    public boolean isMIMETypeIgnored( MIMEType mimeType ) {
        return( _vIgnoredMIMETypes.contains( mimeType ) );
    }
    
    /**
     * Format/Background/Reposition starts moving the map's background image with the mouse; the
     * reposition popup's AcceptBGPosChanges ends it.
     */
    public void hndlRepositionBackground( MenuItemEvt mie ) {
        CMapComponent cmapC = null;
        if( mie.menuContainer instanceof CMapWnd ) cmapC = ((CMapWnd) mie.menuContainer).getCMapComponentInFocus( );
        else if( mie.menuContainer instanceof CorePopup )
            cmapC = (CMapComponent) ((CorePopup) mie.menuContainer).getPopupComponent( );
        if( cmapC == null ) return;
        cmapC.bRepositioningBackground = mie.menuSpec.equals( "Format/Background/Reposition" );
        cmapC.repaint( );
    }
    
    /**
     * Edit/Preferences shows the editor preferences in a dialog with OK and Cancel.
     */
    public void hndlPreferences( MenuItemEvt mie ) {
        _prefsPanel.showDialog( _core, (CoreWnd) mie.menuContainer, _i18N.getString( "EditPref_Dialog_Title" ),
          _i18N.getString( "EditPref_OK" ), _i18N.getString( "EditPref_Cancel" ) );
    }
    
    /**
     * Repaints the request's map and posts the notification for the request, with its component,
     * entity and action id.
     */
    protected void postChange( CMapEvt notice, CMapEvt request ) {
        notice._cmapComp = request._cmapComp;
        notice._ge = request._ge;
        notice._actionId = request._actionId;
        if( request._cmapComp != null ) request._cmapComp.redrawMap( );
        _core.postModuleEvt( notice );
    }
    
    /**
     * A notification comes from the module that posted the request it answers.
     */
    protected static Module requester( CMapEvt request ) {
        return( (Module) request.getOriginatingModule( ) );
    }
    
    // Instance variables
    public Core _core;
    public I18N _i18N;
    public CMapEditPreferencesPanel _prefsPanel;
    protected Vector<MIMEType> _vIgnoredMIMETypes = new Vector<MIMEType>( );
    
    public static final String WND_TYPE = "CMapWnd";
    public static final String CONCEPT_POPUP = "CMapWndConceptPopup";
    public static final String LINKINGPHRASE_POPUP = "CMapWndLinkingPhrasePopup";
    public static final String MULTIPLE_ENTITIES_POPUP = "CMapWndMultipleEntitiesPopup";
    public static final String CONNECTION_POPUP = "CMapWndConnectionPopup";
    public static final String REPOSITION_BACKGROUND_POPUP = "CMapWndRepositionBackgroundPopup";
}
