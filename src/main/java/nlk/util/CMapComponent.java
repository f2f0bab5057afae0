/*
 * Keeps the selection in _vSelected, draws it over the map, and turns mouse gestures into module
 * events. MouseHandler records each press in the gesture fields; a drag turns that into
 * _dragDelta, shown as a dashed ghost, and the release then resizes, moves the background,
 * finishes a node drag or deselects. Every event leaves through postEvt to the editor module's
 * core, and the events of one drag share _dragActionId. The static preference flags change what
 * paintComponent draws and whether the resize knob can be grabbed.
 */
package nlk.util;

import core.base.CorePopup;
import core.base.CoreWnd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapEditMod;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMouseClickedEvt;

/**
* The editor's view of one map: it keeps the selection, and turns the user's mouse work into the
* events that the modules listen for. A click or shift-click selects, a drag of selected nodes
* moves them, a right click opens the entity's popup, and objects dropped from outside are handed
* to the modules.
*/
public class CMapComponent extends SimpleCMapComp implements Scrollable
{
    /**
     * One MouseHandler takes both button and motion events because press, drag and release share
     * the gesture fields. Being focusable lets mousePressed take the keyboard focus.
     */
    public CMapComponent( CMapEditMod editMod, GraphicalConceptMap gcm ) {
        super( gcm );
        _editMod = editMod;
        setFitToSize( false );
        setFocusable( true );
        MouseHandler mh = new MouseHandler( );
        addMouseListener( mh );
        addMouseMotionListener( mh );
        new DropTarget( this, new DropHandler( ) );
    }
    
    // Settings from the editor preferences
    
    /** The positions on a node's box where new connections start and end. */
    public static int _iFromPos = 0;
    public static int _iToPos = 0;
    
    /**
     * Shows the points of a selected node where connection ends can be placed.
     */
    public static void setDrawNodeCtrlPts( boolean bDraw ) {
        _bDrawNodeCtrlPts = bDraw;
    }
    
    /**
     * Shows a knob on a selected node that resizes it when dragged.
     */
    public static void setAllowResizingNodes( boolean bAllow ) {
        _bAllowResizingNodes = bAllow;
    }
    
    // Selection
    
    public Enumeration getSelectedGraphicalEntitys( ) {
        // Enumerates a copy, so the selection can change while a caller walks it without upsetting
        // the walk.
        return( new Vector( _vSelected ).elements( ) );
    }
    
    public void selectGraphicalEntity( GraphicalEntity ge ) {
        // A duplicate is ignored and posts no event.
        if( _vSelected.contains( ge ) ) return;
        _vSelected.add( ge );
        selectionChanged( );
    }
    
    public void deselectAllEntities( ) {
        // An empty selection stays as it is, with no repaint and no event.
        if( _vSelected.isEmpty( ) ) return;
        _vSelected.clear( );
        selectionChanged( );
    }
    
    /**
     * Deselects the entities that a shrunk BigNode hides.
     */
    public void deselectHiddenEntities( ) {
        // removeIf reports true only when it removed something, so an event is posted only on a
        // real change.
        if( _vSelected.removeIf( ge -> ! ge.isVisible( ) ) ) selectionChanged( );
    }
    
    protected void selectionChanged( ) {
        // Every selection change repaints the outlines and posts a selection event without an
        // action id.
        repaint( );
        postEvt( new CMapEntitySelectionEvt( _editMod ), null );
    }
    
    /**
     * Puts the selected nodes' labels on the system clipboard, one a line.
     */
    public void copySelectedNodes( ) {
        StringBuilder sb = new StringBuilder( );
        for( GraphicalEntity ge : _vSelected ) {
            // Only nodes count; each label ends in a newline, so nodes "A" and "B" give "A\nB\n".
            if( ge instanceof GraphicalNode ) sb.append( ((GraphicalNode) ge).getNodeRef( ).getLabel( ) ).append( '\n' );
        }
        // With no node selected the system clipboard is left untouched.
        if( sb.length( ) > 0 ) Toolkit.getDefaultToolkit( ).getSystemClipboard( ).setContents( new StringSelection( sb.toString( ) ), null );
    }
    
    // Places
    
