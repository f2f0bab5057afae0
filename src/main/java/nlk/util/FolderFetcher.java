package nlk.util;

import core.base.Core;
import core.base.Module;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

/**
 * Fetches the folders and resources of the resource store into tree nodes, for a module of the
 * host. The store is the one of this program (PrivServer), read directly.
 */
public class FolderFetcher
{
	public FolderFetcher (Core core, Module module)
	{
	}

	/**
	 * A folder or resource of the store in a tree: its user object is its ResourceInfo, and only
	 * a folder allows children.
	 */
	public static class ResourceNode extends DefaultMutableTreeNode
	{
		public ResourceNode (ResourceInfo ri, boolean bFolder)
		{
			super(ri, bFolder);
		}

		public ResourceInfo getResourceInfo ()
		{
			return (ResourceInfo) getUserObject();
		}

		public String toString ()
		{
			return getResourceInfo().getResourceName();
		}
	}

	/**
	 * Returns the store's root folder with all that is in it.
	 */
	public ResourceNode fetchRootFolder () throws ResioXcp
	{
		PrivServer privServer = PrivServer.getPrivServer();
		ResourceNode root = new ResourceNode(privServer.getResourceInfo(privServer.getRootFolderId()), true);
		fetchFolder(root);
		return root;
	}

	/**
	 * Fills the folder's node anew with the folders and resources in it, and theirs: folders
	 * first, each kind by name.
	 */
	public void fetchFolder (ResourceNode folder) throws ResioXcp
	{
		PrivServer privServer = PrivServer.getPrivServer();
		folder.removeAllChildren();
		Vector<ResourceNode> children = new Vector<ResourceNode>();
		Enumeration e = ProjectManager.getProject(folder.getResourceInfo().getResourceId()).getResourceInfoRefs();
		while (e.hasMoreElements())
		{
			ObjectId id = ((ResourceInfo) e.nextElement()).getResourceId();
			// the server's copy carries the server and folder ids
			children.add(new ResourceNode(privServer.getResourceInfo(id), ProjectManager.isFolder(id)));
		}
		Collections.sort(children, Comparator.comparing((ResourceNode n) -> !n.getAllowsChildren())
			.thenComparing(n -> n.toString().toLowerCase()));
		for (ResourceNode child : children)
		{
			folder.add(child);
			if (child.getAllowsChildren())
				fetchFolder(child);
		}
	}
}
