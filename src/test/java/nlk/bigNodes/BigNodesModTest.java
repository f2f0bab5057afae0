/*
 * Tests the BigNodes module from start to end. A Core is started with the map editor and
 * BigNodesMod, and a map window is opened on a fixture of BigNodes, a group, loose nodes and
 * locked nodes. Each test then changes the selection, posts menu choices or sends synthetic mouse
 * events to the map component. It checks membership, expansion, group order, node places and the
 * enabled and checked state of menu items. setUp builds everything before each test and tearDown
 * disposes the window, so tests share no state.
 */
package nlk.bigNodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.CorePopup;
import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.cmap.CMapEditMod;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.SimpleCMapComp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Grouping nodes into BigNodes, run as the program's start joins the modules: a Core with the
 * editor and BigNodesMod, a map window, the user's selection and mouse work, and the menu items.
 */
public class BigNodesModTest
{
    /**
     * Gives CMapSettings a fresh directory for each test, so any settings written during one test
     * cannot reach another.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder( );
    
    protected Core _core;
    protected CMapEditMod _editMod;
    protected BigNodesMod _bigNodes;
    protected CMapWnd _wnd;
    protected CMapComponent _cmapC;
    protected GraphicalConceptMap _gcm;
    /**
     * Fixture: _animals is an expanded BigNode holding _dog and _cat. _fruits is a group holding
     * _apple, then _pear. _tree, _rock and _water are loose. _locked is a locked loose node.
     * _vault is an expanded, locked BigNode holding _gem.
     */
    protected GraphicalNode _animals, _dog, _cat, _fruits, _apple, _pear, _tree, _rock, _water, _locked, _vault, _gem;
    
    @Before
    public void setUp( ) throws Exception {
        CMapSettings settings = new CMapSettings( _folder.getRoot( ).getPath( ) );
        settings.put( "alternative.grouping.allowed", "true" );
        _core = new Core( settings );
        _editMod = new CMapEditMod( );
        _bigNodes = new BigNodesMod( );
        _core.addModule( _editMod );
        _core.addModule( _bigNodes );
        _core.start( );
        
        ConceptMap map = new ConceptMap( );
        _gcm = new GraphicalConceptMap( map );
        _animals = node( "Animals", 150, 80, null );
        _dog = node( "Dog", 110, 140, _animals );
        _cat = node( "Cat", 200, 140, _animals );
        _animals.setExpandedStatus( true );
        _fruits = node( "Fruits", 450, 80, null );
        _apple = node( "Apple", 420, 140, _fruits );
        _pear = node( "Pear", 490, 140, _fruits );
        // Group type 3 marks _fruits as a group, and orders 1 and 2 put _apple before _pear.
        // testShiftDropPutsNodesIn checks later insertions against these numbers.
        _fruits.getNodeRef( ).setGroupType( 3 );
        _apple.getNodeRef( ).setGroupOrder( 1 );
        _pear.getNodeRef( ).setGroupOrder( 2 );
        _tree = node( "Tree", 120, 300, null );
        _rock = node( "Rock", 260, 300, null );
        _water = node( "Water", 400, 300, null );
        _locked = node( "Locked", 540, 300, null );
        _locked.getNodeRef( ).setNodeLocked( true );
        _vault = node( "Vault", 150, 420, null );
        _gem = node( "Gem", 150, 480, _vault );
        _vault.setExpandedStatus( true );
        // _gem, which sits inside this locked BigNode, is therefore not counted by the menu votes,
        // as testVotingFollowsSelection asserts.
        _vault.getNodeRef( ).setNodeLocked( true );
        
        _wnd = _editMod.openMap( map, "test" );
        // All selection changes and mouse events in the tests go to this focused map component.
        _cmapC = _wnd.getCMapComponentInFocus( );
    }
    
    @After
    public void tearDown( ) {
        _wnd.dispose( );
    }
    
    /**
     * Creates a concept at map point (x, y) and adds it to _gcm. When bigNode is not null, the new
     * node also goes inside that BigNode; membership is set on the model Node, not the graphical
     * one.
     */
    protected GraphicalNode node( String label, int x, int y, GraphicalNode bigNode ) {
        GraphicalNode g = new GraphicalConcept( new Node( label ) );
        g.setLocation( x, y );
        _gcm.addGraphicalEntity( g );
        if( bigNode != null ) bigNode.getNodeRef( ).addNodeWithinBigNode( g.getNodeRef( ) );
        return( g );
    }
    
