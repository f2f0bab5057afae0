/*
 * Prepares a shared test environment for the store. start() first builds an in-memory LDAP
 * directory holding two person entries and a bind account, then creates a temporary store folder
 * and publishes the store, authentication and LDAP settings as "resio."-prefixed system
 * properties. The later helpers depend on that order: setModes rebuilds the authentication
 * settings from those properties, log reads the log file from the store folder, and newFolder and
 * homeFolders go through the private server's folders.
 */
package nlk.resio;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Points the store at a temporary folder and starts an in-memory LDAP
 * directory with the users jdoe and hfadmin, once for all the tests.
 */
public class StoreTestSupport {

	static final String PEOPLE = "ou=people,dc=example,dc=com";
	static final String JDOE_DN = "uid=jdoe," + PEOPLE;
	/**
	 * Stays null until start() has finished and doubles as its run-once flag; log() needs it set.
	 */
	private static File _storeDir = null;

	public static synchronized void start() throws Exception {
		if (_storeDir != null)
			return;
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager");
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
		server.add("dn: " + JDOE_DN, "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe",
				"sn: Doe", "userPassword: jdoepw");
		server.add("dn: uid=hfadmin," + PEOPLE, "objectClass: inetOrgPerson", "uid: hfadmin",
				"cn: Home Admin", "sn: Admin", "userPassword: hfadminpw");
		server.startListening();

		// The folder is assigned only after the directory is listening, so a failure in the LDAP
		// setup leaves the guard null and a later call tries the whole setup again.
		_storeDir = Files.createTempDirectory("store").toFile();
		String[] settings = {
			"store", _storeDir.getPath(),
			"authentication.modes", "standard,ldap",
			"ldap.url", "ldap://localhost:" + server.getListenPort(),
			"ldap.user.base", PEOPLE,
			"ldap.user.directory.auth.id", "cn=Directory Manager",
			"ldap.user.directory.auth.password", "manager",
			"admin.user", "admin", "admin.password", "adminpw",
			"home.folders.directory", "Home Folders",
			"home.folders.admin.user", "hfadmin", "home.folders.admin.password", "hfadminpw",
			"home.folders.guest.permissions", "read",
			"ldap.root.folder.account", "cloud", "ldap.root.folder.password", "cloudpw"};
		// The array holds key/value pairs, so the loop steps by two: "store" and the temp path
		// become resio.store set to that path.
		for (int i = 0; i < settings.length; i += 2)
			System.setProperty("resio." + settings[i], settings[i + 1]);
	}

	/** turns the authentication modes ("standard", "ldap" or both) on */
	static void setModes(String modes) {
		Properties settings = new Properties();
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith("resio."))
				settings.setProperty(key.substring(6), System.getProperty(key));
		settings.setProperty("authentication.modes", modes);
		Authentication.initialize(settings);
	}

	static String log() throws Exception {
		return Files.readString(new File(_storeDir, "resio.log").toPath());
	}

	/** a new folder under the root, owned by bob */
	static ResourceInfo newFolder(String name) throws Exception {
		return ResourceHelper.createFolderWithName(name, PrivServer.getPrivServer().getRootFolderId(),
				"Bob", "bob", "bobpw");
	}

	static ObjectId homeFolders() {
		return PrivServer.getPrivServer().getHomeFoldersDirectoryFolderId();
	}
}
