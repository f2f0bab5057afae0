package nlk.base;

import java.io.Serializable;

/**
 * A stored resource that stands for another resource.
 */
public class AliasResource implements Serializable {

	private static final long serialVersionUID = 1L;
}