    /**
     * Clears the old selection first, so the menus afterwards reflect exactly the given nodes.
     */
    protected void select( GraphicalNode... gNodes ) {
        _cmapC.deselectAllEntities( );
        for( GraphicalNode g : gNodes ) _cmapC.selectGraphicalEntity( g );
    }
    
    protected void choose( String spec ) {
        // Posts the event for the item at path spec, for example Tools/BigNode/Create, as if it
        // had been chosen in _wnd, without clicking any Swing item.
        _core.postWndMenuItemEvt( _wnd, spec, new MenuItemChosenEvt( spec, _wnd ) );
    }
    
    /**
     * Walks a menu tree by item text. texts[0] is matched among c's children, and the remaining
     * texts are then searched inside the match. For example, item(pop, "BigNode", "Create") finds
     * BigNode in pop and then Create inside it. It returns null as soon as one step finds no
     * match.
     */
    protected JMenuItem item( Container c, String... texts ) {
        // A JMenu keeps its items in its popup, so getComponents would not see them;
        // getMenuComponents does.
        for( Component comp : ( c instanceof JMenu ) ? ((JMenu) c).getMenuComponents( ) : c.getComponents( ) ) {
            if( comp instanceof JMenuItem && ((JMenuItem) comp).getText( ).equals( texts[0] ) ) {
                if( texts.length == 1 ) return( (JMenuItem) comp );
                String[] rest = new String[texts.length - 1];
                System.arraycopy( texts, 1, rest, 0, rest.length );
                return( item( (Container) comp, rest ) );
            }
        }
        return( null );
    }
    
    protected JMenuItem wndItem( String... texts ) {
        return( item( _wnd.getJMenuBar( ), texts ) );
    }
    
    protected Node parent( GraphicalNode g ) {
        return( g.getNodeRef( ).getParentBigNodeRef( ) );
    }
    
    /**
     * Sends a single left-button MouseEvent at component point p through dispatchEvent. Listeners
     * therefore run at once on the calling thread, and the assertions after the call already see
     * the result.
     */
    protected void mouse( Component c, int id, Point p, int modifiers ) {
        c.dispatchEvent( new MouseEvent( c, id, System.currentTimeMillis( ), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1 ) );
    }
    
    /**
     * Simulates a shift-drag from one node's location to another's. It presses with shift and
     * button 1, drags 10 pixels right and down, drags onto the target, then releases with only
     * shift held, since the button is up by then.
     */
    protected void shiftDrag( GraphicalNode from, GraphicalNode to ) {
        Point p0 = from.getLocation( ), p1 = to.getLocation( );
        int m = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
        mouse( _cmapC, MouseEvent.MOUSE_PRESSED, p0, m );
        mouse( _cmapC, MouseEvent.MOUSE_DRAGGED, new Point( p0.x + 10, p0.y + 10 ), m );
        mouse( _cmapC, MouseEvent.MOUSE_DRAGGED, p1, m );
        mouse( _cmapC, MouseEvent.MOUSE_RELEASED, p1, InputEvent.SHIFT_DOWN_MASK );
    }
    
    @Test
    public void testMenusStartDisabled( ) {
        // Checks the module's identity, then that every Tools/BigNode and Format item is disabled
        // while nothing is selected.
        assertEquals( "BigNodes", _bigNodes.getName( ) );
        assertEquals( "1.26", _bigNodes.getVersion( ) );
        assertFalse( _bigNodes.getDescription( ).isEmpty( ) );
        for( String s : new String[] { "Create", "Expand", "Detach", "Remove" } )
            assertFalse( s, wndItem( "Tools", "BigNode", s ).isEnabled( ) );
        for( String s : new String[] { "Group", "Stack", "Ungroup" } )
            assertFalse( s, wndItem( "Format", s ).isEnabled( ) );
        // Popups are built by name. The popup for multiple entities offers BigNode Create and
        // Group; the single-concept popup offers Ungroup but has no BigNode Create.
        CorePopup pop = new CorePopup( _core, _wnd, null, "CMapWndMultipleEntitiesPopup", _cmapC );
        assertNotNull( item( pop, "BigNode", "Create" ) );
        assertNotNull( item( pop, "Group" ) );
        pop = new CorePopup( _core, _wnd, null, "CMapWndConceptPopup", _cmapC );
        assertNull( item( pop, "BigNode", "Create" ) );
        assertNotNull( item( pop, "Ungroup" ) );
    }
    
