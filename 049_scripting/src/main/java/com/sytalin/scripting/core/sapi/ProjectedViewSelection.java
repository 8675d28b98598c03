package com.sytalin.scripting.core.sapi;

/**
 * Represents a selection of sheet cells.
 */
public interface ProjectedViewSelection  extends HasForeground, HasFont, HasBackground, HasAlignment, HasValues {
}
