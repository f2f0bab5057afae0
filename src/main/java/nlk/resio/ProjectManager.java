package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import edu.uwf.utils.SharedInfo;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * Knows where each folder and resource of the store lies on the file
 * system, and keeps the folders' records there.
 */
public class ProjectManager {

	/** the file in a folder's directory that holds its record */
	static final String PROJECT_FILE = ".project";

	/** resource or folder id to its file or directory */
	private static Hashtable _paths = new Hashtable();
	/** directory to the folder it holds */
	private static Hashtable _projects = new Hashtable();
	private static File _rootDir;

	/**
	 * Reads the records of the folders under rootDir; when it has none yet,
	 * the given root folder is stored there first. Returns the root folder.
	 */
	static synchronized Project load(File rootDir, Project root) throws ResioXcp {
		_rootDir = rootDir;
		_paths.clear();
		_projects.clear();
		if (!new File(rootDir, PROJECT_FILE).exists()) {
			rootDir.mkdirs();
			root._dir = rootDir;
			saveProject(root);
		}
		scan(rootDir);
		return (Project) _projects.get(rootDir);
	}

	private static void scan(File dir) throws ResioXcp {
		Project project;
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(dir, PROJECT_FILE)))) {
			project = (Project) ois.readObject();
		} catch (Exception xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot read the folder record of " + dir);
		}
		addProject(dir, project);
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
			if (new File(files[i], PROJECT_FILE).exists())
				scan(files[i]);
	}

	static synchronized void addProject(File dir, Project project) {
		project._dir = dir;
		_projects.put(dir, project);
		_paths.put(project._resourceInfo.getResourceId(), dir);
		for (Enumeration e = project._entries.elements(); e.hasMoreElements(); ) {
			Project.Entry entry = (Project.Entry) e.nextElement();
			_paths.put(entry._info.getResourceId(), new File(dir, entry._fileName));
		}
	}

	/**
	 * Forgets the folders and resources at or under the given file.
	 */
	static synchronized void removePaths(File file) {
		String prefix = file.getPath() + File.separator;
		for (Enumeration e = new Vector(_paths.keySet()).elements(); e.hasMoreElements(); ) {
			Object id = e.nextElement();
			File path = (File) _paths.get(id);
			if (path.equals(file) || path.getPath().startsWith(prefix)) {
				_paths.remove(id);
				_projects.remove(path);
			}
		}
	}

	static synchronized void putEntry(Project project, Project.Entry entry) throws ResioXcp {
		project._entries.put(entry._info.getResourceId(), entry);
		_paths.put(entry._info.getResourceId(), new File(project._dir, entry._fileName));
		saveProject(project);
	}

	static synchronized void removeEntry(Project project, ObjectId resourceId) throws ResioXcp {
		project._entries.remove(resourceId);
		_paths.remove(resourceId);
		saveProject(project);
	}

	static synchronized void saveProject(Project project) throws ResioXcp {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(project._dir, PROJECT_FILE)))) {
			oos.writeObject(project);
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot write the folder record of " + project._dir);
		}
	}

	/**
	 * Returns a file in the directory, named after the given name, that does
	 * not exist yet.
	 */
	static File newFile(File dir, String name) {
		String fileName = URLEncoder.encode(name, StandardCharsets.UTF_8);
		if (fileName.startsWith("."))
			fileName = "%2E" + fileName.substring(1);
		File file = new File(dir, fileName);
		for (int i = 2; file.exists(); i++)
			file = new File(dir, fileName + "~" + i);
		return file;
	}

	static synchronized Vector getSubprojects(Project project) {
		Vector subprojects = new Vector();
		for (Enumeration e = _projects.elements(); e.hasMoreElements(); ) {
			Project sub = (Project) e.nextElement();
			if (project._dir.equals(sub._dir.getParentFile()))
				subprojects.add(sub);
		}
		return subprojects;
	}

	static synchronized File getFile(ObjectId id) throws ResioXcp {
		File file = (File) _paths.get(id);
		if (file == null)
			throw new ResioXcp(ResioXcp.RESOURCE_NOT_FOUND, "no resource or folder " + id);
		return file;
	}

	public static synchronized boolean isFolder(ObjectId id) {
		return _paths.containsKey(id) && _projects.containsKey(_paths.get(id));
	}

	/**
	 * Returns the folder of the resource (not a folder) with the given id.
	 */
	static synchronized Project getContainingProject(ObjectId resourceId) throws ResioXcp {
		Project project = (Project) _projects.get(getFile(resourceId).getParentFile());
		if (project == null || project.getEntry(resourceId) == null)
			throw new ResioXcp(ResioXcp.RESOURCE_NOT_FOUND, "no resource " + resourceId);
		return project;
	}

	public static synchronized Project getProject(ObjectId folderId) throws ResioXcp {
		Project project = (Project) _projects.get(getFile(folderId));
		if (project == null)
			throw new ResioXcp(ResioXcp.RESOURCE_NOT_FOUND, folderId + " is no folder");
		return project;
	}

	/**
	 * Returns the path of the file or directory of the resource or folder,
	 * or null when the id is not known.
	 */
	public static synchronized String findResourcePathname(ObjectId resourceId) {
		File file = (File) _paths.get(resourceId);
		return (file == null) ? null : file.getPath();
	}

	/**
	 * Returns the path of the resource or folder by the names of the folders
	 * above it, such as "/Home Folders/1/jdoe".
	 */
	public static synchronized String getPathname(ObjectId resourceId) throws ResioXcp {
		File file = getFile(resourceId);
		if (file.equals(_rootDir))
			return "/";
		Project parent = (Project) _projects.get(file.getParentFile());
		Project project = (Project) _projects.get(file);
		String name = (project != null) ? project._resourceInfo.getResourceName()
				: parent.getEntry(resourceId)._info.getResourceName();
		String parentPath = getPathname(parent._resourceInfo.getResourceId());
		return (parentPath.equals("/") ? "" : parentPath) + "/" + name;
	}

	public static synchronized ObjectId getParentId(ObjectId resourceId) throws ResioXcp {
		ObjectId parentId = getParentIdNoXcp(resourceId);
		if (parentId == null)
			throw new ResioXcp(ResioXcp.RESOURCE_NOT_FOUND, "no folder above " + resourceId);
		return parentId;
	}

	/**
	 * Returns the id of the folder that holds the resource or folder, or null
	 * for the root folder or an id that is not known.
	 */
	public static synchronized ObjectId getParentIdNoXcp(ObjectId resourceId) {
		File file = (File) _paths.get(resourceId);
		Project parent = (file == null) ? null : (Project) _projects.get(file.getParentFile());
		return (parent == null) ? null : parent._resourceInfo.getResourceId();
	}

	public static synchronized boolean resourceFileExists(ObjectId resourceId) {
		File file = (File) _paths.get(resourceId);
		return (file != null) && file.exists();
	}

	/**
	 * Gives the resource or folder a new id.
	 */
	public static synchronized void replaceResourceId(ObjectId oldId, ObjectId newId) throws ResioXcp {
		if (_paths.containsKey(newId))
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "the id " + newId + " is taken");
		if (isFolder(oldId)) {
			Project project = getProject(oldId);
			project._resourceInfo.setNewResourceId(newId);
			saveProject(project);
			_paths.put(newId, _paths.remove(oldId));
		} else {
			Project project = getContainingProject(oldId);
			Project.Entry entry = (Project.Entry) project._entries.remove(oldId);
			_paths.remove(oldId);
			entry._info.setNewResourceId(newId);
			putEntry(project, entry);
		}
	}

	/**
	 * The folder's listing changed: logs that clients have to read it again.
	 */
	public static void markFolderForRecache(ObjectId folderId, String caller) {
		ResourceService.log(caller + "folder " + folderId + " marked for recaching", SharedInfo.getRequester());
	}
}
