/*
 * Builds the pick list for a shape tool button. For each registered shape type it creates an
 * AddShapeObjectAction set to that type's ID, wraps it through the ActionRegistry, and gives the
 * wrapper a formatted label, a painted icon and the caller's context. Every icon comes from one
 * shared XShape prototype whose bounds and type are reset on each pass. The list follows the
 * registry's order, and ToolButton.configure takes its first element as the starting tool, so at
 * least one shape type must be registered.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.internal.actions.AddShapeObjectAction;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class ShapeToolButton extends ToolButton {

    @Override
    protected List<AbstractSwingContextAction<Boolean>> getActions(Map<String, Object> aProperties, IActionContext aContext)
    {
        List<AbstractSwingContextAction<Boolean>> result = CollectionUtilities.createArrayList();
        // One prototype serves every icon, and only its bounds and shape type change per
        // iteration, so each outline reflects the current type.
        XShape ret = (XShape)XShape.cFactory.create();
        for (IShapeType shape : XShapeTypeRegistry.cInstance.getAllEntries()) {
            // The localized pattern receives the shape's name as its only argument, and the result
            // serves as both name and tooltip.
            String name = Printf.format(Messages.getString("ShapeToolButton_ShapeToolButtonLabelPattern"), new Object[]{shape.getName()}); //$NON-NLS-1$

            AddShapeObjectAction action = new AddShapeObjectAction();
            action.setShapeId(shape.getID());
            AbstractSwingContextAction<Boolean> wrapper = ActionRegistry.instance().wrap(action);

            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = env.getDefaultScreenDevice();
            GraphicsConfiguration config = device.getDefaultConfiguration();
            // A 16x16 translucent image leaves every unpainted pixel transparent, so those areas
            // show the button behind them.
            BufferedImage image = config.createCompatibleImage(16, 16, Transparency.TRANSLUCENT);   
            Graphics2D g = (Graphics2D)image.getGraphics(); 
            g.translate(8, 8);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            ((XInternalCanvasObject)ret).setObjectBounds(new SubxRectangle(1.0, 1.0, 14.0, 14.0));
            ret.setShapeType(shape);
            g.setColor(Color.white);
            // The outline is filled first and then stroked, so the dark gray edge stays visible
            // over the white interior.
            g.fill(ret.getObjectOutline());
            g.setColor(Color.darkGray);
            g.draw(ret.getObjectOutline());
            g.dispose();
            wrapper.setName(name);
            wrapper.setTooltip(name);
            wrapper.setIcon(new ImageIcon(image));
            wrapper.setContext(aContext);
            result.add(wrapper);
        }
        return result;
     }
}
