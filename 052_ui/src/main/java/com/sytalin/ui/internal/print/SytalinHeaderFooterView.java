/*
 * Renders a print header or footer whose left, center and right parts are expression documents
 * evaluated against the pageable being printed. setupDocuments binds three expression managers to
 * the header or footer's source documents and shows their display documents. setPageable chains
 * this view's environment under the pageable's, then sets up the managers with its matrix and, for
 * category pageables, its slicer. The view owns its own environment and answers the "Page" and
 * "Pages" variables from counters updated for each page.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.iapi.document.QExpressionDocumentManager;
import com.sytalin.core.iapi.print.QCategoryPageable;
import com.sytalin.core.iapi.print.SytalinPageable;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.print.DocumentHeaderFooterView;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.print.SubxPageable;

import java.awt.LayoutManager;

public class SytalinHeaderFooterView extends DocumentHeaderFooterView implements QEnvironment.Owner {

  QCategoryPageable categoryPageable;
  QEnvironment environment;
  QExpressionDocumentManager leftManager, centerManager, rightManager;

  public SytalinHeaderFooterView(XPrintHeaderFooter header, SubxPageable pageable, DocumentFrame frame) {
    super(header, pageable, frame);
  }
  /**
   * Created lazily with this view as owner, so variable lookups reach getEnvironmentVariable.
   */
  protected QEnvironment getEnvironment() {
    if (environment == null) environment = new Environment(this);
    return environment;
  }
  protected void setupDocuments() {
    if (this.headerFooter != null) {
      // The three managers are created together, once, and reused when a later call supplies new
      // source documents.
      if (leftManager == null) {
        leftManager = QExpressionDocumentManager.cFactory.create();
        centerManager = QExpressionDocumentManager.cFactory.create();
        rightManager = QExpressionDocumentManager.cFactory.create();
      }
      leftManager.setSourceDocument(headerFooter.getLeftDocument());
      centerManager.setSourceDocument(headerFooter.getCenterDocument());
      rightManager.setSourceDocument(headerFooter.getRightDocument());
      this.leftElement.setStyledDocument(leftManager.getDisplayDocument());
      this.centerElement.setStyledDocument(centerManager.getDisplayDocument());
      this.rightElement.setStyledDocument(rightManager.getDisplayDocument());
      this.setBackgroundPaint(headerFooter.getBackgroundColor());
    }
  }

  @Override
  public void setPageable(SubxPageable pageable) {
    super.setPageable(pageable);
    if (pageable != null) {
      // Any non-null pageable is cast to SytalinPageable. This view's environment is chained
      // under the pageable's environment.
      this.getEnvironment().setParent(((SytalinPageable) pageable).getEnvironment());
      QCategorySlicer slicer = null;
      QInternalMatrix table = ((SytalinPageable) pageable).getMatrix();
      if (pageable instanceof QCategoryPageable) {
        categoryPageable = (QCategoryPageable) pageable;
        slicer = categoryPageable.getSlicer();
      }
      else {
        categoryPageable = null;
      }
      // Assumes setupDocuments has already created the managers whenever headerFooter is set.
      if (this.headerFooter != null) {
        leftManager.setup(slicer, table, getEnvironment());
        centerManager.setup(slicer, table, getEnvironment());
        rightManager.setup(slicer, table, getEnvironment());
      }
    }
    else {
      this.categoryPageable = null;
    }
  }

  @Override
  protected LayoutManager createLayoutManager() {
    return super.createLayoutManager();
  }

  /**
   * Resetting pages to -1 makes the next page call always flush "Pages".
   */
  public void doPrintTimeTextSubstitution() {
    this.pages = -1;
  }
  int pages = -1;
  int page = -1;
  /**
   * current is zero-based: current 0 of total 3 gives Page 1 and Pages 3. "Pages" is flushed only
   * when the total changes, while "Page" is flushed on every call.
   */
  public void doPageTimeTextSubstitution(int current, int total) {
    boolean canTotal = pages != total;
    pages = total;
    page = current + 1;
    if (canTotal) getEnvironment().flush("Pages"); //$NON-NLS-1$
    getEnvironment().flush("Page"); //$NON-NLS-1$
  }

  public QValueList getEnvironmentVariable(String name) {
    // Interning makes the == checks against the string literals below match equal names; any other
    // name yields null.
    name = name.intern();
    if (name == "Pages") { //$NON-NLS-1$
      return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createNumberValue(pages));
    }
    if (name == "Page") { //$NON-NLS-1$
      return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createNumberValue(page));
    }
    return null;
  }

  public void dispose() {
    super.dispose();
    // One null check covers all three managers, since they are always created and cleared
    // together.
    if (leftManager != null) {
      leftManager.reset();
      rightManager.reset();
      centerManager.reset();
      leftManager = null;
      rightManager = null;
      centerManager = null;
    }
  }
}
