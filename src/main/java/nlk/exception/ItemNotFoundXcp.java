package nlk.exception;

/**
 * An item that was looked for is not there.
 */
public class ItemNotFoundXcp extends Exception {

	private static final long serialVersionUID = 1L;

	public ItemNotFoundXcp(String message) {
		super(message);
	}
}
