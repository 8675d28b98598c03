/*
 * Toggle action for the auto-summarize flag of the quantized field behind the selected projection
 * category. All three methods resolve the category the same way, and each acts only when the field
 * reports that it can auto-summarize. The value is changed by building a new field from the
 * existing field and quantizer plus the new flag, then handing that field back to the category.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class AutoSummarizeAction extends AbstractContextInspectorAction<Boolean> {

    //-----------------------------------------------------------------------------------------
    //                                        Protected Methods 
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextInspectorAction#getValue(IActionContext)
     */
    public Boolean getValue(IActionContext context) {
        QQuantizedCategory category = getCategory(context);
        if (category != null) {
            QuantizedField quantizedField = category.getQuantizedField();
            // A field that cannot auto-summarize reads as off, the same as when there is no
            // quantized category.
            if (quantizedField.canAutoSummarize()) {
                return quantizedField.isAutoSummarize();
            }
        }
        return false;
    }
    
    /**
     * @see AbstractContextInspectorAction#setValue(IActionContext, Object)
     */
    public void setValue(IActionContext context, Boolean value) {
        QQuantizedCategory category = getCategory(context);
        if (category != null) {
            QuantizedField quantizedField = category.getQuantizedField();
            if (quantizedField.canAutoSummarize()) {
                // The new flag is passed as the third constructor argument; the field and the
                // quantizer are carried over unchanged.
                quantizedField = new QuantizedField(quantizedField.getField(),
                                                    quantizedField.getQuantizer(),
                                                    value);
                category.setQuantizedField(quantizedField);
            }
        }
    }
    
    /**
     * @see AbstractContextInspectorAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        QQuantizedCategory category = getCategory(context);
        // Unlike setValue, enablement also requires the category to accept a new quantized field,
        // so a category that refuses one shows the value but cannot be toggled.
        if (category != null && category.canSetQuantizedField()) {
            QuantizedField quantizer = category.getQuantizedField();
            return quantizer.canAutoSummarize();
        }
        return false;
    }
    
    //-----------------------------------------------------------------------------------------
    //                                          Private Methods 
    //-----------------------------------------------------------------------------------------
    
    private QQuantizedCategory getCategory(IActionContext context) {
        QInternalProjectionCategory selection =
            context.getInterface(QInternalProjectionCategory.class);
        if (selection != null) {
            // Adapts the selection's category to the quantized interface; callers treat a null
            // result as there being no quantized category.
            return AdaptableUtilities.getInterface(selection.getCategory(), QQuantizedCategory.class);
        }
        return null;
    }
}
