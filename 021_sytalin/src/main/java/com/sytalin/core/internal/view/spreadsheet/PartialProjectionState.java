/*
 * ProjectionState subtype created by PartialProjection; both constructors only delegate to
 * ProjectionState.
 */
package com.sytalin.core.internal.view.spreadsheet;

public class PartialProjectionState extends ProjectionState
{
    public PartialProjectionState()
    {
        super();
    }

    public PartialProjectionState(FormatSource theFormatSource)
    {
        super(theFormatSource);
    }

}
