/*
 * A named, ordered list of scripts plus the set of actions shown in the menu. Scripts and menu
 * membership live in a ChangeList and a ChangeSet, and the name and linked URL change through
 * ValueChange, so edits are posted as changes. Scripts added or read in get the library's
 * scriptListener. That listener rejects renames that clash with another script and forwards name
 * and text changes to the library's own listeners. addScript, clone and didReadXML are where that
 * listener is attached.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.AbstractScript;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeSet;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;

import java.util.List;

public class ScriptLibrary extends AbstractReflectionXMLable implements QScriptLibrary, IXMLReadNotify {

	public ScriptLibrary() {
		this(null);
	}
	
	public ScriptLibrary(String name) {
		this.name = name;
	}

	private ChangeList<AbstractScript> scripts = ChangeList.<AbstractScript>create();
	/**
	 * A hash set, so menu membership follows the scripts' equals and hashCode; the order of menu
	 * actions comes from scripts, not from this set.
	 */
	private ChangeSet<ScriptedAction> menuActions = ChangeSet.<ScriptedAction>createHashChangeSet();
	/**
	 * The inner listener captures this library, which is why clone builds a new one instead of
	 * sharing it.
	 */
	private transient QScript.Listener scriptListener = newScriptListener();

	private QScript.Listener newScriptListener() {
		return new QScript.ListenerAdapter() {

		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(
				T object,
				XProperty<? super T, V> property,
				V oldValue,
				V newValue) {
			
			// AbstractScript notifies only after posting its change, so by now the script already
			// carries the new name.
			if (property == IHasName.name) {
				
				for (QScript script : scripts) {
					// Any other script already carrying the name causes a PermissionException,
					// which propagates out of the script's setName call.
					if (script != object && script.getName().equals(newValue)) {
						throw new PermissionException(Printf.format(Messages.getString("ScriptLibrary_NameCollisionException"), getName(), newValue)); //$NON-NLS-1$
					}
				}
				
				Listener[] libListeners = notifier.getListenerArray(Listener.class);
				for (Listener listener : libListeners) {
					listener.scriptNameChanged(ScriptLibrary.this, (QScript)object);
				}
				
				// After the rename event, every library listener also gets menuVisibilityUpdated.
				libListeners = notifier.getListenerArray(Listener.class);
				for (Listener listener : libListeners) {
					listener.menuVisibilityUpdated(ScriptLibrary.this);
				}
				
			}
			
		}

		public void scriptValueChanged(QScript sender) {
			Listener[] libListeners = notifier.getListenerArray(Listener.class);
			for (Listener listener : libListeners) {
				listener.scriptValueChanged(ScriptLibrary.this, sender);
			}
		}
		
	};
	}

	private transient IndirectNotifier notifier = new IndirectNotifier();
	private String name;
	private String linkedURL;

	public String getLinkedURL() {
		return linkedURL;
	}

	public boolean isLinkedToURL() {
		return linkedURL != null;
	}

	/**
	 * Links the library to the URL, or unlinks it for null.
	 */
	public void setLinkedURL(String url) {
		ValueChange.post(linkedURL, url, value -> linkedURL = value);
	}

	public void unlinkFromURL() {
		setLinkedURL(null);
	}

	/**
	 * Unlike adding a script, renaming the library checks neither equality nor legality; listeners
	 * always get the old and new name.
	 */
	public void setName(final String newName) {
		final String oldName = name;
		new ValueChange<String>(oldName, newName) {
			protected void set(String value) {
				name = value;
			}
		}.post();

		IPropertyObject.Mutable.Listener[] listeners = notifier.getListenerArray(IPropertyObject.Mutable.Listener.class);
		for (IPropertyObject.Mutable.Listener listener : listeners) {
			listener.propertyDidChange(this, IHasName.name, oldName, newName);
		}
	}

	public void addScript(QScript script) {
		addScript(script, scripts.size());
	}
	
	public void addScript(final QScript script, final int index) {
		// The name check runs before any listener hears scriptWillAdd, so a null, blank or
		// duplicate name leaves the library untouched.
		if (!isLegalName(script.getName())) {
			throw new PermissionException(Printf.format(Messages.getString("ScriptLibrary_NameCollisionException"), getName(), script)); //$NON-NLS-1$
		}
		
		for (Listener listener : notifier.getListenerArray(Listener.class)) {
			listener.scriptWillAdd(this, script, index);
		}

		// Only AbstractScript instances can be stored, because of this cast.
		scripts.add(index, (AbstractScript)script);
		new ListenerChange(script, scriptListener).post();
		// This must follow the add, since setActionIsInMenu throws for scripts not in the list;
		// every added action starts out in the menu.
		if (script instanceof QScriptedAction) {
			setActionIsInMenu((QScriptedAction) script, true);
		}

		for (Listener listener : notifier.getListenerArray(Listener.class)) {
			listener.scriptDidAdd(this, script, index);
		}
	}

	public void removeScript(final QScript script) {
		// Captured before removal so listeners get the original position, or -1 when the script is
		// not here.
		int index = scripts.indexOf(script);
		for (Listener listener : notifier.getListenerArray(Listener.class)) {
			listener.scriptWillRemove(this, script, index);
		}
		
		// Menu removal has to come before the list removal, because setActionIsInMenu rejects
		// scripts outside the list.
		if (script instanceof QScriptedAction) {
			setActionIsInMenu((QScriptedAction) script, false);
		}

		new ListenerChange(script, scriptListener, false).post();
		scripts.remove(script);

		for (Listener listener : notifier.getListenerArray(Listener.class)) {
			listener.scriptDidRemove(this, script, index);
		}
	}

	

	public List<QScript> getScripts() {
		return CollectionUtilities.createArrayList(scripts);
	}

	public List<ScriptedAction> getMenuVisibleActions() {
		// Walks scripts in list order, keeps those in menuActions, then keeps only ScriptedAction
		// instances.
		return CollectionUtilities.filterAndCast(CollectionUtilities.filteredList(scripts, menuActions::contains), ScriptedAction.class);
	}

	public List<ScriptedAction> getAllActions() {
		return CollectionUtilities.filterAndCast(scripts, ScriptedAction.class);
	}

	public List<ScriptedFunctionSet> getAllFunctionSets() {
		return CollectionUtilities.filterAndCast(scripts, ScriptedFunctionSet.class);
	}

	public boolean isActionInMenu(QScriptedAction action) {
		return menuActions.contains(action);
	}

	public void setActionIsInMenu(QScriptedAction action, boolean visible) {
		// Precondition: the action must already be in this library.
		if (!scripts.contains(action)) {
			throw new RuntimeException("Can't set library properties on scripts unless they're in that library."); //$NON-NLS-1$
		}
		if (visible) {
			// Only ScriptedAction instances can be stored, because of this cast.
			menuActions.add((ScriptedAction)action);
		} else {
			menuActions.remove(action);
		}
		
		// Listeners are told even when the set did not change.
		for (Listener listener : notifier.getListenerArray(Listener.class)) {
			listener.menuVisibilityUpdated(this);
		}

	}

	public String getName() {
		return name;
	}

	public boolean canSetName() {
		return true;
	}

	public boolean addListener(IListener listener) {
		return notifier.addListener(listener);
	}

	public boolean removeListener(IListener listener) {
		return notifier.removeListener(listener);
	}
	
	public String toString() {
		return name;
	}

	public boolean isLegalName(String name) {
		// null, empty or whitespace-only names such as "  " are illegal.
		if (name == null || name.trim().length() == 0) {
			return false;
		}
		for (QScript script : scripts) {
			// Exact, case-sensitive match: with "Foo" present, "foo" is still legal.
			if (script.getName().equals(name)) {
				return false;
			}
		}
		return true;
	}

	public ScriptLibrary clone() {
		try {
			ScriptLibrary clone = (ScriptLibrary)super.clone();
			// super.clone shares the collections, notifier and listener with the original, so each
			// is replaced before any script is added.
			clone.menuActions = ChangeSet.<ScriptedAction>createHashChangeSet();
			clone.scripts = ChangeList.create();
			clone.notifier = new IndirectNotifier();
			clone.scriptListener = clone.newScriptListener();

			for (QScript script : scripts) {
				AbstractScript clonedScript = (AbstractScript)script.clone();
				// Going through addScript runs the name check, attaches the clone's listener and
				// puts each action in the menu.
				clone.addScript(clonedScript);
				// addScript puts every action in the menu; undo that for actions hidden in the original
				if (script instanceof QScriptedAction && !isActionInMenu((QScriptedAction)script)) {
					clone.menuActions.remove(clonedScript);
				}
			}

			return clone;

		} catch(Exception e) {
			// Any failure, including a PermissionException from addScript, is wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public void willReadXML() {
		
	}

	public void didReadXML() {
		for (QScript script : scripts) {
			// Attaches the listener directly, not through a ListenerChange, doing what addScript
			// does for scripts added one by one.
			script.addListener(scriptListener);
		}
	}

}
