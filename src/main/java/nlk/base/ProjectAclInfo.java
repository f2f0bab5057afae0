package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Vector;

/**
 * The access control list of a folder: entries of a user and password, or
 * of a principal, each with its permissions, and whether the folder also
 * grants what the folder above it grants.
 */
public class ProjectAclInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector _entries = new Vector();
	private boolean _inherit = true;

	private static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		String _user;
		String _password;
		Principal _principal;
		Vector _permissions;

		String getName() {
			return (_principal != null) ? _principal.getName() : _user;
		}
	}

	public void setInherit(boolean inherit) {
		_inherit = inherit;
	}

	public boolean getInherit() {
		return _inherit;
	}

	public void addEntry(String user, String password, Vector permissions) {
		Entry entry = new Entry();
		entry._user = user;
		entry._password = password;
		entry._permissions = permissions;
		_entries.add(entry);
	}

	public void addEntry(Principal principal, Vector permissions) {
		Entry entry = new Entry();
		entry._principal = principal;
		entry._permissions = permissions;
		_entries.add(entry);
	}

	/**
	 * Returns the permissions of the entry with the given user or principal
	 * name, or null when there is none.
	 */
	public Vector getPermissionsForEntry(String name) {
		Entry entry = findEntry(name);
		return (entry == null) ? null : entry._permissions;
	}

	public void removeEntry(String name) {
		_entries.remove(findEntry(name));
	}

	/**
	 * Gives the entry with the given name to the user with the given
	 * password, keeping its permissions.
	 */
	public void replaceEntry(String name, String user, String password) {
		Entry entry = findEntry(name);
		if (entry != null) {
			entry._principal = null;
			entry._user = user;
			entry._password = password;
		}
	}

	/**
	 * Returns the permissions the list grants to an account: a
	 * {user, password} pair or a Principal; null when no entry matches.
	 */
	public Vector getPermissions(Object account) {
		Vector permissions = null;
		for (int i = 0; i < _entries.size(); i++) {
			Entry entry = (Entry) _entries.elementAt(i);
			boolean matches = false;
			if (account instanceof Principal)
				matches = (entry._principal != null)
						&& entry._principal.getName().equalsIgnoreCase(((Principal) account).getName());
			else if (account instanceof String[])
				matches = (entry._user != null) && entry._user.equals(((String[]) account)[0])
						&& entry._password != null && entry._password.equals(((String[]) account)[1]);
			if (matches) {
				if (permissions == null)
					permissions = new Vector();
				permissions.addAll(entry._permissions);
			}
		}
		return permissions;
	}

	private Entry findEntry(String name) {
		for (int i = 0; i < _entries.size(); i++) {
			Entry entry = (Entry) _entries.elementAt(i);
			if (name != null && name.equals(entry.getName()))
				return entry;
		}
		return null;
	}
}
