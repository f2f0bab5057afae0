package nlk.resio;

import edu.uwf.utils.SharedInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import nlk.acl.NewCmapACLManager;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.AliasResource;
import nlk.base.Authentication;
import nlk.base.ConceptMap;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.IOUtils;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SerializationErrorFixer;
import nlk.xml.CXLImporter;
import nlk.xml.annotate.AnnotationsXMLHelper;
import nlk.xml.dt.DTLinksPartXMLHelper;
import nlk.xml.presentation.PresentationXMLHelper;
import nlk.xml.soup.SoupClientXMLHelper;
import nlk.xml.util.XMLHelper;

/**
 *
 * Static helpers that hand resource and folder requests over to the
 * PrivServer and send the matching change notifications.
 *
 */

public class ResourceHelper {
	
	private static ObjectId _cloudSubfolderId=null;
	private static final String _cloudSubfolderIdSync = "cloudSubfolderIdSync";
	public static final int MAX_CLOUD_SUBFOLDER_SIZE = 1000;

    public ResourceHelper() {

    }

    //////////////////////////////////////////////////////////////////////////////
    // resource and resource part read
    //////////////////////////////////////////////////////////////////////////////

    
    /**
     * Find and return the alias resource with the given ResourceId.  See
     * "getDestinationURLFromURLResource".
     */
    public static AliasResource getAliasResource(ObjectId resourceId) {
    	String sMethod = "ResourceHelper::getAliasResource: ";
    	String pathName = ProjectManager.findResourcePathname(resourceId);
    	AliasResource ar = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
    	try
    	{
    		fis = new FileInputStream(pathName);
    		ois = new ObjectInputStream(fis);
    		ois.setObjectInputFilter(ResourceReader.STORED_CLASSES);
    		ar = (AliasResource) ois.readObject();
    	}
    	catch (Throwable xcp)
    	{
    		System.out.println(sMethod+"Could not resolve alias resource "+pathName+" into a java object.");
    		xcp.printStackTrace();
    		
    	}
		finally 
		{
			try {
				fis.close();
			}
			catch (Exception xcp) {}
		}
		
		return ar;
    }

    
    /**
     * Returns the first text line of the URL resource file, or an empty
     * string if it cannot be read.
     */
    public static String getDestinationURLFromURLResource(ObjectId resourceId)
    		throws ResioXcp 
	{
    	String sMethod = "ResourceHelper::getDestinationURLFromURLResource: ";
    	BufferedReader br = null;
    	try 
    	{
    		String pathName = ProjectManager.findResourcePathname(resourceId);
    		File f = new File(pathName);
    		if (!f.exists())
    		{
    			System.out.println(sMethod+"ERROR: resourceId "+resourceId+" points to "+pathName+" but that path does not exist! Returning an empty string");
    			return "";
    		}
    		else if (f.isDirectory())
    		{
    			System.out.println(sMethod+"ERROR: resourceId "+resourceId+" points to "+pathName+" but that path is a directory. Returning an empty string.");
    			return "";
    		}
    		
    		br = new BufferedReader(new FileReader(f));
    		String line = br.readLine();
    		if (null == line)
    		{
    			System.out.println(sMethod+"ERROR: resourceId "+resourceId+" points to "+pathName+" but we could not read the first text line from this file.  Maybe it is empty or maybe it is not a text file. Returning an empty string.");
    			return "";
    		}
    		return line;
    	}
    	catch (Exception xcp)
    	{
    		xcp.printStackTrace();
    		return "";
    	}
		finally
		{
			try {
				br.close();
			}
			catch (Exception xcp) {}
		}

	}
    
    //////////////////////////////////////////////////////////////////////////////
    // folder related methods
    //////////////////////////////////////////////////////////////////////////////

    public static ProjectAclInfo getProjectAclInfo(ObjectId folderId)
            throws ResioXcp {
        return _privServer.getProjectAclInfo(folderId);
    }

    public static ProjectAclInfo getDefaultProjectAclInfo(ObjectId folderId)
            throws ResioXcp {
        return _privServer.getDefaultProjectAclInfo(folderId);
    }

    public static void setProjectAclInfo(ObjectId projectId,
            ProjectAclInfo projectAclInfo, int recurseLevels) throws ResioXcp {
        _privServer.setProjectAclInfo(projectId, projectAclInfo, recurseLevels);
        // notify project acl modified
        _privServer.notifyServiceProjectAclModified(projectId);
    }


    
    //////////////////////////////////////////////////////////////////////////////
    // resource creation methods
    //////////////////////////////////////////////////////////////////////////////

    public static ResourceInfo saveResource(ObjectId containerId, String filename,
            InputStream data) throws ResioXcp 
	{
    	// just call the complete one
    	return saveResource(containerId, filename, data, (ResourceInfo) null);
	}
    
    
    
