package nlk.resio;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * A resource being written: where it goes, its info, the resource it
 * replaces and the parts written so far.
 */
public class WriteToken {

	ObjectId _folderId;
	ResourceInfo _resourceInfo;
	/** the resource that the written one takes the place of, or null */
	ObjectId _replacedId;
	Vector _partNames = new Vector();
	/** the bytes of each part */
	Vector _partData = new Vector();
	long _startTime = System.currentTimeMillis();
	int _numBytesWritten = 0;
}
