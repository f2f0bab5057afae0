package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;

/**
 * A stream of serialized objects in which each class description carries
 * the serialVersionUID of the class as it is now, so that objects stored
 * before a class changed can still be read.
 */
public class SerializationErrorFixer extends FilterInputStream {

	/** the mark of a class description in a serialized stream */
	private static final byte TC_CLASSDESC = 0x72;

	public SerializationErrorFixer(InputStream in) throws IOException {
		super(new ByteArrayInputStream(fix(readAll(in))));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tmpBuf = new byte[4096];
		int len;
		while ((len = in.read(tmpBuf)) > 0)
			baos.write(tmpBuf, 0, len);
		return baos.toByteArray();
	}

	/**
	 * Finds each class description (its mark, the length and name of the
	 * class, then its 8-byte serialVersionUID) and writes the id of the
	 * class that is loaded now in place of the stored one.
	 */
	private static byte[] fix(byte[] buf) {
		for (int i = 0; i + 3 < buf.length; i++) {
			if (buf[i] != TC_CLASSDESC)
				continue;
			int len = ((buf[i + 1] & 0xff) << 8) | (buf[i + 2] & 0xff);
			int start = i + 3;
			if (len == 0 || start + len + 8 > buf.length)
				continue;
			ObjectStreamClass osc;
			try {
				String className = new String(buf, start, len, StandardCharsets.UTF_8);
				osc = ObjectStreamClass.lookup(Class.forName(className, false,
						SerializationErrorFixer.class.getClassLoader()));
			} catch (Throwable xcp) {
				continue;
			}
			if (osc == null)
				continue;
			long suid = osc.getSerialVersionUID();
			for (int b = 0; b < 8; b++)
				buf[start + len + b] = (byte) (suid >>> (56 - 8 * b));
			i = start + len + 7;
		}
		return buf;
	}
}
