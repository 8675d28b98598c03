/*
 * Handles qtx links in model documents. It resolves a link body to a document location, and when a
 * link is activated it finds the view named by the UUID, shows its tab and, if a range id follows,
 * selects that range in the view's grid. Views are looked up by view UUID first, then by matrix
 * UUID through the matrix's modeling view. Selection is always posted to the Swing event queue so
 * it runs after the tab is shown.
 */
package com.sytalin.ui.iapi;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.utilities.SytalinHtmlHandler;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.MatrixViewUI;
import com.dornelix.general.core.api.html.IProtocol;

import java.awt.Component;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * For links of form qtx://UUID (links to given view or matrix) or
 * qtx://UUID::rangeId (links to given range)
 * 
 */
public class SytalinProtocol implements IProtocol {
  public String getPrefix() {
    return "qtx";
  }

  public Object resolveObject(String pUrlNoProtocol) {
    return new SytalinHtmlHandler.DocLocation(pUrlNoProtocol);
  }

  public boolean handle(Component pParent, String pUrl) {
    if (pUrl.startsWith("qtx://")) {
      int sep = pUrl.indexOf("::");
      String uuid = sep > 0 ? pUrl.substring(6, sep) : pUrl.substring(6);
      final String range = sep > 0 ? pUrl.substring(sep + 2) : null;

      QInternalModelDocumentFrame frame = ModelFrame.getModelFrameFor(pParent);
      final QDocumentView view = getDocumentView(frame, uuid);
      final QTabView tview = frame.findUIForView(view, true);

      if (tview != null) {
        // A hidden tab is made visible first and selectRange is queued after that, so the
        // selection lands after the visibility change has been processed.
        if (!tview.isVisible()) {
          tview.setVisible(true);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              selectRange(range, view, tview);
            }

          });

        } else {
          selectRange(range, view, tview);
        }
      }

      return true;
    }
    return false;
  }

  /**
   * Returns null when the UUID names neither a view nor a matrix in the frame's model.
   */
  private static QDocumentView getDocumentView(QInternalModelDocumentFrame pFrame, String uuid) {
    QDocumentView result = pFrame.getModelDocument().getViewWithUUID(uuid);
    if (result == null) {
      // check for matrix UUID instead
      QMatrix m = pFrame.getModel().getMatrixByUUID(uuid);
      if (m != null) {
        result = pFrame.getModelDocument().getModelingMatrixViewFor(m);
      }
    }
    return result;
  }

  /**
   * Select a range on the given projected view
   * 
   * The construction of the enclosed Runnable insures that the selection always happens after the
   * make-visible event.
   * 
   * @param pRangeUuid
   * @param pView
   * @param pTabView
   */
  public void selectRange(final String pRangeUuid, final QDocumentView pView,
      final QTabView pTabView) {
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        pTabView.moveToFront();
        // Range selection applies only to projected views; any other view is just brought to the
        // front. An exception from the casts or from the range lookup is printed, and the
        // selection is skipped.
        if (pView instanceof QProjectedView) {
          try {
            QInternalProjection proj = ((QInternalProjectedView) pView).getProjection();
            if (pRangeUuid != null) {
              QMatrixGridComponent<?> table = (QMatrixGridComponent<?>) pTabView
                  .getInterface(QMatrixGridComponent.class);
              // not very generic...
              if (pTabView.getView() instanceof MatrixViewUI) {
                // For a MatrixViewUI, the spreadsheet's own grid replaces the one found through
                // getInterface.
                MatrixViewUI mview = (MatrixViewUI) pTabView.getView();
                table = mview.getSpreadsheetComponent().getMatrixGrid();
              }
              if (table != null) {
                table.setSelection(proj.getRange(pRangeUuid), true);
              }
            }

          } catch (Exception pE) {
            pE.printStackTrace();
          }
        }

      }
    });
  }

  private static final Pattern cSpecialCasePattern = Pattern.compile("\\w+(?:::(.+))?");

  public boolean handles(String pLink) {
    Matcher matcher = cSpecialCasePattern.matcher(pLink);
    return matcher.matches();
  }

}
