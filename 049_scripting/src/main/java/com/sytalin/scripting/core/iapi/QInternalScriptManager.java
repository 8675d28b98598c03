/*
 * Extends the public script manager with internal operations: library registration, the view for a
 * script, editor mode and help flags, captured script output, script referents and accelerator
 * slots. The shared cFactory resolves a document's manager through ScriptManager.get. Utilities
 * builds on it to find a manager from an adaptable context and to insert a script next to a peer.
 * Listener and its no-op ListenerAdapter report flag, output and accelerator changes, and
 * Precompiler exposes the selection-syntax rewrite of AutoSelectionParser.
 */
package com.sytalin.scripting.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.internal.AutoSelectionParser;
import com.sytalin.scripting.core.internal.ScriptManager;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.operation.IOperation;

import java.util.Set;

public interface QInternalScriptManager extends QScriptManager {

	void registerLibrary(QScriptLibrary library);
	void registerLibrary(QScriptLibrary library, int index);

	QDocumentView getViewForScript(QScript script);

	QModelDocument getModelDocument();

	boolean isInExpertEditorMode();

	void setInExpertEditorMode(boolean expert);

	boolean isShowHelp();

	void setShowHelp(boolean showHelp);

	String getLatestScriptOutput();
	void setLatestScriptOutput(String s);
	<T> T captureOutput(String title, IOperation<T> op);
	
	/**
	 * One shared factory instance; Utilities uses it for every manager lookup.
	 */
	Factory cFactory = new Factory();

	void registerScriptReferent(IScriptReferent iScriptReferent);

	Set<IScriptReferent> getReferents(QScript script);

	QScriptedAction getActionForAccelerator(int index);

	int getAcceleratorForAction(QScriptedAction action);

	void setActionForAccelerator(int index, QScriptedAction action);

	class Factory implements QScriptManager.Factory {
		public QInternalScriptManager get(QModelDocument doc) {
			return ScriptManager.get(doc);
		}
	}

	interface Listener extends QScriptManager.Listener {
		void showHelpChanged(QInternalScriptManager sender, boolean expanded);
		void editModeChanged(QInternalScriptManager sender, boolean expert);
		void scriptOutputChanged(QInternalScriptManager sender, String output);
		void acceleratorsChanged(QInternalScriptManager sender);
	}
	
	/**
	 * Empty bodies let listeners override only the events they need.
	 */
	class ListenerAdapter extends QScriptManager.ListenerAdapter implements Listener {
		public void showHelpChanged(QInternalScriptManager sender, boolean expanded) {}
		public void editModeChanged(QInternalScriptManager sender, boolean expert) {}
		public void scriptOutputChanged(QInternalScriptManager sender, String output) {}
		public void acceleratorsChanged(QInternalScriptManager sender) {}
	}
	
	public static class Utilities {
		
		public static QInternalScriptManager getScriptManager(IAdaptable context) {

			QModelDocument doc = context.getInterface(QModelDocument.class);
			// Null when the context has no model document, and in that case the factory is not
			// asked for a manager.
			return doc == null ? null : cFactory.get(doc);
		
		}
		
		public static void addScript(QScript script, IAdaptable context) {
			QScriptLibrary library = context.getInterface(QScriptLibrary.class);
			QScript peer = context.getInterface(QScript.class);
			QScriptManager manager = getScriptManager(context);

			int index = -1;
			// A peer script in the context wins over a library in the context: the script goes
			// into the peer's library just after it, so a peer at index 2 gives index 3.
			if (peer != null) {
				library = manager.getLibraryForScript(peer);
				index = library.getScripts().indexOf(peer) + 1;
			}

			// Without any library, the last registered library is used, and only when none exists
			// is a new one created and registered.
			if (library == null) {
				if (manager.getAllLibraries().size() > 0) {
					library = manager.getAllLibraries().get(manager.getAllLibraries().size() - 1);
				} else {
					library = manager.createAndRegisterNewLibrary();
				}
			}

			if (library != null) {
				// index stays -1 unless a peer was found, in which case the positional addScript
				// is used.
				if (index == -1) {
					library.addScript(script);
				} else {
					library.addScript(script, index);
				}
			}
		}
		
	}
	
	interface IScriptReferent extends INotifier {

		interface Listener extends IListener {
			void scriptChanged(IScriptReferent sender, QScript oldScript, QScript newScript);
			void referentRemoved(IScriptReferent sender);
		}
		
		String getViewName();
		QScript getScript();
		void scriptDeleted();
		String getGenericName();

	}
	
	public class Precompiler {
		
		/**
		 * Rewrites |selection| markers into getSelection calls through AutoSelectionParser.
		 */
		public static String precompile(String script) {
			return AutoSelectionParser.preprocessScript(script);			
		}
		
	}

}
