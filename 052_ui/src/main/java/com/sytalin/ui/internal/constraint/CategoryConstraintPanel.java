/*
 * An editor panel for a category list constraint. The user picks one category from those found
 * across the document's accessible matrices, then sets sort, dynamic, convert-to-numbers,
 * exclude-summary and not-empty options. Each option lives in a field bound to a widget via a
 * ValueAction, and the category combo reads a copy of the categories list. update() rebuilds that
 * list from the model before refreshing the widgets, so the choices follow the current matrices.
 * getValue turns the fields into constraints and setValue reads them back.
 */
package com.sytalin.ui.internal.constraint;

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
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class CategoryConstraintPanel extends PanelWidget<QInputCellConstraintList> {
	
	/**
	 * These are the defaults while setValue finds no category constraint: dynamic is on and the
	 * other options are off.
	 */
	private boolean dynamic = true;
	private boolean excludeSummary = false;
	private boolean convertToNumbers = false;
	/**
	 * updateCategoriesList rebuilds this list in place on every update.
	 */
	private ArrayList<QCategory> categories = new ArrayList<QCategory>();
	/**
	 * Taken from the frame at construction. Its accessible matrices supply the combo's categories.
	 */
	private QInternalModelDocument model;
	
	// values to persist
	private QCategory category;
	private boolean sort;
	
	protected String message;

	protected boolean notEmpty = false;
	
	public CategoryConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action, QModelDocumentFrame frame) {		
	    super();

	    setName("ListConstraintPanel");
	    this.message = message;
	    // The cast requires the frame's model document to be a QInternalModelDocument. Any other
	    // type throws ClassCastException here.
	    model = (QInternalModelDocument)frame.getModelDocument();
	    
	    setAction(action);
	    
	    // model must already be set at this point, because initComponents ends with update, which
	    // reads the accessible matrices.
	    initComponents();	    	    	    	    	    	
	}


	protected void initComponents() {
		setLayout(new MigLayout("ins 0 2 2 2"));

		TextArea messageArea = new TextArea(message, false);
		messageArea.setBackground(getBackground());
		add(messageArea, "spanx 2, wrap");
		messageArea.setSize(new Dimension(250, 400));

		// label and combo

		Label label = new Label(Messages.getString("ListConstraintPanel7"));
		add(label, "split");

		// The options getter hands out a copy, so later clearing and refilling of categories
		// leaves a list the combo already holds unchanged.
		ValueAction<QCategory> categoryAction = new ValueAction<>(
				()->category,
				(v)->category = v, 
				()->new ArrayList<QCategory>(categories));
		ComboBox<QCategory> box = new CategoryComboBox(categoryAction);
		add(box, "growx, width 40::, wrap");

		// checkboxes
		// CreateSortedCheckBox		    
		ValueAction<Boolean> booleanAction = new ValueAction<>
			(Messages.getString("ListConstraintPanel19"), 
				()->sort, 
				(v)->sort = v);
		CheckBox checkBox = new CheckBox(booleanAction);
		add(checkBox, "spanx 2, wrap");
	    
	    // Create Convert To Numbers CheckBox
	    ValueAction<Boolean> parseAction = new ValueAction<>
	    	(Messages.getString("CategoryConstraintPanel_ConvertToNumberLabel"), 
				()->convertToNumbers, 
				(v)->convertToNumbers = v);
	    parseAction.setTooltip(Messages.getString("CategoryConstraintPanel_ConvertToNumberTooltip"));
	    add(new CheckBox(parseAction), "wrap");
	    
	    ValueAction<Boolean> dynamicAction = new ValueAction<>
	    	(Messages.getString("CategoryConstraintPanel_DynamicCheckLabel"),
				()->dynamic, 
				(v)->dynamic = v);
	    dynamicAction.setTooltip(Messages.getString("CategoryConstraintPanel_DynamicLabel"));
	    add(new CheckBox(dynamicAction), "spanx 2, wrap");
	    
	    ValueAction<Boolean> excludeAction = new ValueAction<>
        (Messages.getString("CategoryConstraintPanel_ExcludeSummaryCheckbox"),
                ()->excludeSummary, 
                (v)->excludeSummary = v);
        excludeAction.setTooltip(Messages.getString("CategoryConstraintPanel_ExcludeSummaryTooltip"));
        add(new CheckBox(excludeAction), "spanx 2, wrap");
	    
		add(new CheckBox(new ValueAction<>(ConstraintPane.cNotEmptyCheckBoxLabel, 
	    		()->notEmpty, 
	    		(v)->notEmpty = v)), "wrap");
		
		update();	    	    
	}
	
	public QInputCellConstraintList getValue() {
		
		// With no category chosen there is no constraint at all: null is returned, not an empty
		// list.
		if (category == null) {
			return null;
		}

	    QCategoryConstraint.Builder builder = QCategoryConstraint.cFactory.getBuilder(category);
	    builder = builder.sorted(sort)
	    		.dynamic(dynamic)
	    		.convertToNumbers(convertToNumbers)
	    		.excludeSummary(excludeSummary);
	    QCategoryConstraint constraint = builder.result();
	    
	    // When notEmpty is set, the result is a two-element list with the category constraint
	    // first and the not-empty constraint second. Otherwise the list holds only the category
	    // constraint.
	    if (notEmpty)
	    	return QInputCellConstraintList.cFactory.create(Arrays.asList(constraint, (QInputCellConstraint)QNotEmptyConstraint.cFactory.create()));
	    else
	    	return QInputCellConstraintList.cFactory.create(constraint);
	}

	public void setValue(QInputCellConstraintList value) {
		
		if (value != null) {
	        QCategoryConstraint constraint = ConstraintPane.getConstraint(value, QCategoryConstraint.class);
	        if (constraint != null) {
	        	category = constraint.getCategory();
	        	sort = constraint.isSorted();
	        	dynamic = constraint.isDynamic();
	        	excludeSummary = constraint.isExcludeSummary();
	        	convertToNumbers = constraint.isConvertToNumbers();
	        }
	        
	        // notEmpty is read for any non-null list, even one that has no category constraint.
	        notEmpty = ConstraintPane.hasNotEmptyConstraint(value);
		}
		
		update();
	}

	public void update() {
		
	    // refresh the category list before updating the widgets
	    updateCategoriesList();
	    
	    super.update();
	}
	
	private void updateCategoriesList() {
		
		// Clearing keeps the same list object, which is the one the combo's getter copies from.
		if (categories == null)
			categories = new ArrayList<QCategory>();
		else
			categories.clear();
		
		// Collect the distinct categories of all matrices accessible from this document, then sort them.
		Set<QCategory> set = new HashSet<QCategory>();
		
		for (Iterator<? extends QMatrix> iterator = model.getAccessibleMatrices().iterator(); iterator.hasNext();) {
			QMatrix matrix = iterator.next();
			
			Collection<? extends QCategory> cats = matrix.getCategories();
			
			// The HashSet drops categories shared by several matrices, based on QCategory
			// equality. Matrices with {A, B} and {B, C} give A, B and C.
			set.addAll(cats);
		} 
		categories.addAll(set);
		// HashSet order is arbitrary, so this sort gives the combo a consistent order from one
		// update to the next.
		Collections.sort(categories, new CategoryComparator(true));
	}	
}
