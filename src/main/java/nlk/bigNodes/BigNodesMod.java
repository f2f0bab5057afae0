/*
 * Adds BigNode containment and grouping to the concept-map editor as a Core module. Nodes can be
 * wrapped in a new BigNode, expanded or collapsed, detached, taken out of their container, or
 * arranged as stack or group layouts. The Core calls initialize first, then addMenus and
 * addEvtHandlers to register the Tools/BigNode window items, three popup menus and the handler
 * methods by name. initCompleted later adds the Format grouping items, but only when the
 * application settings allow them. hndlSelectionChange recomputes enable votes on map changes,
 * hndlPopupOpening copies those votes into each opening popup, and hndlMenuItem, the drag and drop
 * handlers and the click handlers turn user actions into CMap request events posted through the
 * Core. Nodes that are locked, or that sit under a locked ancestor, are kept out of edits with the
 * help of isParentHierarchyEditLocked.
 */
package nlk.bigNodes;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.PopupOpeningEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.cmap.CMapEditMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.SimpleCMapModuleEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;

/**
* Implements the functions related to the BigNode, which is a special kind of Node that will expand
* to allow the user to place other nodes, including BigNodes, within it.  
*/
public class BigNodesMod implements Module
{
    /**
     * Loads the localized string bundle that supplies every menu label, order, mnemonic, shortcut
     * key and the default BigNode text used below; _core stays null until initialize runs.
     */
    public BigNodesMod( ) {
        _i18N = new I18N( "nlk.bigNodes.encodings.BigNodesMod" );
    }
    
    // Implementation of the Module interface
    public void initialize(Core core) throws Exception {
        // Stores the Core that every later lifecycle step and handler registers with or posts
        // through; a null argument is refused with a NullPointerException naming the parameter, so
        // initialize must succeed before addMenus, addEvtHandlers or any handler can work.
        if( core != null ) _core = core;
        else throw new NullPointerException( "core" );
    }
    
    public String getName( ) {
        return( _i18N.getString( "BigNodes_Module_Name" ) );
    }
    
    public String getVersion( ) {
        String ver = "$Revision: 1.26 $";
        // Cuts the revision number out of the keyword literal: substring(11, length - 2) drops the
        // 11-character "$Revision: " prefix and the trailing " $", so the 17-character literal
        // yields "1.26".
        return( ver.substring( 11, ver.length( ) - 2 ) );
    }
    
    public String getAuthorAddress( ) {
        return( "module.author@mail.example" );
    }
    
    public String getDescription( ) {
        return( _i18N.getString( "BigNodes_Module_Description" ) );
    }
    
    public void registerDSTypes( ) throws Exception {
        // currently there are no dataset types associated with this module
    }
    
    public void registerPopupTypes( ) throws Exception {
        // currently there are no dataset type - popup menu combinations associated with this module
    }
    
    /**
     * Builds the BigNode menus from localized keys: the window's Tools/BigNode submenu gets
     * Create, Expand, Detach and Remove, the concept and linking-phrase popups get Expand, Detach
     * and Remove, and the multiple-entity popup gets all four. Each order value goes through
     * Integer.parseInt, so a non-numeric order string throws NumberFormatException out of this
     * method and the additions after it are not made.
     */
    public void addMenus( ) throws Exception {
        
        MenuParams bigNodesMenuParams =
          new MenuParams(
          _i18N.getString( "Tools_BigNode_Menu_Text" ),
          Integer.parseInt( _i18N.getString( "Tools_BigNode_Menu_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Tools_BigNode_Menu_Mnemonic" ) )
          );
        
        // Creates the Tools/BigNode submenu under which the item paths below are nested.
        _core.addWndMenu( this, "CMapWnd", "Tools/BigNode", bigNodesMenuParams );
        
        MenuItemParams createMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Tools_BigNode_Create_MenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Tools_BigNode_Create_MenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Tools_BigNode_Create_MenuItem_Mnemonic" ) ),
          SysUtils.getKeyStroke( _i18N.getString( "Tools_BigNode_Create_MenuItem_ShortCutKey" ) )
          );
        
        // Create is the only window item here that gets a shortcut key as well as a mnemonic.
        _core.addWndMenuItem( this, "CMapWnd", "Tools/BigNode/Create", createMenuItemParams );
        
