package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.sytalin.render.iapi.spreadsheet.QGridRendererContext;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.ISelectionManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A Swing grid bound to one projection of type T. It is also a selection manager and a child in
 * the action context tree.
 */
public interface QMatrixGridComponent<T extends QProjection>
		extends ISelectionManager,
				IActionContextChild {

	/**
	 * This refers to the instance in QInternalMatrixGridComponent, so every caller of either
	 * factory gets the same object.
	 */
	public static final Factory cFactory =  QInternalMatrixGridComponent.cFactory;

	public void wire(T projection);
	public void unwire();

	/**
	 * Set the selection manager on this child.
	 * @param selectionManager the selection manager
	 */
	public void setSelectionManager(ISelectionManager selectionManager);

	/**
	 * Set whether this spreadsheet shows a border on the given side.
	 */
	public void setShowBorder(Direction direction, boolean showBorder);

	/**
	 * Return the current border setting for this spreadsheet.
	 */
	public boolean isShowBorder(Direction direction);

	public void setPaintOutline(boolean paintOutline);
	public boolean isPaintOutline();

	public JScrollPane getScrollPane();
	public void setPaintBackground(boolean paint);

	/**
	 * If true, then the body of this spreadsheet will be in a scroll pane.
	 * @param scrollable
	 */
	public void setScrollable(boolean scrollable);

	/**
	 * Return the Body component which has the renderers drawing on it. This is the actual drawing surface of the spreadsheet.
	 */
	public Body getBody();
	public JComponent getRowHeader();
	public JComponent getColumnHeader();

	public JComponent getComponent();

	/**
	 * Set the parent <i>context</i> of this spreadsheet.
	 * @param parent
	 */
	public void setContextParent(IActionContextParent parent);
	public T getProjection();
	public void setSpreadsheetCoordinator(QMatrixGridCoordinator coordinator);
	public QMatrixGridCoordinator getSpreadsheetCoordinator();

	public boolean canInsertCategory();
	public void doInsertCategory(boolean after);

	public QMatrixViewSelection getMatrixGridUISelection();
	public QProjectionRange getSpreadsheetSelection();
	/**
	 * The two setSelection overloads differ: here the flag extends the current selection, while
	 * the QMatrixViewSelection overload's flag scrolls the selection into view.
	 */
	public void setSelection(QProjectionRange s, boolean extend);
	public void selectCategory(QCategory element);
	public void selectNode(QNode node, boolean extendAndAddToSelection, boolean scrollIntoView);
	public void selectNode(QAxisNode<? extends QNode> node, boolean extendAndAddToSelection, boolean scrollIntoView);
	public void selectCell(RowColumn location, boolean multiSelect);
	public void selectDescriptor(QAxisNode<? extends QItem> item, String descriptorName); 
	public void setSelection(QMatrixViewSelection selection, boolean scrollIntoView);

	public void selectAllCells();
	public void clearSelection();

	/**
	 * The address is typed as Object, so a value of the wrong kind is only rejected, if at all, by
	 * the implementation at run time.
	 */
	public Rectangle getCellBounds(Object address);
	public Object getCellAtLocation(Point p);

	/**
	 * The factory method is generic, so one factory instance can create grids for any projection
	 * type.
	 */
	public interface Factory {
		public <T extends QProjection> QMatrixGridComponent<T> create(Renderer<T> renderer);
	}

	/**
	 * Looks up the grid component that belongs to a given projection, letting grids for different
	 * projections find each other.
	 */
	public interface QMatrixGridCoordinator {
		public QMatrixGridComponent<?> getSpreadsheetComponentFor(QProjection projection);
	}

	/**
	 * The behavior of the Body component of the Matrix Grid, which renders the table contents.
	 */
	interface Body {
		public JComponent getComponent();
		/**
		 * These convert pixel coordinates on the body into cell indices, and getBounds converts a
		 * cell back into a rectangle.
		 */
		public int getRow(int y);
		public int getColumn(int x);
		public Rectangle getBounds(int row, int column);
		/**
		 * Return true if stretch mode is currently on, otherwise false.
		 */
		public boolean isStretchModeOn();
		/**
		 * Set the stretch mode on or off.
		 * @param stretchOn true turns stretch mode on, false turns it off
		 */
		public void setStretchModeOn(boolean stretchOn);
	}

	/**
	 * This object provides information to the renderers of the MatrixGridComponent.
	 */
	public interface QRendererContext extends QGridRendererContext {
		/**
		 * This repeats the Body coordinate mapping so that renderers can locate cells and request
		 * repaints without a reference to the grid itself.
		 */
		public int getRow(int y);
		public int getColumn(int x);
		public Rectangle getBounds(int row, int column);
		/**
		 * This repaints a single cell, while the no-argument form repaints the whole grid.
		 */
		public void repaint(int row, int column);
		public void repaint();
		public boolean isPaintingSelection();
		public QInternalProjectionRange getProjectionSelection();
		public Component getComponent();
	}

	/**
	 * The Renderer class provides cell renderers and other utility accessors to the MatrixGridComponent.
	 */
	public interface Renderer<T extends QProjection> extends QMatrixGridRenderer.Renderer<T> {
		public String getToolTipText(int row, int column, Point eventPoint);
		public Object getValue(int row, int column);
		public void setValue(int row, int column, Object value);
		/**
		 * The type parameter ties the value's type to the property key, so a mismatch fails at
		 * compile time.
		 */
		public <V> void setProperty(int row, int column, XAnonymousProperty<V> property, V value);
		public <V> V getProperty(int row, int column, XAnonymousProperty<V> property);
		public String getName(int row, int column);
		public IEditor getEditor(int row, int column, InputEvent inputEvent, QEditContext context);
		/**
		 * A press on a cell, which an editor may handle at once (e.g. a check box).
		 */
		public void mousePressed(MouseEvent e, QEditContext context);
		
		/**
		 * Creates a copy of this renderer, i.e., a java object that carries the same data as this one but with a different identity.
		 */
		public Renderer<T> createCopy();
	}

	/**
	 * The callback receives the grid that scrolled, so one listener can be registered on several
	 * grids.
	 */
	public interface ScrollListener extends IListener {
		public void scrollPositionChanged(QMatrixGridComponent<?> spreadsheet);
	}
}