    @Test
    public void testVotingFollowsSelection( ) {
        select( _tree, _rock );
        assertTrue( wndItem( "Tools", "BigNode", "Create" ).isEnabled( ) );
        assertTrue( wndItem( "Format", "Group" ).isEnabled( ) );
        assertFalse( wndItem( "Tools", "BigNode", "Remove" ).isEnabled( ) );
        // locked nodes and nodes under a locked BigNode do not count
        select( _tree, _locked, _gem );
        // Only _tree is left to count, and with that Create stays disabled.
        assertFalse( wndItem( "Tools", "BigNode", "Create" ).isEnabled( ) );
        // a node in a BigNode blocks Create and allows Remove; one in a group allows Ungroup
        select( _tree, _dog );
        assertFalse( wndItem( "Tools", "BigNode", "Create" ).isEnabled( ) );
        assertTrue( wndItem( "Tools", "BigNode", "Remove" ).isEnabled( ) );
        assertFalse( wndItem( "Format", "Ungroup" ).isEnabled( ) );
        select( _apple );
        assertTrue( wndItem( "Format", "Ungroup" ).isEnabled( ) );
        assertFalse( wndItem( "Tools", "BigNode", "Remove" ).isEnabled( ) );
        // Expand needs a plain BigNode and is checked when all selected are expanded
        select( _fruits );
        assertFalse( wndItem( "Tools", "BigNode", "Expand" ).isEnabled( ) );
        select( _animals );
        assertTrue( wndItem( "Tools", "BigNode", "Expand" ).isEnabled( ) );
        assertTrue( wndItem( "Tools", "BigNode", "Expand" ).isSelected( ) );
        // Detach is enabled for a selected BigNode that has members.
        assertTrue( wndItem( "Tools", "BigNode", "Detach" ).isEnabled( ) );
        // a popup opening copies the window's votes and check
        CorePopup pop = new CorePopup( _core, _wnd, null, "CMapWndConceptPopup", _cmapC );
        pop.show( _cmapC, 0, 0 );
        assertTrue( item( pop, "BigNode", "Expand" ).isEnabled( ) );
        assertTrue( item( pop, "BigNode", "Expand" ).isSelected( ) );
        assertFalse( item( pop, "BigNode", "Remove" ).isEnabled( ) );
        // The popup is hidden again so it is not left on screen.
        pop.setVisible( false );
    }
    
    @Test
    public void testCreateWrapsSelectionInExpandedBigNode( ) {
        select( _tree, _rock );
        // The expected place is the centre of the union of both nodes' bounds, taken before
        // Create. If the union spans x from 100 to 280, the BigNode is expected at x 190,
        // truncated to int.
        Rectangle2D r = _tree.getBounds2D( _cmapC.getDrawingContext( ) );
        r.add( _rock.getBounds2D( _cmapC.getDrawingContext( ) ) );
        choose( "Tools/BigNode/Create" );
        Node bigNode = parent( _tree );
        assertNotNull( bigNode );
        assertSame( bigNode, parent( _rock ) );
        // The new node's selected representation is the one checked for expansion, label and
        // centre, and it must be among the map's entities.
        GraphicalNode g = (GraphicalNode) bigNode.getSelectedGraphicalRepRef( );
        assertTrue( g.isExpanded( ) );
        assertEquals( "BigNode", bigNode.getLabel( ) );
        assertEquals( new Point( (int) r.getCenterX( ), (int) r.getCenterY( ) ), g.getLocation( ) );
        assertTrue( Collections.list( _gcm.getGraphicalEntities( ) ).contains( g ) );
        // nodes that all sit in one BigNode get the new one inside it
        select( _dog, _cat );
        choose( "Tools/BigNode/Create" );
        // The new BigNode holding _dog is itself inside _animals, so the nesting level is kept.
        assertSame( _animals.getNodeRef( ), parent( _dog ).getParentBigNodeRef( ) );
    }
    
