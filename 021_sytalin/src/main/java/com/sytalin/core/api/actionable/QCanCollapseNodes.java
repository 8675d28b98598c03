/*
 * Lets a component report whether nodes can collapse or expand, and perform those actions.
 */
package com.sytalin.core.api.actionable;

public interface QCanCollapseNodes {
    boolean canCollapse();
    boolean canExpand();
    boolean canCollapseAllOther();

    void collapseAllOther();
    void collapse();
    void expand();

}
