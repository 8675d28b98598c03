/*
 * Line end point attached to an axis node, a stack of header nodes, of a matrix projection. The
 * axis itself is looked up lazily from the owning object's projection and then cached. In XML the
 * node stack is written as the "nodes" array. On reading, it is rebuilt into an axis node using
 * the axis the projection gives for the first node. When written during a copy, it forces global
 * ids for nodes outside the copied matrices. Cloning runs inside a clone-context session, so the
 * copy's axis is taken from the cloned projection.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.xml.CategoryNodeXMLRegistry;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.List;
import java.util.Set;

/** XLinePoint that is attached to a ColumnHeader Node or RowNode. */
public class HeaderLinePoint extends MatrixLineEndPoint implements IXMLWriteNotify
{
    /** The axis and projection that this point is connected to. */
    protected QInternalProjectionRowColumnAxis axis;

    /** The QAxisNode this point is connected to. */
    protected QAxisNode<? extends QNode> axisNode = null;

    /**
     * Constructs an unconnected point.
     */
    public HeaderLinePoint()
    {
        this(null);
    }

    /**
     * Constructs a point connected to the specified node.
     * 
     * @param axisNode
     *            the node to connect to, or <code>null</code> if it is not
     *            connected.
     */
    public HeaderLinePoint(QAxisNode<? extends QNode> axisNode)
    {
        if (axisNode != null)
        {
            this.axisNode = axisNode;
        }
    }

    public QInternalProjectionRowColumnAxis getAxis()
    {
        // Stays null until the point has both an axis node and an object with a projection; the
        // first successful lookup is cached in the field.
        if (axis == null && axisNode != null && getProjection() != null)
        {
            axis = getProjection().getRowColumnAxis(axisNode.getNode());
        }
        return axis;
    }

    public String getType()
    {
        return "SheetHeaderLinePoint";
    }

    @Override
    public Object getTarget()
    {
        return getAxisNode();
    }

    public QAxisNode<? extends QNode> getAxisNode()
    {
        return axisNode;
    }

    private static final XMLTag sNodeStackTag = 
        XMLObjectArrayTag.createRegisteredObjectArrayTag("nodes", CategoryNodeXMLRegistry.instance(), "node", true);

    @Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sNodeStackTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == sNodeStackTag)
        {
            return axisNode.getNodes(false);
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == sNodeStackTag)
        {
            List<QInternalNode> list = (List<QInternalNode>) value;
            // The list must be non-empty, and the point's object must already give a projection,
            // because the axis is taken from the projection for the first node in the list.
            this.axisNode = (QAxisNode<? extends QNode>) QInternalAxisNode.cFactory.create(getProjection().getAxisOf((QNode) list.get(0)),
                list);
        }
        else
        {
            super.setXMLTagValue(tag, value);
        }
    }

    public void didWriteXML()
    {
    }

    /**
     * called during xml generation before the inside of this tag is written to
     * xml.
     */
    public void willWriteXML()
    {
        if (CopyContext.isInCopy())
        {
            XMLInternalContext context = XMLInternalContext.getCurrentContext();
            Set<?> copiedMatrices = (Set<?>)context.peek("CopiedMatrices");
            // Each node is checked on its own: it needs a forced id unless some matrix of its
            // category is in the copied set.
            for (QNode node : axisNode.getNodes(false))
            {
                boolean needsRef = true;
                // With no copied-matrix set on the context, every node in the stack gets a forced
                // id.
                if (copiedMatrices != null)
                {
                    for (QMatrix m : node.getCategory().getMatrices())
                    {
                        if (copiedMatrices.contains(m))
                        {
                            // This Node belongs to one of the matrices in the clipboard. Don't force it.
                            needsRef = false;
                        }
                    }
                }
                if (needsRef)
                {
                    context.forceIdForGlobalObject(node, true);
                }
            }
        }
    }

    @Override
    public HeaderLinePoint clone()
    {
        // begin and end bracket one session, so the projection clone and the getCloned lookup
        // share it; the finally block ends the session even if cloning throws.
        XCloneContext.cInstance.begin();
        try
        {
            HeaderLinePoint clone = (HeaderLinePoint) super.clone();
            // getAxis is called first so the lazily looked-up axis exists; the clone's axis is
            // then taken from the clone context after the projection has been cloned.
            if (getAxis() != null)
            {
                XCloneContext.cInstance.clone(getAxis().getProjection());
                clone.axis = (QInternalProjectionRowColumnAxis) XCloneContext.cInstance.getCloned(axis, false);
            }
            return clone;
        }
        finally
        {
            XCloneContext.cInstance.end();
        }
    }
}
