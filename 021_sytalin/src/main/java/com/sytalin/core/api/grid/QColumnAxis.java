/*
 * Marks the column axis of a projection, adding no members beyond QProjectionRowColumnAxis.
 */
package com.sytalin.core.api.grid;

public interface QColumnAxis extends QProjectionRowColumnAxis
{
}
