/*
 * Script-facing view of a group on a canvas: a canvas object with a title, an optional coloured
 * title bar and its own list of the canvas objects placed directly inside it.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface CanvasGroup extends CanvasObject {

    @ScriptVisible(doc = "The title of this group, which may be or contain an expression wrapped in {}")
    String getTitle();

    @ScriptVisible(doc = "The visible title of this group, complete with expression evaluation")
    String getDisplayTitle();

    void setTitle(String title);

    @ScriptVisible(doc = "True if the title bar is visible for this group")
    boolean isShowTitleBar();

    void setShowTitleBar(boolean showTitleBar);

    @ScriptVisible(doc = "The color of the group's title bar in hex format (e.g. blue would be \"#0000FF\").")
    String getTitleBarColor();

    void setTitleBarColor(String titleBarColor);

    @ScriptVisible(doc = "The top-level canvas objects contained in this group. This includes any groups contained in this group, but not any canvas objects inside them.")
    SNamedList<CanvasObject> getCanvasObjects();

}
