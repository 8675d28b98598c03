package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.widgets.InspectorMenuItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * The scripts menus manager takes the menu manager instance and adds the 
 * menu items for all scripts.
 */
public class ScriptsMenuManager {
	
	/**
	 * Menu item for one scripted action. Its enabled state is re-read from the script whenever it
	 * is queried or becomes displayable.
	 */
	static class ScriptedActionMenuItem extends InspectorMenuItem {
		public ScriptedActionMenuItem(QScriptedAction script, IActionContext context) {
			Map<String,Object> setting = CollectionUtilities.createHashMap();
			setting.put(PerformScriptedAction.cScriptConfigTag, script);
			setting.put("name", script.getName());
			setting.put("tooltip", Printf.format(Messages.getString("ScriptsMenuManager_RunScript"),script.getName())); //$NON-NLS-1$
			
			// -1 means the script has no accelerator. The factory lookup needs a model document in
			// the context.
			int hotKeyNumber = QInternalScriptManager.cFactory.get(context.getInterface(QModelDocument.class)).getAcceleratorForAction(script);
			if (hotKeyNumber != -1) {
				// charAt(0) takes the first digit of the number. With the int-taking overload, '3'
				// widens to key code 51, the same as VK_3. Command is the modifier on macOS, Ctrl
				// elsewhere.
				setting.put("accelerator", KeyStroke.getKeyStroke(Integer.toString(hotKeyNumber).charAt(0), (Platform.isOSX()?InputEvent.META_DOWN_MASK:InputEvent.CTRL_DOWN_MASK))); //$NON-NLS-1$

				// if there's an accelerator set, also add a numpad accelerator
				KeyStroke np_hot = KeyStroke.getKeyStroke(Integer.toString(hotKeyNumber).charAt(0)+ ((int) '0'), (Platform.isOSX()?InputEvent.META_DOWN_MASK:InputEvent.CTRL_DOWN_MASK));
				// The numpad stroke is the digit character plus '0'. For hot key 3 that is 51 + 48
				// = 99, the numpad-3 key code. A menu item has only one accelerator, so this
				// second stroke goes in the window-wide input map.
				InputMap windowInputMap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);  
				windowInputMap.put(np_hot, "doClick");
			}
		
			// create the action
			final PerformScriptedAction menuItemAction = new PerformScriptedAction(script);
			// A failed setup is only printed. The item is still built and the action still
			// attached.
			try {
				menuItemAction.setup(setting);
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
			
			// The context must be set before update(), because _updateAction reads it to ask the
			// script whether it is enabled.
			menuItemAction.setContext(context);
			menuItemAction.update();
			setAction(menuItemAction);
			
			// Enablement is refreshed only when the item becomes displayable, such as when its
			// menu is shown, not when it is hidden.
			addHierarchyListener(new HierarchyListener() {
				
				@Override
				public void hierarchyChanged(HierarchyEvent e) {
					if( ( e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED ) != 0 && e.getChanged().isDisplayable() ) {
						menuItemAction.update();
					}
				}
			});
			
			setName(menuItemAction.getName());
		}
		
		/**
		 * Asks the script on every call. Returns false while no action is attached yet.
		 */
		@Override
		public boolean isEnabled() {
			PerformScriptedAction action = (PerformScriptedAction) getAction();
			if (action != null) {
				action.update();
				return action.isEnabled();
			}
			return false;
		}
	}
	
	// Private state
	private static final String cScriptSeparatorName = "ScriptsSeparator";
	private static final String cScriptMenu = "Scripting";
	/**
	 * Instance fields such as appListener are initialized before the constructor body runs, so the
	 * listener is non-null when registered.
	 */
	private static final ScriptsMenuManager cInstance = new ScriptsMenuManager();
	
	
	// Constructor
	private ScriptsMenuManager() {
		QApplicationUI.cInstance.addListener(appListener);
	}
	
	
	
	public static ScriptsMenuManager instance () {
		return cInstance;
	}
	
	
	
	// ---------------------------------------------------------------------
	// Application Frame Listener
	// ---------------------------------------------------------------------	
	
