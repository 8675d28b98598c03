/*
 * Hosts a presentation view's canvas in a Swing panel and exposes it to the application for
 * actions, printing, page setup, clipboard copy and embedded viewer components. wire attaches the
 * document view's canvas to a reused canvas component, adds a toolbar unless running as the viewer
 * application, and registers listeners on the view and the model frame; unwire removes them and
 * detaches the canvas. Action state goes through a caching action context, and context-change
 * notices are coalesced onto the Swing event thread. Printing borrows a print equivalent from the
 * canvas component in gatherPageables and returns it in doneWithPageables, so those two calls are
 * paired.
 */
package com.sytalin.presentation.ui.internal;

import com.sytalin.canvas.ui.iapi.QInternalCanvasComponent;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.actionable.ViewEditActionable;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PageableSource;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.sytalin.presentation.ui.api.QPresentationViewUI;
import com.sytalin.presentation.ui.iapi.CanvasToolbarVisibilityManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractViewUI;
import com.sytalin.ui.api.view.IProvidesViewerComponent;
import com.sytalin.ui.iapi.IFullScreenNotify;
import com.sytalin.ui.iapi.QInternalApplication;
import com.sytalin.ui.iapi.component.GlassPane;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.iapi.print.SytalinPrintComponent;
import com.sytalin.ui.iapi.print.SytalinPrintPreviewPane;
import com.sytalin.ui.iapi.print.setup.FilterableInnerPane;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.iapi.view.PrintableView;
import com.sytalin.ui.iapi.view.ViewerContainer;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.canvas.ui.iapi.clipboard.CanvasUIClipboardWriter;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.IHasPageFormat;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.print.PageableCollection;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.actions.XCachingActionContext;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;
import com.dornelix.general.ui.iapi.config.ToolBarManager;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.swing.SubxComponent;
import com.dornelix.general.ui.iapi.swing.ToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class PresentationViewUI extends AbstractViewUI implements QPresentationViewUI, QFindable, IHasPageFormat,
        IActionContextParent, PrintableView, PageableSource, XInternalCanvasUI.Context, ViewEditActionable,
        IProvidesViewerComponent, IDataFlavorContributor {

    /**
     * Created on the first wire and reused afterwards; only the canvas it shows changes between
     * views.
     */
    protected QInternalCanvasComponent canvasComponent;

    /**
     * Null in the viewer application, where wire builds no toolbar.
     */
    protected ToolBar presentationToolBar;

    /**
     * Root panel returned by getComponent_2, with the toolbar at the top and the canvas in the
     * centre.
     */
    private PresentationPanel contents;

    /**
     * The caching action context.
     */
    protected XCachingActionContext cachingContext = XCachingActionContext.cFactory.create(this);

    final QModelDocumentFrame.ListenerAdapter roleChangeListener = new QModelDocumentFrame.ListenerAdapter() {
        @Override
        public void roleChanged(QModelDocumentFrame sender) {
            // When a role change leaves the canvas unable to be laid out, layout mode is dropped
            // back to object interaction so the user is not left in a mode they may no longer use.
            if (!getCanvasUI().getCanvas().canLayout() && getCanvasUI().getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout) {
                getCanvasUI().getCanvasComponent().setInteractionMode(XCanvasComponent.InteractionMode.ObjectInteraction);
            }
            actionContextChanged();
        }
    };

    /**
     * Repaints the canvas when the presentation's page format changes, so page-dependent drawing
     * follows the new format.
     */
    protected QInternalPresentationView.Listener listener = new QInternalPresentationView.ListenerAdapter() {
        public void presentationPageFormatChanged(QInternalPresentationView sender, QPageFormat newFormat) {
            getCanvasUI().repaint();
        }
    };

    public PresentationViewUI() {
        super();
        contents = new PresentationPanel();
        // The panel depends on BorderLayout regions: wire places the canvas in CENTER and the
        // toolbar in NORTH.
        contents.setLayout(new BorderLayout());
    }

    @Override
    public Icon getBaseIcon() {
        return Images.cPresentationIcon;
    }

    @Override
    public void unwire(boolean dispose) {
        // Undoes the registrations made in wire, and detaches the canvas so the reused canvas
        // component no longer refers to it.
        parentView.getModelFrame().removeListener(roleChangeListener);
        canvasComponent.setCanvas(null);
        // Only this removal is guarded against an unset document view.
        if (documentView != null) {
            documentView.removeListener(listener);
        }
        super.unwire(dispose);
    }

    @Override
    public void wire(QDocumentView view) {
        super.wire(view);
        // Cached action state belongs to the previously wired view, so it is cleared before the
        // new view is attached.
        cachingContext.flush();
        getDocumentView().addListener(listener);

        // Created lazily and kept, so rewiring to another view reuses the same component.
        if (canvasComponent == null) {
            canvasComponent = QInternalCanvasComponent.cFactory.create();
        }
        canvasComponent.setCanvas(getDocumentView().getSytalinCanvas());
        // Sets this object as the canvas UI's context, which is how the canvas reaches the view UI
        // for page format and action context.
        canvasComponent.getCanvasComponent().getCanvasUI().setUIContext(this);
        // Adding a component that already has a parent first removes it from that parent, so
        // re-adding the reused component on a later wire leaves a single copy.
        contents.add(canvasComponent.getComponent(), BorderLayout.CENTER);

        // The viewer application gets no toolbar and is fixed to object interaction; other
        // applications get a freshly configured toolbar.
        if (QInternalApplication.cInstance.isViewerApplication()) {
            canvasComponent.getCanvasComponent().setInteractionMode(XCanvasComponent.InteractionMode.ObjectInteraction);
        } else {
            // The toolbar from an earlier wire is removed first so that rewiring never stacks two
            // toolbars in the NORTH region.
            if (presentationToolBar != null) {
                contents.remove(presentationToolBar);
            }
            presentationToolBar = getToolBar("presentation(general)");
            contents.add(presentationToolBar, BorderLayout.NORTH);
            updateObjectInteractionProperty();
        }

        // Uses the view passed in, which is the same object getDocumentView returns after
        // super.wire.
        parentView.setTitle(view.getFullName());
        parentView.getModelFrame().addListener(roleChangeListener);
    }

    @Override
    public JComponent getComponent_2() {
        return contents;
    }

    /**
     * Notified when the panel goes full screen: the toolbar is hidden while full screen is on, and
     * full screen always forces object interaction.
     */
    private class PresentationPanel extends JPanel implements IFullScreenNotify {

        public void setFullScreen(boolean flag) {
            if (presentationToolBar != null) {
                presentationToolBar.setVisible(!flag);
            }
            if (flag) {
                canvasComponent.getCanvasComponent().setInteractionMode(XCanvasComponent.InteractionMode.ObjectInteraction);
            }
        }
    }

    /* Toolbar creation */
    public ToolBar getToolBar(String name) {

        // Each call builds a new toolbar; its actions are resolved through the caching action
        // context, which makes them follow this view's current state.
        final ToolBar toolBar = new ToolBar(name, true);
        ToolBarManager.instance().configureToolbar(toolBar, name, cachingContext);
        return toolBar;
    }

    // IActionContextParent Implementation
    @Override
    public void didGainCurrent(IActionContextParent parent) {
        // Cached actions are flushed on both gaining and losing current status, and the change is
        // passed on to the canvas UI.
        cachingContext.flush();
        canvasComponent.getCanvasUI().didGainCurrent(parent);
    }

    @Override
    public void willLoseCurrent(IActionContextParent parent) {
        cachingContext.flush();
        canvasComponent.getCanvasUI().willLoseCurrent(parent);
    }

    /**
     * Narrows the document view to the presentation view type.
     */
    @Override
    public QInternalPresentationView getDocumentView() {
        // Valid only after wire has attached a presentation view; before that it returns null.
        return (QInternalPresentationView) documentView;
    }

    public void updateName() {
        parentView.setTitle(getDocumentView().getFullName());
    }

    /**
     * Shows or hides the presentation toolbar as the document's hide-toolbars setting says; the
     * viewer application has no toolbar.
     */
    public void updateObjectInteractionProperty() {
        if (presentationToolBar != null) {
            // The toolbar stays visible unless the model frame's hide-toolbars setting is on.
            presentationToolBar.setVisible(!CanvasToolbarVisibilityManager.isHideToolbars(getModelFrame()));
        }
    }

    /**
     *
     * @see IProvidesViewerComponent#getViewerComponent(boolean, boolean)
     */
    @Override
    public JComponent getViewerComponent(boolean scrollable, boolean editable) {
        // A separate canvas component is created for each call, showing the same canvas in object
        // interaction mode with its filter tray hidden; releaseViewerComponent detaches its canvas
        // later.
        QInternalCanvasComponent comp = QInternalCanvasComponent.cFactory.create();
        comp.setCanvas(getDocumentView().getSytalinCanvas());
        comp.getCanvasComponent().setInteractionMode(XCanvasComponent.InteractionMode.ObjectInteraction);
        comp.getFilterTrayComponent().getComponent().setVisible(false);
        XInternalCanvasUI canvasUI = comp.getCanvasComponent().getCanvasUI();
        canvasUI.setUIContext(this);
        JScrollPane pane = new JScrollPane(comp.getComponent()) {

            // Returning false lets revalidation pass up to the scroll pane's ancestors, so the
            // embedding container re-lays out when the canvas size changes.
            @Override
            public boolean isValidateRoot() {
                return false;
            }
        };
        // A non-scrollable viewer never shows scroll bars, so only the part of the canvas that
        // fits is visible.
        if (!scrollable) {
            pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        JComponent viewerComponent = new SubxComponent();
        SubxLayout layout = new SubxLayout();
        viewerComponent.setLayout(layout);
        // A read-only viewer puts a glass pane over the canvas, added before the scroll pane and
        // stretched to the same bounds.
        if (!editable) {
            viewerComponent.add(new GlassPane(comp.getComponent()), "glass");
        }
        viewerComponent.add(pane, "comp");
        if (!editable) {
            layout.addConstraint("glass", SubxLayoutConstants.cLeft,
                    "_container", SubxLayoutConstants.cLeft);
            layout.addConstraint("glass", SubxLayoutConstants.cRight,
                    "_container", SubxLayoutConstants.cRight);
            layout.addConstraint("glass", SubxLayoutConstants.cTop,
                    "_container", SubxLayoutConstants.cTop);
            layout.addConstraint("glass", SubxLayoutConstants.cBottom,
                    "_container", SubxLayoutConstants.cBottom);
        }
        // The scroll pane is pinned to all four container edges, so it always fills the viewer
        // component.
        layout.addConstraint("comp", SubxLayoutConstants.cLeft,
                "_container", SubxLayoutConstants.cLeft);
        layout.addConstraint("comp", SubxLayoutConstants.cRight,
                "_container", SubxLayoutConstants.cRight);
        layout.addConstraint("comp", SubxLayoutConstants.cTop,
                "_container", SubxLayoutConstants.cTop);
        layout.addConstraint("comp", SubxLayoutConstants.cBottom,
                "_container", SubxLayoutConstants.cBottom);
        // The viewer is wrapped with the progress panel found from this view's root panel and with
        // the document view.
        ViewerContainer viewer = new ViewerContainer(viewerComponent,
                ProgressPanel.findProgressPanel(getComponent_2()), getDocumentView());
        // The preferred size comes from the canvas component itself, not from the scroll pane, so
        // the viewer asks for the whole canvas.
        viewer.setPreferredSize(comp.getComponent().getPreferredSize());
        viewer.setName(getDocumentView().getFullName());
        viewer.setBackground(Color.white);
        return viewer;
    }

    /**
     * @see IProvidesViewerComponent#getViewerPrintComponent()
     */
    @Override
    public JComponent getViewerPrintComponent() {
        // Borrows the canvas's print equivalent; releaseViewerPrintComponent returns it.
        return (JComponent) canvasComponent.getPrintEquivalent();
    }

    /**
     * @see IProvidesViewerComponent#releaseViewerComponent(JComponent)
     */
    @Override
    public void releaseViewerComponent(JComponent comp) {
        // Anything other than a canvas component is searched in depth for nested canvas components
        // to detach.
        if (comp instanceof QInternalCanvasComponent) {
            ((QInternalCanvasComponent) comp).setCanvas(null);
        } else {
            releaseCanvasComponent(comp);
        }
    }

    private void releaseCanvasComponent(QInternalCanvasComponent comp) {
        comp.setCanvas(null);
        // After detaching, a child context change is reported against the main canvas UI when this
        // view is the current context, so actions refresh.
        if (isCurrentContext(comp.getCanvasUI())) {
            childContextChanged(canvasComponent.getCanvasUI());
        }
    }

    protected void releaseCanvasComponent(Container comp) {
        // Depth-first walk: every nested canvas component is released, and other containers are
        // searched further.
        for (int ct = 0; ct < comp.getComponentCount(); ct++) {
            Component c = comp.getComponent(ct);
            if (c instanceof QInternalCanvasComponent) {
                releaseCanvasComponent((QInternalCanvasComponent) c);
            } else if (c instanceof Container) {
                releaseCanvasComponent((Container) c);
            }
        }
    }

    @Override
    public void releaseViewerPrintComponent(JComponent comp) {
        // A pageable is given back to the main canvas component directly; otherwise each pageable
        // nested in the container is given back.
        if (comp instanceof SubxPageable) {
            canvasComponent.doneWithPrintEquivalent((SubxPageable) comp);
        } else {
            releasePrintComponent(comp);
        }
    }

    protected void releasePrintComponent(Container container) {
        for (int ct = 0; ct < container.getComponentCount(); ct++) {
            Component c = container.getComponent(ct);
            if (c instanceof SubxPageable) {
                canvasComponent.doneWithPrintEquivalent((SubxPageable) c);
            } else if (c instanceof Container) {
                releasePrintComponent((Container) c);
            }
        }
    }

    @Override
    public <T> T getInterface(Class<T> protocol) {
        // The canvas component is asked first, so its answers take priority; the superclass
        // answers only when it returns null or none exists yet.
        T value = null;
        if (canvasComponent != null) {
            value = canvasComponent.getInterface(protocol);
        }
        if (value == null) {
            // Fall back to the super class
            value = super.getInterface(protocol);
        }
        return value;
    }

    @Override
    public Set<Class<?>> getAllInterfaces() {
        // Collect interfaces from the canvasComponent together with
        // those from the super class
        Set<Class<?>> set = super.getAllInterfaces();
        if (canvasComponent != null) {
            // Merges into the set returned by the superclass, so interfaces from both sources are
            // listed.
            set.addAll(canvasComponent.getAllInterfaces());
        }
        return set;
    }

    /*
     * @see QFindable#canReplace(IFindLocation, int, String, XFindOptions)
     */
    public boolean canReplace(IFindLocation current, int length, String replaceString, XFindOptions options) {
        // Find and replace match nothing here: replace is refused, searches return null and no
        // findable types are listed.
        return false;
    }

    /*
     * @see QFindable#findNext(IFindLocation, String, XFindOptions, boolean)
     */
    public IFindLocation findNext(IFindLocation current, String findString, XFindOptions options, boolean changeSelection) {
        return null;
    }

    /*
     * @see QFindable#getContextName()
     */
    public String getContextName() {
        return null;
    }

    /*
     * @see QFindable#getFindableTypes()
     */
    public String[] getFindableTypes() {
        return new String[0];
    }

    /*
     * @see QFindable#replace(IFindLocation, int, String, XFindOptions, boolean)
     */
    public IFindLocation replace(IFindLocation current, int length, String replaceString, XFindOptions options, boolean changeSelection) {
        return null;
    }

    /*
     * @see QPresentationViewUI#getCanvasComponent()
     */
    @Override
    public XInternalCanvasComponent getCanvasComponent() {
        // Both canvas accessors require wire to have created the canvas component; before that
        // they throw a NullPointerException.
        return canvasComponent.getCanvasComponent();
    }

    /*
     * @see QPresentationViewUI#getCanvasUI()
     */
    @Override
    public XInternalCanvasUI getCanvasUI() {
        return canvasComponent.getCanvasComponent().getCanvasUI();
    }

    protected String getPrintJobName() {
        // Example: short name "App", document "Report" and view "Main" give the job name "App:
        // Report - Main".
        return new StringBuilder(String.valueOf(getModelFrame().getApplication().getApplicationShortName())).append(": ").append(
                getModelFrame().getDocumentName()).append(" - ").append(
                documentView.getFullName()).toString();
    }

    @Override
    public void doPrint(boolean suppressDialog) {
        // prepareToPrint and endPrint bracket the whole job, and the inner finally clears the page
        // format source and returns the pageables even when printing throws.
        PrintableView.ViewUtils.prepareToPrint(parentView);
        try {
            SytalinPrintContext.setPageFormatSource(getPageFormatSource());
            SytalinPrintComponent printComponent = new SytalinPrintComponent(getModelFrame(), getPrintJobName());
            try {
                // The notes-component flag is true here, but gatherPageables does not use it.
                gatherPageables(printComponent, true);
                if (printComponent.canPrint()) {
                    printComponent.performPrint(suppressDialog);
                } else if (!suppressDialog) {
                    JOptionPane
                            .showMessageDialog(
                                    getModelFrame().getFrame(),
                                    Messages.getString("PresentationFrameView_NothingToPrintWarningMsg"), //$NON-NLS-1$
                                    Messages.getString("PresentationFrameView_NothingToPrintTiltle"), //$NON-NLS-1$
                                    JOptionPane.WARNING_MESSAGE);

                }
            } finally {
                doneWithPageables();
                SytalinPrintContext.setPageFormatSource(null);
                printComponent.dispose();
            }
        } finally {
            PrintableView.ViewUtils.endPrint(parentView);
        }
    }

    public boolean canPageSetup() {
        return true;
    }

    public boolean canPrint() {
        return true;
    }

    public boolean canPrintPreview() {
        return true;
    }

    public void doPageSetup() {
        new PageSetupDialog(getModelFrame(), this).setVisible(true);
    }

    public void doPrint() {
        doPrint(false);
    }

    public void doPrintPreview() {
        // The preview gets a print component with no job name and is given this object as its
        // pageable source.
        SytalinPrintPreviewPane previewPane = new SytalinPrintPreviewPane(new SytalinPrintComponent(getModelFrame(),
                null), getModelFrame(), this, getDocumentView());
        previewPane.doPrintPreview();
    }

    /*
     * @see PageableSource#doneWithPageables()
     */
    public void doneWithPageables() {
        // Gives back the print equivalent borrowed by the last gatherPageables; the field is kept,
        // so a repeated call hands the same component back again.
        if (canvasPrintComponent != null) {
            canvasComponent.doneWithPrintEquivalent(canvasPrintComponent);
        }
    }

    private SubxPageable canvasPrintComponent;

    /*
     * @see PageableSource#gatherPageables(PageableCollection, boolean)
     */
    public void gatherPageables(PageableCollection collector, boolean includeNotesComponent) {
        // The print equivalent is borrowed even when it is not added, so doneWithPageables still
        // has to return it.
        canvasPrintComponent = canvasComponent.getPrintEquivalent();
        QPageFormat pageFormat = getDocumentView().getPageFormat();
        // The canvas is printed only when the view has a page format that includes the print
        // component.
        if (pageFormat != null && pageFormat.isPrintComponent()) {
            collector.addPageable(canvasPrintComponent, pageFormat);
        }
    }

    // IHasPageFormat
    public IPageFormatSource getPageFormatSource() {
        return getDocumentView();
    }

    public List<PageSetupInnerPane> getPageSetupPanes() {
        List<PageSetupInnerPane> pages = new ArrayList<PageSetupInnerPane>();
        // The pane edits a working copy of the view's page format, and commit writes it back to
        // the document view.
        pages.add(new FilterableInnerPane(getDocumentView().getPageFormat()) {

            public void commit() {
                getDocumentView().setPageFormat(workingFormat);
            }

            public Icon getIcon() {
                return Images.cPresentationIcon;
            }

            public String getPrintComponentName() {
                return Messages.getString("PresentationFrameView_PresentationViewComponentName"); //$NON-NLS-1$
            }
        });

        return pages;
    }

    public boolean canSetShowingPageBreaks() {
        return true;
    }

    public boolean isShowingPageBreaks() throws MultipleValueException {
        return getCanvasUI().getCanvas().isShowingPageBreaks();
    }

    public void setShowingPageBreaks(boolean show) {
        getCanvasUI().getCanvas().setShowingPageBreaks(show);
    }

    public boolean canResetAllPageBreaks() {
        return getCanvasUI().getCanvas().canResetAllPageBreaks();
    }

    public void resetAllPageBreaks() {
        getCanvasUI().getCanvas().resetAllPageBreaks();
    }

    public double getPrintableHeight() {
        return getPageFormatSource().getPageFormat().getBodyHeight();
    }

    public double getPrintableWidth() {
        return getPageFormatSource().getPageFormat().getBodyWidth();
    }

    /**
     * The page format holds the scale as a percentage, so 150 becomes a factor of 1.5.
     */
    public double getScale() {
        return getPageFormatSource().getPageFormat().getScale() / 100.0;
    }

    /*
     * @see ViewEditActionable#canCopyView()
     */
    @Override
    public boolean canCopyView() {
        return true;
    }

    /*
     * @see ViewEditActionable#doCopyView()
     */
    @Override
    public void doCopyView() {
        // The model is made to finish calculating before the canvas is copied to the system
        // clipboard.
        getModelFrame().getModelDocument().ensureCalculated(Messages.getString("PresentationViewUI_EnsureCalculatedBeforeCopy")); //$NON-NLS-1$
        CanvasUIClipboardWriter writer = new CanvasUIClipboardWriter.View(getCanvasComponent());
        writer.writeToSystemClipboard();
    }

    /**
     * Set while a context-change notice is waiting on the event queue, so that bursts of changes
     * post a single runnable.
     */
    private boolean contextChangedPosted = false;

    /**
     * Example: three calls in one event post one runnable, but the parent view is told about the
     * change immediately on each of the three calls.
     */
    public void actionContextChanged() {
        if (!contextChangedPosted) {
            contextChangedPosted = true;
            SwingUtilities.invokeLater(new ContextChangeRunner());
        }
        parentView.childContextChanged(this);
    }

    private class ContextChangeRunner implements Runnable {
        public void run() {
            // The flag is cleared before listeners run, so a change raised during dispatch posts a
            // new notice.
            contextChangedPosted = false;
            // The runnable may run after unwire; when no document view is left, listeners are not
            // notified.
            if (getDocumentView() == null) {
                return;
            }
            for (IActionContext.Listener listener : getListenerArray(IActionContext.Listener.class)) {
                listener.contextChanged(PresentationViewUI.this);
            }
        }
    }

    public void childContextChanged(IActionContextChild child) {
        actionContextChanged();
    }

    /**
     * The answer is the same for every child: whether this view is current in its parent view.
     */
    public boolean isCurrentContext(IActionContextChild child) {
        return parentView.isCurrentContext(this);
    }

    /* @see IDataFlavorContributor#contributeTransferables(SubxTransferableCollection)
     */
    public void contributeTransferables(SubxTransferableCollection transferableCollection) {
        CanvasUIClipboardWriter writer = new CanvasUIClipboardWriter.View(getCanvasComponent());
        // Each data flavor of one graphics transferable of the canvas is registered with the
        // collection, all backed by that one transferable.
        GraphicsTransferable gt = writer.makeGraphicsTransferable();
        for (DataFlavor df : gt.getTransferDataFlavors()) {
            transferableCollection.addDataFlavor(df, gt);
        }
    }

    /*
     * @see QPresentationViewUI#getSelection(java.lang.String)
     */
    @Override
    public ISelection getSelection(String selectionKey) {
        // Returns null for every selection key.
        return null;
    }

    public XSession getSession() {
        return getModelFrame().getSession();
    }
}
