/*
 * Exposes a presentation view to scripts, with the filter tray mapped onto the presentation's
 * category slicer and filter items read and set through that slicer, one category at a time. When
 * a category is added to the tray, it is also moved onto the page axis, at the same index, of
 * every matrix view object on the presentation's canvas whose matrix holds that category. This
 * keeps the slicer and the embedded projections aligned. Canvas objects are wrapped in script
 * types by runtime type, and equality and hashing depend only on the wrapped presentation view.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.sytalin.scripting.core.sapi.CanvasObject;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.Presentation;
import com.sytalin.scripting.core.sapi.SNamedAddList;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.internal.TextBox;

public class PresentationImpl extends FilteredViewImpl implements Presentation {

    protected final QInternalPresentationView presentation;

    public PresentationImpl(QPresentationView presentation) {
        // The cast to the internal interface happens once, here; a view that does not implement it
        // fails at construction with a ClassCastException, and every slicer and canvas call below
        // relies on it.
        this.presentation = (QInternalPresentationView) presentation;
    }

    public SNamedAddList<Category> getFilterTrayCategories() {
        // The list is live: size and get read the slicer on each call, and get builds a new
        // CategoryImpl with a null projection each time, so two gets of one index return distinct
        // wrappers.
        return new AbstractSNamedAddList<Category>() {
            @Override public int size() {
                return presentation.getCategorySlicer().getCategories().size();
            }

            @Override public Category get(int index) {
                return new CategoryImpl(null, presentation.getCategorySlicer().getCategories().get(index));
            }

            @Override public void addAt(int index, Category object) {
                // The element must be a CategoryImpl, because the cast fails for any other
                // Category before the slicer changes.
                presentation.getCategorySlicer().addCategory(((CategoryImpl) object).getWrapped(), index);
                for (QInternalMatrixCanvasObject co : presentation.getSytalinCanvas().getMatrixViewObjects()) {
                    QCategory category = ((CategoryImpl) object).getWrapped();
                    // Only matrix objects whose matrix already has the category are touched. For
                    // example, adding at index 1 puts the category second in the slicer and second
                    // on the page axis of each such object.
                    if (co.getProjection().getMatrix().getCategories().contains(category)) {
                        co.getProjection().moveCategory(category, co.getProjection().getPageAxis(), index);
                    }
                }
            }

        };
    }

    public Item getFilterItem(Category forCategory) {
        // A Category from another implementation yields null instead of failing.
        if (!(forCategory instanceof CategoryImpl)) {
            return null;
        }
        QItem selectedItem = ((QInternalCategorySlicer)presentation.getCategorySlicer()).getSelectedItem(((CategoryImpl) forCategory).getWrapped());
        // The slicer may have no selection for the category, in which case null is returned.
        if (selectedItem != null) {
            return new ItemImpl(null, selectedItem);
        }
        return null;
    }

    public void setFilterItem(Item item) {
        // Items from another implementation are ignored without error.
        if (!(item instanceof ItemImpl)) {
            return;
        }
        // The category is taken from the item itself, so the selection is set for the item's own
        // category.
        QItem qItem = ((ItemImpl) item).getInternalItem();
        ((QInternalCategorySlicer)presentation.getCategorySlicer()).setSelectedItemForCategory(qItem.getCategory(), qItem);
    }

    /**
     * Wraps a canvas object of this presentation in the script type that fits it.
     */
    public CanvasObject wrapCanvasObject(XCanvasObject object) {
        // The first matching test wins, and any object that matches none of them gets the generic
        // CanvasObjectImpl wrapper.
        if (object instanceof QInternalMatrixViewCanvasObject) {
            return new MatrixCanvasObjectImpl(presentation, (QInternalMatrixViewCanvasObject) object);
        }
        if (object instanceof QInternalChartGridCanvasObject) {
            return new ChartCanvasObjectImpl(presentation, (QInternalChartGridCanvasObject) object);
        }
        if (object instanceof QInternalChartLegendCanvasObject) {
            return new ChartLegendCanvasObjectImpl(presentation, (QInternalChartLegendCanvasObject) object);
        }
        if (object instanceof TextBox) {
            return new TextBoxImpl(presentation, (TextBox) object);
        }
        if (object instanceof XGroup) {
            return new CanvasGroupImpl(presentation, (XGroup) object);
        }
        return new CanvasObjectImpl<>(presentation, object);
    }

    public QPresentationView getView() {
        return presentation;
    }

    public Object getSelection(String selectionString) {
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is built only from the wrapped view, so two wrappers of the same presentation
        // hash alike and also compare equal.
        result = prime * result + ((presentation == null) ? 0 : presentation.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Classes are compared exactly, so a subclass wrapper never equals a PresentationImpl of
        // the same view.
        if (getClass() != obj.getClass())
            return false;
        PresentationImpl other = (PresentationImpl) obj;
        if (presentation == null) {
            if (other.presentation != null)
                return false;
        } else if (!presentation.equals(other.presentation))
            return false;
        return true;
    }

}
