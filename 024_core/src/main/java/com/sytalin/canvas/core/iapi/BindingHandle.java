/*
 * Shows a canvas handle for an object bound through IHasBindingSource.Single, coloured by whether
 * its source resolves to a node coordinate. getSource reads the adaptation's source. A valid
 * QNodeCoordinate is returned as is. A projection range is collapsed to the node coordinate of its
 * first contiguous range's minimum coordinate, and that coordinate is written back into the
 * adaptation. Anything else yields null. Because the stroke and fill colours are derived from
 * getSource, painting the handle can rebind the source. Dragging is forwarded to a UIDelegate,
 * which setDelegate must supply before drag is called.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.awt.Paint;

public class BindingHandle implements IHandle
{
    private XCanvasObject owner;
    private IHasBindingSource.Single adaptation;
    private UIDelegate delegate;

    public BindingHandle(XCanvasObject owner, IHasBindingSource.Single adaptation)
    {
        this.owner = owner;
        this.adaptation = adaptation;
    }

    public void setDelegate(UIDelegate delegate)
    {
        this.delegate = delegate;
    }

    public IDrag drag()
    {
        return delegate.drag();
    }

    public ISubxShape getObjectShape()
    {
        return null;
    }

    public SubxPoint getObjectLocation()
    {
        return new SubxPoint();
    }

    public XCanvasObject getOwner()
    {
        return owner;
    }

    public Paint getFillPaint()
    {
        // The fill uses the same red or blue as the stroke, with its alpha adjusted by 0.12.
        return PaintUtilities.adjustAlpha(getStrokeColor(), 0.12);
    }

    public Color getStrokeColor()
    {
        return getSource() == null ? Color.red : Color.blue;
    }

    public boolean isShowHandle()
    {
        return true;
    }

    public QNodeCoordinate getSource()
    {
        IPropertyObject.Mutable source = adaptation.getSource();
        if (source instanceof QNodeCoordinate)
        {
            QNodeCoordinate coord = (QNodeCoordinate) ObjectUtilities.cast(source);
            // An invalid coordinate counts as unbound, so the handle strokes red.
            return coord.isValid() ? coord : null; 
        }
        QProjectionRange range = AdaptableUtilities.getInterface(source, QProjectionRange.class);
        if (range != null)
        {
            // Rebind to the first coordinate of the range.
            XCoordinate coordinate = range.getContiguousCoordinateRanges().get(0).getMinCoordinate();
            QNodeCoordinate nodeCoord = range.getProjection().getMatrix().getNodeCoordinate(coordinate);
            // After this write-back, later calls take the QNodeCoordinate branch instead of
            // resolving the range again.
            adaptation.setSource(nodeCoord);
            return nodeCoord;
        }
        return null; 
    }

    public void setSource(QNodeCoordinate coord)
    {
        adaptation.setSource(coord);
    }

    public interface UIDelegate
    {
        public abstract IDrag drag();
    }
    
    
}
