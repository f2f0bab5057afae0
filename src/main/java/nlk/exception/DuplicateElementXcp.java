package nlk.exception;

/**
 * An element is already there.
 */
public class DuplicateElementXcp extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateElementXcp(String message) {
		super(message);
	}
}