    /**
     * @return the entity drawn topmost at the map point, or null
     */
    public GraphicalEntity getEntityAt( Point p ) {
        // Takes map coordinates, so callers pass mouse points through ComponentToMap first.
        return( _gcm.getEntityAt( getDrawingContext( ), p.x, p.y ) );
    }
    
    public Point ComponentToMap( Point p ) {
        return( convertFromComponentToMapSpace( p ) );
    }
    
    public Rectangle MapToComponent( Rectangle r ) {
        return( convertFromMapToComponentSpace( r ) );
    }
    
    public JScrollPane getContainingScrollPane( ) {
        // Null when the component is not inside a scroll pane, which also makes
        // getContainingCoreView null.
        return( (JScrollPane) SwingUtilities.getAncestorOfClass( JScrollPane.class, this ) );
    }
    
    public CoreWnd getContainingCoreWnd( ) {
        return( (CoreWnd) SwingUtilities.getAncestorOfClass( CoreWnd.class, this ) );
    }
    
    /**
     * @return the view that shows this map in its window: the scroll pane
     */
    public Object getContainingCoreView( ) {
        return( getContainingScrollPane( ) );
    }
    
    // Drawing
    
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        // super's drawing has just worked out the transform
        Graphics2D g2 = (Graphics2D) g.create( );
        // Scale then translate makes a map point x land at (x - _dOriginX) * _dScale, matching the
        // map just drawn.
        g2.scale( _dScale, _dScale );
        g2.translate( -_dOriginX, -_dOriginY );
        DrawingContext dc = getDrawingContext( );
        g2.setStroke( new BasicStroke( 2 ) );
        for( GraphicalEntity ge : _vSelected ) {
            // The map itself and hidden entities get no outline.
            if( ge instanceof GraphicalConceptMap || ! ge.isVisible( ) ) continue;
            Rectangle r = ge.getBounds( dc );
            g2.setColor( SELECTION_COLOR );
            // The outline lies 2 points outside the bounds: bounds (10,10,50,20) give (8,8,54,24).
            g2.drawRect( r.x - 2, r.y - 2, r.width + 4, r.height + 4 );
            if( ! ( ge instanceof GraphicalNode ) ) continue;
            // The knob is filled in the selection colour, which is still set here.
            if( _bAllowResizingNodes ) g2.fill( getResizeKnob( (GraphicalNode) ge ) );
            if( _bDrawNodeCtrlPts ) {
                g2.setColor( Color.gray );
                // Nine 4 by 4 squares centred at the left, middle and right by top, middle and
                // bottom; i = 5 gives column 2, row 1, the middle of the right edge.
                for( int i = 0; i < 9; i++ ) g2.fillRect( r.x + r.width * ( i % 3 ) / 2 - 2, r.y + r.height * ( i / 3 ) / 2 - 2, 4, 4 );
            }
        }
        // While dragging, the nodes stay where they are and only dashed outlines shifted by the
        // delta are drawn; the real move waits for the release.
        if( _dragDelta != null ) {
            g2.setColor( Color.gray );
            g2.setStroke( new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0 ) );
            Vector<Rectangle2D> v = new Vector<Rectangle2D>( );
            if( _bDraggingBackground ) v.add( _gcm.getBackgroundImageBounds2D( dc ) );
            else for( GraphicalNode gNode : getDraggedNodes( ) ) v.add( gNode.getBounds2D( dc ) );
            for( Rectangle2D r : v ) g2.draw( new Rectangle2D.Double( r.getX( ) + _dragDelta.x, r.getY( ) + _dragDelta.y, r.getWidth( ), r.getHeight( ) ) );
        }
        g2.dispose( );
    }
    
    protected Rectangle getResizeKnob( GraphicalNode gNode ) {
        Rectangle2D r = gNode.getOwnBounds2D( getDrawingContext( ) );
        // A 7 by 7 square centred on the node's own bottom-right corner: maxX 100 spans 97 to 103.
        return( new Rectangle( (int) r.getMaxX( ) - 3, (int) r.getMaxY( ) - 3, 7, 7 ) );
    }
    
    // Scrollable: a map smaller than the window fills it, so the whole window takes the mouse
    
    public Dimension getPreferredScrollableViewportSize( ) {
        return( getPreferredSize( ) );
    }
    
    public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation, int direction ) {
        return( 10 );
    }
    
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction ) {
        return( 100 );
    }
    
    public boolean getScrollableTracksViewportWidth( ) {
        // The width is stretched to the viewport only when the viewport is wider than the map, so
        // a smaller map fills the window and a larger one scrolls.
        return( getParent( ) instanceof JViewport && getParent( ).getWidth( ) > getPreferredSize( ).width );
    }
    
    public boolean getScrollableTracksViewportHeight( ) {
        return( getParent( ) instanceof JViewport && getParent( ).getHeight( ) > getPreferredSize( ).height );
    }
    
    // Mouse work
    
    /**
     * @return the selected nodes that a drag moves
     */
    protected Vector<GraphicalNode> getDraggedNodes( ) {
        Vector<GraphicalNode> v = new Vector<GraphicalNode>( );
        for( GraphicalEntity ge : _vSelected ) {
            // Connections and hidden nodes are never dragged.
            if( ge instanceof GraphicalNode && ge.isVisible( ) ) v.add( (GraphicalNode) ge );
        }
        return( v );
    }
    
    /**
     * Moves the nodes and the members of the BigNodes among them, each once.
     */
    protected LinkedHashSet<GraphicalNode> moveNodes( Vector<GraphicalNode> gNodes, int dx, int dy ) {
        // The set stops a node from moving twice when it is both selected and a member of a
        // selected BigNode, or a member of two, and keeps the order of the moves.
        LinkedHashSet<GraphicalNode> moved = new LinkedHashSet<GraphicalNode>( );
        Vector<GraphicalNode> toDo = new Vector<GraphicalNode>( gNodes );
        while( ! toDo.isEmpty( ) ) {
            GraphicalNode gNode = toDo.remove( 0 );
            if( ! moved.add( gNode ) ) continue;
            gNode.setLocation( gNode.getLocation( ).x + dx, gNode.getLocation( ).y + dy );
            // Members are queued rather than moved here, so BigNodes nested inside BigNodes move
            // as well; a member whose lookup in this map throws is skipped.
            for( Enumeration e = gNode.getNodeRef( ).getNodeWithinBigNodeRefs( ); e.hasMoreElements( ); ) {
                try {
                    toDo.add( (GraphicalNode) ((Node) e.nextElement( )).getGraphicalRepRef( _gcm.getId( ) ) );
                } catch( Exception ex ) { }
            }
        }
        return( moved );
    }
    
    /**
     * @return the visible node drawn topmost at the map point, leaving out the excluded ones
     */
    protected GraphicalNode getNodeAt( Point p, LinkedHashSet<GraphicalNode> excluded ) {
        Vector<GraphicalEntity> v = _gcm.getEntitiesInDrawingOrder( );
        // Walks from the end of the drawing order so the topmost node is found first.
        for( int i = v.size( ) - 1; i >= 0; i-- ) {
            GraphicalEntity ge = v.get( i );
            // The excluded set holds the moved nodes, so a drop never lands on a node that was
            // dragged.
            if( ge instanceof GraphicalNode && ! excluded.contains( ge ) && ge.isVisible( ) &&
              ge.contains( getDrawingContext( ), p.x, p.y ) ) return( (GraphicalNode) ge );
        }
        return( null );
    }
    
    protected void showPopup( MouseEvent me ) {
        String popupType = null;
        GraphicalEntity ge = getEntityAt( ComponentToMap( me.getPoint( ) ) );
        // In background repositioning mode that popup wins, whatever lies under the mouse.
        if( bRepositioningBackground ) popupType = CMapEditMod.REPOSITION_BACKGROUND_POPUP;
        else if( ge != null ) {
            // A right click on an unselected entity makes it the only selection before the popup
            // opens.
            if( ! _vSelected.contains( ge ) ) {
                _vSelected.clear( );
                _vSelected.add( ge );
                selectionChanged( );
            }
            int n = 0;
            // The map does not count, so the map plus one concept gives n = 1 and the concept
            // popup.
            for( GraphicalEntity s : _vSelected ) if( ! ( s instanceof GraphicalConceptMap ) ) n++;
            if( n > 1 ) popupType = CMapEditMod.MULTIPLE_ENTITIES_POPUP;
            else if( ge instanceof GraphicalConcept ) popupType = CMapEditMod.CONCEPT_POPUP;
            else if( ge instanceof GraphicalLinkingPhrase ) popupType = CMapEditMod.LINKINGPHRASE_POPUP;
            else if( ge instanceof GraphicalConnection ) popupType = CMapEditMod.CONNECTION_POPUP;
        }
        // Empty space, or an entity of another type, opens no popup.
        if( popupType == null ) return;
        new CorePopup( _editMod._core, getContainingCoreWnd( ), getContainingCoreView( ), popupType, this )
          .show( this, me.getX( ), me.getY( ) );
    }
    
    protected void postEvt( CMapEvt evt, ObjectId actionId ) {
        // Every event carries this component and the action id, which is null for selection and
        // click events.
        evt._cmapComp = this;
        evt._actionId = actionId;
        _editMod._core.postModuleEvt( evt );
    }
    
    protected class MouseHandler extends MouseAdapter
    {
        public void mousePressed( MouseEvent me ) {
            // Each press resets all gesture state so flags from the last gesture cannot carry
            // over.
            requestFocusInWindow( );
            _pressPoint = ComponentToMap( me.getPoint( ) );
            _gePressed = null;
            _bDeselectOnRelease = false;
            _dragDelta = null;
            _bResizing = false;
            _bDraggingBackground = false;
            // The popup trigger is checked on both press and release because platforms differ in
            // which one carries it.
            if( me.isPopupTrigger( ) ) {
                showPopup( me );
                return;
            }
            if( ! SwingUtilities.isLeftMouseButton( me ) ) return;
            if( bRepositioningBackground ) {
                _bDraggingBackground = true;
                return;
            }
            // The knob is only grabbed when exactly one node is selected, and it takes precedence
            // over hitting an entity.
            if( _bAllowResizingNodes && _vSelected.size( ) == 1 && _vSelected.get( 0 ) instanceof GraphicalNode &&
              getResizeKnob( (GraphicalNode) _vSelected.get( 0 ) ).contains( _pressPoint ) ) {
                _bResizing = true;
                return;
            }
            GraphicalEntity ge = getEntityAt( _pressPoint );
            if( ge == null ) {
                // A shift-press on empty space keeps the selection.
                if( ! me.isShiftDown( ) ) deselectAllEntities( );
                return;
            }
            // a shift-press on a selected entity deselects it on release, unless a drag follows
            if( _vSelected.contains( ge ) ) _bDeselectOnRelease = me.isShiftDown( );
            else {
                // A plain press replaces the selection; a shift-press adds to it.
                if( ! me.isShiftDown( ) ) _vSelected.clear( );
                _vSelected.add( ge );
                selectionChanged( );
            }
            // Set only when an entity was hit, which is what lets mouseDragged go on.
            _gePressed = ge;
        }
        
        public void mouseDragged( MouseEvent me ) {
            // A drag counts only after a press on an entity, in background mode, or on the knob.
            if( _gePressed == null && ! _bDraggingBackground && ! _bResizing ) return;
            Point p = ComponentToMap( me.getPoint( ) );
            if( _bResizing ) {
                GraphicalNode gNode = (GraphicalNode) _vSelected.get( 0 );
                Rectangle2D r = gNode.getOwnBounds2D( getDrawingContext( ) );
                // Sizes never go below 10: left edge 40 and mouse at 45 give width 10.
                int w = Math.max( 10, p.x - (int) r.getX( ) );
                int h = Math.max( 10, p.y - (int) r.getY( ) );
                gNode.setSize( w, h );
                // the box keeps its top-left corner at the size it takes, which its label may widen
                Rectangle2D s = gNode.getOwnBounds2D( getDrawingContext( ) );
                // The location is the box centre, so it is placed half the new size from the old
                // corner: x 40 and width 80 give 80.
                gNode.setLocation( (int) Math.round( r.getX( ) + s.getWidth( ) / 2 ), (int) Math.round( r.getY( ) + s.getHeight( ) / 2 ) );
                redrawMap( );
                return;
            }
            // a drag starts once the mouse is 3 points away; it has its delta from then on
            if( _dragDelta == null ) {
                if( p.distance( _pressPoint ) < 3 ) return;
                // A fresh id ties together the dragging, location and dropped events of this drag.
                _dragActionId = new ObjectId( );
                // When nothing draggable is selected, such as only a connection, clearing
                // _gePressed ends the gesture and later drag events return early.
                if( ! _bDraggingBackground && postDragging( me ) == false ) {
                    _gePressed = null;
                    return;
                }
            }
            // The delta is always measured from the press: press (100,100) and mouse (130,95) give
            // (30,-5).
            _dragDelta = new Point( p.x - _pressPoint.x, p.y - _pressPoint.y );
            repaint( );
        }
        
        public void mouseReleased( MouseEvent me ) {
            // Cleared first so the next repaint shows no ghost, even on the popup path.
            Point delta = _dragDelta;
            _dragDelta = null;
            if( me.isPopupTrigger( ) ) {
                showPopup( me );
                return;
            }
            if( _bResizing ) {
                // The resize already happened while dragging; the release only posts its location
                // event under a new id.
                postEvt( new CMapEntityLocationModifiedEvt( _editMod ), new ObjectId( ) );
            } else if( _bDraggingBackground ) {
                if( delta != null ) moveBackground( delta );
            } else if( delta != null ) {
                finishDrag( me, delta );
            } else if( _bDeselectOnRelease ) {
                _vSelected.remove( _gePressed );
                selectionChanged( );
            }
            _gePressed = null;
            _bResizing = false;
            _bDraggingBackground = false;
            repaint( );
        }
        
        public void mouseClicked( MouseEvent me ) {
            // Clicks in background mode are not posted; other left clicks are posted even after
            // mousePressed has changed the selection.
            if( ! SwingUtilities.isLeftMouseButton( me ) || bRepositioningBackground ) return;
            CMapMouseClickedEvt evt = new CMapMouseClickedEvt( _editMod );
            evt._ge = getEntityAt( ComponentToMap( me.getPoint( ) ) );
            evt._mevt = me;
            postEvt( evt, null );
        }
    }
    
    /**
     * Posts the start of a drag of the selected nodes.
     * @return false when no node is dragged
     */
    protected boolean postDragging( MouseEvent me ) {
        Vector<GraphicalNode> v = getDraggedNodes( );
        if( v.isEmpty( ) ) return( false );
        CMapDraggingEntityEvt evt;
        if( v.size( ) > 1 ) {
            evt = new CMapDraggingVectorOfEntitiesEvt( _editMod );
            ((CMapDraggingVectorOfEntitiesEvt) evt)._vEntities = v;
        } else evt = new CMapDraggingEntityEvt( _editMod );
        // The pressed entity is reported when it is one of the dragged nodes; otherwise, such as a
        // pressed connection, the first dragged node is.
        evt._ge = v.contains( _gePressed ) ? _gePressed : v.get( 0 );
        evt._mevt = me;
        postEvt( evt, _dragActionId );
        return( true );
    }
    
    /**
     * Moves the dragged nodes, then posts where they were dropped.
     */
    protected void finishDrag( MouseEvent me, Point delta ) {
        Vector<GraphicalNode> v = getDraggedNodes( );
        if( v.isEmpty( ) ) return;
        // The returned set includes BigNode members and is reused to keep them out of the drop
        // target search.
        LinkedHashSet<GraphicalNode> moved = moveNodes( v, delta.x, delta.y );
        GraphicalEntity ge = v.contains( _gePressed ) ? _gePressed : v.get( 0 );
        
        CMapEntityLocationModifiedEvt lme = new CMapEntityLocationModifiedEvt( _editMod );
        lme._ge = ge;
        // The location event is posted before the dropped event, both under the drag's id.
        postEvt( lme, _dragActionId );
        
        CMapDroppedEntityEvt evt;
        if( v.size( ) > 1 ) {
            evt = new CMapDroppedVectorOfEntitiesEvt( _editMod );
            ((CMapDroppedVectorOfEntitiesEvt) evt)._vEntities = v;
        } else evt = new CMapDroppedEntityEvt( _editMod );
        evt._ge = ge;
        evt._mevt = me;
        // The drop target is found at the release point.
        evt._geDropTarget = getNodeAt( ComponentToMap( me.getPoint( ) ), moved );
        postEvt( evt, _dragActionId );
        redrawMap( );
    }
    
    /**
     * Moves the map's background image by the delta through the editor's style request.
     */
    protected void moveBackground( Point delta ) {
        Rectangle2D r = _gcm.getBackgroundImageBounds2D( getDrawingContext( ) );
        String p = GraphicalEntity.getStyleKeyPrefix( GraphicalConceptMap.class ) + "background.bitmap.";
        StyleSheet ss = new StyleSheet( );
        // The new corners are the old ones plus the delta: bounds (10,20)-(110,80) and delta
        // (5,-5) give (15,15)-(115,75).
        ss.put( p + "x1", Integer.valueOf( (int) r.getX( ) + delta.x ) );
        ss.put( p + "y1", Integer.valueOf( (int) r.getY( ) + delta.y ) );
        ss.put( p + "x2", Integer.valueOf( (int) r.getMaxX( ) + delta.x ) );
        ss.put( p + "y2", Integer.valueOf( (int) r.getMaxY( ) + delta.y ) );
        CMapAddStylesEvt evt = new CMapAddStylesEvt( _editMod );
        evt._ge = _gcm;
        evt._styles = ss;
        // The style goes out as an event rather than being set here, and is meant for this map,
        // not for the default.
        evt._bModifyDefault = false;
        postEvt( evt, new ObjectId( ) );
    }
    
    // Drops from outside
    
    protected class DropHandler extends DropTargetAdapter
    {
        public void dragEnter( DropTargetDragEvent dtde ) {
            // Entering is judged exactly as hovering is.
            dragOver( dtde );
        }
        
        public void dragOver( DropTargetDragEvent dtde ) {
            // The first listener offering an action decides; with none, the drag is refused.
            int action = CMapListener.getDropAction( dtde );
            if( action == DnDConstants.ACTION_NONE ) dtde.rejectDrag( );
            else dtde.acceptDrag( action );
        }
        
        public void drop( DropTargetDropEvent dtde ) {
            for( DataFlavor f : dtde.getCurrentDataFlavors( ) ) {
                // One ignored flavor rejects the whole drop, even when other flavors would do.
                if( _editMod.isMIMETypeIgnored( new MIMEType( f.getPrimaryType( ), f.getSubType( ) ) ) ) {
                    dtde.rejectDrop( );
                    return;
                }
            }
            // Accepted before the event is posted so listeners can read the transfer data;
            // completion is then always reported as success.
            dtde.acceptDrop( dtde.getDropAction( ) );
            CMapDroppedObjectEvt evt = new CMapDroppedObjectEvt( _editMod );
            evt._dtde = dtde;
            evt._cmc = CMapComponent.this;
            // The entity under the drop point, or null on empty space.
            evt._ge = getEntityAt( ComponentToMap( dtde.getLocation( ) ) );
            postEvt( evt, new ObjectId( ) );
            dtde.dropComplete( true );
        }
    }
    
    // Instance variables
    /** While true, a drag moves the map's background image. */
    public boolean bRepositioningBackground = false;
    protected CMapEditMod _editMod;
    /**
     * Keeps selection order; resizing relies on element 0 being the single selected node.
     */
    protected Vector<GraphicalEntity> _vSelected = new Vector<GraphicalEntity>( );
    protected Point _pressPoint = null;
    protected GraphicalEntity _gePressed = null;
    protected boolean _bDeselectOnRelease = false;
    protected boolean _bResizing = false;
    protected boolean _bDraggingBackground = false;
    /**
     * Non-null only once a drag has passed its threshold; paintComponent draws the ghost from it.
     */
    protected Point _dragDelta = null;
    protected ObjectId _dragActionId = null;
    
    /**
     * Static, so the preference applies to every map component at once.
     */
    protected static boolean _bDrawNodeCtrlPts = false;
    protected static boolean _bAllowResizingNodes = true;
    protected static final Color SELECTION_COLOR = new Color( 60, 110, 220 );
}
