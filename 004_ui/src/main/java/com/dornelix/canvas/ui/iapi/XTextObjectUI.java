/*
 * Exposes a text object's view state: editing flag, text bounds, the text object itself and its
 * location.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

public interface XTextObjectUI {

    void setIsEditingText(boolean isEditing);

    SubxRectangle getTextBounds();

    XTextObject getTextObject();

    SubxPoint getLocation();
}