    @Test
    public void testExpandAndCollapse( ) {
        select( _animals );
        // Sets the Expand check to false, the state a click on a checked item leaves, and then
        // posts the choice. _animals, which setUp expanded, must end up collapsed and the item
        // unchecked.
        _wnd.setMenuItemState( _bigNodes, "Tools/BigNode/Expand", false );
        choose( "Tools/BigNode/Expand" );
        assertFalse( _animals.isExpanded( ) );
        assertFalse( wndItem( "Tools", "BigNode", "Expand" ).isSelected( ) );
        // a click on the expand/shrink button toggles it and clears the selection
        select( _tree );
        // Offsets the point 3 pixels from the button's top-left corner so it falls inside the
        // button rather than on its edge.
        Point p = _animals.getBigNodeExpandShrinkBtnBounds( _cmapC.getDrawingContext( ) ).getLocation( );
        p.translate( 3, 3 );
        // Press, release and click are all sent, as a real click produces all three. The test
        // expects the node expanded again and the selection cleared.
        mouse( _cmapC, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK );
        mouse( _cmapC, MouseEvent.MOUSE_RELEASED, p, 0 );
        mouse( _cmapC, MouseEvent.MOUSE_CLICKED, p, 0 );
        assertTrue( _animals.isExpanded( ) );
        assertFalse( _cmapC.getSelectedGraphicalEntitys( ).hasMoreElements( ) );
        // a press near the button in a plain map view toggles it
        JFrame view = _editMod.openMapView( _gcm.getConceptMapRef( ), "view" );
        try {
            SimpleCMapComp scmap = (SimpleCMapComp) view.getContentPane( ).getComponent( 0 );
            // Lays the frame out so the view has its size before any coordinates are converted.
            view.validate( );
            Point q = _animals.getBigNodeExpandShrinkBtnBounds( scmap.getDrawingContext( ) ).getLocation( );
            // The button point is in map space. It is converted to component space before dispatch
            // because the view's scale and offset may differ. The offset of 6 keeps the point
            // inside the button.
            Point c = scmap.convertFromMapToComponentSpace( new Rectangle( q.x + 6, q.y + 6, 0, 0 ) ).getLocation( );
            mouse( scmap, MouseEvent.MOUSE_PRESSED, c, InputEvent.BUTTON1_DOWN_MASK );
            assertFalse( _animals.isExpanded( ) );
        } finally {
            view.dispose( );
        }
    }
    
    @Test
    public void testExpandAtTheMapsEndBringsTheNodeIntoView( ) throws Exception {
        // on the Swing thread, as the menu runs it: off it, revalidate only schedules the layout
        SwingUtilities.invokeAndWait( ( ) -> {
            GraphicalNode deep = node( "Deep", 300, 1100, null );
            node( "Member", 300, 1400, deep );
            JViewport vp = _cmapC.getContainingScrollPane( ).getViewport( );
            // The new nodes at y 1100 and 1400 change the map's extent. Validating the scroll pane
            // applies the layout now, so the view size includes them.
            _cmapC.revalidate( );
            vp.getParent( ).validate( );
            // The largest scroll position is the view height minus the visible height; for
            // example, 1600 - 500 puts the top at 1100.
            vp.setViewPosition( new Point( 0, vp.getViewSize( ).height - vp.getExtentSize( ).height ) );
            select( deep );
            _wnd.setMenuItemState( _bigNodes, "Tools/BigNode/Expand", true );
            choose( "Tools/BigNode/Expand" );
            assertTrue( deep.isExpanded( ) );
            // The expanded BigNode, converted to component space, must lie fully inside the
            // visible rect, so Expand has scrolled it into view.
            assertTrue( vp.getViewRect( ).contains( _cmapC.MapToComponent( deep.getBounds( _cmapC.getDrawingContext( ) ) ) ) );
        } );
    }
    
    @Test
    public void testDetachEmptiesBigNode( ) {
        select( _animals );
        // Detach takes every member out at once; afterwards _animals lists no member nodes.
        choose( "Tools/BigNode/Detach" );
        assertNull( parent( _dog ) );
        assertNull( parent( _cat ) );
        assertFalse( _animals.getNodeRef( ).getNodeWithinBigNodeRefs( ).hasMoreElements( ) );
    }
    
    @Test
    public void testRemoveAndUngroup( ) {
        select( _dog );
        // Remove takes out only the selected _dog; _cat stays in _animals.
        choose( "Tools/BigNode/Remove" );
        assertNull( parent( _dog ) );
        assertSame( _animals.getNodeRef( ), parent( _cat ) );
        select( _apple );
        // Ungroup clears _apple's group order as well as its parent, while _pear stays in _fruits.
        choose( "Format/Ungroup" );
        assertNull( parent( _apple ) );
        assertNull( _apple.getNodeRef( ).getGroupOrder( ) );
        assertSame( _fruits.getNodeRef( ), parent( _pear ) );
    }
    
