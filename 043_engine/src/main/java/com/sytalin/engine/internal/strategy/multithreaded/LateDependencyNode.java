/*
 * A dependency node that always reports itself as late and adds a LATE tag to its string form.
 */
package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.formula.Formula;

public class LateDependencyNode extends DependencyNode {
   public LateDependencyNode(Formula calculator) {
      super(calculator);
   }

   @Override
   public boolean isLate() {
      return true;
   }

   @Override
   public String toString() {
      return super.toString() + " [LATE]";
   }
}
