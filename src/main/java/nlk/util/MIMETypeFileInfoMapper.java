package nlk.util;

import java.io.File;
import java.util.Hashtable;

import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;

/**
 * Maps file extensions to MIME types. Modules register the types of their
 * own resources with addMIMETypeInfo.
 */
public class MIMETypeFileInfoMapper {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	/** extension in lower case, with its dot, to MIME type */
	private static Hashtable _mimeTypes = new Hashtable();

	static {
		addMIMETypeInfo("application/cmap+xml", ".cxl");
		addMIMETypeInfo("x-cmap/x-storable", ".cmap");
		addMIMETypeInfo("text/plain", ".txt");
		addMIMETypeInfo("text/html", ".html");
		addMIMETypeInfo("text/x-url", ".url");
		addMIMETypeInfo("image/gif", ".gif");
		addMIMETypeInfo("image/jpeg", ".jpg");
		addMIMETypeInfo("image/jpeg", ".jpeg");
		addMIMETypeInfo("image/png", ".png");
		addMIMETypeInfo("image/x-bmp", ".bmp");
		addMIMETypeInfo("image/tiff", ".tif");
		addMIMETypeInfo("image/tiff", ".tiff");
		addMIMETypeInfo("image/pict", ".pct");
	}

	public static synchronized void addMIMETypeInfo(String mimeType, String extension) {
		_mimeTypes.put(extension.toLowerCase(), mimeType);
	}

	/**
	 * Returns the MIME type of the file's extension, or
	 * application/octet-stream when the extension is not known.
	 */
	public static synchronized MIMEType getMIMEType(File file) {
		String mimeType = (String) _mimeTypes.get(getExtension(file.getName()));
		try {
			return new MIMEType((mimeType == null) ? DEFAULT_MIME_TYPE : mimeType);
		} catch (InvalidParameterXcp xcp) {
			// a registered type that is no MIME type
			xcp.printStackTrace();
			return new MIMEType("application", "octet-stream");
		}
	}

	/**
	 * Returns the resource name for a file: its name without the folders,
	 * and without its extension when it is a concept map.
	 */
	public static String getResourceName(String filename, MIMEType mimeType) {
		String name = new File(filename).getName();
		String type = mimeType.toString();
		if ((type.equalsIgnoreCase("application/cmap+xml") || type.equalsIgnoreCase("x-cmap/x-storable"))
				&& getExtension(name).length() > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		return name;
	}

	private static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot).toLowerCase();
	}
}
