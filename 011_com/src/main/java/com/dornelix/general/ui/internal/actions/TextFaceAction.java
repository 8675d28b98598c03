/*
 * Applies a font face name, chosen from UIUtilities.cFontNames, to the context's font target when
 * the target can set the face.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.util.Collection;

public class TextFaceAction extends AbstractFontAction<String> {
    public static final String cFace = "TextFace";

    @Override
    public Collection<String> getPossibleValues(IActionContext context) {
        return UIUtilities.cFontNames;
    }

    @Override
    protected boolean isEnabled(IHasFont.Mutable mo) {
        return mo.canSetFontFace();
    }

    @Override
    protected String getCurrentValue(IHasFont target) {
        try {
            return target.getFontFace();
        } catch (MultipleValueException e) {
            // Null when the selection mixes faces.
            return null;
        }
    }

    @Override
    protected void perform(IHasFont.Mutable mo, String s) {
        // A null name applies nothing.
        if (s != null) {
            // a blank entry re-applies the current face
            if (s.trim().isEmpty()) {
                try {
                    s = mo.getFontFace();
                } catch (MultipleValueException e) {
                    // With mixed faces there is no single face to re-apply, so nothing is set.
                    return;
                }
            }
            mo.setFontFace(s);
        }
    }
}
