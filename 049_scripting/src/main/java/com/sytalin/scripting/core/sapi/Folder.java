/*
 * Script-facing folder in a tree of views and folders: it lists its direct children, creates
 * subfolders, deletes itself with everything inside, and moves a view or folder into itself either
 * at the end or at a given index.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface Folder extends ViewOrFolder {

    @ScriptVisible(doc = "The list of all views and folders directly inside this folder (does not include views and " +
                         "folders inside subfolders).")
    SNamedList<ViewOrFolder> getChildren();

    @ScriptVisible(args = "name", doc = "Create a new folder inside this folder with a given name. This folder will " +
                                        "appear at the end, but can later be moved to a different location via the " +
                                        "move() method")
    Folder createFolder(String name);

    @ScriptVisible(doc = "Remove this folder and all its children. Be careful!")
    void delete();

    @ScriptVisible(args = "viewOrFolder", doc = "Move a view or folder inside this folder at the end")
    void move(ViewOrFolder viewOrFolder);

    @ScriptVisible(args = "viewOrFolder index", doc = "Move a view or folder inside this folder at a given location")
    void move(ViewOrFolder viewOrFolder, int index);
}
