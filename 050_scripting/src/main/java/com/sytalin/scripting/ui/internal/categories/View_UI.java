/*
 * Lets scripts bring a view's tab to the front or close it. Both methods queue their work on the
 * Swing event thread with invokeLater, so they return at once and any tab lookup or visibility
 * change happens afterwards. getTabView maps the script view to its QTabView through the
 * document's UI.
 */
package com.sytalin.scripting.ui.internal.categories;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.scripting.core.sapi.View;
import com.sytalin.scripting.core.sapi.impl.ViewImpl;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.view.QTabView;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import javax.swing.SwingUtilities;

public class View_UI implements IScriptingCategory {

	/**
	 * The cast means only ViewImpl views work; the tab is found through the UI of the model
	 * document that owns the view.
	 */
	private static QTabView getTabView(View view) {
		QDocumentView documentView = ((ViewImpl)view).getView();
		QModelDocument doc = documentView.getModelDocument();
		return QApplicationUI.cInstance.getUIForDocument(doc, true).findUIForView(documentView, true);
	}
	
	@ScriptVisible(doc="Brings this view to the foreground, making it visible if it is not already.")
	public static void bringToFront(final View v) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				QTabView tab = View_UI.getTabView(v);
				// A null tab means the view has no tab to show, and the request is silently
				// dropped.
				if (tab != null) {
					tab.setVisible(true);
					tab.moveToFront();
				}			
			}
		});
	}
	
	@ScriptVisible(doc="Closes this view.")
	public static void close(final View v) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				QTabView tab = View_UI.getTabView(v);
				if (tab != null) {
					// Closing is done by hiding the tab; a null tab leaves nothing to close.
					tab.setVisible(false);
				}			
			}
		});
	}
}
