/*
 * A category node made of child nodes. It can be dissolved only when it has a parent that allows
 * it. ungroup hands the work to that parent, so it expects canUngroup to hold.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalGroup;

import java.util.List;

public class Group extends CategoryParent implements QInternalGroup {
    public Group() { }

    public Group(List<? extends QNode> children) {
        super(children);
    }

    @Override protected String getType() {
        return Messages.getString("Group0");
    }

    public boolean canUngroup() {
        if (getParent() != null && getParent().canUngroupChildNodes(this))
            return true;
        return false;
    }

    public void ungroup() {
        getParent().ungroupChildNodes(this);
    }
}
