/*
 * Exercises ResourceHelper against a store started once for the class, with each test working in
 * its own new folder. Files saved by name are stored as maps or as plain bytes according to their
 * extension. Maps are read back from CXL, plain serialized and zipped forms, or written back and
 * compared through a text list of their graphical entities. Writes through a token follow begin,
 * write parts, then done, and folder changes are checked through the store's log of notifications.
 * The tests treat a folder's resource size as the number of resources it holds.
 */
package nlk.resio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.xml.CXLImporter;

/**
 * ResourceHelper's resource calls against the store.
 */
public class ResourceHelperTest {

	/**
	 * A map with one concept, Alpha, drawn at 50,40; later tests rename it, move it or alter its
	 * serialized form.
	 */
	private static final String CXL = "<cmap><map><concept-list><concept id=\"c1\" label=\"Alpha\"/></concept-list>"
			+ "<concept-appearance-list><concept-appearance id=\"c1\" x=\"50\" y=\"40\"/></concept-appearance-list>"
			+ "</map></cmap>";

	@BeforeClass
	public static void startStore() throws Exception {
		StoreTestSupport.start();
	}

	private static ResourceInfo save(ObjectId folderId, String filename, byte[] data) throws ResioXcp {
		return ResourceHelper.saveResource(folderId, filename, new ByteArrayInputStream(data));
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String read(InputStream is) throws Exception {
		return new String(is.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static ObjectId folder(String name) throws Exception {
		return StoreTestSupport.newFolder(name).getResourceId();
	}

	/** each entity of the map: a node's kind, label and place, a link's end points */
	private static List<String> entities(ConceptMap map) {
		// Describes each graphical entity as text so two maps can be compared as lists. A node
		// becomes its class, label and location; any other entity is cast to a connection and
		// becomes its end points, computed in a drawing context of the same map.
		GraphicalConceptMap gcm = (GraphicalConceptMap) map.getSelectedGraphicalRepRef();
		List<String> entities = new ArrayList<String>();
		for (Enumeration e = gcm.getGraphicalEntities(); e.hasMoreElements(); ) {
			Object ge = e.nextElement();
			entities.add((ge instanceof GraphicalNode) ? ge.getClass().getSimpleName() + " "
					+ ((GraphicalNode) ge).getNodeRef().getLabel() + " " + ((GraphicalNode) ge).getLocation()
					: Arrays.toString(((GraphicalConnection) ge).getEndPoints(new DrawingContext(gcm))));
		}
		return entities;
	}

	@Test
	public void readsAliasAndURLResources() throws Exception {
		ObjectId folderId = folder("r1");
		// An alias resource is written by hand through a token: begin creating, write the cmap
		// part, then done.
		WriteToken token = ResourceHelper.beginCreatingResourceInFolder(folderId, new ResourceInfo("alias", "",
				"bob", "bob", new MIMEType("x-nlk-alias", "x-storable")), Boolean.TRUE);
		WriteManager.writePart(token, "cmap", "x-nlk-alias/x-storable", new AliasResource());
		ObjectId aliasId = ResourceHelper.doneSavingResource(token, new Hashtable(), null).getResourceId();
		assertNotNull(ResourceHelper.getAliasResource(aliasId));

		// A .url resource yields only its first line; a folder, an empty file and an unknown id
		// each give an empty string rather than an exception.
		ObjectId urlId = save(folderId, "site.url", bytes("http://localhost/map\nmore")).getResourceId();
		assertEquals("http://localhost/map", ResourceHelper.getDestinationURLFromURLResource(urlId));
		assertEquals("", ResourceHelper.getDestinationURLFromURLResource(folderId));
		assertEquals("", ResourceHelper.getDestinationURLFromURLResource(save(folderId, "empty.url", new byte[0]).getResourceId()));
		assertEquals("", ResourceHelper.getDestinationURLFromURLResource(new ObjectId()));
	}

	@Test
	public void setsAndReadsACLs() throws Exception {
		ObjectId folderId = folder("r2");
		// A new folder's default ACL holds a dummy_owner entry.
		assertNotNull(ResourceHelper.getDefaultProjectAclInfo(folderId).getPermissionsForEntry("dummy_owner"));
		ProjectAclInfo aclInfo = new ProjectAclInfo();
		aclInfo.addEntry("carl", "carlpw", new Vector(Arrays.asList("read")));
		// Setting the ACL replaces it: carl gets read, and bob, who is not in the new list, gets
		// null. The change is logged with the folder id.
		ResourceHelper.setProjectAclInfo(folderId, aclInfo, 0);
		assertEquals(Arrays.asList("read"), ResourceHelper.getProjectAclInfo(folderId).getPermissions(new String[] {"carl", "carlpw"}));
		assertNull(ResourceHelper.getProjectAclInfo(folderId).getPermissions(new String[] {"bob", "bobpw"}));
		assertTrue(StoreTestSupport.log().contains("folder ACL modified: folder " + folderId));
	}

	@Test
	public void savesFilesAsMapsOrBytes() throws Exception {
		ObjectId folderId = folder("r3");
		// The directory part of the name is dropped, and a .cxl file is parsed and stored as a map
		// named Alpha, without its extension.
		ResourceInfo mapInfo = save(folderId, "/tmp/Alpha.cxl", bytes(CXL));
		assertEquals("Alpha", mapInfo.getResourceName());
		assertEquals("x-cmap/x-storable", mapInfo.getResourceMIMETypeRef().toString());
		ConceptMap map = ResourceHelper.getCmap(mapInfo.getResourceId());
		assertNotNull(map.getSelectedGraphicalRepRef());

		// a stored map, as a plain object stream and zipped
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		new ObjectOutputStream(plain).writeObject(map);
		assertNotNull(ResourceHelper.getCmap(save(folderId, "plain.cmap", plain.toByteArray()).getResourceId()));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// The zipped form holds the serialized map in a single entry named cmap.
		ZipOutputStream zos = new ZipOutputStream(zipped);
		zos.putNextEntry(new ZipEntry("cmap"));
		zos.write(plain.toByteArray());
		zos.close();
		assertNotNull(ResourceHelper.getCmap(save(folderId, "zipped.cmap", zipped.toByteArray()).getResourceId()));

		// a CXL file that is no map, or a stored-map file of an object of no stored class, is refused
		for (String name : new String[] {"Broken.cxl", "file.cmap"}) {
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			// A java.io.File serializes fine but is no map, and a cut-off CXL document cannot be
			// parsed; both saves are expected to throw InvalidParameterException.
			new ObjectOutputStream(file).writeObject(new java.io.File("map"));
			try {
				save(folderId, name, name.endsWith(".cxl") ? bytes("<cmap><map>") : file.toByteArray());
				fail(name + " is no map");
			} catch (InvalidParameterException xcp) {
			}
		}

		// Any other extension is kept as bytes, here with MIME type text/plain, and read back
		// unchanged.
		ResourceInfo textInfo = save(folderId, "notes.txt", bytes("some notes"));
		assertEquals("text/plain", textInfo.getResourceMIMETypeRef().toString());
		assertEquals("some notes", read(ResourceHelper.getResourceInputStream(textInfo.getResourceId())));
	}

	@Test
	public void givesStoredMapAsCXL() throws Exception {
		ObjectId id = save(folder("r3c"), "Stores.cxl", bytes(StoreExample.CXL)).getResourceId();
		// The same CXL decoded straight from bytes gives five entities; the stored resource, read
		// as a stream, must decode to the same list, so the store hands the map back as CXL.
		List<String> entities = entities(CXLImporter.getDecodedMap(new ByteArrayInputStream(bytes(StoreExample.CXL))));
		assertEquals(5, entities.size());
		assertEquals(entities, entities(CXLImporter.getDecodedMap(ResourceHelper.getResourceInputStream(id))));
	}

	@Test
	public void savesMapReadFromStore() throws Exception {
		ObjectId id = save(folder("r3d"), "Delta.cxl", bytes(CXL)).getResourceId();
		// The map's first entity is its only concept, moved from 50,40 to 90,70 before being saved
		// under the same id.
		ConceptMap map = ResourceHelper.getCmap(id);
		((GraphicalNode) ((GraphicalConceptMap) map.getSelectedGraphicalRepRef()).getGraphicalEntities().nextElement())
				.setLocation(90, 70);
		assertEquals(id, ResourceHelper.saveCmap(id, map).getResourceId());
		assertEquals(Arrays.asList("GraphicalConcept Alpha java.awt.Point[x=90,y=70]"), entities(ResourceHelper.getCmap(id)));
	}

	@Test
	public void readsStoredMapWhoseClassChanged() throws Exception {
		ObjectId folderId = folder("r3b");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new ObjectOutputStream(baos).writeObject(ResourceHelper.getCmap(save(folderId, "Old.cxl", bytes(CXL)).getResourceId()));
		byte[] stored = baos.toByteArray();
		// the map's class description as an older ConceptMap class wrote it
		byte[] className = bytes("nlk.base.ConceptMap");
		// Finds the first occurrence of the class name in the serialized bytes.
		for (int i = 0; i < stored.length - className.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(stored, i, i + className.length), className)) {
				// In Java serialization a class name is followed by its eight-byte
				// serialVersionUID, so flipping bits in the last of those bytes gives a descriptor
				// whose UID no longer matches the loaded class; getCmap is expected to read it
				// anyway.
				stored[i + className.length + 7] ^= 0x5a;
				break;
			}
		}
		assertNotNull(ResourceHelper.getCmap(save(folderId, "old.cmap", stored).getResourceId()));
	}

	@Test
	public void savesXMLParts() throws Exception {
		ObjectId folderId = folder("r4");
		ResourceInfo info = save(folderId, "Beta.cxl", bytes(CXL));
		// Four XML parts are saved next to the map, then the cmap part is replaced with a map
		// whose concept is Gamma.
		for (String part : new String[] {"Annotations", "DiscussionThreadInfo", "presentation", "soup_client_part"})
			ResourceHelper.savePart(info.getResourceId(), info, part, "<" + part + "><item>x</item></" + part + ">");
		ResourceHelper.savePart(info.getResourceId(), info, "cmap", CXL.replace("Alpha", "Gamma"));
		// A part read back may start with an XML declaration, which is stripped before comparing.
		for (String part : new String[] {"Annotations", "DiscussionThreadInfo", "presentation", "soup_client_part"})
			assertEquals("<" + part + "><item>x</item></" + part + ">",
					read(ResourceHelper.getResourcePartInputStream(info.getResourceId(), part)).replaceFirst("<\\?xml.*?\\?>", ""));
		// The map still loads after its cmap part was replaced.
		assertNotNull(ResourceHelper.getCmap(info.getResourceId()));
	}

	@Test
	public void writesResourcesInSteps() throws Exception {
		ObjectId folderId = folder("r5");
		ResourceInfo info = new ResourceInfo("steps", "", "bob", "bob", new MIMEType("text", "plain"));
		WriteToken token = ResourceHelper.beginCreatingResourceInFolder(folderId, info, Boolean.FALSE);
		ResourceHelper.writePart(token, "cmap", "text/plain", bytes("first"));
		ResourceHelper.writePart(token, "extra", "text/plain", bytes("second"));
		ObjectId id = ResourceHelper.doneSavingResource(token, new Hashtable(), new Hashtable()).getResourceId();
		// The extra part is read back by its name.
		assertEquals("second", read(ResourceHelper.getResourcePartInputStream(id, "extra")));
		// The folder now holds one resource.
		assertEquals(1, ResourceHelper.getResourceInfo(folderId).getResourceSize());
		String log = StoreTestSupport.log();
		assertTrue(log.contains("notify resource added: folder " + folderId + ", resource " + id));
		// The logged size is 11 bytes, 5 for first plus 6 for second, so both parts are counted.
		assertTrue(log.contains("Saved /r5/steps (11 bytes in "));

		ResourceInfo newInfo = new ResourceInfo("steps", "", "bob", "bob", new MIMEType("text", "plain"));
		try {
			// A second create with the same name in the same folder fails with RESOURCE_EXISTS.
			ResourceHelper.beginCreatingResourceInFolder(folderId, newInfo, Boolean.FALSE);
			fail("a resource of the same name is there");
		} catch (ResioXcp xcp) {
			assertEquals(ResioXcp.RESOURCE_EXISTS, xcp.getCode());
		}
		// Replacing by id succeeds instead; the new content ends up under a new id and the old
		// id's file is gone.
		token = ResourceHelper.beginReplacingResourceInFolder(newInfo, id, Boolean.TRUE);
		ResourceHelper.writePart(token, "cmap", "text/plain", bytes("third"));
		ObjectId newId = ResourceHelper.doneSavingResource(token, new Hashtable(), new Hashtable()).getResourceId();
		assertTrue(StoreTestSupport.log().contains("notify resource modified: folder " + folderId + ", resource " + newId));
		assertEquals("third", read(ResourceHelper.getResourceInputStream(newId)));
		assertFalse(ProjectManager.resourceFileExists(id));
	}

	@Test
	public void readsResourceInfo() throws Exception {
		ObjectId folderId = folder("r9");
		ObjectId id = save(folderId, "data.bin", new byte[] {1, 2, 3}).getResourceId();
		ResourceInfo info = ResourceHelper.getResourceInfo(id);
		assertEquals("data.bin", info.getResourceName());
		// A file resource's size is its byte count, 3 here, and its cached project id is the
		// folder it was saved in.
		assertEquals(3, info.getResourceSize());
		assertEquals(folderId, info.getCachedProjectId());
		try {
			// Asking for a part the resource never had fails with RESOURCE_NOT_FOUND.
			ResourceHelper.getResourcePartInputStream(id, "Annotations");
			fail("no such part");
		} catch (ResioXcp xcp) {
			assertEquals(ResioXcp.RESOURCE_NOT_FOUND, xcp.getCode());
		}
	}

	@Test
	public void deletesResourcesAndFolders() throws Exception {
		ObjectId folderId = folder("r10");
		ObjectId id = save(folderId, "a.txt", bytes("a")).getResourceId();
		ObjectId subId = ResourceHelper.createFolderWithName("sub", folderId, "Bob", "bob", "bobpw").getResourceId();
		ObjectId inSubId = save(subId, "b.txt", bytes("b")).getResourceId();
		// Deleting the file leaves the subfolder, so the count drops from 2 to 1.
		ResourceHelper.deleteResource(folderId, id, false, new Hashtable());
		assertFalse(ProjectManager.resourceFileExists(id));
		assertEquals(1, ResourceHelper.getResourceInfo(folderId).getResourceSize());
		assertTrue(StoreTestSupport.log().contains("notify resource deleted: folder " + folderId + ", resource " + id));
		// Deleting the subfolder with the recursive flag also removes its file, leaving the folder
		// empty.
		ResourceHelper.deleteResource(folderId, subId, true, new Hashtable());
		assertNull(ProjectManager.findResourcePathname(inSubId));
		assertEquals(0, ResourceHelper.getResourceInfo(folderId).getResourceSize());
	}

	@Test
	public void setsResourceInfo() throws Exception {
		ObjectId folderId = folder("r11");
		ResourceInfo info = save(folderId, "old.txt", bytes("x"));
		ResourceInfo renamed = (ResourceInfo) info.clone();
		renamed.setResourceName("new.txt");
		// Both the old and the new info are passed; with a null target folder only the name
		// changes.
		ResourceHelper.setResourceInfo(folderId, info.getResourceId(), info, renamed, new Hashtable(), null);
		assertEquals("new.txt", ResourceHelper.getResourceInfo(info.getResourceId()).getResourceName());
		assertTrue(StoreTestSupport.log().contains("notify resource info changed: folder " + folderId));
	}

	@Test
	public void failedMoveChangesNothing() throws Exception {
		ObjectId from = folder("r11a");
		ObjectId to = folder("r11b");
		ResourceInfo info = save(from, "a.txt", bytes("a"));
		save(to, "b.txt", bytes("b"));
		ResourceInfo renamed = (ResourceInfo) info.clone();
		renamed.setResourceName("b.txt");
		try {
			// Renaming to b.txt while moving into a folder that holds b.txt fails with
			// RESOURCE_EXISTS, and the name and parent stay as they were.
			ResourceHelper.setResourceInfo(from, info.getResourceId(), info, renamed, new Hashtable(), to);
			fail("b.txt is in the new folder");
		} catch (ResioXcp xcp) {
			assertEquals(ResioXcp.RESOURCE_EXISTS, xcp.getCode());
		}
		assertEquals("a.txt", ResourceHelper.getResourceInfo(info.getResourceId()).getResourceName());
		assertEquals(from, ProjectManager.getParentId(info.getResourceId()));
	}

	@Test
	public void movesResourcesReplacingConflicts() throws Exception {
		ObjectId from = folder("r12a");
		ObjectId to = folder("r12b");
		ObjectId id = save(from, "m.txt", bytes("moving")).getResourceId();
		ObjectId oldId = save(to, "m.txt", bytes("old")).getResourceId();
		try {
			// Without the replace flag a name clash in the destination fails. With it, the moving
			// resource keeps its id, the old m.txt's file is removed, and the counts become 0 and
			// 1.
			ResourceHelper.moveResource(id, to, false);
			fail("m.txt is in the destination");
		} catch (ResioXcp xcp) {
			assertEquals(ResioXcp.RESOURCE_EXISTS, xcp.getCode());
		}
		ResourceHelper.moveResource(id, to, true);
		assertEquals(to, ProjectManager.getParentId(id));
		assertFalse(ProjectManager.resourceFileExists(oldId));
		assertEquals("moving", read(ResourceHelper.getResourceInputStream(id)));
		assertEquals(0, ResourceHelper.getResourceInfo(from).getResourceSize());
		assertEquals(1, ResourceHelper.getResourceInfo(to).getResourceSize());
		assertTrue(StoreTestSupport.log().contains("notify resource replaced: folder " + to + ", resource " + oldId));

		ObjectId otherId = save(from, "n.txt", bytes("n")).getResourceId();
		// A move with no clash is logged as moved from the source to the destination.
		ResourceHelper.moveResource(otherId, to, false);
		assertTrue(StoreTestSupport.log().contains("notify resource moved from folder " + from + ": folder " + to + ", resource " + otherId));
	}

	@Test
	public void copiesResourcesUnderNewNames() throws Exception {
		ObjectId folderId = folder("r13");
		ObjectId id = save(folderId, "c.txt", bytes("copy me")).getResourceId();
		// The copy gets a new id and name in the same folder; both hold the same bytes, and the
		// folder counts two resources.
		ResourceInfo copy = ResourceHelper.copyResource(id, folderId, "c2.txt", false);
		assertNotEquals(id, copy.getResourceId());
		assertEquals("c2.txt", copy.getResourceName());
		assertEquals("copy me", read(ResourceHelper.getResourceInputStream(copy.getResourceId())));
		assertEquals("copy me", read(ResourceHelper.getResourceInputStream(id)));
		assertEquals(2, ResourceHelper.getResourceInfo(folderId).getResourceSize());
	}
}
