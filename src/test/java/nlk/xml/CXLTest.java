package nlk.xml;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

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
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.styleSheets.StyleSheetMod;
import nlk.util.SimpleCMapComp;

import org.junit.Test;

public class CXLTest
{
	protected static final String C = "nlk.base.graphicalconcept.";
	protected static final String M = "nlk.base.graphicalconceptmap.";

	protected GraphicalNode add(GraphicalConceptMap gcm, GraphicalNode g, int x, int y)
	{
		g.setLocation(x, y);
		gcm.addGraphicalEntity(g);
		return g;
	}

	protected ConceptMap decode(String cxl)
	{
		return CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl.getBytes()));
	}

	@Test
	public void mapWrittenAndReadBackKeepsItsParts() throws Exception
	{
		ConceptMap cmap = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		GraphicalNode big = add(gcm, new GraphicalConcept(new Node("Big")), 60, 40);
		GraphicalNode a = add(gcm, new GraphicalConcept(new Node("A & <b>")), 100, 120);
		GraphicalNode lp = add(gcm, new GraphicalLinkingPhrase(new Node("is")), 200, 120);
		GraphicalNode b = add(gcm, new GraphicalConcept(new Node("two\nlines")), 300, 120);
		b.setSize(80, 50);
		big.getNodeRef().addNodeWithinBigNode(a.getNodeRef());
		a.getNodeRef().setGroupOrder(Integer.valueOf(2));
		a.getNodeRef().setNodeLocked(true);
		big.setExpandedStatus(true);
		GraphicalConnection c1 = new GraphicalConnection(a, lp);
		c1.setFromPos(3);
		gcm.addGraphicalEntity(c1);
		gcm.addGraphicalEntity(new GraphicalConnection(lp, b));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		gcm.getStyleSheet().put(M + "background.color", new ExtColor(1, 2, 3, 255));
		gcm.getStyleSheet().put(M + "background.bitmap", new ExtIcon(png.toByteArray()));
		gcm.getStyleSheet().put(M + "background.bitmap.x1", Integer.valueOf(5));
		gcm.getStyleSheet().put(M + "background.bitmap.y1", Integer.valueOf(6));
		gcm.getStyleSheet().put(M + "background.bitmap.x2", Integer.valueOf(45));
		gcm.getStyleSheet().put(M + "background.bitmap.y2", Integer.valueOf(26));
		gcm.getStyleSheet().put(M + "width", Integer.valueOf(500));
		StyleSheet latest = new StyleSheet(null, gcm.getStyleSheet());
		latest.put(C + "font.name", "Serif");
		gcm.setLatestChangesStyleSheet(latest);
		StyleSheetGroup group = new StyleSheetGroup("G");
		StyleSheet named = new StyleSheet("Blue", null);
		named.put(C + "border.shape", "oval");
		group.addStyleSheet("GraphicalConcept", named);
		gcm.addStyleSheetGroup(group);
		gcm.setDefaultNamedStyleSheet(named);
		b.getStyleSheet().setParent(named);
		a.getStyleSheet().setParent(latest);
		a.getStyleSheet().put(C + "font.style", Integer.valueOf(5));
		a.getStyleSheet().put(C + "background.color", new ExtColor(255, 0, 0, 128));
		a.getStyleSheet().put(C + "font.size", Integer.valueOf(20));

		ConceptMap read = decode(CXLExporter.getEncodedMapAsString(cmap));
		GraphicalConceptMap gcm2 = (GraphicalConceptMap) read.getSelectedGraphicalRepRef();
		DrawingContext dc = new DrawingContext(gcm), dc2 = new DrawingContext(gcm2);

		assertEquals(6, Collections.list(gcm2.getGraphicalEntities()).size());
		for (GraphicalNode g : new GraphicalNode[] { big, a, lp, b })
		{
			GraphicalNode g2 = (GraphicalNode) gcm2.getEntityAt(dc2, g.getLocation().x, g.getLocation().y);
			assertEquals(g.getClass(), g2.getClass());
			assertEquals(g.getNodeRef().getLabel(), g2.getNodeRef().getLabel());
			assertEquals(g.getOwnBounds2D(dc), g2.getOwnBounds2D(dc2));
		}
		GraphicalNode a2 = (GraphicalNode) gcm2.getEntityAt(dc2, 100, 120);
		GraphicalNode big2 = (GraphicalNode) a2.getNodeRef().getParentBigNodeRef().getSelectedGraphicalRepRef();
		assertEquals("Big", big2.getNodeRef().getLabel());
		assertTrue(big2.isExpanded());
		assertEquals(Integer.valueOf(2), a2.getNodeRef().getGroupOrder());
		assertTrue(a2.getNodeRef().getNodeLocked());

		int connections = 0;
		for (GraphicalEntity ge : Collections.list((java.util.Enumeration<GraphicalEntity>) gcm2.getGraphicalEntities()))
		{
			if (!(ge instanceof GraphicalConnection)) continue;
			GraphicalConnection gc = (GraphicalConnection) ge;
			connections++;
			assertTrue(gc.getToRef() instanceof GraphicalLinkingPhrase ? gc.getFromRef() == a2 && gc.getFromPos() == 3
				: gc.getFromRef() instanceof GraphicalLinkingPhrase && gc.getToRef().getNodeRef().getLabel().equals("two\nlines"));
		}
		assertEquals(2, connections);

		// styles: the entity's own, its parents, the map's sheets and named groups
		assertEquals(Integer.valueOf(5), a2.getStyleSheet().get(C + "font.style"));
		assertEquals("255,0,0,128", a2.getStyleSheet().get(C + "background.color").toString());
		assertEquals("Serif", dc2.get(C + "font.name", a2.getStyleSheet()));
		assertSame(gcm2.getLatestChangesStyleSheet(), a2.getStyleSheet().getParent());
		assertSame(gcm2.getStyleSheet(), gcm2.getLatestChangesStyleSheet().getParent());
		StyleSheet named2 = gcm2.getStyleSheetGroupByName("G").getStyleSheetByType("GraphicalConcept");
		assertEquals("Blue", named2.getName());
		assertSame(named2, gcm2.getDefaultNamedStyleSheet());
		assertEquals("oval", dc2.get(C + "border.shape", ((GraphicalNode) gcm2.getEntityAt(dc2, 300, 120)).getStyleSheet()));
		assertEquals("1,2,3,255", gcm2.getStyleSheet().get(M + "background.color").toString());
		assertEquals(Integer.valueOf(500), gcm2.getStyleSheet().get(M + "width"));
		assertEquals(gcm.getBackgroundImageBounds2D(dc), gcm2.getBackgroundImageBounds2D(dc2));
		assertEquals(20, ((ExtIcon) gcm2.getStyleSheet().get(M + "background.bitmap")).getIconWidth());

		// a stored map is the serialized map
		new java.io.ObjectOutputStream(new ByteArrayOutputStream()).writeObject(read);
	}

	@Test
	public void alignmentsAndTextThatIsNotCXL()
	{
		assertEquals(0, CXLImporter.getAlignment("center"));
		assertEquals(2, CXLImporter.getAlignment(" top-right"));
		assertEquals(8, CXLImporter.getAlignment("top-left"));
		assertEquals(3, CXLImporter.getAlignment("3"));
		assertEquals(0, CXLImporter.getAlignment("12"));
		assertEquals(0, CXLImporter.getAlignment("middle"));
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
		assertTrue(cxl.contains("image-top-left=\"0,0\"") && cxl.contains("image-bottom-right=\"150,150\""));

		ImageIcon icon = mod.getImageIconFromSS(ss);
		BufferedImage bi = (BufferedImage) icon.getImage();
		assertEquals(101, bi.getWidth());
		assertEquals("the three labelled concepts are red", 3, countRedSpots(bi));

		File f = File.createTempFile("template", ".png");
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
