package nlk.util;

import java.net.MalformedURLException;
import java.net.URL;

import nlk.base.ObjectId;

/**
 * Helpers for resources read from elsewhere.
 */
public class IOUtils {

	/**
	 * True when the id is a URL: a resource that lives at that URL rather
	 * than in a folder of the store.
	 */
	public static boolean isURL(ObjectId resourceId) {
		try {
			new URL(resourceId.toString());
			return true;
		} catch (MalformedURLException xcp) {
			return false;
		}
	}
}