    /**
     * Save this decoded resource to the Resource Service.  The resource can
     * be any mime type we support.
     */
    public static ResourceInfo saveResource(ObjectId containerId, String filename,
            InputStream data, ResourceInfo resourceInfo) throws ResioXcp {
    	
    	String sMethod = "ResourceHelper::saveResource: ";
    	System.out.println(sMethod+"folderId == "+containerId+" filename == "+filename);

    	File fh = new File(filename);
    	MIMEType mt = null;
    	
    	// the mime type of a given resource info is read but not used
    	if(resourceInfo != null)
    	{
    		resourceInfo.getResourceMIMETypeRef();
    	}
    	
    	// get the mime type from the file based on its extension
    	if(mt == null)
    	{
    		mt = MIMETypeFileInfoMapper.getMIMEType(fh);
    	}
    	
    	String resourceName = MIMETypeFileInfoMapper.getResourceName(filename,mt);

    	ConceptMap map = null;
    	if (mt.toString().equalsIgnoreCase("application/cmap+xml")) 	{
    		// Uh, if we have a mime type of application/cmap+xml, then what 
    		// we really have is a cxl file so convert the mime type to 
    		// something consistent.
			try {
				mt = new MIMEType("x-cmap/x-storable");
			} catch (InvalidParameterXcp xcp) {
				// shouldn't ever get here.
				xcp.printStackTrace();
			}
    		map = CXLImporter.getDecodedMap(data);
			if (map == null)
				throw new InvalidParameterException("unable to decode cxl");
		} else if (mt.toString().equalsIgnoreCase("x-cmap/x-storable")) {

			// if the mime type is x-cmap/x-storable then this is the
			// pre-compiled form of our internal concept map format
			// so we should get the cmap part from the data.
			map = getCmapPart(data);
			if (map == null)
				throw new InvalidParameterException("unable to get cmap part");
		}
    	
    	// if we could get a decoded map reference from the stream then
    	// store this resource using the additional part interface to write out
    	// the cmap part.
    	if (null != map)
    	{
    		// set the resource info or get from the map, if it's there
    		if (resourceInfo == null) {
    			resourceInfo = map.getResourceInfoRef();
    			if (resourceInfo == null)
    			{
    				// save resourceInfo 
    				// first constructor argument is the resouce's name 
    				// second constructor argument is the resouce's description
    				// third constructor argument is the owner
    				// fourth constructor argument is the creator
    				// fifth constructor argument is the resource mime type
    				resourceInfo = new ResourceInfo(
    						resourceName,
    						"This is the resource description", "owner",
    						"creator", mt);
    			} else {
    				resourceInfo.setResourceName(resourceName);
    				resourceInfo.setIdToNewId(new ObjectId());
    				resourceInfo.setNewResourceId(new ObjectId());
    			}
    		}    		

			// ensure no url to resource
			resourceInfo.clearURLToResource();
			
    		// save stream.
    		WriteToken writeToken = WriteManager.beginWritingResource(containerId, resourceInfo);
    		WriteManager.writePart(writeToken, "cmap", mt.toString(), map);
    		return WriteManager.doneWritingResource(writeToken, new Hashtable());
    	}
    	
    	// fallthrough the map was null cause this is not a cmap file type
    	// so write as binary
    	// save resourceInfo 
    	// first constructor argument is the resouce's name 
    	// second constructor argument is the resouce's description
    	// third constructor argument is the owner
    	// fourth constructor argument is the creator
    	// fifth constructor argument is the resource mime type
		if (resourceInfo == null) {
			resourceInfo = new ResourceInfo(resourceName,
					"This is the resource description", "owner", "creator", mt);
		}

    	// save stream.
    	WriteToken writeToken = WriteManager.beginWritingResource(containerId, resourceInfo);
    	WriteManager.writePart(writeToken, "cmap", mt.toString(), data);
    	return WriteManager.doneWritingResource(writeToken, new Hashtable());
    
	}
    
    
    private static ConceptMap getCmapPart(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tmpBuf = new byte[4096];
		try
		{
			int len;
			while ((len = is.read(tmpBuf)) > 0)
				baos.write(tmpBuf, 0, len);
		}
		catch(IOException xcp)
		{
			xcp.printStackTrace();
			return null;
		}

		byte[] buf = baos.toByteArray();
		
		// check if it is zip file or object stream file
		ZipEntry ze = null;
		ZipInputStream zis = null;
		InputStream in = null;
		boolean foundPartialCxl = false;

		try
		{
			zis = new ZipInputStream(new ByteArrayInputStream(buf));
			while((ze = zis.getNextEntry()) != null)
			{
				if (ze.getName().equalsIgnoreCase("cmap"))
				{
					foundPartialCxl = true;
					break;
				}
			}
			if(ze == null)
			{
				try {
					zis.close();
				}
				catch (Exception xcp2)
				{
					
				}
				zis = null;
			}
		}
		catch (Throwable xcp)
		{
			// the inputstream will be initialized to null
			zis = null;
		}

		if(zis == null){
			// create a new stream to read from to get our decoded map
			in = new ByteArrayInputStream(buf);
		}else{
			// read from the zip input stream for decoding the concept map
			in = zis;
		}
		
		ConceptMap cm = null;
		try{
			ObjectInputStream ois = new ObjectInputStream(in);
			ois.setObjectInputFilter(ResourceReader.STORED_CLASSES);
			try
			{
				cm = (ConceptMap) ois.readObject();
			}
			catch (ClassNotFoundException | InvalidClassException xcp)
			{
				// read the data once more through the serialization error fixer
				System.out.println("IMAGEICON SVUID FIX: ResourceHelper 1");
				if(foundPartialCxl)
				{
					zis = new ZipInputStream(new ByteArrayInputStream(buf));
					while((ze = zis.getNextEntry()) != null)
					{
						if (ze.getName().equalsIgnoreCase("cmap")){
							break;
						}
					}
					in = zis;
				}
				else
				{
					// create a new stream to read from to get our decoded map
					in = new ByteArrayInputStream(buf);
				}
				ois = new ObjectInputStream(new SerializationErrorFixer(in));
				ois.setObjectInputFilter(ResourceReader.STORED_CLASSES);
				cm = (ConceptMap) ois.readObject();
			}
		}catch(IOException xcp){
			xcp.printStackTrace();
			cm = null;
		} catch (ClassNotFoundException xcp1) {
			xcp1.printStackTrace();
			cm = null;
		}
		return cm;
	}

    
    private static PrivServer _privServer = PrivServer.getPrivServer();

    /**
     * Converts the XML text in data into the object of the named part and
     * writes it as that part of the resource.
     */
    public static ResourceInfo savePart(ObjectId resourceId, ResourceInfo info, String partname,
            String data) throws ResioXcp, XMLStreamException, FactoryConfigurationError, DuplicateElementXcp, InvalidParameterXcp 
	{
    	// save stream.
        WriteToken writeToken = WriteManager.beginWritingResource(resourceId, info);
        Object partObject = data.getBytes();
		// part MIME type (to the extent that a part has one)
        String partMimeTypeString = "application/xml";
		
		if (partname.equalsIgnoreCase("cmap"))
		{
    	 	ConceptMap dm = CXLImporter.getDecodedMap(
    	 			new BufferedInputStream(new ByteArrayInputStream((byte[]) partObject)));
    	 	// the decoded map is stored in its storable form
    	 	partMimeTypeString = "x-cmap/x-storable";
    	 	partObject = dm;
		}
        if (partname.equalsIgnoreCase("Annotations"))
        {
            Object ann = AnnotationsXMLHelper
                    .fromXML(XMLHelper.loadXML(new BufferedInputStream(
                            new ByteArrayInputStream((byte[]) partObject))));
            partMimeTypeString = "x-annotations/x-storable";
            partObject = ann;
        } else if (partname.equalsIgnoreCase("DiscussionThreadInfo")) {
            Object dt = DTLinksPartXMLHelper.fromXML(
            		XMLHelper.loadXML(new BufferedInputStream(
                            new ByteArrayInputStream((byte[]) partObject))), info.getId());
            partMimeTypeString = "x-cmap/x-discussionthread";
            partObject = dt;
        } else if (partname.equalsIgnoreCase("presentation")) {
        	Object presentation = PresentationXMLHelper
                 .fromXML(XMLHelper.loadXML(new BufferedInputStream(
                                 new ByteArrayInputStream((byte[]) partObject))));
        	partMimeTypeString = "x-presentation/x-storable";
            partObject = presentation;
        } else if (partname.equalsIgnoreCase("soup_client_part")) {
            Object soup_client = SoupClientXMLHelper.fromXML(XMLHelper.loadXML(
            		new BufferedInputStream(new ByteArrayInputStream((byte[]) partObject))));
            partMimeTypeString = "x-soup/x-storable";
            partObject = soup_client;
        }
		
        WriteManager.writePart(writeToken, partname, partMimeTypeString, partObject);
        return WriteManager.doneWritingResource(writeToken, new Hashtable());
    }

