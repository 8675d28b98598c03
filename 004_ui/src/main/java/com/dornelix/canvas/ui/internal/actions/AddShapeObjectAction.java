package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.internal.tools.ShapeTool;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

/**
 * A configurable action which causes a {@link ShapeTool} to be in effect
 * whenever it is performed.
 * 
 * 
 * 
 */
public class AddShapeObjectAction extends CanvasAddObjectToolAction {

	/**
	 * Creates a new {@link AddShapeObjectAction}
	 */
	public AddShapeObjectAction() {
	}
	
	/**
	 * Configures the shape associated with this action
	 * 
	 * @param shapeTypeId The ID of the {@link IShapeType} to be associated with this action
	 */
	public void setShapeId( String shapeTypeId ) {
		this.shapeId = shapeTypeId;
	}

	/**
	 * Settings key for the shape type ID of this action 
	 */
	public static final String cShapeIdKey = "shape";
	
	/**
	 * The ID of this action's shape type
	 */
	private String shapeId;
	
	/**
	 * Configures the shape action based on the proper property
	 */
	@Override
	public void setup( XAction action, Map<String, Object> settings) throws ConfigurationException {
		super.setup(action, settings);
		
		// An absent key leaves the current shapeId untouched, including a value given earlier
		// through setShapeId.
		if( settings.get( cShapeIdKey ) != null )
			shapeId = (String)settings.get(cShapeIdKey);
	}
	
	/**
	 * Creates the appropriate tool for this action
	 * 
	 * @param canvas The canvas UI on which the tool will operate
	 * @return A new shape entry tool
	 */
	@Override
	protected ITool createTool( XCanvasParentUI canvas ) {
		// The shape type is looked up by ID each time a tool is created, not once at setup.
		IShapeType type=  XShapeTypeRegistry.cInstance.getShapeType( shapeId);
		return new ShapeTool( canvas, type );
	}
	
	@Override
	protected boolean isMyTool(ITool tool) {
		// Exact class match, so ShapeTool subclasses are not claimed. shapeId must be set by this
		// point; a null shapeId throws NullPointerException when a ShapeTool is tested.
		if( tool != null && tool.getClass() == ShapeTool.class && shapeId.equals( ((ShapeTool)tool).getShapeType().getID()) ) return true;
		return false;
	}
	
}
