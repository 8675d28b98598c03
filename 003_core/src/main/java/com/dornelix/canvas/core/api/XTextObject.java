/*
 * Describes a canvas object that carries text, together with font, foreground, alignment and a
 * read-only background. The text can be read and written as a plain string or as a styled
 * document.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.XProperty;

public interface XTextObject extends XCanvasObject, IHasFont.Mutable, IHasForeground.Mutable,
        IHasAlignment.SingleMutable, IHasBackground.Single {
    /**
     * Property key created against XTextObject with value type String, so generic property code
     * can address the plain text.
     */
    XProperty<XTextObject, String> text = XProperty.cFactory.create(XTextObject.class, "text",
            String.class);

    SubxStyledDocument getTextDocument();

    void setTextDocument(SubxStyledDocument aStyledDocument);

    void setText(String text);

    String getText();

    void changeFontSize(boolean increase);

    SubxRectangle getTextBounds();

    boolean canSetText();
}
