package com.dornelix.general.core.iapi.paint;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public interface XSVGInstance extends IPluginReferencable
{

    /** The native rendered size of this icon.
     *
     * The size that the icon is "meant" to be rendered at.
     * When scaling the array to a size, this
     *  value will be used to determine the appropriate
     *   scaling to take place.
     */
    SubxDimension getNativeSize();

    /** The pixel area that bounds, or is inside of bounds that will be filled
     *   if this icon were to draw into bounds.
     *
     * @param bounds The bounds in which drawing will occur.
     * @return the AWT 2D Shape that is the area covered.
     */
    Shape getArea(Rectangle2D bounds);

    /** @param parent The GraphicsContext used to draw the Icon.
     * @param bounds The size and position to draw the Icon.
     *   If the bounds are not the same shape as nativeSize,
     *     The icon should scale to fit into bounds.
     */
    void draw(Graphics2D parent, Rectangle2D bounds);


}
