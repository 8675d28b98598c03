package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.QInternalCanvasPageBreak;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.print.AbstractPageBreak;
import com.dornelix.general.core.iapi.print.QPageBreak;

import java.util.List;

/**
 * The AbstractCanvasPageBreak adds Canvas-specific page break functionality to
 * AbstractPageBreak.
 *
 * @see QInternalCanvasPageBreak
 */

public abstract class AbstractCanvasPageBreak extends AbstractPageBreak 
	implements QInternalCanvasPageBreak
	{	
    /**
     * Constructor for a <code>AbstractCanvasPageBreak</code>.
     *
     * @param	location
     *					The location of the break.
     * @param	type
     *					The orientation of the break.
     */
    public AbstractCanvasPageBreak(double location, QPageBreak.Type type) {
        super(location, type);
    }
        
    public List<SnapFrom> getSnapPoints() {
        // A horizontal break snaps at x = location; any other type snaps at y = location.
        SubxPoint pt = type == QPageBreak.Type.Horizontal ?
        		new SubxPoint(location, 0) : new SubxPoint(0, location);
        return SnapFrom.singleton(pt, SnapFrom.Type.UPPER_LEFT);
    }
    
	@Override
	public AbstractCanvasPageBreak clone() {
		// This cast holds only if the superclass clone returns an instance of this runtime class.
		return (AbstractCanvasPageBreak)super.clone();
	}
}
