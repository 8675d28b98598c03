/*
 * Wraps a matrix grid Swing component as a canvas object UI and keeps the two in step. Listeners
 * on the model and its projection forward scrollable, name, outline and category-tile changes to
 * the grid component and to bounds syncing; they are attached in addNotify and dropped in
 * removeNotify or when setModel replaces the model. Snap glues get a MatrixSnapGlueController once
 * their targets sit on a canvas. Grid cells under the mouse become line anchor points, and
 * selection and interaction spread to matrices snapped to this one. Subclasses supply the grid
 * container and component and call wrapComponent so getComponent returns the resize-aware
 * MatrixWrapper.
 */
package com.sytalin.canvas.ui.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.CategoryLinePoint;
import com.sytalin.canvas.core.iapi.HeaderLinePoint;
import com.sytalin.canvas.core.iapi.MatrixLineEndPoint;
import com.sytalin.canvas.core.iapi.MatrixSnapGlue;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.RowColumnLinePoint;
import com.sytalin.canvas.ui.internal.MatrixSnapGlueController;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.canvas.ui.iapi.tools.ObjectInteractionTool;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Component;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public abstract class AbstractMatrixCanvasObjectUI<P extends QProjection> extends
		ComponentWrapperUI implements
		IComponentModelCanvasObject.ILinePointProvider, IActionContextParent,
		IActionContextChild {
	/**
	 * When a glue changes and still holds cNullBoundsSynchronizer, a controller bound to the
	 * canvas UI replaces it; with no canvas UI yet, the glue is left alone.
	 */
	private QInternalMatrixCanvasObject.Listener snapListener = new QInternalMatrixCanvasObject.ListenerAdapter() {
		public void matrixCanvasObjectSnapGlueChanged(
				QInternalMatrixCanvasObject sender, boolean vertical) {
			MatrixSnapGlue glue = sender.getMatrixSnapGlue(vertical);
			if (glue != null && getCanvasUI() != null
					&& glue.getController() == MatrixSnapGlue.cNullBoundsSynchronizer) {
				glue
						.setController(new MatrixSnapGlueController(
								getCanvasUI()));
			}

		}
	};

	/**
	 * A scrollable change is not applied at once: it is posted as an InsignificantAfterChange
	 * whose after() calls synchronizeScrollable. A name change only repaints.
	 */
	private IPropertyObject.Mutable.Listener propertyListener = new IPropertyObject.Mutable.ListenerAdapter() {
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			if (property == QMatrixCanvasObject.scrollable) {
				new InsignificantAfterChange() {
					public void after() {
						synchronizeScrollable();
					}
				}.post();
			} else if (property == IHasName.name) {
				updateName();
			}
		}
	};

	/**
	 * A drawDefaultLines change is posted as a BooleanValueChange holding the old and new values,
	 * whose set() pushes the value to the grid's outline painting. hideCategoryTiles changes the
	 * grid's layout, so bounds are resynced.
	 */
	private IPropertyObject.Mutable.Listener projectionListener = new IPropertyObject.Mutable.Listener() {
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			if (property == QInternalFullProjection.drawDefaultLines) {
				new BooleanValueChange(QInternalFullProjection.drawDefaultLines
						.cast(oldValue),
						QInternalFullProjection.drawDefaultLines
								.cast(newValue)) {

					public void set(boolean value) {
						getMatrixGridComponent().setPaintOutline(value);
					}
				}.post();
			} else if (property == QInternalFullProjection.hideCategoryTiles) {
				synchronizeBoundsWithComponent();
			}
		}
	};

	@Override
	public QInternalMatrixCanvasObject getModel() {
		return (QInternalMatrixCanvasObject) super.getModel();
	}

	public abstract QMatrixGridContainer<P> getMatrixGridContainer();

	public abstract QMatrixGridComponent<P> getMatrixGridComponent();

	@Override
	public JComponent getComponent() {
		return wrapped;
	}

	/**
	 * Subclasses must call this before getComponent is used, since getComponent returns the field
	 * set here.
	 */
	protected void wrapComponent(JComponent wrapped) {
		this.wrapped = new MatrixWrapper(wrapped);
	}

	protected void updateName() {
		repaint();
	}

	/**
	 * The three listeners are removed from the outgoing model before super.setModel replaces it,
	 * so they never fire for an old model.
	 */
	@Override
	public void setModel(XCanvasObject object) {
		if (getModel() != null) {
			getModel().getProjection().removeListener(projectionListener);
			getModel().removeListener(propertyListener);
			getModel().removeListener(snapListener);
		}
		super.setModel(object);
		if (getModel() != null) {
			getModel().setLinePointProvider(this);
			getModel().addListener(
					new IComponentModelCanvasObject.PointChangeListenerAdapter() {
						@Override
						public void pointDidAdd(
								IComponentModelCanvasObject sender,
								XLinePoint endPoint) {
							// The sender check drops events from any model other than the current
							// one.
							if (sender == getModel()
									&& endPoint instanceof AbstractComponentLinePoint) {
								wireEndPoint((AbstractComponentLinePoint) endPoint);
							}
						}

						@Override
						public void pointWillRemove(
								IComponentModelCanvasObject sender,
								XLinePoint endPoint) {
							if (sender == getModel()
									&& endPoint instanceof AbstractComponentLinePoint) {
								unwireEndPoint((AbstractComponentLinePoint) endPoint);
							}
						}
					});
		}
	}

	@Override
	public void addNotify() {
		// Outline painting is set on the event dispatch thread, as Swing requires, from the
		// projection's drawDefaultLines value.
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			public void run() {
				getMatrixGridComponent().setPaintOutline(
						getModel().getProjection().isDrawDefaultLines());
			}
		});
		super.addNotify();
		// Model listeners are attached only while displayed and are removed in removeNotify and
		// setModel.
		getModel().getProjection().addListener(projectionListener);
		getModel().addListener(propertyListener);
		getModel().addListener(snapListener);
		synchronizeScrollable();
		Set<? extends XLinePoint> lineEndPoints = getModel().getLineEndPoints();
		for (XLinePoint linePoint : lineEndPoints) {
			// Every existing end point must be an AbstractComponentLinePoint, or the cast throws.
			wireEndPoint((AbstractComponentLinePoint) linePoint);
		}
		// Each glue gets a MatrixSnapGlueController only when every target is on a canvas; if any
		// target's canvas is null the current controller is kept, and snapListener may install one
		// later. The horizontal glue below follows the same steps.
		MatrixSnapGlue glue = getModel().getMatrixSnapGlue(true);
		if (glue != null && !(glue.getController() instanceof MatrixSnapGlueController)) {
			boolean validGlue = true;
			for (Iterator iterator = glue.getTargets().iterator(); iterator
					.hasNext();) {
				QInternalMatrixCanvasObject target = (QInternalMatrixCanvasObject) iterator
						.next();
				if (target.getCanvas() == null) {
					validGlue = false;
				}
			}
			if (validGlue) {
				glue.setController(new MatrixSnapGlueController(getCanvasUI()));
			}
		}
		glue = getModel().getMatrixSnapGlue(false);
		if (glue != null && !(glue.getController() instanceof MatrixSnapGlueController)) {
			boolean validGlue = true;
			for (Iterator iterator = glue.getTargets().iterator(); iterator
					.hasNext();) {
				QInternalMatrixCanvasObject target = (QInternalMatrixCanvasObject) iterator
						.next();
				if (target.getCanvas() == null) {
					validGlue = false;
				}
			}
			if (validGlue) {
				glue.setController(new MatrixSnapGlueController(getCanvasUI()));
			}
		}
	}

	@Override
	public void removeNotify() {
		// Undoes addNotify: the same three listeners are removed and every end point is unwired.
		super.removeNotify();
		getModel().getProjection().removeListener(projectionListener);
		getModel().removeListener(propertyListener);
		getModel().removeListener(snapListener);
		Set<? extends XLinePoint> lineEndPoints = getModel().getLineEndPoints();
		for (XLinePoint linePoint : lineEndPoints) {
			unwireEndPoint((AbstractComponentLinePoint) linePoint);
		}
	}

	/**
	 * A scrollable grid shows its bottom and right borders. A non-scrollable one has its canvas
	 * bounds resized to fit the component.
	 */
	protected void synchronizeScrollable() {
		boolean scrollable = getModel().isScrollable();
		getMatrixGridComponent().setScrollable(scrollable);
		getMatrixGridComponent().setShowBorder(Direction.cDown, scrollable);
		getMatrixGridComponent().setShowBorder(Direction.cRight, scrollable);
		if (!scrollable) {
			synchronizeBoundsWithComponent();
		}
	}

	@Override
	public void synchronizeBoundsWithComponent() {
		// Bounds are synced only for non-resizable models. Each snapped glue's controller is asked
		// to resync later, then the superclass resize runs outside any transaction through
		// TransactionManager.
		if (getModel() != null && !getModel().isResizable()) {
			if (getModel().isSnapped(true)) {
				getModel().getMatrixSnapGlue(true).getController()
						.synchronizeBoundsLater();
			}
			if (getModel().isSnapped(false)) {
				getModel().getMatrixSnapGlue(false).getController()
						.synchronizeBoundsLater();
			}
			TransactionManager.instance().performOutsideTransaction(
					new Runnable() {
						public void run() {
							actuallySynchronizeBoundsWithComponent();
						}
					});
		}
	}

	/**
	 * Direct superclass resize, with no glue resync and no transaction handling.
	 */
	public void actuallySynchronizeBoundsWithComponent() {
		super.synchronizeBoundsWithComponent();
	}

	public <T> T perform(String name, IOperation<T> operation) {
		return getCanvasUI().perform(name, operation);
	}

	public ITransaction beginLongTransaction(String name) {
		return getCanvasUI().beginLongTransaction(name);
	}

	/**
	 * True when there is no canvas UI or the canvas UI's context is disabled.
	 */
	public boolean isContextDisabled() {
		if (getCanvasUI() == null || getCanvasUI().isContextDisabled()) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the canvas UI is the current context and its selection is a grid selection
	 * that refers to this UI's grid component.
	 */
	public boolean isCurrentContext(IActionContextChild child) {
		ISelection selection = getCanvasUI().getSelection();
		if (getCanvasUI().isCurrentContext()
				&& selection instanceof QMatrixGridUISelection) {
			if (((QMatrixGridUISelection) selection)
					.referencesSpreadsheetComponent(getMatrixGridComponent())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getToolTipText(SubxMouseEvent event) {
		// With no tip from the superclass, the full name shows only over the matrix's top-left
		// corner area. Its width is the row axis total width (60 with no projection) and its
		// height is the column axis total height (15 with no projection), each capped by the
		// object bounds. For example, with 200x100 bounds, a 80 row-axis width and a 20
		// column-axis height, only points in the first 80x20 of the bounds show the name.
		String tip = super.getToolTipText(event);
		if (tip == null) {
			SubxPoint pt = event.getPoint();
			SubxRectangle rect = model.getObjectBounds();
			int w = 60;
			int h = 15;
			if (getModel().getProjection() != null) {
				w = ((QInternalProjectionRowColumnAxis) getModel()
						.getProjection().getRowAxis()).totalWidth();
				h = ((QInternalProjectionRowColumnAxis) getModel()
						.getProjection().getColumnAxis()).totalHeight();
			}
			rect.width = Math.min(w, rect.width);
			rect.height = Math.min(h, rect.height);
			if (rect.contains(pt)) {
				tip = getModel().getFullName();
			}
		}
		return tip;
	}

	public XLinePoint getAnchorPoint(SubxPoint pt, XLine line) {
		// The cell type picks the anchor type: RowColumn under a full projection becomes a
		// RowColumnLinePoint on that cell's node coordinate, QAxisNode a HeaderLinePoint,
		// QInternalCategory a CategoryLinePoint. The new point is bound to this model and wired
		// before it is returned. Any other cell, or no cell, gives null.
		Object cell = getMatrixGridContainer().getCellAtLocation(
				pt.toPoint());
		if (cell != null) {
			Object o = null;
			if (cell instanceof RowColumn
					&& getMatrixGridContainer().getMatrixGrid().getProjection() instanceof QInternalFullProjection) {
				QInternalFullProjection projection = (QInternalFullProjection) getMatrixGridContainer()
						.getMatrixGrid().getProjection();
				RowColumn rc = (RowColumn) cell;
				QInternalNodeCoordinate coordinate = projection
						.getNodeCoordinate(rc.row, rc.column);
				o = new RowColumnLinePoint(coordinate);
			} else if (cell instanceof QAxisNode) {
				o = new HeaderLinePoint((QAxisNode) cell);
			} else if (cell instanceof QInternalCategory) {
				o = new CategoryLinePoint((QInternalCategory) cell);
			}
			if (o != null) {
				((MatrixLineEndPoint) o).setObject(getModel());
				wireEndPoint((AbstractComponentLinePoint) o);
			}
			return (XLinePoint) o;
		}
		return null;
	}

	/**
	 * A border changes the component's size, so bounds are resynced right after.
	 */
	public void setShowBorder(Direction direction, boolean show) {
		getMatrixGridComponent().setShowBorder(direction, show);
		synchronizeBoundsWithComponent();
	}

	/**
	 * The resize listener goes on the UI's wrapped component only while the wrapper is displayed.
	 * It is added after super.addNotify and removed before super.removeNotify. Resizes of a
	 * non-scrollable matrix resync the canvas bounds.
	 */
	protected class MatrixWrapper extends Wrapper {
		ComponentAdapter listener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (!getModel().isScrollable()) {
					synchronizeBoundsWithComponent();
				}
			}
		};

		MatrixWrapper(Component wrapped) {
			super(wrapped);
		}

		@Override
		public void removeNotify() {
			AbstractMatrixCanvasObjectUI.this.wrapped.removeComponentListener(listener);
			super.removeNotify();
		}

		@Override
		public void addNotify() {
			super.addNotify();
			AbstractMatrixCanvasObjectUI.this.wrapped.addComponentListener(listener);
		}
	}

	/**
	 * While true, grid selection changes are not forwarded to the canvas UI.
	 */
	protected volatile boolean suppressSelectionChanges;

	protected IHasSelection.Listener selectionListener = new IHasSelection.ListenerAdapter() {
		public void selectionDidChange(IHasSelection source,
				ISelection newSelection) {
			if (!suppressSelectionChanges) {
				getCanvasUI().setCurrentSelection(newSelection);
			}
		}
	};

	/**
	 * On press, a selected object with checkHandles asks for the resize handler. An unselected
	 * object is selected unless the press is a copy gesture or the canvas cannot select. A move
	 * handler follows if the canvas can lay out and anything is selected. A copy gesture selects
	 * on release. Otherwise, or when hidden, the result is null.
	 */
	public IDragHandler handleSelection0(SubxMouseEvent e,
			boolean checkHandles) {
		if (isVisible()) {
			boolean add = e.isShiftDown();
			boolean toggle = e.isControlDown();
			XCanvasUI canvasUI = parent.getCanvasUI();
			if (e.isMousePressed()) {
				boolean isSelected = canvasUI.isSelected(getModel());
				if (checkHandles && isSelected) {
					return resizeHandleSelected(e);
				}
				if (!isSelected && !SubxDragSupport.isCopyEvent(e.toMouseEvent())
						&& canvasUI.canSelect()) {
					handleToggleSelect(e, add, toggle);
				}
				if (canvasUI.getCanvas().canLayout()
						&& canvasUI.getCanvasSelection()
								.getSelectedCanvasObjects().size() > 0) {
					return getMoveHandler();
				}
			} else if (e.isMouseReleased() && canvasUI.canSelect() && SubxDragSupport.isCopyEvent(e.toMouseEvent())) {
				handleToggleSelect(e, add, toggle);
			}
		}
		return null;
	}

	private void handleToggleSelect(SubxMouseEvent e, boolean add,
			boolean toggle) {
		XCanvasUI canvasUI = parent.getCanvasUI();
		canvasUI.select(getModel(), add, toggle);
		// For a plain click that is not a toggle or right-button click, this model's new selection
		// state is copied to every other target of both snap glues, so glued matrices are selected
		// together. The event is consumed in all cases.
		if (!toggle && e.getButton() != MouseEvent.BUTTON3) {
			boolean selected = canvasUI.isSelected(getModel());
			MatrixSnapGlue glue = getModel().getMatrixSnapGlue(true);
			if (glue != null) {
				for (Iterator iterator2 = glue.getTargets().iterator(); iterator2
						.hasNext();) {
					QMatrixCanvasObject connected = (QMatrixCanvasObject) iterator2
							.next();
					if (connected != getModel()) {
						canvasUI.select(connected, selected, toggle);
					}
				}
			}
			glue = getModel().getMatrixSnapGlue(false);
			if (glue != null) {
				for (Iterator iterator2 = glue.getTargets().iterator(); iterator2
						.hasNext();) {
					QMatrixCanvasObject connected = (QMatrixCanvasObject) iterator2
							.next();
					if (connected != getModel()) {
						canvasUI.select(connected, selected, toggle);
					}
				}
			}
		}
		e.consume();
	}

	@Override
	protected ITool createInteractionTool() {
		MatrixSnapGlue vertical = getModel().getMatrixSnapGlue(true);
		MatrixSnapGlue horizontal = getModel().getMatrixSnapGlue(false);
		// The multi tool is used when either glue joins more than one matrix. For example, a
		// vertical glue with targets A and B has size 2.
		if ((vertical != null && vertical.getTargets().size() > 1)
				|| (horizontal != null && horizontal.getTargets().size() > 1)) {
			return new MultiMatrixInteractionTool(getCanvasUI());
		}
		return super.createInteractionTool();
	}

	private class MultiMatrixInteractionTool extends ObjectInteractionTool {
		Set<AbstractMatrixCanvasObjectUI<?>> targets = CollectionUtilities
				.createHashSet();

		protected MultiMatrixInteractionTool(XCanvasParentUI parent) {
			super(AbstractMatrixCanvasObjectUI.this);
			gatherTargets(AbstractMatrixCanvasObjectUI.this);
		}

		/**
		 * Walks the snap glue graph from this UI and collects every matrix UI reachable in either
		 * direction. The contains check ends the walk on cycles such as A glued to B and B to A.
		 * Each glue target's object UI is cast to AbstractMatrixCanvasObjectUI.
		 */
		private void gatherTargets(AbstractMatrixCanvasObjectUI<?> target) {
			if (targets.contains(target)) {
				return;
			}
			targets.add(target);
			if (target.getModel().getMatrixSnapGlue(true) != null) {
				for (QMatrixCanvasObject object : target.getModel()
						.getMatrixSnapGlue(true).getTargets()) {
					AbstractMatrixCanvasObjectUI<?> newTarget = (AbstractMatrixCanvasObjectUI) getCanvasUI()
							.getObjectUI(object);
					gatherTargets(newTarget);
				}
			}
			if (target.getModel().getMatrixSnapGlue(false) != null) {
				for (QMatrixCanvasObject object : target.getModel()
						.getMatrixSnapGlue(false).getTargets()) {
					AbstractMatrixCanvasObjectUI<?> newTarget = (AbstractMatrixCanvasObjectUI) getCanvasUI()
							.getObjectUI(object);
					gatherTargets(newTarget);
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// The matrix under the mouse becomes the tool's selected object before the default
			// press handling runs, and may be null.
			setSelected(findTarget(e));
			super.mousePressed(e);
		}

		private AbstractMatrixCanvasObjectUI<?> findTarget(MouseEvent e) {
			// The canvas point is converted into each target's own coordinates. The first hit in
			// hash-set order is returned, and targets without a model are skipped.
			SubxPoint p = SubxPoint.convert(e.getPoint());
			for (Iterator iterator = targets.iterator(); iterator.hasNext();) {
				AbstractMatrixCanvasObjectUI target = (AbstractMatrixCanvasObjectUI) iterator
						.next();
				if (target.getModel() == null) {
					continue;
				}
				if (target.contains(target.getModel().getFromCanvasTransform()
						.transform(p))) {
					return target;
				}
			}
			return null;
		}

		public List<Shape> getFocusedAreaBounds() {
			// One shape per target that has a model: its object bounds mapped into canvas
			// coordinates.
			List<Shape> list = CollectionUtilities.createArrayList();
			for (AbstractMatrixCanvasObjectUI<?> target : targets) {
				if (target.getModel() != null) {
					list.add(target.getModel().getToCanvasTransform()
							.createTransformedShape(target.getObjectBounds()));
				}
			}
			return list;
		}

		@Override
		protected boolean containsMouseEvent(MouseEvent e) {
			if (findTarget(e) != null) {
				return true;
			}
			return false;
		}

	}

}
