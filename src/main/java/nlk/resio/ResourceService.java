package nlk.resio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The store's log and the requests that ResourceHelper hands to it.
 */
public class ResourceService {

	/** the store's log, set when the store starts */
	static File _logFile;

	/**
	 * Appends a line to the store's log.
	 */
	public static synchronized void log(String message, String requester) {
		try (PrintWriter writer = new PrintWriter(new FileWriter(_logFile, true))) {
			writer.println(new Date() + " [" + requester + "] " + message);
		} catch (IOException xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * True when the resource that the token writes, or the one it replaces,
	 * is stored already.
	 */
	public static boolean resourceFileExists(WriteToken writeToken) {
		return ProjectManager.resourceFileExists(writeToken._resourceInfo.getResourceId())
				|| (writeToken._replacedId != null && ProjectManager.resourceFileExists(writeToken._replacedId));
	}

	/**
	 * Returns the accounts of the list (pairs of {user, password} and
	 * Principals) with the given user and password added.
	 */
	public static Vector addToAccountsPasswordsList(String user, String password, Vector accountEntry) {
		Vector accounts = (accountEntry == null) ? new Vector() : new Vector(accountEntry);
		accounts.add(new String[] {user, password});
		return accounts;
	}

	/**
	 * Creates the folder for the user, once the caller has checked the
	 * accounts' permissions.
	 */
	public static ResourceInfo createFolder(Vector accountEntry, String user, String password,
			ObjectId parentResourceId, ResourceInfo resourceInfo, ProjectAclInfo projectAclInfo,
			Hashtable notificationInfo) throws ResioXcp {
		return ResourceHelper.createFolder(user, password, parentResourceId, resourceInfo,
				projectAclInfo, notificationInfo);
	}

	public static boolean isChildOfRoot(ObjectId folderId) {
		return PrivServer.getPrivServer().getRootFolderId().equals(ProjectManager.getParentIdNoXcp(folderId));
	}
}
