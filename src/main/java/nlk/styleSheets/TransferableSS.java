package nlk.styleSheets;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.exception.InvalidParameterXcp;

/**
 * Carries named styles: style sheets and groups on the module's clipboard, tree nodes (SSLeaf) in
 * a drag. The flavor is local to this program, so the receiver gets the very objects.
 */
public class TransferableSS implements Transferable, ClipboardOwner
{
	public static final DataFlavor TSS_FLAVOR =
		new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector", "Named Styles");

	/**
	 * The clipboard of named styles, apart from the system's.
	 */
	public static Clipboard _clipboard = new Clipboard("Named Styles");

	/**
	 * The tree node that the last copied or cut items came from, null when they came from the map.
	 */
	public static DefaultMutableTreeNode _parent = null;

	protected Vector _list;

	public TransferableSS (Vector list) throws InvalidParameterXcp
	{
		if (list == null || list.isEmpty())
			throw new InvalidParameterXcp("No styles to transfer");
		_list = list;
	}

	public DataFlavor[] getTransferDataFlavors ()
	{
		return new DataFlavor[] { TSS_FLAVOR };
	}

	public boolean isDataFlavorSupported (DataFlavor flavor)
	{
		return TSS_FLAVOR.equals(flavor);
	}

	public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return _list;
	}

	public void lostOwnership (Clipboard clipboard, Transferable contents)
	{
	}
}
