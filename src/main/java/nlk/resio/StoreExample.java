/*
 * Runs the store end to end from one thread: it sets the store settings as system properties,
 * writes two input files into a separate temporary directory, and only then makes its first store
 * call through PrivServer. Each later step uses the ids returned by the earlier ones, so the order
 * of the calls matters. Paths are printed with ProjectManager.getPathname, which joins the folder
 * names upward from the root, so a folder directly under the root prints as "/" followed by its
 * name.
 */
package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;

import edu.uwf.utils.SharedInfo;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Shows the resource store at work through ResourceHelper: makes a store in
 * the folder given as the argument (a new temporary folder without one),
 * creates a folder for a user, saves a CXL map and a plain file into it,
 * reads the map back, then copies, moves and deletes a resource.
 */
public class StoreExample {

	/**
	 * A small map with two concepts joined through one linking phrase by two connections, plus an
	 * appearance with x and y for each of the three.
	 */
	static final String CXL =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<cmap><map width=\"300\" height=\"200\">\n" +
		"  <concept-list><concept id=\"c1\" label=\"Stores\"/><concept id=\"c2\" label=\"Resources\"/></concept-list>\n" +
		"  <linking-phrase-list><linking-phrase id=\"l1\" label=\"hold\"/></linking-phrase-list>\n" +
		"  <connection-list><connection id=\"k1\" from-id=\"c1\" to-id=\"l1\"/>" +
		"<connection id=\"k2\" from-id=\"l1\" to-id=\"c2\"/></connection-list>\n" +
		"  <concept-appearance-list><concept-appearance id=\"c1\" x=\"60\" y=\"40\"/>" +
		"<concept-appearance id=\"c2\" x=\"220\" y=\"160\"/></concept-appearance-list>\n" +
		"  <linking-phrase-appearance-list><linking-phrase-appearance id=\"l1\" x=\"140\" y=\"100\"/>" +
		"</linking-phrase-appearance-list>\n" +
		"</map></cmap>\n";

	public static void main(String[] args) throws Exception {
		// Without an argument each run gets a fresh empty directory; a directory given as the
		// argument may already hold a store from an earlier run.
		File storeDir = (args.length > 0) ? new File(args[0]) : Files.createTempDirectory("store").toFile();
		// Both properties are set before PrivServer.getPrivServer is first called below.
		System.setProperty("resio.store", storeDir.getPath());
		System.setProperty("resio.authentication.modes", "standard");
		// The input files are kept outside the store directory, so the only files the store holds
		// are the ones it writes itself.
		File work = Files.createTempDirectory("files").toFile();
		File cxlFile = new File(work, "Stores.cxl");
		Files.writeString(cxlFile.toPath(), CXL);
		File textFile = new File(work, "notes.txt");
		Files.writeString(textFile.toPath(), "A plain file kept in the store.\n");

		// the requests below are alice's, as the server would record them
		SharedInfo.setRequester("alice");
		ObjectId rootId = PrivServer.getPrivServer().getRootFolderId();
		ResourceInfo folder = ResourceHelper.createFolderWithName("alice", rootId, "Alice", "alice", "secret");
		System.out.println("created folder " + ProjectManager.getPathname(folder.getResourceId()));

		ResourceInfo mapInfo;
		try (InputStream is = new FileInputStream(cxlFile)) {
			// The stream is closed by the try block once saveResource returns.
			mapInfo = ResourceHelper.saveResource(folder.getResourceId(), cxlFile.getPath(), is);
		}
		ResourceInfo textInfo;
		try (InputStream is = new FileInputStream(textFile)) {
			textInfo = ResourceHelper.saveResource(folder.getResourceId(), textFile.getPath(), is);
		}
		System.out.println("saved " + mapInfo + " and " + textInfo);

		ConceptMap map = ResourceHelper.getCmap(mapInfo.getResourceId());
		int entities = 0;
		// The loop header's update calls nextElement only to move on, so entities ends as the
		// number of graphical entities.
		for (Enumeration e = ((GraphicalConceptMap) map.getSelectedGraphicalRepRef()).getGraphicalEntities();
				e.hasMoreElements(); e.nextElement())
			entities++;
		System.out.println("read back the map: " + entities + " entities");

		ResourceInfo copy = ResourceHelper.copyResource(textInfo.getResourceId(), folder.getResourceId(),
				"notes copy.txt", false);
		System.out.println("copied to " + ProjectManager.getPathname(copy.getResourceId()));
		ResourceInfo archive = ResourceHelper.createFolderWithName("archive", folder.getResourceId(),
				"Alice", "alice", "secret");
		ResourceInfo moved = ResourceHelper.moveResource(copy.getResourceId(), archive.getResourceId(), false);
		System.out.println("moved to " + ProjectManager.getPathname(moved.getResourceId()));
		// An empty Hashtable is passed as the notification info.
		ResourceHelper.deleteResource(folder.getResourceId(), textInfo.getResourceId(), false, new Hashtable());
		System.out.println("deleted " + textInfo.getResourceName() + "; the folder holds "
				+ ResourceHelper.getResourceInfo(folder.getResourceId()).getResourceSize() + " entries");
		System.out.println("the store is in " + storeDir + ", its log in " + new File(storeDir, "resio.log"));
	}
}
