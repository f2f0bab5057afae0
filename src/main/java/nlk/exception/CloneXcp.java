package nlk.exception;

/**
 * An object could not be cloned.
 */
public class CloneXcp extends Exception {

	private static final long serialVersionUID = 1L;
}
