/*
 * Supplies a GroupUI for canvas objects that are XGroup instances and returns null for anything
 * else, null meaning this factory does not handle the object.
 */
package com.dornelix.canvas.ui.internal.factories;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.canvas.ui.internal.GroupUI;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * The Class GroupUIFactory.
 */
public class GroupUIFactory extends GenericFactory<GroupUI> implements
        ICanvasObjectUIFactory<GroupUI> {

    public GroupUIFactory() {
        super(GroupUI.class);
    }

    public GroupUI createUIFor(XCanvasObject object) {
        // A null object fails the instanceof test, so it also gets null.
        if (object instanceof XGroup) {
            return create();
        } else {
            return null;
        }
    }

}
