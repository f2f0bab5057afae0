package nlk.acl.directory.ldap;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import nlk.exception.resio.ResioXcp;

/**
 * The users of an LDAP directory, read over JNDI. A user is found by its DN
 * or by its uid under the users' base; its full name is its cn.
 */
public class LDAPUserDirectory {

	private String _url;
	private String _userBase;

	public LDAPUserDirectory(String url, String userBase) {
		_url = url;
		_userBase = userBase;
	}

	/**
	 * Returns the user with the given DN, read with the given account: a DN
	 * and its password; an account that is no DN reads anonymously.
	 */
	public LDAPPrincipal getPrincipalByDN(String dn, String authId, String authPwd) throws ResioXcp {
		DirContext ctx = null;
		try {
			ctx = connect(authId, authPwd);
			return new LDAPPrincipal(dn, getFullName(ctx.getAttributes(dn, new String[] {"cn"}), dn));
		} catch (NameNotFoundException xcp) {
			throw new ResioXcp(ResioXcp.USER_NOT_FOUND, xcp, "no LDAP entry " + dn);
		} catch (NamingException xcp) {
			throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, xcp, "LDAP look-up of " + dn + " failed");
		} finally {
			close(ctx);
		}
	}

	/**
	 * Finds the user with the given uid, read with the given account, and
	 * checks its password by binding as that user.
	 */
	public LDAPPrincipal authenticate(String uid, String password, String authId, String authPwd) throws ResioXcp {
		DirContext ctx = null;
		String dn = null;
		String fullName = null;
		try {
			ctx = connect(authId, authPwd);
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(new String[] {"cn"});
			NamingEnumeration results = ctx.search(_userBase, "(uid={0})", new Object[] {uid}, controls);
			if (!results.hasMore())
				throw new ResioXcp(ResioXcp.USER_NOT_FOUND, "no LDAP user " + uid);
			SearchResult result = (SearchResult) results.next();
			dn = result.getNameInNamespace();
			fullName = getFullName(result.getAttributes(), uid);
		} catch (NamingException xcp) {
			throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, xcp, "LDAP search for " + uid + " failed");
		} finally {
			close(ctx);
		}
		// an empty password would bind anonymously
		if (password == null || password.length() == 0)
			throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, "no password for " + uid);
		try {
			close(connect(dn, password));
		} catch (AuthenticationException xcp) {
			throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, xcp, "wrong password for " + uid);
		} catch (NamingException xcp) {
			throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, xcp, "LDAP bind as " + dn + " failed");
		}
		return new LDAPPrincipal(dn, fullName);
	}

	private DirContext connect(String dn, String password) throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, _url);
		if (dn != null && dn.indexOf('=') > 0) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, dn);
			env.put(Context.SECURITY_CREDENTIALS, (password == null) ? "" : password);
		}
		return new InitialDirContext(env);
	}

	private static String getFullName(Attributes attributes, String otherwise) throws NamingException {
		Attribute cn = attributes.get("cn");
		return (cn == null) ? otherwise : (String) cn.get();
	}

	private static void close(DirContext ctx) {
		try {
			if (ctx != null)
				ctx.close();
		} catch (NamingException xcp) {
		}
	}
}
