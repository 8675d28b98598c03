/*
 * Marker range type adding nothing to the base projection range.
 */
package com.sytalin.core.api.grid.range;

public interface QProjectionEmptyRange extends QProjectionRange
{
}
