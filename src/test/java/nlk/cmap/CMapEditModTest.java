/*
 * Starts a Core with only the map editor and posts, as BigNodesMod, events that ask the editor to
 * add or remove styles on an entity or to take nodes out of their BigNodes. The tests then check
 * the entity sheets, the memberships and the style-changed notices the editor sends back. setUp
 * registers record for those notices, so _notices collects every notice raised during a test.
 */
package nlk.cmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.bigNodes.BigNodesMod;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.util.CMapComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * The editor's handling of the style and membership requests that the other modules post.
 */
public class CMapEditModTest
{
    protected Core _core;
    protected CMapComponent _cmapC;
    protected GraphicalConceptMap _gcm;
    /**
     * Serves only as the originating module of posted events and is never added to the Core; each
     * notice must name it as its origin.
     */
    protected BigNodesMod _poster = new BigNodesMod( );
    protected Vector<CMapEntityStylesModifiedEvt> _notices = new Vector<CMapEntityStylesModifiedEvt>( );
    
    @Before
    public void setUp( ) throws Exception {
        _core = new Core( null );
        CMapEditMod editMod = new CMapEditMod( );
        _core.addModule( editMod );
        _core.start( );
        // Registers this test's record method, by name, to receive each
        // CMapEntityStylesModifiedEvt raised by the editor.
        _core.registerForModuleEvt( editMod, new CMapEntityStylesModifiedEvt( ), this, "record", 20 );
        _gcm = new GraphicalConceptMap( new ConceptMap( ) );
        // The window is built on _gcm itself, so the focused component shows the entities the
        // tests create.
        _cmapC = new CMapWnd( editMod, _gcm, "test" ).getCMapComponentInFocus( );
    }
    
    public void record( CMapEntityStylesModifiedEvt evt ) {
        _notices.add( evt );
    }
    
    protected GraphicalNode node( String label, GraphicalNode bigNode ) {
        GraphicalNode g = new GraphicalConcept( new Node( label ) );
        _gcm.addGraphicalEntity( g );
        if( bigNode != null ) bigNode.getNodeRef( ).addNodeWithinBigNode( g.getNodeRef( ) );
        return( g );
    }
    
    /**
     * Fills the event with a one-key sheet, the target entity and the component, then posts it.
     * The assertions after each call expect the handling to have finished inside postModuleEvt.
     */
    protected void postStyles( CMapModifyEntityStylesEvt evt, GraphicalNode g, String key, Object value ) {
        evt._styles = new StyleSheet( );
        evt._styles.put( key, value );
        evt._ge = g;
        evt._cmapComp = _cmapC;
        _core.postModuleEvt( evt );
    }
    
    @Test
    public void testStyleRequestsChangeTheEntitySheet( ) {
        GraphicalNode g = node( "A", null );
        String size = "nlk.base.graphicalconcept.font.size";
        String color = "nlk.base.graphicalconcept.font.color";
        postStyles( new CMapAddStylesEvt( _poster ), g, size, Integer.valueOf( 20 ) );
        assertEquals( Integer.valueOf( 20 ), g.getStyleSheet( ).get( size ) );
        // One add yields exactly one notice, naming the entity and the poster as origin and
        // carrying no exception.
        assertEquals( 1, _notices.size( ) );
        assertSame( g, _notices.get( 0 )._ge );
        assertSame( _poster, _notices.get( 0 ).getOriginatingModule( ) );
        assertNull( _notices.get( 0 )._xcp );
        
        CMapAddStylesEvt replace = new CMapAddStylesEvt( _poster );
        // With _bReplaceAll set, the whole sheet is replaced: the earlier size is gone and only
        // color remains.
        replace._bReplaceAll = true;
        postStyles( replace, g, color, "red" );
        assertNull( g.getStyleSheet( ).get( size ) );
        assertEquals( "red", g.getStyleSheet( ).get( color ) );
        
        // Removal goes by key: the value "false" differs from the stored "red" but the key is
        // still removed.
        postStyles( new CMapRemoveStylesEvt( _poster ), g, color, "false" );
        assertNull( g.getStyleSheet( ).get( color ) );
        // Three requests have produced three notices.
        assertEquals( 3, _notices.size( ) );
    }
    
    @Test
    public void testRemovingTheLastMembers( ) {
        GraphicalNode group = node( "Group", null );
        GraphicalNode member = node( "Member", group );
        group.getNodeRef( ).setGroupType( 3 );
        GraphicalNode bigNode = node( "BigNode", null );
        GraphicalNode inside = node( "Inside", bigNode );
        CMapRemoveVectorOfNodesFromBigNodeEvt evt = new CMapRemoveVectorOfNodesFromBigNodeEvt( _poster );
        evt._cmapComp = _cmapC;
        // The two nodes come from different parents: member from a group, inside from a plain
        // BigNode.
        evt._vNodes = new Vector( );
        evt._vNodes.add( member );
        evt._vNodes.add( inside );
        _core.postModuleEvt( evt );
        // a group without members is a plain node again; a plain BigNode stays one
        assertNull( member.getNodeRef( ).getParentBigNodeRef( ) );
        assertNull( group.getNodeRef( ).getGroupType( ) );
        assertFalse( group.getNodeRef( ).isBigNode( ) );
        assertNull( inside.getNodeRef( ).getParentBigNodeRef( ) );
        assertTrue( bigNode.getNodeRef( ).isBigNode( ) );
    }
}
