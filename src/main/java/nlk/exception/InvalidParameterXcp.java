package nlk.exception;

/**
 * A parameter has a value that is not valid.
 */
public class InvalidParameterXcp extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterXcp(String message) {
		super(message);
	}
}
