/*
 * Exposes cut, copy and paste to scripts for two kinds of target: an Item, handled through its
 * node range, and a CellSelection, handled through its cell range. Each method casts the script
 * object to its implementation class, so only ItemImpl and CellSelectionImpl arguments work. Each
 * clipboard call runs inside AccessController.doPrivileged, so it is checked against this class's
 * permissions and not those of the script code further up the call stack. The two paste methods
 * first look up the owning model document from a projection and pass it to paste.
 */
package com.sytalin.scripting.ui.internal.categories;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.scripting.core.sapi.CellSelection;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.impl.CellSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.ItemImpl;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Provides copy and paste support for scripting objects
 */
public class CopyPasteCategory implements IScriptingCategory {

	@ScriptVisible(doc="Remove the item and place it (along with its data) on the clipboard")
	public static void cut(final Item item) {
		// Only the clipboard operation itself runs privileged; the cast to ItemImpl happens inside
		// it and fails with a ClassCastException for other Item implementations.
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				((ItemImpl) item).getNodeRange().cut();
				return null;
			}
		});
	}

	@ScriptVisible(doc="Copy the item (along with its data) to the clipboard")
	public static void copy(final Item item) {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				((ItemImpl) item).getNodeRange().copy();
				return null;
			}
		});
	}
	
	@ScriptVisible(doc="Paste from the clipboard into the selection for this item.  May have different results depending on what's on the clipboard.  If nothing valid is on the clipboard, this will have no effect.")
	public static void paste(final Item item) {
		// The projection and model document are resolved before the privileged block, so only the
		// final paste call runs with elevated permissions.
		QProjection projection = ((ItemImpl) item).getProjection();
		final QModelDocument doc = projection.getOwner().getModelDocument();
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				((ItemImpl) item).getNodeRange().paste(doc);
				return null;
			}
		});
	}
	
	/**
	 * Java overload taking a CellSelection; it acts on cell values, while the Item version acts on
	 * the item node and its data.
	 */
	@ScriptVisible(doc="Clear the values from the cells in the cell selection and copy them to the clipboard")
	public static void cut(final CellSelection selection) {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				((CellSelectionImpl) selection).getCellRange().cut();
				return null;
			}
		});
	}
	
	@ScriptVisible(doc="Copy the values from the cell selection to the clipboard")
	public static void copy(final CellSelection selection) {
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				((CellSelectionImpl) selection).getCellRange().copy();
				return null;
			}
		});
	}
	
	@ScriptVisible(doc="Paste values from the clipboard into the cell selection.  If nothing valid is on the clipboard, this will have no effect.")
	public static void paste(final CellSelection selection) {
		// Unlike the Item version, the projection comes from the cell range itself, not from the
		// selection wrapper.
		QProjection projection = ((CellSelectionImpl) selection).getCellRange().getProjection();
		final QModelDocument doc = projection.getOwner().getModelDocument();
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() {
				((CellSelectionImpl) selection).getCellRange().paste(doc);
				return null;
			}
		});
	}
}
