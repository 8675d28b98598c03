/*
 * Creates a text box from the "textBox" factory and shows it with a medium-dash outline while it
 * is being placed. A drop sets a fixed 90 by 30 size, and both drop and release clear the outline.
 * After the release, the box is opened for in-place text editing.
 */
package com.dornelix.canvas.ui.internal.tools;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.CanvasObjectFactoryRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractObjectCreationTool;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.event.MouseEvent;

/**
 * Tool to create text boxes.
 */
public class TextBoxTool extends AbstractObjectCreationTool {

    /**
     * The created text box.
     */
    private XShape shape;

    public TextBoxTool(XCanvasParentUI parent) {
        super(parent);
    }

    @Override
    protected XInternalCanvasObject createObject() {
        // Kept in a field so that drop and release can change the same object that was created.
        shape = (XShape) CanvasObjectFactoryRegistry.instance().getFactory("textBox").create(); //$NON-NLS-1$
        shape.setLinePattern(XLineStyle.LinePattern.cMediumDash);
        return (XInternalCanvasObject) shape;
    }

    @Override
    protected void drop(MouseEvent e) {
        shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
        // A dropped box always gets this fixed size, whatever the pointer did.
        shape.setObjectSize(new SubxDimension(90, 30));
        super.drop(e);
    }

    @Override
    protected String getOperationName() {
        return Messages.getString("TextBoxTool_UndoName"); //$NON-NLS-1$
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);

        // The outline is cleared here as well, so a box made without a drop also ends up with no
        // line.
        shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
        getCanvasComponent().beginEdit(shape, null);
    }
}
