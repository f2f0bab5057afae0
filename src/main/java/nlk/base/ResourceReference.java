package nlk.base;

import java.io.Serializable;

/**
 * Where a resource is: its server, its folder and its own id.
 */
public class ResourceReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;
	private ObjectId _folderId;
	private ObjectId _resourceId;

	public ResourceReference(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}

	public String toString() {
		return _serverId + "/" + _folderId + "/" + _resourceId;
	}
}
