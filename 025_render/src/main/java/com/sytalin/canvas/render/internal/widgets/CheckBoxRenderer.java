/*
 * Paints a check box by choosing the checked or unchecked icon from the bound value, then handing
 * icon, label, font, color, fixed 2-pixel insets and the object's size to a
 * BasicRadioButtonRenderer.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QCheckBox;
import com.sytalin.canvas.render.internal.Images;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.Icon;

public class CheckBoxRenderer extends BasicComponentWrapperRenderer {

    /**
     * Both icons are loaded once per class and shared by every instance.
     */
    static Icon checkedIcon = Images.instance().getIcon("checkbox_selected.png");

    static Icon uncheckedIcon = Images.instance().getIcon("checkbox_unselected.png");

    /**
     * One row renderer per check box renderer, reconfigured before each paint; its selected flag
     * is never set, because the icon is chosen directly here.
     */
    BasicRadioButtonRenderer renderer = new BasicRadioButtonRenderer();

    @Override
    public void defaultRenderComponent(Graphics2D graphics, XComponentModelCanvasObject componentObj) {
        QCheckBox cb = (QCheckBox) componentObj;
        // Any value other than the off value counts as checked, except an empty or null one (a
        // blank bound cell), as the check box component shows it.
        QValue value = cb.getValue();
        boolean selected = value != null && !value.isEmpty() && !Objects.equals(value, cb.getOffValue());

        Icon icon = selected ? checkedIcon : uncheckedIcon;

        renderer.setup(icon, cb.getLabel(), FontUtilities.getFont(cb), cb.getForegroundColor(),
                new Insets(2, 2, 2, 2));

        // Size follows setup, and the gap of 2 replaces the default of 4, before paint lays out
        // within the object's own dimension.
        renderer.setSize(cb.getObjectSize().getDimension());
        renderer.setIconTextGap(2);
        renderer.paint(graphics);
    }
}
