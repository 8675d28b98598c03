/*
 * Produces a successor name; copy yields a separate generator instance.
 */
package com.sytalin.engine.internal.general;

public interface NameGenerator {

    public String generateName(String previousName, String previousPreviousName);

    public NameGenerator copy();

}
