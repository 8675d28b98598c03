/*
 * Builds a Swing panel listing the user cell filters of one filterable projection. It also offers
 * a remove-all link, an add link for the current selection, two checkboxes that ignore filters in
 * the model or in the view, and edit and delete buttons on each row that appear on hover.
 * setTarget moves the projection and matrix listeners to the new target and rebuilds the panel.
 * Later filter-set or structure changes post a deferred rebuild through SingletonAfterChange.
 * rebuildPanel recreates every child from sortAndClean, which keeps one user EvaluationFilter per
 * constraint, ordered by compareCoordinatesLexicographically.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.view.filter.IFilterable;
import com.sytalin.core.internal.view.filter.EvaluationFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.FilterConfigDialog;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.LayerUI;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTaskPane;

@SuppressWarnings("nls")
public class CellFiltersPanel extends UpdatablePanel {
	private QModelDocumentFrame frame;
	private IFilterable targetFilterable;
	private JXTaskPane parentTaskPane;
	/**
	 * Held as one Runnable instance, so every post from updateInChange passes the same object.
	 */
	private Runnable rebuildPanelOp = this::rebuildPanel;

	/**
	 * Compares axis by axis over c1's arity, treating Integer.MIN_VALUE as an unspecified
	 * dimension. At the first differing axis, a side whose remaining axes are all unspecified
	 * sorts first. An unspecified axis followed by a specified one sorts after. Example: (3, MIN)
	 * vs (3, 5) gives -1, and (MIN, 2) vs (4, 2) gives 1, because axis 1 of the first is
	 * specified.
	 */
	public static int compareCoordinatesLexicographically(XCoordinate c1, XCoordinate c2) {
		for (int axis = 0; axis < c1.getArity(); axis++) {
			int v1 = c1.getDimensionValue(axis);
			int v2 = c2.getDimensionValue(axis);
			if (v1 != v2) {
				boolean unspecified1 = c1.getDimensionValue(axis) == Integer.MIN_VALUE;
				boolean unspecified2 = c2.getDimensionValue(axis) == Integer.MIN_VALUE;
				// Both sides cannot be unspecified here, since their values differ, so exactly one
				// is or neither is.
				if (unspecified1 != unspecified2)
					if (unspecified2)
						return isUnspecifiedAbove(c2, axis) ? 1 : -1;
					else
						return isUnspecifiedAbove(c1, axis) ? -1 : 1;
				else
					return Integer.compare(v1, v2);
			}
		}
		return 0;
	}

	/**
	 * True when every axis after the given one is unspecified, including the case where the given
	 * axis is the last one.
	 */
	private static boolean isUnspecifiedAbove(XCoordinate coord, int axis) {
		for (int dimension = axis + 1; dimension < coord.getArity(); dimension++)
			if (coord.getDimensionValue(dimension) != Integer.MIN_VALUE)
				return false;
		return true;
	}

	/**
	 * Any add, remove or change of the projection's filters posts a deferred rebuild of the whole
	 * panel.
	 */
	private QProjection.Listener projectionListener = new QProjection.Listener() {		
		@Override
		public void filterSetChanged(QProjection sender) {
			updateInChange();
		}		
	};
	
	/**
	 * Renamed nodes and added, removed or moved categories change slice labels and coordinates, so
	 * each posts the same deferred rebuild.
	 */
	private QMatrix.StructureListener structureListener = new QMatrix.StructureListenerAdapter() {

		@Override
		public void nodeMinimalNameDidChange(QMatrix sender, QNode node, String oldMinimalName,
				String newMinimalName) {
			updateInChange();
		}

		@Override
		public void categoryDidAdd(QMatrix sender, QCategory category, int axis) {
			updateInChange();
		}

		@Override
		public void categoryDidRemove(QMatrix sender, QCategory category, int axis) {
			updateInChange();
		}

		@Override
		public void itemsDidMove(QMatrix sender, QCategory category, int from, int to, int count) {
			updateInChange();
		}
	};  

	private void updateInChange() {
		SingletonAfterChange.post(rebuildPanelOp, false);
	}

	public CellFiltersPanel(QModelDocumentFrame frame, JXTaskPane parentTaskPane) {
		super();
		this.frame = frame;
		this.parentTaskPane = parentTaskPane;
		setLayout(new MigLayout("insets 0, wrap 1, fill"));
	}

	/**
	 * Returns early for the current target, without rebuilding. The old listeners are detached
	 * from the old projection and its matrix before the new ones are attached. A null target
	 * leaves the panel empty, because rebuildPanel then only calls removeAll.
	 */
	public void setTarget(IFilterable.Single filterable) {
		if (filterable == targetFilterable)
			return;
		if (targetFilterable != null) {
			targetFilterable.getFilterableProjection().removeListener(projectionListener);
			targetFilterable.getFilterableProjection().getMatrix().removeListener(structureListener);
		}
		targetFilterable = filterable;
		if (filterable != null) {
			filterable.getFilterableProjection().addListener(projectionListener);
			filterable.getFilterableProjection().getMatrix().addListener(structureListener);
		}
		rebuildPanel();
	}

	/**
	 * Rebuilds from scratch on each call, so per-row hover state and widgets are recreated. The
	 * order is: remove-all link, the two ignore checkboxes, the filter list (only when non-empty),
	 * the add link, and a separator.
	 */
	public void rebuildPanel() {
		removeAll();
		QFullProjection targetProjection = targetFilterable != null ? targetFilterable.getFilterableProjection() : null;
		if (targetProjection != null) {
			Collection<EvaluationFilter> cellFilters = sortAndClean(targetFilterable.getFilterableProjection().getFilters());
				Button<Void> removeAllCellFiltersButton = createRemoveAllCellFiltersButton();
				// Disabled here because the remove-all action's updateAction does nothing.
				removeAllCellFiltersButton.setEnabled(!cellFilters.isEmpty());
				add(removeAllCellFiltersButton, "gap 26 20 10 5, wrap");
				add(createIgnoreAllCellFiltersInModelCheckBox(), ("spanx, wrap, gap 21 0 0 0"));
				add(createIgnoreAllCellFiltersInViewCheckBox(), ("spanx, wrap, gap 21 0 0 1"));
				if (!cellFilters.isEmpty())
					add(createCellFiltersListPanel(cellFilters), ("spanx, growx, gap 2 2 5 0, width 0:100"));
				Button<Void> addButton = createAddButton();
				add(addButton, "gap 26 20 5 10, wrap");
				JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
				sep.setForeground(new Color(143, 148, 156));
				add(sep, "growx, pushx, alignx right, gap 10 10 0 2");
				// The task pane title shows the number of listed filters after sortAndClean's
				// deduplication, not the raw filter count.
				if (parentTaskPane != null)
					parentTaskPane.setTitle(MessageFormat.format(Messages.getString("FiltersToolPane_CellFilters"),
							Integer.valueOf(cellFilters.size())));
				update();
		}
	}

	/**
	 * Runs the change as a named operation through the frame, then fires a property-change context
	 * event. The cast fails with ClassCastException if the frame is not a ModelFrame.
	 */
	private void setIgnoreAllCellFiltersInModel(boolean ignore) {
		frame.perform(Messages.getString("FiltersToolPane_CellFilters_IgnoreInModel"),
				(IOperation) (VoidOperation) () -> frame.getModelDocument().setIgnoreAllFilters(ignore));
		((ModelFrame) frame).fireActionContextChanged(IActionContext.ContextChangeType.PROPERTY_CHANGE);
	}

	private void setIgnoreAllCellFiltersInView(boolean ignore) {
		frame.perform(Messages.getString("FiltersToolPane_CellFilters_IgnoreInView"),
				(IOperation) (VoidOperation) () -> targetFilterable.getFilterableProjection().setIgnoreFilters(ignore));
		((ModelFrame) frame).fireActionContextChanged(IActionContext.ContextChangeType.PROPERTY_CHANGE);
	}

	private boolean isIgnoreAllCellFiltersInModel() {
		return frame.getModelDocument().isIgnoreAllFilters();
	}

	/**
	 * A MultipleValueException is printed and reported as false, so the checkbox shows unchecked.
	 */
	private boolean isIgnoreAllCellFiltersInView() {
		try {
			return targetFilterable.getFilterableProjection().isIgnoreFilters();
		} catch (MultipleValueException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The ValueAction reads and writes through the getter and setter pair. update() runs after the
	 * CheckBox is built, so the box starts with the current enabled state and value.
	 */
	private CheckBox createIgnoreAllCellFiltersInModelCheckBox() {
		ValueAction<Boolean> ignoreCellFiltersInModelAction = new ValueAction<>(
				Messages.getString("FiltersToolPane_CellFilters_IgnoreInModel"),
				this::isIgnoreAllCellFiltersInModel,
				ignore -> setIgnoreAllCellFiltersInModel(ignore));
			ignoreCellFiltersInModelAction.setEnabler(() -> frame.getModelDocument().canSetIgnoreAllFilters());
			CheckBox ignoreCellFiltersInModelCB = new CheckBox(ignoreCellFiltersInModelAction);
			ignoreCellFiltersInModelAction.update();
			return ignoreCellFiltersInModelCB;
	}

	private CheckBox createIgnoreAllCellFiltersInViewCheckBox() {
		ValueAction<Boolean> ignoreCellFiltersInViewAction = new ValueAction<>(
				Messages.getString("FiltersToolPane_CellFilters_IgnoreInView"),
				this::isIgnoreAllCellFiltersInView,
				ignore -> setIgnoreAllCellFiltersInView(ignore));
			// The view checkbox is disabled while model-wide ignore is on, and also when the
			// projection reports it cannot set ignore.
			ignoreCellFiltersInViewAction.setEnabler(() -> targetFilterable.getFilterableProjection().canSetIgnoreFilters() && !frame.getModelDocument().isIgnoreAllFilters());
			CheckBox ignoreCellFiltersInViewCB = new CheckBox(ignoreCellFiltersInViewAction);
			ignoreCellFiltersInViewAction.update();
			return ignoreCellFiltersInViewCB;
	}

	/**
	 * The action only names itself and clears every filter of the target projection as one named
	 * operation. Enabling is left to rebuildPanel.
	 */
	private Button<Void> createRemoveAllCellFiltersButton() {
		AbstractWidgetAction<Void> removeAllCellFiltersAction = new AbstractWidgetAction<Void>() {
			@Override
			protected void init() {
				setName(Messages.getString("FiltersToolPane_CellFilters_RemoveAll"));
			}

			@Override
			protected void updateAction() {}

			@Override
			protected void performAction(IWidget<Void> widget) {
				frame.perform(
						Messages.getString("FiltersToolPane_CellFilters_RemoveAll"),
						(IOperation) (VoidOperation) () -> targetFilterable.getFilterableProjection().clearFilters());
			}
		};

		// The rollover and pressed colours are put in updateUI, after super.updateUI, so they are
		// set again whenever the UI delegate is reinstalled.
		@SuppressWarnings("serial")
		Button<Void> removeAllCellFiltersButton = new Button<Void>(removeAllCellFiltersAction) {
			final Color buttonTextColor = new Color(55,55,255);
			@Override public void updateUI() {
				super.updateUI();
				putClientProperty("Button.rolloverForeground", buttonTextColor);
				putClientProperty("Button.pressedForeground", Color.blue.darker().darker());
			}
		};

		removeAllCellFiltersButton.setFont(UIManager.getFont("Label.font").deriveFont(Font.PLAIN));
		removeAllCellFiltersButton.setBorder(BorderFactory.createEmptyBorder());
		removeAllCellFiltersButton.setContentAreaFilled(false);
		removeAllCellFiltersButton.setFocusPainted(false);
		removeAllCellFiltersButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		removeAllCellFiltersButton.setForeground(Color.BLUE.darker());
		removeAllCellFiltersButton.setToolTipText(Messages.getString("FiltersToolPane_CellFilters_RemoveAll_Tooltip"));

		return removeAllCellFiltersButton;
	}

	/**
	 * One row per filter, in the order given. A constraint with every dimension unspecified is
	 * labelled as the all-cells filter. Otherwise the label is the matrix node coordinate's text.
	 */
	private JPanel createCellFiltersListPanel(Collection<EvaluationFilter> cellFilters) {
		JPanel cellFiltersListPanel = new JPanel(new MigLayout("insets 0, wrap 1"));
		QFullProjection targetProjection = targetFilterable.getFilterableProjection();
		for (EvaluationFilter filter : cellFilters) {
			XCoordinate slice = filter.getConstraint();
			String sliceName = slice.areAllDimensions(Integer.MIN_VALUE) ?
					Messages.getString("CellFiltersPanel.AllCellsFilter") :
					targetProjection.getMatrix().getNodeCoordinate(slice).toString(false);
			JLayer<JPanel> layer = createCellFilterEntryComponent(targetProjection, filter, slice, sliceName);
			cellFiltersListPanel.add(layer, "growx, pushx, width 0:100");
		}
		return cellFiltersListPanel;
	}

	/**
	 * The row is wrapped in a JLayer so that entering or leaving any part of the row, including
	 * its children, bolds the label, tints the background and shows the edit and delete buttons.
	 * The edit button opens FilterConfigDialog at x 0 of this panel, just below the row.
	 */
	public JLayer<JPanel> createCellFilterEntryComponent(QFullProjection targetProjection, EvaluationFilter filter, XCoordinate slice,
			String sliceName) {
		JPanel slicePanel = new JPanel(new MigLayout("insets 0", "[min!][grow][min!][min!]", "[]"));
		slicePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		JButton editButton = createEditButton();
		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Converts the row's bottom edge from the edit button's coordinates into this
				// panel's coordinates. Only the y value is used.
				Point p = SwingUtilities.convertPoint(editButton, 0, slicePanel.getHeight(), CellFiltersPanel.this);
				FilterConfigDialog.showDialog(CellFiltersPanel.this, new Point(0, p.y), slice, targetProjection, frame);
			}
		});
		JButton deleteButton = createDeleteButton(filter);
		JLabel label = new JLabel(sliceName);
		label.setFont(label.getFont().deriveFont(label.getFont().getSize() + 2f));
		label.setToolTipText(filter.getTooltipText());
		LayerUI<JPanel> hoverLayer = new LayerUI<JPanel>() {
			@Override
			protected void processMouseEvent(MouseEvent e, JLayer<? extends JPanel> l) {
				Color highlight = new Color(240, 242, 247);
				if (e.getID() == MouseEvent.MOUSE_ENTERED) {
					label.setFont(label.getFont().deriveFont(Font.BOLD));
					slicePanel.setBackground(highlight);
					deleteButton.setVisible(true);
					editButton.setVisible(true);
				} else if (e.getID() == MouseEvent.MOUSE_EXITED) {
					label.setFont(label.getFont().deriveFont(Font.PLAIN));
					// Restores this panel's background, which also matches the row's line border.
					slicePanel.setBackground(getBackground());
					deleteButton.setVisible(false);
					editButton.setVisible(false);
				}
			}
		};
		JLayer<JPanel> layer = new JLayer<>(slicePanel, hoverLayer);
		// JLayer passes mouse events to processMouseEvent only for the event types enabled in this
		// mask.
		layer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		slicePanel.add(createFilterIconButton(), "gap 22 4 0 0");
		slicePanel.add(label, "growx, growx, width 0:100, gap 0 5 3 3");
		slicePanel.add(editButton);
		slicePanel.add(deleteButton);
		return layer;
	}

	/**
	 * A 12x12 unfilled button used as a row decoration. If the resource is missing, getResource
	 * returns null and the ImageIcon constructor throws.
	 */
	private JButton createFilterIconButton() {
		ImageIcon icon = new ImageIcon(CellFiltersPanel.class.getClassLoader()
				.getResource("images/icons/Category_Filter_12x12_gray.png"));
		JButton filterIconB = new JButton(icon);
		filterIconB.setMargin(new Insets(0, 0, 0, 0));
		filterIconB.setSize(new Dimension(12, 12));
		filterIconB.setPreferredSize(new Dimension(12, 12));
		filterIconB.setMinimumSize(new Dimension(12, 12));
		filterIconB.setFocusPainted(false);
		filterIconB.setContentAreaFilled(false);
		return filterIconB;
	}

	/**
	 * The add link is enabled only when a coordinate can be derived, the projection can filter,
	 * and no listed filter already has that constraint. performAction repeats the coordinate and
	 * duplicate checks at click time before opening the dialog at (0, 0).
	 */
	private Button<Void> createAddButton() {
		AbstractInspectorAction<Void> addAction = new AbstractInspectorAction<Void>() {

			@Override
			protected void updateAction() {
				setEnabled(getIsEnabled());
			}

			protected boolean getIsEnabled() {
				XCoordinate coordinate = getCoordinate(getRange());
				return coordinate != null &&
						targetFilterable.getFilterableProjection().canFilter() &&
						!hasFilter(coordinate, targetFilterable.getFilterableProjection());
			}

			@Override
			protected void performAction(ActionEvent e) {
				XCoordinate coordinate = getCoordinate(getRange());
				if(coordinate != null && !hasFilter(coordinate, targetFilterable.getFilterableProjection()))
					FilterConfigDialog.showDialog(CellFiltersPanel.this, new Point(0, 0), coordinate, targetFilterable.getFilterableProjection(), frame);
			}

			protected QProjectionNodeRange getRange() {
				return frame.getInterface(QProjectionNodeRange.class);
			}

			// Uses the first item slice of the range target from the frame. Without one, it builds
			// an all-unspecified coordinate of the matrix arity, which is the all-cells filter. It
			// returns null only when neither a range target nor a projection is present.
			protected XCoordinate getCoordinate(QProjectionNodeRange range) {
				XCoordinate.Mutable coordinate = null;
				if(range != null && range.getTarget() != null)
					coordinate = range.getTarget().getFirstItemSlice();
				else if(targetFilterable != null && targetFilterable.getFilterableProjection() != null) {
					coordinate = XCoordinate.cFactory.createMutable(targetFilterable.getFilterableProjection().getMatrix().getArity());
					coordinate.setAllDimensions(Integer.MIN_VALUE);
				}
				return coordinate;
			}

			// Compares against the deduplicated user filters from sortAndClean, using equals on
			// the constraint.
			protected boolean hasFilter(XCoordinate coord, QProjection projection) {
				Collection<EvaluationFilter> cellFilters = sortAndClean(projection.getFilters());
				return cellFilters.stream().anyMatch(f -> ((Object) f.getConstraint()).equals(coord));
			}
		};

		@SuppressWarnings("serial")
		Button<Void> addButton = new Button<Void>(addAction) {
			final Color buttonTextColor = new Color(55,55,255);
			@Override public void updateUI() {
				super.updateUI();
				putClientProperty("Button.rolloverForeground", buttonTextColor);
				putClientProperty("Button.pressedForeground", Color.blue.darker().darker());
			}
		};

		addButton.setFont(UIManager.getFont("Label.font").deriveFont(Font.PLAIN));
		addButton.setBorder(BorderFactory.createEmptyBorder());
		addButton.setContentAreaFilled(false);
		addButton.setFocusPainted(false);
		addButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addButton.setForeground(Color.BLUE.darker());
		addButton.setText(Messages.getString("CellFiltersPanel.AddFilterButton"));
		addButton.setToolTipText(Messages.getString("CellFiltersPanel.AddFilterTooltip"));

		return addButton;
	}

	/**
	 * A 16x16 icon button with a highlight rollover icon. It stays hidden until the row's hover
	 * layer shows it.
	 */
	private JButton createEditButton() {
		ImageIcon icon = new ImageIcon(CellFiltersPanel.class.getClassLoader().getResource("images/icons/EditPencil.png"));
		JButton editButton = new JButton(icon);
		editButton.setRolloverIcon(new ImageIcon(CellFiltersPanel.class.getClassLoader().getResource("images/icons/EditPencil_Highlight.png")));
		editButton.setRolloverEnabled(true);
		editButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editButton.setMargin(new Insets(0, 0, 0, 0));
		editButton.setSize(new Dimension(16, 16));
		editButton.setPreferredSize(new Dimension(16, 16));
		editButton.setMinimumSize(new Dimension(16, 16));
		editButton.setVisible(false);
		editButton.setFocusPainted(false);
		editButton.setContentAreaFilled(false);
		editButton.setToolTipText(Messages.getString("FiltersToolPane_CellFilters_EditCellFilterToolTip"));
		return editButton;
	}

	/**
	 * A 41x16 trash button with empty padding of 5 on the left and 20 on the right, hidden until
	 * hover. It removes the exact filter object captured for its row as one named operation.
	 */
	private JButton createDeleteButton(EvaluationFilter filter) {
		ImageIcon icon = new ImageIcon(CellFiltersPanel.class.getClassLoader().getResource("images/icons/TrashCan.png"));
		JButton deleteButton = new JButton(icon);
		deleteButton.setRolloverIcon(new ImageIcon(CellFiltersPanel.class.getClassLoader().getResource("images/icons/TrashCan_Highlight.png")));
		deleteButton.setRolloverEnabled(true);
		deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setSize(new Dimension(41, 16));
		deleteButton.setPreferredSize(new Dimension(41, 16));
		deleteButton.setMinimumSize(new Dimension(41, 16));
		deleteButton.setVisible(false);
		deleteButton.setFocusPainted(false);
		deleteButton.setContentAreaFilled(false);
		deleteButton.setToolTipText(Messages.getString("FiltersToolPane_CellFilters_DeleteCellFilterToolTip"));
		deleteButton.setBorder(BorderFactory.createEmptyBorder(0,5,0,20));
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				frame.perform(Messages.getString("FiltersToolPane_CellFilters_DeleteOperation"), (IOperation) (VoidOperation) () -> targetFilterable.getFilterableProjection().removeFilter(filter));
			}
		});

		return deleteButton;
	}

	/**
	 * Keeps only user filters that are EvaluationFilter instances. For constraints the comparator
	 * treats as equal, the first one wins. Example: constraints (2, MIN), (MIN, MIN), (2, MIN)
	 * give [(MIN, MIN), (2, MIN)]. The all-cells key sorts first, and the second (2, MIN) is
	 * dropped.
	 */
	private Collection<EvaluationFilter> sortAndClean(List<ISpreadsheetFilter> filters) {
		Map<XCoordinate, EvaluationFilter> map = new TreeMap<>(CellFiltersPanel::compareCoordinatesLexicographically);
		for (ISpreadsheetFilter filter : filters)
			if (filter.isUserFilter() && filter instanceof EvaluationFilter && !map.containsKey(((EvaluationFilter) filter).getConstraint())) {
				EvaluationFilter evalFilter = (EvaluationFilter) filter;
				map.put(evalFilter.getConstraint(), evalFilter);
			}
		return map.values();
	}
}
