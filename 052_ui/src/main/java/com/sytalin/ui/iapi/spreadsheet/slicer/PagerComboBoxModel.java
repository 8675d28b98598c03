/*
 * Combo-box model that lists the non-collapsed items of one category on a sliced axis and shows
 * the slicer's selected item as the selection. Axis changes reach Swing through a weakly wrapped
 * listener: they are deferred first by AfterChange, then onto the event thread with invokeLater,
 * and are dropped while the model is itself setting a selection. Setting a selection either
 * selects an item in the slicer or renames the selected item from typed text.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.change.AfterChange;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

class PagerComboBoxModel extends AbstractListModel implements ComboBoxModel
{
    QSlicedCategoryAxis axis;
    QInternalCategory category;
    /**
     * Only didChange does anything; the add and remove overrides are empty, so those events cause
     * no refresh.
     */
    private QHasCategories.Listener listener = new QHasCategories.ListenerAdapter()
    {
        @Override public void didChange(QHasCategories axis)
        {
            new AfterChange()
            {
                @Override public void after()
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fireContentsChanged();
                        }
                    });
                }
            }.post();
        }
        @Override public void didAddCategory(QHasCategories axis, QCategory category, int offset)
        {
        }
        @Override public void didRemoveCategory(QHasCategories axis, QCategory category, int offset)
        {
        }
        
    };
    /**
     * When true, the model ignores the slicer and always reports the category's first item as
     * selected.
     */
    boolean ghost;

    PagerComboBoxModel(QSlicedCategoryAxis pager, QInternalCategory category, boolean ghost)
    {
        this.axis = pager;
        this.category = category;
        this.ghost = ghost;
        axis.addListener(WeakReferenceListener.create(listener));
    }
    
    /**
     * fireContentsChanged does nothing while this is true.
     */
    private transient boolean selecting = false;
    
    public void unwire()
    {
        axis.removeListener(WeakReferenceListener.create(listener));
    }

    protected void fireContentsChanged()
    {
        // Reports the whole list, from index 0 to the current size, as changed.
        if (!selecting)
            super.fireContentsChanged(this, 0, getSize());
    }

    public void setSelectedItem(Object anItem)
    {
        // An item argument is selected in the slicer. Any other argument is cast to String and
        // used to rename the currently selected item, with a beep when the name is not legal. The
        // flag is cleared in finally so an exception cannot leave notifications switched off.
        selecting = true;
        try
        {
            if (anItem instanceof QInternalItem)
                axis.getCategorySlicer().setSelectedItem((QInternalItem)anItem, false);
            else
            {
                QInternalItem item = (QInternalItem)axis.getCategorySlicer().getSelectedItem(category);
                String name = (String)anItem;
                if (item.isLegalName(name))
                    item.setName(name);
                else
                    Toolkit.getDefaultToolkit().beep();
            }
        }
        finally
        {
            selecting = false;
        }
    }

    public QItem getSelectedItem()
    {
        // Ghost models and categories no longer on the axis report their first item, so the
        // category must have at least one item.
        if (ghost)
            return category.getItemAt(0);
        if (!axis.getCategories().contains(category))
            return category.getItemAt(0);
        return axis.getCategorySlicer().getSelectedItem(category);
    }

    public int getSize()
    {
        return getItems().size();
    }

    public QItem getElementAt(int index)
    {
        return getItems().get(index);
    }
    
    protected List<? extends QItem> getItems()
    {
        // getSize and getElementAt both rebuild this list on every call, so an index always refers
        // to the collapse state at that moment.
        return ((QInternalCategorySlicer)axis.getCategorySlicer()).getNonCollapsedItems(category);
    }
}
