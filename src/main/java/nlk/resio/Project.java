package nlk.resio;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;

/**
 * A folder of the store: a directory that holds its record (its info, ACL
 * and default ACL, and the entries of the resources in it), a file for
 * each of those resources and a directory for each of its folders.
 */
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A resource in the folder: its info, the name of its file and the names
	 * of its parts. A file holds one part as it is, or several parts as zip
	 * entries.
	 */
	static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		ResourceInfo _info;
		String _fileName;
		Vector _partNames;
	}

	ResourceInfo _resourceInfo;
	ProjectAclInfo _aclInfo;
	ProjectAclInfo _defaultAclInfo;
	/** resource id to its Entry */
	Hashtable _entries = new Hashtable();
	transient File _dir;

	public ResourceInfo getResourceInfoRef() {
		return _resourceInfo;
	}

	public ProjectAclInfo getProjectAclInfo() {
		return _aclInfo;
	}

	/**
	 * Returns the infos of the resources and folders in this folder.
	 */
	public Enumeration getResourceInfoRefs() {
		Vector infos = new Vector();
		for (Enumeration e = _entries.elements(); e.hasMoreElements(); )
			infos.add(((Entry) e.nextElement())._info);
		Vector subprojects = ProjectManager.getSubprojects(this);
		for (int i = 0; i < subprojects.size(); i++)
			infos.add(((Project) subprojects.elementAt(i))._resourceInfo);
		return infos.elements();
	}

	/**
	 * Returns the number of resources and folders in this folder.
	 */
	public int getSize() {
		return _entries.size() + ProjectManager.getSubprojects(this).size();
	}

	Entry getEntry(ObjectId resourceId) {
		return (Entry) _entries.get(resourceId);
	}
}
