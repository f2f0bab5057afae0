package nlk.base;

import java.io.Serializable;
import java.util.UUID;

/**
 * An id of an object or resource, equal by the value of its text.
 */
public class ObjectId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;

	/**
	 * Creates a new unique id.
	 */
	public ObjectId() {
		_id = UUID.randomUUID().toString();
	}

	/**
	 * Creates the id with the given text.
	 */
	public ObjectId(String id) {
		_id = id;
	}

	public boolean equals(Object obj) {
		return (obj instanceof ObjectId) && _id.equals(((ObjectId) obj)._id);
	}

	public int hashCode() {
		return _id.hashCode();
	}

	public String toString() {
		return _id;
	}
}
