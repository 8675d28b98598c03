/*
 * Supplies the model browser's tooltip and icon for view nodes whose view model is a matrix view.
 * setup rejects any node that isComponentFor does not accept. The tooltip is HTML built from the
 * matrix's invalid-cell, formula-error and warning counts. When all three are zero it shows a
 * hidden-items note instead, and when there is nothing to report it falls back to the inherited
 * tooltip.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.view.QInternalModelingMatrixView;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.iapi.view.BrowserViewNodeUI;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.Printf;

import javax.swing.Icon;

/**
 * Model browser node UI for matrix views. Supplies the matrix icon and a tooltip listing
 * formula errors, warnings, cells with invalid types or hidden items. All other features
 * are implemented by BrowserViewNodeUI. <br>
 */
public class BrowserSpreadsheetNodeUI extends BrowserViewNodeUI {

	@Override
	public void setup(QModelDocumentNode node, QHasModelBrowserTree browser) {
		// Fails at once, naming the node's full name, so that a node of the wrong type never
		// reaches the inherited setup.
		if (!isComponentFor(node)) {
			throw new IllegalArgumentException(Printf.format("The node ''{0}'' does not contain a spreadsheet view", new Object[] {
				node.getFullName()
			}));
		}
		super.setup(node, browser);
	}

	@Override
	public String getTooltip() {
		// The null checks below treat a failed adapter lookup as null. A view model that does not
		// adapt to a modeling matrix view gets no custom tooltip at all.
		QInternalModelingMatrixView modelViewModel = AdaptableUtilities.getInterface(getNode().getViewModel(), QInternalModelingMatrixView.class);
		IHasCollapsedNotification hic = AdaptableUtilities.getInterface(getNode().getViewModel(), IHasCollapsedNotification.class);
		StringBuilder builder = new StringBuilder();
		if ( modelViewModel != null ) {
			QInternalMatrix matrix = modelViewModel.getProjection().getMatrix();
			int errorCount = matrix.getFormulaErrorCount();
			int warningCount = matrix.getFormulaWarningCount();
			int invalidCellCount = matrix.getInvalidCellCount();
			// Counts take priority over the hidden-items note: when any count is positive, the
			// HTML is returned here. Example: 3 invalid cells, 0 errors and 1 warning give two div
			// blocks, first the plural invalid-cells text formatted with 3, then the singular
			// warning text.
			if ( errorCount > 0 || warningCount > 0 || invalidCellCount > 0 ) {
				builder.append("<html>");
				if ( invalidCellCount > 0 ) {
					builder.append("<div>");
					// A count of exactly 1 selects the singular message key, and any count above 1
					// selects the plural one.
					String tooltip = invalidCellCount > 1 ? Messages.getString("BrowserSpreadsheetNodeUI_invalidCellsTooltipPlural") : Messages.getString("BrowserSpreadsheetNodeUI_invalidCellsTooltipSingluar");
					builder.append( Printf.format(tooltip,new Object[] { invalidCellCount }));
					builder.append("</div>");
				}
				if ( errorCount > 0 ) {
					builder.append("<div>");
					String tooltip = errorCount > 1 ? Messages.getString("BrowserSpreadsheetNodeUI_formulaErrorsTooltipPlural") : Messages.getString("BrowserSpreadsheetNodeUI_formulaErrorTooltipSingular");
					builder.append( Printf.format(tooltip, new Object[] { errorCount }));
					builder.append("</div>");
				}
				if ( warningCount > 0 ) {
					builder.append("<div>");
					String tooltip = warningCount > 1 ? Messages.getString("BrowserSpreadsheetNodeUI_formulaWarningTooltipPlural") : Messages.getString("BrowserSpreadsheetNodeUI_formulaWarningTooltipSingular");
					builder.append( Printf.format(tooltip, new Object[] { warningCount }));
					builder.append("</div>");
				}
				return builder.toString();
			}
			// Reached only when all three counts are zero; the note is added only if the view also
			// reports hidden items.
			if ( hic != null ) {
				boolean hasCollapsedItems = hic.hasHiddenItems();
				if ( hasCollapsedItems ) {
					builder.append("<html>");
					builder.append("<div>");
					builder.append(Messages.getString("BrowserSpreadsheetNodeUI_HiddenItemsNotification0"));
					builder.append("</div>");
					return builder.toString();
				}
			}
		}
		// Non-modeling views, and modeling views with nothing to report, get the inherited
		// tooltip.
		return super.getTooltip();
	}

	/**
	 * Determine if the specified node is of this type AND contains a spreadsheet view.
	 */
	@Override
	public boolean isComponentFor(QModelDocumentNode node) {
		// Tests the view model with a direct instanceof, whereas getTooltip and getBaseIcon find
		// their interfaces through adapter lookup.
		if (node instanceof QViewNode) {
			QViewNode viewNode = (QViewNode) node;
			if (viewNode.getViewModel() instanceof QMatrixView) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Icon getBaseIcon() {
		Icon icon = null;
		QMatrixView viewModel = AdaptableUtilities.getInterface(getNode().getViewModel(), QMatrixView.class);
		// The modeling icon is chosen only when the adapted view says it is a modeling matrix.
		// Every other case gets the plain matrix icon, including a failed adapter lookup.
		if ( viewModel != null && viewModel.isModelingMatrix() ) {
			icon = Images.cModelingMatrixIcon;
		} else {
			icon = Images.cMatrixIcon;
		}
		return icon;
	}

}
