package nlk.folderBrowser;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ResourceReader;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.resio.PrivServer;
import nlk.styleSheets.TransferableSS;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.FolderFetcher.ResourceNode;

/**
 * The client's way into the resource store: a window listing its folders and resources, opened
 * at the start and from Window > Folder Browser of the map window. Named styles dropped on a
 * folder are handed to their module with a CMapDroppedStyleEvt that this module owns, to be saved
 * there. As the resource manager, it answers GetResourceReaderEvt with a reader from the store.
 */
public class FolderBrowserMod implements Module
{
	//--------------------- Module Interface ---------------------

	public void initialize(Core c) throws Exception
	{
		_core = c;
		_i18n = new I18N(this);
		_fetcher = new FolderFetcher(_core, this);
	}

	public String getName()
	{
		return "Folder Browser Module";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getAuthorAddress()
	{
		return "maintainer@folders.example";
	}

	public String getDescription()
	{
		return "A window listing the folders and resources of the resource store.";
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		MenuItemParams params = new MenuItemParams(_i18n.getString("Window_FolderBrowser_MenuItem_Text"),
			Integer.parseInt(_i18n.getString("Window_FolderBrowser_MenuItem_Order")),
			SysUtils.getKeyCode(_i18n.getString("Window_FolderBrowser_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Window/Folder Browser", params);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void addEvtHandlers() throws Exception
	{
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Window/Folder Browser",
			new MenuItemChosenEvt(), this, "handleShowFolderBrowser", 18);
		_core.registerForModuleEvt(this, new GetResourceReaderEvt(), this, "handleGetResourceReader", 18);
	}

	public void getFromCore() throws Exception
	{
	}

	public void initCompleted()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				showFolderBrowser();
			}
		});
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	//--------------------- Handlers ---------------------

	public void handleShowFolderBrowser(MenuItemChosenEvt evt)
	{
		showFolderBrowser();
	}

	/**
	 * Answers with a reader of the resource's content, the part that the store keeps a file's
	 * bytes in. No answer is posted when the store cannot read it.
	 */
	public void handleGetResourceReader(GetResourceReaderEvt evt)
	{
		try
		{
			ResourceReader reader = PrivServer.getPrivServer().getResourcePartReader(evt._serverId,
				evt._resourceId, "cmap", true, evt._requestId, "binary");
			_core.postModuleEvt(new GetResourceReaderRepEvt(this, reader));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the window, or brings it to the front, with the store's contents read anew.
	 */
	public void showFolderBrowser()
	{
		if (_frame == null)
		{
			_model = new DefaultTreeModel(null, true);
			_tree = new JTree(_model);
			_tree.setShowsRootHandles(true);
			_tree.setDropMode(DropMode.ON);
			_tree.setTransferHandler(new StyleDropHandler());
			_tree.setCellRenderer(new DefaultTreeCellRenderer()
			{
				public Component getTreeCellRendererComponent (JTree tree, Object value, boolean bSel,
					boolean bExpanded, boolean bLeaf, int row, boolean bFocus)
				{
					super.getTreeCellRendererComponent(tree, value, bSel, bExpanded, bLeaf, row, bFocus);
					// a resource of a registered type shows the icon mapped to its MIME type
					MIMEType mime = ((ResourceNode) value).getResourceInfo().getResourceMIMETypeRef();
					Icon icon = (mime == null) ? null : IconMapper.getIconForMimeType(mime.toString());
					if (icon != null) setIcon(icon);
					return this;
				}
			});

			_frame = new JFrame(_i18n.getString("FolderBrowser_Title"));
			_frame.getContentPane().add(new JScrollPane(_tree));
			_frame.setSize(300, 400);
			// at the bottom right of the screen, out of the way of the map window and the palette
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			_frame.setLocation(screen.width - _frame.getWidth(), screen.height - _frame.getHeight());
		}
		try
		{
			_model.setRoot(_fetcher.fetchRootFolder());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		_frame.setVisible(true);
		_frame.toFront();
	}

	/**
	 * Takes named styles dropped on a folder.
	 */
	protected class StyleDropHandler extends TransferHandler
	{
		public boolean canImport(TransferSupport support)
		{
			if (!support.isDrop() || !support.isDataFlavorSupported(TransferableSS.TSS_FLAVOR) ||
				(support.getSourceDropActions() & COPY) == 0)
				return false;
			TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
			if (path == null || !((ResourceNode) path.getLastPathComponent()).getAllowsChildren())
				return false;
			support.setDropAction(COPY);
			return true;
		}

		public boolean importData(TransferSupport support)
		{
			if (!canImport(support))
				return false;
			ResourceNode folder = (ResourceNode)
				((JTree.DropLocation) support.getDropLocation()).getPath().getLastPathComponent();
			try
			{
				Vector list = (Vector) support.getTransferable().getTransferData(TransferableSS.TSS_FLAVOR);
				CMapDroppedStyleEvt evt = new CMapDroppedStyleEvt(FolderBrowserMod.this, list, null, null);
				evt._serverId = folder.getResourceInfo().getCachedServerId();
				evt._folderId = folder.getResourceInfo().getResourceId();
				_core.postModuleEvt(evt);

				// show what was saved
				_fetcher.fetchFolder(folder);
				_model.nodeStructureChanged(folder);
				_tree.expandPath(new TreePath(folder.getPath()));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
			return true;
		}
	}

	protected Core _core;
	protected I18N _i18n;
	protected FolderFetcher _fetcher;
	protected DefaultTreeModel _model;
	protected JTree _tree;
	protected JFrame _frame = null;
}
