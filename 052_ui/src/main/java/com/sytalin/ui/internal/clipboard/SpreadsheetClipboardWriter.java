/*
 * Extends the projection clipboard writer so that, besides the flavors the superclass gathers, it
 * can also offer an image of the grid through GraphicsTransferable. Selection copies a single
 * range without forcing headers; View copies a whole projection and always includes headers. The
 * image component is built lazily on the event dispatch thread the first time
 * getGraphicsTransferable is called, and it is cached in graphicWriter. beginCopy and copyComplete
 * pass the start and end of a write to it, and copyComplete drops the cache so the next copy
 * builds a fresh component.
 */
package com.sytalin.ui.internal.clipboard;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.clipboard.ProjectionClipboardWriter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.iapi.grid.QMatrixGridClipboardWriter;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;

public abstract class SpreadsheetClipboardWriter extends ProjectionClipboardWriter	implements QMatrixGridClipboardWriter
{

	protected MatrixGridComponent<?> spreadsheet;
	private ClipboardSpreadsheetComponent<?> clipboardSpreadsheetComponent;

	static public class Selection extends SpreadsheetClipboardWriter {
		public Selection(MatrixGridComponent<?> spreadsheet, QProjectionRange range) {
			// The given range must be a QInternalProjectionRange, or this cast throws
			// ClassCastException.
			super(spreadsheet, range.getProjection(), (QInternalProjectionRange)range);
		}
		public boolean isSelectionOnly() {
			return true;
		}
		public boolean isForceIncludeHeaders() {
			return false;
		}
	}

	static public class View extends SpreadsheetClipboardWriter {
		public View(MatrixGridComponent<?> spreadsheet, QProjection aView) {
			super(spreadsheet, aView);
		}
		public boolean isSelectionOnly() {
			return false;
		}
		public boolean isForceIncludeHeaders() {
			return true;
		}
		@Override
		public void writeToSystemClipboard() {
			if (!isSelectionOnly() || (!(selection instanceof QInternalProjectionCategory))) {
				super.writeToSystemClipboard();
			}
		}
	}

	public SpreadsheetClipboardWriter(MatrixGridComponent<?> aSpreadsheet, QProjection aView) {
		// With no explicit range, the writer uses the range the spreadsheet exposes through its
		// QInternalProjectionRange interface.
		this(aSpreadsheet, aView, aSpreadsheet.getInterface(QInternalProjectionRange.class));
	}

	public SpreadsheetClipboardWriter(MatrixGridComponent<?> aSpreadsheet, QProjection aView, QInternalProjectionRange range) {
		super(aView, range);
		this.spreadsheet = aSpreadsheet;
	}

	@Override
	abstract public boolean isSelectionOnly();
	@Override
	abstract public boolean isForceIncludeHeaders();


	@Override
	protected void gatherTransferData(SubxTransferableCollection transferableManager) {
		super.gatherTransferData(transferableManager);

		GraphicsTransferable gt = getGraphicsTransferable();
		// A null result means no image could be made (too large, or zero size), so only the
		// superclass's flavors are offered.
		if (gt != null) {
			DataFlavor[] dataFlavors = gt.getTransferDataFlavors();
			for (DataFlavor element : dataFlavors) {
				transferableManager.addDataFlavor(element, gt);
			}
		}
	}

	private GraphicsTransferable graphicWriter = null;

	protected GraphicsTransferable getGraphicsTransferable() {
		// Built only on first use; later calls, including the one from beginCopy, reuse the same
		// transferable until copyComplete clears it.
		if (graphicWriter == null) {
			JComponent transferableComponent = makeGraphicsTransferableComponent();
			if (transferableComponent != null) {
				graphicWriter = new GraphicsTransferable(
						transferableComponent,
						isSelectionOnly());
			}
		}
		return graphicWriter;
	}

	// create a new clipboard spreadsheet component on the EDT
	protected JComponent makeGraphicsTransferableComponent() {
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			public void run() {
				clipboardSpreadsheetComponent =
					spreadsheet.createClipboardEquivalent(isForceIncludeHeaders());
				// The flag must be set before getPreferredSize, because in
				// ClipboardSpreadsheetComponent it switches the size calculation to the selected
				// rows and columns only.
				clipboardSpreadsheetComponent.setShowSelectionOnly(isSelectionOnly());
				Dimension d = clipboardSpreadsheetComponent.getPreferredSize();
				// The limit is 1280 * 1024 = 1,310,720 pixels. For example, 1500 x 900 = 1,350,000
				// is rejected, while 1200 x 1000 = 1,200,000 is kept.
				if (d.width * d.height > (1280 * 1024)) {
					// too large to render as an image
					clipboardSpreadsheetComponent = null;
				}
				else if ((d.width == 0) || (d.height == 0)) {
					// nothing to render
					clipboardSpreadsheetComponent = null;
				}
			}
		});
		return clipboardSpreadsheetComponent;
	}

	protected void beginCopy() {
		// We are about to write the transferable data
		// Let the graphic writer know about it.
		GraphicsTransferable gt = getGraphicsTransferable();
		if (gt != null) {
			gt.beginCopy();
		}
	}

	protected void copyComplete() {
		// We are finished writing the transferable data
		// Let the graphic writer know about it.
		if (graphicWriter != null) {
			graphicWriter.copyComplete();
			// Cleared so the next copy builds a new component from the spreadsheet's state at that
			// time.
			graphicWriter = null;
		}
	}

}
