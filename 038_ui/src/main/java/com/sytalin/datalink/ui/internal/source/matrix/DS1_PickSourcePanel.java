/*
 * A wizard page where the user picks the matrix that a matrix data source reads and, optionally, a
 * measure category within it. Two combo boxes are tied to the actions "SetMatrix" and
 * "SetCategory". The methods named after those actions list the options, apply a choice to the
 * source, and refresh each action's enabled state and current value. The matrix list is cached in
 * sources, built lazily from the model document. willTransitionTo clears that cache and installs
 * the wizard's current document, so the list is rebuilt whenever the page is entered.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.core.iapi.NameComparator;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DS1_PickSourcePanel extends MatrixSourceWizletPane implements
        SubxLayoutConstants {

    /**
     * Combo box for the matrix choice, driven by the "SetMatrix" action.
     */
    ComboBox<QMatrix> sourcesBox;
    /**
     * Name-sorted cache of the accessible matrices. It is null until actionGetOptionsSetMatrix
     * builds it, and it is reset to null in willTransitionTo.
     */
    List<QMatrix> sources;
    private QInternalModelDocument modelDocument;

    public DS1_PickSourcePanel() {
        SubxLayout layout = new SubxLayout();
        setLayout(layout);

        String helpMessage = Messages.getString("DS1_PickSourcePanel0") ;//$NON-NLS-1$
        add(getHelpArea(helpMessage), sHelpArea);

        SimpleWidgetAction action = new SimpleWidgetAction("SetMatrix", this);
        addAction(action);
        // Renders each matrix by its name, and a null selection as an empty string.
        sourcesBox=new ComboBox<QMatrix>(action) {
            @Override
            protected String getValueString(QMatrix value) {
                if (value == null)
                    return "";
                return value.getName();
            }
        };

        // The category box holds plain Objects because its options mix the no-category label
        // string with category objects.
        SimpleWidgetAction<Object> catAction = new SimpleWidgetAction(
                "SetCategory", this);
        addAction(catAction);
        ComboBox<Object> categoriesBox = new ComboBox<Object>(catAction);

        add(new Label(Messages.getString("DS1_PickSourcePanel4")), //$NON-NLS-1$
                "matrix-label");
        add(sourcesBox, "sources");

        add(new Label(Messages.getString("DS1_PickSourcePanel7")), "category-label"); //$NON-NLS-1$
        add(categoriesBox, "categories");

        layoutHelpArea(layout);

        layout.addConstraint("matrix-label", cVerticalCenter, "sources", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cVerticalCenter);
        layout.addConstraint("matrix-label", cLeft, sHelpArea, cLeft);//$NON-NLS-1$  
        layout.addConstraint("sources", cTop, sHelpArea, cBottom, 5);//$NON-NLS-1$  
        layout.addConstraint("sources", cLeft, "category-label,matrix-label",  //$NON-NLS-1$ //$NON-NLS-2$ 
                cRight, 2);

        layout.addConstraint("category-label", cLeft, "matrix-label", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("category-label", cVerticalCenter, "categories", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cVerticalCenter);

        layout.addConstraint("categories", cLeft, "matrix-label,category-label",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cRight, 2);
        layout.addConstraint("categories", cTop, "sources", cBottom, 5);//$NON-NLS-1$  //$NON-NLS-2$ 
        layout.addConstraint("categories", cRight, "sources", cRight);  //$NON-NLS-1$ //$NON-NLS-2$ 
        // Runs one update so the widgets reflect the initial source state.
        update();
    }

    @Override
    protected void _update() {
        // Defaults the source to the first matrix in the sorted list when no table is set yet.
        // Nothing is defaulted while sources is still null or empty.
        if ((getSource() != null) && (sources != null) && (!sources.isEmpty()) && (getSource().getTable() == null)) {
            getSource().setTable(sources.get(0));
        }
        super._update();
    }

    @Override
    public boolean canAdvance() {
        // Advancing needs the base pane's check and also that the source can produce data with its
        // current settings.
        if (super.canAdvance() && (getSource().canGetData())) {
            return true;
        }
        return false;
    }

    /**
     * Placeholder entry that stands for "no category" in the category list. actionDoSetCategory
     * recognises it by reference.
     */
    private static final String cNoCategoryLabel = Messages.getString("DS1_PickSourcePanel8"); //$NON-NLS-1$

    public void actionDoSetMatrix(IWidget<QMatrix> whichWidget) {
        QMatrix source = whichWidget.getValue();
        // A null selection is ignored, so the source keeps its previous table.
        if (source != null) {
            if (getSource() != null) {
                getSource().setTable(source);
            }
        }
    }

    public Collection<QMatrix> actionGetOptionsSetMatrix() {
        // Built lazily; reset in willTransitionTo.
        if (sources == null) {

            sources = new ArrayList<QMatrix>();
            // With no document, the list stays empty but non-null, so it is not rebuilt until
            // willTransitionTo resets it.
            if (getModelDocument() != null) {

                List<QInternalMatrix> tables = getModelDocument()
                        .getAccessibleMatrices();
                for (int ct = 0; ct < tables.size(); ct++) {
                    sources.add(tables.get(ct));
                }
            }
            // The list is sorted by name once, when it is built, so later calls return the same
            // ordering.
            QuickSort.sort(sources, new NameComparator(true));
        }
        return sources;
    }

    protected QInternalModelDocument getModelDocument() {
        return modelDocument;
    }

    public void setModelDocument(QModelDocument modelDocument) {
        // A document that is not a QInternalModelDocument makes this cast throw
        // ClassCastException.
        this.modelDocument = (QInternalModelDocument) modelDocument;
    }

    public void actionUpdateSetMatrix(SimpleWidgetAction<QMatrix> action) {

        QMatrix source = null;
        if (getSource() != null) {
            source = getSource().getTable();
        }
        // The matrix choice is enabled only once the cache holds at least one matrix. Before the
        // options are first built, sources is null and the choice stays disabled.
        action.setEnabled(((sources != null) && (!sources.isEmpty())));
        action.setCurrentValue(source);
    }

    public void actionDoSetCategory(IWidget<Object> whichWidget) {
        Object value=whichWidget.getValue();
        QInternalCategory category=null;
        
        // Reference comparison is enough because the very same constant object is inserted at
        // index 0 of the options. Choosing it clears the category, and any other value is cast to
        // a category.
        if (value!=cNoCategoryLabel) {
            category=(QInternalCategory)value;
        }
        
        if (getSource()!=null) {
            getSource().setMeasureCategory(category);
        }
    }

    public Collection<Object> actionGetOptionsSetCategory() {
        // Until a source with a table exists there are no categories to offer.
        if ((getSource() == null) || (getSource().getTable()==null)) {
            return Collections.emptyList();
        }
        ArrayList<Object> list=new ArrayList<Object>(getSource().getTable().getCategories());
        // Puts the no-category entry first, ahead of the table's categories. For a table with
        // categories A and B, the options are [label, A, B].
        list.add(0, cNoCategoryLabel);
        return list;
    }

    public void actionUpdateSetCategory(SimpleWidgetAction<Object> action) {
        action.setEnabled(( (getSource() != null) && (getSource().getTable()!=null)));
        
        QInternalCategory category=null;
        if (getSource()!=null) {
            category=getSource().getMeasureCategory();
        }
        // A source without a measure category shows the placeholder label, so the box never
        // displays an empty selection.
        if (category==null) {
            action.setCurrentValue(cNoCategoryLabel);
        }
        else {
            action.setCurrentValue(category);
        }
    }

    @Override
    public void willTransitionTo(boolean nextDirection) {
        // Clearing the list makes it rebuild from the document set on the next line. The cast
        // requires a SytalinWizard.
        sources = null;
        setModelDocument(((SytalinWizard) getWizard()).getModelFrame()
                .getModelDocument());
        // The superclass runs only after the cache is cleared and the new document is set.
        super.willTransitionTo(nextDirection);
    }
 }
