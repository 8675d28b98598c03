/*
 * Presents bold and italic as one four-way style choice with localized labels. The action is
 * enabled only when the target can set both flags. getCurrentValue maps the two flags to a label,
 * and perform maps a label back and sets both flags.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TextWeightSlantAction extends AbstractFontAction<String> {
    private static final String cRegular = Messages.getString("TextWeightSlantAction0");

    private static final String cBold = Messages.getString("TextWeightSlantAction1");

    private static final String cItalic = Messages.getString("TextWeightSlantAction2");

    private static final String cBoldItalic = Messages.getString("TextWeightSlantAction3");

    /**
     * Order matters: the index is bold (1) plus italic (2), so 0 is regular, 1 bold, 2 italic and
     * 3 bold italic.
     */
    public static List<String> cStyleStrings = Arrays.asList(new String[] { cRegular,
            cBold, cItalic, cBoldItalic });

    @Override
    public Collection<String> getPossibleValues(IActionContext context) {
        return cStyleStrings;
    }

    @Override
    protected boolean isEnabled(IHasFont.Mutable mo) {
        if (mo.canSetFontBold() && mo.canSetFontItalic()) {
            return true;
        }
        return false;
    }

    @Override
    protected String getCurrentValue(IHasFont target) {
        try {
            // index: bold adds 1, italic adds 2
            return cStyleStrings.get((target.isFontBold() ? 1 : 0)
                    + (target.isFontItalic() ? 2 : 0));
        } catch (MultipleValueException e) {
            // If either flag is mixed across the selection the style is null; italic is not
            // queried when the bold query already throws.
            return null;
        }
    }

    @Override
    protected void perform(IHasFont.Mutable mo, String s) {
        boolean bold = false;
        boolean italic = false;
        // Labels are looked up again with the same keys as the constants; any other string,
        // including the regular label, clears both flags.
        if (s.equals(Messages.getString("TextWeightSlantAction1")))
            bold = true;
        else if (s.equals(Messages.getString("TextWeightSlantAction2")))
            italic = true;
        else if (s.equals(Messages.getString("TextWeightSlantAction3"))) {
            bold = true;
            italic = true;
        }
        mo.setFontBold(bold);
        mo.setFontItalic(italic);
    }
}
