package nlk.base;

import java.io.Serializable;

/**
 * A stored resource that stands for another resource.
 */
public class AliasResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private ResourceReference _destination;

	public AliasResource(ResourceReference destination) {
		_destination = destination;
	}

	/** the resource this alias stands for */
	public ResourceReference getDestination() {
		return _destination;
	}
}
