/*
 * Abstract, property-backed cell format that reads colours, alignment and font settings with fixed
 * defaults and turns them into CSS declaration strings. Each getter asks the property store for a
 * value and falls back to a default, and getFont builds the font once and caches it.
 * getStylesheetProperties chains through overloads to one version that appends colour, background,
 * font, horizontal alignment, decoration and, optionally, vertical alignment. Font sizes come out
 * in points for Excel output and in pixels otherwise. scaleValue scales only font sizes.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.internal.file.PoiExcelWriter;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.AbstractMutablePropertyObject;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;

public abstract class Format<T extends Format<T>>
    extends AbstractMutablePropertyObject<T>
    implements QFormat.SingleMutable, IGenericPropertyStore.Mutable<T> {

    /**
     * Font built from this format's properties on the first getFont call; later calls return it
     * while it stays non-null.
     */
    protected Font font;
    
    protected Format() {
    }
    
    /**
     * The font cache is not set here, so a copy builds its own font on first use.
     */
    protected Format(Format<?> copyFrom) {
        super((AbstractMutablePropertyObject) copyFrom);
    }
    
    /**
     * Always throws, naming the class and the method that was called.
     */
    public Object unknownMethod(Method m, Object[] args) {
        throw new RuntimeException("UNKNOWN METHOD: " + this.getClass().getName() + "."
            + m.getName());
    }
    
    /**
     * Getters fall back to a white background, black text, automatic horizontal alignment and
     * middle vertical alignment when the property is unset.
     */
    public SubxPaint getBackgroundColor() {
        return get(backgroundColor, SubxColor.white);
    }
    
    public Color getForegroundColor() {
        return get(IHasForeground.foregroundColor, Color.black);
    }
    
    public Alignment.HorizontalAlignment getHorizontalAlignment() {
        return get(IHasAlignment.horizontalAlignment, Alignment.HorizontalAlignment.Automatic);
    }
    
    public Alignment.VerticalAlignment getVerticalAlignment() {
        return get(IHasAlignment.verticalAlignment, Alignment.VerticalAlignment.Middle);
    }
    
    public Font getFont() {
        if (font == null) {
            font = FontUtilities.getFont((IHasFont.Single) this);
        }
        return font;
    }
    
    /**
     * The overloads fill in defaults: vertical alignment included, right as the fallback
     * horizontal alignment, and Excel units.
     */
    public String getStylesheetProperties() {
        return getStylesheetProperties(false);
    }
    
    public String getStylesheetProperties(boolean suppressVertical) {
        return getStylesheetProperties(suppressVertical, "right");
    }
    
    public String getStylesheetProperties(boolean suppressVertical, String defaultHorizontalCSS) {
        return getStylesheetProperties(suppressVertical, defaultHorizontalCSS, true);
    }
    
    public String getStylesheetProperties(boolean suppressVertical, String defaultHorizontalCSS, boolean forExcel) {
        String fmtProps = new String();
        
        if (getForegroundColor() != null) {
            fmtProps = fmtProps.concat("color:").concat(HTMLUtilities.getHexStringFromColor(getForegroundColor())).concat("; ");
        }
        
        if (getBackgroundColor() != null) {
            fmtProps = fmtProps.concat(HTMLUtilities.getBackgroundStylesheetProperties(this)).concat("; ");
        }
        
        if (getFontFace() != null) {
            fmtProps = fmtProps.concat("font-family:").concat(getFontFace()).concat("; ");
        }
        
        if (has(IHasFont.fontSize)) {
            // The float size is truncated before scaling, so 10.7 becomes 10. The compound
            // assignment stores the product back in the int, which drops any fraction.
            int fontSize = Float.valueOf(getFontSize()).intValue();
            if (forExcel) {
                fontSize *= PoiExcelWriter.conversionFactor;
                fmtProps = fmtProps.concat("font-size: ").concat(String.valueOf(fontSize)).concat("pt; ");
            }
            else
                fmtProps = fmtProps.concat("font-size: ").concat(String.valueOf(fontSize)).concat("px; ");
        }
        
        if (isFontItalic()) {
            fmtProps = fmtProps.concat("font-style: italic; ");
        }
        
        if (isFontBold()) {
            fmtProps = fmtProps.concat("font-weight: bold; ");
        }
        
        fmtProps = fmtProps.concat("text-align: ");
        // Left, Right and Center map to CSS keywords. Any other value, such as the Automatic
        // default, and a null alignment both use defaultHorizontalCSS, so the default yields
        // "text-align: right;" with no trailing space.
        if (getHorizontalAlignment() != null) {
            Alignment.HorizontalAlignment justify = getHorizontalAlignment();
            if (justify == Alignment.HorizontalAlignment.Left) {
                fmtProps = fmtProps.concat("left; ");
            }
            else if (justify == Alignment.HorizontalAlignment.Right) {
                fmtProps = fmtProps.concat("right; ");
            }
            else if (justify == Alignment.HorizontalAlignment.Center) {
                fmtProps = fmtProps.concat("center; ");
            }
            else {
                fmtProps = fmtProps.concat(defaultHorizontalCSS);
                fmtProps = fmtProps.concat(";");
            }
        }
        else {
            fmtProps = fmtProps.concat(defaultHorizontalCSS);
            fmtProps = fmtProps.concat(";");
        }
        
        // Both decorations go in one declaration, because in CSS a second text-decoration
        // declaration overrides the first.
        if (isFontUnderline() && isFontStrikethrough()) {
            fmtProps = fmtProps.concat("text-decoration: underline line-through; ");
        }
        else {
            if (isFontUnderline()) {
                fmtProps = fmtProps.concat("text-decoration: underline; ");
            }
            if (isFontStrikethrough()) {
                fmtProps = fmtProps.concat("text-decoration: line-through; ");
            }
        }
        
        if (!suppressVertical) {
            fmtProps = fmtProps.concat(this.getVerticalStylesheetProperties());
        }
        
        return fmtProps;
    }
    
    public String getVerticalStylesheetProperties() {
        String fmtProps = new String();
        // Top and Bottom map directly; every other value, including the Middle default, gives
        // middle.
        if (getVerticalAlignment() != null) {
            fmtProps = fmtProps.concat("vertical-align: ");
            Alignment.VerticalAlignment vAlign = getVerticalAlignment();
            if (vAlign == Alignment.VerticalAlignment.Top) {
                fmtProps = fmtProps.concat("top; ");
            }
            else if (vAlign == Alignment.VerticalAlignment.Bottom) {
                fmtProps = fmtProps.concat("bottom; ");
            }
            else {
                fmtProps = fmtProps.concat("middle; ");
            }
        }
        return fmtProps;
    }
    
    /**
     * True when underline or strikethrough is set.
     */
    public boolean isFontAttributed() {
        if (isFontUnderline() || isFontStrikethrough()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Returns the value unchanged for a scale of 1.0, a null value, or any property other than
     * font size. A font size of 12 with scale 1.5 gives 18.0f.
     */
    public static <V> V scaleValue(V value, XProperty<?, V> property, double scale) {
        if (scale == 1.0 || value == null) {
            return value;
        } else if (property == IHasFont.fontSize) {
            return property.cast((float)(IHasFont.fontSize.cast(value) * scale));
        } else {
            return value;
        }
    }

    /**
     * No property has a default value in this class.
     */
    public <V> V getDefaultValue(XProperty<? super T, V> property) {
        return null;
    }

}
