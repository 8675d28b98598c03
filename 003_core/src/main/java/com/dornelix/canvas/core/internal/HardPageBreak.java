/*
 * A page break drawn with the shared hard stroke and labelled "Hard", passing its location and
 * type to AbstractCanvasPageBreak.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.general.core.iapi.print.QPageBreak;

import java.awt.Stroke;

public class HardPageBreak extends AbstractCanvasPageBreak
{
    public HardPageBreak(double location, QPageBreak.Type type)
    {
        super(location, type);
    }

    public Stroke getStroke()
    {
        return cHardStroke;
    }
    
    protected String getName()
    {
        return "Hard";
    }
}
