/*
 * Drives a floating style palette for concept map windows. It registers menu and popup items,
 * tracks the active map component, and turns palette, tree and clipboard actions into add or
 * remove styles events posted to the core. A tree of named styles and groups supports cut, copy,
 * paste, delete, rename and set-as-default, with TransferableSS's shared clipboard carrying copies
 * between the tree, the map and folder drops. The current selection is summarised into a per-key
 * table of common style values, which drives the palette panels and the tree highlight. Style
 * templates are kept as CXL files with PNG thumbnails in a templates folder under the working
 * directory. initialize must run first, because it sets _core, the static bundles and _thisMod
 * that the other hooks and static helpers use.
 */
package nlk.styleSheets;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndEvt;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtImageIcon;
import nlk.base.ExtInsets;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapListener;
import nlk.util.CMapSettings;
import nlk.util.DragOverListener;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.JFileChooserPlus;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.URLModifier;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

/**
 * The StyleSheetMod allows the user to alter and work with
 * multiple styles at once.
 */

public class StyleSheetMod implements Module
{ 
	/**
	 * Set in initialize. The static helpers setDefaultStyleSheet, setNamedStylesVisible and
	 * getDefaultModule reach the module instance through it, so they work only after initialize
	 * has run.
	 */
	protected static StyleSheetMod _thisMod = null;

	//--------------------- Module Interface ---------------------


	/**
	 * Called after the modules created and core assigned to field _core
	 */

	public void initialize(Core c) throws Exception
	{
		// Rejects a missing core up front, because every registration and event post below goes
		// through _core.
		if (c == null)
			throw new NullPointerException("core");
		
		_core = c;
		// Two message bundles are used: _i18n is keyed to this class and _i18nNamedSS to the
		// named-styles encoding bundle. Both are static fields, so the bundles from the most
		// recently initialized instance are the ones shared.
		_i18n = new I18N(this);
		_i18nNamedSS = new I18N("nlk.styleSheets.encodings.namedStyles");
		
		// Set the initial state of the menu items. 
		_enableNewGroup = true;
		_enableNewStyle = false;
		_enableSaveStyle = false;
		_enableCut = false;
		_enableCopy = false;
		_enablePaste = false;
		_enableEdit = false;
		_enableDelete = false;
		_enableRename = true;
		_enablePasteStyle = false;
		_enableSetDefault = false;
		

		// No cut is pending at start. handleStyleTreePaste deletes the source nodes only while
		// this is true.
		_isCut = false;

		// Initialize the last map to null. 
		_lastCMap = null;
		
		_thisMod = this;
		
		// Add the CMap listener.
		CMapListener.addDragOverListener(new SSDragOverListener());
		
	}

	/**
	 * @return Returns the name of this module; must be less than
	 * 256 characters in length
	 */

	@Override
	public String getName()
	{
		return "Style Sheet Module";
	}

	/**
	 * @return Returns the version number; must be less than
	 * 25 characters in length
	 */

	public String getVersion()
	{
		// The literal holds a revision keyword. substring(11, length - 2) keeps only the text
		// after the 11-character "$Revision: " prefix and before the closing " $".
		String version = "$Revision: 1.117 $";
		return version.substring(11, version.length() - 2);
	}

	/**
	 * @return Returns a description of this module; must be less than
	 * 256 characters in length
	 */

	public String getDescription()
	{
		return "A floating window to change and edit individual styles.";
	}
	
	/**
	 * Registers the MIME types and icons for style sheets and style sheet groups.
	 */

	public void registerDSTypes() throws Exception
	{
		// Registers the MIME type for stored style sheets with its icons and the ".cmss" suffix;
		// the group type follows below with ".cmsg".
		MIMEType mimeType = new MIMEType("x-cmapstylesheet","x-storable");
		// getExtImageIcon returns null when the bundled image is missing, so a missing gif leaves
		// the mapping without an icon instead of failing registration.
		ExtImageIcon smallIcon = getExtImageIcon("styleSheet.gif");
		IconMapper.mapResourceGroupIcons("style sheet", "Style Sheet",
			getExtImageIcon("styleSheet.gif"),
			getExtImageIcon("styleSheet.gif"));
		IconMapper.mapIconToMimeType(mimeType.toString(), "Style Sheet",
			smallIcon,
			"Style Sheet");

		MIMETypeFileInfoMapper.addMIMETypeInfo(mimeType.toString(),".cmss");
		
		MIMEType mimeType2 = new MIMEType("x-cmapstylesheetgroup","x-storable");
		ExtImageIcon smallIcon2 = getExtImageIcon("stylegroup.gif");

		IconMapper.mapResourceGroupIcons("style sheet group", "Style Sheet Group",
				getExtImageIcon("stylegroup.gif"),
				getExtImageIcon("stylegroup.gif"));
		IconMapper.mapIconToMimeType(mimeType2.toString(), "Style Sheet Group",
				smallIcon2,
					"Style Sheet Group");

		MIMETypeFileInfoMapper.addMIMETypeInfo(mimeType2.toString(),".cmsg");
		
	}

	/**
	 * Called to initialize this modules popup types. Popup types
	 * need to be registered before they can be looked up.
	 * @exception Exception If unsuccessful
	 * @see core.base.Core#registerPopupType( String )
	 */

	public void registerPopupTypes() throws Exception
	{
		// This popup type name must match the string later passed to addPopupMenuItem,
		// registerForPopupEvt and the enable-voting calls.
		_core.registerPopupType("StyleSheetTreePopup");
	}

	/**
	 * Called to add menu items to the Core after it has fetched this modules
	 * popup types.
	 * @exception Exception If unsuccessful
	 */

	public void addMenus() throws Exception
	{
		// Meta+T, using SysUtils.metaMask for the platform's menu modifier, opens the palette. The
		// same keystroke is attached to both the Format entry and the Window entry.
		KeyStroke modShortCutKey =
			KeyStroke.getKeyStroke(KeyEvent.VK_T, SysUtils.metaMask());
			
		// Add the style palette menu item to the format menu.
		MenuItemParams params = new MenuItemParams(_i18nNamedSS.getString("formatMenuName"), 
			100, KeyEvent.VK_S, modShortCutKey);

		// Order values such as 100 and 500 position items within their menu. The Window entry uses
		// the same order, 500, as the separator registered just before it.
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Format/Style Palette",
				params);

