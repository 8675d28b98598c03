/*
 * Edits a constraint list built around one category. The user picks a category from those found in
 * the model's accessible matrices and toggles the sort, dynamic, convert-to-numbers,
 * exclude-summary and not-empty flags. Each widget writes one field and then calls fireAction.
 * getValue builds a fresh list from those fields. setValue copies the fields back out of a list
 * and then calls update, which rebuilds the category options before it refreshes the widgets.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QCategoryConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.iapi.CategoryComparator;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.widgets.CategoryComboBox;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import net.miginfocom.swing.MigLayout;

public class CategoryConstraintPanel extends PanelWidget<QInputCellConstraintList> {
	/**
	 * Defaults for a fresh panel: dynamic and convertToNumbers start on and the other flags start
	 * off. setValue replaces these flags only when the incoming list holds a category constraint.
	 */
	private boolean dynamic = true;
	private boolean excludeSummary = false;
	private boolean convertToNumbers = true;

	/**
	 * Options for the category box, rebuilt in place by updateCategoriesList.
	 * actionGetOptionsSetCategory hands out copies of this list, never the list itself.
	 */
	private ArrayList<QCategory> categories = new ArrayList<QCategory>();

	private QInternalModelDocument model;

	/**
	 * Stays null until the user picks a category or setValue finds a category constraint. While it
	 * is null, getValue returns null.
	 */
	private QCategory category;
	private boolean sort;

	protected String message;

	protected boolean notEmpty = false;

	public CategoryConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action, QModelDocumentFrame modelFrame) {
		setName("ListConstraintPanel");
		this.message = message;
		// The cast to the internal document type gives access to getAccessibleMatrices for
		// updateCategoriesList. The model is assigned before initComponents runs, because
		// initComponents ends with update, which reads it.
		model = (QInternalModelDocument) modelFrame.getModelDocument();

		setAction(action);
		initComponents();
	}

	protected void initComponents() {
		setLayout(new MigLayout("ins 0 2 2 2"));

		TextArea messageArea = new TextArea(message, false);
		messageArea.setBackground(getBackground());
		add(messageArea, "spanx 2, wrap");
		messageArea.setSize(new Dimension(200, 400));

		// Which Category -----------------------

		com.dornelix.general.ui.iapi.widgets.Label label = new Label(Messages.getString("ListConstraintPanel7"));
		add(label, "split");

		// This action shares its SetCategory name with actionDoSetCategory,
		// actionUpdateSetCategory and actionGetOptionsSetCategory below. Those methods hold the
		// write, refresh and options logic for the category field.
		SimpleWidgetAction<QCategory> categoryAction = new SimpleWidgetAction<QCategory>("SetCategory", this);
		addAction(categoryAction);
		ComboBox<QCategory> box = new CategoryComboBox(categoryAction);

		add(box, "growx, width 40::, wrap");

		// Sort the values ------------------

		SimpleWidgetAction<Boolean> booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("ListConstraintPanel19"), "Sort", this);
		addAction(booleanAction);
		CheckBox checkBox = new CheckBox(booleanAction);
		add(checkBox, "spanx 2, wrap");

		// Like the inline actions below it, this one keeps its flag in an outer field and calls
		// the panel's fireAction after each change. Each toggle is therefore reported the same way
		// as a category or sort change.
		AbstractSimpleInspectorAction<Boolean> parseAction = new AbstractSimpleInspectorAction<Boolean>(
				Messages.getString("CategoryConstraintPanel_ConvertToNumberLabel")) {
			@Override
			public Boolean getValue() {
				return convertToNumbers;
			}

			@Override
			public void setValue(Boolean value) {
				convertToNumbers = value;
				CategoryConstraintPanel.this.fireAction();
			}
		};
		parseAction.setTooltip(Messages.getString("CategoryConstraintPanel_ConvertToNumberTooltip"));
		add(new CheckBox(wire(parseAction)), "wrap");

		// Dynamic option
		add(new CheckBox(wire(new AbstractWidgetAction<Boolean>() {
			@Override
			protected void init() {
				setName(Messages.getString("CategoryConstraintPanel_DynamicCheckLabel"));
				setTooltip(Messages.getString("CategoryConstraintPanel_DynamicLabel"));
			}

			@Override
			protected void updateAction() {
				setCurrentValue(dynamic);
			}

			protected void performAction(IWidget<Boolean> widget) {
				dynamic = widget.getValue();
				CategoryConstraintPanel.this.fireAction();
			}
		})), "spanx 2, wrap");

		add(new CheckBox(wire(new AbstractWidgetAction<Boolean>() {
			@Override
			protected void init() {
				setName(Messages.getString("CategoryConstraintPanel_ExcludeSummaryCheckbox"));
				setTooltip(Messages.getString("CategoryConstraintPanel_ExcludeSummaryTooltip"));
			}

			@Override
			protected void updateAction() {
				setCurrentValue(excludeSummary);
			}

			protected void performAction(IWidget<Boolean> widget) {
				excludeSummary = widget.getValue();
				CategoryConstraintPanel.this.fireAction();
			}
		})), "spanx 2, wrap");
		
		// We've added it as a combined not empty / anyvalue constraint.  If we don't pick non-empty, it's essentially "allows any value.
		add(new CheckBox(wire(new AbstractSimpleInspectorAction<Boolean>(ConstraintPane.cNotEmptyCheckBoxLabel) {
			@Override
			public Boolean getValue() {
				return notEmpty;
			}

			@Override
			public void setValue(Boolean value) {
				notEmpty = value;
				CategoryConstraintPanel.this.fireAction();
			}
		})), "wrap");

		update();
	}

	public void actionDoSetCategory(IWidget<QCategory> widget) {
		category = widget.getValue();
		fireAction();
	}

	public void actionUpdateSetCategory(SimpleWidgetAction<QCategory> action) {
		action.setEnabled(true);
		action.setCurrentValue(category);
	}

	public Collection<QCategory> actionGetOptionsSetCategory() {
		// Returns a copy, so a caller that changes the returned collection leaves categories
		// untouched.
		return new ArrayList<QCategory>(categories);
	}
	
	public void actionDoSort(IWidget<Boolean> widget) {
		sort = widget.getValue();
		fireAction();
	}
	
	public void actionUpdateSort(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(sort);
	}
	
	@Override
	public QInputCellConstraintList getValue() {
		QCategoryConstraint constraint = null;
		// Without a category there is nothing to constrain, so the method returns null.
		// ConstraintPane treats a null value as incomplete and refuses OK.
		if(category != null) {
			constraint = QCategoryConstraint.cFactory.create(category);
			constraint.setSorted(sort);
			constraint.setDynamic(dynamic);
			constraint.setConvertToNumbers(convertToNumbers);
			constraint.setExcludeSummary(excludeSummary);

			// The category constraint goes first because InnerConstraintPane.setValue picks its
			// card from element 0. With notEmpty on, the list is [category, not-empty]; otherwise
			// it is just [category].
			if (notEmpty) {
				return QInputCellConstraintList.cFactory.create(
							Arrays.asList(new QInputCellConstraint[] { constraint, (QInputCellConstraint) QNotEmptyConstraint.cFactory.create() }));	
			} else {
				return QInputCellConstraintList.cFactory.create(constraint);
			}
		} 
		return null;
	}

	@Override
	public void setValue(QInputCellConstraintList value) {
		QCategoryConstraint constraint = null;
		if (value != null) {
			// If the list holds no category constraint, the category fields keep their previous
			// values, but notEmpty is still recomputed from the list. A null list changes no field
			// before update runs.
			constraint = ConstraintPane.getConstraint(value, QCategoryConstraint.class);
			if (constraint != null) {
				category = constraint.getCategory();
				sort = constraint.isSorted();
				dynamic = constraint.isDynamic();
				excludeSummary = constraint.isExcludeSummary();
				convertToNumbers = constraint.isConvertToNumbers();
			}
			
			notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
		}
		update();
	}

	@Override
	public void update() {
		// The options are rebuilt before super.update so that the category box refreshes against
		// the model's current matrices.
		updateCategoriesList();
		super.update();
	}

	private void updateCategoriesList() {
		if (categories == null) {
			categories = new ArrayList<QCategory>();
		} else {
			categories.clear();
		}
		// The HashSet drops categories shared by several matrices, so two matrices that both hold
		// one category give a single entry. The set's order is arbitrary, which is why the list is
		// sorted afterwards.
		HashSet<QCategory> set = new HashSet<QCategory>();
		for (QMatrix table : model.getAccessibleMatrices()) {
			set.addAll(table.getCategories());
		}
		categories.addAll(set);
		QuickSort.sort(categories, new CategoryComparator(true));		
	}

}
