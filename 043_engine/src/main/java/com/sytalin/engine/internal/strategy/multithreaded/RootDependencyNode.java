/*
 * Top of a dependency tree. It holds no formula, keeps its dependents in insertion order, and
 * counts itself plus every call to incrementTotalNodeCount.
 */
package com.sytalin.engine.internal.strategy.multithreaded;

import java.util.LinkedHashSet;

/**
 * Dummy root node for Multithreading dependency tree
 */
public class RootDependencyNode extends DependencyNode {
    private boolean late;
    private int totalNodeCount = 1;

    public RootDependencyNode(boolean late) {
        super(null);
        this.late = late;
        dependents = new LinkedHashSet<>();
    }

    @Override
    public void addDependency(DependencyNode dependency, DependencyNode root) {
        // Records this root as a dependent of dependency. The count rises only when that link is
        // new, so a repeated call changes nothing, and the root argument is not used.
        if (dependency.getDependents().add(this)) {
            dependencies++;
        }
    }

    @Override
    public boolean isLate() {
        return late;
    }

    /**
     * Increase the total count of nodes for this root node
     */
    public void incrementTotalNodeCount() {
        totalNodeCount++;
    }

    public int getTotalNodeCount() {
        return totalNodeCount;
    }

    @Override
    public String toString() {
        return isLate() ? "late root" : "root";
    }
}
