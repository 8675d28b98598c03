/*
 * Defines a group of canvas objects that is itself a parent, with rotation, background, a title
 * bar and a padding property.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.XProperty;

import java.util.List;

public interface XGroup
    extends XCanvasParent, IHasRotation.SingleMutable, IHasBackground.SingleMutable,
        IHasTitleBar.SingleMutable
{
    /**
     * Key for the padding; it is an Integer to match the int getter and setter.
     */
    public static final XProperty<XGroup, Integer> padding =
        XProperty.cFactory.create(
                XGroup.class,
                "padding",
                Integer.class);

    public int getPadding();

    public boolean canSetPadding();

    public void setPadding(int aPadding);

    public List<? extends XCanvasObject> ungroup();

}
