/*
 * Holds a MIME type as a major and a minor part, parsed from "major/minor" text or given as two
 * parts. Equality and hashing use the joined text without regard to case, so "Text/HTML" equals
 * "text/html".
 */
package nlk.base;

import java.io.Serializable;

import nlk.exception.InvalidParameterXcp;

/**
 * A MIME type made of a major and a minor type, written "major/minor".
 */
public class MIMEType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _majorType;
	private String _minorType;

	/**
	 * Creates the type from its text, "major/minor".
	 */
	public MIMEType(String mimeType) throws InvalidParameterXcp {
		int slash = (mimeType == null) ? -1 : mimeType.indexOf('/');
		// Refuses null, text without a slash, an empty major part ("/html") and an empty minor
		// part ("text/"). Only the first slash splits, so "a/b/c" gets the minor part "b/c".
		if (slash <= 0 || slash == mimeType.length() - 1)
			throw new InvalidParameterXcp("not a MIME type: " + mimeType);
		_majorType = mimeType.substring(0, slash);
		_minorType = mimeType.substring(slash + 1);
	}

	public MIMEType(String majorType, String minorType) {
		_majorType = majorType;
		_minorType = minorType;
	}

	public String getMajorType() {
		return _majorType;
	}

	public boolean equals(Object obj) {
		return (obj instanceof MIMEType) && toString().equalsIgnoreCase(obj.toString());
	}

	public int hashCode() {
		return toString().toLowerCase().hashCode();
	}

	public String toString() {
		return _majorType + "/" + _minorType;
	}
}