		// Add the style palette menu item to the window menu.
		MenuSeparatorParams params2 = 
				new MenuSeparatorParams(500);
				
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Window/---",
				params2);
		
		MenuItemParams params3 = new MenuItemParams(_i18nNamedSS.getString("windowMenuName"), 500,
				KeyEvent.VK_S, modShortCutKey);
		

		_core.addWndMenuItem(this,
				"CMapWnd",
				"Window/Style Palette",
				params3);
				
		// Add the text style and node size menu items to the Format menu. 

		MenuItemParams params1 = new MenuItemParams(_i18n.getString("Format_Bold_MenuItem_Text"),
				Integer.parseInt(_i18n.getString("Format_Bold_MenuItem_Order")),
				SysUtils.getKeyCode(_i18n.getString("Format_Bold_MenuItem_Mnemonic")),
				SysUtils.getKeyStroke(_i18n.getString("Format_Bold_MenuItem_ShortCutKey")));
		// Bold, Italic, Underline, Expand and Shrink read their label, order, mnemonic and
		// shortcut from the class bundle. Integer.parseInt throws if an Order entry is not a
		// number, which stops addMenus.
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Format/Bold",
				params1);
		MenuItemParams params2a = new MenuItemParams(_i18n.getString("Format_Italic_MenuItem_Text"),
				Integer.parseInt(_i18n.getString("Format_Italic_MenuItem_Order")),
				SysUtils.getKeyCode(_i18n.getString("Format_Italic_MenuItem_Mnemonic")),
				SysUtils.getKeyStroke(_i18n.getString("Format_Italic_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Format/Italic",
				params2a);
		MenuItemParams params2b = new MenuItemParams(_i18n.getString("Format_Underline_MenuItem_Text"),
				Integer.parseInt(_i18n.getString("Format_Underline_MenuItem_Order")),
				SysUtils.getKeyCode(_i18n.getString("Format_Underline_MenuItem_Mnemonic")),
				SysUtils.getKeyStroke(_i18n.getString("Format_Underline_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Format/Underline",
				params2b);
		MenuItemParams params2c = new MenuItemParams(_i18n.getString("Format_Expand_MenuItem_Text"),
				Integer.parseInt(_i18n.getString("Format_Expand_MenuItem_Order")),
				SysUtils.getKeyCode(_i18n.getString("Format_Expand_MenuItem_Mnemonic")),
				SysUtils.getKeyStroke(_i18n.getString("Format_Expand_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Format/Expand",
				params2c);
		MenuItemParams params2d = new MenuItemParams(_i18n.getString("Format_Shrink_MenuItem_Text"),
				Integer.parseInt(_i18n.getString("Format_Shrink_MenuItem_Order")),
				SysUtils.getKeyCode(_i18n.getString("Format_Shrink_MenuItem_Mnemonic")),
				SysUtils.getKeyStroke(_i18n.getString("Format_Shrink_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Format/Shrink",
				params2d);

		// Add the newgroup, new style, and save style menu item to the popup menu.
		MenuItemParams params5 = new MenuItemParams(_i18nNamedSS.getString("popUpNewGroup"),
				100);
		// The tree popup items are identified by the spec strings "newGroup", "newStyle",
		// "saveStyle" and so on. hndlPopupStyleTreeItemEvts dispatches on these same strings, so
		// the two lists must stay in step.
		_core.addPopupMenuItem(this,
				"StyleSheetTreePopup",
				"newGroup", params5);
		MenuItemParams params6 = new MenuItemParams(_i18nNamedSS.getString("popUpNewStyle"),
				200);
		_core.addPopupMenuItem(this,
				"StyleSheetTreePopup",
				"newStyle", params6);
		MenuItemParams params7 = new MenuItemParams(_i18nNamedSS.getString("SaveButton"),
				250);
		_core.addPopupMenuItem(this,
				"StyleSheetTreePopup",
				"saveStyle", params7);

		// add separator menu
		MenuSeparatorParams params0 = 
				new MenuSeparatorParams(550);

		// Separators are added by spec name as well. Within one popup they get distinct names,
		// such as "-" and "--" in the style tree popup.
		_core.addPopupMenuItem(this,
				"StyleSheetTreePopup",
				"-", params0);

		KeyStroke cutKeyStroke =
			KeyStroke.getKeyStroke(KeyEvent.VK_X, SysUtils.metaMask());

		// Add the Cut, Copy, and Paste menu items to the popup menu. 
		MenuItemParams params8 = new MenuItemParams(_i18nNamedSS.getString("popUpCut"),
				650,
				KeyEvent.VK_O, cutKeyStroke);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "cut", params8);

		KeyStroke copyKeyStroke =
			KeyStroke.getKeyStroke(KeyEvent.VK_C, SysUtils.metaMask());

		MenuItemParams params9 = new MenuItemParams(_i18nNamedSS.getString("popUpCopy"),
				750,
				KeyEvent.VK_O, copyKeyStroke);
		_core.addPopupMenuItem(
			this,
			"StyleSheetTreePopup",
			"copy",
			params9);

		KeyStroke pasteKeyStroke =
			KeyStroke.getKeyStroke(KeyEvent.VK_V, SysUtils.metaMask());

		MenuItemParams params10 = new MenuItemParams(_i18nNamedSS.getString("popUpPaste"),
				850, KeyEvent.VK_O, pasteKeyStroke);

		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "paste", params10);

		// Add the edit and set as default menu item to the popup menu. 

		MenuSeparatorParams params81 = 
				new MenuSeparatorParams(900);

		_core.addPopupMenuItem(this,
				"StyleSheetTreePopup",
				"--", params81);

		MenuItemParams params11 = new MenuItemParams(_i18nNamedSS.getString("popUpEdit"),
				1000, KeyEvent.VK_O, pasteKeyStroke);

		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "edit", params11);
		
		MenuItemParams params13 = new MenuItemParams(_i18nNamedSS.getString("popUpSetAsDefault"),
				1200, KeyEvent.VK_O, pasteKeyStroke);

		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "setAsDefault", params13);
		
		KeyStroke deleteKeyStroke;
		
		// When currentOS() returns 4, the delete shortcut is meta+Backspace; every other value
		// uses the plain Delete key.
		if( SysUtils.currentOS() == 4 )
		{
			deleteKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, SysUtils.metaMask() );

		}
		else
		{
			deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		}

		MenuItemParams params12 = new MenuItemParams(_i18nNamedSS.getString("popUpDelete"),
				1100, KeyEvent.VK_O, deleteKeyStroke);

		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "delete", params12);
		
		MenuItemParams params12a2 = new MenuItemParams(_i18nNamedSS.getString("popUpRename"),
				1400, KeyEvent.VK_O, deleteKeyStroke);
				
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "rename", params12a2);
		
		
		// Copy Style and Paste Style on the map window's Edit menu go to the same callbacks as the
		// CopyStyle and PasteStyle popup items registered in addEvtHandlers.
		MenuItemParams edParams1a = new MenuItemParams(_i18n.getString("Copy"),
			3500,
			KeyEvent.VK_O);
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Edit/Copy Style",
				edParams1a);

		MenuItemParams edParams2a = new MenuItemParams(_i18n.getString("Paste"),
			4000,
			KeyEvent.VK_A);

		_core.addWndMenuItem(
					this, 
					"CMapWnd",
					"Edit/Paste Style",
					edParams2a);
					
		MenuSeparatorParams newParams0111 = new MenuSeparatorParams(3500);
		_core.addWndMenuItem(this,
				"CMapWnd",
				"Edit/-S",
				newParams0111);					

		// Register sub-menu items for concept popups.

		MenuSeparatorParams params22 = 
				new MenuSeparatorParams(2000);
				
		// The concept, linking-phrase, multiple-entities and connection popups each get a
		// separator at 2000, Copy at 2500 and Paste at 3000, so the style items form one block in
		// each menu.
		_core.addPopupMenuItem(this,
			"CMapWndConceptPopup",
			"--",
			params22);
		
		MenuItemParams newParams1a = new MenuItemParams(_i18n.getString("Copy"),
				2500,
				null);
		
		_core.addPopupMenuItem(this, 
			"CMapWndConceptPopup",
			"CopyStyle", 
			newParams1a);
		
		MenuItemParams newParams2a = new MenuItemParams(_i18n.getString("Paste"),
			3000,
			null);
						
		_core.addPopupMenuItem(
			this, 
			"CMapWndConceptPopup",
			"PasteStyle", 
			newParams2a);
						

		// Register sub-menu items for linking phrase popups.

		MenuSeparatorParams params23 = 
				new MenuSeparatorParams(2000);

		_core.addPopupMenuItem(this, 
			"CMapWndLinkingPhrasePopup", 
			"--", 
			params23);
				
		MenuItemParams newParams1b = new MenuItemParams(_i18n.getString("Copy"),
			2500,
			null);
			
		_core.addPopupMenuItem(
			this, 
			"CMapWndLinkingPhrasePopup", 
			"CopyStyle", 
			newParams1b);
			
		MenuItemParams newParams2b = new MenuItemParams(_i18n.getString("Paste"),
			3000,
			null);
			
		_core.addPopupMenuItem(
			this, 
			"CMapWndLinkingPhrasePopup", 
			"PasteStyle", 
			newParams2b);
		
		// MULTIPLE ENTITIES POPUP MENU
		
		MenuSeparatorParams paramsm23 =
			new MenuSeparatorParams(2000);
			
		_core.addPopupMenuItem(this, 
			"CMapWndMultipleEntitiesPopup", 
			"--", 
			paramsm23);
		
		MenuItemParams mEntity1a = new MenuItemParams(_i18n.getString("Copy"),
			2500,
			null);
		
		_core.addPopupMenuItem(this, 
			"CMapWndMultipleEntitiesPopup",
			"CopyStyle", 
			mEntity1a);

		MenuItemParams mEntity2a = new MenuItemParams(_i18n.getString("Paste"),
			3000,
			null);
					
		_core.addPopupMenuItem(
			this, 
			"CMapWndMultipleEntitiesPopup",
			"PasteStyle", 
			mEntity2a);

		MenuSeparatorParams paramsm24 =
			new MenuSeparatorParams(5000);

		_core.addPopupMenuItem(this,
			"CMapWndMultipleEntitiesPopup",
			"---",
			paramsm24);
				
		// MULTIPLE ENTITIES POPUP MENU - End                                                                   

		// CONNECTION POPUP MENU

		MenuSeparatorParams params2e = 
				new MenuSeparatorParams(2000);

		_core.addPopupMenuItem(this, 
			"CMapWndConnectionPopup",
			"--", 
			params2e);

		MenuItemParams newParams1c = new MenuItemParams(_i18n.getString("Copy"),
			2500, 
			null);
					
		_core.addPopupMenuItem(
			this, 
			"CMapWndConnectionPopup", 
			"CopyStyle", 
			newParams1c);
			
		MenuItemParams newParams2c = new MenuItemParams(_i18n.getString("Paste"),
			3000, 
			null);
					
		_core.addPopupMenuItem(
			this, 
			"CMapWndConnectionPopup", 
			"PasteStyle", 
			newParams2c);

		// CONNECTION POPUP MENU - END                                                              
		
		// Add the format style pop-up menu.

		MenuParams paramsx1 = new MenuParams(_i18nNamedSS.getString("popUpFormatStyle"),
			3500,
			KeyEvent.VK_F);

		// Format Style is a submenu. Its items are added with the "FormatStyle/" path prefix, and
		// the hndlPopupFormat* handlers map each of them to a palette tab.
		_core.addPopupMenu(this, 
			"CMapWndConceptPopup", 
			"FormatStyle", 
			paramsx1);

		MenuItemParams formatParams1a = new MenuItemParams(_i18nNamedSS.getString("popUpFormatFont"),
			100,
			KeyEvent.VK_F );					
					
		_core.addPopupMenuItem(
								this,
								"CMapWndConceptPopup",
								"FormatStyle/Font",
								formatParams1a);

		MenuItemParams formatParams2a = new MenuItemParams(_i18nNamedSS.getString("popUpFormatObject"),
			500,
			KeyEvent.VK_O);

		_core.addPopupMenuItem(
												this,
												"CMapWndConceptPopup",
												"FormatStyle/Object",
												formatParams2a);

		MenuItemParams formatParams3a = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"),
			1000,
			KeyEvent.VK_L);

		_core.addPopupMenuItem(
												this,
												"CMapWndConceptPopup",
												"FormatStyle/Line",
												formatParams3a);

		MenuItemParams formatParams4a = new MenuItemParams(_i18nNamedSS.getString("popUpFormatBackground"),
			1500,
			KeyEvent.VK_L);

		_core.addPopupMenuItem(
												this,
												"CMapWndConceptPopup",
												"FormatStyle/Background",
												formatParams4a);

		MenuParams paramsx2 = new MenuParams(_i18nNamedSS.getString("popUpFormatStyle"),
			3500,
			KeyEvent.VK_F );

		_core.addPopupMenu(this, 
			"CMapWndLinkingPhrasePopup", 
			"FormatStyle", 
			paramsx2);

		MenuItemParams formatParams1b = new MenuItemParams(_i18nNamedSS.getString("popUpFormatFont"),
			100,
			KeyEvent.VK_F );						

		_core.addPopupMenuItem(this,
			"CMapWndLinkingPhrasePopup",
			"FormatStyle/Font",
			formatParams1b);

		MenuItemParams formatParams2b = new MenuItemParams(_i18nNamedSS.getString("popUpFormatObject"),
			500,
			KeyEvent.VK_O );
						

		_core.addPopupMenuItem(
													this,
													"CMapWndLinkingPhrasePopup",
													"FormatStyle/Object",
													formatParams2b);

		MenuItemParams formatParams3b = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"),
			1000,
			KeyEvent.VK_L );
						

		_core.addPopupMenuItem(
													this,
													"CMapWndLinkingPhrasePopup",
													"FormatStyle/Line",
													formatParams3b);

		MenuItemParams formatParams4b = new MenuItemParams(_i18nNamedSS.getString("popUpFormatBackground"),
			1500,
			KeyEvent.VK_L );
						

		_core.addPopupMenuItem(
													this,
													"CMapWndLinkingPhrasePopup",
													"FormatStyle/Background",
													formatParams4b);

		// MULTIPLE ENTITIES POPUP MENU

		MenuParams paramsm1 = new MenuParams(_i18nNamedSS.getString("popUpFormatStyle"),
			3500,
			KeyEvent.VK_F);

		// The multiple-entities submenu gets Font, Object and Line; no Background item is
		// registered for it.
		_core.addPopupMenu(
			this, 
			"CMapWndMultipleEntitiesPopup", 
			"FormatStyle", 
			paramsm1);

		MenuItemParams formatParams1m = new MenuItemParams(_i18nNamedSS.getString("popUpFormatFont"),
			100,
			KeyEvent.VK_F );					

		_core.addPopupMenuItem(
			this,
			"CMapWndMultipleEntitiesPopup",
			"FormatStyle/Font",
			formatParams1m);

		MenuItemParams formatParams2m = new MenuItemParams(_i18nNamedSS.getString("popUpFormatObject"),
			500,
			KeyEvent.VK_O );

		_core.addPopupMenuItem(
			this,
			"CMapWndMultipleEntitiesPopup",
			"FormatStyle/Object",
			formatParams2m);

		MenuItemParams formatParams3m = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"),
			1000,
			KeyEvent.VK_L );

		_core.addPopupMenuItem(
			this,
			"CMapWndMultipleEntitiesPopup",
			"FormatStyle/Line",
			formatParams3m);

		// MULTIPLE ENTITIES POPUP MENU - END   

		// Add format line to the connection popup menu

		MenuItemParams formatParams3c = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"),
			3500,
			null );
		                 
		// Connections get a single top-level "formatLine" item instead of a submenu. It goes to
		// hndlPopupFormatLine, which opens the line tab.
		_core.addPopupMenuItem(
												this,
												"CMapWndConnectionPopup",
												"formatLine",
												formatParams3c);
	}

	/**
	 * Wires every menu, popup and module event to a handler method named by a string. Renaming a
	 * handler method without changing its string here breaks that wiring.
	 */
	public void addEvtHandlers() throws Exception
{
		// Declare callback data structures.

		MenuItemChosenEvt mEvt = new MenuItemChosenEvt();
		// One PopupOpeningEvt and one MenuItemChosenEvt instance serve as the event models for all
		// registrations below.
		PopupOpeningEvt popupEvtModel = new PopupOpeningEvt();
		
		// Most handlers register at priority 18. The map-change handler uses 17 and the
		// dropped-object handler uses 9.
		int priority = 18;

		// Register for all window events.

		_core.registerForAllWndEvts(this,this,"handleWndActivatedEvt",priority);
	
		// Register to detect when a style sheet has been modified so that the feedback panel can be updated.
	
		_core.registerForModuleEvt(
			this,
			new CMapEntityStylesModifiedEvt(),
			this,
			"handleStylesModified",
			priority);

		// Register to detect when a new map is opened to determine if the style palette should be activated.

		_core.registerForModuleEvt(
			this,
			new CMapDSChangedEvt(),
			this, 
			"handleIntendToEdit",
			17);

		// Register when a CMap entity has been selected to adjust the menu items and modify the style palette.

		_core.registerForModuleEvt(
			this,
			new CMapEntitySelectionEvt(),
			this,
			"handleChangeInEntities",
			priority);

		// Register to recognize when text entry would occur in a concept or linking phrase.

		_core.registerForModuleEvt(
			this,
			new CMapStartTextEditNodeEvt(),
			this,
			"handleChangeInEntities",
			priority);				

		// Register to recognize when text entry has ended on a node.

		_core.registerForModuleEvt(
			this,
			new CMapStopTextEditNodeEvt(),
			this,
			"handleChangeInEntities",
			priority);			
			
		// Selection changes, text editing start and stop, and entity deletion all go to
		// handleChangeInEntities, which recomputes the menu votes from the current selection.
		_core.registerForModuleEvt(
			this,
			new CMapEntityDeletedEvt(),
			this,
			"handleChangeInEntities",
			priority);
									
		// Register the style drop event.

		_core.registerForModuleEvt(
			this,
			new CMapDroppedStyleEvt(),
			this,

			"handleCMapDroppedStyle",
			priority);

		// Register the tree drag-n-drop event.

		_core.registerForModuleEvt(
			this,
			new CMapDroppedObjectEvt(),
			this,
			"handleCMapDroppedObjectEvt",
			9);

		// Register the menu items to open the style palette.

		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Format/Style Palette",
			mEvt,
			this,
			"handleShowStylePalette",
			priority);
		// Both palette menu entries share handleShowStylePalette.
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Window/Style Palette",
			mEvt,
			this,
			"handleShowStylePalette",
			priority);
		
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Edit/Copy Style",
			mEvt,
			this,
			"handleCopyMenuActionFired",
			priority);
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Edit/Paste Style",
			mEvt,
			this,
			"handlePasteMenuActionFired",
			priority);
						
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Format/Bold", 
			mEvt,
			this,
			"handleModifyTextStyle",
			priority);
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Format/Italic", 
			mEvt,
			this,
			"handleModifyTextStyle",
			priority);
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Format/Underline", 
			mEvt,
			this,
			"handleModifyTextStyle",
			priority);
		
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Format/Expand", 
			mEvt,
			this,
			"handleExpand",
			priority);
		_core.registerForWndMenuItemEvt(
			this,
			"CMapWnd",
			"Format/Shrink", 
			mEvt,
			this,
			"handleShrink",
			priority);
		
		// These Format and Edit items are put under enable voting, so handleChangeInEntities can
		// switch them per selection through setMenuItemEnableVote.
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Format/Bold",
			false);
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Format/Italic",
			false);
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Format/Underline",
			false);
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Format/Expand",
			false);
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Format/Shrink",
			false);
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Edit/Copy Style",
			false);
		_core.registerForWndMenuItemEnableVoting(
			this,
			"CMapWnd",
			"Edit/Paste Style",
			false);

		// Handle events to detect when the tree pop up menu is opening.

		_core.registerForPopupEvt(
			this,
			"StyleSheetTreePopup",
			popupEvtModel,
			this,
			"hndlPopUpStyleTreeOpenEvts",
			priority);

		// Handle events to detect when the pop up menu items on the style sheet tree are selected.

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"newGroup",
			mEvt,
			this, 
			"hndlPopupStyleTreeItemEvts",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"newStyle",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"saveStyle",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"cut",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"copy",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority );

		_core.registerForPopupMenuItemEvt( 
			this,
			"StyleSheetTreePopup",
			"paste",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"edit",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority);
		
		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"setAsDefault",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"delete",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority);
			
		_core.registerForPopupMenuItemEvt(
			this,
			"StyleSheetTreePopup",
			"rename",
			mEvt,
			this,
			"hndlPopupStyleTreeItemEvts",
			priority);				

		// Register the tree menu items affected by enable voting.	

		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"newGroup",
			false);

		// The tree popup items also take part in voting. hndlPopUpStyleTreeOpenEvts casts the
		// votes from the _enable* flags each time the popup opens.
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"newStyle",
			false);

		_core.registerForPopupMenuItemEnableVoting( 
			this,
			"StyleSheetTreePopup",
			"saveStyle",
			false);
			
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"cut",
			false);
			
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"copy",
			false);

		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"paste",
			false );

		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"edit",
			false);
		
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"setAsDefault",
			false);
		
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"delete",
			false);

		_core.registerForPopupMenuItemEnableVoting(
			this,
			"StyleSheetTreePopup",
			"rename",
			false);

		// Handle events to detect when the concept pop menu is opening.

		_core.registerForPopupEvt(
			this,
			"CMapWndConceptPopup",
			popupEvtModel,
			this,
			"handleCMapWndPopup",
			priority);

		// Handle events to detect when the concept popup menu items has been selected.

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"CopyStyle",
			mEvt,
			this, 
			"handleCopyMenuActionFired", 
			priority);
				
		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"PasteStyle",
			mEvt,
			this, 
			"handlePasteMenuActionFired",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"FormatStyle/Object",
			mEvt,
			this,
			"hndlPopupFormatObject",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"FormatStyle/Font",
			mEvt,
			this,
			"hndlPopupFormatFont",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"FormatStyle/Line",
			mEvt,
			this,
			"hndlPopupFormatLine",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConceptPopup",
			"FormatStyle/Background",
			mEvt,
			this,
			"hndlPopupFormatBackground",
			priority);

		// Register the concept menu items affected by enable voting.	

		_core.registerForPopupMenuItemEnableVoting(
			this,
			"CMapWndConceptPopup",
			"PasteStyle",
			true);

				// Handle events to detect when the linking phrase pop menu is opening.

		_core.registerForPopupEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			popupEvtModel,
			this, 
			"handleCMapWndPopup",
			priority);
	   
		// Handle events to detect when the linking phrase popup menu items have been selected.

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"CopyStyle",
			mEvt,
			this, 
			"handleCopyMenuActionFired",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"PasteStyle",
			mEvt,
			this,
			"handlePasteMenuActionFired",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"FormatStyle/Object",
			mEvt,
			this,
			"hndlPopupFormatObject",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"FormatStyle/Font",
			mEvt,
			this, 
			"hndlPopupFormatFont",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"FormatStyle/Line",
			mEvt,
			this, 
			"hndlPopupFormatLine",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndLinkingPhrasePopup",
			"FormatStyle/Background",
			mEvt,
			this,
			"hndlPopupFormatBackground",
			priority);

		// Register the linking phrase menu items affected by enable voting.	

		_core.registerForPopupMenuItemEnableVoting(
			this, 
			"CMapWndLinkingPhrasePopup",
			"PasteStyle",
			true);

		// Handle events to detect when the multiple entities pop menu is opening.

		_core.registerForPopupEvt(
			this,
			"CMapWndMultipleEntitiesPopup",
			popupEvtModel,
			this,
			"handleCMapWndPopup",
			priority);

		// Handle events to detect when the multiple entities popup menu items have been selected.

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndMultipleEntitiesPopup",
			"CopyStyle",
			mEvt,
			this,
			"handleCopyMenuActionFired",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndMultipleEntitiesPopup",
			"PasteStyle",
			mEvt,
			this,
			"handlePasteMenuActionFired",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndMultipleEntitiesPopup",
			"FormatStyle/Object",
			mEvt,
			this,
			"hndlPopupFormatObject",
			priority);

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndMultipleEntitiesPopup",
			"FormatStyle/Font",
			mEvt,
			this,
			"hndlPopupFormatFont",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndMultipleEntitiesPopup",
			"FormatStyle/Line",
			mEvt,
			this, 
			"hndlPopupFormatLine",
			priority);

		// Register the multiple entities menu items affected by enable voting.	

		_core.registerForPopupMenuItemEnableVoting(
			this, 
			"CMapWndMultipleEntitiesPopup",
			"PasteStyle",
			true);

		// Register to detect when the connection pop menu items are selected.

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConnectionPopup",
			"CopyStyle",
			mEvt,
			this, 
			"handleCopyMenuActionFired",
			priority);
				
		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConnectionPopup",
			"PasteStyle",
			mEvt,
			this, 
			"handlePasteMenuActionFired",
			priority );

		_core.registerForPopupMenuItemEvt(
			this,
			"CMapWndConnectionPopup",
			"formatLine", 
			mEvt,
			this,
			"hndlPopupFormatLine",
			priority );
	}

	/**
	 * Required by Module. This module contributes no data source instances and fetches nothing
	 * from the core, so these hooks are empty.
	 */
	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
{
	}

	/**
	 * Runs after module setup. It applies saved preferences, prepares the templates folder and its
	 * thumbnail icons, builds the palette on a separate thread and asks the drop handling to skip
	 * the style MIME types. All file system work is skipped when the core has no settings object.
	 */
	public void initCompleted()
	{
		// Determine the working directory containing the templates directory, if available.
		CMapSettings props = (CMapSettings) _core.getAppSettings();
		if (props != null)
		{
			_workingDir = props.getWorkingDirectory();
			String setting = (String) props.get("editor.object.alignment.based.on.position");	
			// The alignment preference defaults to on; only an explicit "false", in any letter
			// case, turns it off.
			BoxPanel.bAlignmentBasedOnPosition = false;
			if ( null == setting || !(setting.equalsIgnoreCase("false")) )
				BoxPanel.bAlignmentBasedOnPosition = true;
				
			
			// See if named styles should be shown or not in the style palette.
			setting = (String) props.get("editor.show.named.styles.in.style.palette");
			if (null != setting)
			{
				// Force the named styles to be hidden or shown based on user's preference from previous session.
				setNamedStylesVisible (setting.trim().toLowerCase().equals("true"));
			}
			else
			{
				// With no saved preference and no "saved_one_map" marker, named styles start
				// hidden. The choice is stored so later sessions read it back.
				if ( null == props.get("saved_one_map") )
				{
					props.put ("editor.show.named.styles.in.style.palette", "false");
					setNamedStylesVisible (false);
				}
			}
			
			// Templates live in a "templates" folder under the working directory. On first use the
			// folder is seeded by copying a "templates" folder found relative to the process's
			// current directory. It is created empty when no such folder exists or the copy fails.
			File wnDir = new File(_workingDir);
			File f = new File(wnDir, "templates");
			if (!f.exists()) 
			{
				File fromDir = new File("templates");
				if (fromDir.exists())
				{
					try
					{
						FileUtils.copyDirectory(fromDir, f);
					} catch (IOException ex)
					{
						ex.printStackTrace();
						f.mkdir();
					}
				} else
				{
					f.mkdir();
				}
			}
			
			// Load the templates, if present.
			File[] filez = f.listFiles();
			// listFiles returns null when the folder could not be created, and in that case all
			// template loading is skipped.
			if (filez != null && filez.length > 0)
			{
				_vTemplates = new Vector(filez.length);
				if (filez != null)
				{
					for (int i = 0; i < filez.length; i++)
					{
						// Only .cxl files that actually yield a style sheet become templates. The
						// name kept is the file name minus its four-character suffix, so
						// "Ocean.cxl" becomes "Ocean".
						if (filez[i].isFile() && filez[i].getName().toLowerCase().endsWith(".cxl"))
						{
							if (null != getStyleSheetFromCXL(filez[i]))
								_vTemplates.add(filez[i].getName().substring(0, filez[i].getName().length() - 4));
						}
					}
				}
				// Sorted so that templates are listed alphabetically; TemplateIconRunnable and
				// renameTemplate sort again after each change.
				if (_vTemplates.size() > 0) Collections.sort(_vTemplates);
				// Load the template ImageIcons from previously generated png thumbnails,
				// instead of re-generating the thumbnail images every time.
				_hmTemplateIcons = new HashMap(_vTemplates.size());
				for (int i = 0; i < _vTemplates.size(); i++)
				{
					// A template's thumbnail is the PNG with the same base name beside its CXL
					// file. A missing PNG is generated now, and the icon is cached only if the
					// file was actually written.
					File pngFile = new File(f, _vTemplates.elementAt(i) + ".png");
					if (pngFile.exists()) 
					{
						_hmTemplateIcons.put(_vTemplates.elementAt(i), 
							new ImageIcon(pngFile.getPath()));
					}
					else
					{
						// Attempt to generate the thumbnail now for templates
						// that do not have image thumbnails associated with them.
						pngFile = generateTemplateThumbnail(_vTemplates.elementAt(i));
						if (pngFile != null && pngFile.exists()) 
							_hmTemplateIcons.put(_vTemplates.elementAt(i), new ImageIcon(pngFile.getPath()));
					}
				}
			}
			
			// If there is not yet a template icon for the default map style, then store it.
			if (!_hmTemplateIcons.containsKey(_i18n.getString("defaultMapStyleName")))
			{
				StyleSheet ss = CMapCreationHelper.getDefaultStyleSheet();
				(new TemplateIconRunnable(_i18n.getString("defaultMapStyleName"), ss)).run();
			}
			else
			{
				CMapCreationHelper.setDefaultStyleSheet(getStyleSheetFromTemplateNamed(_i18n.getString("defaultMapStyleName")));
			}
		}

		// Create the style palette. 
		Thread t = new Thread ("StyleSheetMod-Startup")
		{
			// The palette and its three panels are built on a separate thread so startup does not
			// wait for them. Until run finishes these fields are null, which is why
			// StylePaletteShower returns early when _stylePalette is null.
			public void run()
			{
				_stylePalette = new StylePalette (StyleSheetMod.this);
				
				// Set the tree to an uneditable state.
				_ssTemplates = _stylePalette.getStyleSheetTemplatesPanel();
				_ssPanel = _stylePalette.getStyleSheetPanel();
				_feedBack = _stylePalette.getFeedBackPanel();
				
				// The tree and feedback panels start disabled; showStylePalette enables them once
				// a map is current.
				_ssPanel.setAllEnabled(false);
				_feedBack.setAllEnabled(false);
				
				// Cleared so that the first showStylePalette places the palette beside the active
				// window.
				_bPalettePosDetermined = false;
			}
		};
		t.start();
		
		// Ask the drop handling to ignore the style sheet MIME types.
		try
		{
			// Two events ask the map drop handling to ignore the style sheet and style group MIME
			// types, which leaves those drops to this module.
			IgnoreMIMETypeForCMapDroppedObjectEvt evt0 = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
			evt0._mimeType = new MIMEType("x-cmapstylesheet","x-storable");
			_core.postModuleEvt(evt0);
			IgnoreMIMETypeForCMapDroppedObjectEvt evt1 = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
			evt1._mimeType = new MIMEType("x-cmapstylesheetgroup","x-storable");
			_core.postModuleEvt(evt1);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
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
	
	public String getAuthorAddress()
	{
		return "maintainer@styles.example";
	}
	
	/**
	 * Each Format Style entry opens the palette if it is hidden, then selects a tab: index 1 for
	 * Object, 0 for Font, 2 for Line and 3 for Background.
	 */
	public void hndlPopupFormatObject(MenuItemChosenEvt evt)
	{
		if (!_stylePalette.isShowing()) showStylePalette();
		_stylePalette._jtp.setSelectedIndex(1);
	}
	
	public void hndlPopupFormatFont(MenuItemChosenEvt evt)
	{
		if (!_stylePalette.isShowing()) showStylePalette();
		_stylePalette._jtp.setSelectedIndex(0);	
	}
	
	public void hndlPopupFormatLine(MenuItemChosenEvt evt)
	{
		if (!_stylePalette.isShowing()) showStylePalette();
		_stylePalette._jtp.setSelectedIndex(2);
	}
	
	public void hndlPopupFormatBackground(MenuItemChosenEvt evt)
	{
		if (!_stylePalette.isShowing()) showStylePalette();
		_stylePalette._jtp.setSelectedIndex(3);
	}
	
	// Invoked when the show style palette menu item is selected.
	
	public void handleShowStylePalette (MenuItemChosenEvt evt)
	{
		showStylePalette();
	}

	// Invoked when the pop menu is reached in the style sheet tree.
	
	public void hndlPopUpStyleTreeOpenEvts (PopupOpeningEvt evt)
	{
		// The core passes the popup being opened. Its items receive this module's votes, taken
		// from the _enable* flags.
		CorePopup menu = evt._corePopup;

		// For any popup other than the style tree, nothing is done without a current map; the
		// style tree popup is always refreshed.
		if (! menu.getContainerType().equals("StyleSheetTreePopup"))
		{
			if (_currentCMap == null)
				return;
		}

		// Set the state of the menu items.

		try
		{
			menu.setMenuItemEnableVote (this, "newGroup", _enableNewGroup);
			menu.setMenuItemEnableVote (this, "newStyle", _enableNewStyle);
			menu.setMenuItemEnableVote (this, "saveStyle", _enableSaveStyle);
			menu.setMenuItemEnableVote (this, "cut", _enableCut);
			menu.setMenuItemEnableVote (this, "copy", _enableCopy);
			menu.setMenuItemEnableVote (this, "paste", _enablePaste);
			menu.setMenuItemEnableVote (this, "edit", _enableEdit);
			menu.setMenuItemEnableVote (this, "delete", _enableDelete);
			menu.setMenuItemEnableVote (this, "rename", _enableRename);
			menu.setMenuItemEnableVote (this, "setAsDefault", _enableSetDefault);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public void handleCMapWndPopup (PopupEvt evt)
	{
		try
		{
			// Only Paste Style is voted on here. _enablePasteStyle is set by style copies and
			// cleared by a cut-paste, a group copy or a copy of several items. If voting fails, it
			// is silently skipped.
			evt._corePopup.setMenuItemEnableVote (this, "PasteStyle", _enablePasteStyle);
		}
		catch (Exception ex)
		{
			return;
		}
	}

	// Invoked when a menu item in the style sheet tree is selected.
	
	public void hndlPopupStyleTreeItemEvts (MenuItemChosenEvt evt)
	{
		// Only choices made in a popup are handled; a window-menu event with the same spec is
		// ignored. Specs are compared ignoring case. "delete" removes the selected tree elements
		// through the panel, and "rename" starts in-place editing.
		if (!(evt.menuContainer instanceof CorePopup))
			return;

		// Call the appropriate handler.

		if (evt.menuSpec.equalsIgnoreCase ("newGroup"))
			handleNewGroup();
		else
			if (evt.menuSpec.equalsIgnoreCase ("newStyle"))
				handleNewStyle();
		else
			if (evt.menuSpec.equalsIgnoreCase ("saveStyle"))
				saveStyle();
		else
			if (evt.menuSpec.equalsIgnoreCase ("cut"))
				handleStyleTreeCut();
		else
			if (evt.menuSpec.equalsIgnoreCase ("copy"))
				handleStyleTreeCopy();
		else
			if (evt.menuSpec.equalsIgnoreCase ("paste"))
				handleStyleTreePaste();
		else
			if (evt.menuSpec.equalsIgnoreCase ("edit"));
		
		else if (evt.menuSpec.equalsIgnoreCase ("setAsDefault"))
			handleSetAsDefault();
		
		else if (evt.menuSpec.equalsIgnoreCase ("delete"))
			_ssPanel.removeElements();
		else if (evt.menuSpec.equalsIgnoreCase ("rename"))
			handleEditCell();
	}
	
	
	// START: All tree popup menu handlers

	public void handleNewGroup()
	{
		// Adds an empty StyleSheetGroup at index 0, the top of the style tree.
		StyleSheetGroup ssg = new StyleSheetGroup();
		_ssPanel.addStyleGroup(ssg, 0, true);
	}
	
	public void handleNewStyle()
	{
		// The new style starts as a copy of the map's default named style when one exists, so
		// edits to it leave the default untouched. With no default, or if copying fails, it starts
		// empty. This needs a current or a last map.
		GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
		StyleSheet ss = gcm.getDefaultNamedStyleSheet();
		if (ss == null)
		{
			ss = new StyleSheet();
		}
		else
		{
			try { ss = (StyleSheet) ss.copyForGUICutCopyPaste(null); }
			catch (CloneXcp cx) { ss = new StyleSheet(); }
		}

		// Determine the place where the style should reside.

		DefaultMutableTreeNode selected = null;
		DefaultMutableTreeNode parent = null;
		int index = 0;
		// Placement rule: with nothing selected, the style goes at the end of the root. A selected
		// leaf that cannot hold children puts the style at that leaf's index in its parent, just
		// before it. A selected group receives the style as its last child.
		TreePath tp = _ssPanel._tree.getSelectionPath();

		if (tp == null)
		{
			parent = (DefaultMutableTreeNode) (_ssPanel._top.getRoot());
			index = parent.getChildCount();
		}
		else
		{ 
			selected = (DefaultMutableTreeNode) tp.getLastPathComponent();
			if (selected.isLeaf() && ! selected.getAllowsChildren())
			{
				parent = (DefaultMutableTreeNode) selected.getParent();
				index = parent.getIndex(selected);
			}
			else
			{
				parent = selected;
				index = parent.getChildCount();
			}
		}
		
		String result = _ssPanel.getUserInput(getCurrentCMapComponent().getContainingCoreWnd(),
			_i18nNamedSS.getString("newStyleSheetTitle"), _i18nNamedSS.getString("newStyleSheetMessage"), _i18nNamedSS.getString("newStyleSheetDefaultName"), parent);
		
		// getUserInput reports a cancelled prompt as the string "cancel", compared ignoring case.
		if (result.equalsIgnoreCase("cancel")) return;
		
		ss.setName(result);
		_ssPanel.addStyle(ss, parent, index, true);
	}
	
	public void handleStyleTreeCopy()
	{
		// Besides putting the tree selection on the style clipboard, Copy also asks the current
		// map to copy its selected nodes.
		handleStyleTreeCutCopy(false);
		if (_currentCMap != null) _currentCMap.copySelectedNodes();
	}

	public void handleStyleTreeCut()
	{
		handleStyleTreeCutCopy(true);
	}

	/**
	 * Places copies of the selected tree items on TransferableSS's clipboard. With cut true, the
	 * source tree nodes are also kept in _cutObjects so that handleStyleTreePaste can delete them
	 * after pasting.
	 */
	public void handleStyleTreeCutCopy(boolean cut)
	{
		//Used TCObj so it can do cut or copy.
		
		Vector TCObj = new Vector();
		
		// Gets the list of selected items and cut/copies them.
		
		TreePath[] trees = _ssPanel._tree.getSelectionPaths();
		
		// quits if cut/copied nothing.
		
		if (trees.length < 1)
			return;
		
		// Reset first, so a cut only counts once the clipboard actually holds the new contents.
		_isCut = false;
		
		// A cut collects the source tree nodes so that handleStyleTreePaste can remove them after
		// pasting.
		if (cut == true)
			_cutObjects = new Vector();
				
		for (int i = 0; i < trees.length; i++)
		{
			DefaultMutableTreeNode temp =
				(DefaultMutableTreeNode) trees[i].getLastPathComponent();
			// Only SSLeaf nodes carry styles. A leaf with _ss holds a single style; any other leaf
			// is treated as a group, and its _ssg is copied.
			if (temp instanceof SSLeaf)
			{
				{
					try {
						if (((SSLeaf) (temp))._ss != null)
						{
							// TransferableSS._parent records the node the copied items came from:
							// the style's parent, or the group node itself. Paste compares its
							// target against it to tell a paste in the same place from a move.
							TransferableSS._parent = (DefaultMutableTreeNode) temp.getParent();
							// Copies go on the clipboard, so later edits in the tree do not change
							// what is pasted.
							StyleSheet gc = (StyleSheet) ((SSLeaf) (temp))._ss.copyForGUICutCopyPaste(null);
							TCObj.addElement(gc);
							
							// A style with no name gets the default map style name on its copy and
							// is not added to the cut list, so a cut never deletes its source.
							if (gc.getName() == null)
								gc.setName(_i18nNamedSS.getString("defaultMapStyleName"));	// If the name is null, assign a name.
							else if (cut == true)
								_cutObjects.addElement(temp);
							//Enable "Paste Style" menu item
							_enablePasteStyle = true;
						}
						
						else
						{
							TransferableSS._parent = temp;
							// A group copy is put on the clipboard, and Paste Style is disabled,
							// because a group cannot be pasted onto map entities as one style.
							TCObj.addElement(
								(StyleSheetGroup) ((SSLeaf) (temp))._ssg.copyForGUICutCopyPaste(null));
							if (cut == true)
								_cutObjects.addElement(
									temp);
							//Disable "Paste Style" menu item
							_enablePasteStyle = false;
						}
					}
					catch (CloneXcp cx)
					{
						cx.printStackTrace();
					}
				}
			}
		}

		// puts the list on the clip, makes the past menu available.

		if (!(TCObj.isEmpty()))
		{
			try
			{
				// The vector of copies becomes the clipboard content; the TransferableSS also
				// serves as its own clipboard owner.
				TransferableSS selection = new TransferableSS(TCObj);
				TransferableSS._clipboard.setContents(
					selection,
					selection);
				_enablePaste = true;
				_isCut = false;
				// Paste Style stays enabled only when a single item was copied; copying several
				// items disables it.
				if (TCObj.size() > 1)
					_enablePasteStyle = false;
				// _isCut is set only after the clipboard has accepted the contents.
				if (cut == true)
					_isCut = true;
			}
			catch (InvalidParameterXcp ex)
			{
				ex.printStackTrace();
			}
		}
	} // ENDS - handleStyleTreeCutCopy()
	
	/**
	 * Pastes the clipboard vector into the style tree. Styles go into the target group or beside
	 * the target style, and groups go at the end of the root. After a cut, the nodes saved in
	 * _cutObjects are removed once pasting is done, which turns the paste into a move.
	 */
	public void handleStyleTreePaste()
	{
		Transferable payload = TransferableSS._clipboard.getContents(this);
		if (payload != null)
		{
			if (payload.isDataFlavorSupported(TransferableSS.TSS_FLAVOR))
			{
				System.out.println("dataflavor suported");
				Vector list = null;
				DefaultMutableTreeNode parent = null;
				int childIndex = 0;
				StyleSheetGroup group = new StyleSheetGroup();
				
				// Gets the selected tree item and finds its position in the tree.
				
				DefaultMutableTreeNode target =
					(DefaultMutableTreeNode) _ssPanel._tree.getLastSelectedPathComponent();
				// Same placement rule as handleNewStyle: beside a selected leaf, inside a selected
				// group, or at the end of the root when nothing is selected.
				if (target != null)
				{
					if (target.isLeaf() && (!target.getAllowsChildren()))
					{
						System.out.println("the target is a leaf");
						parent = (DefaultMutableTreeNode) target.getParent();
						childIndex = parent.getIndex(target);
					}
					else
					{
						System.out.println("the target is a group");
						parent = target;
						childIndex = parent.getChildCount();
					}
				}
				else
				{
					parent = (DefaultMutableTreeNode) (_ssPanel._top.getRoot());
					childIndex = parent.getChildCount();
				}
				
				// Determine the style group that receives the pasted styles.
				
				if (parent != _ssPanel._top.getRoot() && parent instanceof SSLeaf)
				{
					group = ((SSLeaf) parent)._ssg;
					System.out.println("pasting in group ****");
				}
				else
				{
					// Styles pasted at root level belong to the map's group named
					// NO_GROUPED_STYLE_SHEETS. A group still stored under the old name is removed
					// and re-added under the current name, and a fresh group is made when neither
					// exists.
					GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
					String groupName = NO_GROUPED_STYLE_SHEETS;
					group = gcm.getStyleSheetGroupByName(groupName);
					if (group == null)
					{
						// Odd chars are for backwards compatiblity.
						group = gcm.getStyleSheetGroupByName(NO_GROUPED_STYLE_SHEETS_OLD);
						try
						{
							if( group == null )
								group = new StyleSheetGroup();
							else
								gcm.removeStyleSheetGroup( group );
							group.setName(groupName);
							gcm.addStyleSheetGroup(group);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					System.out.println("pasting in the root1");
				}

				System.out.println("group name:::: " + group.getName());
				
				try
				{
					System.out.println("geting data from the clipboard");
					// The content is the Vector built by handleStyleTreeCutCopy or
					// handleCopyMenuActionFired. If reading it fails, the paste is abandoned
					// before any change is made.
					list = (Vector) payload.getTransferData(TransferableSS.TSS_FLAVOR);
				}
				catch (Exception ex)
				{
					System.out.println("Stack trace #1 in SSMod::handlePaste");
					ex.printStackTrace();
					return;
				}
				
				for (int i = 0; i < list.size(); i++)
				{
					StyleSheet item = null;
					StyleSheetGroup pastedGroup = null;
					Object obj = list.get(i);
					System.out.println("object intance:: " + obj.getClass());
					if (obj instanceof StyleSheet)
					{
						System.out.println("pasting a stylesheet");
						// When moving a style, it is added only if the target is a group node
						// other than its source. compareNameAndObject renames the style on a name
						// clash and returns true when the style is already in that group. In that
						// case the style is dropped from _cutObjects so its source node is kept.
						if (_isCut)
						{
							if (parent != TransferableSS._parent && parent instanceof SSLeaf)
							{
								StyleSheet tempItem = (StyleSheet) obj;
								boolean duplicate =
									compareNameAndObject(tempItem, null, ((SSLeaf) (parent))._ssg, true);
								if (!duplicate)
								{
									_ssPanel.addStyle(tempItem, parent, childIndex, true);
									// childIndex advances so that several pasted items keep their
									// clipboard order.
									childIndex++;
								}
								else
								{
									removeFromCutObjects(tempItem);
								}
							}
							else
							{
								removeFromCutObjects((StyleSheet) obj);
							}
						}
						else
						{
							// When copying to another place, each item is copied again so every
							// paste is independent. A style with no name, or with the fixed
							// literal name, is named by the user first, and cancelling that prompt
							// stops the whole paste.
							if (parent != TransferableSS._parent)
							{
								try
								{
									item = (StyleSheet) ((StyleSheet) obj).copyForGUICutCopyPaste(null);
									String name = item.getName();
									StyleSheetGroup targetGroup = ((SSLeaf) (parent))._ssg;
									if (name == null ||
										name.equalsIgnoreCase("akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43"))
									{
										String result = _ssPanel.getUserInput(getCurrentCMapComponent().getContainingCoreWnd(),
											_i18nNamedSS.getString("addStyleTitle"), _i18nNamedSS.getString("addStyleMessage"), _i18nNamedSS.getString("defaultStyleName"), parent);
										if (result.equalsIgnoreCase("cancel"))
											return;
										item.setName(result);
									}
									boolean duplicate =
										compareNameAndObject(item, null, targetGroup, true);
									if (!duplicate)
									{
										_ssPanel.addStyle(item, parent, childIndex, true);
										childIndex++;
									}
								}
								catch (CloneXcp cx)
								{
									System.out.println("fail trying to clone the object");
									cx.printStackTrace();
								}
							}
							else
							{
								// When pasting back into the source node, copyObject makes a copy
								// renamed through the "appendNameOnCopy" message so it does not
								// share the original's name.
								System.out.println("parent == TransferableSS._parent");
								item = (StyleSheet) copyObject(obj, group);
								_ssPanel.addStyle(item, parent, childIndex, true);
								childIndex++;
							}
						}
					}
					else if (obj instanceof StyleSheetGroup)
					{
						pastedGroup = (StyleSheetGroup) obj;
						// A pasted group without a name is named by the user first; cancelling
						// stops the paste.
						if (pastedGroup.getName() == null || pastedGroup.getName().length() == 0)
						{
							String result = _ssPanel.getUserInput(getCurrentCMapComponent().getContainingCoreWnd(),
								_i18nNamedSS.getString("newGroupTitle"), _i18nNamedSS.getString("newGroupMessage"), _i18nNamedSS.getString("defaultGroupName"),
								(DefaultMutableTreeNode) _ssPanel._model.getRoot());
							if (result.equalsIgnoreCase("cancel"))
								return;
							pastedGroup.setName(result);
						}
						
						// A cut group is re-added as it is, at the end (index -1). A copied group
						// is copied twice: first by copyObject, which renames it, and then again
						// before insertion.
						if (_isCut)
							_ssPanel.addStyleGroup(pastedGroup, -1, true);
						else
						{
							try
							{
								StyleSheetGroup tempGroup = (StyleSheetGroup) copyObject(pastedGroup, null);
								StyleSheetGroup tempGroup2 = (StyleSheetGroup) tempGroup.copyForGUICutCopyPaste(null);
								_ssPanel.addStyleGroup(tempGroup2, -1, true);
							}
							catch (CloneXcp cx)
							{
								System.out.println("fail trying to clone the object");
								cx.printStackTrace();
							}
						}
						
					}
				}

				if (_isCut)
				{
					// After a move, the source nodes collected at cut time are deleted from their
					// groups and the tree, and tree paste and Paste Style are both disabled.
					removeStyles(_cutObjects.elements());
					_isCut = false;
					_enablePaste = false;
					_enablePasteStyle = false;
				}
			}
		}
	}
	
	/**
	 * Makes the selected tree style the map's default named style. A style with no name, or with
	 * the fixed literal name, clears the default instead. Group nodes are ignored.
	 */
	public void handleSetAsDefault()
	{
		DefaultMutableTreeNode target = (DefaultMutableTreeNode) _ssPanel._tree.getLastSelectedPathComponent();
		if (target == null || !(target instanceof SSLeaf))
			return;
		
		StyleSheet ss = null;
		if (((SSLeaf) target)._ss != null)
		{
			GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
			ss = ((SSLeaf) target)._ss;
			if (ss.getName() == null || ss.getName().equalsIgnoreCase("akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43"))
				gcm.clearDefaultNamedStyleSheet();
			else
			{
				gcm.setDefaultNamedStyleSheet(ss);
				// nodeChanged makes the tree repaint the changed node.
				_ssPanel._model.nodeChanged(target);
			}
		}
	}
			
	/**
	 * Starts in-place editing on the selected path; the tree's cell editor performs the rename.
	 */
	public void handleEditCell()
	{
		TreePath path = _ssPanel._tree.getSelectionPath();
		_ssPanel._tree.startEditingAtPath(path);
	}
	
	// END: All tree popup menu handlers

	// Listener to detect when a drag is over.

	public class SSDragOverListener implements DragOverListener
	{
		/**
		 * Offers a link drop only when the pointer is over a node or a resource group and the drag
		 * carries style data; everything else is refused. The drop point is converted from
		 * component to map coordinates before hit testing.
		 */
		public int getDropAction (DropTargetDragEvent evt)
		{
			List l = evt.getCurrentDataFlavorsAsList();
			
			CMapComponent cmc = (CMapComponent) ((DropTarget) evt.getSource()).getComponent();
			GraphicalEntity ge = cmc.getEntityAt(cmc.ComponentToMap(evt.getLocation()));
				
			if (((ge instanceof GraphicalNode) || (ge instanceof GraphicalResourceGroup)) &&
				l.contains (TransferableSS.TSS_FLAVOR))
				return DnDConstants.ACTION_LINK;
			else
				return DnDConstants.ACTION_NONE;
		}
	}
	
	/**
	 * Carries an event into a thread, so an anonymous subclass's run can handle it away from the
	 * caller's thread.
	 */
	public static class EvtThread extends Thread
	{
		protected BaseEvt _evt = null;
		public EvtThread (BaseEvt e)
		{
			_evt = e;
		}
	}
	
	// Callback to perform a drop operation.
	public void handleCMapDroppedObjectEvt (BaseEvt evt0) throws Exception
	{
		// Handles drops of style data onto a map. The dropped vector is rewrapped as a
		// CMapDroppedStyleEvt and handled on a new thread, so the drop callback returns at once.
		// Drops of other kinds are left to other handlers.
		CMapDroppedObjectEvt evt = (CMapDroppedObjectEvt) evt0;
	
		Transferable payload = evt._dtde.getTransferable();
		if (payload.isDataFlavorSupported(TransferableSS.TSS_FLAVOR))
		{
			Vector list = (Vector) payload.getTransferData(TransferableSS.TSS_FLAVOR);
			CMapDroppedStyleEvt evt2 = new CMapDroppedStyleEvt (this,
				list,
				evt._ge,
				evt._cmc);
			
			EvtThread t = new EvtThread (evt2)
			{
				public void run()
				{
					handleCMapDroppedStyle ((CMapDroppedStyleEvt) _evt);
				}
			};
			t.start();
		}
	}
		
	/**
	 * The last dropped-style event handled; the same event object arriving a second time is
	 * ignored.
	 */
	private CMapDroppedStyleEvt _oldDropevt;
	// Callback to perform a drop style onto a node.
	public void handleCMapDroppedStyle (CMapDroppedStyleEvt evt)
	{
		if (_oldDropevt == evt) return;
		_oldDropevt = evt;
		
		Vector list = evt._stylesEntries;
		System.out.println("module instance of:::::: "  + evt.getOwnerModule().getClass());
		// save the style sheet as a resource
		if (evt.getOwnerModule() instanceof FolderBrowserMod)
		{	
			// A drop whose owner module is the folder browser saves the styles and groups as
			// resources in the target folder. A drop from any other owner applies the style to the
			// entity under the pointer.
			saveStylesAsResourses(list, evt._serverId, evt._folderId);
			System.out.println("drop style on the folder Browser");
		}
		
		else
		{
			System.out.println("drop style on the map");
			applyDropedStyle(list, evt._ge);
		}
	}
	
	/**
	 * The list holds tree leaves. Only the first leaf carrying a style is applied; a drop that
	 * contains only groups shows an error message instead.
	 */
	public void applyDropedStyle (Vector list, GraphicalEntity ge)
	{
		boolean compatible = false;
		for (Enumeration e = list.elements(); e.hasMoreElements();)
		{
			SSLeaf leaf = (SSLeaf) e.nextElement();
			if (leaf._ss != null)
			{
				compatible = true;
				StyleSheet ss = leaf._ss;
				applyStyle(ss, ge);
				break;
			}
		}
		if (!compatible)
		{
			CoreOptionPane popup = new CoreOptionPane (_i18nNamedSS.getString("toolsName"),
				_i18nNamedSS.getString("errorMsgGroupDropped"), 0);
			popup.showMessage();
		}
	}
	
	/**
	 * Each leaf is saved through SaveStyles as a resource in the given server folder. A failure on
	 * one item is reported, and the loop continues with the rest.
	 */
	public void saveStylesAsResourses (Vector list, ObjectId serverId, ObjectId folderId)
	{
		for (Enumeration e = list.elements(); e.hasMoreElements(); )
		{
			SSLeaf leaf = (SSLeaf) e.nextElement();
			if (leaf._ss != null)
			{
				StyleSheet ss = leaf._ss;
				try { 
					SaveStyles svs = new SaveStyles(ss,this, serverId, folderId);
					svs.saveAsResource();
			
				} catch (Exception ex)
				{
					System.out.println("Exception in styleSheetMod->> can not save the style");
					ex.printStackTrace();
				}
				
			}
			else if (leaf._ssg != null)
			{
				StyleSheetGroup ssg = leaf._ssg;
				try { 
					SaveStyles svs = new SaveStyles(ssg, this, serverId, folderId);
					svs.saveAsResource();
			
				} catch (Exception ex)
				{
					System.out.println("Exception in styleSheetMod->> can not save the style");
					ex.printStackTrace();
				}
			}
			
		}
	}

	// Callback to perform copy style actions. 

	public void handleCopyMenuActionFired (BaseEvt evt0) throws Exception
	{
		// Copy Style builds one style sheet from the values shared by the current selection and
		// puts it on the shared clipboard. _parent is cleared because the copy did not come from a
		// tree node, so a tree paste treats it as coming from elsewhere.
		StyleSheet styleSheet = createNewStyleSheet ();
		Vector tempList = new Vector();
		tempList.addElement(styleSheet);

		TransferableSS selection = new TransferableSS(tempList);
		
		// Put the style sheet on the clipboard and activate paste operations.

		TransferableSS._clipboard.setContents(selection, selection);
		TransferableSS._parent = null;
		_enablePasteStyle = true;
		_enablePaste = true;
	}
	
	// Callback to perform paste style actions.

	public void handlePasteMenuActionFired (BaseEvt evt0) throws Exception
	{
		// Retrieve the style sheet from the clipboard.

		Transferable payload = TransferableSS._clipboard.getContents(this);
		// Only style data is pasted. Each StyleSheet in the vector is applied to every selected
		// entity, and groups are skipped.
		if (!payload.isDataFlavorSupported(TransferableSS.TSS_FLAVOR)) return;
		Vector list = (Vector) payload.getTransferData(TransferableSS.TSS_FLAVOR);
		
		for (int i = 0; i < list.size(); i++)
		{
			Object obj = list.get(i);
			if (obj instanceof StyleSheet)
				applyStyle ( (StyleSheet) obj );
		}
	}
	
	/**
	 * Any spec other than Underline or Italic is treated as Bold. The change is committed through
	 * the palette's text panel, as if its button had been pressed.
	 */
	public void handleModifyTextStyle (MenuItemChosenEvt evt)
	{
		if (evt.menuSpec.equalsIgnoreCase("Format/Underline"))
			_stylePalette._textPanel.commitStyleChange(_stylePalette._textPanel._underlineBtn, 0);
		else
			if (evt.menuSpec.equalsIgnoreCase("Format/Italic"))
				_stylePalette._textPanel.commitStyleChange(_stylePalette._textPanel._italicBtn, 0);
			else
				_stylePalette._textPanel.commitStyleChange(_stylePalette._textPanel._boldBtn, 0);
	}
	
	public void handleExpand (MenuItemChosenEvt evt)
	{
		// Expand and Shrink change the selected nodes by the same step of 10, passed with opposite
		// signs.
		_stylePalette._boxPanel.stretchSelectedNodes(10);
	}
	
	public void handleShrink (MenuItemChosenEvt evt)
	{
		_stylePalette._boxPanel.stretchSelectedNodes(-10);
	}
	
	/**
	 * Returns a copy named through the "appendNameOnCopy" message, with the original name, or the
	 * "unnamed" text, as its argument. Returns null if copying fails, and also for an object that
	 * is neither a style nor a group.
	 */
	public Object copyObject (Object obj, StyleSheetGroup parentNode)
	{
		Object rtnObj = null;
		try
		{
			if (obj instanceof StyleSheet)
			{
				StyleSheet ss = (StyleSheet) ((StyleSheet) obj).copyForGUICutCopyPaste(null);
				String name = ss.getName();
				if (name == null)
					name = _i18nNamedSS.getString("unnamed");

				String[] fmtArgs = { name };
				
				ss.setName(_i18nNamedSS.getString("appendNameOnCopy", fmtArgs));
				
				rtnObj = ss;
			}
			else if (obj instanceof StyleSheetGroup)
			{
				StyleSheetGroup ssg =
					(StyleSheetGroup) ((StyleSheetGroup) obj).copyForGUICutCopyPaste(null);
				
				String name = ssg.getName();
				if (name == null)
					name = _i18nNamedSS.getString("unnamed");

				String[] fmtArgs = { name };
				
				ssg.setName(_i18nNamedSS.getString("appendNameOnCopy", fmtArgs));

				rtnObj = ssg;
			}
			return rtnObj;
		}
		catch (CloneXcp cx)
		{
			System.out.println("fail trying to clone the object");
			cx.printStackTrace();
			return null;
		}
	} 

	/**
	 * Matches by name, since the clipboard holds copies, and removes only the first node whose
	 * style has that name; group nodes, which hold no style, are passed over.
	 */
	public void removeFromCutObjects (StyleSheet ss)
	{
		for (int k = 0; k < _cutObjects.size(); k++)
		{
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode) _cutObjects.get(k);
			if (node instanceof SSLeaf)
			{
				if (((SSLeaf) node)._ss != null && ((SSLeaf) node)._ss.getName().equals(ss.getName()))
				{
					_cutObjects.remove(k);
					break;
				}
			}
		}
	}

	/**
	 * Guard for StylePaletteShower: startWorking refuses to begin a second refresh while one is in
	 * progress, and run clears the flag when it finishes.
	 */
	protected boolean bWorking = false;

	/**
	 * synchronized makes the test and the set happen as one step.
	 */
	protected synchronized boolean startWorking()
	{
		if (bWorking) return false;
		bWorking = true;
		return true;
	}

	public void showStylePalette()
	{
		// Runs the refresh directly when already on the event dispatch thread; otherwise it waits
		// for the refresh to run there through invokeAndWait, so palette state is touched only on
		// that thread.
		try { if (SwingUtilities.isEventDispatchThread()) new StylePaletteShower().run(); else SwingUtilities.invokeAndWait (new StylePaletteShower()); }
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public class StylePaletteShower implements Runnable
	{
		public void run()
		{
			if (_stylePalette == null) return;

			if (!startWorking()) return;

			// The palette is placed only once, 5 pixels to the right of the known window and level
			// with its top. If its preferred width would cross the right edge of that screen's
			// usable area, it is shifted left to end at that edge. For example, with usable x 0
			// and width 1920, a window at x 100 with width 1400, and a palette 500 wide: 1505 +
			// 500 is over 1920, so x becomes 1420.
			if (!_bPalettePosDetermined && _coreWnd != null)
			{
				_bPalettePosDetermined = true;
			
				// Position the palette to the right of the window that owns it. 
			
				Point pointWeLike = new Point (_coreWnd.getLocation().x + _coreWnd.getSize().width + 5, _coreWnd.getLocation().y);
				
				// But never offscreen -- if it would be offscreen, put it back onscreen.
				ScreenInfo si = SysUtils.getScreenContaining(pointWeLike);
				Dimension paletteSize = _stylePalette.getContentPane().getPreferredSize();
				
				if ( si.rUsableBnds.x + si.rUsableBnds.width <= pointWeLike.x + paletteSize.width )
					pointWeLike.x = si.rUsableBnds.x + si.rUsableBnds.width - paletteSize.width;

					_stylePalette.setLocation(pointWeLike.x, pointWeLike.y);
			}
			// With a map present, the panels are enabled and refilled from the selection and the
			// map's own style. Without one they are disabled, and the tree is cleared only if the
			// last map's window is gone or hidden too.
			if (_currentCMap != null && _currentCMap.getGraphicalConceptMapRef() != null)
			{
				// Enable the Style Pallete

				_stylePalette.setPanelsEnabled(true);
				
				_ssPanel.setAllEnabled(true);
				_feedBack.setAllEnabled(true);	
				
				showValidPanel();

				StyleSheet mapStyle = _currentCMap.getGraphicalConceptMapRef().getStyleSheet();
				if (mapStyle != null)
				{
					Object bkgrColor;
					Icon bkgrIcon;
					Integer bkgrDrawMode;
					int scaleXY = 100;
					int scaleX = scaleXY;
					int scaleY = scaleXY;

					Integer iOriginX;
					Integer iOriginY;
					Integer iCornerX;
					Integer iCornerY;
					Integer iWidth;
					Integer iHeight;

					int originX;
					int originY;
					int cornerX;
					int cornerY;
					int width;
					int height;

					// Background values are read from the map style; missing coordinates and size
					// default to 0.
					bkgrColor = mapStyle.get("nlk.base.graphicalconceptmap.background.color");

					bkgrIcon = (Icon)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap");

					bkgrDrawMode = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");

					iOriginX = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.x1");
					originX = (iOriginX != null) ? iOriginX.intValue() : 0;
					iOriginY = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.y1");
					originY = (iOriginY != null) ? iOriginY.intValue() : 0;

					iCornerX = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.x2");
					cornerX = (iCornerX != null) ? iCornerX.intValue() : 0;
					iCornerY = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.y2");
					cornerY = (iCornerY != null) ? iCornerY.intValue() : 0;

					iWidth = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.width");
					width = (iWidth != null) ? iWidth.intValue() : 0;
					iHeight = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.height");
					height = (iHeight != null) ? iHeight.intValue() : 0;

					// Determine the scale of the background image.

					if (bkgrIcon != null && (originX != 0 || originY != 0 || cornerX != 0 || cornerY != 0))
					{
						// The scale is the image's placed size as a rounded percentage of its
						// natural size. A corner 300 pixels right of the origin on a
						// 150-pixel-wide icon gives 300*100/150 + 0.5, which truncates to 200.
						// With no image, or with all four coordinates 0, the scale stays 100.
						int dx = cornerX - originX;
						int dy = cornerY - originY;

						int width2 = bkgrIcon.getIconWidth();
						int height2 = bkgrIcon.getIconHeight();

						scaleX = (int)((dx * 100.0 / width2) + 0.5);
						scaleY = (int)((dy * 100.0 / height2) + 0.5);
					}

					_stylePalette.setMapPanel(
						bkgrColor,
						bkgrIcon,
						bkgrDrawMode,
						originX,
						originY,
						scaleX,
						scaleY,
						width,
						height);
				}

				// Reloads the tree from the map's named styles after the panel values have been
				// set.
				_ssPanel.getStylesFromMap();
			}
			else
			{
				// Disable the Style Pallete
				
				_stylePalette.setPanelsEnabled(false);
				
				// Clear the style tree when no map window remains showing
				
				_ssPanel.setAllEnabled(false);
				_feedBack.setAllEnabled(false);
				if (_lastCMap == null || _lastCMap.getContainingCoreWnd() == null || !_lastCMap.getContainingCoreWnd().isShowing())
				{
					_ssPanel._top.removeAllChildren();
					_ssPanel._model.reload();
				}
			}
			
			// Refreshes the templates panel's icon for the current map style.
			_ssTemplates.updateStyleIcon();
			
			_stylePalette.setVisible(true);

			bWorking = false;
		}
	}

	/**
	 * Tracks which map component the palette works on. Repeated delivery of the same event is
	 * ignored, and closed windows are skipped. On a map window, the previous current map becomes
	 * _lastCMap and the focused map becomes current; any other window clears the current map. Only
	 * a WndActivatedEvt refreshes a palette that is showing.
	 */
	public void handleWndActivatedEvt (WndEvt evt) throws Exception
{
		if (evt == _lastWndEvt) return;
		_lastWndEvt = evt;
		
		if (evt._coreWnd.isClosed()) return;
		_coreWnd = evt._coreWnd;
		
		if (evt._coreWnd instanceof CMapComponentWndInterface)
		{
			if (_currentCMap != null) _lastCMap = _currentCMap;
			_currentCMap = ((CMapComponentWndInterface)evt._coreWnd).getCMapComponentInFocus();
			
			// On the first map window, _lastCMap is seeded with the current map so
			// getCurrentCMapComponent has a fallback.
			if (_lastCMap == null)
				_lastCMap = _currentCMap;
		}
		else
		{
			if (_currentCMap != null) _lastCMap = _currentCMap;
			_currentCMap = null;
		}
			
		if (evt instanceof WndActivatedEvt && _stylePalette != null && _stylePalette.isShowing())
		{
			// Refresh the palette.
			showStylePalette();
		}
	}

	/**
	 * Lets the automatic opening in handleIntendToEdit happen at most once per module instance.
	 */
	private boolean _stylesShownOnce = false;

    /**
     * Refreshes a visible palette for style-modified events. The first time it is called, it also
     * opens the palette on the event's map if that map is marked modified. This is skipped when
     * the edit-intention setting is stored as false or the palette has already been placed. A
     * missing reference along the map chain counts as not modified.
     */
    public void handleIntendToEdit (CMapEvt evt) throws Exception
	{
		if (evt instanceof CMapEntityStylesModifiedEvt)
		{
			if (_stylePalette != null && _stylePalette.isVisible())
			{
				showStylePalette();
			}
		}

		if (_stylesShownOnce) return;
		_stylesShownOnce = true;

		CMapSettings props = (CMapSettings)_core.getAppSettings();
		boolean bEnabled = true;
		
		if (props != null)
		{
			Boolean enabled = (Boolean)props.get(EDIT_INTENTION_LISTENER_ENABLED_KEY);
			if ( enabled != null && !enabled.booleanValue() )
			{
				bEnabled = false;
			}
		}

		if (_bPalettePosDetermined || !bEnabled) return;

		try
		{
			CMapComponent map = evt._cmapComp;
			// The transient "MAP_MODIFIED" value on the map's resource info must be a nonzero
			// Integer for the palette to open.
			Integer x = (Integer)map.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("MAP_MODIFIED");
			if (x != null && x.intValue() != 0)
			{
				_currentCMap = evt._cmapComp;
				_coreWnd = _currentCMap.getContainingCoreWnd();
				showStylePalette();
			}
		}
		catch (NullPointerException npe) {}
	}
	
	/**
	 * Counts the selected entities, skipping the map itself, and stops once a second node is seen.
	 * Any entity enables Copy Style and lets Paste Style follow _enablePasteStyle. At least one
	 * node enables Bold, Italic and Underline, and two or more nodes enable Expand and Shrink.
	 * Vote failures are ignored. The palette is refreshed only for the current map while it is
	 * showing.
	 */
	public void handleChangeInEntities (CMapEvt evt) throws Exception
	{
		Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys();
		GraphicalEntity ge = null;
		boolean bFoundEntity = false;
		int nCount = 0;
		
		while (e.hasMoreElements())
		{
			ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConceptMap) continue;
			if (ge instanceof GraphicalNode) nCount++;
			bFoundEntity = true;
			if (nCount > 1) 
				break;
		}

		
		CoreWnd cwnd = evt._cmapComp.getContainingCoreWnd();
		if( cwnd != null )
		{
			try {
				// Enabling/Disabling the Style-related menu items.

				if (bFoundEntity)
				{
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, "Edit/Copy Style", true);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, "Edit/Paste Style", _enablePasteStyle);
				}
				else
				{
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, "Edit/Copy Style", false);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, "Edit/Paste Style", false);
				}

				// Enabling/Disabling the Text-related menu items.

				if (nCount > 0)
				{
					cwnd.setMenuItemEnableVote (StyleSheetMod.this,
					"Format/Bold", true);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Italic", true);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Underline", true);
				}
				else
				{
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Bold", false);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Italic", false);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Underline", false);
				}
				
				// Enabling/Disabling the expand and shrink style menu items.
				
				if (nCount > 1)
				{
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Expand", true);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this,
					"Format/Shrink", true);
				}
				else
				{
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Expand", false);
					cwnd.setMenuItemEnableVote (StyleSheetMod.this, 
					"Format/Shrink", false);
				}
			}
			catch (Exception ex) {} 
		}

		if (_currentCMap == evt._cmapComp && _stylePalette != null && _stylePalette.isShowing())
			showValidPanel();
	}
	
	/**
	 * Highlights the tree entry matching the selection and updates the feedback panel. Any empty
	 * style adds one to nSelected, so a mixed selection counts as several. With nothing selected,
	 * or with several styles that share no group, or several including empties, the tree selection
	 * is cleared. Otherwise a breadth-first search selects the leaf holding ss when one style is
	 * selected, or the node holding ssg when several are, and scrolls it into view.
	 */
	public void selectLeafs (StyleSheetGroup ssg, StyleSheet ss, int nSelected, boolean bIncludesEmpties)
	{
		if (bIncludesEmpties) nSelected++;		// Make it seem like there are at least two selected if there is one empty.
		
		if (nSelected == 0) // Nothing selected.
		{
			_ssPanel._tree.setSelectionPath(null);
			return;
		}
		if ( (nSelected > 1 && ssg == null)	// multiple styles of different types.
			||
			(nSelected > 1 && bIncludesEmpties)) // More than are selected, including empties, so more than one are selected.
		{
			_ssPanel._tree.setSelectionPath(null);
			_feedBack.showMessage (ss, null, nSelected);
			return;
		}
		
		// The cast below requires every node, the root included, to be an SSLeaf.
		Enumeration e = ((DefaultMutableTreeNode) _ssPanel._model.getRoot()).breadthFirstEnumeration();
		_ssPanel._tree.setSelectionPath(null);
		
		while (e.hasMoreElements())
		{
			SSLeaf leaf = (SSLeaf) e.nextElement();
			TreePath cmtp = null;
			
			if (nSelected == 1 && leaf._ss != null && ss != null)
			{

				if (leaf._ss == ss)
				{
					cmtp = new TreePath (leaf.getPath());
				}
			}
			else
				if (nSelected > 1 && (leaf._ssg != null && ssg != null))
				{
					if (leaf._ssg == ssg)
					{
						cmtp = new TreePath (leaf.getPath());
					}
				}
			
			if (cmtp != null)
			{
				try
				{
					_ssPanel._tree.addSelectionPath (cmtp);
					_ssPanel._tree.scrollPathToVisible (cmtp);
				}
				catch (Exception ex)
				{
				}
				break;
			}
		}
		
		_feedBack.showMessage (ss, ssg, nSelected);
	}
	
	/**
	 * Makes two passes over the selection. The first merges each entity's style values into a
	 * per-key table, where keys that disagree become UndefinedStyle, and hands the table to the
	 * palette. The second finds the named parent style and group the entities share, if any, for
	 * selectLeafs.
	 */
	public void showValidPanel()
	{
		if (_currentCMap != null && _coreWnd != null)
		{
			Enumeration en = _currentCMap.getSelectedGraphicalEntitys();
			
			Hashtable hmListForIntersect = new Hashtable();
			
			// Reset on each call; the node and connection flags record whether the selection
			// contains either kind.
			_boxSelected = false;
			_connectionSelected = false;
			while (en.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity) en.nextElement();
				if (ge instanceof GraphicalConceptMap)	// Skip the map.
					continue;
				
				if (ge instanceof GraphicalNode)
					_boxSelected = true;
				else if (ge instanceof GraphicalConnection)
					_connectionSelected = true;
				
				addStyles(ge, hmListForIntersect);
			}
			
			_stylePalette.setStyleSheet(hmListForIntersect);
			
			// Any rename in progress is ended before the tree selection changes.
			_ssPanel._tree.stopEditing();
			
			en = _currentCMap.getSelectedGraphicalEntitys();
			
			String commonID = null;
			StyleSheet commonSS = null;
			StyleSheetGroup commonSSG = null;
			int nSelected = 0;
			boolean bSelectionIncludesEmpties = false;
			boolean bCommonSSGSet = false;
			int nLeaves = 0;

			while (en.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity)en.nextElement();
				StyleSheet ss = ge.getStyleSheet();
				
				// An entity's own sheet holds its local overrides. Its parent is the named style
				// it inherits, which is what the tree shows.
				if (ss != null) ss = ss.getParent();  // We want to compare the styles that they inherit, not any overriding (e.g. latest) styles.

				if (ss != null)
				{
					String name = ss.getName();
					
					// Parents with no name, or with the fixed literal name, count as empty; only
					// named styles are compared.
					if (!( name == null || name.equalsIgnoreCase("akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")))
					{
						if (commonID == null)	// First time.
						{
							commonSS = ss;
							if (!bCommonSSGSet)
							{
								commonSSG = commonSS.getStyleGroup();
								bCommonSSGSet = true;
							}
							commonID = commonSS.getName();
							nSelected++;
						}
						else if (!commonID.equals(ss.getName()) || commonSS != ss)
						{
							// After a mismatch the next named style starts a new comparison.
							// nSelected therefore grows each time the named style changes along
							// the selection, and it stays at 1 only when all named styles are the
							// same object.
							commonID = null;
							commonSS = null;
							nSelected++;
						}
						// The group is taken only from the first named style and stays common only
						// while every later named style has that same group.
						if (commonSSG != ss.getStyleGroup() && nSelected > 0)
							commonSSG = null;
					}
					else
						bSelectionIncludesEmpties = true;
				}
				else
					bSelectionIncludesEmpties = true;

				nLeaves++;
			}
			
			// Feedback codes: -1 when nothing is selected, 0 when only unnamed styles are
			// selected.
			if (nLeaves == 0)
			{
				_ssPanel._tree.setSelectionPath(null);
				_feedBack.showMessage(null, null, -1);
			}
			else if (bSelectionIncludesEmpties && nSelected == 0)
			{
				_ssPanel._tree.setSelectionPath(null);
				_feedBack.showMessage(null, null, 0);
			}
			else
			{
				selectLeafs(commonSSG, commonSS, nSelected, bSelectionIncludesEmpties);
			}
		}
	}
	
	/**
	 * Refreshes the map panel and the selection view after style changes to the current map. The
	 * event chain is followed back to its first event to read the "StyleSheetMod_DoNotIgnore"
	 * mark. Changes posted by this module are skipped unless marked, and failed changes (with _xcp
	 * set) are always skipped.
	 */
	public void handleStylesModified (CMapEntityStylesModifiedEvt evt)
	{
		ModuleEvt e = evt;
		while(e.getOriginatingEvt() != null) e = e.getOriginatingEvt();
		Boolean o = (Boolean)e.getTrans("StyleSheetMod_DoNotIgnore");
		if (o == null) o = Boolean.FALSE;
		
		if (evt._xcp == null && (evt.getOriginatingModule() != this || o.booleanValue()))
		{
			if (evt._cmapComp == _currentCMap)
			{
				StyleSheet mapStyle = _currentCMap.getGraphicalConceptMapRef().getStyleSheet();
				if (mapStyle != null)
				{
					Object bkgrColor;
					Icon bkgrIcon;
					Integer bkgrDrawMode;
					int scaleXY = 100;
					int scaleX = scaleXY;
					int scaleY = scaleXY;

					Integer iOriginX;
					Integer iOriginY;
					Integer iCornerX;
					Integer iCornerY;
					Integer iWidth;
					Integer iHeight;

					int originX;
					int originY;
					int cornerX;
					int cornerY;
					int width;
					int height;

					bkgrColor = mapStyle.get("nlk.base.graphicalconceptmap.background.color");

					bkgrIcon = (Icon)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap");

					bkgrDrawMode = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");

					iOriginX = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.x1");
					originX = (iOriginX != null) ? iOriginX.intValue() : 0;
					iOriginY = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.y1");
					originY = (iOriginY != null) ? iOriginY.intValue() : 0;

					iCornerX = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.x2");
					cornerX = (iCornerX != null) ? iCornerX.intValue() : 0;
					iCornerY = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.background.bitmap.y2");
					cornerY = (iCornerY != null) ? iCornerY.intValue() : 0;

					iWidth = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.width");
					width = (iWidth != null) ? iWidth.intValue() : 0;
					iHeight = (Integer)mapStyle.get("nlk.base.graphicalconceptmap.height");
					height = (iHeight != null) ? iHeight.intValue() : 0;

					// Determine the scale of the background image.

					if (bkgrIcon != null && (originX != 0 || originY != 0 || cornerX != 0 || cornerY != 0))
					{
						// Same scale computation as in StylePaletteShower.run: the placed size as
						// a rounded percentage of the icon's natural size.
						int dx = cornerX - originX;
						int dy = cornerY - originY;

						int width2 = bkgrIcon.getIconWidth();
						int height2 = bkgrIcon.getIconHeight();

						scaleX = (int)((dx * 100.0 / width2) + 0.5);
						scaleY = (int)((dy * 100.0 / height2) + 0.5);
					}

					_stylePalette.setMapPanel(
						bkgrColor,
						bkgrIcon,
						bkgrDrawMode,
						originX,
						originY,
						scaleX,
						scaleY,
						width,
						height);
				}

				showValidPanel();
			}
		}
	}
	
	/**
	 * Each call creates a new FolderFetcher and keeps the latest one in _folderFetcher.
	 */
	public FolderFetcher getFolderFetcher()
	{
		_folderFetcher = new FolderFetcher(_core, this);
		return _folderFetcher;
	}
	
	/**
	 * Turns one palette change to the map background into an add or remove styles event on the map
	 * entity. attribute is a key suffix that gets the "nlk.base.graphicalconceptmap." prefix
	 * unless it already has it. A few pseudo attributes for repositioning, origin and scaling
	 * compute image corners instead. aid becomes the event's action id.
	 */
	protected void setMapAttribute (Object attribute, Object obj, ObjectId aid)
	{
		if (attribute == null || _currentCMap == null)
			return;
			
		String key = "nlk.base.graphicalconceptmap." + attribute;
		if ((attribute instanceof String) && ((String) attribute).startsWith("nlk.base.graphicalconceptmap."))
			key = (String) attribute;
		
		StyleSheet ss = new StyleSheet();
		
		CMapModifyEntityStylesEvt csevt = null;
		
		// When the map has no style sheet yet, a remove event with an empty sheet is prepared. It
		// is posted only if no branch below builds an event of its own.
		if (_currentCMap.getGraphicalConceptMapRef().getStyleSheet() == null)
		{
		   csevt = new CMapRemoveStylesEvt (this);
		   csevt._styles = ss;
		   csevt._ge = _currentCMap.getGraphicalConceptMapRef();
		   csevt._cmapComp = _currentCMap;
		}
		
		// "manualReposition" toggles background repositioning. While repositioning is on, an
		// accept item is posted to a reposition popup to end it; otherwise the
		// Format/Background/Reposition window item is posted to start it. No style event is sent.
		if (attribute.toString().equalsIgnoreCase ("background.bitmap.manualReposition"))
		{
			if (_currentCMap.bRepositioningBackground)
			{
				// Create a core popup declaring that we wish to end background reposition sequence.

				CorePopup pop = new CorePopup (_core, _currentCMap.getContainingCoreWnd(), _currentCMap.getContainingCoreView(),
					"CMapWndRepositionBackgroundPopup", _currentCMap);
				MenuItemChosenEvt evt = new MenuItemChosenEvt ("AcceptBGPosChanges", pop);
				try
				{
					_core.postPopupMenuItemEvt(pop, "AcceptBGPosChanges", evt);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Create a window menu declaring that we wish to begin background reposition sequence.

				MenuItemChosenEvt evt = new MenuItemChosenEvt ("Format/Background/Reposition", _currentCMap.getContainingCoreWnd());
				try
				{
					_core.postWndMenuItemEvt ((CoreWnd) evt.menuContainer, "Format/Background/Reposition", evt);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return;
		}

		if (attribute.toString().equalsIgnoreCase ("background.bitmap.origin"))
		{
			// The new origin keeps the current image size. For example, origin (10,20) with a 300
			// by 200 image gives corners x2 = 310 and y2 = 220.
			Point point = (Point) obj;
			Rectangle2D.Double r = _currentCMap.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMap.getDrawingContext());
			
			int x1 = point.x;
			int y1 = point.y;
			int x2 = (int)(x1 + r.width);
			int y2 = (int)(y1 + r.height);
			
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
			
			csevt = new CMapAddStylesEvt (this);
			csevt._styles = ss;
			csevt._ge = _currentCMap.getGraphicalConceptMapRef();
			csevt._cmapComp = _currentCMap;
			csevt._bModifyDefault = false;
		}
		else if (attribute.toString().equalsIgnoreCase ("background.bitmap.ScaleHV"))
		{
			// d holds horizontal and vertical scale percentages. The far corner is the current
			// origin plus the icon's natural size times the scale, so a 200-pixel icon at 150%
			// starting at x 40 puts x2 at 340. Nothing happens without a background image.
			Dimension d = (Dimension) obj;
			Icon i = (Icon) _currentCMap.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap");
			if (i == null)
			{
				return;
			}
			
			Rectangle2D.Double r = _currentCMap.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMap.getDrawingContext());

			int x2 = (int)(r.x + i.getIconWidth() * (d.width / 100.0));
			int y2 = (int)(r.y + i.getIconHeight() * (d.height / 100.0));

			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer((int)r.x));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer((int)r.y));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));

			csevt = new CMapAddStylesEvt (this);
			csevt._styles = ss;
			csevt._ge = _currentCMap.getGraphicalConceptMapRef();
			csevt._cmapComp = _currentCMap;
			csevt._bModifyDefault = false;
		}
		else if (attribute.toString().equalsIgnoreCase ("background.bitmap.centerOnNodes")
			||
			attribute.toString().equalsIgnoreCase ("background.bitmap.scaleToNodes"))
		{
			// Centres the image on the map content. centerOnNodes keeps the scale in d.
			// scaleToNodes stretches the image to the content bounds and writes the rounded
			// percentages back into the caller's Dimension, so content 400 wide on a 200-pixel
			// icon gives 400*100/200 + 0.5, which truncates to 200.
			Dimension d = (Dimension) obj;
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
			double width = 0.0;
			double height = 0.0;
			Icon i = (Icon) _currentCMap.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap");
			if (i == null)
			{
				return;
			}
			
			Rectangle2D.Double r = _currentCMap.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMap.getDrawingContext());
			Rectangle2D.Double nr = _currentCMap.getGraphicalConceptMapRef().getMapContentBounds2D(_currentCMap.getDrawingContext());
			
			if (attribute.toString().equalsIgnoreCase ("background.bitmap.ScaleHV"))
			{
				width = i.getIconWidth() * (d.width / 100.0);
				height = i.getIconHeight() * (d.height / 100.0);
			}
			else if (attribute.toString().equalsIgnoreCase ("background.bitmap.centerOnNodes"))
			{
				r = nr;
				width = i.getIconWidth() * (d.width / 100.0);
				height = i.getIconHeight() * (d.height / 100.0);
			}
			else if (attribute.toString().equalsIgnoreCase ("background.bitmap.scaleToNodes"))
			{
				r = nr;
				if (r != null)
				{
					width = r.getWidth();
					height = r.getHeight();
					
					d.width = (int)((width * 100.0 / i.getIconWidth()) + 0.5);
					d.height = (int)((height * 100.0 / i.getIconHeight()) + 0.5);
				}
			}
			
			if (r != null)
			{
				// The corners are the centre minus half the size: content centred at x 500 with a
				// width of 300 gives x1 = 350 and x2 = 650.
				x1 = (int) (r.getCenterX() - width / 2.0);
				y1 = (int) (r.getCenterY() - height / 2.0);
				x2 = (int) (x1 + width);
				y2 = (int) (y1 + height);

				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));

				csevt = new CMapAddStylesEvt (this);
				csevt._styles = ss;
				csevt._ge = _currentCMap.getGraphicalConceptMapRef();
				csevt._cmapComp = _currentCMap;
				csevt._bModifyDefault = false;
				// Marked so that handleStylesModified does not skip this change, even though this
				// module posted it.
				csevt.putTrans("StyleSheetMod_DoNotIgnore", Boolean.TRUE);
			}
		}
		else if (obj == null)
		{
			// A null value removes the key: the sheet lists the key with the value "false", sent
			// in a remove event.
			ss.put(key, "false");
			csevt = new CMapRemoveStylesEvt (this);
			csevt._styles = ss;
			csevt._ge = _currentCMap.getGraphicalConceptMapRef();
			csevt._cmapComp = _currentCMap;
		}
		else
		{
			// Setting a new background image also sets its corners from the origin plus the icon
			// size. ss is new and empty, so the origin reads back as 0,0, and a 120 by 80 image
			// spans 0,0 to 120,80.
			if ((attribute instanceof String) && ((String)attribute).equalsIgnoreCase("background.bitmap"))
			{
				Icon i = (Icon)obj;
				
				Integer iOriginX = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				int originX = (iOriginX != null) ? iOriginX.intValue() : 0;
				Integer iOriginY = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				int originY = (iOriginY != null) ? iOriginY.intValue() : 0;
				
				int cornerX = originX + i.getIconWidth();
				int cornerY = originY + i.getIconHeight();

				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(originX));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(originY));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(cornerX));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(cornerY));
			}
			
			ss.put (key, obj);
			csevt = new CMapAddStylesEvt (this);
			csevt._styles = ss;
			csevt._ge = _currentCMap.getGraphicalConceptMapRef();
			csevt._cmapComp = _currentCMap;
			csevt._bModifyDefault = false;
		}
		if (csevt != null)
		{
			// While the background is being repositioned, the event gets the ignore action id
			// instead of aid.
			if (csevt._cmapComp.bRepositioningBackground)
				csevt._actionId = CMapEvt.ignoreActionId;
			else
				csevt._actionId = aid;
			
			try
			{
				_core.postModuleEvt (csevt);
			}
			catch (Exception e)
			{
				System.out.println ("Stack trace in StyleSheetMod::setMapAttribute()");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Overload that lets the three-argument form create a fresh action id.
	 */
	protected void setSelectedEntitiesAttribute (Object attribute, Object obj)
	{
		setSelectedEntitiesAttribute(attribute, obj, null);
	}

	/**
	 * Applies one attribute to each selected entity separately. The key gets the entity kind's
	 * prefix, so "font.size" on a concept becomes "nlk.base.graphicalconcept.font.size". It is
	 * used only if it is among that entity's style keys. The map, and entities of other kinds, are
	 * skipped. All events share one action id.
	 */
	protected void setSelectedEntitiesAttribute (Object attribute, Object obj, ObjectId aid)
	{
		GraphicalEntity ge = null;
		
		if (aid == null) aid = new ObjectId();
		
		if (_currentCMap != null)
		{
			// Set the attribute for all selected entities.
			
			Enumeration en = _currentCMap.getSelectedGraphicalEntitys();
			// Moves keyboard focus to the map component before the events are posted.
			_currentCMap.requestFocus();

			while (en.hasMoreElements())
			{
				ge = (GraphicalEntity) en.nextElement();
				if (ge instanceof GraphicalConceptMap) continue;

				StyleSheet ss = new StyleSheet();
				String key = null;

			if (ge instanceof GraphicalConcept)
				key = "nlk.base.graphicalconcept." + attribute;
			else if (ge instanceof GraphicalLinkingPhrase)
				key = "nlk.base.graphicallinkingphrase." + attribute;
			else if (ge instanceof GraphicalConnection)
				key = "nlk.base.graphicalconnection." + attribute;

				// make sure this is a valid key, for the object the key is coming from
				boolean isValid = false;
				String[] keyFlags = ge.getStyleSheetKeys();
				if (key != null)
				{
					for (int keyIndex = 0; keyIndex < keyFlags.length; keyIndex++)
					{
						if( key.equals( keyFlags[keyIndex]) )
						{
							isValid = true;
						}
					}
				}
				if( !isValid )
					continue;

				CMapModifyEntityStylesEvt csevt;
				
				if (obj == null)
				{
					// Removal works as in setMapAttribute: the key is listed with the value
					// "false" in a remove event.
					ss.put(key, "false");
					csevt = new CMapRemoveStylesEvt (this);
				}
				else
				{
					ss.put(key, obj);
					csevt = new CMapAddStylesEvt (this);
				}
				
				// Background image keys leave the default style alone and are marked so that
				// handleStylesModified processes them, although this module posted them.
				if (key.indexOf("background.bitmap") != -1)
				{
					System.out.println ("     - Ignored for default.");
					csevt._bModifyDefault = false;
					csevt.putTrans("StyleSheetMod_DoNotIgnore", Boolean.TRUE);
				}
				csevt._actionId = aid;
				csevt._styles = ss;
				csevt._ge = ge;
				csevt._cmapComp = _currentCMap;
				
				if (csevt != null)
				{
					try
					{
						_core.postModuleEvt (csevt);
					}
					catch (Exception e)
					{
						System.out.println ("Stack trace in StyleSheetMod::setMapAttribute()");
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Merges one entity's style values into the intersection table. Keys are cut to the part after
	 * the entity kind, so concepts, phrases and connections share entries. For example,
	 * "nlk.base.graphicalconcept.font.size" loses the 9-character "nlk.base." and then
	 * "graphicalconcept." to leave "font.size". A value that differs from the stored one becomes
	 * UndefinedStyle, which later entities cannot replace.
	 */
	private void addStyles (GraphicalEntity ge, Hashtable hmListForIntersect)
	{
		if (_currentCMap == null) return;
		StyleSheet ss = ge.getStyleSheet();
		
		if (ss == null)
			return;

		String[] keys = ge.getStyleSheetKeys();
		
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			// Each value is resolved through the map's drawing context with the entity's sheet. An
			// unresolved value is stored as UndefinedStyle.
			Object obj = _currentCMap.getDrawingContext().get(key, ss);
			if( null == obj )
				obj = new UndefinedStyle();
			
			key = key.substring(9);
			key = key.substring(key.indexOf('.') + 1);
			
			Object objInList = hmListForIntersect.get(key);
			if (objInList == null)
				hmListForIntersect.put (key, obj);
			else
			{
				if (!(objInList instanceof UndefinedStyle))
				{
					if (0 != styleCompare(obj, objInList))
					{
						hmListForIntersect.put(key, new UndefinedStyle());
					}
				}
			}
		}
	}
	
	/**
	 * Marker value meaning that the selection has no single value for a key.
	 */
	public class UndefinedStyle
	{}
	
	/**
	 * Returns 0 for equal values and 1 for different ones. Integers, Booleans, colours and insets
	 * compare by value, with colours and insets compared by their text form. Any ResourceInfo
	 * counts as equal, and other types use equals. Both values are expected to share a type, as
	 * values read under one key do.
	 */
	private int styleCompare (Object obj0, Object obj1)
	{
		if (obj0 == null && obj1 == null)
			return 0;
		if (obj0 == null || obj1 == null)
			return 1;
			
		if (obj0 instanceof Integer)
		{
			if (( (Integer) obj0).intValue() == ( (Integer) obj1).intValue())
				return 0;
		}
		else
			if (obj0 instanceof Boolean)
		{
			if (( (Boolean) obj0).booleanValue() == ( (Boolean) obj1).booleanValue())
				return 0;
		}
		else
			if (obj0 instanceof ExtColor)
		{
			ExtColor col0 = (ExtColor) obj0;
			ExtColor col1 = (ExtColor) obj1;
			if (col0.toString().equals(col1.toString()))
				return 0;
		}
		else
			if (obj0 instanceof ExtInsets)
		{
			ExtInsets ins0 = (ExtInsets) obj0;
			ExtInsets ins1 = (ExtInsets) obj1;
			if (ins0.toString().equals(ins1.toString()))
				return 0;
		}
		else if (obj0 instanceof ResourceInfo) // take care of anchors
			return 0;
			
		else if (obj0.equals(obj1))
			return 0;
			
		return 1;
	}
	
	/**
	 * Loads the image of the given resource through the resource manager.
	 */
	public ExtIcon getImage(ResourceInfo ri)
	{
		try{
		// The resource reader is requested with guest credentials, and the call blocks until the
		// single GetResourceReaderRepEvt reply arrives. BMP, TIFF and PICT resources go through
		// Jimi conversion; all others load directly from the returned URL. Any failure returns
		// null.
		EventSynchronizer sync = new EventSynchronizer(this._core, this);
		GetResourceReaderEvt evt =
		    new GetResourceReaderEvt(
			    this,
			    ri.getCachedServerId(),
			    ri.getCachedProjectId(),
			    ri.getResourceId(),
			    "guest",
			    "guest",
			    (ObjectId) null);
		sync.reset();
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent( new GetResourceReaderRepEvt());
		sync.setNrExpectedReplies( 1 );
		sync.setTimeout( -1 );
        sync.go(0L, 18);
		        
        GetResourceReaderRepEvt rsp = (GetResourceReaderRepEvt)sync.getReplyEvent();
        
        String type = ri.getResourceMIMETypeRef().toString();
        URL  url;
        if (type.equalsIgnoreCase("image/x-bmp"))
        {
			url = rsp._resourceReader.getURLToResource();
			return getImage(url, "image/bmp");
        	
        }
        else if(type.equalsIgnoreCase("image/tiff"))
        {
		    url = rsp._resourceReader.getURLToResource();
			return getImage(url, "image/tiff");
        }
        else if (type.equalsIgnoreCase("image/pict"))
		{
			url = rsp._resourceReader.getURLToResource();
			return getImage(url, "image/pict");
        }
		else
		{
			url = rsp._resourceReader.getURLToResource();
			return getImage(url);
		}
        
		} catch (NullPointerException ex)
		{
			ex.printStackTrace();
			return null;
		} catch (Exception ex){
			ex.printStackTrace();
			return null;			
		}
	}

	
	/**
	 * Returns null when ImageLoader yields no bytes for the URL.
	 */
	public ExtIcon getImage(URL url)
	{
		byte[] b = ImageLoader.returnImageData(url);
		if (b != null) 
			return new ExtIcon(b);
			
		else return null;
	}
	
	/**
	 * Decodes the bytes with Jimi for the given type, then re-encodes them as JPEG at quality 80
	 * into "temp.jpg" in the working directory, or at the file system root when none is set. The
	 * icon is then loaded back from that file. Every call reuses the same file name.
	 */
	public ExtIcon getImage(URL url, String type)
	{
		byte[] imagedata = ImageLoader.returnImageData(url);
		
		if (imagedata == null)return null;
	
		Image image = null;
		try{
		image = Jimi.getImage(new ByteArrayInputStream(imagedata),type);
		
		String imageHome = File.separator+"temp.jpg";
		if (this._workingDir != null)
		{
			imageHome = this._workingDir+File.separator+"temp.jpg";
		}
	
	  JimiWriter jw = Jimi.createJimiWriter(imageHome);
	  JPGOptions jpgo = new JPGOptions();
	  jpgo.setQuality(80);
	  jw.setOptions(jpgo);
	  jw.setSource(image);
	  jw.putImage(imageHome);
	  
	  // now get the url of the file
	  String imageUrlStr = "file:/"+imageHome;
	  // The file URL is built by prefixing "file:/" to the path, then adjusted by URLModifier
	  // before loading.
	  URL tmpURL = new URL(imageUrlStr);
		
		return this.getImage(URLModifier.fixResourceURL(tmpURL));

		}catch (Exception ex){ex.printStackTrace(); return null;}
		
	}

	/**
	 * Gathers the styles common to the selection, like createNewStyleSheet, but without its
	 * clean-up of background and map keys.
	 */
	public StyleSheet copyStyleSheet() throws Exception
	{
		Enumeration en = _currentCMap.getSelectedGraphicalEntitys();
		GraphicalEntity ge = null;
		StyleSheet ss = new StyleSheet();
		Vector list = new Vector();

		while (en.hasMoreElements())
		{
			ge = (GraphicalEntity) en.nextElement();
			if (ge != null)
				addStyles (ge, ss, list);
		}
		return ss;
	}
	
	public StyleSheet createNewStyleSheet()
	{
        return createNewStyleSheet(false);
	}
	
	/**
	 * Builds one sheet from the styles shared by all selected entities. The connection line style
	 * is listed as excluded from the start, so it is never copied. A background bitmap is kept
	 * only together with its draw mode. Map keys are stripped, and the map's own keys are added
	 * back only when bIncludeMapStyles is true.
	 */
	public StyleSheet createNewStyleSheet(boolean bIncludeMapStyles)
	{
		Enumeration en = _currentCMap.getSelectedGraphicalEntitys();
		GraphicalEntity ge = null;
		StyleSheet ss = new StyleSheet();
		Vector list = new Vector();

		list.addElement("nlk.base.graphicalconnection.line.style");

		while (en.hasMoreElements())
		{
			ge = (GraphicalEntity) en.nextElement();
			if (ge != null)
				addStyles (ge, ss, list);
		}
		// Fix up the background bitmap references, to conform with
		// how they are stored in a style sheet.
		Object background, backgroundLinkingPhrase;
		Object mode, modeLinkingPhrase;

		background = ss.get("nlk.base.graphicalconcept.background.bitmap");
		mode = ss.get("nlk.base.graphicalconcept.background.bitmap.draw_mode");
		// A bitmap without its draw mode, or a draw mode without its bitmap, is dropped as a pair.
		if (background == null || mode == null)
		{
			ss.remove("nlk.base.graphicalconcept.background.bitmap");
			ss.remove("nlk.base.graphicalconcept.background.bitmap.draw_mode");
		}

		backgroundLinkingPhrase = ss.get("nlk.base.graphicallinkingphrase.background.bitmap");
		modeLinkingPhrase = ss.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
		if (backgroundLinkingPhrase == null || modeLinkingPhrase == null)
		{
			ss.remove("nlk.base.graphicallinkingphrase.background.bitmap");
			ss.remove("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
		}
		
		Enumeration mapKeys = ss.getAllKeysStartingWith("nlk.base.graphicalconceptmap.");
		while (mapKeys.hasMoreElements())
		{
			String key = (String)mapKeys.nextElement();
			ss.remove(key);
		}
		
		// Copy map styles, if appropriate.
		
		StyleSheet mapStyleSheet = _currentCMap.getGraphicalConceptMapRef().getStyleSheet();
		if (bIncludeMapStyles && mapStyleSheet != null)
		{
			mapKeys = mapStyleSheet.getAllKeysStartingWith("nlk.base.graphicalconceptmap.");
			while (mapKeys.hasMoreElements())
			{
				String key = (String)mapKeys.nextElement();
				ss.put(key, mapStyleSheet.get(key));
			}
		}
		
		return ss;
	}
	
	/**
	 * Merges one entity's own sheet into ss. A key defined on the entity is added when ss lacks it
	 * or holds the same value; a conflicting value removes the key and lists it so no later entity
	 * can add it back. An entity without a background bitmap lists that key, so a bitmap survives
	 * only when no concept (or phrase) in the selection lacks one.
	 */
	private void addStyles (GraphicalEntity ge, StyleSheet ss, Vector list)
	{
		StyleSheet s = ge.getStyleSheet();
		if( s == null )
			return;
		Object obj;
		Object ambiguous;

		// If this entity has no background bitmap, mark the bitmap key as ambiguous.
		if(  (ge instanceof GraphicalConcept) && (null == s.get("nlk.base.graphicalconcept.background.bitmap")) )
		{
			ss.remove("nlk.base.graphicalconcept.background.bitmap");
			list.addElement("nlk.base.graphicalconcept.background.bitmap");
		}
		else if( (ge instanceof GraphicalLinkingPhrase) && (null == s.get("nlk.base.graphicallinkingphrase.background.bitmap")) )
		{
			ss.remove("nlk.base.graphicallinkingphrase.background.bitmap");
			list.addElement("nlk.base.graphicallinkingphrase.background.bitmap");
		}

		// First has to get all keys present.
		String[] keys = ge.getStyleSheetKeys();

		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			obj = ss.get(key);
			ambiguous = s.get(key);
			// Only include a style that is defined on this entity and not yet marked as ambiguous;
			// a conflicting value marks the key as ambiguous.
			if( ambiguous != null && !list.contains( key ) )
			{
				if (obj == null || same(obj, ambiguous))
					ss.put(key, ambiguous);
				else
				{
					ss.put(key, ambiguous);
					ss.remove(key);
					list.addElement(key);
				}
			}
		}

		// Each kind of entity seen sets its bit in the static StyleSheet._flags: 2 for linking
		// phrases, 1 for concepts, 4 for connections and 8 for the map.
		if (ge instanceof GraphicalLinkingPhrase)
		{
			StyleSheet._flags |= 2;
		}

		if (ge instanceof GraphicalConcept)
		{
			StyleSheet._flags |= 1;
		}

		if (ge instanceof GraphicalConnection)
		{
			StyleSheet._flags |= 4;
		}
		
		if (ge instanceof GraphicalConceptMap)
		{
			StyleSheet._flags |= 8;
		}
	}
	
	/**
	 * Value equality for Strings, Integers, colours and insets, with the last two compared by
	 * their text form. Any other type is reported as different.
	 */
	private boolean same(Object obj0, Object obj1)
	{
		if (obj0 instanceof String)
		{
			if( ( (String) obj0 ).equals( (String) obj1) )
				return true;
		}

		else if (obj0 instanceof Integer)
		{
			if (obj0.equals( obj1) )
				return true;
		}

		else if (obj0 instanceof ExtColor)
		{
			ExtColor col0 = (ExtColor) obj0;
			ExtColor col1 = (ExtColor) obj1;
			if (col0.toString().equals(col1.toString()))
				return true;
			
		}	
  
 		else if (obj0 instanceof ExtInsets)
 		{
			ExtInsets ins0 = (ExtInsets) obj0;
			ExtInsets ins1 = (ExtInsets) obj1;
			if (ins0.toString().equals(ins1.toString()))
				return true;
		}
		return false;
	}
	
	/**
	 * Maps an entity to the type name used by style sheets; the map itself maps to
	 * "GraphicalBackground".
	 */
	public String getType (GraphicalEntity ge)
	{
		if (ge instanceof GraphicalConcept)
			return "GraphicalConcept";
		if (ge instanceof GraphicalConnection)
			return "GraphicalConnection";	
		if (ge instanceof GraphicalLinkingPhrase)
			return "GraphicalLinkingPhrase";
		if (ge instanceof GraphicalConceptMap)
			return "GraphicalBackground";
		return null;
	}
	
	/**
	 * Returns null when a cut style of the same type has equal values, after giving that style to
	 * ge. Otherwise it builds an id from the type without its 9-character "Graphical" prefix plus
	 * a counter that starts at 1 and grows per cut style of that type: "Concept2" when one such
	 * style exists. The trailing counter changes until neither group has the name.
	 */
	public String getSSName (GraphicalEntity ge, StyleSheet ss, Vector cutObjects,
							 StyleSheetGroup ssgDest1, StyleSheetGroup ssgDest2)
	{
		int idIndex = 1;
		
		String id = new String();
		
		if (cutObjects != null)
		{
			for (Enumeration e = cutObjects.elements(); e.hasMoreElements(); )
			{
				StyleSheet ss0 = ( (StyleSheet) e.nextElement());
				if (ss0.getType().equalsIgnoreCase(ss.getType()))
				{
					idIndex++;
					if (styleSheetCompare(ss0, ss))
					{
						ge.setStyleSheet(ss0);
						id = null;
						break;
					}
				}
			}
		}
			
		if (id != null)
		{
			id = ss.getType().substring(9) + idIndex;
			while (nameIsOnList(id, ssgDest1, ssgDest2))
				id = id.substring(0, id.length() - 1) + (idIndex++);
		}
		return id;		
	}
	
	/**
	 * Renames ss to a name not used in the given groups by appending "(1)", "(2)" and so on to its
	 * original name: if "Blue" and "Blue(1)" exist, it becomes "Blue(2)". Returns true when ss
	 * itself is already in a group, or when adding it to ssgDest2 fails as a duplicate, optionally
	 * telling the user. Returns false after adding it to ssgDest2, or when ssgDest2 is null. Only
	 * ssgDest2 receives the style.
	 */
	public boolean compareNameAndObject (StyleSheet ss, StyleSheetGroup ssgDest, StyleSheetGroup ssgDest2, boolean bAlertUserOnDuplicate)
	{
		String name = ss.getName();

		if (ssgDest != null)
		{
			int index = 0;
			boolean incName = true;

			while (incName)
			{
				index++;
				incName = false;
			
				for (Enumeration e = ssgDest.getAllStyleSheets(); e.hasMoreElements(); )
				{
					StyleSheet ss0 = ( (StyleSheet) e.nextElement());
					boolean sameName = name.equalsIgnoreCase(ss0.getName());
					if (sameName)
					{
						if (ss0 == ss)
						{
							System.out.println("");
							System.out.println (
								"***>>> Duplicate StyleSheet in Group");
							System.out.println("");
							return true;
						}
						else
						{
							name = ss.getName() + "(" + index + ")";
							incName = true;
							break;
						}
					}
				}
			}
			
			ss.setName(name);
		}
		
		if (ssgDest2 == null)
			return false;
			
		int index = 0;
		boolean incName = true;

		while (incName)
		{
			index++;
			incName = false;
		
			for (Enumeration e = ssgDest2.getAllStyleSheets(); e.hasMoreElements(); )
			{
				StyleSheet ss0 = ( (StyleSheet) e.nextElement());
				boolean sameName = name.equalsIgnoreCase(ss0.getName());
				if (sameName)
				{
					if (ss0 == ss)
					{
						System.out.println("");
						System.out.println (
							"***>>> Duplicate StyleSheet in Group");
						System.out.println("");
						return true;
					}
					else
					{
						name = ss.getName() + "(" + index + ")";
						incName = true;
						break;
					}
				}
			}
		}
		
		ss.setName (name);
		
		try {
			ssgDest2.addStyleSheet("", ss);
			return false;
		}
		catch (DuplicateElementXcp dex)
		{
			System.out.println("");
			System.out.println (
				"***>>> Duplicate StyleSheet in Group");
			System.out.println("");

			if (bAlertUserOnDuplicate)
			{
				CoreOptionPane popup = new CoreOptionPane ("Add Error",
					"You already have the style sheet " + ss.getName() + " in the Style Group " + ssgDest2.getName(), 0);
				popup.showMessage();
			}
		}
		
		return true;
	}

	/**
	 * Case-insensitive name check against both groups; a null group is skipped.
	 */
	public boolean nameIsOnList (String newID, StyleSheetGroup ssg1, StyleSheetGroup ssg2)
	{
		if (ssg1 != null)
			for (Enumeration e = ssg1.getAllStyleSheets(); e.hasMoreElements();)
			{
				StyleSheet ss = ( (StyleSheet) e.nextElement());
				if (newID.equalsIgnoreCase(ss.getName()))
				{
					return true;
				}
			}
			
		if (ssg2 == null) return false;
		
		for (Enumeration e = ssg2.getAllStyleSheets(); e.hasMoreElements();)
		{
			StyleSheet ss = ( (StyleSheet) e.nextElement());
			if (newID.equalsIgnoreCase(ss.getName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True when every key of ss0 has an equal value in ss1. Keys found only in ss1 are not
	 * examined.
	 */
	public boolean styleSheetCompare(StyleSheet ss0, StyleSheet ss1)
	{
		Enumeration e = ss0.getAllKeys();
		while (e.hasMoreElements())
		{
			String key = (String) (e.nextElement());
			if( 1 == styleCompare(ss0.get(key), ss1.get(key)) )
				return false;
		}
		return true;
	}
		
	/**
	 * Posts one add-styles event per selected entity, all sharing one action id.
	 */
	public void applyStyle (StyleSheet ss)
	{
		if (_currentCMap == null) return;

		// Apply the styles to the entities.

		Enumeration en;
		ObjectId aid = new ObjectId();

		en = _currentCMap.getSelectedGraphicalEntitys();
	   
		while (en.hasMoreElements())
			fireStyleEvent( (GraphicalEntity) en.nextElement(), ss, aid);
	}

	public void applyStyle (StyleSheet ss, GraphicalEntity ge)
	{
		if (_currentCMap == null) return;

	   // Apply the styles to the given entity.

	   fireStyleEvent(ge, ss, new ObjectId() );
	}
	
	/**
	 * Applies a group by picking, for each selected entity, the group's style for its class name.
	 * getClass().toString() gives "class nlk.base.GraphicalConcept", and substring(15) drops
	 * "class nlk.base." to leave "GraphicalConcept". The group's "GraphicalBackground" style, if
	 * any, goes to the map. fireStyleEvent skips entities with no matching style.
	 */
	public void applyStyleGroup (StyleSheetGroup ssGroup)
	{
		if (_currentCMap == null) return;
		
		ObjectId aid = new ObjectId();
		Enumeration e = _currentCMap.getSelectedGraphicalEntitys();
		GraphicalEntity ge = null;
		StyleSheet ss = null;
		while (e.hasMoreElements())
		{
			ge = ( (GraphicalEntity) e.nextElement());
			ss = (ssGroup.getStyleSheetByType (ge.getClass().toString().substring (15)));
			fireStyleEvent (ge, ss, aid);
		}
		ss = ssGroup.getStyleSheetByType ("GraphicalBackground");
		if (ss != null)
			fireStyleEvent (getCurrentGraphicalConceptMap(), ss, aid);
	}

	public void fireStyleEvent (GraphicalEntity ge, StyleSheet ss, ObjectId aid)
	{
		fireStyleEvent(ge, ss, aid, false);
	}
	
	/**
	 * Posts an add-styles event for one entity. bReplace sets _bReplaceAll, which the template
	 * code uses to override all of an entity's styles. A null style or entity does nothing, and
	 * posting errors are only printed.
	 */
	public void fireStyleEvent (GraphicalEntity ge, StyleSheet ss, ObjectId aid, boolean bReplace)
	{
		if (ss == null || ge == null) return;

		CMapAddStylesEvt mod = null;
		
		mod = new CMapAddStylesEvt (this);
		mod._actionId = aid;
		mod._styles = ss;
		mod._ge = ge;
		mod._bReplaceAll = bReplace;
		mod._cmapComp = _currentCMap;

		// Fire the event.

		try
		{
			_core.postModuleEvt (mod);
		}
		catch (Exception e)
		{
			System.out.println ("Stack trace in SaveStyle::applyStyleGroup()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a copy whose keys are duplicated under the other node kind: a concept style gains
	 * linking-phrase keys, the reverse case gains concept keys, and the type flips.
	 * "nlk.base.graphicalconcept" is 25 characters, so "nlk.base.graphicalconcept.font.size" also
	 * yields "nlk.base.graphicallinkingphrase.font.size". The reverse case drops 32 characters.
	 * The original keys stay in place.
	 */
	public StyleSheet mixStyle(StyleSheet ss)
	{
		Enumeration e;
		String key;
		StyleSheet mixed = new StyleSheet();
		
		try { mixed = (StyleSheet) ss.copyForGUICutCopyPaste(null); }
		catch (CloneXcp cx)
		{
			cx.printStackTrace();
		}
		
		if (mixed.getType().equalsIgnoreCase("GraphicalConcept"))
		{
			e = mixed.getAllKeysStartingWith("nlk.base.graphicalconcept.");
			
			while (e.hasMoreElements())
			{
				key = (String) e.nextElement();
				Object val = mixed.get(key);
				key = "nlk.base.graphicallinkingphrase" + key.substring(25);
				mixed.put(key, val);
			}
			mixed.setType("GraphicalLinkingPhrase");
		}
		else if (mixed.getType().equalsIgnoreCase("GraphicalLinkingPhrase"))
		{
			e = mixed.getAllKeysStartingWith("nlk.base.graphicallinkingphrase.");
			
			while (e.hasMoreElements())
			{
				key = (String) e.nextElement();
				Object val = mixed.get(key);
				key = "nlk.base.graphicalconcept." + key.substring(32);
				mixed.put(key, val);
			}
			mixed.setType("GraphicalConcept");
		}
		
		return mixed;
	}
	
	/**
	 * True when any selected entity's class matches the style's type. substring(6) drops "class "
	 * from "class nlk.base.GraphicalConcept", and the rest is compared, ignoring case, with
	 * "nlk.base." plus the type.
	 */
	public boolean compareStyleTypeEntityClass(StyleSheet ss)
	{
		String type = "nlk.base." + ss.getType();

		Enumeration en = _currentCMap.getSelectedGraphicalEntitys();
		while (en.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			String className = ge.getClass().toString().substring(6);
			if (className.equalsIgnoreCase(type))
				return true;
		}
		
		return false;
	}

	/**
	 * Falls back to the last map when none is current; returns null when neither exists.
	 */
	public GraphicalConceptMap getCurrentGraphicalConceptMap()
	{
		if (_currentCMap != null)
			return _currentCMap.getGraphicalConceptMapRef();
		if (_lastCMap != null)
			return _lastCMap.getGraphicalConceptMapRef();
		return null;
	}
	
	public CMapComponent getCurrentCMapComponent()
	{
		if (_currentCMap != null)
			return _currentCMap;
		return _lastCMap;
	}
	
	/**
	 * Deletes the given tree nodes, and their styles or groups, from the map. Before each removal
	 * the selection moves to the next leaf, or to the previous one at the end. A style directly
	 * under the root is taken from the no-group group, which is migrated from the old name if
	 * needed; any other style comes from its parent node's group. Styles with no name stay in
	 * place.
	 */
	public void removeStyles(Enumeration enumerate)
	{
		GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
		
		while (enumerate.hasMoreElements())
		{
			SSLeaf deleteNode = (SSLeaf) enumerate.nextElement();
			
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) deleteNode.getParent();
			DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) deleteNode;
			
			DefaultMutableTreeNode nextLeaf = nextNode.getNextLeaf();
			if (nextLeaf == null)
				nextLeaf = nextNode.getPreviousLeaf();
			if (nextLeaf != null)
			{
				TreePath tp = new TreePath (nextLeaf.getPath());
				_ssPanel._tree.setSelectionPath (tp);
			}
			
			if (deleteNode._ss != null)
			{
				StyleSheetGroup toDeleteGroup;
				if (parent == _ssPanel._top.getRoot())
				{
					String groupName = NO_GROUPED_STYLE_SHEETS;
					toDeleteGroup = gcm.getStyleSheetGroupByName(groupName);
					// Odd chars are for backwards compatiblity.
					if (toDeleteGroup == null)
					{
						toDeleteGroup = gcm.getStyleSheetGroupByName(NO_GROUPED_STYLE_SHEETS_OLD);
						try
						{
							if( toDeleteGroup == null )
								toDeleteGroup = new StyleSheetGroup();
							else
								gcm.removeStyleSheetGroup( toDeleteGroup );
							toDeleteGroup.setName (groupName);
							gcm.addStyleSheetGroup(toDeleteGroup);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				else
				{
					if (parent == null)
					{
						System.out.println( "the parent has nothing on the drag clipboard");
					}
					toDeleteGroup = ((SSLeaf) (parent))._ssg;
				}
				StyleSheet toDeleteStyle = deleteNode._ss;
				try
				{
					System.out.println("print ss name:" + toDeleteStyle.getName());
					System.out.println("print ssgname:" + toDeleteGroup.getName());
					if (toDeleteStyle.getName() != null)
					{
						toDeleteGroup.removeStyleSheet (toDeleteStyle);
						_ssPanel._model.removeNodeFromParent (deleteNode);
					}
				}
				catch (ItemNotFoundXcp infx)
				{
					infx.printStackTrace();
				}
			}
			else if (deleteNode._ssg != null)
			{
				StyleSheetGroup toDeleteGroup = deleteNode._ssg;
				try
				{
					gcm.removeStyleSheetGroup(toDeleteGroup);
					_ssPanel._model.removeNodeFromParent (deleteNode);
				}
				catch (ItemNotFoundXcp infx)
				{
					infx.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Saves each selected style or group through SaveStyles.saveAs. Nodes that are not SSLeaf are
	 * skipped, and one failure does not stop the others.
	 */
	public void saveStyle()
	{
		TreePath[] tp = _ssPanel._tree.getSelectionPaths();
		SaveStyles save = null;

		if( tp == null )
			return;
		
		for (int i = 0; i < tp.length; i++)
		{
			SSLeaf selected = null;
			try{
				selected = (SSLeaf) (tp[i].getLastPathComponent());
			}catch (Exception ex)
			{
				ex.printStackTrace();
				continue;
			}
			if (selected._ss != null)
			{
				StyleSheet toBeSaved = selected._ss;
				try {  
					 save = new SaveStyles(toBeSaved,this);
					 save.saveAs();
				
				} catch (Exception ex)
				{
					System.out.println("Exception in SaveStyleMod->> can not save the style");
					ex.printStackTrace();
				}
			}
			else if (selected._ssg != null)
			{
				StyleSheetGroup toBeSaved = selected._ssg;
				try {
					save = new SaveStyles(toBeSaved,this);
					save.saveAs();
				}catch (Exception ex)
				{
					System.out.println("Exception in SaveStyleMod->> can not save the styleGroup");
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads an image bundled with this class; prints a message and returns null when the image is
	 * missing.
	 */
	private ExtImageIcon getExtImageIcon(String fileName)
	{
		try
		{
			byte[] b = ImageLoader.getImageAsByteArray(this, fileName);
			return new ExtImageIcon(b);
		}
		catch (ImageNotFoundXcp infx)
		{
			infx.printStackTrace();
			System.out.println("The file was not found for the specified filename");
			return null;
		}
	}
	
	// Style sheet user template management follows.

	/**
	 * Loads the style sheet, if any, from the given template file.
	 */
	public static StyleSheet getStyleSheetFromCXL(File f)
	{
		ConceptMap cmap = getConceptMapFromCXL(f);
		if (cmap == null) return null;
		return getDefaultMergedStyleSheet(cmap);
	}

	/**
	 * Returns a copy of the first graphical map's style. When the map has latest changes, the copy
	 * is of those changes merged with their parents and is named "_Default_"; otherwise it is a
	 * plain copy of the map style. Returns null when the map has no style or copying fails.
	 */
	private static StyleSheet getDefaultMergedStyleSheet(ConceptMap cmap)
	{
		if (cmap == null) return null;

		GraphicalConceptMap gcm = (GraphicalConceptMap)cmap.getGraphicalRepRefs().nextElement();
		StyleSheet ss = gcm.getStyleSheet();
		StyleSheet mergedss = null;
		StyleSheet latestChangesStyleSheet = gcm.getLatestChangesStyleSheet();
		if (ss != null)
		{
			// Merge a copy of the latest style changes with their parent styles, if any.

			if (latestChangesStyleSheet != null)
			{
				try
				{
					mergedss = ((StyleSheet) latestChangesStyleSheet.copyForGUICutCopyPaste(null)).mergeWithParent();
					mergedss.setName("_Default_");
				}
				catch (CloneXcp cx) { cx.printStackTrace(); mergedss = null; }
			}
			else
			{
				try { mergedss = (StyleSheet) ss.copyForGUICutCopyPaste(null); }
				catch (CloneXcp cx) { cx.printStackTrace(); mergedss = null; }
			}
		}
		return mergedss;
	}
	
	/**
	 * Returns null when the file cannot be opened; otherwise returns whatever CXLImporter decodes
	 * from it.
	 */
	public static ConceptMap getConceptMapFromCXL(File f)
	{
		ConceptMap cmap;
		FileInputStream input = null;
		try
		{
			input = new FileInputStream(f);
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		cmap = CXLImporter.getDecodedMap(input);
		return cmap;
	}

	/**
	 * Template files are <working dir>/templates/<name>.cxl, so "Ocean" maps to
	 * templates/Ocean.cxl.
	 */
	protected File getFileForTemplateNamed(String name)
	{
		return new File(_workingDir + File.separator + "templates" + File.separator + name + ".cxl");
	}
	
	/**
	 * Loads the style sheet, if any, from the given template file.
	 */
	public StyleSheet getStyleSheetFromTemplateNamed(String name)
	{
		StyleSheet gss = null;
		
		// A null name means the built-in default style rather than a file.
		if (name == null)
		{
			System.out.println("======>>>>>>>    - The Default Style Sheet");
			return CMapCreationHelper.getDefaultStyleSheet();
		}
		
		File f = getFileForTemplateNamed(name);

		if (f.exists())
		{
			gss = getStyleSheetFromCXL(f);
		}
		return gss;
	}
	
	/**
	 * Applies the style sheet from the given template to the current selection.
	 */
	public void applyStyleTemplate(String name)
	{
		if (_currentCMap == null) return;
		
		StyleSheet ss = getStyleSheetFromTemplateNamed(name);
		if (ss == null)	// There is no template style sheet.
		{
			return;
		}

		// Clear out the name specified in the template file.
		ss.clearName();
		
		// All events share one action id. The map entity receives the whole template, replacing
		// its styles. Every other entity receives only the keys with its kind's prefix, also
		// replacing its current styles. Entities of other kinds receive nothing.
		ObjectId aid = new ObjectId();
		
		Enumeration en = _currentCMap.getSelectedGraphicalEntitys();
		
		// If nothing is selected, then select the background first.
		if (!en.hasMoreElements())
		{
			// With nothing selected, the map background is selected first so the template still
			// applies to it.
			_currentCMap.selectGraphicalEntity(_currentCMap.getGraphicalConceptMapRef());
			en = _currentCMap.getSelectedGraphicalEntitys();
		}
		
		while (en.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity) en.nextElement();
			if (ge instanceof GraphicalConceptMap)
			{
				// Override all styles for the map background when a template is applied.
				fireStyleEvent(ge, ss, aid, true);
			}
			else
			{
				String key = null;
				if (ge instanceof GraphicalConcept)
					key = "nlk.base.graphicalconcept.";
				else if (ge instanceof GraphicalLinkingPhrase)
					key = "nlk.base.graphicallinkingphrase.";
				else if (ge instanceof GraphicalConnection)
					key = "nlk.base.graphicalconnection.";
				
				if (key != null)
				{
					// Only copy the styles that belong to this kind of entity.
				
					Enumeration enKeys = ss.getKeys();
					StyleSheet transientStyleSheet = new StyleSheet();
					while (enKeys.hasMoreElements())
					{
						String theKey = (String) enKeys.nextElement();
						if (theKey.startsWith(key))
						{
							transientStyleSheet.put(theKey, ss.get(theKey));
						}
					}

					// Override all styles for a given conceptual node entity when a template is applied.
					fireStyleEvent(ge, transientStyleSheet, aid, true);
				}
			}
		}

	}
	
	/**
	 * Loads the named template and makes it the default; a name that yields no style is ignored,
	 * because the static overload returns on null.
	 */
	public void setDefaultStyleSheet(String name)
	{
		StyleSheet ss = getStyleSheetFromTemplateNamed(name);
		setDefaultStyleSheet(ss);
	}
	
	/**
	 * Stores ss as the default for new maps, then synchronously rewrites the default-name template
	 * file and its icon. This needs initialize to have set _thisMod and the palette thread to have
	 * set _ssTemplates.
	 */
	public static void setDefaultStyleSheet(StyleSheet ss)
	{
		if (ss == null) return;
		CMapCreationHelper.setDefaultStyleSheet(ss);

		(_thisMod.new TemplateIconRunnable(_i18n.getString("defaultMapStyleName"), ss)).run();
		_thisMod._ssTemplates.updateStyleIcon();

	}
	
	/**
	 * Before the palette exists, the choice is stored in StylePalette's static field; afterwards
	 * the palette applies it directly.
	 */
	public static void setNamedStylesVisible(boolean bShow)
	{
		if (_thisMod == null || _thisMod._stylePalette == null)
			StylePalette.bNamedStylesVisible = bShow;
		else
			_thisMod._stylePalette.setNamedStylesVisible(bShow);
	}

	public static StyleSheetMod getDefaultModule()
	{
		return _thisMod;
	}

	/**
	 * Deletes the named template after the user confirms it.
	 */
	public boolean deleteTemplate(String name)
	{
		String s = _i18n.getString("Templates_Popup_Delete_Text");
		int opt = CoreOptionPane.showMessage(_coreWnd,
			_i18n.getString("Templates_Delete_Confirmation_Dlg_Title"),
			_i18n.getString("Templates_Delete_Confirmation_Dlg_Messgae", new String[] {name}),
			new String[] {s, _i18n.getString("cancelLabel")}, s);
		// Option 0 is the confirming Delete button. The CXL file is deleted, and the name is
		// dropped from the template list and the icon map. Returns whether the template was
		// deleted.
		if (opt == 0)
		{
			File f = getFileForTemplateNamed(name);
			if (f != null && f.exists()) f.delete();
			
			_vTemplates.remove(name);
			_hmTemplateIcons.remove(name);
			return true;
		}
		return false;
	}

	/**
	 * Gets the current map style, if any, and creates
	 * an ImageIcon of the derived thumbnail image.
	 */
	public ImageIcon getCurrentMapSSIcon()
	{
		// Without a current map, returns the cached icon for the default map style name. With one,
		// renders a thumbnail of the current map's merged style.
		if (_currentCMap == null) 
		{
			String defLabel = _i18n.getString("defaultMapStyleName");
			if (defLabel == null)
				return null;
				
			return _hmTemplateIcons.get(defLabel);
		}
		
		// Get the default merged style sheet of the current map.
	
		ConceptMap cmap = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef();
		StyleSheet ss = getDefaultMergedStyleSheet(cmap);
	
		return getImageIconFromSS(ss);
	}
	
	/**
	 * A fixed 150 by 150 sample map with four concepts, one linking phrase and three connections.
	 * It replaces the opening map tag of a style CXL, so thumbnails have content to draw.
	 */
	protected static final String TEMPLATE_MAP_STRUCTURE =
		"<map width=\"150\" height=\"150\">\n" +
		"        <concept-list>\n" +
		"            <concept id=\"1PGQ5J5C0-1SLW92P-1GB\" label=\"Abc\"/>\n" +
		"            <concept id=\"1PGQ5HYQV-1YXSFGG-1F3\" label=\"Abc\"/>\n" +
		"            <concept id=\"1PGQ9KJJS-2403XTM-1ZC\" label=\"\"/>\n" +
		"            <concept id=\"1PGQ5J2T2-13BTRBN-1FG\" label=\"Abc\"/>\n" +
		"        </concept-list>\n" +
		"        <linking-phrase-list>\n" +
		"            <linking-phrase id=\"1PGQ5J2T8-4VG6MF-1FK\" label=\"Abc\"/>\n" +
		"        </linking-phrase-list>\n" +
		"        <connection-list>\n" +
		"            <connection id=\"1PGQ5J2TC-1KT9GQ2-1FP\" from-id=\"1PGQ5HYQV-1YXSFGG-1F3\" to-id=\"1PGQ5J2T8-4VG6MF-1FK\"/>\n" +
		"            <connection id=\"1PGQ5J5C6-1Z2SD4N-1GF\" from-id=\"1PGQ5J2T8-4VG6MF-1FK\" to-id=\"1PGQ5J5C0-1SLW92P-1GB\"/>\n" +
		"            <connection id=\"1PGQ5J2TD-V2QTH8-1FW\" from-id=\"1PGQ5J2T8-4VG6MF-1FK\" to-id=\"1PGQ5J2T2-13BTRBN-1FG\"/>\n" +
		"        </connection-list>\n" +
		"        <concept-appearance-list>\n" +
		"            <concept-appearance id=\"1PGQ5J5C0-1SLW92P-1GB\" x=\"121\" y=\"26\" width=\"38\" height=\"25\"/>\n" +
		"            <concept-appearance id=\"1PGQ5HYQV-1YXSFGG-1F3\" x=\"32\" y=\"26\" width=\"38\" height=\"25\"/>\n" +
		"            <concept-appearance id=\"1PGQ9KJJS-2403XTM-1ZC\" x=\"75\" y=\"75\" width=\"150\" height=\"150\" font-style=\"plain\" font-color=\"255,255,255,0\"\n" +
		"                text-margin=\"0\" background-color=\"255,255,255,0\" border-color=\"255,255,255,0\" border-thickness=\"1\"\n" +
		"                border-shape=\"rectangle\" shadow-color=\"none\" min-width=\"150\" min-height=\"150\" background-image-style=\"not-drawn\"/>\n" +
		"            <concept-appearance id=\"1PGQ5J2T2-13BTRBN-1FG\" x=\"74\" y=\"122\" width=\"38\" height=\"25\"/>\n" +
		"        </concept-appearance-list>\n" +
		"        <linking-phrase-appearance-list>\n" +
		"            <linking-phrase-appearance id=\"1PGQ5J2T8-4VG6MF-1FK\" x=\"74\" y=\"74\" width=\"24\" height=\"11\"/>\n" +
		"        </linking-phrase-appearance-list>\n" +
		"        <connection-appearance-list>\n" +
		"            <connection-appearance id=\"1PGQ5J2TC-1KT9GQ2-1FP\" from-pos=\"center\" to-pos=\"center\"/>\n" +
		"            <connection-appearance id=\"1PGQ5J5C6-1Z2SD4N-1GF\" from-pos=\"center\" to-pos=\"center\"/>\n" +
		"            <connection-appearance id=\"1PGQ5J2TD-V2QTH8-1FW\" from-pos=\"center\" to-pos=\"center\"/>\n" +
		"        </connection-appearance-list>";

	/**
	 * @return If given a style sheet CXL, returns a new CXL text template string with the sample map structure and the given style sheet.
	 */
	public String getTemplateCXLForSSCXL(String cxl)
	{
		// Builds a sample-map CXL by swapping the opening map tag for TEMPLATE_MAP_STRUCTURE and
		// forcing the background image corners to 0,0 and 150,150. A missing attribute is inserted
		// right after "<map-style".
		if (cxl == null) return null;

		// Step 1. Locate "<map" up to first ">"

		String mapTag = "<map>";
		int mapin = cxl.indexOf("<map");
		if (mapin != -1)
		{
			// mapTag covers "<map" up to its first ">", such as <map width="800" height="600">;
			// plain "<map>" is used when none is found. replaceAll then treats mapTag as a regular
			// expression.
			mapTag = cxl.substring(mapin, cxl.indexOf(">", mapin) + 1);
		}

		// Step 2.  Replace the map tag with a pre-defined tag structure.	

		String templateCXL = cxl.replaceAll(mapTag, TEMPLATE_MAP_STRUCTURE);

		// Step 3. Make sure the given CXL has an image-top-left, and 
		// have it set itself to "0,0", and an image-bottom-right of "150, 150".

		int in = templateCXL.indexOf("image-top-left");
		if (in != -1)
		{
			// i lands just past the closing quote of the attribute's value, so
			// image-top-left="10,20" is replaced whole by image-top-left="0,0".
			int i = templateCXL.indexOf("\"", templateCXL.indexOf("\"", in) + 1) + 1;
			templateCXL = templateCXL.substring(0, in) + "image-top-left=\"0,0\"" + templateCXL.substring(i);
		}
		else
		{
			in = templateCXL.indexOf("<map-style");
			// 10 is the length of "<map-style", so the attribute is inserted directly after the
			// tag name.
			if (-1 != in)
			{
				in += 10;
				templateCXL = templateCXL.substring(0, in) + " image-top-left=\"0,0\"" + templateCXL.substring(in);
			}
		}

		in = templateCXL.indexOf("image-bottom-right");
		if (in != -1)
		{
			int i = templateCXL.indexOf("\"", templateCXL.indexOf("\"", in) + 1) + 1;
			templateCXL = templateCXL.substring(0, in) + "image-bottom-right=\"150,150\"" + templateCXL.substring(i);
		}
		else
		{
			in = templateCXL.indexOf("<map-style");
			if (-1 != in)
			{
				in += 10;
				templateCXL = templateCXL.substring(0, in) + " image-bottom-right=\"150,150\"" + templateCXL.substring(in);
			}
		}

		return templateCXL;
	}

	/**
	 * @return If given a style sheet, the method will return a new CXL text template string, using the basic CXL template constructed.
	 */
	public String getTemplateCXLForSS(StyleSheet ss)
	{
		// Temporarily remove the background image and size keys while encoding, and put them back afterwards.
		
		Object oldBackgroundBitmap;
		// Encodes ss as CXL and wraps it in the sample map. The map background image (when it is
		// an ExtIcon), the map width and height, and the concept width and text max width are
		// removed for the encoding and put back afterwards. The thumbnail therefore uses the
		// sample's sizes, and ss ends up with its original keys.
		if (null != (oldBackgroundBitmap = ss.get("nlk.base.graphicalconceptmap.background.bitmap")) && oldBackgroundBitmap instanceof ExtIcon)
		{
			ss.remove("nlk.base.graphicalconceptmap.background.bitmap");
		}
		Object oldWidth = ss.get("nlk.base.graphicalconceptmap.width");
		if (null != oldWidth)
			ss.remove("nlk.base.graphicalconceptmap.width");
		Object oldHeight = ss.get("nlk.base.graphicalconceptmap.height");
		if (null != oldHeight)
			ss.remove("nlk.base.graphicalconceptmap.height");
		Object oldNodeWidth = ss.get("nlk.base.graphicalconcept.width");
		if (null != oldNodeWidth)
			ss.remove("nlk.base.graphicalconcept.width");
		Object oldNodeMaxTextWidth = ss.get("nlk.base.graphicalconcept.text.max.width");
		if (null != oldNodeMaxTextWidth)
			ss.remove("nlk.base.graphicalconcept.text.max.width");

		String ssCXL = null;
		try { ssCXL = CXLExporter.getEncodedStyleSheetAsString(ss); }
		catch (SAXException saxe) { saxe.printStackTrace(); ssCXL = null; }

		if (null != oldBackgroundBitmap)
		{
			ss.put("nlk.base.graphicalconceptmap.background.bitmap", oldBackgroundBitmap);
		}
		if (null != oldWidth)
			ss.put("nlk.base.graphicalconceptmap.width", oldWidth);
		if (null != oldHeight)
			ss.put("nlk.base.graphicalconceptmap.height", oldHeight);
		if (null != oldNodeWidth)
			ss.put("nlk.base.graphicalconcept.width", oldNodeWidth);
		if (null != oldNodeMaxTextWidth)
			ss.put("nlk.base.graphicalconcept.text.max.width", oldNodeMaxTextWidth);

		return getTemplateCXLForSSCXL(ssCXL);
	}

	/**
	 * @return A thumbnail image icon(101x101) for the given style sheet.
	 */
	public ImageIcon getImageIconFromSS(StyleSheet ss)
	{
		// Renders the sample map with ss onto a 101 by 101 ARGB image without headers and footers;
		// returns null if decoding or painting fails.
		int width = 101;
		int height = 101;
		
		String ssCXL = getTemplateCXLForSS(ss);

		ConceptMap cmap = CXLImporter.getDecodedMap(new ByteArrayInputStream(ssCXL.getBytes()));
		if (cmap == null) return null;
		
		BufferedImage bi = null;
		try
		{
			SimpleCMapComp scmc = new SimpleCMapComp((GraphicalConceptMap)cmap.getSelectedGraphicalRepRef());

			scmc.setSize(width, height);
			scmc.drawHeadersAndFooters(false);

			bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			scmc.paint((Graphics2D)bi.getGraphics());
			scmc.cleanUpComputedData();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			bi = null;
		}
				
		if (bi != null)
			return new ImageIcon(bi);

		return null;
	}

	/**
	 * Offers the current map's merged style as a new template, suggesting the map's resource name.
	 */
	public boolean newFromCmap()
	{
		if (_currentCMap == null) return false;
		StyleSheet ss = getDefaultMergedStyleSheet(_currentCMap.getGraphicalConceptMapRef().getConceptMapRef());
		String name = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceName();

		return newTemplateFrom(ss, name);
	}
	
	/**
	 * Asks the user for a template name and stores the given style sheet as a new template.
	 */
	protected boolean newTemplateFrom(StyleSheet ss, String name)
	{
		// Prompts until the user gives a usable, non-reserved name or cancels. A name is usable
		// when a file "<name>.tmp" can be created beside the templates, and the default style name
		// is refused. An existing name, matched ignoring case, needs confirmation, and its file
		// and entries are removed first. The file and thumbnail are then written on a daemon
		// thread, so the method returns before they exist.
		String result = null;
	
		File last = getFileForTemplateNamed("Default");
		boolean bSetAsDefault = false;
		for ( ; true; )
		{
			GetInputStringDialog dialog = new GetInputStringDialog(_coreWnd,
				_i18n.getString("Templates_NewFromCmap_Dialog_Title"),
				null,
				name,
				true);
			dialog.centerOnCoreWnd();
			dialog.setVisible(true);
			
			if (dialog.bCanceled)
				return false;

			result = dialog.value;
			name = result;
			bSetAsDefault = dialog.bSetAsDefault;
			
			// Check that the name is usable as a file name.
			File f = new File(last.getParent(),	result + ".tmp");
			try { f.createNewFile(); } catch (Exception ex) { ex.printStackTrace(); }
			if (!f.exists())
			{
				CoreOptionPane.showMessage(dialog,
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Title"),
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Message"),
					0);
				continue;
			}
			f.delete();
			
			String originalName = duplicateTemplateName(result);
			if (originalName == _i18n.getString("defaultMapStyleName"))
			{
				CoreOptionPane.showMessage(dialog,
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Title"),
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Message"),
					0);
				continue;
			}
			if (originalName != null)
			{
				int opt = CoreOptionPane.showMessage(dialog,
					_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Title"),
					_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Message"),
					new String[] {
						_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Option_No"),
						_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Option_Yes")
					},
					_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Option_No"),
					0);
				// Option 0 is the "No" button, which returns to the prompt; "Yes" replaces the
				// existing template.
				if (opt == 0) continue;
				f = getFileForTemplateNamed(originalName);
				if (f != null && f.exists()) f.delete();
				
				_vTemplates.remove(originalName);
				_hmTemplateIcons.remove(originalName);
			}
			break;
		}
		
		Thread t = new Thread(new TemplateIconRunnable(result, ss, bSetAsDefault));
		t.setDaemon(true);
		t.start();

		return true;
	}
	
	/**
	 * Writes a template file for ss, registers and sorts its name, builds its PNG thumbnail and
	 * caches the icon, then optionally makes ss the default. Errors are printed, and steps already
	 * done remain in effect.
	 */
	public class TemplateIconRunnable implements Runnable
	{
		public String filename;
		public StyleSheet ss;
		public boolean bSetAsDefault = false;
		
		public TemplateIconRunnable(String filename, StyleSheet ss)
		{
			super();
			this.filename = filename;
			this.ss = ss;
		}
		
		public TemplateIconRunnable(String filename, StyleSheet ss, boolean bSetAsDefault)
		{
			super();
			this.filename = filename;
			this.ss = ss;
			this.bSetAsDefault = bSetAsDefault;
		}
		
		public void run()
		{
			File f = getFileForTemplateNamed(filename);

			try
			{
				CXLExporter.writeEncodedStyleSheet(ss, f.getAbsolutePath());

				// The contains check keeps a rewritten template from being listed twice.
				if (!_vTemplates.contains(filename)) 
					_vTemplates.add(filename);
				Collections.sort(_vTemplates);
				
				// Generate the thumbnail in PNG format and reload the
				// template icon.
				
				f = generateTemplateThumbnail(filename);

				if (f != null && f.exists()) 
				{
					ImageIcon ii = new ImageIcon(f.getPath());

					// Flushing the image loaded from this path drops its cached pixels, so the
					// next ImageIcon for the same path reads the new thumbnail.
					if( ii != null )
					{
						// Flush the cached image data before reloading the icon.
						ii.getImage().flush();
						ImageIcon imageicon = new ImageIcon(f.getPath());
						_hmTemplateIcons.put(filename, imageicon );
					}
				}
				// setDefaultStyleSheet also rewrites the default-name template and icon through a
				// nested TemplateIconRunnable.
				if (bSetAsDefault)
					setDefaultStyleSheet(ss);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * @return the PNG thumbnail file generated for the given template name (without extension), or null on failure
	 */
	public File generateTemplateThumbnail(String filename)
	{
		// Reads the template CXL, wraps it in the sample map, and strips the stored map and
		// concept sizes so the sample's own layout applies. It then exports a PNG named after the
		// template beside its CXL. Returns null on any read, decode or export failure.
		File f = getFileForTemplateNamed(filename);
		BufferedReader br = null;
		String content = null;
		try
		{
			br = new BufferedReader(new FileReader(f));
			String temp;
			StringBuffer sb = new StringBuffer();
			while ((temp = br.readLine()) != null)
			{
				sb.append(temp).append("\n");
			}
			content = sb.toString();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try { if (br != null) br.close(); }
			catch (IOException e) {}
		}
		if (content == null) return null;
		
		String template = getTemplateCXLForSSCXL(content);
		
		ConceptMap cmap = CXLImporter.getDecodedMap(new ByteArrayInputStream(template.getBytes()));
		if (cmap == null) return null;

		// Get rid of previously saved size information.

		GraphicalConceptMap gcm = (GraphicalConceptMap)cmap.getGraphicalRepRefs().nextElement();
		StyleSheet ss = gcm.getStyleSheet();
		if (null != ss.get("nlk.base.graphicalconceptmap.width"))
			ss.remove("nlk.base.graphicalconceptmap.width");
		if (null != ss.get("nlk.base.graphicalconceptmap.height"))
			ss.remove("nlk.base.graphicalconceptmap.height");
		
		if (null != ss.get("nlk.base.graphicalconcept.width"))
			ss.remove("nlk.base.graphicalconcept.width");
		if (null != ss.get("nlk.base.graphicalconcept.text.max.width"))
			ss.remove("nlk.base.graphicalconcept.text.max.width");
		
		gcm.setStyleSheet(ss);

		// Now, write the thumbnail out to file system as PNG.

		File retVal = new File(f.getParentFile(), filename + ".png");

		try { SimpleCMapComp.exportMapToImageFile(cmap, retVal.getAbsolutePath(), 100, 0.66, false); }
		catch (Exception ex) { ex.printStackTrace(); return null; }

		return retVal;
	}
	
	/**
	 * Asks the user for a new name and renames the given template and its related files.
	 */
	public boolean renameTemplate(String name)
	{
		// Prompts for a new name with the same checks as newTemplateFrom. Keeping the same name,
		// ignoring case, only applies the set-as-default choice. Otherwise it renames the CXL and
		// every file whose name starts with the old name and a dot, moves the cached icon, and
		// updates the sorted list.
		File f = getFileForTemplateNamed(name);
		if( ( f == null ) || ( f.exists() == false ) )
			return false;

		String result = name;
		File last = null;
		boolean bSetAsDefault = false;
		for (last = f; true; )
		{
			GetInputStringDialog dialog = new GetInputStringDialog(_coreWnd,
				_i18n.getString("Templates_Rename_Dialog_Title"),
				null,
				result,
				true);
			dialog.centerOnCoreWnd();
			dialog.setVisible(true);
			
			if (dialog.bCanceled)
				return false;

			result = dialog.value;
			bSetAsDefault = dialog.bSetAsDefault;
			if( result.equalsIgnoreCase( name ) )
			{
				if (bSetAsDefault)
					setDefaultStyleSheet(result);
				return true;
			}
			File f2 = new File(last.getParent(),	result + ".tmp");
			try { f2.createNewFile(); } catch (Exception ex) { ex.printStackTrace(); }
			if (!f2.exists())
			{
				CoreOptionPane.showMessage(dialog,
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Title"),
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Message"),
					0);
				continue;
			}
			f2.delete();
			
			String originalName = duplicateTemplateName(result);
			if (originalName == _i18n.getString("defaultMapStyleName"))
			{
				CoreOptionPane.showMessage(dialog,
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Title"),
					_i18n.getString("Templates_Invalid_Name_Error_Dlg_Message"),
					0);
				continue;
			}
			if (originalName != null)
			{
				int opt = CoreOptionPane.showMessage(dialog,
					_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Title"),
					_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Message"),
					new String[] {
						_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Option_No"),
						_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Option_Yes")
					},
					_i18n.getString("Templates_Duplicate_Name_Error_Dlg_Option_No"),
					0);
				if (opt == 0) continue;
				File f3 = getFileForTemplateNamed(originalName);
				if (f3 != null && f3.exists()) f3.delete();

				_vTemplates.remove(originalName);
				_hmTemplateIcons.remove(originalName);
			}
			break;
		}

		if (f.renameTo(new File(f.getParentFile(), result + ".cxl")))
		{
			// Renaming "Ocean" to "Sunset" turns "Ocean.png" into "Sunset.png": the suffix is
			// everything after the old name's length. The CXL itself was renamed first.
			String renamedFiles[] = f.getParentFile().list();
			for (int fi = 0; fi < renamedFiles.length; fi++)
				if (renamedFiles[fi].toLowerCase().startsWith(name.toLowerCase() + "."))
				{
					String suffix = renamedFiles[fi].substring(name.length());
					File f2 = new File(f.getParentFile(), result + suffix);
					f = new File(f.getParentFile(), renamedFiles[fi]);
					f.renameTo(f2);
				}

			// Transfer the icon for the old filename to the new filename.

			ImageIcon ii;
			if (null != (ii = _hmTemplateIcons.get(name)))
			{
				_hmTemplateIcons.remove(name);
				_hmTemplateIcons.put(result, ii);
			}

			_vTemplates.remove(name);
			_vTemplates.add(result);
			Collections.sort(_vTemplates);

			if (bSetAsDefault)
				setDefaultStyleSheet(result);
			
			return true;
		}

		return false;
	}

	/**
	 * Returns the stored spelling of an existing template that matches name ignoring case, the
	 * default style name when name is that name, or null.
	 */
	protected String duplicateTemplateName(String name)
	{
		if (name.equalsIgnoreCase(_i18n.getString("defaultMapStyleName")))
			return _i18n.getString("defaultMapStyleName");
		name = name.toLowerCase();
		Iterator i = _vTemplates.iterator();
		while (i.hasNext())
		{
			String s = (String)i.next();
			if (s.toLowerCase().equals(name))
				return s;
		}
		return null;
	}
	
	/**
	 * Set by the import chooser's approveSelection, so importTemplate can use the style parsed
	 * while the dialog was open.
	 */
	protected StyleSheet _importedSS = null;
	protected Core _core;
	protected static I18N _i18n;
	protected static I18N _i18nNamedSS;

	/**
	 * Asks the user for a CXL file and stores its style sheet as a new template.
	 * @return true if a template was created
	 */
	public boolean importTemplate()
	{
		// Opens a chooser that parses the chosen CXL before accepting it; a missing or unreadable
		// file shows a message and keeps the dialog open. The accepted file's name without ".cxl"
		// is offered as the template name, and its directory is remembered for the next chooser.
		SysUtils.HandlePossibleJFileChooserBug();

		_importedSS = null;
		
		JFileChooser fc = new JFileChooser()
		{
			public void approveSelection()
			{
				_importedSS = null;

				File fResource = getSelectedFile();
				I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");

				if (fResource == null || !fResource.exists())
				{
					CoreOptionPane.showMessage(i18n.getString("EditPref_No_Import_File_Selected_Title"), i18n.getString("EditPref_No_Import_File_Selected_Message"), 1);
					return;
				}

				System.out.println("Importing StyleSheet from : " + fResource.getPath());

				if (null == (_importedSS = getStyleSheetFromCXL(fResource)))
				{
					CoreOptionPane.showMessage(i18n.getString("EditPref_Import_File_Invalid_Title"), i18n.getString("EditPref_Import_File_Invalid_Message"), 1);
					System.out.println("Failed to load StyleSheet from: " + fResource.getPath());
					return;
				}

				super.approveSelection();
			}
		};
		
		File file = null;
		
		// With no remembered directory, passing null lets JFileChooser use its default directory.
		if (_lastKnownDirectory == null)
			fc.setCurrentDirectory(file);
		else
			fc.setCurrentDirectory(new File (_lastKnownDirectory));
		
		fc.setDialogTitle (_i18n.getString("Templates_Import_Dlg_Title"));
		fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled (false);
		
		fc.addChoosableFileFilter (
			new javax.swing.filechooser.FileFilter ()
		{
			public boolean accept (File f)
			{
				if (f.isDirectory())
					return true;
				
				// The suffix test is case-sensitive, so this filter shows only files ending in
				// lower-case ".cxl".
				if (f.getName().endsWith (".cxl"))
					return true;
					
				return false;
			}
			public String getDescription()
			{
				return new String ("StyleSheet (CXL)");
			}
		});
		
		if (JFileChooserPlus.showOpenDialog_onSwingThread(fc, _stylePalette._templates) != JFileChooser.APPROVE_OPTION)
			return false;
		File fLocation = fc.getSelectedFile();
		_lastKnownDirectory = fLocation.getParent();
		String name = fLocation.getName();
		if (name.toLowerCase().endsWith(".cxl")) name = name.substring(0, name.length() - 4);

		return newTemplateFrom(_importedSS, name);
	}

	/**
	 * Writes the named template's style, or the default style when the template yields none, to a
	 * user-chosen CXL file, adding ".cxl" if it is missing. Returns false when the user cancels or
	 * the write fails.
	 */
	public boolean exportTemplate(String name)
	{
		StyleSheet ss = getStyleSheetFromTemplateNamed(name);
		
		if (ss == null)	// There is no template style sheet.
		{
			// Use the default style sheet.
			
			ss = CMapCreationHelper.getDefaultStyleSheet();
		}
		
		SysUtils.HandlePossibleJFileChooserBug();

		JFileChooser fc = new JFileChooser()
		{
			// Asks before overwriting, both for the exact file and for the same name with ".cxl"
			// added; option 0 from the confirm dialog accepts.
			public void approveSelection()
			{
				int opt = 0;
				I18N i18n = new I18N ("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
				if (getSelectedFile().exists())
				{
					opt = CoreOptionPane.showConfirmDialog (this, i18n.getString("OverWriteMsg"));
				}
				else if (!getSelectedFile().getAbsolutePath().toLowerCase().endsWith (".cxl") &&
							new File (getSelectedFile().getAbsolutePath() + ".cxl").exists())
				{
					opt = CoreOptionPane.showConfirmDialog (this, i18n.getString("OverWriteMsg"));
				}

				if (opt == 0)
					super.approveSelection(); 
			}
		};
		
		// Pre-fills the file name with the template name.
		fc.setSelectedFile (new File ("." + File.separator + name));
		
		File file = null;
		
		if( _lastKnownDirectory == null )
			fc.setCurrentDirectory( file );
		else
			fc.setCurrentDirectory( new File( _lastKnownDirectory ) );
		
		file = fc.getCurrentDirectory();
		
		fc.setDialogTitle (_i18n.getString("Templates_Export_Dlg_Title"));
		fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed (false);
		fc.setMultiSelectionEnabled (false);
		
		fc.addChoosableFileFilter (
			new javax.swing.filechooser.FileFilter ()
		{
			public boolean accept (File f)
			{
				if (f.isDirectory())
					return true;
				
				if (f.getName().endsWith (".cxl"))
					return true;
					
				return false;
			}
			public String getDescription()
			{
				return new String ("StyleSheet (CXL)");
			}
		});
		
		if (JFileChooserPlus.showSaveDialog_onSwingThread(fc, _ssPanel) != JFileChooser.APPROVE_OPTION)
			return false;
		
		File fLocation = fc.getSelectedFile();
		_lastKnownDirectory = fLocation.getParent();

		// Export the template.
		
		String location = fLocation.getPath();
		if (!location.toLowerCase().endsWith(".cxl")) location += ".cxl";
		
		try
		{
			CXLExporter.writeEncodedStyleSheet(ss, location);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Modal dialog that returns its result through public fields. value holds the text, and
	 * bCanceled stays true unless OK was pressed, so closing the window counts as cancel. When
	 * bAddSetAsDefault is true, a checkbox sets bSetAsDefault.
	 */
	public class GetInputStringDialog extends CoreDialog
		implements ActionListener
	{
		protected JTextField _jtf;
		
		public GetInputStringDialog (CoreWnd cw, String title,
			String question, String defaultString, boolean bAddSetAsDefault)
		{
			super (cw, title, true);
			initdialog (question, defaultString, bAddSetAsDefault);
			addWindowListener (new WindowAdapter()
			{
				// The text is selected and focused on opening, so typing replaces the suggested
				// name.
				public void windowOpened (WindowEvent evt)
				{
					_jtf.selectAll();
					_jtf.requestFocus();
				}
			});
		}
		
		protected void initdialog (String question, String defaultString, boolean bAddSetAsDefault)
		{
			Container contents = getContentPane();
			contents.setLayout (new BorderLayout());
			JPanel mainPanel = new JPanel (new BorderLayout());
			mainPanel.setBorder (new EmptyBorder (13, 13, 13, 13));
			
			contents.add (mainPanel);

			// Create the ok and cancel buttons.
			
			JButton ok = new JButton (_i18n.getString("okLabel"));
			ok.setActionCommand ("ok");
			ok.addActionListener (this);
			ok.setDefaultCapable (true); // To allow the pressing of enter to active the ok button despite the lose of focus from jtf.
			getRootPane().setDefaultButton (ok);
			
			JButton cancel = new JButton (_i18n.getString("cancelLabel"));
			cancel.setActionCommand ("cancel");
			cancel.addActionListener (this);
			
			// Add the buttons to the panel.
			
			Box buttons = Box.createHorizontalBox();
			buttons.setBorder (new EmptyBorder (17, 0, 0, 0));
			
			buttons.add (Box.createHorizontalGlue());
			buttons.add (ok);
			buttons.add (Box.createHorizontalStrut(11));
			buttons.add (cancel);
			
			mainPanel.add (buttons, BorderLayout.SOUTH);
			
			// Create the main message and the input field.
			
			JLabel message = new JLabel(question);
			message.setHorizontalAlignment(SwingConstants.RIGHT);
			message.setVerticalAlignment(SwingConstants.TOP);
			
			Dimension mSize = message.getPreferredSize();
			// The tall maximum height lets the label stretch vertically in the box, and top
			// alignment keeps its text at the top.
			mSize.height = 3000;
			message.setMaximumSize (mSize);
			
			_jtf = new JTextField (defaultString, 20);
			
			JPanel p4y = new JPanel (new BorderLayout());
			p4y.add (_jtf, BorderLayout.NORTH);
			
			// Put them next to eachother and add them to the dialog.
			
			Box msgPlusTFBox = Box.createHorizontalBox();
			
			msgPlusTFBox.add (message);
			msgPlusTFBox.add (Box.createHorizontalStrut(11));
			msgPlusTFBox.add (p4y);
			
			if (bAddSetAsDefault)
			{
				Box msgPlusTFBoxPlusCB = Box.createVerticalBox();
				msgPlusTFBoxPlusCB.add (msgPlusTFBox);
				_jcb = new JCheckBox(_i18nNamedSS.getString("popUpSetAsDefault"));
				msgPlusTFBoxPlusCB.add (Box.createHorizontalStrut(11));
				msgPlusTFBoxPlusCB.add (_jcb);
				msgPlusTFBox = msgPlusTFBoxPlusCB;
			}

			mainPanel.add (msgPlusTFBox, BorderLayout.CENTER);
			
			// Pack.
			
			pack();
			setResizable (false);
		}

		public void actionPerformed (ActionEvent evt)
		{
			// Any other command, such as Cancel, only closes the dialog and leaves bCanceled true.
			if (evt.getActionCommand().equalsIgnoreCase ("ok"))
			{
				value = _jtf.getText();
				bCanceled = false;
				if (_jcb != null)
					bSetAsDefault = _jcb.isSelected();
			}
			dispose();
		}

		protected JCheckBox _jcb = null;

		public boolean bCanceled = true;
		public String value = "Template";
		public boolean bSetAsDefault = false;
	}
	
	protected String _workingDir = null;
	/**
	 * The most recently activated window. It is used to place the palette and to own the template
	 * dialogs.
	 */
	protected CoreWnd _coreWnd;
	protected WndEvt _lastWndEvt = null;
	protected StylePalette _stylePalette;
	/**
	 * Set once the palette has been placed; it also stops handleIntendToEdit from opening the
	 * palette automatically.
	 */
	protected boolean _bPalettePosDetermined = false;
	protected SSTemplatesPanel _ssTemplates;
	protected SSPanel _ssPanel;
	protected SSFeedBack _feedBack;
	
	// These should only be referenced in GUI-Centric methods, and not used unless in response to user action.
	protected CMapComponent _currentCMap;
	/**
	 * The previous map component, used as a fallback by getCurrentCMapComponent and
	 * getCurrentGraphicalConceptMap when no map is current.
	 */
	protected CMapComponent _lastCMap;
	
	/**
	 * Returns <b>null</b> prior to the successful retrieval of
	 * the object.
	 */
	private FolderFetcher _folderFetcher;
	
	/**
	 * Set by showValidPanel to record whether the selection holds a node or a connection.
	 */
	private boolean _boxSelected = false;
	private boolean _connectionSelected = false;
	
	// Menu items to handle
	
	protected boolean _enableNewGroup;
	/**
	 * Menu state flags; hndlPopUpStyleTreeOpenEvts turns them into enable votes each time the tree
	 * popup opens.
	 */
	protected boolean _enableNewStyle;
	protected boolean _enableSaveStyle;
	protected boolean _enableCut;
	protected boolean _enableCopy;
	protected boolean _enablePaste;
	/**
	 * Set after a style copy and cleared after a cut-paste, a group copy or a multi-item copy; it
	 * decides the Paste Style votes.
	 */
	protected boolean _enablePasteStyle;
	protected boolean _enableEdit;
	protected boolean _enableDelete;
	protected boolean _enableRename;
	
	protected boolean _isCut;
	
	protected boolean _enableSetDefault;
	
	/**
	 * Tree nodes cut and waiting for a paste. removeFromCutObjects drops entries whose style is
	 * not moved, so their source nodes are kept.
	 */
	private Vector _cutObjects;
	
	/**
	 * Sorted template names without ".cxl"; the icon map is keyed by the same names.
	 */
	protected Vector<String> _vTemplates = new Vector();
	protected HashMap<String, ImageIcon> _hmTemplateIcons = new HashMap();
	
	/**
	 * Static, so the last chooser directory is shared by import and export.
	 */
	protected static String _lastKnownDirectory = null;

	// Group names for style sheets that are not in any named group; the old one is still checked for compatibility.

	public static final String NO_GROUPED_STYLE_SHEETS = "//*@!#$%%^&*()() No Grouped StyleSheets @";
	/**
	 * The older group name is still looked up; paste and delete migrate a group stored under it to
	 * the current name.
	 */
	public static final String NO_GROUPED_STYLE_SHEETS_OLD = "//*@\u00ef\u00bf\u00bd!#$%%^&*()() No Grouped StyleSheets @\u00ef\u00bf\u00bd";
	public static final String DEFAULT_MAP_STYLE_NAME = "//*@ Default Map Style Name";
	/**
	 * Settings key read in handleIntendToEdit; a stored Boolean false turns off automatic palette
	 * opening.
	 */
	public static final String EDIT_INTENTION_LISTENER_ENABLED_KEY = "edit.intention.listener.enabled.key";
}
