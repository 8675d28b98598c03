package com.sytalin.ui.api.grid;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.awt.Component;

/**
 * Pane that shows a matrix. Its state comes from a Context, which setContext may replace or clear
 * with null. The Context combines the action context with selection management, and reports
 * whether it is the spreadsheet's current one.
 */
public interface IMatrixPane extends IAdaptable, IPluginReferencable
{
	/**
	 * Get the awt component for this view.
	 * 
	 * @return the UI component
	 */
	public Component getComponent();

	/**
	 * Sets a new context for this pane.
	 * 
	 * @param newContext the new context or null
	 */
	public void setContext(Context newContext);

	// to force a persistent selection to draw.
	public void repaintSelection();

	/**
	 * Called after the view pane is shown.
	 */
	public void didShowPane();

	/**
	 * Returns true if the view can be shown
	 */
	public boolean canShow();

	/**
	 * Matrix-related state that is made available to a matrix pane.
	 */
	public static interface Context extends IActionContext, ISelectionManager
	{
		/**
		 * Return true if the context is the most recent current context of the spreadsheet.
		 * 
		 * @return whether this is the current context or not.
		 */
		public boolean isCurrentContext();

		/**
		 * Get the owning ModelDocumentFrame for this
		 * Context
		 * @return the frame that has this context
		 */
		public QModelDocumentFrame getModelFrame();

		/**
		 * Notify the context that the action context has changed.
		 */
		public void actionContextChanged();

		/**
		 * @return the QMatrix for this context.
		 */
		public QMatrix getMatrix();

		/**
		 * @return whether or not this context is showing a toolbar.
		 */
		public boolean isShowingToolbar();

		/**
		 * @param shouldShowToolbar if the data view pane should show the toolbar.
		 */
		public void setShowingToolbar(boolean shouldShowToolbar);
	}

}
