/*
 * Presents a matrix document view as a spreadsheet UI. Initialization builds a spreadsheet
 * component as the only visible pane. Wiring to a view layer connects that component and adds a
 * listener that re-sends projection scale changes to this object's own listeners; unwiring
 * reverses both. For printing, gatherPageables creates a grid print equivalent that
 * doneWithPageables later hands back, so the two calls come in pairs. The viewer methods build
 * separate spreadsheet copies inside a constrained layout container, and the release methods
 * unwire them again. Copy, selection, scale and page-break requests are delegated to the document
 * view, its projection or the main grid.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.api.spreadsheet.QMatrixViewUI;
import com.sytalin.ui.api.view.AbstractViewUI;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.iapi.component.GlassPane;
import com.sytalin.ui.iapi.grid.QMatrixGridClipboardWriter;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.iapi.print.MatrixGridPrintComponent;
import com.sytalin.ui.iapi.print.PrintNotesComponent;
import com.sytalin.ui.iapi.print.SytalinPageableViewport;
import com.sytalin.ui.iapi.print.setup.NotesInnerPane;
import com.sytalin.ui.iapi.print.setup.PageSetupInnerPane;
import com.sytalin.ui.iapi.print.setup.SpreadsheetInnerPane;
import com.sytalin.ui.iapi.spreadsheet.QInternalMatrixViewUI;
import com.sytalin.ui.iapi.view.ModelDocumentViewUI;
import com.sytalin.ui.iapi.view.ViewerContainer;
import com.sytalin.ui.internal.clipboard.ClipboardSpreadsheetComponent;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.property.IHasScale;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.print.PageableCollection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.swing.SubxComponent;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

public class MatrixViewUI
    extends ModelDocumentViewUI
    implements QInternalMatrixViewUI, IDataFlavorContributor {
    /**
     * Print equivalent made by gatherPageables and held until doneWithPageables returns it to the
     * spreadsheet component; null means nothing is outstanding, which is how the cleanup knows to
     * skip.
     */
    protected MatrixGridPrintComponent<?> spreadsheetPrintable = null;

    /*
     * Forwards scale changes of the projection to this view's property
     * listeners.
     */
    private XProperty.Listener<IHasScale, Double> scaleListener = new XProperty.Listener<IHasScale, Double>() {
        // Re-sends each change with this UI as the sender and QMatrixViewUI.scale as the property,
        // passing the projection's old and new values through unchanged.
        @Override
        public void propertyDidChange(IHasScale object,
                                      XProperty<? extends IHasScale, ? extends Double> property,
                                      Double oldValue, Double newValue) {
            for (IPropertyObject.Mutable.Listener listener : MatrixViewUI.this
                .getListenerArray(IPropertyObject.Mutable.Listener.class)) {
                listener.propertyDidChange(MatrixViewUI.this, QMatrixViewUI.scale, oldValue, newValue);
            }
        }
    };

    /**
     * Narrows the inherited view; a ClassCastException results if the current document view is not
     * a QInternalMatrixView.
     */
    public QInternalMatrixView getDocumentView() {
        return (QInternalMatrixView) super.getDocumentView();
    }

    public void initialize(IViewUI.QViewUIContext parentTabView) {
        super.initialize(parentTabView);
        // The component must exist before setContextParent and setTopPane, which both read it;
        // super.initialize runs first so the inherited state is in place.
        spreadsheet = createSpreadsheetComponent(parentTabView.getModelFrame());
        /*
         * Set the context parent for the spreadsheet component
         */
        spreadsheet.setContextParent(this);
        setTopPane(getSpreadsheetComponent());
        // Only the spreadsheet pane is shown for this view; the bottom pane stays hidden.
        setShowBottomPane(false);
    }

    public Icon getBaseIcon() {
        return Images.cMatrixIcon;
    }

    /**
     * Creates the spreadsheet component.
     * 
     * @return the spreadsheet component.
     */
    protected MFVSpreadsheetComponent createSpreadsheetComponent(QModelDocumentFrame frame) {
        // The frame argument is ignored here, and the component is tied only to this view UI.
        return new MFVSpreadsheetComponent(this);
    }

    /**
     * @return the top pane component cast as a MFVSpreadsheetComponent
     */

    public MFVSpreadsheetComponent getSpreadsheetComponent() {
        // Throws ClassCastException if spreadsheet holds some other component type.
        return (MFVSpreadsheetComponent) spreadsheet;
    }

    public void unwireFromViewLayer() {
        // While documentView is null this does nothing, so unwiring an unwired view has no effect;
        // otherwise the component is unwired and the scale listener is removed from the projection
        // it was added to in wireToViewLayer.
        if (documentView != null) {
            getSpreadsheetComponent().unwireFromViewLayer();
            QInternalFullProjection.scale.removeListener(getProjection(), scaleListener);
            super.unwireFromViewLayer();
        }
    }

    /**
     * Reverse of unwireFromViewLayer: the component is wired first, then the inherited wiring,
     * then the scale listener; finally childContextChanged reports the main spreadsheet as the
     * current child context.
     */
    protected void wireToViewLayer(QProjectedView doc) {
        getSpreadsheetComponent().wireToViewLayer((QMatrixView) doc);
        super.wireToViewLayer(doc);
        QInternalFullProjection.scale.addListener(getProjection(), scaleListener);
        childContextChanged(spreadsheet);
    }

    public void gatherPageables(PageableCollection collector,
                                boolean includeNotesComponent) {
        QPageFormat spreadsheetFormat = getDocumentView().getSpreadsheetPageFormat();

        // If there is no spreadsheet format, or it is not a print component, no grid pages are
        // added and spreadsheetPrintable is left unchanged.
        if (spreadsheetFormat != null && spreadsheetFormat.isPrintComponent()) {
            /* add in spreadsheet first */
            spreadsheetPrintable = (MatrixGridPrintComponent<?>) getSpreadsheetComponent()
                .createPrintEquivalent();
            // Only the latest printable is kept in the field, so each gatherPageables is paired
            // with one doneWithPageables.
            collector.addPageable(spreadsheetPrintable, spreadsheetFormat);
        }

        /* now add in notes */
        if (includeNotesComponent == true) {
            QPageFormat pageFormat = modelDocumentView.getNotesPageFormat();

            // The notes format comes from modelDocumentView rather than the matrix view and is
            // cast to QNotesPageFormat; a format of another type makes the constructor call fail
            // with ClassCastException.
            if (pageFormat != null && pageFormat.isPrintComponent()) {
                PrintNotesComponent notePrintable = new PrintNotesComponent(modelDocumentView,
                                                                            (QNotesPageFormat) pageFormat);

                // Notes are wrapped in a pageable viewport, whereas the grid printable is added
                // directly.
                collector.addPageable(new SytalinPageableViewport(notePrintable), pageFormat);
            }
        }
    }

    public boolean canInsertSpreadsheetView() {
        return getDocumentView().canCreateMatrixView();
    }

    public QProjectedView doInsertSpreadsheetView() {
        return getDocumentView().createMatrixView();
    }

    public void doneWithPageables() {
        // Extra calls, or calls after gatherPageables added no grid, do nothing because of this
        // null check.
        if (spreadsheetPrintable != null) {
            getSpreadsheetComponent().doneWithPrintEquivalent(spreadsheetPrintable);
            spreadsheetPrintable = null;
        }
    }

    public boolean canCopyView() {
        return true;
    }

    public void doCopyView() {
        // Goes through canCopyView so that an override can block the copy; in this class it is
        // always true.
        if (canCopyView()) {
            modelDocumentView.copyView();
        }
    }

    /**
     * Delegate copy view.
     */
    public void delegateCopyView() {
        // The document is recalculated before the writer is built, so the copied values are
        // current; the localized string is the message handed to ensureCalculated.
        getModelFrame().getModelDocument()
            .ensureCalculated(Messages.getString("SpreadsheetViewUI_EnsureCalculatedBeforeCopy")); //$NON-NLS-1$

        QMatrixGridClipboardWriter clipboardWriter = QMatrixGridClipboardWriter.cFactory
            .createViewClipboardWriter(getSpreadsheetComponent().getMatrixGrid(),
                                       getProjection());

        /*
         * Do not copy the selection into the system clipboard when the
         * selection is on categories
         */
        if (!(spreadsheet.getMatrixGrid().getSpreadsheetSelection() instanceof QInternalProjectionCategory)) {
            // The writer is built even when a category is selected; in that case it is simply not
            // written out.
            clipboardWriter.writeToSystemClipboard();
        }
    }

    @Override
    protected QDocumentView.Listener createViewListener() {
        return new SpreadsheetViewListener();
    }

    private class SpreadsheetViewListener
        extends AbstractViewUI.ViewListener
        implements QInternalMatrixView.Listener {
        /**
         * A change of the spreadsheet page format triggers no UI update here; all other events go
         * to the inherited ViewListener.
         */
        public void spreadsheetPageFormatChanged(QInternalMatrixView sender) {

        }
    }

    public void setShowingPageBreaks(boolean showing) {
        getProjection().setShowingPageBreaks(showing);
    }

    public boolean canSetShowingPageBreaks() {
        return true;
    }

    public boolean isShowingPageBreaks() {
        return getProjection().isShowingPageBreaks();
    }

    public IPageFormatSource getPageFormatSource() {
        // This is the same model document view that supplies the notes format in gatherPageables.
        return modelDocumentView;
    }

    public List<PageSetupInnerPane> getPageSetupPanes() {
        List<PageSetupInnerPane> list = new ArrayList<PageSetupInnerPane>();
        // A new list on each call, with the spreadsheet pane first and the notes pane second.
        list.add(new SpreadsheetInnerPane(getDocumentView()));
        list.add(new NotesInnerPane(getModelDocumentView()));
        return list;
    }

    public JComponent getViewerComponent(boolean scrollable, boolean editable) {

        // A new, independent spreadsheet component is built rather than reusing the top pane. It
        // is wired to the same document view, and then its column, row and filter axes are removed
        // from the layout and unwired, so that only the grid shows and the axes stop tracking the
        // view.
        MFVSpreadsheetComponent comp = new MFVSpreadsheetComponent(this);
        comp.wireToViewLayer(getDocumentView());
        comp.remove(comp.columnAxis);
        comp.remove(comp.rowAxis);
        comp.remove(comp.filterAxis);
        comp.columnAxis.unwireFromViewLayer();
        comp.rowAxis.unwireFromViewLayer();
        comp.filterAxis.unwireFromViewLayer();

        // The editable flag controls two things: whether the copy paints its selection, and
        // whether the copy joins this UI's context chain.
        comp.getMatrixGrid().setIsPaintingSelection(editable);
        comp.getMatrixGrid().setInViewer(true);
        if (editable) {
            comp.setContextParent(this);
        }
        // A non-scrollable viewer never shows scroll bars in either direction.
        if (!scrollable) {
            comp.getMatrixGrid().getScrollPane()
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            comp.getMatrixGrid().getScrollPane()
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        JComponent viewerComponent = new SubxComponent();
        SubxLayout layout = new SubxLayout();
        viewerComponent.setLayout(layout);
        if (!editable) {
            // The glass pane is added before the grid, so in Swing's z-order it sits on top of the
            // grid; editable viewers get no glass pane.
            viewerComponent.add(new GlassPane(comp), "glass");
        }
        viewerComponent.add(comp, "comp");
        if (!editable) {
            // Each child is pinned on all four sides to "_container", so the glass pane and the
            // grid fill the container and overlap exactly.
            layout.addConstraint("glass", SubxLayoutConstants.cLeft, "_container", //$NON-NLS-1$ //$NON-NLS-2$
                                 SubxLayoutConstants.cLeft);
            layout.addConstraint("glass", SubxLayoutConstants.cRight, "_container",
                                 SubxLayoutConstants.cRight);
            layout.addConstraint("glass", SubxLayoutConstants.cTop, "_container",
                                 SubxLayoutConstants.cTop);
            layout.addConstraint("glass", SubxLayoutConstants.cBottom, "_container",
                                 SubxLayoutConstants.cBottom);
        }
        layout.addConstraint("comp", SubxLayoutConstants.cLeft, "_container", //$NON-NLS-1$ //$NON-NLS-2$
                             SubxLayoutConstants.cLeft);
        layout.addConstraint("comp", SubxLayoutConstants.cRight, "_container",
                             SubxLayoutConstants.cRight);
        layout.addConstraint("comp", SubxLayoutConstants.cTop, "_container", SubxLayoutConstants.cTop);
        layout.addConstraint("comp", SubxLayoutConstants.cBottom, "_container", //$NON-NLS-1$
                             SubxLayoutConstants.cBottom);
        // The progress panel is found from getComponent_2. The container's preferred size is taken
        // from the spreadsheet copy, and its name is the model document view's full name.
        ViewerContainer viewer = new ViewerContainer(viewerComponent,
                                                     ProgressPanel.findProgressPanel(getComponent_2()),
                                                     getDocumentView());
        viewer.setPreferredSize(comp.getPreferredSize());
        viewer.setName(modelDocumentView.getFullName());
        return viewer;
    }

    public JComponent getViewerPrintComponent() {
        // Builds the print viewer from a clipboard equivalent with selection painting switched off
        // and a glass pane always on top; otherwise it matches the layout of a read-only
        // getViewerComponent.
        MatrixGridComponent<QFullProjection> comp = getSpreadsheetComponent()
            .createClipboardEquivalent(true);
        comp.setIsPaintingSelection(false);
        JComponent viewerComponent = new SubxComponent();
        SubxLayout layout = new SubxLayout();
        viewerComponent.setLayout(layout);
        viewerComponent.add(new GlassPane(comp), "glass");
        viewerComponent.add(comp, "comp");
        layout
            .addConstraint("glass", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
        layout.addConstraint("glass", SubxLayoutConstants.cRight, "_container",
                             SubxLayoutConstants.cRight);
        layout
            .addConstraint("glass", SubxLayoutConstants.cTop, "_container", SubxLayoutConstants.cTop);
        layout.addConstraint("glass", SubxLayoutConstants.cBottom, "_container",
                             SubxLayoutConstants.cBottom);
        layout
            .addConstraint("comp", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
        layout.addConstraint("comp", SubxLayoutConstants.cRight, "_container",
                             SubxLayoutConstants.cRight);
        layout
            .addConstraint("comp", SubxLayoutConstants.cTop, "_container", SubxLayoutConstants.cTop);
        layout.addConstraint("comp", SubxLayoutConstants.cBottom, "_container",
                             SubxLayoutConstants.cBottom);

        ViewerContainer viewer = new ViewerContainer(viewerComponent,
                                                     ProgressPanel.findProgressPanel(getComponent_2()),
                                                     getDocumentView());
        viewer.setPreferredSize(comp.getPreferredSize());
        viewer.setName(modelDocumentView.getFullName());
        return viewer;
    }

    protected void releaseSpreadsheetComponent(JComponent comp) {
        // Looks for a StandAloneSpreadsheetComponent among the descendants of comp; if none is
        // found, nothing is released.
        StandAloneSpreadsheetComponent ss = (UIUtilities
            .findDescendant(comp, StandAloneSpreadsheetComponent.class));
        if (ss != null) {
            ss.unwireFromViewLayer();
            // If the released copy held the current context, as an editable viewer copy can
            // through setContextParent, the context returns to the main spreadsheet.
            if (isCurrentContext(ss)) {
                childContextChanged(spreadsheet);
            }
        }
    }

    public void releaseViewerComponent(JComponent comp) {
        releaseSpreadsheetComponent(comp);
    }

    public void releaseViewerPrintComponent(JComponent comp) {
        releaseSpreadsheetComponent(comp);
    }

    public boolean canSetScale() {
        // All scale calls go through the model document view's projection. Without a model
        // document view the scale cannot be set, getScale reports 1.0 and setScale does nothing.
        if (getModelDocumentView() != null) {
            return getModelDocumentView().getProjection().canSetScale();
        } else {
            return false;
        }
    }

    public double getScale() {
        return (getModelDocumentView() != null) ? getModelDocumentView().getProjection()
            .getScale() : 1.0;
    }

    public void setScale(double scale) {
        if (getModelDocumentView() != null) {
            getModelDocumentView().getProjection().setScale(scale);
        }
    }

    public String[] getFindableTypes() {
        // A new array on each call, offering name and cell searches.
        return new String[] {
            QFindable.cNameType,
            QInternalProjectedView.cCellType
        };
    }

    public QMatrixGridUISelection getMatrixGridUISelection() {
        return getInterface(QMatrixGridUISelection.class);
    }

    @Override
    public QMatrixViewSelection setSelectionFromRange(QProjectionRange sourceRange) {
        // The selection is built on the main grid, installed as the spreadsheet's current
        // selection and then returned.
        QMatrixGridUISelection sel = QMatrixGridUISelection.cFactory.create(getSpreadsheetComponent()
                        .getMatrixGrid(), sourceRange);
        spreadsheet.setCurrentSelection(sel);
        
        return sel;
    }

    public boolean canPageSetup(){
        return true;
    }
    
    public boolean canPrint(){
        return true;
    }

    public boolean canPrintPreview(){
        return true;
    }
	
	/*
	 * Get the transfer data for the view being copied to desktop and
	 * external applications.
	 */
    public void contributeTransferables(SubxTransferableCollection transferableCollection){
    	
       // A clipboard equivalent of the spreadsheet is wrapped in a GraphicsTransferable; every
       // flavor that transferable offers is registered, each pointing to that same transferable.
       ClipboardSpreadsheetComponent<QFullProjection> clipboardComponent = getSpreadsheetComponent()
       		.createClipboardEquivalent(true);
       
       GraphicsTransferable transferable = new GraphicsTransferable(clipboardComponent, false);
       
       for (DataFlavor df : transferable.getTransferDataFlavors()){
    	   transferableCollection.addDataFlavor(df, transferable);
       }
    }
	
	@Override
	public ISelection getSelection(String sourceRange){
		// The projection resolves the range text, and a string it cannot resolve gives null
		// instead of a selection; unlike setSelectionFromRange, this leaves the current selection
		// untouched.
		QProjectionRange range = getProjection().getRange(sourceRange);
		
		if ( range != null ){
			return QMatrixGridUISelection.cFactory.create(getSpreadsheetComponent().getMatrixGrid(), range);
		} else {
			return null;
		}
		
	}
    
}
