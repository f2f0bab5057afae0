/*
 * Tests how ResourceHelper creates folders tied to accounts. It covers plain folders owned by a
 * user or an LDAP distinguished name, cloud folders for LDAP accounts spread over numbered
 * subfolders, and home folders keyed by a credential id. Each test starts with the cached cloud
 * subfolder cleared through reflection. Afterwards the store's login modes are set back to
 * standard plus LDAP, since several tests narrow them. The hfadmin account list is passed as the
 * caller's accounts wherever adding to the home folders must be allowed.
 */
package nlk.resio;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Folders for users, LDAP accounts' cloud folders and home folders.
 */
public class FolderAccountsTest {

	/**
	 * Account list holding hfadmin's name and password; passing it lets createHomeFolder act with
	 * that account's rights on the home folders, which carol alone lacks.
	 */
	private static final Vector HOME_ADMIN = ResourceService.addToAccountsPasswordsList("hfadmin", "hfadminpw", null);

	@BeforeClass
	public static void startStore() throws Exception {
		StoreTestSupport.start();
	}

	@Before
	public void forgetCloudSubfolder() throws Exception {
		// The helper caches the subfolder for new cloud accounts in this private static field;
		// setting it to null forces the next lookup to search the store.
		Field field = ResourceHelper.class.getDeclaredField("_cloudSubfolderId");
		field.setAccessible(true);
		field.set(null, null);
	}

	@After
	public void restoreModes() {
		StoreTestSupport.setModes("standard,ldap");
	}

	private static void assertCode(int code, ResioXcp xcp) {
		// The exception message becomes the failure text, so a wrong code shows why it was thrown.
		assertEquals(xcp.getMessage(), code, xcp.getCode());
	}

	private static ResourceInfo homeFolder(String user, String name, String credential, String overwrite,
			Vector accounts) throws ResioXcp {
		ResourceInfo info = new ResourceInfo(name, "", user, user, new MIMEType("x-nlk-project", "x-binary"));
		// Each user's password is the user name plus pw, matching the credentials the ACL checks
		// below use.
		return ResourceHelper.createHomeFolder(user, user + "pw", accounts, info, null, credential, overwrite, new Hashtable());
	}

	private static ObjectId folderIn(ObjectId parentId, String name, String id) throws ResioXcp {
		// Folders made as hfadmin with an explicit id, used to set up taken names and ids before a
		// home folder call.
		return ResourceHelper.createFolderWithNameAndId(name, parentId, "hfadmin", "hfadmin", "hfadminpw", id).getResourceId();
	}

	@Test
	public void createsFoldersForUsersAndDNs() throws Exception {
		ObjectId parentId = StoreTestSupport.newFolder("r6").getResourceId();
		ObjectId id = ResourceHelper.createFolderWithNameAndId("mine", parentId, "Bob", "bob", "bobpw", "r6-mine").getResourceId();
		assertEquals(new ObjectId("r6-mine"), id);
		ProjectAclInfo aclInfo = ResourceHelper.getProjectAclInfo(id);
		// The creator gets its own entry with full rights, and no dummy_owner entry remains.
		assertNull(aclInfo.getPermissionsForEntry("dummy_owner"));
		assertTrue(aclInfo.getPermissions(new String[] {"bob", "bobpw"}).contains("add_modify_delete_resources"));

		// A folder can also be owned by a distinguished name, checked through an LDAPPrincipal.
		ObjectId dnId = ResourceHelper.createFolderWithName("john", parentId, "John", StoreTestSupport.JDOE_DN).getResourceId();
		assertNotNull(ResourceHelper.getProjectAclInfo(dnId).getPermissions(new LDAPPrincipal(StoreTestSupport.JDOE_DN, "")));

		try {
			// Neither a password nor a DN is given, and the test expects code 101.
			ResourceHelper.createFolderWithName("none", parentId, "Nobody", null);
			fail("no credentials");
		} catch (ResioXcp xcp) {
			assertCode(101, xcp);
		}
		// With only LDAP mode on, a user name and password are refused with code 100; with only
		// standard mode on, a DN is refused the same way.
		StoreTestSupport.setModes("ldap");
		try {
			ResourceHelper.createFolderWithName("std", parentId, "Bob", "bob", "bobpw");
			fail("standard mode is off");
		} catch (ResioXcp xcp) {
			assertCode(100, xcp);
		}
		StoreTestSupport.setModes("standard");
		try {
			ResourceHelper.createFolderWithName("dn", parentId, "John", StoreTestSupport.JDOE_DN);
			fail("LDAP mode is off");
		} catch (ResioXcp xcp) {
			assertCode(100, xcp);
		}
	}

