package nlk.acl;

import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ProjectManager;

/**
 * Checks the folders' ACLs. The "admin" permission holds every permission.
 */
public class NewCmapACLManager {

	/**
	 * Returns when one of the accounts ({user, password} pairs or Principals)
	 * holds the permission on the folder, or on the folders above it as far
	 * as each folder inherits; throws ResioXcp otherwise.
	 */
	public static void checkPermission(Vector accounts, String permission, ObjectId folderId) throws ResioXcp {
		// an account of user and password also stands for its directory user, if there is one
		Vector allAccounts = new Vector(accounts);
		if (Authentication.modeSupported(Authentication.AUTHENTICATION_LDAP)) {
			for (int i = 0; i < accounts.size(); i++) {
				if (accounts.elementAt(i) instanceof String[]) {
					String[] account = (String[]) accounts.elementAt(i);
					try {
						allAccounts.add(Authentication.authenticateUser(account[0], account[1]));
					} catch (ResioXcp xcp) {
					}
				}
			}
		}
		for (ObjectId id = folderId; id != null; id = ProjectManager.getParentIdNoXcp(id)) {
			ProjectAclInfo aclInfo = ProjectManager.getProject(id).getProjectAclInfo();
			for (int i = 0; i < allAccounts.size(); i++) {
				Vector permissions = aclInfo.getPermissions(allAccounts.elementAt(i));
				if (permissions != null && (permissions.contains(permission) || permissions.contains("admin")))
					return;
			}
			if (!aclInfo.getInherit())
				break;
		}
		throw new ResioXcp(ResioXcp.PERMISSION_DENIED, "no " + permission + " permission on " + folderId);
	}
}
