package nlk.resio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import edu.uwf.utils.SharedInfo;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Writes a resource in steps: begin, write its parts, done. Writing to the
 * id of a stored resource keeps the parts that are not written again.
 */
public class WriteManager {

	public static WriteToken beginWritingResource(ObjectId id, ResourceInfo resourceInfo) throws ResioXcp {
		return beginWritingResource(id, resourceInfo, null);
	}

	/**
	 * Begins writing a resource into the folder with the given id, or, when
	 * the id is a resource's, over that resource in its folder. A resource of
	 * the same name in the folder is replaced unless replace is false, when
	 * ResioXcp is thrown.
	 */
	public static WriteToken beginWritingResource(ObjectId id, ResourceInfo resourceInfo, Boolean replace)
			throws ResioXcp {
		WriteToken writeToken = new WriteToken();
		writeToken._resourceInfo = PrivServer.copyInfo(resourceInfo);
		writeToken._folderId = id;
		if (!ProjectManager.isFolder(id)) {
			writeToken._folderId = ProjectManager.getParentId(id);
			writeToken._resourceInfo.setNewResourceId(id);
		}
		return begin(writeToken, PrivServer.getPrivServer().findConflictingResourceId(
				writeToken._folderId, writeToken._resourceInfo), replace);
	}

	/**
	 * Begins writing the resource described by resourceInfo in the place of
	 * the resource overwriteResourceId, in its folder.
	 */
	public static WriteToken beginReplacingResource(ResourceInfo resourceInfo, ObjectId overwriteResourceId,
			Boolean replace) throws ResioXcp {
		WriteToken writeToken = new WriteToken();
		writeToken._resourceInfo = PrivServer.copyInfo(resourceInfo);
		writeToken._folderId = ProjectManager.getParentId(overwriteResourceId);
		return begin(writeToken, overwriteResourceId, replace);
	}

	private static WriteToken begin(WriteToken writeToken, ObjectId replacedId, Boolean replace) throws ResioXcp {
		if (replacedId != null && replacedId.equals(writeToken._resourceInfo.getResourceId()))
			replacedId = null;
		if (replacedId != null && Boolean.FALSE.equals(replace))
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, "a resource named "
					+ writeToken._resourceInfo.getResourceName() + " is there already");
		writeToken._replacedId = replacedId;
		return writeToken;
	}

	/**
	 * Writes a part: bytes or a stream as they are, any other object
	 * serialized.
	 */
	public static void writePart(WriteToken writeToken, String partName, String MIMEType, Object data)
			throws ResioXcp {
		byte[] bytes;
		try {
			if (data instanceof byte[]) {
				bytes = (byte[]) data;
			} else if (data instanceof InputStream) {
				bytes = ((InputStream) data).readAllBytes();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(data);
				oos.close();
				bytes = baos.toByteArray();
			}
		} catch (IOException xcp) {
			throw new ResioXcp(ResioXcp.IO_ERROR, xcp, "cannot write part " + partName);
		}
		int index = writeToken._partNames.indexOf(partName);
		if (index >= 0) {
			writeToken._partNames.remove(index);
			writeToken._partData.remove(index);
		}
		writeToken._partNames.add(partName);
		writeToken._partData.add(bytes);
		writeToken._numBytesWritten += bytes.length;
	}

	/**
	 * Stores the resource and records the bytes written and the time taken.
	 */
	public static ResourceInfo doneWritingResource(WriteToken writeToken, Hashtable writeOptions)
			throws ResioXcp {
		ResourceInfo resourceInfo = PrivServer.getPrivServer().storeResource(writeToken);
		SharedInfo.setNumBytesWritten(writeToken._numBytesWritten);
		SharedInfo.setWriteTime(System.currentTimeMillis() - writeToken._startTime);
		return resourceInfo;
	}
}
