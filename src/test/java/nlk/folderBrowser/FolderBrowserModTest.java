/*
 * Tests the folder browser against a started resource store, with one Core, style module and
 * folder browser module shared by all tests. They are set up once, in order: the store, then the
 * style module with its data types, then the browser with its event handlers. A dropped-style
 * event carrying a style sheet and a group is handled by the style module. The folder fetched
 * through FolderFetcher must then list both, with their storable MIME types and readable contents.
 * The image test stores a PNG and reads its size back through the style module.
 */
package nlk.folderBrowser;

import static org.junit.Assert.*;

import core.base.Core;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;

import nlk.base.ExtIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.resio.PrivServer;
import nlk.resio.ResourceHelper;
import nlk.resio.StoreTestSupport;
import nlk.styleSheets.SSLeaf;
import nlk.styleSheets.StyleSheetMod;
import nlk.util.FolderFetcher;
import nlk.util.FolderFetcher.ResourceNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The folder browser: named styles dropped on a folder are saved there, and image
 * resources are read from the store.
 */
public class FolderBrowserModTest
{
	/**
	 * Built with null settings and never started; initialize alone links the modules to it.
	 */
	private static Core _core = new Core(null);
	private static StyleSheetMod _ssm = new StyleSheetMod();
	private static FolderBrowserMod _fbm = new FolderBrowserMod();

	@BeforeClass
	public static void start() throws Exception
	{
		StoreTestSupport.start();
		_ssm.initialize(_core);
		_ssm.registerDSTypes();
		_fbm.initialize(_core);
		_fbm.addEvtHandlers();
	}

	/**
	 * Creates a named folder under the store's root with Bob's user name and password, and returns
	 * its id.
	 */
	private static ObjectId newFolder(String name) throws Exception
	{
		return ResourceHelper.createFolderWithName(name, PrivServer.getPrivServer().getRootFolderId(),
			"Bob", "bob", "bobpw").getResourceId();
	}

	@Test
	public void stylesDroppedOnAFolderAreSavedThere() throws Exception
	{
		ObjectId folderId = newFolder("Dropped Styles");
		StyleSheet ss = new StyleSheet("Warm", null);
		ss.put("nlk.base.graphicalconcept.font.name", "Serif");
		StyleSheetGroup ssg = new StyleSheetGroup("Set");
		ssg.addStyleSheet(null, new StyleSheet("Cold", null));
		Vector list = new Vector();
		list.add(new SSLeaf(ss));
		list.add(new SSLeaf(ssg));
		// Both sheets are wrapped as SSLeaf nodes; the target server and folder are set on the
		// event's fields directly.
		CMapDroppedStyleEvt evt = new CMapDroppedStyleEvt(_fbm, list, null, null);
		evt._serverId = PrivServer.getPrivServer().getServerId();
		evt._folderId = folderId;
		_ssm.handleCMapDroppedStyle(evt);

		// the browser lists both in the folder, with their types
		ResourceNode folder = null;
		// Finds the new folder among the root's children by id; if it is missing, folder stays
		// null and the next assertion fails with a NullPointerException.
		for (Enumeration e = new FolderFetcher(_core, _fbm).fetchRootFolder().children(); e.hasMoreElements(); )
		{
			ResourceNode node = (ResourceNode) e.nextElement();
			if (node.getResourceInfo().getResourceId().equals(folderId))
				folder = node;
		}
		assertEquals(2, folder.getChildCount());
		// The test expects the group at index 0 and the sheet at index 1, each saved under its own
		// name with a .cmsg or .cmss suffix.
		ResourceInfo saved = ((ResourceNode) folder.getChildAt(1)).getResourceInfo();
		assertEquals("Warm.cmss", saved.getResourceName());
		assertEquals("x-cmapstylesheet/x-storable", saved.getResourceMIMETypeRef().toString());
		// The stored content is a Java-serialized StyleSheet, read back to show the font entry was
		// kept.
		StyleSheet read = (StyleSheet) new ObjectInputStream(
			ResourceHelper.getResourceInputStream(saved.getResourceId())).readObject();
		assertEquals("Serif", read.get("nlk.base.graphicalconcept.font.name"));

		saved = ((ResourceNode) folder.getChildAt(0)).getResourceInfo();
		assertEquals("Set.cmsg", saved.getResourceName());
		assertEquals("x-cmapstylesheetgroup/x-storable", saved.getResourceMIMETypeRef().toString());
		StyleSheetGroup readGroup = (StyleSheetGroup) new ObjectInputStream(
			ResourceHelper.getResourceInputStream(saved.getResourceId())).readObject();
		assertNotNull(readGroup.getStyleSheetByName("Cold"));
	}

	@Test
	public void imageResourcesAreReadFromTheStore() throws Exception
	{
		ObjectId folderId = newFolder("Images");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3 by 2 image, so width and height differ and a swap between them would show.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		ResourceInfo ri = ResourceHelper.saveResource(folderId, "dot.png", new ByteArrayInputStream(png.toByteArray()));

		ExtIcon icon = _ssm.getImage(ri);
		assertEquals(3, icon.getIconWidth());
		assertEquals(2, icon.getIconHeight());

		// no answer for a resource that is not in the store
		assertNull(_ssm.getImage(new ResourceInfo("gone.png", "", "bob", "bob", new MIMEType("image", "png"))));
	}
}
