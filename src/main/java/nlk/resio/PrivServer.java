/*
 * Keeps a resource store on the file system as a single instance that is made on first use. The
 * constructor merges the settings, loads the root folder through ProjectManager and, when the
 * settings name one, finds or creates the folder of home folders. Folders are Project objects that
 * carry an info, an ACL and a default ACL for their new subfolders. Resources are entries of their
 * folder, and each resource's parts go into one file, either raw or as zip entries. Each method
 * that changes folders or entries is synchronized on the instance, and the notification methods
 * only write a line to the store's log.
 */
package nlk.resio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

import edu.uwf.utils.SharedInfo;

import nlk.base.Authentication;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.xml.CXLExporter;

/**
 * The resource store on the file system. Its settings come from the
 * properties file named by the system property resio.settings (default
 * resio.properties in the working directory); system properties named
 * "resio." and a key override them. The key "store" names the store's
 * folder, which holds the root folder (root/) and the log (resio.log).
 */
public class PrivServer {

	/**
	 * The single store, made by the first call of getPrivServer.
	 */
	private static PrivServer _privServer = null;

	private Properties _settings = new Properties();
	private ObjectId _serverId;
	private ObjectId _rootFolderId;
	private ObjectId _homeFoldersDirectoryFolderId = null;

	/**
	 * Synchronized so that calls racing on first use build only one store. When the constructor
	 * fails, the field stays null, so the next call tries again, and this call throws an unchecked
	 * IllegalStateException that wraps the cause.
	 */
	public static synchronized PrivServer getPrivServer() {
		if (_privServer == null) {
			try {
				_privServer = new PrivServer();
			} catch (Exception xcp) {
				throw new IllegalStateException("cannot open the resource store", xcp);
			}
		}
		return _privServer;
	}

	private PrivServer() throws IOException, ResioXcp {
		// When this file is missing, only the "resio." system properties and the defaults in the
		// code apply.
		File settingsFile = new File(System.getProperty("resio.settings", "resio.properties"));
		if (settingsFile.exists()) {
			try (InputStream is = new FileInputStream(settingsFile)) {
				_settings.load(is);
			}
		}
		// A system property resio.store=data2 becomes the setting store=data2, because
		// substring(6) cuts off the six characters of "resio.". Such properties win over the file
		// because they are set after it is loaded.
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith("resio."))
				_settings.setProperty(key.substring(6), System.getProperty(key));
		File storeDir = new File(_settings.getProperty("store", "store"));
		storeDir.mkdirs();
		// The log file is set before anything else in the store can log.
		ResourceService._logFile = new File(storeDir, "resio.log");
		// Authentication gets the merged settings, so overrides from system properties reach it
		// too.
		Authentication.initialize(_settings);
		// This id is stamped into every info that getResourceInfo hands out.
		_serverId = new ObjectId(_settings.getProperty("server.id", "local"));

		// a new store's root folder: the admin holds it, its new folders are their owners'
		String admin = _settings.getProperty("admin.user", "admin");
		// ProjectManager.load is given the root/ directory and this template. The root folder's id
		// is taken from the project that load returns.
		Project root = new Project();
		root._resourceInfo = new ResourceInfo("root", "The root folder", admin, admin, folderMIMEType());
		root._aclInfo = new ProjectAclInfo();
		root._aclInfo.setInherit(false);
		// The admin user gets the "admin" permission, with the password taken from the
		// admin.password setting.
		root._aclInfo.addEntry(admin, _settings.getProperty("admin.password"), new Vector(Arrays.asList("admin")));
		root._defaultAclInfo = new ProjectAclInfo();
		// createFolder copies the parent's default ACL into each new folder, so this entry is
		// handed down through the tree. Its permissions come from folder.owner.permissions, which
		// defaults to read and add_modify_delete_resources.
		root._defaultAclInfo.addEntry("dummy_owner", null,
				getPermissions("folder.owner.permissions", "read,add_modify_delete_resources"));
		_rootFolderId = ProjectManager.load(new File(storeDir, "root"), root)._resourceInfo.getResourceId();

