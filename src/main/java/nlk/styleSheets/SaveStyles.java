package nlk.styleSheets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;

import javax.swing.JFileChooser;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.resio.ResourceHelper;
import nlk.util.JFileChooserPlus;

import org.apache.commons.io.FileUtils;

/**
 * Saves a named style or a group of named styles in its stored form, the serialized object: to a
 * .cmss or .cmsg file that the user picks, or as a resource in a folder of the store, where the
 * extension gives it the type that StyleSheetMod registers for it.
 */
public class SaveStyles
{
	public SaveStyles (StyleSheet ss, StyleSheetMod mod)
	{
		this(ss, mod, null, null);
	}

	public SaveStyles (StyleSheetGroup ssg, StyleSheetMod mod)
	{
		this(ssg, mod, null, null);
	}

	public SaveStyles (StyleSheet ss, StyleSheetMod mod, ObjectId serverId, ObjectId folderId)
	{
		this(ss, ss.getName(), ".cmss", mod, folderId);
	}

	public SaveStyles (StyleSheetGroup ssg, StyleSheetMod mod, ObjectId serverId, ObjectId folderId)
	{
		this(ssg, ssg.getName(), ".cmsg", mod, folderId);
	}

	protected SaveStyles (Object styles, String name, String extension, StyleSheetMod mod, ObjectId folderId)
	{
		_styles = styles;
		_name = name;
		_extension = extension;
		_mod = mod;
		_folderId = folderId;
	}

	/**
	 * Writes the styles to a file that the user picks; the extension is added when missing.
	 * Nothing is written when the user cancels.
	 */
	public void saveAs () throws Exception
	{
		JFileChooser fc = new JFileChooser();
		if (StyleSheetMod._lastKnownDirectory != null)
			fc.setCurrentDirectory(new File(StyleSheetMod._lastKnownDirectory));
		fc.setSelectedFile(new File(fc.getCurrentDirectory(), _name + _extension));

		if (JFileChooserPlus.showSaveDialog_onSwingThread(fc, _mod._ssPanel) != JFileChooser.APPROVE_OPTION)
			return;

		File file = fc.getSelectedFile();
		StyleSheetMod._lastKnownDirectory = file.getParent();
		if (!file.getName().toLowerCase().endsWith(_extension))
			file = new File(file.getPath() + _extension);

		FileUtils.writeByteArrayToFile(file, getStoredForm());
	}

	/**
	 * Saves the styles as a resource named after them in the folder _folderId, replacing a
	 * resource of that name there.
	 */
	public ResourceInfo saveAsResource () throws Exception
	{
		return ResourceHelper.saveResource(_folderId, _name + _extension,
			new ByteArrayInputStream(getStoredForm()));
	}

	protected byte[] getStoredForm () throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(_styles);
		oos.close();
		return baos.toByteArray();
	}

	/** The StyleSheet or StyleSheetGroup to save. */
	protected Object _styles;
	protected String _name;
	/** ".cmss" for a style, ".cmsg" for a group */
	protected String _extension;
	protected StyleSheetMod _mod;
	protected ObjectId _folderId;
}
