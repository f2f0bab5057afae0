package nlk.exception.resio;

/**
 * A failure of the resource store, with a numeric code that tells its kind.
 */
public class ResioXcp extends Exception {

	private static final long serialVersionUID = 1L;

	/** a resource with the same id or name is already there */
	public static final int RESOURCE_EXISTS = 26;
	/** no resource with the given id */
	public static final int RESOURCE_NOT_FOUND = 39;
	/** none of the given accounts holds the permission */
	public static final int PERMISSION_DENIED = 40;
	/** the directory does not know the user */
	public static final int USER_NOT_FOUND = 55;
	/** authentication or a directory look-up failed */
	public static final int AUTHENTICATION_FAILED = 56;
	/** a resource could not be read or written */
	public static final int IO_ERROR = 70;

	private int _code;

	public ResioXcp(int code, String message) {
		super(code + ": " + message);
		_code = code;
	}

	public ResioXcp(int code, Throwable cause, String message) {
		super(code + ": " + message, cause);
		_code = code;
	}

	public int getCode() {
		return _code;
	}
}