    public static ResourceInfo saveCmap(ObjectId resourceId, 
            ConceptMap map) throws ResioXcp {
    	// Saves a concept map.
        ResourceInfo resourceInfo = map.getResourceInfoRef();

        WriteToken writeToken = WriteManager.beginWritingResource(resourceId, resourceInfo);
        // store the map in it's coded form.
        WriteManager.writePart(writeToken, "cmap", "x-cmap/x-storable", map);
        return WriteManager.doneWritingResource(writeToken, new Hashtable());
    }

    /**
     * This assumes that the resourceInfo object that is passed in already has
     * the new name and the new ID of the resource set. A WriteToken is returned
     * that can be used by the method writePart in order to write the file.
     */
    public static WriteToken beginCreatingResourceInFolder(
            ObjectId folderId, ResourceInfo resourceInfo, Boolean replace) throws ResioXcp {
        return WriteManager.beginWritingResource(folderId, resourceInfo, replace);
    }
    
    /**
     * This assumes that the resourceInfo object that is passed in already has
     * the new name and the new ID of the resource set. A WriteToken is returned
     * that can be used by the method writePart in order to write the file.
     */
    public static WriteToken beginReplacingResourceInFolder(ResourceInfo resourceInfo, ObjectId overwriteResourceId, Boolean replace) throws ResioXcp {
        return WriteManager.beginReplacingResource(resourceInfo, overwriteResourceId, replace);
    }
    
    /**
     * Writes a part to a file based on the given writeToken from the
     * beginWritingResource. The part is encoded into the file with
     * the given part name and MIME type.
     */
    public static void writePart(WriteToken writeToken, String partName, String MIMEType,
            byte[] data) throws ResioXcp {
        WriteManager.writePart(writeToken, partName, MIMEType, data);
    }

