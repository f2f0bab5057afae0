package nlk.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads one part of a stored resource: from its resource file, or from the
 * zip entry of that name when the file holds several parts.
 */
public class ResourceReader {

	/** the classes that stored objects are made of; a stream that names another is refused */
	public static final ObjectInputFilter STORED_CLASSES = ObjectInputFilter.Config.createFilter(
			"nlk.**;java.lang.*;java.util.*;java.awt.Color;java.awt.Insets;!*");

	private File _file;
	private String _partName;
	private boolean _zipped;
	/** the info of the resource, which the maps read carry */
	private ResourceInfo _resourceInfo;

	public ResourceReader(File file, String partName, boolean zipped, ResourceInfo resourceInfo) {
		_file = file;
		_partName = partName;
		_zipped = zipped;
		_resourceInfo = resourceInfo;
	}

	/**
	 * Returns the stream of the part's bytes as they are stored.
	 */
	public InputStream getInputStream() throws IOException {
		InputStream is = new FileInputStream(_file);
		if (!_zipped)
			return is;
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			if (ze.getName().equals(_partName))
				return zis;
		}
		zis.close();
		throw new IOException("no part " + _partName + " in " + _file);
	}

	/**
	 * Returns the object stored in the part; a map carries the info of its
	 * resource.
	 */
	public Object readResource() throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(getInputStream());
		ois.setObjectInputFilter(STORED_CLASSES);
		try {
			Object part = ois.readObject();
			if (part instanceof ConceptMap)
				((ConceptMap) part).setResourceInfoRef(_resourceInfo);
			return part;
		} finally {
			ois.close();
		}
	}

	/**
	 * Returns a URL from which the part's bytes can be read.
	 */
	public URL getURLToResource() throws IOException {
		URL url = _file.toURI().toURL();
		if (_zipped)
			url = new URL("jar:" + url + "!/" + _partName);
		return url;
	}
}
