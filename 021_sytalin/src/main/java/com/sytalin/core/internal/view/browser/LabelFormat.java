/*
 * Describes the text format of browser labels, with font and foreground colour taken from the
 * default font preferences and a background paint that defaults to white. It also keeps cached
 * "selected" variants of both colours, computed by ColorUtilities the first time they are asked
 * for. Setting either colour posts a change that clears the matching cache, so the next getter
 * call recomputes it from the new colour. Strikethrough and underline are reported as not
 * settable, while gradient and no-fill backgrounds are allowed.
 */
package com.sytalin.core.internal.view.browser;

import com.sytalin.core.api.browser.QLabelFormat;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;

public class LabelFormat extends BasicTextFormat<IFormatOwner,LabelFormat> implements QLabelFormat
{
    public LabelFormat()
    {
        super(FontPreferences.getDefaultFont(), FontPreferences.getDefaultFontColor());

        set(backgroundColor, SubxColor.white);
    }

    public boolean allowGradientFill()
    {
        return true;
    }

    public boolean allowNoFill()
    {
        return true;
    }

    public SubxPaint getBackgroundColor()
    {
        return get(backgroundColor, SubxColor.white);
    }

    public void setForegroundColor(Color color)
    {
        super.setForegroundColor(color);
        new NotifyChange()
        {
            protected void change()
            {
                // Clearing the cache is enough: getSelectedForeground sees null and derives a
                // fresh value from the new foreground on its next call.
                selectedForeground = null;
            }
        }.post();
    }

    public void setBackgroundColor(SubxPaint color)
    {
        set(backgroundColor, color);
        new NotifyChange()
        {
            protected void change()
            {
                selectedBackground = null;
            }
        }.post();
    }

    public boolean canSetFontStrikethrough()
    {
        return false;
    }

    public boolean canSetFontUnderline()
    {
        return false;
    }

    public boolean canSetBackgroundColor()
    {
        return canSetFormat();
    }

    /**
     * Transient keeps this cache out of Java serialization, so after deserializing it starts as
     * null and is rebuilt on demand.
     */
    private transient SubxPaint selectedBackground = null;

    public SubxPaint getSelectedBackground()
    {
        if (selectedBackground == null)
            selectedBackground = ColorUtilities.selectedPaint(getBackgroundColor());
        return selectedBackground;
    }

    private transient Color selectedForeground = null;

    public Color getSelectedForeground()
    {
        if (selectedForeground == null)
            selectedForeground = ColorUtilities.selectedColor(getForegroundColor());
        return selectedForeground;
    }

    /**
     * Narrows the inherited clone's return type to LabelFormat.
     */
    public LabelFormat clone()
    {
        return (LabelFormat) super.clone();
    }
}
