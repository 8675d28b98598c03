/*
 * Builds a palette tool button that offers one add-shape action for each registered shape type,
 * grouped by shape class. getActions sorts the shape classes, stores that order in classes and
 * creates a wrapped action for each type. Each action has a name, a tooltip and a 16x16 icon
 * painted from a sample shape. configure adds one palette group per class in the same order, sized
 * by that class's type count, so the groups line up with the flat action list. classes is set only
 * in getActions, so that must have run before configure's loop reads it.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.api.XShapeTypeRegistry.XShapeTypeClass;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.internal.actions.AddShapeObjectAction;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.PalettePopup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A tool button which pops up a palette of shapes, grouped by shape class.
 */
public class ShapeMenu extends ToolButton {
	
	private static final String cBasicShapeTypeId = "Basic";
	private List<XShapeTypeClass> classes;
	
	@Override
	public void configure( Map<String,Object> config, IActionContext context ) {
		super.configure(config, context);
		// Each group size must equal the number of actions added for that class in getActions;
		// both ask the registry for the same class's types.
		for ( final XShapeTypeClass shapeClass : classes ) {
			((PalettePopup)popup).addGroup(
					shapeClass.getLabel(), XShapeTypeRegistry.cInstance.getShapeTypes(shapeClass).size());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List<AbstractSwingContextAction<Boolean>> getActions( Map<String, Object> config, IActionContext context ) {
		classes = new ArrayList<XShapeTypeClass>(XShapeTypeRegistry.cInstance.getShapeTypeClasses());
		QuickSort.sort(classes, new Comparator<XShapeTypeClass>() {
			public int compare(XShapeTypeClass o1,
					XShapeTypeClass o2) {
				// The Basic id ranks before every other id, two Basic ids compare equal, and the
				// rest sort by label. Example: id Basic with labels Flow and Arrows gives Basic,
				// Arrows, Flow.
				if (o1.getId().equals(cBasicShapeTypeId)) {
					return o2.getId().equals(cBasicShapeTypeId) ? 0 : -1;
				}
				if (o2.getId().equals(cBasicShapeTypeId)) {
					return 1;
				}
				return o1.getLabel().compareTo(o2.getLabel());
			}
		});
		List<AbstractSwingContextAction<Boolean>> actions = CollectionUtilities.createArrayList();
		for (XShapeTypeClass shapeClass : classes) {
			// One sample shape per class is reused for every type's icon; its bounds and type are
			// set again on each pass.
			final XShape shape = (XShape) XShape.cFactory.create();
			for ( final IShapeType type : XShapeTypeRegistry.cInstance.getShapeTypes(shapeClass) ) {
				final String actionName = type.getName();
				// The tooltip is the localized pattern filled with the type name.
				final String tooltip = Printf.format(
						Messages.getString("ShapeToolButton_ShapeToolButtonLabelPattern"), //$NON-NLS-1$
						new Object[] { type.getName() });
				final AddShapeObjectAction action = new AddShapeObjectAction();
				action.setShapeId(type.getID());
				final AbstractSwingContextAction<Boolean> wrapper = ActionRegistry.instance().wrap(action);
				final BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(16,16,Transparency.TRANSLUCENT);
				final Graphics2D g = (Graphics2D) image.getGraphics();
				// The origin moves to the image centre (8,8) before painting; the background, when
				// the shape has one, is filled first, under the dark gray drawing of the type.
				g.translate(8, 8);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				((XInternalCanvasObject) shape).setObjectBounds(new SubxRectangle(1.0,1.0,14.0,14.0));
				shape.setShapeType(type);
				final SubxPaint background = shape.getBackgroundColor();
				if ( background != null ) {
					background.fill(g,shape.getObjectOutline());
				}
				g.setColor(Color.darkGray);
				type.paint(g);
				g.dispose();

				// The display name, tooltip, icon and context are set on the wrapper; the wrapped
				// action itself carries only the shape id.
				wrapper.setName(actionName);
				wrapper.setTooltip(tooltip);
				wrapper.setIcon(new ImageIcon(image));
				wrapper.setContext(context);
				actions.add(wrapper);
			}
		}
		return actions;
	}
	
}
