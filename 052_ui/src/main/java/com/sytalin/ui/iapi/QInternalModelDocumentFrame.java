package com.sytalin.ui.iapi;

import java.awt.Color;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.iapi.general.QViewSynchronizer;
import com.dornelix.general.core.api.adaptable.IAdaptable;

import javax.swing.JFileChooser;

public interface QInternalModelDocumentFrame extends QModelDocumentFrame {

  /**
   * Tells the listeners of the frame's action context at once that it changed in the given way.
   */
  public void fireActionContextChanged(IActionContext.ContextChangeType type);

  /**
   * Fixed string keys. Changing a value breaks any lookup made with the old string.
   */
  public static final String cModelBrowserKey = "model-browser";

  public static final String cDependencyInspectorKey = "dependency-inspector";

  /**
   * The value differs from the constant name. Lookups match on the value "property-inspector".
   */
  public static final String cFormatToolboxKey = "property-inspector";

  public QViewSynchronizer getViewSynchronizer();

  public IAdaptable getSelection(String pScopeId);

  public QInternalModelDocument getModelDocument();

  public IToolPane getToolPane(String pScopeId, boolean pCreate);

  public JFileChooser getExportFileChooser();

  public void setShowingSemiModalDialog(boolean pShowingSemiModalDialog);

  public boolean isShowingSemiModalDialog();

  /** Tints the area behind the views, e.g. while clicks there pick references; null restores it. */
  public void setTemporaryBackgroundColor(Color pColor);
}
