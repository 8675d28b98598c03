/*
 * Treats a folder node in the model browser tree as one printable unit: it collects the printable
 * views under the folder and its subfolders, then prints, previews or sets up pages for them
 * together. The member list is built lazily by getGroupMembers, and resetGroup clears it at the
 * start of each print, preview or page setup, so the current children are used. doPrint prepares
 * each member and puts the folder's page format source into the shared print context. It then
 * gathers every member's pageables, plus an optional notes page, into one print component; its
 * finally block clears the context, disposes the component and ends printing on each member.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PageableSource;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.browser.AbstractBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.iapi.print.PrintNotesComponent;
import com.sytalin.ui.iapi.print.SytalinPageableViewport;
import com.sytalin.ui.iapi.print.SytalinPrintComponent;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.iapi.print.setup.NotesInnerPane;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.iapi.view.ModelDocumentViewUI;
import com.sytalin.ui.iapi.view.PrintableView;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.print.PageableCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class PrintGroup extends AbstractBrowserTreeNodeUI
    implements PageableSource, PrintableView {
  public static final Icon cFolderOpenIcon = Images.instance().getIcon("FolderOpen.png");
  public static final Icon cFolderClosedIcon = Images.instance().getIcon("FolderClosed.png");
  public static final Icon cFolderLockedIcon = Images.instance().getIcon("FolderLocked.png");

  /**
   * Cached member views; null means not yet gathered. Read it through getGroupMembers, never
   * directly.
   */
  private List<IViewUI> groupMembers;
  protected ModelFrame modelFrame;

  public void setup(QModelDocumentNode node, QHasModelBrowserTree extent) {
    super.setup(node, extent);
    modelFrame = (ModelFrame) extent.getModelFrame();
  }

  public boolean isComponentFor(QModelDocumentNode node) {
    return node instanceof QFolderNode;
  }

  public QFolderNode getNode() {
    return (QFolderNode) node;
  }

  public boolean isOpen() {
    return getNode().isOpen();
  }

  public void setOpen(boolean open) {
    getNode().setOpen(open);
  }

  public Icon getBaseIcon() {
    if (isOpen()) {
      return cFolderOpenIcon;
    }
    else {
      return cFolderClosedIcon;
    }
  }

  /**
   * Walks the folder depth first in child order, so views in a subfolder land in the list where
   * that subfolder sits. A view node whose tab lookup returns null, or whose view is not a
   * PageableSource, is skipped. Every stored member is therefore a PageableSource, which the casts
   * in gatherPageables and doneWithPageables depend on.
   */
  protected void gatherGroupMembers(QFolderNode group) {
    Iterator<? extends QModelDocumentNode> iterator = group.getChildren().iterator();
    while (iterator.hasNext()) {
      QModelDocumentNode node = iterator.next();
      if (node instanceof QViewNode) {
        QTabView frameView = (QTabView) modelFrame.findUIForView(
            ((QViewNode) node).getViewModel(), true);
        if (frameView != null && frameView.getView() instanceof PageableSource) {
          getGroupMembers().add(frameView.getView());
        }
      }
      else if (node instanceof QFolderNode) {
        gatherGroupMembers((QFolderNode) node);
      }
    }
  }

  public void doPrint() {
    doPrint(false);
  }
  /**
   * cancelPageFormat goes to performPrint. When nothing can be printed, the warning dialog appears
   * only if it is false.
   */
  public void doPrint(boolean cancelPageFormat) {
    resetGroup();
    Iterator<IViewUI> iterator = getGroupMembers().iterator();
    while (iterator.hasNext()) {
      PrintableView.ViewUtils.prepareToPrint(iterator.next().getParentView());
    }
    SytalinPrintComponent printComponent = null;
    try{
      // The format source sits in the shared SytalinPrintContext only for this job; the finally
      // block sets it back to null so later prints do not pick up this folder's format.
      SytalinPrintContext.setPageFormatSource(getPageFormatSource());
      printComponent = new SytalinPrintComponent(modelFrame, getPrintJobName());
      gatherPageables(printComponent, false);
      if (printComponent.canPrint()) {
        printComponent.performPrint(cancelPageFormat);
      }
      else if (!cancelPageFormat) {
        JOptionPane.showMessageDialog(modelFrame,
            Messages.getString("PrintGroup0"),
            Messages.getString("PrintGroup1"),
            JOptionPane.WARNING_MESSAGE);
      }
      // Inside the try, so it is skipped if printing throws, while the cleanup in finally still
      // runs.
      doneWithPageables();

    }
    finally{
      SytalinPrintContext.setPageFormatSource(null);
      if (printComponent != null)
        printComponent.dispose();
      // endPrint is called on every member, pairing with the prepareToPrint calls above even when
      // printing fails.
      iterator = getGroupMembers().iterator();
      while (iterator.hasNext()) {
        PrintableView.ViewUtils.endPrint(iterator.next().getParentView());
      }
    }
  }

  public void doPageSetup() {
    resetGroup();
    new PageSetupDialog(modelFrame, this).setVisible(true);
  }

  public void doPrintPreview() {
    resetGroup();
    // Unlike doPrint, no print context is set and no prepare or end calls are made here; the bare
    // component is handed to the preview pane along with this group and its format source.
    SytalinPrintComponent printComponent = new SytalinPrintComponent(modelFrame, getPrintJobName());
    SytalinPrintPreviewPane pane =
        new SytalinPrintPreviewPane(printComponent, modelFrame, this, getPageFormatSource());
    pane.doPrintPreview();
  }

  /**
   * Each member's pageables are added in member order. A notes page built from the document views
   * among the members is appended last, only when the folder's notes format exists and asks for
   * it.
   */
  public void gatherPageables(PageableCollection collector, boolean pageFormatOnly) {
    Iterator<IViewUI> iterator = getGroupMembers().iterator();
    while (iterator.hasNext()) {
      PageableSource source = (PageableSource) iterator.next();
      source.gatherPageables(collector, false);
    }
    QNotesPageFormat notesPageFormat = getPageFormatSource().getNotesPageFormat();
    if(notesPageFormat != null && notesPageFormat.isPrintComponent()){
      PrintNotesComponent notesComponent =
          new PrintNotesComponent(getDocumentViews(getGroupMembers()), notesPageFormat);
      collector.addPageable(new SytalinPageableViewport(notesComponent), notesPageFormat);
    }
  }

  /**
   * Only ModelDocumentViewUI members contribute, so the result may be shorter than the input or
   * empty.
   */
  private List<QDocumentView> getDocumentViews(List<IViewUI> groupMembers2) {
    List<QDocumentView> docViews = new ArrayList<QDocumentView>(groupMembers2.size());
    Iterator<IViewUI> it = groupMembers2.iterator();
    while(it.hasNext()){
      Object view = it.next();
      if(view instanceof ModelDocumentViewUI){
        docViews.add(((ModelDocumentViewUI) view).getDocumentView());
      }
    }
    return docViews;
  }

  public void doneWithPageables() {
    Iterator<IViewUI> iterator = getGroupMembers().iterator();
    while (iterator.hasNext()) {
      PageableSource source = (PageableSource) iterator.next();
      source.doneWithPageables();
    }
  }

  /**
   * The message template is filled with the application short name, the document name and the
   * folder name, in that order.
   */
  protected String getPrintJobName() {
    return Printf.format(
    		Messages.getString("PrintGroup4"),
        new Object[] {
            modelFrame.getApplication().getApplicationShortName(),
            modelFrame.getDocumentName(),
            getNode().getName()
        }
    );
  }

  public ModelFrame getModelFrame() {
    return modelFrame;
  }

  public IPageFormatSource getPageFormatSource() {
    return getNode().getInterface(IPageFormatSource.class);
  }

  /**
   * Based on the count of direct children, not of printable members. A folder holding only
   * subfolders or non-printable views still reports true, and doPrint then shows the warning.
   */
  public boolean canPrint() {
    if (getNode().getChildCount() > 0) {
      return true;
    }
    return false;
  }

  public boolean canPrintPreview() {
    if (getNode().getChildCount() > 0) {
      return true;
    }
    return false;
  }

  public boolean canPageSetup() {
    return true;
  }

  public List<PageSetupInnerPane> getPageSetupPanes() {
    List<PageSetupInnerPane> list = new ArrayList<PageSetupInnerPane>();
    list.add(new NotesInnerPane(getPageFormatSource()));
    return list;
  }

  protected void resetGroup() {
    groupMembers = null;
  }

  protected List<IViewUI> getGroupMembers() {
    if (groupMembers == null) {
      groupMembers = new ArrayList<IViewUI>();
      gatherGroupMembers(getNode());
    }
    return groupMembers;
  }
}