	/**
	 * An document opened listener to catch new frame creation, setting up a listeners
	 * on it as needed for the scripting menu to know when to be updated.
	 */
	private XDocumentApplicationUI.Listener appListener = new XDocumentApplicationUI.ListenerAdapter() {
		@Override
		public void uiApplicationDocumentOpened(XDocumentApplicationUI sender, XDocumentFrame document) {
			// Assumes every opened frame is a model-document frame; any other frame type fails
			// this cast.
			QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame) document;
			// A frame without a document gets no listeners and no script items.
			if (frame.getDocument() != null) {
				listen(frame.getDocument());

				updateMenu(frame);
			}
		}
	};
	
	
	
	//-----------------------------------------------------------------------------------------------------------------
	// Stuff for dealing with model and functions
	//-----------------------------------------------------------------------------------------------------------------	
	
	/**
	 * A listener on model documents that stops listening to a document
	 * once it closes.
	 */
	XDocument.Listener docListener = new XDocument.ListenerAdapter() {
		/* (non-Javadoc)
		 * @see com.dornelix.document.core.api.XDocument.ListenerAdapter#documentDidClose(com.dornelix.document.core.api.XDocument)
		 */
		@Override
		public void documentDidClose(XDocument model) {
			unlisten((QModelDocument) model);
		}
	};

	
	/**
	 * A listener on all model documents listening to update scripts in the menus
	 * as new ones show up.
	 */
	QInternalScriptManager.Listener scriptListener = new QInternalScriptManager.ListenerAdapter() {
		/* (non-Javadoc)
		 * @see com.sytalin.scripting.core.api.QScriptManager.ListenerAdapter#menuVisibilityUpdated(com.sytalin.scripting.core.api.QScriptManager)
		 */
		@Override
		public void menuVisibilityUpdated(QScriptManager sender) {
			// The rebuild is posted to run after the change rather than inside the callback.
			new SingletonAfterChange(ScriptsMenuManager.this) {
				public void singleAfter() {
					QInternalModelDocumentFrame frame = getFrame(sender);
					if (frame != null) {
						updateMenu(frame);
					}
				}
			}.post();
		}
		
		@Override
		public void scriptValueChanged(QScriptManager sender, QScriptLibrary library, QScript script) {
			// A changed script value only refreshes the frame's context; the menu is not rebuilt.
			QInternalModelDocumentFrame frame = getFrame(sender);
			if (frame != null) {
				frame.forceContextChanged();
			}
		}

		@Override
		public void acceleratorsChanged(QInternalScriptManager sender) {
			QInternalModelDocumentFrame frame = getFrame(sender);
			if (frame != null) {
				updateMenu(frame);
			}
		}
		
		// Returns null when the document has no UI frame, so every caller checks for null.
		final QInternalModelDocumentFrame getFrame(QScriptManager manager) {
			return (QInternalModelDocumentFrame) QApplicationUI.cInstance.getUIForDocument(((QInternalScriptManager)  manager).getModelDocument(), false);
		}
	};
	
	/**
	 * Listen to what we have to from the passed document.
	 * 
	 * @param doc a model document to listen to.
	 */
	private void listen(QModelDocument doc) {
		// Must stay symmetric with unlisten, which the close listener calls to drop both
		// registrations.
		QScriptManager.cFactory.get(doc).addListener(scriptListener);
		doc.addListener(docListener);
	}
	
	/**
	 * Stop listening to what we have to from the passed document.
	 * 
	 * @param doc a model document to listen to.
	 */
	private void unlisten(QModelDocument doc) {
		QScriptManager.cFactory.get(doc).removeListener(scriptListener);
		doc.removeListener(docListener);
	}
	
	
	//-----------------------------------------------------------------------------------------------------------------
	// Updating functions
	//-----------------------------------------------------------------------------------------------------------------	
	
	/**
	 * Update the scripting menu of the passed frame with its script items.
	 * 
	 * @param frame a model document frame, the frame in which we're rebuilding all the scripts menus.
	 */
	public void updateMenu(QInternalModelDocumentFrame frame) {
		JMenuBar menuBar = frame.getFrame().getJMenuBar();
		// Matches menus by component name, not title. Every menu named "Scripting" is rebuilt with
		// the current visible actions.
		for (int ct=0; ct<menuBar.getMenuCount(); ct++) {
			JMenu menu = menuBar.getMenu(ct);
			if (cScriptMenu.equals(menu.getName())) {
				updateMenu(menu, QScriptManager.cFactory.get(frame.getModelDocument()).getMenuVisibleActions(), frame);
			}
		}
	}
	
	
	/**
	 * Force the recreation of all menu items hooked to this context.
	 * 
	 * @param context a context, the current modelDocument's frame in this case
	 */
	private synchronized void updateMenu(JMenu scriptMenu, List<? extends QScriptedAction> menuVisibleActions, IActionContext context) {
		
		// Remove all items starting with a separator into the scriptMenu and add all script items
		// to it.
		
		int index = -1;
		// The index < 0 condition stops the scan at the first named separator.
		for (int ct = 0; ct < scriptMenu.getMenuComponentCount()  && index < 0; ct++) {
			Component menuComponent = scriptMenu.getMenuComponent(ct);
			if (cScriptSeparatorName.equals(menuComponent.getName())) {
				index = ct;
			}
		}
		
		// Everything from the separator to the end of the menu is removed, separator included.
		// Items above it are untouched, so script items must always trail the menu.
		if (index >= 0) {
			while (scriptMenu.getMenuComponentCount() > index) {
				Component item = scriptMenu.getMenuComponent(index);
				// Removed items drop their context so they no longer reach the frame. Every
				// InspectorMenuItem past the separator must carry a PerformScriptedAction.
				if (item instanceof InspectorMenuItem) {
					((PerformScriptedAction) ((InspectorMenuItem) item).getAction()).setContext(null);
				}
				// Removing at the same index shifts the next item into it.
				scriptMenu.remove(index);
			}
		}
		
		// With no visible actions no separator is added, so the next rebuild finds nothing to
		// remove.
		if (menuVisibleActions.size() > 0) {
			JSeparator s = new JSeparator();
			s.setName(cScriptSeparatorName);
			
			scriptMenu.add(s);
			
			for (QScriptedAction actionScript : menuVisibleActions) {
				scriptMenu.add(new ScriptedActionMenuItem(actionScript, context));
			}
		}
	}
	
	
	
	// =====================================================================
	// Scripted Action Inner Class
	// =====================================================================
	
	// One of these is created for each scripted action shown in the menu.

	public static class PerformScriptedAction extends AbstractSwingContextAction<Void> {

		// Public constants
		public static final String cScriptConfigTag = "script";

		// Private state
		QScriptedAction scriptedAction;
		

		/**
		 * With this constructor scriptedAction stays null until assigned. performAction and
		 * _updateAction both dereference it.
		 */
		public PerformScriptedAction() { }
		
		public PerformScriptedAction(QScriptedAction actionScript) {
			scriptedAction = actionScript;
		}

		
		@Override
		protected void performAction(ActionEvent e) {
			// context is the one set through setContext and is cleared when the menu item is
			// removed.
			scriptedAction.perform(context);
		}

		@Override
		protected void _updateAction() {
			setEnabled(scriptedAction.isEnabled(context));
		}
	}
}
