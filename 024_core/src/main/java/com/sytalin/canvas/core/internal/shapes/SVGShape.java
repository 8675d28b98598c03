/*
 * Adapts a configured vector drawing to a canvas shape type. configure builds the drawing from the
 * class stored under "class" and records "name", and the other methods hand size, outline and
 * painting to that drawing. configure must run first, since instance stays null until then. paint
 * draws straight into the object bounds. If that throws an IllegalArgumentException, it renders
 * into an image instead and draws the image centred on the origin.
 */
package com.sytalin.canvas.core.internal.shapes;

import com.sytalin.canvas.core.iapi.shapes.QSytalinSymbol;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Map;

public class SVGShape extends AbstractShapeType implements QSytalinSymbol,  IConfigurable {
    protected XSVGInstance instance;
    protected String name;

    @Override
    public SubxDimension getDefaultSize() {
        return instance.getNativeSize();
    }

    /**
     * Configures the shape and adds any necessary properties and other objects.
     * @param newShape The new shape instance.
     */
    public void initShape(XShape newShape) {
        super.initShape(newShape);
        newShape.setBackgroundColor(null);
        newShape.setVerticalAlignment(Alignment.VerticalAlignment.Top);
    }

    public void configure(Map<String, Object> conf) {
        try {
            // The "class" entry must be a Class with a usable no-argument constructor whose
            // objects implement XSVGInstance; any failure, including a missing entry or a wrong
            // type, is rethrown wrapped in a RuntimeException.
            instance = (XSVGInstance)((Class)conf.get("class")).newInstance();
            name = (String)conf.get("name");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public ISubxShape getObjectOutline() {
        return SubxShape.convert(instance.getArea(shape.getObjectBounds()));
    }

    @Override
    public SubxRectangle getTextBounds() {
        // Places the text box directly below the object, starting at its bottom edge with the same
        // x and width; the height is 2.8 times the font size, e.g. size 10 gives 28.
        SubxRectangle rect = shape.getObjectBounds();
        double size = 0;
        try{
            size = shape.getFontSize();
        }catch(MultipleValueException e) {
            // When the selection holds differing font sizes, the first value is used.
            Number sizeNum = (Number) e.getFirstValue();
            size = sizeNum.doubleValue();
        }
        size = 2.8*size;
        return new SubxRectangle(rect.getX(), rect.getMaxY(), rect.getWidth(), size);
    }

    public boolean isAspectRatioConstrained() {
        return true;
    }

    public void paint(Graphics2D g2d) {
        setup(g2d);
        try {
            instance.draw(g2d, shape.getObjectBounds());
        }
        catch (@SuppressWarnings("unused") IllegalArgumentException e) {
            // Fallback sizes the image by rounding the object size up, e.g. 10.2 by 4.5 gives 11
            // by 5, and then draws it at (-w/2, -h/2) with integer division, here (-5, -2).
            int w = (int)Math.ceil(shape.getObjectWidth()), h = (int)Math.ceil(shape.getObjectHeight());
            Image img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics imgg = img.getGraphics();
            try {
                instance.draw((Graphics2D)imgg, new Rectangle(0, 0, w, h));
            }
            catch (Exception ex) {
                // Exceptions whose class name contains "PRError" are reported through
                // SoftException.raise and not rethrown; any other is rethrown, with checked ones
                // wrapped in a RuntimeException.
                if (!ex.getClass().getName().contains("PRError")) {
                    if (ex instanceof RuntimeException) {
                        throw (RuntimeException)ex;
                    }
                    else {
                        throw(new RuntimeException(ex));
                    }
                }
                SoftException.raise("com.sytalin.canvas.core.SVGShape", ex);
            }
            finally {
                // The image graphics is released even when drawing into it fails.
                imgg.dispose();
            }
            g2d.drawImage(img, -w/2, -h/2, null);
        }
        catch (Exception e) {
            // Same handling for failures of the direct draw other than IllegalArgumentException.
            if (!e.getClass().getName().contains("PRError")) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException)e;
                }
                else {
                    throw(new RuntimeException(e));
                }
            }
            SoftException.raise("com.sytalin.canvas.core.SVGShape", e);
        }
    }

}