	@Test
	public void createsCloudFoldersForLDAPAccounts() throws Exception {
		ResourceInfo info = ResourceHelper.createCloudFolder(StoreTestSupport.JDOE_DN, new Vector(), new Hashtable());
		// The cloud folder's id is the DN itself, and its name is expected to be jdoe.
		assertEquals(new ObjectId(StoreTestSupport.JDOE_DN), info.getResourceId());
		assertEquals("jdoe", info.getResourceName());
		// The folder sits in a numbered subfolder, which in turn sits in the home folders.
		ObjectId subfolderId = ProjectManager.getParentId(info.getResourceId());
		assertEquals(StoreTestSupport.homeFolders(), ProjectManager.getParentId(subfolderId));
		ProjectAclInfo aclInfo = ResourceHelper.getProjectAclInfo(info.getResourceId());
		// It does not inherit its parent's ACL; the DN and the guest account each get an entry.
		assertFalse(aclInfo.getInherit());
		assertNotNull(aclInfo.getPermissions(new LDAPPrincipal(StoreTestSupport.JDOE_DN, "")));
		assertNotNull(aclInfo.getPermissions(new String[] {"guest", "guest"}));
		try {
			ResourceHelper.createCloudFolder(StoreTestSupport.JDOE_DN, new Vector(), new Hashtable());
			fail("the account has its folder");
		} catch (ResioXcp xcp) {
			assertCode(ResioXcp.RESOURCE_EXISTS, xcp);
		}
		// Without LDAP mode the test expects code 60.
		StoreTestSupport.setModes("standard");
		try {
			ResourceHelper.createCloudFolder(StoreTestSupport.JDOE_DN, new Vector(), new Hashtable());
			fail("no directory");
		} catch (ResioXcp xcp) {
			assertCode(60, xcp);
		}
	}

	@Test
	public void fillsCloudSubfoldersInTurn() throws Exception {
		ObjectId rootId = StoreTestSupport.newFolder("cloud").getResourceId();
		// The first call creates subfolder 1; a second call returns it again while it has room.
		ObjectId firstId = ResourceHelper.getCloudSubfolderForNewAccounts(rootId, null);
		assertEquals("1", ResourceHelper.getResourceInfo(firstId).getResourceName());
		assertEquals(firstId, ResourceHelper.getCloudSubfolderForNewAccounts(rootId, null));

		// Filling subfolder 1 with MAX_CLOUD_SUBFOLDER_SIZE folders makes the next call create
		// subfolder 2.
		for (int i = 0; i < ResourceHelper.MAX_CLOUD_SUBFOLDER_SIZE; i++)
			PrivServer.getPrivServer().createFolder(firstId, new ResourceInfo("u" + i, "", "", "",
					new MIMEType("x-nlk-project", "x-binary")), null);
		ObjectId secondId = ResourceHelper.getCloudSubfolderForNewAccounts(rootId, null);
		assertEquals("2", ResourceHelper.getResourceInfo(secondId).getResourceName());

		// found again by name, the last of 1, 2, ...
		forgetCloudSubfolder();
		assertEquals(secondId, ResourceHelper.getCloudSubfolderForNewAccounts(rootId, null));
	}

