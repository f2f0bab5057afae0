package nlk.base;

import java.security.Principal;
import java.util.Properties;

import nlk.acl.directory.ldap.LDAPUserDirectory;
import nlk.exception.resio.ResioXcp;

/**
 * The ways the store authenticates users, from its settings: standard (a
 * user and password in a folder's ACL) and LDAP (a directory read over
 * JNDI at ldap.url, with the account ldap.user.directory.auth.id).
 */
public class Authentication {

	public static final int AUTHENTICATION_STANDARD = 1;
	public static final int AUTHENTICATION_LDAP = 2;

	/** the LDAP user directory, or null when LDAP is not enabled */
	public static LDAPUserDirectory _ud = null;
	public static String _ldapUserDirectoryAuthId = null;
	public static String _ldapUserDirectoryAuthPwd = null;

	private static boolean _standard = true;
	private static boolean _ldap = false;

	/**
	 * Reads the modes from the settings: authentication.modes lists
	 * "standard" and "ldap", separated by commas.
	 */
	public static synchronized void initialize(Properties settings) {
		String modes = "," + settings.getProperty("authentication.modes", "standard").replace(" ", "").toLowerCase() + ",";
		_standard = modes.contains(",standard,");
		_ldap = modes.contains(",ldap,");
		_ud = null;
		if (_ldap) {
			_ud = new LDAPUserDirectory(settings.getProperty("ldap.url"), settings.getProperty("ldap.user.base", ""));
			_ldapUserDirectoryAuthId = settings.getProperty("ldap.user.directory.auth.id");
			_ldapUserDirectoryAuthPwd = settings.getProperty("ldap.user.directory.auth.password");
		}
	}

	public static boolean modeSupported(int mode) {
		return (mode == AUTHENTICATION_STANDARD) ? _standard : (mode == AUTHENTICATION_LDAP) && _ldap;
	}

	/**
	 * Returns the directory's user with the given uid and password. Throws
	 * ResioXcp 55 when the directory has no such user.
	 */
	public static Principal authenticateUser(String userId, String password) throws ResioXcp {
		if (_ud == null)
			throw new ResioXcp(60, "LDAP directory not initialized");
		return _ud.authenticate(userId, password, _ldapUserDirectoryAuthId, _ldapUserDirectoryAuthPwd);
	}

	public static Principal getPrincipalByDN(String userDN, String authId, String authPwd) throws ResioXcp {
		if (_ud == null)
			throw new ResioXcp(60, "LDAP directory not initialized");
		return _ud.getPrincipalByDN(userDN, authId, authPwd);
	}
}
