/*
 * Checks three things. First, BigNode membership on a GraphicalConceptMap, its shrunk and expanded
 * bounds, and its expand/shrink button and hit testing. Second, how a style value resolves from an
 * entity sheet through its parent sheet and the map sheet down to a default. Third, how a
 * StyleSheetGroup rejects a duplicate add and a missing remove. Each test builds its own map,
 * DrawingContext and sheets, so tests share no state.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import nlk.exception.ItemNotFoundXcp;

import org.junit.Test;

public class GraphicalNodeTest
{
	/**
	 * Creates a concept at map point (x, y) and adds it to the map, so its node is in the map
	 * before any membership call on it.
	 */
	protected GraphicalConcept addConcept(GraphicalConceptMap gcm, String label, int x, int y)
	{
		GraphicalConcept gc = new GraphicalConcept(new Node(label));
		gc.setLocation(x, y);
		gcm.addGraphicalEntity(gc);
		return gc;
	}

	@Test
	public void bigNodeRelationAndExpandButton() throws Exception
	{
		GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		DrawingContext dc = new DrawingContext(gcm);
		GraphicalConcept big = addConcept(gcm, "Big", 100, 100);
		GraphicalConcept a = addConcept(gcm, "A", 300, 100);
		GraphicalConcept b = addConcept(gcm, "B", 300, 250);
		Node bigNode = big.getNodeRef();
		bigNode.addNodeWithinBigNode(a.getNodeRef());
		bigNode.addNodeWithinBigNode(b.getNodeRef());

		assertTrue(bigNode.isBigNode());
		assertSame(bigNode, a.getNodeRef().getParentBigNodeRef());
		// A representation is looked up by map id; for an id no map uses, the lookup throws
		// ItemNotFoundXcp instead of returning null.
		assertSame(big, bigNode.getGraphicalRepRef(gcm.getId()));
		try
		{
			bigNode.getGraphicalRepRef(new ObjectId());
			fail("no representation in another map");
		}
		catch (ItemNotFoundXcp xcp)
		{
		}

		// shrunk: the members are hidden and the bounds are the node's own
		assertFalse(a.isVisible());
		// While shrunk, the total bounds equal the node's own bounds, so hidden members do not
		// enlarge it.
		assertEquals(big.getOwnBounds2D(dc), big.getBounds2D(dc));
		Rectangle btn = big.getBigNodeExpandShrinkBtnBounds(dc);
		assertTrue(big.getBounds(dc).contains(btn));
		assertTrue(big.isPtInBigNodeExpandShrinkBtn(dc, (int) btn.getCenterX(), (int) btn.getCenterY()));
		// The point (100, 300) lies 200 below the concept's location, which is outside the button.
		assertFalse(big.isPtInBigNodeExpandShrinkBtn(dc, 100, 100 + 200));
		// The member a is not a BigNode, so it has no button and gets null.
		assertNull(a.getBigNodeExpandShrinkBtnBounds(dc));
		assertSame(big, gcm.getEntityAt(dc, 100, 100));

		// a given size holds while the label fits, and grows with a larger font
		a.setSize(60, 25);
		assertEquals(60f, a.getOwnBounds2D(dc).width, 0f);
		// Font size 60 in a's own sheet makes the label need more than the fixed height of 25, so
		// the height grows past what setSize gave.
		a.getStyleSheet().put("nlk.base.graphicalconcept.font.size", Integer.valueOf(60));
		assertTrue(a.getOwnBounds2D(dc).height > 25);

		// expanded: the bounds enclose the members, which show
		big.setExpandedStatus(true);
		assertTrue(a.isVisible());
		Rectangle2D.Float bounds = big.getBounds2D(dc);
		assertTrue(bounds.contains(a.getBounds2D(dc)));
		assertTrue(bounds.contains(b.getBounds2D(dc)));
		// When expanded, a hit at the member's location returns the member and not the enclosing
		// BigNode.
		assertSame(a, gcm.getEntityAt(dc, 300, 100));

		// a member leaves; a group is always open and has no button
		bigNode.removeNodeWithinBigNode(a.getNodeRef());
		assertNull(a.getNodeRef().getParentBigNodeRef());
		assertSame(b.getNodeRef(), bigNode.getNodeWithinBigNodeRefs().nextElement());
		// Group type 3 makes the BigNode a group: after shrinking, the test asserts that it has no
		// button and that its member stays visible.
		bigNode.setGroupType(Integer.valueOf(3));
		big.setExpandedStatus(false);
		assertNull(big.getBigNodeExpandShrinkBtnBounds(dc));
		assertTrue(b.isVisible());
	}

	@Test
	public void styleResolutionThroughParents()
	{
		GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		DrawingContext dc = new DrawingContext(gcm);
		String key = "nlk.base.graphicalconcept.font.size";
		StyleSheet named = new StyleSheet("Named", null);
		StyleSheet own = new StyleSheet(null, named);

		// With no value set at any level, the lookup through own, its parent named and the map
		// sheet gives the default 12. Each later put at a nearer level wins: the map gives 14, the
		// named parent 16, and own 18.
		assertEquals(Integer.valueOf(12), dc.get(key, own));
		gcm.getStyleSheet().put(key, Integer.valueOf(14));
		assertEquals(Integer.valueOf(14), dc.get(key, own));
		named.put(key, Integer.valueOf(16));
		assertEquals(Integer.valueOf(16), dc.get(key, own));
		own.put(key, Integer.valueOf(18));
		assertEquals(Integer.valueOf(18), dc.get(key, own));
		assertNull(own.getParent().get("nlk.base.graphicalconcept.font.name"));

		named.put("nlk.base.graphicalconcept.font.name", "Serif");
		// The merged sheet has no parent and holds own's values over its parent's, so own's 18
		// wins and the parent's font name is carried over.
		StyleSheet merged = own.mergeWithParent();
		assertNull(merged.getParent());
		assertEquals(Integer.valueOf(18), merged.get(key));
		assertEquals("Serif", merged.get("nlk.base.graphicalconcept.font.name"));
		// getAllKeysStartingWith finds two keys: size in own and name in its parent. getKeys lists
		// only own's single key.
		assertEquals(2, java.util.Collections.list(own.getAllKeysStartingWith("nlk.base.graphicalconcept.")).size());
		assertEquals(1, java.util.Collections.list(own.getKeys()).size());
	}

	@Test
	public void styleSheetGroupErrors() throws Exception
	{
		StyleSheetGroup ssg = new StyleSheetGroup("G");
		StyleSheet ss = new StyleSheet("S", null);
		// As asserted, a type added as GraphicalConcept is found as graphicalconcept, so the type
		// lookup ignores case.
		ssg.addStyleSheet("GraphicalConcept", ss);
		assertSame(ssg, ss.getStyleGroup());
		assertSame(ss, ssg.getStyleSheetByType("graphicalconcept"));
		try
		{
			// Adding a sheet that is already in the group throws DuplicateElementXcp, even under a
			// different type name.
			ssg.addStyleSheet("", ss);
			fail("second add of the same sheet");
		}
		catch (nlk.exception.DuplicateElementXcp xcp)
		{
		}
		ssg.removeStyleSheet(ss);
		try
		{
			ssg.removeStyleSheet(ss);
			fail("removing a missing sheet");
		}
		catch (ItemNotFoundXcp xcp)
		{
		}
	}
}
