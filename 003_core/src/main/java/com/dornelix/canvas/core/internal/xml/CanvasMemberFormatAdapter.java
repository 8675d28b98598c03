/*
 * Stores a canvas member's line color, pattern and thickness, its background paint and its
 * horizontal and vertical alignment as properties of a mutable property object, so the formatting
 * can be written and read back through the XML adapter interface. Each getter reads its property
 * through get with a fixed default, and each setter writes through set. Every can-set and allow
 * method returns true, so all of these properties, and both gradient and no-fill backgrounds, are
 * always accepted. The adapter resolves to itself, so what is read in is used directly.
 */
package com.dornelix.canvas.core.internal.xml;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.AbstractMutablePropertyObject;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;

import java.awt.Color;

/**
 * Holds the line, background and alignment formatting of a canvas member to allow for
 * saving and restoring of formatting information.
 */
public class CanvasMemberFormatAdapter extends AbstractMutablePropertyObject<CanvasMemberFormatAdapter>
implements IXMLableAdapter<AbstractMutablePropertyObject<CanvasMemberFormatAdapter>>,
        IHasLine.SingleMutable, IHasBackground.SingleMutable, IHasAlignment.SingleMutable
{
    @Override
    public CanvasMemberFormatAdapter resolveObject()
    {
        // Resolving returns this same instance, so the properties set while reading are the
        // result, with no conversion step.
        return this;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                     IHasLine.SingleMutable                                 //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean canSetLineColor()
    {
        return true;
    }
    public boolean canSetLinePattern()
    {
        return true;
    }
    public boolean canSetLineThickness()
    {
        return true;
    }
    public Color getLineColor()
    {
        // Black is passed to get as the default for when no line color is held.
        return get(lineColor, Color.black);
    }
    public XLineStyle.LinePattern getLinePattern()
    {
        // The default pattern is null, so callers must cope with a null pattern when none was set.
        return get(linePattern, null);
    }
    public int getLineThickness()
    {
        // Thickness defaults to 1.
        return get(lineThickness, 1);
    }
    public void setLineColor(Color color)
    {
        set(lineColor, color);
    }
    public void setLinePattern(XLineStyle.LinePattern pattern)
    {
        set(linePattern, pattern);
    }
    public void setLineThickness(int thickness)
    {
        set(lineThickness, thickness);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                     IHasBackground.SingleMutable                           //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean canSetBackgroundColor()
    {
        return true;
    }
    public SubxPaint getBackgroundColor()
    {
        // The background defaults to white. The setter takes any SubxPaint, not just a solid
        // color, which fits with allowGradientFill and allowNoFill below both returning true.
        return get(backgroundColor, SubxColor.WHITE);
    }
    public void setBackgroundColor(SubxPaint color)
    {
        set(backgroundColor, color);
    }
    public boolean allowGradientFill()
    {
        return true;
    }
    public boolean allowNoFill()
    {
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                     IHasAlignment.SingleMutable                            //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean canSetHorizontalAlignment()
    {
        return true;
    }
    public boolean canSetVerticalAlignment()
    {
        return true;
    }
    public Alignment.HorizontalAlignment getHorizontalAlignment()
    {
        // Horizontal alignment defaults to Automatic, while vertical alignment, below, defaults to
        // Middle.
        return get(horizontalAlignment, Alignment.HorizontalAlignment.Automatic);
    }
    public Alignment.VerticalAlignment getVerticalAlignment()
    {
        return get(verticalAlignment, Alignment.VerticalAlignment.Middle);
    }
    public void setHorizontalAlignment(Alignment.HorizontalAlignment align)
    {
        set(horizontalAlignment, align);
    }
    public void setVerticalAlignment(Alignment.VerticalAlignment align)
    {
        set(verticalAlignment, align);
    }

}