	@Test
	public void createsNewHomeFolder() throws Exception {
		try {
			// Without the admin accounts, carol cannot add to the home folders.
			homeFolder("carol", "carol", "carol-home", "false", null);
			fail("carol may not add to the home folders");
		} catch (ResioXcp xcp) {
			assertCode(ResioXcp.PERMISSION_DENIED, xcp);
		}
		// With them the folder is made under the home folders with id carol-home, and both carol
		// and hfadmin get entries.
		ResourceInfo info = homeFolder("carol", "carol", "carol-home", "false", HOME_ADMIN);
		assertEquals(new ObjectId("carol-home"), info.getResourceId());
		assertEquals(StoreTestSupport.homeFolders(), ProjectManager.getParentId(info.getResourceId()));
		ProjectAclInfo aclInfo = ResourceHelper.getProjectAclInfo(info.getResourceId());
		assertTrue(aclInfo.getPermissions(new String[] {"carol", "carolpw"}).contains("add_modify_delete_resources"));
		assertNotNull(aclInfo.getPermissions(new String[] {"hfadmin", "hfadminpw"}));

		// the same credential and name again: the folder is handed back
		assertEquals(info.getResourceId(), homeFolder("carol", "carol", "carol-home", "false", HOME_ADMIN).getResourceId());
		// but not to one who may only read the home folders
		ProjectAclInfo homeAcl = ResourceHelper.getProjectAclInfo(StoreTestSupport.homeFolders());
		// rita gets only read access on the home folders, which is not enough to be handed carol's
		// folder.
		homeAcl.addEntry("rita", "ritapw", new Vector(Arrays.asList("read")));
		ResourceHelper.setProjectAclInfo(StoreTestSupport.homeFolders(), homeAcl, 0);
		try {
			homeFolder("rita", "carol", "carol-home", "false", null);
			fail("rita may not read carol's folder");
		} catch (ResioXcp xcp) {
			assertCode(ResioXcp.PERMISSION_DENIED, xcp);
		}
		try {
			// A null credential is refused with code 101.
			homeFolder("carol", "carol", null, "false", HOME_ADMIN);
			fail("no credential");
		} catch (ResioXcp xcp) {
			assertCode(101, xcp);
		}
	}

	@Test
	public void givesNamedFolderTheCredentialId() throws Exception {
		// A folder already named dave but with another id is given the credential id dave-home,
		// and its old id no longer resolves to a path.
		ObjectId oldId = folderIn(StoreTestSupport.homeFolders(), "dave", null);
		ResourceInfo info = homeFolder("dave", "dave", "dave-home", "false", HOME_ADMIN);
		assertEquals(new ObjectId("dave-home"), info.getResourceId());
		assertEquals("dave", info.getResourceName());
		assertNull(ProjectManager.findResourcePathname(oldId));
	}

	@Test
	public void replacesCredentialFolderOnlyWithOverwrite() throws Exception {
		ObjectId homeId = StoreTestSupport.homeFolders();
		// The credential id erin-home is taken by a folder of another name. Without overwrite the
		// call fails with 117; with overwrite the folder at that id is renamed erin and stays
		// under the home folders.
		folderIn(homeId, "erin-old", "erin-home");
		try {
			homeFolder("erin", "erin", "erin-home", "false", HOME_ADMIN);
			fail("the credential id is taken");
		} catch (ResioXcp xcp) {
			assertCode(117, xcp);
		}
		ResourceInfo info = homeFolder("erin", "erin", "erin-home", "true", HOME_ADMIN);
		assertEquals("erin", ResourceHelper.getResourceInfo(new ObjectId("erin-home")).getResourceName());
		assertEquals(homeId, ProjectManager.getParentId(info.getResourceId()));
	}

	@Test
	public void swapsIdsWhenCredentialAndNameDiffer() throws Exception {
		ObjectId homeId = StoreTestSupport.homeFolders();
		// Here both clash: one folder has the credential id and another has the name. With
		// overwrite the result carries the name frank and the id frank-home, and the named
		// folder's old id is gone.
		folderIn(homeId, "frank-old", "frank-home");
		ObjectId namedId = folderIn(homeId, "frank", null);
		try {
			homeFolder("frank", "frank", "frank-home", "false", HOME_ADMIN);
			fail("the credential id is taken");
		} catch (ResioXcp xcp) {
			assertCode(117, xcp);
		}
		ResourceInfo info = homeFolder("frank", "frank", "frank-home", "true", HOME_ADMIN);
		assertEquals("frank", info.getResourceName());
		assertEquals(new ObjectId("frank-home"), info.getResourceId());
		assertNull(ProjectManager.findResourcePathname(namedId));
	}
}
