/*
 * Pairs a check on whether all nodes can expand with the action itself.
 */
package com.sytalin.core.api.actionable;

public interface QCanExpandAll {
    boolean canExpandAllNodes();
    void expandAllNodes();
}
