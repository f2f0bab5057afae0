package nlk.base;

import java.io.Serializable;

/**
 * Tells, beside a notification, the operation the user did (such as
 * "move") that caused it, where it was done, and the resources involved.
 */
public class LogicalOperationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _operation;
	private String _location;
	private ResourceReference _source;
	private ResourceReference _destination;

	public LogicalOperationInfo(String operation, String location,
			ResourceReference source, ResourceReference destination) {
		_operation = operation;
		_location = location;
		_source = source;
		_destination = destination;
	}

	public String toString() {
		return _operation + " (" + _location + ") " + _source + " -> " + _destination;
	}
}
