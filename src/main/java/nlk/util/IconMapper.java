package nlk.util;

import java.util.HashMap;

import nlk.base.ExtImageIcon;

/**
 * Maps resource types to the icons that views of resources show for them.
 */
public class IconMapper
{
	protected static HashMap<String, ExtImageIcon> _mimeTypeIcons = new HashMap<String, ExtImageIcon>();

	/**
	 * Maps a resource group to its large and small icons. The views here show a resource by its
	 * MIME type's icon, so the group icons are not kept.
	 */
	public static void mapResourceGroupIcons (String group, String displayName, ExtImageIcon largeIcon, ExtImageIcon smallIcon)
	{
	}

	/**
	 * Maps a MIME type to its icon.
	 */
	public static void mapIconToMimeType (String mimeType, String description, ExtImageIcon icon, String typeName)
	{
		_mimeTypeIcons.put(mimeType, icon);
	}

	/**
	 * @return the icon mapped to the MIME type, or null
	 */
	public static ExtImageIcon getIconForMimeType (String mimeType)
	{
		return _mimeTypeIcons.get(mimeType);
	}
}