        // Expand is a checkbox that starts unchecked; hndlSelectionChange keeps its state in step
        // with the selection and hndlMenuItem reads it as the expand or collapse direction.
        MenuCheckBoxParams expandMenuItemParams =
          new MenuCheckBoxParams(
          _i18N.getString( "Tools_BigNode_Expand_MenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Tools_BigNode_Expand_MenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Tools_BigNode_Expand_MenuItem_Mnemonic" ) ),
          false
          );
        
        _core.addWndMenuItem( this, "CMapWnd", "Tools/BigNode/Expand", expandMenuItemParams );
        
        MenuItemParams detachMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Tools_BigNode_Detach_MenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Tools_BigNode_Detach_MenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Tools_BigNode_Detach_MenuItem_Mnemonic" ) )
          );
        
        _core.addWndMenuItem( this, "CMapWnd", "Tools/BigNode/Detach", detachMenuItemParams );
        
        MenuItemParams removeMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Tools_BigNode_Remove_MenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Tools_BigNode_Remove_MenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Tools_BigNode_Remove_MenuItem_Mnemonic" ) )
          );
        
        _core.addWndMenuItem( this, "CMapWnd", "Tools/BigNode/Remove", removeMenuItemParams );
        
        MenuParams BigNodeMenuParams =
          new MenuParams(
          _i18N.getString( "Concept_BigNode_PopupMenu_Text" ),
          Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Concept_BigNode_PopupMenu_Mnemonic" ) )
          );
        
        // The concept popup carries Expand, Detach and Remove under a BigNode submenu but no
        // Create; Create is offered only in the window menu and the multiple-entity popup.
        _core.addPopupMenu( this, CONCEPT_POPUP, "BigNode", BigNodeMenuParams );
        
        expandMenuItemParams =
          new MenuCheckBoxParams(
          _i18N.getString( "Concept_BigNode_Expand_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Concept_BigNode_Expand_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Concept_BigNode_Expand_PopupMenuItem_Mnemonic" ) ),
          false
          );
        
        _core.addPopupMenuItem( this, CONCEPT_POPUP, "BigNode/Expand", expandMenuItemParams );
        
        detachMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Concept_BigNode_Detach_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Concept_BigNode_Detach_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Concept_BigNode_Detach_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, CONCEPT_POPUP, "BigNode/Detach", detachMenuItemParams );
        
        removeMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Concept_BigNode_Remove_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Concept_BigNode_Remove_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Concept_BigNode_Remove_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, CONCEPT_POPUP, "BigNode/Remove", removeMenuItemParams );
        
        BigNodeMenuParams =
          new MenuParams(
          _i18N.getString( "LinkingPhrase_BigNode_PopupMenu_Text" ),
          Integer.parseInt( _i18N.getString( "LinkingPhrase_BigNode_PopupMenu_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_BigNode_PopupMenu_Mnemonic" ) )
          );
        
        // The linking-phrase popup gets the same three items as the concept popup, each with its
        // own localized keys.
        _core.addPopupMenu( this, LINKINGPHRASE_POPUP, "BigNode", BigNodeMenuParams );
        
        expandMenuItemParams =
          new MenuCheckBoxParams(
          _i18N.getString( "LinkingPhrase_BigNode_Expand_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "LinkingPhrase_BigNode_Expand_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_BigNode_Expand_PopupMenuItem_Mnemonic" ) ),
          false
          );
        
        _core.addPopupMenuItem( this, LINKINGPHRASE_POPUP, "BigNode/Expand", expandMenuItemParams );
        
        detachMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "LinkingPhrase_BigNode_Detach_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "LinkingPhrase_BigNode_Detach_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_BigNode_Detach_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, LINKINGPHRASE_POPUP, "BigNode/Detach", detachMenuItemParams );
        
        removeMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "LinkingPhrase_BigNode_Remove_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "LinkingPhrase_BigNode_Remove_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_BigNode_Remove_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, LINKINGPHRASE_POPUP, "BigNode/Remove", removeMenuItemParams );
        
        BigNodeMenuParams =
          new MenuParams(
          _i18N.getString( "Multiple_BigNode_PopupMenu_Text" ),
          Integer.parseInt( _i18N.getString( "Multiple_BigNode_PopupMenu_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Multiple_BigNode_PopupMenu_Mnemonic" ) )
          );
        
        // Only the multiple-entity popup has a popup Create item, matching the rule in
        // hndlSelectionChange that Create needs at least two eligible nodes.
        _core.addPopupMenu( this, MULTIPLE_ENTITIES_POPUP, "BigNode", BigNodeMenuParams );
        
        MenuItemParams createItemParams =
          new MenuItemParams(
          _i18N.getString( "Multiple_BigNode_Create_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Multiple_BigNode_Create_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Multiple_BigNode_Create_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Create", createItemParams );
        
        expandMenuItemParams =
          new MenuCheckBoxParams(
          _i18N.getString( "Multiple_BigNode_Expand_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Multiple_BigNode_Expand_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Multiple_BigNode_Expand_PopupMenuItem_Mnemonic" ) ),
          false
          );
        
        _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Expand", expandMenuItemParams );
        
        detachMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Multiple_BigNode_Detach_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Multiple_BigNode_Detach_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Multiple_BigNode_Detach_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Detach", detachMenuItemParams );
        
        removeMenuItemParams =
          new MenuItemParams(
          _i18N.getString( "Multiple_BigNode_Remove_PopupMenuItem_Text" ),
          Integer.parseInt( _i18N.getString( "Multiple_BigNode_Remove_PopupMenuItem_Order" ) ),
          SysUtils.getKeyCode( _i18N.getString( "Multiple_BigNode_Remove_PopupMenuItem_Mnemonic" ) )
          );
        
        _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Remove", removeMenuItemParams );
        
    }
    
    public void addDSInstances( ) throws Exception {
        // currently there are no dataset instances (dataset type instances)
        //    specifically associated with this module
    }
    
    /**
     * Registers this module's handlers with the Core by method name, so each string here must name
     * a method of this class that takes the matching event type; renaming a handler needs the same
     * change in its string.
     */
    public void addEvtHandlers( ) throws Exception {
        
        // register with Core so that event handling
        //  is dispatched to this module's handler methods
        
        int priority = 17;
        
        // Every handler below shares priority 17, the same value initCompleted uses for the Format
        // items.
        _core.registerForModuleEvt( this, new CMapChangedEvt( ),
                                    this, "hndlSelectionChange", priority );
        
        // Clicks on a node's expand/shrink button reach hndlMouseClick through this event.
        _core.registerForModuleEvt( this, new CMapMouseClickedEvt( ),
                                    this, "hndlMouseClick", priority );
        
        _core.registerForModuleEvt( this, new SimpleCMapModuleEvt( ),
                                    this, "hndlSimpleCMapEvt", priority );
        
        // Shift-drags and Shift-drops of map entities drive removal from and addition to BigNodes;
        // see hndlEntityDragged and hndlEntityDropped.
        _core.registerForModuleEvt( this, new CMapDraggingEntityEvt( ),
                                    this, "hndlEntityDragged", priority );
        
        _core.registerForModuleEvt( this, new CMapDroppedEntityEvt( ),
                                    this, "hndlEntityDropped", priority );
        
        // All window and popup items route to the single hndlMenuItem, which tells them apart by
        // the end of the menu path.
        _core.registerForWndMenuItemEvt( this, "CMapWnd", "Tools/BigNode/Create",
                                         new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForWndMenuItemEvt( this, "CMapWnd", "Tools/BigNode/Expand",
                                         new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForWndMenuItemEvt( this, "CMapWnd", "Tools/BigNode/Detach",
                                         new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForWndMenuItemEvt( this, "CMapWnd", "Tools/BigNode/Remove",
                                         new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        // Enable votes start false, so every BigNode item stays disabled until hndlSelectionChange
        // votes for the current selection.
        _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Tools/BigNode/Create", false );
        _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Tools/BigNode/Expand", false );
        _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Tools/BigNode/Detach", false );
        _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Tools/BigNode/Remove", false );
        
        // Popup opening is hooked for each of the three popups so hndlPopupOpening can copy the
        // window's current votes and Expand check state into them.
        _core.registerForPopupEvt( this, CONCEPT_POPUP, new PopupOpeningEvt( ),
                                   this, "hndlPopupOpening", priority );
        _core.registerForPopupMenuItemEvt( this, CONCEPT_POPUP, "BigNode/Expand",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, CONCEPT_POPUP, "BigNode/Detach",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, CONCEPT_POPUP, "BigNode/Remove",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEnableVoting( this, CONCEPT_POPUP, "BigNode/Expand", false );
        _core.registerForPopupMenuItemEnableVoting( this, CONCEPT_POPUP, "BigNode/Detach", false );
        _core.registerForPopupMenuItemEnableVoting( this, CONCEPT_POPUP, "BigNode/Remove", false );
        
        _core.registerForPopupEvt( this, LINKINGPHRASE_POPUP, new PopupOpeningEvt( ),
                                   this, "hndlPopupOpening", priority );
        _core.registerForPopupMenuItemEvt( this, LINKINGPHRASE_POPUP, "BigNode/Expand",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, LINKINGPHRASE_POPUP, "BigNode/Detach",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, LINKINGPHRASE_POPUP, "BigNode/Remove",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEnableVoting( this, LINKINGPHRASE_POPUP, "BigNode/Expand", false );
        _core.registerForPopupMenuItemEnableVoting( this, LINKINGPHRASE_POPUP, "BigNode/Detach", false );
        _core.registerForPopupMenuItemEnableVoting( this, LINKINGPHRASE_POPUP, "BigNode/Remove", false );
        
        _core.registerForPopupEvt( this, MULTIPLE_ENTITIES_POPUP, new PopupOpeningEvt( ),
                                   this, "hndlPopupOpening", priority );
        _core.registerForPopupMenuItemEvt( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Create",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Expand",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Detach",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEvt( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Remove",
                                           new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
        
        _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Create", false );
        _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Expand", false );
        _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Detach", false );
        _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "BigNode/Remove", false );
        
    }
    
    public void getFromCore( ) throws Exception {
        // currently there is nothing required to get from
        //  the Core prior to the "initialization" phase
    }
    
    /**
     * Reads the grouping settings once startup is done and, only when alternative grouping is
     * allowed, adds the Format Group, Stack and Ungroup items, their popup counterparts and their
     * handlers. Each add sits in its own try block, so one failure is printed and the rest still
     * proceed; the registrations at the end share a single block, so a failure there skips the
     * registrations after it.
     */
    public void initCompleted( ) {
        
        // Initialize some of the instance variables, based on
        //   the settings that were saved in the application configuration file:
        
        CMapSettings cMapSettings = (CMapSettings) _core.getAppSettings( );
        
        // Without a settings object both fields keep their initial values: grouping off and
        // default type 1.
        if( cMapSettings != null ) {
            
            String propName = "alternative.grouping.allowed";
            String val = (String) cMapSettings.get( propName );
            
            // Reset first, then set only for the text "true" in any case; values such as "yes" or
            // "1" leave grouping off.
            _bAlternativeGroupingAllowed = false;
            if( val != null && val.equalsIgnoreCase( "true" ) )
                _bAlternativeGroupingAllowed = true;
            
            propName = "alternative.grouping.type.default";
            val = (String) cMapSettings.get( propName );
            
            // Only "tree" or "triangle", in any case, change the default type to 2; any other
            // value, or none, leaves it at 1.
            if( val != null ) {
                // group type 2 is the tree group
                if( val.equalsIgnoreCase( "tree" ) || val.equalsIgnoreCase( "triangle" ) )
                    _iDefaultGroupingType = 2;
            }
        }
        
        // Nothing below runs when grouping is off, so the Format items and their handlers are
        // never created; hndlSelectionChange likewise skips their votes in that case.
        if( _bAlternativeGroupingAllowed == true ) {
            
            int priority = 17;
            
            MenuSeparatorParams msep =
            new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Format_Group_Separator_Order" ) ) );
            try {
                // The separator path ends in "---" under Format, ordered by its own localized key.
                _core.addWndMenuItem( this, "CMapWnd", "Format/---", msep );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            MenuItemParams miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_Group_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Format_Group_MenuItem_Order" ) ),
            SysUtils.getKeyCode( _i18N.getString( "Format_Group_MenuItem_Mnemonic" ) ),
            SysUtils.getKeyStroke( _i18N.getString( "Format_Group_MenuItem_ShortCutKey" ) )
            );
            try {
                _core.addWndMenuItem( this, "CMapWnd", "Format/Group", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            // The popup separators reuse the BigNode popup order, and the popup Group, Stack and
            // Ungroup items sit at offsets +1, +2 and +4 from it; with an order of 50 the
            // separator is 50, Group 51, Stack 52 and Ungroup 54.
            msep = new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) );
            try {
                _core.addPopupMenuItem( this, CONCEPT_POPUP, "------", msep );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            msep = new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) );
            try {
                _core.addPopupMenuItem( this, LINKINGPHRASE_POPUP, "-------", msep );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            msep = new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) );
            try {
                _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "--------", msep );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            // The popup versions of the Format items take a mnemonic but no shortcut key; only the
            // window items get one.
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_Group_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) + 1,
            SysUtils.getKeyCode( _i18N.getString( "Format_Group_MenuItem_Mnemonic" ) )
            );
            
            try {
                // Group and Stack go only into the multiple-entity popup, since they need several
                // selected nodes.
                _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "Group", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_GroupType_Stack_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Format_GroupType_Stack_MenuItem_Order" ) ),
            SysUtils.getKeyCode( _i18N.getString( "Format_GroupType_Stack_MenuItem_Mnemonic" ) ),
            SysUtils.getKeyStroke( _i18N.getString( "Format_GroupType_Stack_MenuItem_ShortCutKey" ) )
            );
            
            try {
                // The window Stack item has its own localized order and shortcut, separate from
                // the popup offset used below.
                _core.addWndMenuItem( this, "CMapWnd", "Format/Stack", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_GroupType_Stack_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) + 2,
            SysUtils.getKeyCode( _i18N.getString( "Format_GroupType_Stack_MenuItem_Mnemonic" ) )
            );
            
            try {
                _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "Stack", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_Ungroup_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Format_Ungroup_MenuItem_Order" ) ),
            SysUtils.getKeyCode( _i18N.getString( "Format_Ungroup_MenuItem_Mnemonic" ) ),
            SysUtils.getKeyStroke( _i18N.getString( "Format_Ungroup_MenuItem_ShortCutKey" ) )
            );
            
            try {
                // Ungroup is added to the window menu and to all three popups, because a single
                // node inside a group can be taken out on its own.
                _core.addWndMenuItem( this, "CMapWnd", "Format/Ungroup", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_Ungroup_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) + 4,
            SysUtils.getKeyCode( _i18N.getString( "Format_Ungroup_MenuItem_Mnemonic" ) )
            );
            
            try {
                _core.addPopupMenuItem( this, CONCEPT_POPUP, "Ungroup", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_Ungroup_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) + 4,
            SysUtils.getKeyCode( _i18N.getString( "Format_Ungroup_MenuItem_Mnemonic" ) )
            );
            
            try {
                _core.addPopupMenuItem( this, LINKINGPHRASE_POPUP, "Ungroup", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            miGroupParms =
            new MenuItemParams(
            _i18N.getString( "Format_Ungroup_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "Concept_BigNode_PopupMenu_Order" ) ) + 4,
            SysUtils.getKeyCode( _i18N.getString( "Format_Ungroup_MenuItem_Mnemonic" ) )
            );
            
            
            try {
                _core.addPopupMenuItem( this, MULTIPLE_ENTITIES_POPUP, "Ungroup", miGroupParms );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            // The Format items and their popup versions route to hndlMenuItem in the same way as
            // the BigNode items.
            try {
                
                _core.registerForWndMenuItemEvt(
                this, "CMapWnd", "Format/Group",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForPopupMenuItemEvt(
                this, MULTIPLE_ENTITIES_POPUP,  "Group",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForWndMenuItemEvt(
                this, "CMapWnd", "Format/Ungroup",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForPopupMenuItemEvt(
                this, CONCEPT_POPUP, "Ungroup",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForPopupMenuItemEvt(
                this, LINKINGPHRASE_POPUP, "Ungroup",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForPopupMenuItemEvt(
                this, MULTIPLE_ENTITIES_POPUP, "Ungroup",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForWndMenuItemEvt(
                this, "CMapWnd", "Format/Stack",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForPopupMenuItemEvt(
                this, MULTIPLE_ENTITIES_POPUP, "Stack",
                new MenuItemChosenEvt( ), this, "hndlMenuItem", priority );
                
                _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Format/Group", false );
                
                // The popup Group item alone starts with a true vote; every other item starts
                // disabled until hndlSelectionChange or hndlPopupOpening votes.
                _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "Group", true );
                
                _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Format/Ungroup", false );
                
                _core.registerForPopupMenuItemEnableVoting( this, CONCEPT_POPUP, "Ungroup", false );
                
                _core.registerForPopupMenuItemEnableVoting( this, LINKINGPHRASE_POPUP, "Ungroup", false );
                
                _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "Ungroup", false );
                
                _core.registerForWndMenuItemEnableVoting( this, "CMapWnd", "Format/Stack", false );
                
                _core.registerForPopupMenuItemEnableVoting( this, MULTIPLE_ENTITIES_POPUP, "Stack", false );
                
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
        }
    }
    
    /**
     * Never blocks shutdown, because this module holds nothing that must be saved or closed.
     */
    public boolean okToTerminate( ) {
        return( true );
    }
    
    public void preliminaryCleanup( ) throws Exception {
        // override this method if the module needs to perform some cleanup before it's
        // scheduled to be shut down.
    }
    
    public void finalCleanup( ) {
        // override this method if you absolutely MUST release a resource
        // before the module shuts down.
    }
    
    // Module event handler methods
    //
    public void hndlSelectionChange( CMapEvt evt ) {
        
        // Recomputes the enable votes and the Expand check state from the current selection
        // whenever the map changes; location-only changes return at once and leave the votes as
        // they were.
        if( evt instanceof CMapEntityLocationModifiedEvt ) return;
        
        if( evt._cmapComp == null )  return;
        
        // Votes are cast on the window that holds the map; a map not inside a CoreWnd gets no
        // update.
        CoreWnd cWnd = evt._cmapComp.getContainingCoreWnd( );
        
        if( cWnd == null ) return;
        
        // Flags gathered over the selection: nSelected counts eligible nodes, bigNodeSelected
        // marks a plain BigNode, groupsSelected and treeGroupsSelected mark BigNodes with a
        // non-zero type, nodeInGroupSelected marks a node whose container counts as plain, and
        // anyParentsGrouped marks a node whose container is a layout group.
        int nSelected = 0;
        boolean bigNodeSelected = false;
        boolean groupsSelected = false;
        boolean treeGroupsSelected = false;
        // Starts true and is cleared by any collapsed plain BigNode, then cleared again after the
        // loop when no plain BigNode was found, so an empty selection leaves Expand unchecked.
        boolean allSelectedExpanded = true;
        
        boolean nodeInGroupSelected = false;
        boolean anyParentsGrouped = false;
        
        // group type 0 (or none) is a plain BigNode, 2 is a tree group
        Enumeration selection = evt._cmapComp.getSelectedGraphicalEntitys( );
        while( selection.hasMoreElements( ) ) {
            Object obj = selection.nextElement( );
            // Links and other non-node entities are skipped and do not count toward nSelected.
            if( !(obj instanceof GraphicalNode) ) continue;
            Node node = (Node) ((GraphicalEntity) obj).getEntityRef( );
            // Locked nodes, and nodes under any locked ancestor, are left out of every flag, so
            // they can never enable an item.
            if( node.getNodeLocked( ) == true || isParentHierarchyEditLocked( ((GraphicalNode) obj).getNodeRef( ) ) ) continue;
            ++nSelected;
            if( node.isBigNode( ) == true ) {
                // A null or 0 group type marks a plain BigNode, whose collapsed state clears
                // allSelectedExpanded; type 2 sets treeGroupsSelected, and any other non-zero type
                // (1 for Stack, 3 for Group as passed by hndlMenuItem) sets groupsSelected.
                if( node.getGroupType( ) == null || node.getGroupType( ).intValue( ) == 0 ) {
                    bigNodeSelected = true;
                    if( ((GraphicalNode) obj).isExpanded( ) == false ) allSelectedExpanded = false;
                } else {
                    if( node.getGroupType( ).intValue( ) == 2 ) treeGroupsSelected = true;
                    else groupsSelected = true;
                }
            }
            // The container is examined separately from the node itself, so a BigNode nested
            // inside another BigNode can set both kinds of flag.
            Node nodeParent = node.getParentBigNodeRef( );
            if( nodeParent != null ) {
                // A container with a non-zero group type counts as a layout group, but while
                // DISABLE_TREE_GROUP is true a type-2 container falls to the else branch and
                // counts as plain. Example: a node inside a stack (type 1) sets anyParentsGrouped,
                // while a node inside a type-2 container or a plain BigNode sets
                // nodeInGroupSelected.
                if( nodeParent.getGroupType( ) != null &&
                    nodeParent.getGroupType( ).intValue( ) != 0 &&
                    ( ! DISABLE_TREE_GROUP || nodeParent.getGroupType( ).intValue( ) != 2 ) ) {
                    if( nodeParent.getGroupType( ).intValue( ) == 2 ) {
                        nodeInGroupSelected = true;
                        anyParentsGrouped = true;
                    } else anyParentsGrouped = true;
                } else nodeInGroupSelected = true;
            }
        }
        
        if( bigNodeSelected == false ) allSelectedExpanded = false;
        
        try {
            if( _bAlternativeGroupingAllowed == true ) {
                // Ungroup is enabled when a selected node sits in a layout group or when a layout
                // group itself is selected.
                cWnd.setMenuItemEnableVote( this, "Format/Ungroup", ( anyParentsGrouped || groupsSelected ) ? true : false );
                // Group and Stack share Create's rule: at least two eligible nodes, none of them a
                // BigNode or group and none already inside one. Example: two free concepts give
                // nSelected 2 and no flags, so all three are enabled; adding a third node that
                // lives inside a BigNode sets nodeInGroupSelected and disables them.
                cWnd.setMenuItemEnableVote(
                this, "Format/Group",
                ( bigNodeSelected || groupsSelected || nodeInGroupSelected || anyParentsGrouped || nSelected <= 1 ) ? false : true );
                cWnd.setMenuItemEnableVote(
                this, "Format/Stack",
                ( bigNodeSelected || groupsSelected || nodeInGroupSelected || anyParentsGrouped || nSelected <= 1 ) ? false : true );
            }
            cWnd.setMenuItemEnableVote(
            this, "Tools/BigNode/Create",
            ( bigNodeSelected || groupsSelected || nodeInGroupSelected || anyParentsGrouped || nSelected <= 1 ) ? false : true );
            // Detach needs a plain BigNode or a tree group in the selection; while
            // DISABLE_TREE_GROUP is true, other groups do not enable it.
            cWnd.setMenuItemEnableVote(
            this, "Tools/BigNode/Detach",
            ( bigNodeSelected || treeGroupsSelected || ( ! DISABLE_TREE_GROUP && groupsSelected ) ) ? true : false );
            cWnd.setMenuItemEnableVote(
            this, "Tools/BigNode/Expand",
            bigNodeSelected ? true : false );
            // The checkbox is checked only when every eligible plain BigNode in the selection is
            // expanded; hndlMenuItem later reads this state as the direction for Expand.
            cWnd.setMenuItemState( this, "Tools/BigNode/Expand", allSelectedExpanded );
            // Remove is enabled when any selected node is inside a container that counts as plain,
            // including a type-2 container while tree groups are disabled.
            cWnd.setMenuItemEnableVote(
            this, "Tools/BigNode/Remove",
            nodeInGroupSelected ? true : false );
        } catch( Exception ex ) {
            ex.printStackTrace( );
        }
    }
    
    /**
     * Toggles a node's expanded state directly, without posting a request event, when the mouse
     * point lies close to the node's expand/shrink button. The point is converted from component
     * to map space first so it can be compared with the button bounds, which are in map space.
     */
    public void hndlSimpleCMapEvt( SimpleCMapModuleEvt cmme ) {
        
        if( cmme._ge == null || cmme._mevt == null || cmme._scmap == null ) {
            return;
        }
        
        // Only graphical nodes can have an expand/shrink button; other entities return here.
        if( ! (cmme._ge instanceof GraphicalNode) ) return;
        
        GraphicalNode gNode = ((GraphicalNode) cmme._ge);
        Point p = cmme._scmap.convertFromComponentToMapSpace( cmme._mevt.getPoint( ) );
        
        Rectangle btnBounds = gNode.getBigNodeExpandShrinkBtnBounds( cmme._scmap.getDrawingContext( ) );
        // A null bounds result means there is nothing to hit, and hidden nodes are never toggled.
        if( btnBounds != null && gNode.isVisible( ) ) {
            // Distance is Euclidean, so the hit area is a circle of radius 30 around the button
            // centre; a point 20 right and 20 below the centre is about 28.3 away and counts as a
            // hit.
            if( p.distance( btnBounds.getCenterX( ), btnBounds.getCenterY( ) ) < 30.0 ) {
                gNode.setExpandedStatus( !gNode.isExpanded( ) );
                // The map is redrawn at once, because the change was made on the node and no event
                // will trigger a repaint.
                cmme._scmap.redrawMap( );
            }
        }
    }
    
    /**
     * Handles a click on a node's expand/shrink button through posted events: it clears any
     * selection, requests the opposite expanded state, and scrolls the view to the node when the
     * node is not fully visible.
     */
    public void hndlMouseClick( CMapMouseClickedEvt evt ) {
        
        if( evt._ge == null ) return;
        
        if( ! (evt._ge instanceof GraphicalNode) ) return;
        
        GraphicalNode gNode = ((GraphicalNode) evt._ge);
        // The click point is converted to map coordinates because the button hit test below works
        // in map space.
        Point p = evt._cmapComp.ComponentToMap( evt._mevt.getPoint( ) );
        
        if( gNode.isPtInBigNodeExpandShrinkBtn( evt._cmapComp.getDrawingContext( ), p.x, p.y ) ) {
            
            // The deselect request is posted only when something is selected, and it targets the
            // whole graphical map.
            if( evt._cmapComp.getSelectedGraphicalEntitys( ).hasMoreElements( ) ) {
                
                // When the button is selected, all other members will get deselected.
                CMapDeselectAllEntitiesEvt cmdsae = new CMapDeselectAllEntitiesEvt( );
                cmdsae._cmapComp = evt._cmapComp;
                cmdsae._ge = evt._cmapComp.getGraphicalConceptMapRef( );
                
                try {
                    _core.postModuleEvt( cmdsae );
                } catch( Exception ex ) {
                    ex.printStackTrace( );
                }
            }
            
            // The request asks for the opposite of the node's current state: expanded nodes are
            // shrunk and collapsed ones expanded.
            boolean bExpandIt = true;
            if( gNode.isExpanded( ) == true ) bExpandIt = false;
            
            CMapExpandShrinkBigNode cmesbn = new CMapExpandShrinkBigNode( this );
            
            cmesbn._bExpand = bExpandIt;
            cmesbn._ge = gNode;
            cmesbn._cmapComp = evt._cmapComp;
            
            try {
                _core.postModuleEvt( cmesbn );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            try {
                // The node's bounds are mapped back to component coordinates and compared with the
                // visible viewport rectangle; if they are not wholly contained, a centre request
                // is posted at the middle of the bounds. Any failure in this step is printed and
                // ignored.
                Rectangle b = gNode.getBounds( evt._cmapComp.getDrawingContext( ) );
                if( evt._cmapComp.getContainingScrollPane( ).getViewport( ).getViewRect( ).contains(
                  evt._cmapComp.MapToComponent( b ) ) == false ) {
                    CMapCenterViewPortEvt ceve = new CMapCenterViewPortEvt( this, evt._cmapComp, (int) b.getCenterX( ), (int) b.getCenterY( ) );
                    _core.postModuleEvt( ceve );
                }
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
        }
    }
    
    /**
     * Walks the container chain upward and returns true as soon as any ancestor BigNode is locked;
     * the node's own lock is not checked, so callers test getNodeLocked separately. Example: with
     * A containing B containing C and only A locked, a call for C finds B unlocked, recurses for
     * B, finds A locked and returns true; a node with no container returns false.
     */
    protected boolean isParentHierarchyEditLocked( Node node ) {
        Node nodeParent = node.getParentBigNodeRef( );
        if( nodeParent == null ) return( false );
        if( nodeParent.getNodeLocked( ) == true ) return( true );
        if( isParentHierarchyEditLocked( nodeParent ) ) return( true );
        return( false );
    }
    
    /**
     * Shift-dragging pulls nodes out of their containers: the draggable nodes are collected and
     * one remove request is posted carrying the drag's action id, so later events for the same
     * drag can be matched to it. Without Shift nothing happens.
     */
    public void hndlEntityDragged( CMapDraggingEntityEvt evt ) {
        
        if( evt._mevt.isShiftDown( ) == false ) return;
        
        Vector v = null;
        
        // For multi-entity drags only unlocked nodes that are inside a container and have no
        // locked ancestor are kept; for a single-entity drag the container is not checked, so a
        // free node is still sent in the remove request.
        if( evt instanceof CMapDraggingVectorOfEntitiesEvt ) {
            Vector eVect = ((CMapDraggingVectorOfEntitiesEvt) evt)._vEntities;
            v = new Vector( eVect.size( ) );
            for( Enumeration e = eVect.elements( ); e.hasMoreElements( ); ) {
                Object obj = e.nextElement( );
                // only unlocked nodes that currently sit inside a BigNode:
                if( obj instanceof GraphicalNode ) {
                    GraphicalNode gNode = (GraphicalNode) obj;
                    if( gNode.getNodeRef( ).getNodeLocked( ) == false &&
                        gNode.getNodeRef( ).getParentBigNodeRef( ) != null &&
                        isParentHierarchyEditLocked( gNode.getNodeRef( ) ) == false ) {
                        v.add( gNode );
                    }
                }
            }
        } else if( evt._ge instanceof GraphicalNode ) {
            if( ((GraphicalNode) evt._ge).getNodeRef( ).getNodeLocked( ) == false &&
                isParentHierarchyEditLocked( ((GraphicalNode) evt._ge).getNodeRef( ) ) == false ) {
                v = new Vector( 1 );
                v.add( evt._ge );
            }
        }
        
        // Nothing is posted when no node qualified, for example a Shift-drag of only links or
        // locked nodes.
        if( v == null || v.isEmpty( ) ) return;
        
        CMapRemoveVectorOfNodesFromBigNodeEvt cmenee =
          new CMapRemoveVectorOfNodesFromBigNodeEvt( this );
        
        cmenee._actionId = evt._actionId;
        cmenee._cmapComp = evt._cmapComp;
        cmenee._vNodes = v;
        
        try {
            _core.postModuleEvt( cmenee );
        } catch( Exception ex ) {
            ex.printStackTrace( );
        }
    }
    
    /**
     * A Shift-only drop adds the dropped entities to the node under the pointer: a locked target
     * is refused, a target that is an ordinary member of a layout group redirects the drop to that
     * group with an insert position after the target, and the request carries the drag's action
     * id.
     */
    public void hndlEntityDropped( CMapDroppedEntityEvt evt ) {
        
        // only handled when SHIFT alone is held down:
        if( evt._mevt.isShiftDown( ) == false || evt._mevt.isControlDown( ) ||
          evt._mevt.isAltDown( ) || evt._mevt.isMetaDown( ) ) return;
        
        // get the Node (our drop target, if any) that was associated with
        // the coordinates where the dragged entity was dropped into:
        if( evt._geDropTarget == null ||
          ! (evt._geDropTarget instanceof GraphicalNode) ) return;
        
        // Only the original target's own lock is tested here; its ancestors are not.
        if( ((GraphicalNode) evt._geDropTarget).getNodeRef( ).getNodeLocked( ) == true ) return;
        
        GraphicalNode gDNode = (GraphicalNode) evt._geDropTarget;
        Node dNode = gDNode.getNodeRef( );
        boolean bIsGrouping = false;
        int groupOrderStartingPosition = 1;
        
        // Dropping onto an ordinary member of a group with a non-zero type retargets the group
        // itself, and the new members start just after the target's place. Example: a target with
        // group order 3 gives a starting position of 4; a target with no order gives 1.
        if( dNode.isBigNode( ) == false && dNode.getParentBigNodeRef( ) != null &&
          dNode.getParentBigNodeRef( ).getGroupType( ) != null &&
          dNode.getParentBigNodeRef( ).getGroupType( ).intValue( ) != 0 ) {
            
            // we have a grouped, non-BigNode Node that is over
            // another Node contained in a group.
            if( dNode.getGroupOrder( ) == null ) groupOrderStartingPosition = 1;
            else groupOrderStartingPosition = (dNode.getGroupOrder( ).intValue( ) + 1);
            
            dNode = dNode.getParentBigNodeRef( );
            
            try {
                // The group's graphical node is looked up in the same container as the original
                // target; if the lookup throws, gDNode keeps the original target, and only a null
                // result switches to the selected representation.
                gDNode = (GraphicalNode) dNode.getGraphicalRepRef( gDNode.getGraphicalContainerId( ) );
            } catch( ItemNotFoundXcp xcp ) {
            }
            if( gDNode == null ) gDNode = (GraphicalNode) dNode.getSelectedGraphicalRepRef( );
        }
        
        // Only a layout-group target sends a group type and starting position; a plain BigNode or
        // an ordinary node target gets neither.
        if( dNode.isBigNode( ) == true && dNode.getGroupType( ) != null &&
          dNode.getGroupType( ).intValue( ) != 0 ) bIsGrouping = true;
        
        // we have the dropped Node's associated GraphicalNode;
        // collect the GraphicalNode instances that were dropped:
        Vector gNodes = null;
        // A multi-entity drop supplies its own vector, and a single drop is wrapped in a
        // one-element vector.
        if( evt instanceof CMapDroppedVectorOfEntitiesEvt ) {
            gNodes = ((CMapDroppedVectorOfEntitiesEvt) evt)._vEntities;
        } else if( evt._ge != null ) {
            gNodes = new Vector( 1 );
            gNodes.add( evt._ge );
        }
        
        boolean bIsPlainBigNode = false;
        // True when the final target is not yet a BigNode, which is the case that later leads to
        // the target being expanded.
        if( dNode.isBigNode( ) == false ) bIsPlainBigNode = true;
        
        // Nothing is posted when no entities came with the drop.
        if( gNodes == null || gNodes.isEmpty( ) == true ) return;
        
        CMapAddVectorOfNodesToBigNodeEvt cmavone =
          new CMapAddVectorOfNodesToBigNodeEvt( this );
        
        cmavone._actionId = evt._actionId;
        cmavone._cmapComp = evt._cmapComp;
        cmavone._geBigNode = gDNode;
        
        if( bIsGrouping == true ) {
            cmavone._groupType = dNode.getGroupType( );
            cmavone._groupOrderStartingPosition = groupOrderStartingPosition;
        }
        
        cmavone._vNodes = gNodes;
        
        try {
            _core.postModuleEvt( cmavone );
        } catch( Exception ex ) {
            ex.printStackTrace( );
        }
        
        // When the target was not yet a BigNode and the dropped-on node is collapsed, an expand
        // request tagged with CMapExpandShrinkBigNode.ignoreActionId instead of the drop's id is
        // posted; otherwise the whole selection is cleared.
        if( bIsPlainBigNode == true &&
          ((GraphicalNode) evt._geDropTarget).isExpanded( ) == false ) {
            // then expand it, externally:
            CMapExpandShrinkBigNode cmesbn = new CMapExpandShrinkBigNode( this );
            cmesbn._actionId = CMapExpandShrinkBigNode.ignoreActionId;
            cmesbn._bExpand = true;
            cmesbn._ge = evt._geDropTarget;
            cmesbn._cmapComp = evt._cmapComp;
            try {
                _core.postModuleEvt( cmesbn );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
        } else {
            // otherwise, deselect all graphical objects.
            CMapDeselectAllEntitiesEvt cmdsae = new CMapDeselectAllEntitiesEvt(this );
            cmdsae._cmapComp = evt._cmapComp;
            try {
                _core.postModuleEvt( cmdsae );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
        }
    }
    
    /**
     * Turns a list of nodes into a layout group: the first node becomes the container and the rest
     * its members, sent in one add request with the given group type and a null action id. The
     * first element is removed from the caller's vector, so the list passed in is changed.
     * Example: three nodes with type 2 post node 0 as the container of nodes 1 and 2; two nodes
     * with type 2 return without posting, while two with type 1 proceed.
     */
    protected void groupSelectedNodes( Vector<GraphicalNode> gNodes, CoreWnd cWnd, CMapComponent cmapC, int groupType ) {
        
        // a tree group (2) needs at least 3 nodes, a stack (1) at least 2
        if( (gNodes.size( ) < 3 && groupType == 2) ||
          (gNodes.size( ) < 2 && groupType == 1) ) {
            return;
        }
        
        GraphicalNode gNode = gNodes.remove( 0 );
        
        CMapAddVectorOfNodesToBigNodeEvt cmnbe = new CMapAddVectorOfNodesToBigNodeEvt( this );
        
        cmnbe._actionId = null;
        cmnbe._cmapComp = cmapC;
        cmnbe._geBigNode = gNode;
        cmnbe._vNodes = gNodes;
        cmnbe._groupType = groupType;
        
        try {
            _core.postModuleEvt( cmnbe );
        } catch( Exception ex ) {
            ex.printStackTrace( );
        }
    }
    
    /**
     * Single dispatcher for every BigNode and Format item: it finds the map and window from either
     * a popup or the window menu, collects the selected nodes, and picks an action by the end of
     * the menu path. A container that is neither a popup nor a map window is ignored.
     */
    public void hndlMenuItem( MenuItemEvt mie ) {
        
        // NOTE: for this event, we have two possible scenarios:
        // we are dealing with a popup menu item, or a menu item
        // in the window's menus.  We take this into account here:
        CMapComponent cmapC = null;
        CoreWnd cWnd = null;
        
        // A popup yields its component and owning window; a window menu yields the map that has
        // focus.
        if( mie.menuContainer instanceof CorePopup ) {
            cmapC = (CMapComponent) ((CorePopup) mie.menuContainer).getPopupComponent( );
            cWnd = ((CorePopup) mie.menuContainer).getComponentsWindow( );
        } else if( mie.menuContainer instanceof CMapComponentWndInterface ) {
            cWnd = (CoreWnd) mie.menuContainer;
            cmapC = ((CMapComponentWndInterface) cWnd).getCMapComponentInFocus( );
        } else return;
        
        // Two lists are kept: all selected nodes, used only by Expand, and those with no locked
        // ancestor, used by every other action; nodes that are themselves locked are not filtered
        // out here.
        Enumeration selection = cmapC.getSelectedGraphicalEntitys( );
        Vector gNodes = new Vector( 5 );
        Vector gNodesNotParentHierarchyEditLocked = new Vector( 5 );
        while( selection.hasMoreElements( ) ) {
            Object obj = selection.nextElement( );
            if( obj instanceof GraphicalNode ) {
                gNodes.add( obj );
                if( isParentHierarchyEditLocked( ((GraphicalNode) obj).getNodeRef( ) ) == false ) {
                    gNodesNotParentHierarchyEditLocked.add( obj );
                }
            }
        }
        
        // The checks run in order: Format Group passes group type 3, Stack passes 1, and a spec
        // ending in Tree passes 2; only types 1 and 2 have a minimum node count in
        // groupSelectedNodes.
        if( mie.menuSpec.endsWith( "Group" ) ) {
            groupSelectedNodes( gNodesNotParentHierarchyEditLocked, cWnd, cmapC, 3 );
        } else if( mie.menuSpec.endsWith( "Stack" ) ) {
            groupSelectedNodes( gNodesNotParentHierarchyEditLocked, cWnd, cmapC, 1 );
        } else if( mie.menuSpec.endsWith( "Tree" ) ) {
            groupSelectedNodes( gNodesNotParentHierarchyEditLocked, cWnd, cmapC, 2 );
        } else if( mie.menuSpec.endsWith( "BigNode/Create" ) ) {
            
            // Create needs at least two nodes with no locked ancestor; with fewer it returns
            // before anything is built.
            if( gNodesNotParentHierarchyEditLocked.size() < 2 ) return;
            
            // no need to check if these are already in a BigNode -
            // the menu item's enable vote already takes care of that.
            
            // determine the center point of the selected objects:
            Enumeration en = gNodesNotParentHierarchyEditLocked.elements( );
            // The bounds of all chosen nodes are merged into one rectangle whose centre, clamped
            // to 0 when negative, becomes the new BigNode's location. Example: nodes spanning x
            // 100 to 300 and y 40 to 120 give the point (200, 80).
            Rectangle2D.Float rect = ((GraphicalNode)
            en.nextElement( )).getBounds2D( cmapC.getDrawingContext( ) );
            
            while( en.hasMoreElements( ) ) {
                rect.add( ((GraphicalNode) en.nextElement( )).
                getBounds2D( cmapC.getDrawingContext( ) ) );
            }
            
            // just before calling the Core's method to make an event post request,
            // get a location for the BigNode:
            Point p = new Point( );
            
            try {
                p.x = ( rect.getCenterX( ) < 0 ) ? 0 : (int) ( rect.getCenterX( ) );
                p.y = ( rect.getCenterY( ) < 0 ) ? 0 : (int) ( rect.getCenterY( ) );
            } catch( Exception ex ) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                ex.printStackTrace( );
            }
            
            // The new concept gets the localized default text and is marked expanded before it is
            // added to the map.
            GraphicalConcept g =
              CMapEditMod.createGraphicalConcept( cmapC, _i18N.getString( "Default_New_BigNode_Text" ), p, CMapEvt.ignoreActionId );
            
            g.setExpandedStatus( true );
            
            // just before posting the event, get a Unique ObjectId to use, so
            // one can filter messages later on, if necessary:
            ObjectId id = new ObjectId( );
            
            // create and post a request event for the creation of a new BigNode:
            CMapAddConceptEvt cmaconce = new CMapAddConceptEvt( this );
            // One ObjectId tags the add-concept, add-to-container and add-members requests, so
            // their events can be recognised as one action.
            cmaconce._actionId = id;
            cmaconce._ge = g;
            cmaconce._cmapComp = cmapC;
            
            // the reply to the "add-concept" event:
            CMapEntityAddedEvt cmenae = null;
            
            // before posting the action, set up an EventSynchronizer:
            EventSynchronizer es = null;
            // The EventSynchronizer posts the add-concept request and collects one
            // CMapEntityAddedEvt reply, matched by type rather than exactly, so the concept exists
            // before members are added to it. An exception, a missing reply or a reply carrying an
            // exception ends Create without posting the later requests.
            try {
                es = new EventSynchronizer( _core, this );
                es.addEventToPost( cmaconce );
                es.addExpectedReplyEvent( new CMapEntityAddedEvt( ) );
                es.setExactReplyMatch( false );
                es.setNrExpectedReplies( 1 );
                es.setTimeout( -1 );
                es.go( 0L, 17 );
                cmenae = (CMapEntityAddedEvt) es.getReplyEvent( );
            } catch( Exception ex ) {
                ex.printStackTrace( );
                return;
            }
            
            if( cmenae == null || cmenae._xcp != null ) {
                if( cmenae != null ) cmenae._xcp.printStackTrace( );
                return;
            }
            
            // before making the request to group the selected nodes, determine if
            // all of the nodes to be encapsulated are already in the same BigNode:
            Object bigNodeRef = null;
            // If every chosen node has the same container, bigNodeRef ends as that container; one
            // node that is free or in another container sets it to null and ends the loop.
            // Example: A and B both in X keep X, while A in X and B free give null.
            en = gNodesNotParentHierarchyEditLocked.elements( );
            GraphicalNode gNodeTemp = (GraphicalNode) en.nextElement( );
            Node nodeTemp = gNodeTemp.getNodeRef( );
            bigNodeRef = nodeTemp.getParentBigNodeRef( );
            
            while( bigNodeRef != null && en.hasMoreElements( ) ) {
                gNodeTemp = (GraphicalNode) en.nextElement( );
                nodeTemp = gNodeTemp.getNodeRef( );
                Object bigNodeRefTemp = nodeTemp.getParentBigNodeRef( );
                if( bigNodeRefTemp == null || ! bigNodeRefTemp.equals( bigNodeRef ) )
                    bigNodeRef = null;
            }
            
            // When all share a container, the new BigNode is first placed into that container
            // under the same action id, so the new BigNode is nested where its members were; any
            // failure here is skipped silently and the members are still moved.
            if( bigNodeRef != null ) {
                
                // get a GraphicalRep of the Node:
                try {
                    // The container's representation is looked up by the id of this map's
                    // graphical concept map.
                    gNodeTemp =
                    (GraphicalNode) ((Node) bigNodeRef).getGraphicalRepRef( cmapC.getGraphicalConceptMapRef( ).getId( ) );
                    
                    CMapAddNodeToBigNodeEvt cmautbe = new CMapAddNodeToBigNodeEvt( this );
                    cmautbe._actionId = id;
                    cmautbe._cmapComp = cmapC;
                    cmautbe._ge = g;
                    cmautbe._geBigNode = gNodeTemp; // the BigNode we were first in!
                    _core.postModuleEvt( cmautbe );
                } catch( Exception ex ) { }
            }
            
            // then, create / post a request to make a BigNode:
            CMapAddVectorOfNodesToBigNodeEvt cmnbe = new CMapAddVectorOfNodesToBigNodeEvt( this );
            
            // No group type is set on this request, unlike the requests built in
            // groupSelectedNodes and hndlEntityDropped.
            cmnbe._actionId = id;
            cmnbe._cmapComp = cmapC;
            cmnbe._geBigNode = g;
            cmnbe._vNodes = gNodesNotParentHierarchyEditLocked;
            
            try {
                _core.postModuleEvt( cmnbe );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
        } else if( mie.menuSpec.endsWith( "BigNode/Expand" ) ) {
            
            Enumeration e = gNodes.elements( );
            
            // Expand takes its direction from the window checkbox. From the window menu the state
            // is used as read; from a popup the window state is inverted and written back so the
            // window item agrees with the choice. Example: window unchecked and popup Expand
            // chosen gives bExpand true, checks the window item, and posts an expand for each
            // collapsed selected node.
            boolean bWndCheckState = true;
            try {
                bWndCheckState =
                cWnd.getMenuItemState( this, "Tools/BigNode/Expand" );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
            boolean bExpand = bWndCheckState;
            
            if( mie.menuSpec.equals( "Tools/BigNode/Expand" ) == false ) {
                bExpand = !bWndCheckState;
                try {
                    cWnd.setMenuItemState( this, "Tools/BigNode/Expand", bExpand );
                } catch( Exception ex ) {
                    ex.printStackTrace( );
                }
            }
            
            // Only nodes whose state differs get a request, and each one changed is scrolled into
            // view when its bounds are not fully visible, as in hndlMouseClick.
            while( e.hasMoreElements( ) ) {
                GraphicalNode g = (GraphicalNode) e.nextElement( );
                if( g.isExpanded( ) != bExpand ) {
                    CMapExpandShrinkBigNode cmesbn = new CMapExpandShrinkBigNode( this );
                    
                    cmesbn._bExpand = bExpand;
                    cmesbn._ge = g;
                    cmesbn._cmapComp = cmapC;
                    
                    try {
                        _core.postModuleEvt( cmesbn );
                    } catch( Exception ex ) {
                        ex.printStackTrace( );
                    }
                    
                    try {
                        Rectangle b = g.getBounds( cmapC.getDrawingContext( ) );
                        if( cmapC.getContainingScrollPane( ).getViewport( ).getViewRect( ).contains(
                          cmapC.MapToComponent( b ) ) == false ) {
                            CMapCenterViewPortEvt ceve = new CMapCenterViewPortEvt( this, cmapC, (int) b.getCenterX( ), (int) b.getCenterY( ) );
                            _core.postModuleEvt( ceve );
                        }
                    } catch( Exception ex ) {
                        ex.printStackTrace( );
                    }
                    
                }
            }
            
        } else if( mie.menuSpec.endsWith( "BigNode/Detach" ) ) {
            
            // make a request event to detach all contained nodes and post it:
            
            Enumeration e = gNodesNotParentHierarchyEditLocked.elements( );
            // For every selected BigNode, each contained node's representation in this map is
            // gathered into one remove request; non-BigNodes are skipped, and a member whose
            // lookup fails is printed and skipped. The request carries no action id.
            Vector vctr = new Vector( 11 );
            while( e.hasMoreElements( ) ) {
                GraphicalNode g = (GraphicalNode) e.nextElement( );
                Node n = g.getNodeRef( );
                if( n.isBigNode( ) == false ) continue;
                Enumeration within = n.getNodeWithinBigNodeRefs( );
                while( within.hasMoreElements( ) ) {
                    try {
                        Object containedNode = within.nextElement( );
                        vctr.add( (GraphicalNode) ((Node) containedNode).
                          getGraphicalRepRef( cmapC.getGraphicalConceptMapRef( ).getId( ) ) );
                    } catch( Exception ex ) {
                        ex.printStackTrace( );
                    }
                }
            }
            
            CMapRemoveVectorOfNodesFromBigNodeEvt cmrvone =
              new CMapRemoveVectorOfNodesFromBigNodeEvt( this );
            
            cmrvone._cmapComp = cmapC;
            cmrvone._vNodes = vctr;
            
            try {
                _core.postModuleEvt( cmrvone );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
            
        } else if( mie.menuSpec.endsWith( "BigNode/Remove" ) ||
          mie.menuSpec.endsWith( "Ungroup" ) ) {
            
            // make a request event to take the selected nodes out of their BigNode and post it:
            
            CMapRemoveVectorOfNodesFromBigNodeEvt cmrvone =
              new CMapRemoveVectorOfNodesFromBigNodeEvt( this );
            
            // Remove and Ungroup both post the selected nodes themselves, minus those under a
            // locked ancestor, as one remove request taking them out of their containers.
            cmrvone._cmapComp = cmapC;
            cmrvone._vNodes = gNodesNotParentHierarchyEditLocked;
            
            try {
                _core.postModuleEvt( cmrvone );
            } catch( Exception ex ) {
                ex.printStackTrace( );
            }
        }
    }
    
    /**
     * Mirrors the window's current votes and Expand check state into the popup that is opening, so
     * the popup items follow the rules computed in hndlSelectionChange. The Create, Group and
     * Stack copies run only for the multiple-entity popup, the one that carries those items.
     */
    public void hndlPopupOpening( PopupOpeningEvt poe ) {
        
        CoreWnd cWnd = poe._corePopup.getComponentsWindow( );
        try {
            if( poe._corePopup.getContainerType( ).equalsIgnoreCase( MULTIPLE_ENTITIES_POPUP ) == true ) {
                poe._corePopup.setMenuItemEnableVote(
                this, "BigNode/Create",
                cWnd.getMenuItemEnableVote( this, "Tools/BigNode/Create" ) );
                poe._corePopup.setMenuItemEnableVote(
                this, "Group",
                cWnd.getMenuItemEnableVote( this, "Format/Group" ) );
                poe._corePopup.setMenuItemEnableVote(
                this, "Stack",
                cWnd.getMenuItemEnableVote( this, "Format/Stack" ) );
            }
        } catch( Exception ex ) {
            ex.printStackTrace( );
        }
        // The rest runs for all three popups; a failure in this block is printed and skips the
        // copies after it, with Ungroup copied last.
        try {
            poe._corePopup.setMenuItemState(
            this, "BigNode/Expand",
            cWnd.getMenuItemState( this, "Tools/BigNode/Expand" ) );
            poe._corePopup.setMenuItemEnableVote(
            this, "BigNode/Expand",
            cWnd.getMenuItemEnableVote( this, "Tools/BigNode/Expand" ) );
            poe._corePopup.setMenuItemEnableVote(
            this, "BigNode/Detach",
            cWnd.getMenuItemEnableVote( this, "Tools/BigNode/Detach" ) );
            poe._corePopup.setMenuItemEnableVote(
            this, "BigNode/Remove",
            cWnd.getMenuItemEnableVote( this, "Tools/BigNode/Remove" ) );
            poe._corePopup.setMenuItemEnableVote(
            this, "Ungroup",
            cWnd.getMenuItemEnableVote( this, "Format/Ungroup" ) );
        } catch( Exception ex ) {
            ex.printStackTrace( );
        }
    }
    
    // Instance variables
    private final boolean DISABLE_TREE_GROUP = true;
    /**
     * Set once in initialize and used by every registration and posting call.
     */
    protected Core _core;
    /**
     * Localized bundle for labels, orders, mnemonics, shortcut keys and the default BigNode text.
     */
    protected I18N _i18N;
    /**
     * Read in initCompleted from alternative.grouping.allowed; it decides whether the Format items
     * exist and whether their votes are cast.
     */
    protected boolean _bAlternativeGroupingAllowed = false;
    /**
     * Default grouping type read in initCompleted: 1 unless the settings name tree or triangle,
     * which make it 2.
     */
    protected int _iDefaultGroupingType = 1;
    // for this module:
    protected static final String CONCEPT_POPUP = "CMapWndConceptPopup";
    /**
     * Container type names for the three popups; hndlPopupOpening compares the opening popup's
     * type against the multiple-entity name, ignoring case.
     */
    protected static final String LINKINGPHRASE_POPUP = "CMapWndLinkingPhrasePopup";
    protected static final String MULTIPLE_ENTITIES_POPUP = "CMapWndMultipleEntitiesPopup";
}
