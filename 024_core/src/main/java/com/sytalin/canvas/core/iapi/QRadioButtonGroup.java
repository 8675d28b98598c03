/*
 * Radio button group contract: parallel lists of option values and display labels, plus label,
 * text format and line settings.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.iapi.property.IHasLabel;

import java.util.List;

public interface QRadioButtonGroup
        extends IComponentModelCanvasObject, QCanvasWidget, QHasOptions, IHasLabel.Single, IHasTextFormat.SingleMutable,
        IHasLine.SingleMutable
{
    List<QValue> getOptions(); // which value represents each option

    List<String> getLabels(); // what labels to display for each option

    /**
     * Values and labels are set together, so index i in each list keeps describing the same
     * option.
     */
    void setOptions(List<QValue> options, List<String> aLabels);

    String getLabel();

    Position getLabelPosition();
}