    /**
     * returns the ResourceInfo object containing the resource information of
     * the newly saved resource
     */
    public static ResourceInfo doneSavingResource(WriteToken writeToken,
            Hashtable writeOptions, Hashtable notificationInfo) throws ResioXcp {
        String sMethod = "ResourceHelper::doneSavingResource: ";
    	String requester = SharedInfo.getRequester();
    	ResourceService.log(sMethod, requester);

		// Determine if we are going to replace the destination resource.
		// we need to know this upfront or we will mis-report whether this
		// event is added or modified.
		boolean isNew = true;
		if (ResourceService.resourceFileExists(writeToken))
			isNew = false;

        ResourceInfo resInfo = WriteManager.doneWritingResource(writeToken, writeOptions);

        // Send a notification that a new resource has been added or modified.
        
        // folderId = the id of the folder that the resource was added to
        // resourceId = the id of the resource that was added to the folder
        ObjectId resourceId = resInfo.getResourceId();
        ObjectId folderId = ProjectManager.getParentId(resourceId);

        // added the notification message to be sent as part of the parameters.
        if (notificationInfo != null) {
        	if (isNew) {
        		_privServer.notifyServiceResourceAdded(folderId, resourceId,
                    notificationInfo);
        	} else {
        		_privServer.notifyServiceResourceModified(folderId, resourceId,
                        notificationInfo);
        	}
        }

        // determine the size of parent folder and mark it for repost,
        // only if not a URL resource.
        if (!IOUtils.isURL(resourceId))
        {
			_privServer.determineFolderSize(_privServer.getResourceInfo(folderId));
	        ProjectManager.markFolderForRecache(folderId, "Resource::doneWritingResource: ");
	        // Be sure to tell the RepostProcessChecker that the recaching of the parent folder
	        // of the root folder is also necessary (if necessary) since the ActiveFolders 
	        // mailbox list encoded at that level may be stale.
	        if (!folderId.equals(_privServer.getRootFolderId()) && (_privServer.getResourceInfo(folderId).getResourceSize()==1)) {
	        	try {
	        		ProjectManager.markFolderForRecache(ProjectManager.getParentId(folderId), "Resource::doneWritingResource: ");
	        		ResourceService.log("Resource::doneWritingResource: Marked a folder for recaching, because we added the first resource to a child folder of the root and that child folder is now non-empty.", requester);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
        }
        
        long writeTime = SharedInfo.getWriteTime();
        int sizeOfStream = SharedInfo.getNumBytesWritten();
        String speed = null;
        if (writeTime > 0) {
        	long kBytesPerSec = sizeOfStream/writeTime;
        	speed = "Saved "+ProjectManager.getPathname(resourceId)+" ("+sizeOfStream+" bytes in "+writeTime+" ms. -- "+kBytesPerSec+"KBytes/sec)";
        } else {
        	speed = "Saved "+ProjectManager.getPathname(resourceId)+" ("+sizeOfStream+" bytes in "+writeTime+" ms.)";
        }
        ResourceService.log(sMethod+speed, requester);

        return resInfo;
    }

    /**
     * Creates a resource folder inside the given parentResource with the given
     * name.
     */
    public static ResourceInfo createFolderWithName(String resourceFolderName,
            ObjectId parentResourceId, String ownerName, String userId,
            String password) throws ResioXcp 
	{
        return createFolderWithName(resourceFolderName, parentResourceId, ownerName, null, userId, password);
    }

    /**
     * Creates a resource folder inside the given parentResource with the given
     * name.
     */
    public static ResourceInfo createFolderWithNameAndId(String resourceFolderName,
    		ObjectId parentResourceId, String ownerName, String userId, 
    		String password, String specialId) throws ResioXcp 
	{
        return createFolderWithName(resourceFolderName, 
        		parentResourceId, ownerName, null, userId, password, specialId);
    }

    /**
     * Creates a user folder inside the given parentResource with the given
     * name.
     */
    public static ResourceInfo createFolderWithName(
            String resourceFolderName, ObjectId parentResourceId,
            String ownerName, String userDN) throws ResioXcp {
        return createFolderWithName(resourceFolderName, parentResourceId, ownerName, userDN, null, null);
    }
    
    /**
     * Creates a resource folder inside the given parentResource with the given
     * name.
     */
    public static ResourceInfo createFolderWithNameAndId(
            String resourceFolderName, ObjectId parentResourceId,
            String ownerName, String userDN, String specialId) throws ResioXcp 
	{
        return createFolderWithName(resourceFolderName, 
        		parentResourceId, ownerName, userDN, null, null, specialId);
    }

    
    /**
     * Creates a resource folder inside the given parentResource with the given
     * name.
     */
    private static ResourceInfo createFolderWithName(String resourceFolderName,
            ObjectId parentResourceId, String ownerName, String userDN, String userId,
            String password) throws ResioXcp 
    {
            return createFolderWithName(resourceFolderName,
                        parentResourceId, ownerName, userDN, userId,
                                       password, null);
    }

    private static ResourceInfo createFolderWithName(String resourceFolderName,
            ObjectId parentResourceId, String ownerName, String userDN,
            String userId, String password, String specialId) throws ResioXcp 
	{
    	ResourceInfo resourceInfo = null;
    	try {
    	    resourceInfo = new ResourceInfo(resourceFolderName,
    	            "No description", ownerName, ownerName, new MIMEType("x-nlk-project/x-binary"));
    	    if (specialId != null && !specialId.isEmpty()) {
    	    	resourceInfo.setNewResourceId(new ObjectId(specialId));
    	    }
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return createFolder(userId, password, userDN, parentResourceId, resourceInfo,
    			null, null);
    }

    /**
     * Creates a folder described by resourceInfo inside parentResourceId,
     * authenticating with userId/password.
     */
    public static ResourceInfo createFolder(String userId, 
                                        String password,
                                        ObjectId parentResourceId, 
                                        ResourceInfo resourceInfo, 
                                        ProjectAclInfo projectAclInfo,
                                        Hashtable notificationInfo) throws ResioXcp {
        return createFolder(userId, password, null, parentResourceId, resourceInfo,
                                      projectAclInfo, notificationInfo);
    }

    /**
     * Creates a folder described by resourceInfo inside parentResourceId for
     * the user with the given LDAP DN.
     */
    public static ResourceInfo createFolder(String userDN, 
                                        ObjectId parentResourceId, 
                                        ResourceInfo resourceInfo, 
                                        ProjectAclInfo projectAclInfo,
                                        Hashtable notificationInfo) throws ResioXcp 
	{
        return createFolder(null, null, userDN, parentResourceId, resourceInfo,
                                      projectAclInfo, notificationInfo);
    }

    
    private static ResourceInfo createFolder(String userId, 
            String password, String userDN, ObjectId parentResourceId, ResourceInfo resourceInfo,
            ProjectAclInfo projectAclInfo, Hashtable notificationInfo) throws ResioXcp {
    	
		String requester = SharedInfo.getRequester();
		if (projectAclInfo == null)
		{	// no acl given, so build it from the parent's default acl
			Principal principal = null;
			if (userDN != null && userDN.length()>0) // we are using LDAP directory so userDN is given
			{
				if (Authentication.modeSupported(Authentication.AUTHENTICATION_LDAP))
				{
					principal = Authentication.getPrincipalByDN(userDN, "guest", "guest");
				}
				else
				{
					throw new ResioXcp(100, "LDAP authentication mode is not enabled, userDN parameter is not supported");
				}
			}
			else // user names are given, we should check if we can use LDAP to authenticate or not.
			{
				if (userId==null)
					throw new ResioXcp(101, "Must specify at least one of: userId/password, userDN, or projectAclInfo");
				if (Authentication.modeSupported(Authentication.AUTHENTICATION_LDAP))
				{
					try {
						principal = Authentication.authenticateUser(userId, password);
					}
					catch (ResioXcp xcp)
					{
						if (xcp.getCode()!=ResioXcp.USER_NOT_FOUND)
						{
							System.out.println("createFolder: problem authenticating user "+userId +" with LDAP, will continue to try normal perms (if supported)");
							xcp.printStackTrace();
						}
					}
				}
				if (principal==null)
				{
					if (!Authentication.modeSupported(Authentication.AUTHENTICATION_STANDARD))
					{
						throw new ResioXcp(100, "Standard authentication mode is not enabled, userId/password parameters are not supported");
					}
				}
			}
				
			projectAclInfo = _privServer.getDefaultProjectAclInfo(parentResourceId);
	        if (projectAclInfo.getPermissionsForEntry("dummy_owner") != null) {
	        	if (principal != null) { // if we are using LDAP then change in the acl permissions the dummy user with the actual principal
	    			Vector perms = projectAclInfo.getPermissionsForEntry("dummy_owner");
	    			projectAclInfo.removeEntry("dummy_owner");
	    			projectAclInfo.addEntry(principal, perms);
	        	} else { // if we are not using LDAP then change in the acl permissions the dummy user with the right user/password
	        		projectAclInfo.replaceEntry("dummy_owner", userId, password);
	        	}
	        }
		}
        // now pass on this method to the service
        ResourceInfo newFolderResourceInfo = _privServer.createFolder(parentResourceId, 
                resourceInfo, projectAclInfo);

        // Send a notification that a new folder was added to the given
        // parent, only if a logical operation is given.
		if ((notificationInfo != null) && (notificationInfo.get("logical.operation.info") != null)) {
			_privServer.notifyServiceResourceAdded(parentResourceId,
					newFolderResourceInfo.getResourceId(), notificationInfo);
        }

        // determine the size of parent folder and mark it for repost
        resourceInfo = _privServer.getResourceInfo(parentResourceId);
        _privServer.determineFolderSize(resourceInfo);
        ProjectManager.markFolderForRecache(parentResourceId, "Resource::createFolder: ");
        // Be sure to tell the RepostProcessChecker that the recaching of the parent folder
        // of the root folder is also necessary (if necessary) since the ActiveFolders 
        // mailbox list encoded at that level may be stale.
        if (!parentResourceId.equals(_privServer.getRootFolderId()) && (_privServer.getResourceInfo(parentResourceId).getResourceSize()==1)) {
        	try {
        		ProjectManager.markFolderForRecache(ProjectManager.getParentId(parentResourceId), "Resource::createFolder: ");
        		ResourceService.log("Resource::createFolder: Marked a folder for recaching, because we added the first resource to a child folder of the root, and the folder is now non-empty.", requester);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        return newFolderResourceInfo;
    }
    
    
    
    public static ObjectId getCloudSubfolderForNewAccounts(ObjectId rootFolderId, Hashtable notificationInfo)
    		throws ResioXcp
	{

		synchronized (_cloudSubfolderIdSync) { 
			if (_cloudSubfolderId == null)
			{
		    		Enumeration resourceInfoRefs = ProjectManager.getProject(rootFolderId).getResourceInfoRefs();
		    		HashMap<String,ObjectId> subfolders = new HashMap<String,ObjectId>();
		    		while(resourceInfoRefs.hasMoreElements()) {
		    			ResourceInfo subInfo = (ResourceInfo)resourceInfoRefs.nextElement();
		    			String name = subInfo.getResourceName();
		    			if(subInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
		    				subfolders.put(name, subInfo.getResourceId());
		    			}
		    		}
		    		int index = 1;
		    		while (subfolders.containsKey(""+index)) {
		    			_cloudSubfolderId = subfolders.get(""+index);
		    			index++;
		    		}
		    		
			}
			
			if (_cloudSubfolderId!=null)
			{
				if (ProjectManager.getProject(_cloudSubfolderId).getSize() < MAX_CLOUD_SUBFOLDER_SIZE)
					return _cloudSubfolderId;
			}
			
			// either _cloudSubfolderId is not set and we have to create one 
			// or we have a cloud subfolder that is now full and we have to 
			// create another one
	    	// the new folder needs a name derived from _cloudSubfolderId's 
			// name
	    	String newSubfolderName = "";
	    	if (_cloudSubfolderId == null)
	    	{	// fresh creation of first cloud account subfolder
	    		newSubfolderName = "1";
	    	}
	    	else
	    	{	// derive new name from old name
	    		ResourceInfo oldSubfolderInfo = ProjectManager.getProject(_cloudSubfolderId).getResourceInfoRef();
	    		String oldSubfolderName = oldSubfolderInfo.getResourceName();
	    		int oldIndex = Integer.valueOf(oldSubfolderName).intValue();
	    		newSubfolderName = ""+(oldIndex+1);
	    	}
	    	ResourceInfo rinfo = new ResourceInfo(newSubfolderName, "", "",
					"", new MIMEType("x-nlk-project",
							"x-binary"));
			_cloudSubfolderId = ResourceHelper.
		        createFolder(_privServer.getLdapRootFolderAccount(), 
		        			 _privServer.getLdapRootFolderPassword(),
		        			 rootFolderId, rinfo, null, notificationInfo).getResourceId();
			return _cloudSubfolderId;
		}
	}
    
    
    public static ResourceInfo createCloudFolder(String accountName, Vector accountEntry, Hashtable notificationInfo) throws ResioXcp {

    	ObjectId homeFoldersDirectoryFolderId = _privServer.getHomeFoldersDirectoryFolderId();
    	
    	if (homeFoldersDirectoryFolderId == null) {
    		throw new ResioXcp(113, "");
    	}
    	
    	if (Authentication._ud==null) {
    		throw new ResioXcp(60, "LDAP directory not initialized");
    	}
    	
    	
    	Principal userPrincipal = null;
    	//check whether the account exists or not
    	try {
    		userPrincipal = Authentication._ud.getPrincipalByDN(accountName, Authentication._ldapUserDirectoryAuthId, Authentication._ldapUserDirectoryAuthPwd);
    	} catch (Exception e) {
    		throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, e, "lookup failed for "+accountName);
    	}

		ObjectId parentIdForNewFolder = getCloudSubfolderForNewAccounts(homeFoldersDirectoryFolderId, notificationInfo);
		
		ProjectAclInfo projectAclInfo = new ProjectAclInfo();
		projectAclInfo.setInherit(false);
		projectAclInfo.addEntry(userPrincipal, _privServer.getHomeFoldersOwnerPermissions());
		// add the home folders admin
		Vector adminPermissions = new Vector();
		adminPermissions.add("admin");
		// get the admin name and password
		String adminname = _privServer.getHomeFoldersAdminUser();
		String adminpasswd = _privServer.getHomeFoldersAdminPassword();
		if (adminname == null || adminname.trim().length()==0 || adminpasswd == null || adminpasswd.trim().length()==0) {
			System.err.println("home.folders.admin.user or home.folders.admin.password is not specified, using ldap.root.folder.accout as home folder admin");
			adminname = _privServer.getLdapRootFolderAccount();
			adminpasswd = _privServer.getLdapRootFolderPassword();
		}
		
		try {
			Principal sitePrincipal = Authentication.authenticateUser(adminname,adminpasswd);
			projectAclInfo.addEntry(sitePrincipal,adminPermissions);
		} catch (Exception e) {
    		throw new ResioXcp(ResioXcp.AUTHENTICATION_FAILED, e, "authentication failed for "+adminname);
    	}		
		
		// give guest permissions as well - if it is set
		Vector guestPermission = _privServer.getHomeFolderGuestPermissions();
		if(guestPermission != null && !guestPermission.isEmpty()) {
			projectAclInfo.addEntry("guest", "guest", guestPermission);
		}

		// folder name is the uid taken from the DN, if there is one
		String credential = accountName;
		if(accountName.startsWith("uid=")){
			int commaIndex = accountName.indexOf(",");
			if(commaIndex > 0) {
				credential = accountName.substring(4,commaIndex);
			}
		}
		
		ResourceInfo rinfo = null;
		ObjectId credentialId = new ObjectId(accountName);
		try {
			rinfo = _privServer.getResourceInfo(credentialId);
			// we only reach here if a resource exists at credentialId
			throw new ResioXcp(ResioXcp.RESOURCE_EXISTS, credentialId.toString());
		} catch (ResioXcp xcp) {
			if (xcp.getCode() != ResioXcp.RESOURCE_NOT_FOUND)
				throw xcp;
		}
		// a resource does not exist at accountName, so we can create the home folder PROVIDED we can find the owner's name
		String ownerName = ((LDAPPrincipal)userPrincipal).getFullName();
    	rinfo = new ResourceInfo(credential, "", ownerName, ownerName, new MIMEType(
				"x-nlk-project", "x-binary"));
    	rinfo.setNewResourceId(credentialId);
		
		return createFolder(null, null, null, parentIdForNewFolder, rinfo, 
                projectAclInfo, notificationInfo);

    }

    public static ResourceInfo createHomeFolder(String user,
	                                        String password,
						Vector accountEntry,
                                        ResourceInfo resourceInfo,
                                        ProjectAclInfo projectAclInfo,
                                        String credential, 
					String overwrite,
					Hashtable notificationInfo) throws ResioXcp 
	{
				
		SharedInfo.getRequester();
		String sM = "RS::createDefaultUserHomeFolder: ";
		
        // if the user passed in the project acl info to be set for the
        // home folder that will be created then use that permission
        // but if instead they have not defined permissions to be 
        // associated with the new home folder then setup the permissions
        // so that the user is the owner of the home folder.
		ObjectId homeFoldersDirectoryFolderId = _privServer.getHomeFoldersDirectoryFolderId();
		String resourceFolderType = null;
		String targetFolderName = null;
		String resourceFolderDescription = null;
		String ownerName = null;

		if (projectAclInfo == null) {
			projectAclInfo = new ProjectAclInfo();
			projectAclInfo.setInherit(false);

			// if an owner permission has not been defined than use the owner permissions
			// as those defined for the server.
			projectAclInfo.addEntry(user, password, _privServer.getHomeFoldersOwnerPermissions());
			// add the home folders admin
			Vector adminPermissions = new Vector();
			// only the admin permission is granted to the home folders admin
			adminPermissions.add("admin");
			// get the admin name and password
			String adminname = _privServer.getHomeFoldersAdminUser();
			String adminpasswd = _privServer.getHomeFoldersAdminPassword();
			projectAclInfo.addEntry(adminname, adminpasswd, adminPermissions);
			
			// give guest permissions as well - if it is set
			Vector guestPermission = _privServer.getHomeFolderGuestPermissions();
			if(guestPermission != null) {
				projectAclInfo.addEntry("guest", "guest", guestPermission);
			}
        }

		// user folder id is the credential.
		if (credential == null) {
			System.out.println(sM+"credential == null");
			throw new ResioXcp(101, "credential == null");
		}
        ObjectId credentialId = new ObjectId(credential);
        
		boolean overwriteBool = (new Boolean(overwrite)).booleanValue();
		boolean overwritePermission = false;
		boolean credentialIdExists = true;
		boolean targetFolderExists = false;
		ObjectId targetFolderId = null;
		ResourceInfo existingResourceInfo = null;
		ResourceInfo credentialResourceInfo = null;
		ResourceInfo newFolderResourceInfo = null;
		
		// make sure the home folders directory is a folder because if it
		// isn't then we shouldn't be able to put the home folder in it
		existingResourceInfo = _privServer.getResourceInfo(homeFoldersDirectoryFolderId);
		if (!existingResourceInfo.getResourceMIMETypeRef().getMajorType().
				equals("x-nlk-project"))
		{
			throw new ResioXcp(113, "");
		}
			
		// get all the resourceInfo objects for all resources in the folders
		Enumeration resourceInfoRefs = ProjectManager.getProject(homeFoldersDirectoryFolderId).getResourceInfoRefs();

		// check to see if there is a folder with the requested name
		while(resourceInfoRefs.hasMoreElements()) {
			existingResourceInfo = (ResourceInfo)resourceInfoRefs.nextElement();
			if(existingResourceInfo.getResourceName().equals(resourceInfo.getResourceName())) {
				if (existingResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
					targetFolderExists = true;
					targetFolderId = existingResourceInfo.getResourceId();
					break;
				}
			}
		}
		
		// check whether credential points to an existing resource
		try {
			credentialResourceInfo = _privServer.getResourceInfo(credentialId);
		} catch (Exception e) {
			credentialIdExists = false;
		}
		
		if (credentialIdExists && targetFolderExists) {
			System.out.println(sM+"Case 1: credential "+credential+" exists && targetFolder "+existingResourceInfo.getResourceName()+" exists.");
			if (credentialId.equals(targetFolderId)) {
			// Security check -- if you can read the resource then you can have it.
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "read", credentialId);			
				// nothing to do - report what we found
				System.out.println(sM+"Returning successfully.");
				return existingResourceInfo;
			} else {
			if (!overwriteBool)
				throw new ResioXcp(117, credentialId.toString());
			// folder exists with same ID as CredentialID
			// -- check add_modify permissions in both locations
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "add_modify_delete_resources", credentialId);
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "add_modify_delete_resources", targetFolderId);
			// rename the folder at credentialId to an alias
			ObjectId alias = new ObjectId();
			try {
				ProjectManager.replaceResourceId(credentialId, alias);
			} catch (Exception e){
				e.printStackTrace();
			}
			_privServer.getResourceInfo(alias);
			// rename the folder original placed at the targetFolderId
			// to the credential Id
			try {
				ProjectManager.replaceResourceId(targetFolderId, credentialId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			newFolderResourceInfo = _privServer.getResourceInfo(credentialId);
			System.out.println(sM+"Returning successfully.");
			return newFolderResourceInfo;
			}
		} else if (credentialIdExists && !targetFolderExists) {
			System.out.println(sM+"Case 2: credential "+credential+" exists but targetFolder doesn't exist.");
			if (!overwriteBool) 
				throw new ResioXcp(117, credentialId.toString());
			// check permissions to make sure this folder can be replaced - don't allow creation of new folder
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "add_modify_delete_resources", credentialId);
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "add_modify_delete_resources", homeFoldersDirectoryFolderId);
			ObjectId alias = new ObjectId();
			try {
				ProjectManager.replaceResourceId(credentialId, alias);
			} catch (Exception e){
				e.printStackTrace();
			}
			_privServer.getResourceInfo(alias);
			resourceInfo.setNewResourceId(credentialId);
			newFolderResourceInfo = ResourceService.createFolder(accountEntry, user, password, homeFoldersDirectoryFolderId, resourceInfo, projectAclInfo, notificationInfo);
			System.out.println(sM+"Returning successfully.");
			return newFolderResourceInfo;
		} else if (!credentialIdExists && targetFolderExists) {		
			System.out.println(sM+"Case 3: credential "+credential+" does not exist but targetFolder "+existingResourceInfo.getResourceName()+" exists.");
			// just check permission in the original folder
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "add_modify_delete_resources", targetFolderId);
			// rename the folder original placed at the targetFolderId
			// to the credential Id
			try {
				ProjectManager.replaceResourceId(targetFolderId, credentialId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			newFolderResourceInfo = _privServer.getResourceInfo(credentialId);
			return newFolderResourceInfo;
		} else if (!credentialIdExists && !targetFolderExists) {
			System.out.println(sM+"Case 4: credential "+credential+" does not exist and targetFolder does not exist.");
			// this corner case deals with the creation of a new home
			// folder where the name isn't used and the home folder
			// path doesn't overwrite another home folder
			NewCmapACLManager.checkPermission(ResourceService.addToAccountsPasswordsList(user, password, accountEntry), "add_modify_delete_resources", homeFoldersDirectoryFolderId);
			
			System.out.println(sM+"calling resourceInfo.setNewResourceId(credentialId == "+credentialId+")");
			resourceInfo.setNewResourceId(credentialId);	
			newFolderResourceInfo = ResourceService.createFolder(accountEntry, user, password, homeFoldersDirectoryFolderId, resourceInfo, projectAclInfo, notificationInfo); 
			System.out.println(sM+"Returning successfully.");
			return newFolderResourceInfo;
		}
		
		System.out.println(sM+"ERROR: Returning null.");
		return null;

    }
    
    /**
     * this method returns the complete cmap from the server, or null if it
     * cannot be read.
     * @throws ResioXcp 
     */
    public static ConceptMap getCmap(ObjectId resourceId) throws ResioXcp {
        ResourceReader writtenResource = _privServer.getResourcePartReader(null,
                resourceId, "cmap", true, null, "x-serializable");
        ConceptMap map = null;
        try {
			map = (ConceptMap) writtenResource.readResource();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return map;
    }
    
    /**
     * this method returns the InputStream to the given resource.
     * 
     * @param resourceId
     * @return InputStream
     * @throws ResioXcp
     * @throws IOException
     */
    public static InputStream getResourceInputStream(ObjectId resourceId) throws ResioXcp, IOException {
        ResourceReader writtenResource = _privServer.getResourcePartReader(null,
                resourceId, "cmap", true, null, "xml");
        return writtenResource.getInputStream();
    }
    
    /**
     * this method returns the InputStream to the specified part name.
     * 
     * @param resourceId
     * @param partName
     * @return InputStream
     * @throws ResioXcp
     * @throws IOException
     */
    public static InputStream getResourcePartInputStream(ObjectId resourceId, String partName) throws ResioXcp, IOException {
        ResourceReader writtenResource = _privServer.getResourcePartReader(null,
                resourceId, partName, true, null, "xml");
        return writtenResource.getInputStream();
    }
    

    public static ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp {
    	SharedInfo.getRequester();
        return _privServer.getResourceInfo(resourceId);
    }

    /**
     * Deletes a resource from a folder, or deletes the resource as a whole
     * folder when deleteLinksAndAttachments is set.
     * 
     * @param folderId
     * @param resourceId
     * @throws ResioXcp
     */
    public static void deleteResource(ObjectId folderId,
            ObjectId resourceId, boolean deleteLinksAndAttachments, Hashtable notificationInfo)
            throws ResioXcp {
        String sM = "ResourceHelper::deleteResource: ";
 		String requester = SharedInfo.getRequester();
        // delete the resource
        if (deleteLinksAndAttachments)
            _privServer.deleteFolder(resourceId);
        else
            _privServer.deleteResourceFromFolder(folderId, resourceId);
        // added the notification message to be sent as part of the parameters.
        if (notificationInfo != null) {
            _privServer.notifyServiceResourceDeleted(folderId,
                    resourceId, deleteLinksAndAttachments, notificationInfo);
        }

        // determine the size of parent folder and mark it for repost
        ResourceInfo resourceInfo = _privServer.getResourceInfo(folderId);
        _privServer.determineFolderSize(resourceInfo);
        ProjectManager.markFolderForRecache(folderId, sM);
        // Be sure to tell the RepostProcessChecker that the recaching of the parent folder
        // of the root folder is also necessary (if necessary) since the ActiveFolders 
        // mailbox list encoded at that level may be stale.
        if (!folderId.equals(_privServer.getRootFolderId()) && (resourceInfo.getResourceSize()==0)) {
        	try {
        		ProjectManager.markFolderForRecache(ProjectManager.getParentId(folderId), sM);
        		ResourceService.log(sM+"Marked folder "+folderId+" for recaching, because we deleted the last resource from a child folder of the root and that child folder is now empty.", requester);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    /** setResourceInfo writes the ResourceInfo object to disk. 
     * @param destinationFolderId
     * @param resourceId
     * @param srcResourceInfo
     * @param destResourceInfo
     * @param notificationInfo
     * @param newParentId
     * @throws ResioXcp
     */
    public static void setResourceInfo(
            ObjectId destinationFolderId,
            ObjectId resourceId,
            ResourceInfo srcResourceInfo,
            ResourceInfo destResourceInfo,
            Hashtable notificationInfo,
            ObjectId newParentId) 
			throws ResioXcp 
	{
        _privServer.setResourceInfo(destinationFolderId, resourceId, destResourceInfo, newParentId);
        ProjectManager.markFolderForRecache(destinationFolderId, "ResourceHelper::setResourceInfo: ");
		if (notificationInfo != null) {
			notificationInfo.put("src.resource.info",
					srcResourceInfo);
			notificationInfo.put("dst.resource.info",
					destResourceInfo);
			_privServer.notifyServiceResourceInfoChanged(destinationFolderId,
					resourceId, notificationInfo);
        }
    }

    /**
     * moveResource moves the given resourceToBeCopiedId to the
     * destinationFolderId. A conflicting resource in the destination folder
     * is replaced according to overwrite.
     * 
     * @param resourceToBeCopiedId
     * @param destinationFolderId
     * @param overwrite
     * @throws ResioXcp
     */
    public static ResourceInfo moveResource(ObjectId resourceToBeCopiedId,
                                        ObjectId destinationFolderId, boolean overwrite)
            throws ResioXcp 
	{
    	// requester is used for logging
    	String requester = SharedInfo.getRequester();
    	String sM = "ResourceHelper::moveResource: ";
    	boolean existingResourceHasDeleted = false;
        Hashtable notificationInfo = new Hashtable();
        ResourceInfo resourceInfo = null;
        try {
			resourceInfo = (ResourceInfo) _privServer.getResourceInfo(null,resourceToBeCopiedId).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			resourceInfo = _privServer.getResourceInfo(null,resourceToBeCopiedId);
		}

		ObjectId sourceFolderId = ProjectManager.getParentIdNoXcp(resourceToBeCopiedId);

		ObjectId oldResourceId = _privServer.findConflictingResourceId(destinationFolderId, resourceInfo);
		if (oldResourceId != null && ProjectManager.resourceFileExists(oldResourceId))
			existingResourceHasDeleted = true;
        ResourceInfo newResourceInfo = _privServer.copyOrMoveResource(resourceToBeCopiedId,
				destinationFolderId, resourceInfo, oldResourceId, overwrite, false);
        
        // Send a notification that the resource was replaced or moved.
        if (existingResourceHasDeleted) {
			_privServer.notifyServiceResourceReplaced(destinationFolderId,
					oldResourceId, notificationInfo);
			ResourceReference ref = new ResourceReference(_privServer
					.getServerId(), destinationFolderId, oldResourceId);
			notificationInfo.put("logical.operation.info",
					new LogicalOperationInfo("move",
							"local", null, ref));
			_privServer.notifyServiceResourceDeleted(sourceFolderId,
					resourceToBeCopiedId, notificationInfo);
		} else {
			_privServer.notifyServiceResourceMoved(sourceFolderId, destinationFolderId, 
					resourceToBeCopiedId, notificationInfo);
        }

		// determine the size of parent folder and mark it for repost
		// nota bene: markFolderForRecache knows how to get the canonical path of a folder's mailbox given the folderId.
		_privServer.determineFolderSize(_privServer.getResourceInfo(sourceFolderId));
		_privServer.determineFolderSize(_privServer.getResourceInfo(destinationFolderId));

		System.out.println(sM+"srcFolderSize now "+_privServer.getResourceInfo(sourceFolderId).getResourceSize());
		System.out.println(sM+"dstFolderSize now "+_privServer.getResourceInfo(destinationFolderId).getResourceSize());

		ProjectManager.markFolderForRecache(sourceFolderId, sM);
		ProjectManager.markFolderForRecache(destinationFolderId, sM);

		// Be sure to tell the RepostProcessChecker if one of the two folders are children of the root folder,
		// since in that case the ActiveFolders mailbox list encoded at the root-folder level may now be stale.
		boolean srcFolderIsChildOfRoot = ResourceService.isChildOfRoot(sourceFolderId);
		boolean dstFolderIsChildOfRoot = ResourceService.isChildOfRoot(destinationFolderId);
		if (srcFolderIsChildOfRoot || dstFolderIsChildOfRoot) {
			ResourceInfo srcFolderInfo = _privServer.getResourceInfo(sourceFolderId);
			ResourceInfo dstFolderInfo = _privServer.getResourceInfo(destinationFolderId);
			boolean    srcFolderEmpty = (srcFolderInfo.getResourceSize()==0);
			boolean    dstFolderNonEmpty = (dstFolderInfo.getResourceSize()==1);
			if (srcFolderEmpty || dstFolderNonEmpty) {
				try {
					ProjectManager.markFolderForRecache(ProjectManager.getParentId(srcFolderIsChildOfRoot ? sourceFolderId : destinationFolderId), sM);
					if (srcFolderEmpty)
						ResourceService.log(sM+"Marked a folder for recaching, because we deleted the last resource from a child folder of the root, and that child folder is now empty.", requester);
					if (dstFolderNonEmpty)
						ResourceService.log(sM+"Marked a folder for recaching, because we added the first resource to a child folder of the root, and that child folder is now non-empty.", requester);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return newResourceInfo;
    }
    
    /**
     * copyResource copies a resource and all it parts into the destinationFolderId.
     * Use moveResource() to perform an atomic resource-move.
     * 
     * @param resourceToBeCopiedId
     * @param destinationFolderId
     * @param resourceName
     * @param overwrite
     * @throws ResioXcp
     */
    public static ResourceInfo copyResource(ObjectId resourceToBeCopiedId, ObjectId destinationFolderId, String resourceName, boolean overwrite)
            throws ResioXcp {
		String sM = "ResourceHelper::copyResource: ";
		ResourceInfo resourceInfo = null;
		String requester = SharedInfo.getRequester();

		boolean srcFolderHasReplaced = false;
		Hashtable notificationInfo = new Hashtable();

		ResourceInfo resourceToCopy = _privServer.getResourceInfo(resourceToBeCopiedId);
        try {
			resourceInfo = (ResourceInfo) resourceToCopy.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        
        // the copy gets a fresh id and the requested name
        resourceInfo.setNewResourceId(new ObjectId());
        resourceInfo.setResourceName(resourceName);
        
		ObjectId oldResourceId = _privServer.findConflictingResourceId(destinationFolderId, resourceInfo);
		if (oldResourceId != null && ProjectManager.resourceFileExists(oldResourceId))
			srcFolderHasReplaced = true;

        // the _privServer has to abide by the resourceId id conflict
        // resolution policy
        ResourceInfo newResourceInfo = _privServer.copyOrMoveResource(resourceToBeCopiedId,
                destinationFolderId, resourceInfo, oldResourceId, overwrite, true);
        ObjectId resourceId = newResourceInfo.getResourceId();
        ObjectId folderId = ProjectManager.getParentId(resourceId);
        
        // Send a notification that a resource has been replaced or added.
        // folderId = the id of the folder that the resource was added to
        // resourceId = the id of the resource that was added to the folder
        if (srcFolderHasReplaced) {
		_privServer.notifyServiceResourceReplaced(folderId, resourceId,
				notificationInfo);
		} else {
		_privServer.notifyServiceResourceAdded(folderId, resourceId,
				notificationInfo);
        }

        // determine the size of parent folder and mark it for repost
        resourceInfo = _privServer.getResourceInfo(destinationFolderId);
        _privServer.determineFolderSize(resourceInfo);
        ProjectManager.markFolderForRecache(destinationFolderId, "Resource::copyResource: ");
        // Be sure to tell the RepostProcessChecker that the recaching of the parent folder
        // of the root folder is also necessary (if necessary) since the ActiveFolders 
        // mailbox list encoded at that level may be stale.
        if (!destinationFolderId.equals(_privServer.getRootFolderId()) && (_privServer.getResourceInfo(destinationFolderId).getResourceSize()==1)) {
        	try {
        		ProjectManager.markFolderForRecache(ProjectManager.getParentId(destinationFolderId), "Resource::copyResource: ");	
        		ResourceService.log("Resource::copyResource: Marked a folder for recaching, because we added the first resource to a child folder of the root, and that child folder is now non-empty.", requester);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        return newResourceInfo;
    }

    
}
