package com.dornelix.canvas.ui.internal.tools;

import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.CanvasObjectFactoryRegistry;
import com.dornelix.canvas.core.iapi.XInternalShape;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractObjectCreationTool;
import com.dornelix.general.core.api.geom.SubxDimension;

import java.awt.event.MouseEvent;

/**
 * Tool to create shapes.
 */
public class ShapeTool extends AbstractObjectCreationTool {

    /**
     * A default shape size.
     */
    public static SubxDimension defaultSize = new SubxDimension(150, 100);

    /**
     * The shape type that we are using.
     */
    private IShapeType shapeType;

    /**
     * The time the shape was created.
     */
    private long timeStamp;

    public ShapeTool(XCanvasParentUI parent, IShapeType type) {
        super(parent);
        this.shapeType = type;
    }

    @Override
    protected XInternalShape createObject() {
        XInternalShape shape = (XInternalShape) CanvasObjectFactoryRegistry.instance().getFactory("shape").create(); //$NON-NLS-1$
        // Each shape gets its own copy of the type instead of the tool's instance.
        shape.setShapeType(shapeType.copy());
        // Creation time, read in commit to tell a quick click from a drag.
        timeStamp = System.currentTimeMillis();
        return shape;
    }

    /**
     * Access to the created shape object.
     */
    private XShape getShape() {
        return (XShape) canvasObject;
    }

    @Override
    protected void drop(MouseEvent e) {
        // A dropped shape always takes its type's default size.
        getShape().setObjectSize(getShape().getShapeType().getDefaultSize());
        super.drop(e);
    }

    @Override
    protected String getOperationName() {
        return Messages.getString("ShapeTool_UndoName"); //$NON-NLS-1$
    }

    /**
     * Return the ShapeType this instance creates.
     */
    public IShapeType getShapeType() {
        return shapeType;
    }

    @Override
    public void commit() {
        // fix up size for quick clicks.
        if ((System.currentTimeMillis() - timeStamp) < 200) {
            canvasObject.setObjectSize(getShape().getShapeType().getDefaultSize());
        }
        super.commit();
    }
}
