package nlk.base;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The description of a resource or folder in the store: its name,
 * description, owner, creator, MIME type, ids and size, where it was last
 * seen, and values kept only while the program runs.
 */
public class ResourceInfo implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String _resourceName;
	private String _description;
	private String _owner;
	private String _creator;
	private MIMEType _mimeType;
	private ObjectId _id = new ObjectId();
	private ObjectId _resourceId = new ObjectId();
	private long _resourceSize = 0;
	private ObjectId _cachedServerId;
	private ObjectId _cachedProjectId;
	private String _urlToResource;
	private transient Hashtable _trans;

	public ResourceInfo(String resourceName, String description, String owner,
			String creator, MIMEType mimeType) {
		_resourceName = resourceName;
		_description = description;
		_owner = owner;
		_creator = creator;
		_mimeType = mimeType;
	}

	public String getResourceName() {
		return _resourceName;
	}

	public void setResourceName(String resourceName) {
		_resourceName = resourceName;
	}

	public MIMEType getResourceMIMETypeRef() {
		return _mimeType;
	}

	/** the id of this description */
	public ObjectId getId() {
		return _id;
	}

	public void setIdToNewId(ObjectId id) {
		_id = id;
	}

	/** the id of the resource in the store */
	public ObjectId getResourceId() {
		return _resourceId;
	}

	public void setNewResourceId(ObjectId resourceId) {
		_resourceId = resourceId;
	}

	/** bytes of a resource, or the number of entries of a folder */
	public long getResourceSize() {
		return _resourceSize;
	}

	public void setResourceSize(long resourceSize) {
		_resourceSize = resourceSize;
	}

	public ObjectId getCachedServerId() {
		return _cachedServerId;
	}

	public void setCachedServerId(ObjectId serverId) {
		_cachedServerId = serverId;
	}

	public ObjectId getCachedProjectId() {
		return _cachedProjectId;
	}

	public void setCachedProjectId(ObjectId projectId) {
		_cachedProjectId = projectId;
	}

	public void clearURLToResource() {
		_urlToResource = null;
	}

	/** a value kept under the name while the program runs; never stored */
	public Object getTrans(String name) {
		return (_trans == null) ? null : _trans.get(name);
	}

	public void setTrans(String name, Object value) {
		if (_trans == null)
			_trans = new Hashtable();
		if (value == null)
			_trans.remove(name);
		else
			_trans.put(name, value);
	}

	public Object clone() throws CloneNotSupportedException {
		ResourceInfo copy = (ResourceInfo) super.clone();
		if (_trans != null)
			copy._trans = (Hashtable) _trans.clone();
		return copy;
	}

	public String toString() {
		return _resourceName + " (" + _resourceId + ", " + _mimeType + ")";
	}
}