    @Test
    public void testGroupAndStack( ) {
        select( _tree, _rock, _water );
        // _tree becomes the group's head with type 3, and _rock and _water get orders 1 and 2.
        choose( "Format/Group" );
        assertEquals( Integer.valueOf( 3 ), _tree.getNodeRef( ).getGroupType( ) );
        assertSame( _tree.getNodeRef( ), parent( _rock ) );
        assertEquals( Integer.valueOf( 1 ), _rock.getNodeRef( ).getGroupOrder( ) );
        assertEquals( Integer.valueOf( 2 ), _water.getNodeRef( ).getGroupOrder( ) );
        // members keep their places
        assertEquals( new Point( 260, 300 ), _rock.getLocation( ) );
        select( _dog, _cat );
        // Stack sets group type 1 on _dog, which then holds _cat as a member.
        choose( "Format/Stack" );
        assertEquals( Integer.valueOf( 1 ), _dog.getNodeRef( ).getGroupType( ) );
        assertSame( _dog.getNodeRef( ), parent( _cat ) );
    }
    
    @Test
    public void testShiftDragTakesNodesOut( ) {
        // Locking _cat makes it stay in _animals while the unlocked _dog, dragged in the same
        // move, leaves.
        _cat.getNodeRef( ).setNodeLocked( true );
        select( _dog, _cat );
        Point p = _dog.getLocation( );
        int m = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
        mouse( _cmapC, MouseEvent.MOUSE_PRESSED, p, m );
        // Dragging by (-60, +200) from _dog's (110, 140) gives (50, 340), the place asserted
        // below.
        mouse( _cmapC, MouseEvent.MOUSE_DRAGGED, new Point( p.x - 60, p.y + 200 ), m );
        mouse( _cmapC, MouseEvent.MOUSE_RELEASED, new Point( p.x - 60, p.y + 200 ), InputEvent.SHIFT_DOWN_MASK );
        assertNull( parent( _dog ) );
        assertSame( _animals.getNodeRef( ), parent( _cat ) );
        assertEquals( new Point( 50, 340 ), _dog.getLocation( ) );
        
        // a locked node dragged alone stays too
        select( _cat );
        p = _cat.getLocation( );
        mouse( _cmapC, MouseEvent.MOUSE_PRESSED, p, m );
        mouse( _cmapC, MouseEvent.MOUSE_DRAGGED, new Point( p.x, p.y + 300 ), m );
        mouse( _cmapC, MouseEvent.MOUSE_RELEASED, new Point( p.x, p.y + 300 ), InputEvent.SHIFT_DOWN_MASK );
        // Even when dragged alone, 300 down, the locked _cat keeps its BigNode.
        assertSame( _animals.getNodeRef( ), parent( _cat ) );
    }
    
    @Test
    public void testShiftDropPutsNodesIn( ) {
        // onto a plain node: it becomes an expanded BigNode
        select( _water );
        // Shift-dropping _water on the loose _rock makes _rock an expanded BigNode holding _water.
        shiftDrag( _water, _rock );
        assertSame( _rock.getNodeRef( ), parent( _water ) );
        assertTrue( _rock.getNodeRef( ).isBigNode( ) );
        assertTrue( _rock.isExpanded( ) );
        // onto a member of a group: into the group, after that member
        select( _tree );
        // _tree, dropped on _apple (order 1), takes order 2, and _pear moves from 2 to 3. The drop
        // also clears the selection.
        shiftDrag( _tree, _apple );
        assertSame( _fruits.getNodeRef( ), parent( _tree ) );
        assertEquals( Integer.valueOf( 1 ), _apple.getNodeRef( ).getGroupOrder( ) );
        assertEquals( Integer.valueOf( 2 ), _tree.getNodeRef( ).getGroupOrder( ) );
        assertEquals( Integer.valueOf( 3 ), _pear.getNodeRef( ).getGroupOrder( ) );
        assertFalse( _cmapC.getSelectedGraphicalEntitys( ).hasMoreElements( ) );
        // a plain drop changes no membership
        select( _locked );
        // A drag without the shift mask, from _locked onto _cat, leaves _locked outside _animals.
        mouse( _cmapC, MouseEvent.MOUSE_PRESSED, _locked.getLocation( ), InputEvent.BUTTON1_DOWN_MASK );
        mouse( _cmapC, MouseEvent.MOUSE_DRAGGED, _cat.getLocation( ), InputEvent.BUTTON1_DOWN_MASK );
        mouse( _cmapC, MouseEvent.MOUSE_RELEASED, _cat.getLocation( ), 0 );
        assertNull( parent( _locked ) );
    }
}
