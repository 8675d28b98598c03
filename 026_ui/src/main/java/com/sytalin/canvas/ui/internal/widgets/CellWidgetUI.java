/*
 * Shows a cell widget on the canvas by embedding a spreadsheet component inset inside the cell's
 * padded bounds. A text label and, when selected, a dashed selection frame are drawn around it.
 * The model's projection is wired into the spreadsheet on the event thread whenever the model or
 * its source changes. Selection flows both ways: spreadsheet selections are pushed to the canvas,
 * and canvas selections that reference this grid install a highlighter and make the spreadsheet
 * current. suppressSelectionChanges stops those updates from echoing back. Presses switch between
 * label and cell selection, and a double-click on the label opens an inline text editor whose
 * result is applied as a named operation.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QCellWidget;
import com.sytalin.canvas.ui.iapi.MultiGridSelectionHighlighter;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.IHandleUI;
import com.dornelix.canvas.ui.iapi.CanvasTextEditor;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.canvas.ui.iapi.tools.TextEditTool;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.geom.MissingSideRectangle;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.core.iapi.property.TextFormatStore;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

public class CellWidgetUI extends ComponentWrapperUI implements IActionContextParent {

	public CellWidgetUI() {
		super();
	}

	/**
	 * The listener is detached from the old model before the switch and attached to the new one
	 * after it, so only the current model drives rewiring.
	 */
	@Override
	public void setModel(XCanvasObject object) {
		if (getModel()!=null)
			getModel().removeListener(listener);
		super.setModel(object);
		if (getModel()!=null){
			getModel().addListener(listener);
			rewireProjection();
		}
	}

	/**
	 * This is assigned in createComponent. rewireProjection, addListener and the selection code
	 * use it without null checks, so the component must be created first.
	 */
	protected QInternalSpreadsheetComponent spreadsheet;

	@Override
	protected JComponent createComponent() {
		spreadsheet = (QInternalSpreadsheetComponent) QSpreadsheetComponent.cFactory.create();
		spreadsheet.setContextParent(this);
		// The grid paints no background of its own, and scrolling is turned off.
		spreadsheet.getMatrixGrid().setPaintBackground(false);
		spreadsheet.getMatrixGrid().setScrollable(false);
		spreadsheet.forcePageAxisInvisible(true);
		return spreadsheet.getComponent();
	}

	@Override
	protected Rectangle getComponentObjectBounds() {
		if (getModel() == null)
			return new Rectangle();
		SubxRectangle bounds = getModel().getCellBoundsWithPadding();
		// The component is inset by 6 units inside the padded cell area. paintSelf clips the
		// component out, so the selection fill shows only in that surrounding ring.
		bounds.grow(-6.0, -6.0);
		return bounds.getBounds();
	}

	protected void rewireProjection() {
		// Wiring runs on the event dispatch thread, and the model is read when the runnable
		// executes, not when it is queued.
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				// Any existing wiring is undone first, so at most one projection is wired. A model
				// with no projection leaves the spreadsheet unwired.
				if (spreadsheet.getProjection() != null)
					spreadsheet.unwireFromViewLayer();
				if (getModel().getProjection() != null)
					spreadsheet.wireToViewLayer(getModel().getProjection());
			}
		});
	}

	@Override
	protected void paintBackground(Graphics2D g) {
	}

	@Override
	public void paintSelf(Graphics2D g) {
		// A placeholder is drawn over the component area when there is no projection. Painting
		// then continues, so the label is still drawn.
		if (getModel().getProjection() == null)
			paintText(g, getComponentObjectBounds(), Messages.getString("CellWidgetUI_UnboundLabel"), unboundCellFormat, Alignment.VerticalAlignment.Middle); //$NON-NLS-1$
		SubxRectangle labelBounds = getModel().calcLabelBounds();
		// The frame appears only while the canvas is the current context, this model is selected,
		// and no printing is in progress.
		if (getCanvasUI().isCurrentContext() && getCanvasUI().isSelected(getModel()) && !SubxPrintContext.isPrinting()) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				Position missingSide = getModel().getLabelPosition().getOppositeSide();
				SubxRectangle selectionBounds;
				// A selected label gets a frame grown 4 units sideways, with its open side facing
				// the cell. Otherwise the padded cell bounds are framed, with the open side where
				// the label sits.
				if (getModel().isLabelSelected()) {
					selectionBounds = labelBounds.clone();
					selectionBounds.grow(4.0, 0.0);
				} else {
					selectionBounds = getModel().getCellBoundsWithPadding();
					missingSide = getModel().getLabelPosition();
				}

				// clip out the main bounds of the viewport so the selection
				// isn't drawn on top of it
				Area clip = new Area(g2.getClip());
				clip.subtract(new Area(getComponentObjectBounds()));
				g2.setClip(clip);

				// Both x coordinates are 0, so the gradient runs vertically, from a 0.3 fade at
				// the top of the frame to a 0.1 fade at the bottom.
				g2.setPaint(new GradientPaint(0.0f, (int) selectionBounds.getMinY(), ColorUtilities.fadeColor(ColorUtilities.cSelectedColor, 0.3f), 0.0f, (int) selectionBounds.getMaxY(), ColorUtilities.fadeColor(ColorUtilities.cSelectedColor, 0.1f)));
				g2.fill(selectionBounds);

				g2.setStroke(LineUtilities.getStroke(XLineStyle.LinePattern.cMediumDash, 1));
				g2.setColor(Color.gray);
				g2.draw(new MissingSideRectangle(selectionBounds, missingSide));
			} finally {
				g2.dispose();
			}
		}

		paintText(g, labelBounds, getModel().getLabel(), getModel().getLabelFormat(), getLabelVerticalAlignment());
		super.paintSelf(g);
	}

	private Alignment.VerticalAlignment getLabelVerticalAlignment() {
		return AdaptableUtilities.getInterface(getModel().getLabelFormat(), IHasAlignment.Single.class).getVerticalAlignment();
	}

	/**
	 * This format is read-only, since canSetProperty refuses every property. It overrides size 11,
	 * italic, gray and centered, and returns null for all other properties.
	 */
	private static final TextFormatStore unboundCellFormat = new TextFormatStore() {
		@Override
		public <T extends IPropertyObject, V> boolean canSetProperty(XProperty<T, V> property) {
			return false;
		}

		@Override
		public <T extends IPropertyObject, V> V overrideDefaultPropertyValue(XProperty<T, V> property) {
			if (property == IHasFont.fontSize) {
				return property.cast(11.0f);
			} else if (property == IHasFont.fontItalic) {
				return property.cast(true);
			} else if (property == IHasTextFormat.foregroundColor) {
				return property.cast(Color.gray);
			} else if (property == IHasAlignment.horizontalAlignment) {
				return property.cast(Alignment.HorizontalAlignment.Center);
			} else
				return null;
		}
	};

	/**
	 * Each call builds a throwaway document and CanvasTextEditor. Painting is done on a copy of
	 * the graphics, clipped to rect and translated to its corner, and the copy is disposed
	 * afterwards.
	 */
	protected void paintText(Graphics g, Rectangle2D rect, String text, TextFormatStore format, Alignment.VerticalAlignment verticalAlignment) {
		Graphics2D gc = (Graphics2D) g.create();
		try {
			CanvasTextEditor textPainter = new CanvasTextEditor(getCanvasComponent(), false);

			SubxStyledDocument doc = new SubxStyledDocument();
			try {
				doc.insertString(0, text, new SimpleAttributeSet());
			} catch (BadLocationException ble) {
				// Inserting at offset 0 of a fresh document is not expected to fail, so the
				// checked exception is rethrown unchecked.
				throw new RuntimeException(ble);
			}
			textPainter.setDocument(doc);
			doc.acquireHorizontalAlignmentFrom(AdaptableUtilities.getInterface(format, IHasAlignment.Single.class));
			doc.acquirePropertiesFrom(AdaptableUtilities.getInterface(format, IHasTextFormat.Single.class));
			textPainter.setVerticalAlignment(verticalAlignment);
			textPainter.setBounds(rect.getBounds());
			gc.clip(rect);
			gc.translate(rect.getX(), rect.getY());
			textPainter.paint(gc);
		} finally {
			gc.dispose();
		}
	}

	@Override
	public QCellWidget getModel() {
		return (QCellWidget) super.getModel();
	}

	private QCellWidget.Listener listener = new QCellWidget.ListenerAdapter() {
		public void sourceChanged(QCellWidget sender, QNodeCoordinate source) {
			// A changed source can mean a different projection, so the spreadsheet is rewired.
			rewireProjection();
		}
	};

	/**
	 * Listener registration is delegated to the embedded spreadsheet rather than the model.
	 */
	public boolean addListener(IListener listener) {
		return spreadsheet.addListener(listener);
	}

	public boolean removeListener(IListener listener) {
		return spreadsheet.removeListener(listener);
	}

	/**
	 * This is true while canvas-driven selection changes are applied to the spreadsheet, so
	 * selectionListener does not push them back to the canvas.
	 */
	protected volatile boolean suppressSelectionChanges;

	protected IHasSelection.Listener selectionListener = new IHasSelection.ListenerAdapter() {
		@Override
		public void selectionDidChange(IHasSelection source, ISelection newSelection) {
			if (!suppressSelectionChanges) {
				getCanvasUI().setCurrentSelection(newSelection);
			}
		}
	};

	private IHasSelection.Listener canvasSelectionListener = new IHasSelection.ListenerAdapter() {
		@Override
		public void selectionWillChange(IHasSelection source, ISelection selection) {
			suppressSelectionChanges = true;
			try {
				// Only selections that reference this widget's grid make the spreadsheet give up
				// current status.
				if (selection instanceof QMatrixGridUISelection && ((QMatrixGridUISelection) selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
					spreadsheet.willLoseCurrent(CellWidgetUI.this);
				}
			} finally {
				suppressSelectionChanges = false;
			}
		}

		@Override
		public void selectionDidChange(IHasSelection source, ISelection selection) {
			suppressSelectionChanges = true;
			try {
				if (selection instanceof QMatrixGridUISelection && ((QMatrixGridUISelection) selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
					// The highlighter shows this grid's part of a selection that can span several
					// grids. Any other selection clears the highlighter so no stale highlight
					// remains.
					spreadsheet.setExternalHighlighter(new MultiGridSelectionHighlighter((QMatrixViewSelection) selection, spreadsheet.getMatrixGrid()));
					spreadsheet.didGainCurrent(CellWidgetUI.this);
				} else {
					spreadsheet.setExternalHighlighter(null);
				}
			} finally {
				suppressSelectionChanges = false;
			}
		}
	};

	@Override
	public <T> T perform(String name, IOperation<T> operation) {
		// Operations from the spreadsheet run through the canvas UI, as do long transactions
		// below.
		return getCanvasUI().perform(name, operation);
	}

	@Override
	public ITransaction beginLongTransaction(String name) {
		return getCanvasUI().beginLongTransaction(name);
	}

	@Override
	public boolean isContextDisabled() {
		// With no canvas UI, the context counts as disabled.
		if (getCanvasUI() == null || getCanvasUI().isContextDisabled())
			return true;
		return false;
	}

	@Override
	public boolean isCurrentContext(IActionContextChild child) {
		// The child argument is ignored. The context is current only if the canvas is current and
		// its selection references this grid.
		ISelection selection = getCanvasUI().getSelection();
		if (getCanvasUI().isCurrentContext() && selection instanceof QMatrixGridUISelection && ((QMatrixGridUISelection) selection).referencesSpreadsheetComponent(spreadsheet.getMatrixGrid())) {
			return true;
		}
		return false;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Listeners are added here and removed in removeNotify before super, keeping registration
		// paired with the component's attachment.
		spreadsheet.addListener(selectionListener);
		getCanvasUI().addListener(canvasSelectionListener);
	}

	@Override
	public void removeNotify() {
		spreadsheet.removeListener(selectionListener);
		getCanvasUI().removeListener(canvasSelectionListener);
		super.removeNotify();
	}

	@Override
	public void childContextChanged(IActionContextChild child) {
		// When the spreadsheet is current, its selection becomes the canvas selection.
		if (isCurrentContext(spreadsheet))
			getCanvasUI().setCurrentSelection(spreadsheet.getSelection());
	}

	@Override
	public IDragHandler handleSelection(SubxMouseEvent e, boolean checkHandles) {
		// The switch between label and cell happens only on a press that crosses between the two
		// areas. It is skipped when the point is over a valid handle, so resize drags are not
		// taken over. Super handles the event in every case.
		boolean selectLabel = getModel().calcLabelBounds().contains(e.getPoint());
		if (selectLabel != getModel().isLabelSelected()) {
			// prevent change if over a handle
			boolean overHandle = false;
			if (checkHandles) {
				SubxPoint p = e.getPoint();
				List<IHandleUI> handles = getSelectionHandles();
				Iterator i = handles.iterator();
				while (i.hasNext()) {
					IHandleUI handle = (IHandleUI) i.next();
					if (handle.contains(p) && handleIsValid(handle)) {
						overHandle = true;
						break;
					}
				}
			}
			if (!overHandle){
				if (e.getID() == MouseEvent.MOUSE_PRESSED) {
					getModel().setLabelSelected(selectLabel);
					// Clearing the canvas selection after toggling makes the changed label-or-cell
					// choice take effect.
					getCanvasUI().clearSelection();
				}
			}
		}

		return super.handleSelection(e, checkHandles);
	}

	@Override
	public boolean processLayoutDoubleClick(SubxMouseEvent e) {
		// The label bounds are moved into parent coordinates before the hit test against the event
		// point.
		if (getModel().getToParentTransform().createTransformedShape(getModel().calcLabelBounds()).contains(e.getPoint())) {
			// edit the label text
			SubxRectangle editorBounds = getModel().calcLabelBounds();
			// The editor is shrunk vertically by 1 unit, then mapped from object to canvas to
			// glass-pane coordinates so it overlays the label.
			editorBounds.grow(0.0, -1.0);
			editorBounds = GeometryUtilities.transformRectangle(getModel().getToCanvasTransform(), editorBounds);
			editorBounds = GeometryUtilities.transformRectangle(getCanvasComponent().getToGlassPaneTransform(), editorBounds);
			TextEditTool tool = new TextEditTool(this, editorBounds, getModel().getLabelFormat().getInterface(IHasTextFormat.Single.class), new AbstractSimpleInspectorAction<String>() {
				@Override
				public String getValue() {
					return getModel().getLabel();
				}

				@Override
				public void setValue(String value) {
					setLabel(value);
				}
			});
			// The tool is installed before its editor's alignment is set and editing starts.
			getCanvasUI().getCanvasComponent().setCurrentTool(tool, false);
			tool.getEditor().setVerticalAlignment(getLabelVerticalAlignment());
			tool.startEditing();
			return true;
		} else
			return super.processLayoutDoubleClick(e);
	}

	private void setLabel(final String newLabel) {
		// The label change is wrapped in a named operation on the canvas component rather than set
		// directly.
		getCanvasComponent().performOperation(Messages.getString("CellWidgetUI_SetLabelOperation"), new VoidOperation() { //$NON-NLS-1$
			@Override
			public void execute() {
				getModel().setLabel(newLabel);
			}
		});
	}

}
