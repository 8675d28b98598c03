/*
 * A text format for formula display that adds a background paint to its base text format. By
 * default it is black text on white. Underline and strikethrough always report false and cannot be
 * set. Gradient fill is allowed and no-fill is not.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.awt.Color;
import java.awt.Font;

public class FormulaFormat
        extends BasicTextFormat<FullProjectionState, FormulaFormat>
        implements QFormulaFormat {
    public FormulaFormat() {
        this(null, Color.black, SubxColor.WHITE);
    }

    @Override
    protected boolean canSetFormat() {
        // Asks the owner for permission when there is one, otherwise falls back to the base rule.
        return owner != null ? owner.canSetFormat(this) : super.canSetFormat();
    }

    public FormulaFormat(Font font, Color fontColor, SubxPaint backgroundColor) {
        super(font, fontColor, false);
        initializeDefaults(backgroundColor);
    }

    private void initializeDefaults(final SubxPaint backgroundColor) {
        // The initial background is written outside the caller's transaction, as part of
        // construction.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {
            @Override
            public void run() {
                set(FormulaFormat.backgroundColor, backgroundColor);
            }
        });
    }

    @Override
    public FormulaFormat copy() {
        // The copy is rebuilt only from the font, the foreground colour and the background.
        return new FormulaFormat(getFont(), getForegroundColor(), getBackgroundColor());
    }

    public boolean canSetBackgroundColor() {
        return true;
    }

    public SubxPaint getBackgroundColor() {
        // White is returned when no background has been set.
        return get(backgroundColor, SubxColor.WHITE);
    }

    public void setForegroundColor(Color color) {
        super.setForegroundColor(color);
    }

    public void setBackgroundColor(SubxPaint color) {
        set(backgroundColor, color);
    }

    public boolean canSetFontStrikethrough() {
        return false;
    }

    public boolean canSetFontUnderline() {
        return false;
    }

    public boolean isFontStrikethrough() {
        return false;
    }

    public boolean isFontUnderline() {
        return false;
    }

    public boolean allowGradientFill() {
        return true;
    }

    public boolean allowNoFill() {
        return false;
    }
}
