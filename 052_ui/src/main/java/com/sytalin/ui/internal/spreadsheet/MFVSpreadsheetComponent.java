/*
 * Spreadsheet component bound to a matrix view. wireToViewLayer drops any earlier binding, stores
 * the view, wires its projection, and keeps the grid's page format in step through a listener.
 * Page breaks come from a calculator created on first use; with no view bound, the component's
 * whole width or height counts as one page. The size-based break methods work on a temporary
 * format without repeated headers and then shift each break past the header area.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.ui.iapi.print.MatrixGridPrintComponent;
import com.sytalin.ui.iapi.spreadsheet.QInternalViewSpreadsheetComponent;
import com.sytalin.ui.internal.print.SpreadsheetPageCalculator;
import com.dornelix.general.core.iapi.print.SubxPageable;

import java.awt.event.KeyEvent;
import java.util.Locale;

/**
 * Swing view component for editing the MFV.
 */

public class MFVSpreadsheetComponent extends StandAloneSpreadsheetComponent implements QInternalViewSpreadsheetComponent {
  protected MatrixViewUI modelFrameView;
  protected QInternalMatrixView documentView;

  /**
   * The frame view supplies the document view, the current-context check and, through its
   * document, the locale.
   */
  public MFVSpreadsheetComponent(MatrixViewUI modelFrameView) {
    this.modelFrameView = modelFrameView;
  }

  public MatrixViewUI getModelFrameView() {
    return modelFrameView;
  }

  public QMatrixView getModelDocumentView() {
    return modelFrameView.getDocumentView();
  }

  public SubxPageable createPrintEquivalent() {
    MatrixGridPrintComponent<QFullProjection> printSpreadsheet = grid.createPrintEquivalent();
    printSpreadsheet.wire(grid.getProjection());
    return printSpreadsheet;
  }

  public void doneWithPrintEquivalent(SubxPageable printSpreadsheet) {
    ((MatrixGridPrintComponent)printSpreadsheet).unwire();
  }

  /**
   * The calculator is bound to the projection current on the first call and is reused after that.
   */
  protected SpreadsheetPageCalculator getPageBreaks() {
    if (pageBreaks == null) {
      pageBreaks = new SpreadsheetPageCalculator(grid);
      pageBreaks.setView(getProjection());
    }
    return pageBreaks;
  }

  protected int[] getHorizontalPageBreaks() {
    // With no view, there is one break at the full width; for example, a width of 800 gives {800}.
    if (documentView == null)
      return new int[] {getWidth()};
    return getPageBreaks().getHorizontalPageBreaks(documentView.getSpreadsheetPageFormat());
  }

  protected int[] getVerticalPageBreaks() {
    if (documentView == null)
      return new int[] {getHeight()};
    return getPageBreaks().getVerticalPageBreaks(documentView.getSpreadsheetPageFormat());
  }

  // QSpreadsheetComponent
  public int[] getHorizontalPageBreaks(float width) {
    // Cloned so that turning off the repeat flags leaves the document's own format unchanged.
    QSpreadsheetPageFormat format = documentView.getSpreadsheetPageFormat().clone();  // Temp for computations only
    format.setRepeatColumnHeaders(false);
    format.setRepeatRowHeaders(false);

    int[] hb = getPageBreaks().getHorizontalPageBreaks(format, width, true);
    // Each break is offset by the row header width; for example, a header of 40 and a break at 300
    // give 340.
    int rowHeaderWidth = projection.getRowAxis().totalWidth();
    for (int ct=0; ct<hb.length; ct++) {
      hb[ct] += rowHeaderWidth;
    }

    return hb;
  }

  // QSpreadsheetComponent
  public int[] getVerticalPageBreaks(float height) {
    QSpreadsheetPageFormat format = documentView.getSpreadsheetPageFormat().clone();  // Temp for computations only
    format.setRepeatColumnHeaders(false);
    format.setRepeatRowHeaders(false);
    int[] vb = getPageBreaks().getVerticalPageBreaks(format, height, true);
    // Each break is offset by the column header height in the same way.
    int colHeaderHeight = projection.getColumnAxis().totalHeight();
    for (int ct=0; ct<vb.length; ct++) {
      vb[ct] += colHeaderHeight;
    }
    return vb;
  }

  // QInternalViewSpreadsheetComponent
  public void wireToViewLayer(QMatrixView documentView) {
    // Unwiring first removes the listener from any previous view, so it is never registered on two
    // views.
    unwireFromViewLayer();
    this.documentView = (QInternalMatrixView)documentView;
    _wireToViewLayer((QInternalFullProjection)documentView.getProjection());
    documentView.addListener(viewListener);
    // The grid gets the format once here; later changes arrive through viewListener.
    grid.setPageFormat(this.documentView.getSpreadsheetPageFormat());
  }

  // QInternalViewSpreadsheetComponent
   public void unwireFromViewLayer() {
    super.unwireFromViewLayer();
    // The documentView field is not cleared here; the next wireToViewLayer replaces it.
    if (documentView != null) {
      documentView.removeListener(viewListener);
    }
  }

  protected final QInternalMatrixView.Listener viewListener = new QInternalMatrixView.ListenerAdapter() {
    public void spreadsheetPageFormatChanged(QInternalMatrixView sender) {
      grid.setPageFormat(sender.getSpreadsheetPageFormat());
    };
  };

  // Typed '=' characters are swallowed here instead of reaching the grid
  protected void processKeyEvent(KeyEvent e) {
    if (e.getKeyChar() == '=') {
      return;
    }
    super.processKeyEvent(e);
  }

  // Override of QSpreadsheetComponent which gets the Locale from the document
  public Locale getSpreadsheetLocale() {
    return getModelDocumentView().getModelDocument().getDefaultLocale();

  }

  @Override
  public boolean hasSelection() {
    // A selection counts only while this component is the frame view's current context.
    if (super.hasSelection() && getModelFrameView().isCurrentContext(this))
      return true;
    return false;
  }
}
