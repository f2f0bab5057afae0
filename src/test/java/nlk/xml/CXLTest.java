/*
 * Checks the CXL reader against one map that carries many kinds of parts: a nested big node,
 * escaped labels, connections with anchored ends, inline and shared style sheets, a named style
 * group and a base64 background image. Each entity is looked up at its centre and its styles are
 * read through a drawing context. Further tests check alignment name parsing, rejection of non-CXL
 * text, and the style module's template CXL and thumbnail, counting red regions with a flood fill.
 */
package nlk.xml;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.StyleSheet;
import nlk.styleSheets.StyleSheetMod;
import nlk.util.SimpleCMapComp;

import org.junit.Test;

public class CXLTest
{
	protected static final String C = "nlk.base.graphicalconcept.";
	protected static final String M = "nlk.base.graphicalconceptmap.";

	protected ConceptMap decode(String cxl)
	{
		// Decodes the string's bytes in the platform charset; the reader returns null for text
		// that is not a CXL map.
		return CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl.getBytes()));
	}

	@Test
	public void mapReadFromCXLKeepsItsParts() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		// The background image is a real 20×10 PNG, base64-encoded into the style sheet so the
		// reader has to decode it.
		String cxl = "<cmap><map width=\"500\">"
			+ "<concept-list><concept id=\"big\" label=\"Big\" big-node=\"true\"/>"
			+ "<concept id=\"a\" label=\"A &amp; &lt;b&gt;\" parent-id=\"big\" group-order=\"2\" locked=\"true\"/>"
			+ "<concept id=\"b\" label=\"two&#10;lines\"/></concept-list>"
			+ "<linking-phrase-list><linking-phrase id=\"lp\" label=\"is\"/></linking-phrase-list>"
			+ "<connection-list><connection id=\"c1\" from-id=\"a\" to-id=\"lp\"/>"
			+ "<connection id=\"c2\" from-id=\"lp\" to-id=\"b\"/></connection-list>"
			+ "<concept-appearance-list><concept-appearance id=\"big\" x=\"60\" y=\"40\" width=\"80\" height=\"30\" expanded=\"true\"/>"
			+ "<concept-appearance id=\"a\" x=\"100\" y=\"120\" width=\"120\" height=\"40\" style-sheet-id=\"_LatestChanges_\""
			+ " font-style=\"bold|underlined\" background-color=\"255,0,0,128\" font-size=\"20\"/>"
			+ "<concept-appearance id=\"b\" x=\"300\" y=\"120\" width=\"80\" height=\"50\" style-sheet-id=\"ss-1\"/>"
			+ "</concept-appearance-list>"
			+ "<linking-phrase-appearance-list><linking-phrase-appearance id=\"lp\" x=\"200\" y=\"120\" width=\"30\" height=\"20\"/>"
			+ "</linking-phrase-appearance-list>"
			+ "<connection-appearance-list><connection-appearance id=\"c1\" from-pos=\"right\" to-pos=\"center\"/>"
			+ "</connection-appearance-list>"
			+ "<style-sheet-list><style-sheet id=\"_Default_\"><map-style background-color=\"1,2,3,255\" background-image=\""
			+ Base64.getEncoder().encodeToString(png.toByteArray())
			+ "\" image-top-left=\"5,6\" image-bottom-right=\"45,26\"/></style-sheet>"
			+ "<style-sheet id=\"_LatestChanges_\"><concept-style font-name=\"Serif\"/></style-sheet></style-sheet-list>"
			+ "<style-sheet-group-list default-style-sheet-id=\"ss-1\"><style-sheet-group name=\"G\">"
			+ "<style-sheet id=\"ss-1\" name=\"Blue\" type=\"GraphicalConcept\"><concept-style border-shape=\"oval\"/></style-sheet>"
			+ "</style-sheet-group></style-sheet-group-list></map></cmap>";

		ConceptMap read = decode(cxl);
		GraphicalConceptMap gcm2 = (GraphicalConceptMap) read.getSelectedGraphicalRepRef();
		DrawingContext dc2 = new DrawingContext(gcm2);

		// Six entities: three concepts, one linking phrase and two connections.
		assertEquals(6, Collections.list(gcm2.getGraphicalEntities()).size());
		Object[][] nodes = { { GraphicalConcept.class, "Big", 60, 40, 80, 30 },
			{ GraphicalConcept.class, "A & <b>", 100, 120, 120, 40 }, { GraphicalLinkingPhrase.class, "is", 200, 120, 30, 20 },
			{ GraphicalConcept.class, "two\nlines", 300, 120, 80, 50 } };
		for (Object[] n : nodes)
		{
			int x = (Integer) n[2], y = (Integer) n[3], w = (Integer) n[4], h = (Integer) n[5];
			GraphicalNode g2 = (GraphicalNode) gcm2.getEntityAt(dc2, x, y);
			assertEquals(n[0], g2.getClass());
			assertEquals(n[1], g2.getNodeRef().getLabel());
			// x and y are centres: for Big, 60 − 80/2 = 20 and 40 − 30/2 = 25 give an 80×30 box at
			// (20, 25).
			assertEquals(new Rectangle2D.Float(x - w / 2f, y - h / 2f, w, h), g2.getOwnBounds2D(dc2));
		}
		GraphicalNode a2 = (GraphicalNode) gcm2.getEntityAt(dc2, 100, 120);
		// a's parent-id points at Big, which was written with expanded="true".
		GraphicalNode big2 = (GraphicalNode) a2.getNodeRef().getParentBigNodeRef().getSelectedGraphicalRepRef();
		assertEquals("Big", big2.getNodeRef().getLabel());
		assertTrue(big2.isExpanded());
		assertEquals(Integer.valueOf(2), a2.getNodeRef().getGroupOrder());
		assertTrue(a2.getNodeRef().getNodeLocked());

		// the connections' ends: a's right side to the phrase, the phrase to b
		Set<String> ends = new HashSet<String>();
		for (GraphicalEntity ge : Collections.list((java.util.Enumeration<GraphicalEntity>) gcm2.getGraphicalEntities()))
		{
			if (!(ge instanceof GraphicalConnection)) continue;
			Point2D[] p = ((GraphicalConnection) ge).getEndPoints(dc2);
			ends.add(p[0].getX() + "," + p[0].getY() + " " + p[1].getX() + "," + p[1].getY());
		}
		// Worked ends: a's right edge is 100 + 120/2 = 160 and the phrase's left edge is 200 −
		// 30/2 = 185. The phrase's right edge 215 meets b's left edge 300 − 80/2 = 260, all at y
		// 120.
		assertEquals(new HashSet<String>(Arrays.asList("160.0,120.0 185.0,120.0", "215.0,120.0 260.0,120.0")), ends);

		// styles: the entity's own, its parents, the map's sheets and named groups
		assertEquals(Integer.valueOf(5), a2.getStyleSheet().get(C + "font.style"));
		assertEquals("255,0,0,128", a2.getStyleSheet().get(C + "background.color").toString());
		// a's own sheet has no font.name, so the drawing context walks to its parent, the
		// _LatestChanges_ sheet, which supplies Serif.
		assertEquals("Serif", dc2.get(C + "font.name", a2.getStyleSheet()));
		assertSame(gcm2.getLatestChangesStyleSheet(), a2.getStyleSheet().getParent());
		assertSame(gcm2.getStyleSheet(), gcm2.getLatestChangesStyleSheet().getParent());
		StyleSheet named2 = gcm2.getStyleSheetGroupByName("G").getStyleSheetByType("GraphicalConcept");
		assertEquals("Blue", named2.getName());
		// The default-style-sheet-id on the group list makes the Blue sheet the map's default
		// named sheet.
		assertSame(named2, gcm2.getDefaultNamedStyleSheet());
		assertEquals("oval", dc2.get(C + "border.shape", ((GraphicalNode) gcm2.getEntityAt(dc2, 300, 120)).getStyleSheet()));
		assertEquals("1,2,3,255", gcm2.getStyleSheet().get(M + "background.color").toString());
		// width comes from the map element's attribute, not from a style sheet.
		assertEquals(Integer.valueOf(500), gcm2.getStyleSheet().get(M + "width"));
		// The bounds are the two corners' difference: (45 − 5) × (26 − 6) = 40 × 20 at (5, 6).
		assertEquals(new Rectangle2D.Double(5, 6, 40, 20), gcm2.getBackgroundImageBounds2D(dc2));
		// The decoded bitmap keeps the PNG's own width of 20. The writeObject after it throws
		// NotSerializableException if anything reachable from the map cannot be serialized, which
		// fails the test.
		assertEquals(20, ((ExtIcon) gcm2.getStyleSheet().get(M + "background.bitmap")).getIconWidth());

		// a stored map is the serialized map
		new java.io.ObjectOutputStream(new ByteArrayOutputStream()).writeObject(read);
	}

	@Test
	public void alignmentsAndTextThatIsNotCXL()
	{
		// As expected here, names map to fixed codes and leading spaces are ignored. A numeric
		// string is taken as is (3 gives 3), but 12 gives 0, and an unknown name such as middle
		// gives 0.
		assertEquals(0, CXLImporter.getAlignment("center"));
		assertEquals(2, CXLImporter.getAlignment(" top-right"));
		assertEquals(8, CXLImporter.getAlignment("top-left"));
		assertEquals(3, CXLImporter.getAlignment("3"));
		assertEquals(0, CXLImporter.getAlignment("12"));
		assertEquals(0, CXLImporter.getAlignment("middle"));
		// Text that is not XML, or XML whose root is not cmap, decodes to null rather than
		// throwing.
		assertNull(decode("not xml"));
		assertNull(decode("<html><map/></html>"));
	}

	@Test
	public void templateThumbnailIsDrawnWithTheStyleSheet() throws Exception
	{
		StyleSheet ss = new StyleSheet();
		GraphicalConcept.addDefaultStyles(ss);
		GraphicalConceptMap.addDefaultStyles(ss);
		ss.put(C + "background.color", new ExtColor(255, 0, 0, 255));
		ss.put(M + "background.bitmap.x1", Integer.valueOf(30));
		StyleSheetMod mod = new StyleSheetMod();
		String cxl = mod.getTemplateCXLForSS(ss);
		// The written CXL carries image corners 0,0 and 150,150 even though the sheet sets
		// background.bitmap.x1 to 30.
		assertTrue(cxl.contains("image-top-left=\"0,0\"") && cxl.contains("image-bottom-right=\"150,150\""));

		ImageIcon icon = mod.getImageIconFromSS(ss);
		BufferedImage bi = (BufferedImage) icon.getImage();
		assertEquals(101, bi.getWidth());
		assertEquals("the three labelled concepts are red", 3, countRedSpots(bi));

		File f = File.createTempFile("template", ".png");
		// Exports the same CXL at width 100, so both the thumbnail and an exported image must show
		// three red concepts.
		SimpleCMapComp.exportMapToImageFile(decode(cxl), f.getPath(), 100, 0.66, false);
		bi = ImageIO.read(f);
		f.delete();
		assertEquals(100, bi.getWidth());
		assertEquals(3, countRedSpots(bi));
	}

	/**
	 * @return the number of separate areas of pure red
	 */
	protected int countRedSpots(BufferedImage bi)
	{
		// Flood fill over 4-connected neighbours: each unseen pixel equal to opaque pure red
		// (0xffff0000) starts a new spot, and a queue marks every red pixel reachable from it as
		// seen. Two red pixels touching only at a corner count as two spots; the seen array is
		// indexed [x][y].
		int spots = 0;
		boolean[][] seen = new boolean[bi.getWidth()][bi.getHeight()];
		for (int x = 0; x < bi.getWidth(); x++)
		{
			for (int y = 0; y < bi.getHeight(); y++)
			{
				if (seen[x][y] || bi.getRGB(x, y) != 0xffff0000) continue;
				spots++;
				java.util.ArrayDeque<int[]> todo = new java.util.ArrayDeque<int[]>();
				todo.add(new int[] { x, y });
				seen[x][y] = true;
				while (!todo.isEmpty())
				{
					int[] p = todo.poll();
					for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } })
					{
						int nx = p[0] + d[0], ny = p[1] + d[1];
						if (nx >= 0 && ny >= 0 && nx < bi.getWidth() && ny < bi.getHeight() && !seen[nx][ny]
							&& bi.getRGB(nx, ny) == 0xffff0000)
						{
							seen[nx][ny] = true;
							todo.add(new int[] { nx, ny });
						}
					}
				}
			}
		}
		return spots;
	}
}
