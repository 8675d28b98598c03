/*
 * Selection of cells in a projected view, which adds number formatting.
 */
package com.sytalin.scripting.core.sapi;

public interface CellSelection extends ProjectedViewSelection, HasNumberFormat
{

}
