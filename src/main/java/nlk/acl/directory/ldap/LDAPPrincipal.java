/*
 * Represents an LDAP directory user as a serializable Principal whose name is its DN, carrying the
 * full name read with it.
 */
package nlk.acl.directory.ldap;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user of the LDAP directory, named by its DN.
 */
public class LDAPPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private String _dn;
	private String _fullName;

	public LDAPPrincipal(String dn, String fullName) {
		_dn = dn;
		_fullName = fullName;
	}

	public String getName() {
		return _dn;
	}

	public String getFullName() {
		return _fullName;
	}

	public boolean equals(Object obj) {
		return (obj instanceof LDAPPrincipal) && _dn.equalsIgnoreCase(((LDAPPrincipal) obj)._dn);
	}

	/**
	 * Lower-cases the DN to match equals, which ignores case, so "CN=A" and "cn=a" hash alike.
	 */
	public int hashCode() {
		return _dn.toLowerCase().hashCode();
	}

	public String toString() {
		return _dn;
	}
}
