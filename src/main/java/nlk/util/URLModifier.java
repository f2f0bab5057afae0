package nlk.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Mends resource URLs before they are opened.
 */
public class URLModifier
{
	/**
	 * A file URL written as "file:/" followed by an absolute path reads the path's first folder as
	 * a host; that folder is put back in front of the path.
	 */
	public static URL fixResourceURL (URL url) throws MalformedURLException
	{
		if ("file".equalsIgnoreCase(url.getProtocol()) && url.getHost() != null && url.getHost().length() > 0)
			return new URL("file", "", "/" + url.getHost() + url.getPath());
		return url;
	}
}
