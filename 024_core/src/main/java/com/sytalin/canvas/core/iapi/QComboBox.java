/*
 * Combo box widget that offers a list of values as options, writes to a target node coordinate,
 * and carries single text and line formats.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasTextFormat;

import java.util.List;

public interface QComboBox extends IComponentModelCanvasObject, QCanvasWidget, QHasOptions, IHasTextFormat.SingleMutable, IHasLine.SingleMutable {

    /**
     * Sets the node coordinate the combo box is bound to.
     */
    public void setTarget(QNodeCoordinate coordinate);
    
    /**
     * Redeclared without QHasOptions's throws clause, so callers need not catch
     * MultipleValueException.
     */
    @Override
    public List<QValue> getOptions();
    
}