		String homeFoldersName = _settings.getProperty("home.folders.directory");
		if (homeFoldersName != null) {
			// Searches the root's resources for a folder with the configured name. The loop does
			// not stop at a match, so when several match, the last one in enumeration order is
			// used.
			for (Enumeration e = ProjectManager.getProject(_rootFolderId).getResourceInfoRefs(); e.hasMoreElements(); ) {
				ResourceInfo info = (ResourceInfo) e.nextElement();
				if (info.getResourceName().equals(homeFoldersName) && ProjectManager.isFolder(info.getResourceId()))
					_homeFoldersDirectoryFolderId = info.getResourceId();
			}
			if (_homeFoldersDirectoryFolderId == null) {
				// No such folder exists yet, so one is made under the root, and its ACL gives the
				// home-folders admin user the "admin" permission.
				ProjectAclInfo aclInfo = new ProjectAclInfo();
				aclInfo.addEntry(getHomeFoldersAdminUser(), getHomeFoldersAdminPassword(),
						new Vector(Arrays.asList("admin")));
				_homeFoldersDirectoryFolderId = createFolder(_rootFolderId, new ResourceInfo(homeFoldersName,
						"The users' home folders", admin, admin, folderMIMEType()), aclInfo).getResourceId();
			}
		}
	}

	/**
	 * Returns a new MIMEType on each call; this type marks folders.
	 */
	private static MIMEType folderMIMEType() {
		return new MIMEType("x-nlk-project", "x-binary");
	}

	/** the permissions listed in a setting, separated by commas; null when none */
	private Vector getPermissions(String key, String defaultValue) {
		// For example, " read, add_modify_delete_resources" loses its spaces and is split into the
		// two entries read and add_modify_delete_resources. A missing or blank setting gives null
		// when the default is null.
		String value = _settings.getProperty(key, defaultValue);
		if (value == null || value.trim().length() == 0)
			return null;
		return new Vector(Arrays.asList(value.replace(" ", "").split(",")));
	}

	static ResourceInfo copyInfo(ResourceInfo resourceInfo) {
		try {
			// CloneNotSupportedException is turned into an unchecked exception, so callers of
			// copyInfo need no catch.
			return (ResourceInfo) resourceInfo.clone();
		} catch (CloneNotSupportedException xcp) {
			throw new IllegalStateException(xcp);
		}
	}

	private static ProjectAclInfo copyAcl(ProjectAclInfo aclInfo) throws ResioXcp {
		// A null ACL becomes an empty one rather than null.
		if (aclInfo == null)
			return new ProjectAclInfo();
		try {
			// Writes the ACL out with Java serialization and reads it back, so the copy shares no
			// objects with the argument. Anything in it that cannot be serialized ends up as
			// ResioXcp IO_ERROR.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(aclInfo);
			oos.close();
			return (ProjectAclInfo) new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray())).readObject();
		} catch (Exception xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot copy an ACL");
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// settings
	//////////////////////////////////////////////////////////////////////////////

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getRootFolderId() {
		return _rootFolderId;
	}

	/** the folder of the users' home folders, or null when the settings name none */
	public ObjectId getHomeFoldersDirectoryFolderId() {
		return _homeFoldersDirectoryFolderId;
	}

	/**
	 * The setting getters read the settings on each call and return null when a key is missing and
	 * has no default.
	 */
	public String getLdapRootFolderAccount() {
		return _settings.getProperty("ldap.root.folder.account");
	}

	public String getLdapRootFolderPassword() {
		return _settings.getProperty("ldap.root.folder.password");
	}

	public Vector getHomeFoldersOwnerPermissions() {
		return getPermissions("home.folders.owner.permissions", "read,add_modify_delete_resources");
	}

	public String getHomeFoldersAdminUser() {
		return _settings.getProperty("home.folders.admin.user");
	}

	public String getHomeFoldersAdminPassword() {
		return _settings.getProperty("home.folders.admin.password");
	}

	public Vector getHomeFolderGuestPermissions() {
		// There is no default here, so guests get no permissions unless the setting lists some.
		return getPermissions("home.folders.guest.permissions", null);
	}

	//////////////////////////////////////////////////////////////////////////////
	// folders and ACLs
	//////////////////////////////////////////////////////////////////////////////

	public ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp {
		// A copy is returned, so editing it changes nothing in the store until it is passed to
		// setProjectAclInfo.
		return copyAcl(ProjectManager.getProject(folderId)._aclInfo);
	}

	/** the ACL template for the folder's new folders */
	public ProjectAclInfo getDefaultProjectAclInfo(ObjectId folderId) throws ResioXcp {
		return copyAcl(ProjectManager.getProject(folderId)._defaultAclInfo);
	}

	/**
	 * Sets the ACL of the folder and of the folders under it, recurseLevels
	 * deep (all of them when negative).
	 */
	public synchronized void setProjectAclInfo(ObjectId folderId, ProjectAclInfo projectAclInfo,
			int recurseLevels) throws ResioXcp {
		Project project = ProjectManager.getProject(folderId);
		// The copy keeps the caller's object apart from the stored ACL.
		project._aclInfo = copyAcl(projectAclInfo);
		ProjectManager.saveProject(project);
		// A recurseLevels of 1 sets this folder and its direct subfolders, and 2 reaches the
		// grandchildren too. A negative value never reaches 0, so the whole subtree is set. Each
		// folder is saved as the recursion goes, so a failure partway leaves the folders already
		// done changed.
		if (recurseLevels != 0) {
			Vector subprojects = ProjectManager.getSubprojects(project);
			for (int i = 0; i < subprojects.size(); i++)
				setProjectAclInfo(((Project) subprojects.elementAt(i))._resourceInfo.getResourceId(),
						projectAclInfo, recurseLevels - 1);
		}
	}

	/**
	 * Creates a folder with the given info and ACL in the parent folder; its
	 * default ACL is the parent's.
	 */
	public synchronized ResourceInfo createFolder(ObjectId parentId, ResourceInfo resourceInfo,
			ProjectAclInfo projectAclInfo) throws ResioXcp {
		Project parent = ProjectManager.getProject(parentId);
		Project project = new Project();
		project._resourceInfo = copyInfo(resourceInfo);
		ObjectId folderId = project._resourceInfo.getResourceId();
		// The id is checked before anything is created on disk.
		if (ProjectManager.findResourcePathname(folderId) != null)
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "the id " + folderId + " is taken");
		project._aclInfo = copyAcl(projectAclInfo);
		// The new folder gets the parent's default ACL, so the template is passed down the tree.
		project._defaultAclInfo = copyAcl(parent._defaultAclInfo);
		project._dir = ProjectManager.newFile(parent._dir, resourceInfo.getResourceName());
		project._dir.mkdir();
		// The folder is saved before it is registered with ProjectManager, and a fresh copy of its
		// info is returned.
		ProjectManager.saveProject(project);
		ProjectManager.addProject(project._dir, project);
		return getResourceInfo(folderId);
	}

	public synchronized void deleteFolder(ObjectId folderId) throws ResioXcp {
		// Deleting the root is refused before any file is touched.
		if (folderId.equals(_rootFolderId))
			throw new ResioXcp(ResioXcp.PERMISSION_DENIED, "the root folder cannot be deleted");
		File dir = ProjectManager.getProject(folderId)._dir;
		try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot delete " + dir);
		} finally {
			// ProjectManager.removePaths runs whether or not the deletion succeeded.
			ProjectManager.removePaths(dir);
		}
	}

	/**
	 * Stores the number of resources and folders in the folder as its size.
	 */
	public synchronized void determineFolderSize(ResourceInfo folderInfo) throws ResioXcp {
		Project project = ProjectManager.getProject(folderInfo.getResourceId());
		// The size is the count that project.getSize gives. It is stored in the folder's info and
		// also set on the caller's object.
		int size = project.getSize();
		project._resourceInfo.setResourceSize(size);
		ProjectManager.saveProject(project);
		folderInfo.setResourceSize(size);
	}

	//////////////////////////////////////////////////////////////////////////////
	// resources
	//////////////////////////////////////////////////////////////////////////////

	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId resourceId) throws ResioXcp {
		// The serverId is not used, because this store has one server.
		return getResourceInfo(resourceId);
	}

	public synchronized ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp {
		// A folder's info comes from its project; any other resource's info comes from its entry
		// in the containing folder. The copy is then stamped with the server id and the parent
		// folder id.
		ResourceInfo resourceInfo = ProjectManager.isFolder(resourceId)
				? ProjectManager.getProject(resourceId)._resourceInfo
				: ProjectManager.getContainingProject(resourceId).getEntry(resourceId)._info;
		resourceInfo = copyInfo(resourceInfo);
		resourceInfo.setCachedServerId(_serverId);
		resourceInfo.setCachedProjectId(ProjectManager.getParentIdNoXcp(resourceId));
		return resourceInfo;
	}

	/**
	 * Returns the id of another resource in the folder with the same name as
	 * the given one, or null.
	 */
	public synchronized ObjectId findConflictingResourceId(ObjectId folderId, ResourceInfo resourceInfo)
			throws ResioXcp {
		for (Enumeration e = ProjectManager.getProject(folderId)._entries.elements(); e.hasMoreElements(); ) {
			ResourceInfo info = ((Project.Entry) e.nextElement())._info;
			// A match with the same id is the resource itself, for instance when it is stored
			// again under its own name, so it is not a conflict. The first clash found is
			// returned.
			if (info.getResourceName().equals(resourceInfo.getResourceName())
					&& !info.getResourceId().equals(resourceInfo.getResourceId()))
				return info.getResourceId();
		}
		return null;
	}

	/**
	 * Returns a reader of the part of the resource; a map read from it
	 * carries the resource's info. In the "xml" format a stored map is read
	 * as its CXL and stored text as that text; a part stored as its bytes is
	 * read as they are, as in any other format. The store reads its files
	 * directly, so cached and requestId change nothing.
	 */
	public synchronized ResourceReader getResourcePartReader(ObjectId serverId, ObjectId resourceId,
			String partName, boolean cached, ObjectId requestId, String format) throws ResioXcp {
		Project.Entry entry = ProjectManager.getContainingProject(resourceId).getEntry(resourceId);
		if (!entry._partNames.contains(partName))
			throw new ResioXcp(ResioXcp.RESOURCE_NOT_FOUND, "resource " + resourceId + " has no part " + partName);
		// The flag is true when the entry has more than one part, which matches storeResource
		// writing such a file as a zip.
		ResourceReader reader = new ResourceReader(ProjectManager.getFile(resourceId), partName,
				entry._partNames.size() > 1, getResourceInfo(resourceId));
		if (!"xml".equals(format))
			return reader;
		String xml;
		try {
			// readResource reads the part as a stored object. When that fails with IOException or
			// ClassNotFoundException, the raw bytes are served instead.
			Object part = reader.readResource();
			if (part instanceof ConceptMap)
				xml = CXLExporter.getEncodedMapAsString((ConceptMap) part);
			else if (part instanceof String)
				xml = (String) part;
			else
				return reader;
		} catch (IOException | ClassNotFoundException xcp) {
			return reader; // no stored object: the bytes as they are
		} catch (SAXException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot write the CXL of resource " + resourceId);
		}
		// The anonymous reader makes a new stream on each call, so the CXL or text can be read
		// more than once.
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		return new ResourceReader(null, partName, false, null) {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(bytes);
			}
		};
	}

	/**
	 * Writes the resource of the token into its folder: its file holds the
	 * one part as it is, or several parts as zip entries.
	 */
	synchronized ResourceInfo storeResource(WriteToken writeToken) throws ResioXcp {
		Project project = ProjectManager.getProject(writeToken._folderId);
		ResourceInfo resourceInfo = writeToken._resourceInfo;
		ObjectId resourceId = resourceInfo.getResourceId();
		Project.Entry old = project.getEntry(resourceId);
		// The id check applies only to new resources; storing a resource again under its own id
		// replaces it.
		if (old == null && ProjectManager.findResourcePathname(resourceId) != null)
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "the id " + resourceId + " is taken");
		Project.Entry entry = new Project.Entry();
		entry._info = resourceInfo;
		// Copies of the token's vectors are used, so appending the kept parts leaves the token
		// unchanged.
		entry._partNames = new Vector(writeToken._partNames);
		Vector partData = new Vector(writeToken._partData);
		File file;
		try {
			if (old != null) {
				file = ProjectManager.getFile(resourceId);
				// Parts of the old version that the token does not name are kept. Their bytes are
				// read before the file is rewritten. For example, with old parts cmap and thumb
				// and a token holding only cmap, the new entry has cmap first and then thumb, and
				// thumb's bytes are copied from the old zip.
				for (int i = 0; i < old._partNames.size(); i++) {
					String partName = (String) old._partNames.elementAt(i);
					if (!entry._partNames.contains(partName)) {
						entry._partNames.add(partName);
						partData.add(new ResourceReader(file, partName, old._partNames.size() > 1, null)
								.getInputStream().readAllBytes());
					}
				}
			} else {
				file = ProjectManager.newFile(project._dir, resourceInfo.getResourceName());
			}
			// The replaced resource is deleted from its own folder before the new file is written.
			if (writeToken._replacedId != null && ProjectManager.resourceFileExists(writeToken._replacedId))
				deleteResourceFromFolder(ProjectManager.getParentId(writeToken._replacedId), writeToken._replacedId);
			try (OutputStream os = new FileOutputStream(file)) {
				// A single part is written as bare bytes. Several parts become zip entries named
				// after the parts, in the order of _partNames. zip.finish ends the archive, and
				// the try block closes the file.
				if (entry._partNames.size() == 1) {
					os.write((byte[]) partData.elementAt(0));
				} else {
					ZipOutputStream zos = new ZipOutputStream(os);
					for (int i = 0; i < entry._partNames.size(); i++) {
						zos.putNextEntry(new ZipEntry((String) entry._partNames.elementAt(i)));
						zos.write((byte[]) partData.elementAt(i));
					}
					zos.finish();
				}
			}
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot write resource " + resourceInfo.getResourceName());
		}
		// The name and size are recorded only after the write succeeds. The size is the file's
		// length, so it includes the zip overhead when there are several parts.
		entry._fileName = file.getName();
		resourceInfo.setResourceSize(file.length());
		ProjectManager.putEntry(project, entry);
		return getResourceInfo(resourceId);
	}

	/**
	 * Deletes the resource, or the folder, in the given folder.
	 */
	public synchronized void deleteResourceFromFolder(ObjectId folderId, ObjectId resourceId) throws ResioXcp {
		// The resource must sit directly in the given folder, or nothing is deleted.
		if (!folderId.equals(ProjectManager.getParentIdNoXcp(resourceId)))
			throw new ResioXcp(ResioXcp.RESOURCE_NOT_FOUND, "no resource " + resourceId + " in folder " + folderId);
		// A folder is removed together with everything under it.
		if (ProjectManager.isFolder(resourceId)) {
			deleteFolder(resourceId);
			return;
		}
		ProjectManager.getFile(resourceId).delete();
		ProjectManager.removeEntry(ProjectManager.getProject(folderId), resourceId);
	}

	/**
	 * Stores the info of the resource or folder, which keeps its id and
	 * size; a resource moves to newParentId when that is another folder.
	 */
	public synchronized void setResourceInfo(ObjectId folderId, ObjectId resourceId, ResourceInfo resourceInfo,
			ObjectId newParentId) throws ResioXcp {
		ResourceInfo stored = copyInfo(resourceInfo);
		// Forcing the id to resourceId means the incoming info cannot change which resource it
		// describes. The stored size is kept, too.
		stored.setNewResourceId(resourceId);
		if (ProjectManager.isFolder(resourceId)) {
			Project project = ProjectManager.getProject(resourceId);
			stored.setResourceSize(project._resourceInfo.getResourceSize());
			project._resourceInfo = stored;
			ProjectManager.saveProject(project);
			return;
		}
		Project project = ProjectManager.getContainingProject(resourceId);
		stored.setResourceSize(project.getEntry(resourceId)._info.getResourceSize());
		// the move stores the info, once no resource of its name is in the way
		if (newParentId != null && !newParentId.equals(project._resourceInfo.getResourceId())) {
			// overwrite is false here, so a name clash in the new folder throws RESOURCE_EXISTS
			// and nothing moves.
			copyOrMoveResource(resourceId, newParentId, stored, findConflictingResourceId(newParentId, stored),
					false, false);
			return;
		}
		project.getEntry(resourceId)._info = stored;
		ProjectManager.saveProject(project);
	}

	/**
	 * Copies or moves the resource into the destination folder, where it gets
	 * the given info. A resource there of the same name (oldResourceId) is
	 * replaced when overwrite is set; otherwise ResioXcp is thrown.
	 */
	public synchronized ResourceInfo copyOrMoveResource(ObjectId resourceId, ObjectId destinationFolderId,
			ResourceInfo resourceInfo, ObjectId oldResourceId, boolean overwrite, boolean copy) throws ResioXcp {
		Project source = ProjectManager.getContainingProject(resourceId);
		Project destination = ProjectManager.getProject(destinationFolderId);
		Project.Entry entry = source.getEntry(resourceId);
		Project.Entry newEntry = new Project.Entry();
		newEntry._info = copyInfo(resourceInfo);
		newEntry._partNames = entry._partNames;
		ObjectId newId = newEntry._info.getResourceId();
		// A copy needs an id that is not in use yet, while a move must keep the resource's own id.
		// For example, moving resource A with an info that carries id B throws RESOURCE_EXISTS.
		if (copy ? ProjectManager.findResourcePathname(newId) != null : !newId.equals(resourceId))
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "cannot give the resource the id " + newId);
		// A clash with the resource itself is skipped, so moving within a folder does not delete
		// what is being moved.
		if (oldResourceId != null && !oldResourceId.equals(resourceId)) {
			if (!overwrite)
				throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "a resource named "
						+ resourceInfo.getResourceName() + " is in the folder already");
			deleteResourceFromFolder(destinationFolderId, oldResourceId);
		}
		File from = new File(source._dir, entry._fileName);
		// A move within one folder keeps the same file. Any other case gets a file in the
		// destination folder, derived from the new name.
		File to = (source == destination && !copy) ? from
				: ProjectManager.newFile(destination._dir, resourceInfo.getResourceName());
		try {
			if (copy)
				Files.copy(from.toPath(), to.toPath());
			else if (to != from)
				Files.move(from.toPath(), to.toPath());
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot copy or move " + from);
		}
		// On a move, the source entry is removed before the new entry is put. Within one folder,
		// that swaps the entry under the same id.
		if (!copy)
			ProjectManager.removeEntry(source, resourceId);
		newEntry._fileName = to.getName();
		ProjectManager.putEntry(destination, newEntry);
		return getResourceInfo(newId);
	}

	//////////////////////////////////////////////////////////////////////////////
	// notifications, which go to the store's log
	//////////////////////////////////////////////////////////////////////////////

	private void notifyService(String change, ObjectId folderId, ObjectId resourceId, Hashtable notificationInfo) {
		// The info table is added to the log line only when it has something in it, and the line
		// is logged with the requester from SharedInfo.
		ResourceService.log("notify " + change + ": folder " + folderId + ", resource " + resourceId
				+ ((notificationInfo == null || notificationInfo.isEmpty()) ? "" : " " + notificationInfo),
				SharedInfo.getRequester());
	}

	public void notifyServiceProjectAclModified(ObjectId folderId) {
		notifyService("folder ACL modified", folderId, folderId, null);
	}

	public void notifyServiceResourceAdded(ObjectId folderId, ObjectId resourceId, Hashtable notificationInfo) {
		notifyService("resource added", folderId, resourceId, notificationInfo);
	}

	public void notifyServiceResourceModified(ObjectId folderId, ObjectId resourceId, Hashtable notificationInfo) {
		notifyService("resource modified", folderId, resourceId, notificationInfo);
	}

	public void notifyServiceResourceReplaced(ObjectId folderId, ObjectId resourceId, Hashtable notificationInfo) {
		notifyService("resource replaced", folderId, resourceId, notificationInfo);
	}

	public void notifyServiceResourceInfoChanged(ObjectId folderId, ObjectId resourceId, Hashtable notificationInfo) {
		notifyService("resource info changed", folderId, resourceId, notificationInfo);
	}

	public void notifyServiceResourceDeleted(ObjectId folderId, ObjectId resourceId, boolean wholeFolder,
			Hashtable notificationInfo) {
		// wholeFolder only picks the wording of the log line.
		notifyService(wholeFolder ? "folder deleted" : "resource deleted", folderId, resourceId, notificationInfo);
	}

	public void notifyServiceResourceDeleted(ObjectId folderId, ObjectId resourceId, Hashtable notificationInfo) {
		// The short form logs the deletion as a single resource.
		notifyServiceResourceDeleted(folderId, resourceId, false, notificationInfo);
	}

	public void notifyServiceResourceMoved(ObjectId sourceFolderId, ObjectId destinationFolderId,
			ObjectId resourceId, Hashtable notificationInfo) {
		// The source folder is named in the text, and the destination takes the folder field of
		// the line.
		notifyService("resource moved from folder " + sourceFolderId, destinationFolderId, resourceId,
				notificationInfo);
	}
}
