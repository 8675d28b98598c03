package com.sytalin.chart3d.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An interface describing the surfaces used in 3D charts.
 */
public interface IHas3dSurface extends IPropertyObject.SingleMutable {
    /**
     * Whether the elements are contoured.
     */
    XProperty<IHas3dSurface, Boolean> contoured = XProperty.cFactory.create(IHas3dSurface.class, "contoured", Boolean.class);

    /**
     * Returns whether the elements of this type of surface should have contours.
     *
     * @return Whether the elements of this type of surface should have contours.
     */
    boolean isContoured();

    /**
     * Returns whether we can change the contoured setting of the surface.
     *
     * @return Whether we can change the contoured setting of the surface.
     */
    boolean canSetContoured();

    /**
     * Sets whether the elements of this type of surface should have contours.
     *
     * @param contoured The new setting.
     */
    void setContoured(boolean contoured);

    /**
     * Whether the elements are zoned.
     */
    XProperty<IHas3dSurface, Boolean> zoned = XProperty.cFactory.create(IHas3dSurface.class, "zoned", Boolean.class);

    /**
     * Returns whether the elements of this type of surface should have zones.
     *
     * @return Whether the elements of this type of surface should have zones.
     */
    boolean isZoned();

    /**
     * Returns whether we can change the zones setting of the surface.
     *
     * @return Whether we can change the zones setting of the surface.
     */
    boolean canSetZoned();

    /**
     * Sets whether the elements of this type of surface should have zones.
     *
     * @param zoned The new setting.
     */
    void setZoned(boolean zoned);

    /**
     * Whether the surface should be solid.
     */
    XProperty<IHas3dSurface, Boolean> solidSurface = XProperty.cFactory.create(IHas3dSurface.class, "solidSurface", Boolean.class);

    /**
     * Returns whether the surface of this type of chart should be solid or not.
     *
     * @return Whether the surface of this type of chart should be solid or not.
     */
    boolean isSolidSurface();

    /**
     * Returns whether we can change the solid surface setting.
     *
     * @return Whether we can change the solid surface setting.
     */
    boolean canSetSolidSurface();

    /**
     * Sets whether the surface of this type of chart should be solid or not.
     *
     * @param solid Whether the surface of the chart should be solid.
     */
    void setSolidSurface(boolean solid);
}
