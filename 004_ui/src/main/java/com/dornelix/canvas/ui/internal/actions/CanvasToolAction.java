package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Collection;

/**
 * Selects a tool to run.
 *
 */
public abstract class CanvasToolAction extends AbstractTypedInspectorAction<XCanvasParentUI, Boolean> {

	/**
	 * Constructor.
	 */
	protected CanvasToolAction() {
		super(XCanvasParentUI.class);
	}

	/**
	 * @see AbstractTypedInspectorAction#getValue(Object)
	 */
	@Override
	protected Boolean getValue(XCanvasParentUI element) {
		
		if(element != null) {
			XCanvasComponent component = element.getCanvasComponent();
			// True when the active tool is of this action's kind, so the tool's toggle shows as
			// selected.
			return isMyTool(component.getCurrentTool());	
		} else {
			// With no target the value is null rather than false.
			return null;
		}
	}

	/**
	 * @see AbstractTypedInspectorAction#isEnabled(Object)
	 */
	@Override
	protected boolean isEnabled(XCanvasParentUI element) {
		XCanvasComponent component = element.getCanvasComponent();
		// Enabling is delegated to canUseTool, so subclasses can narrow where their tool applies.
		return canUseTool(component);
	}

	/**
	 * @see AbstractTypedInspectorAction#setValue(Object, Object)
	 */
	@Override
	protected void setValue(XCanvasParentUI element, Boolean value) {
		// The Boolean is ignored. Choosing the item installs a freshly created tool even when
		// false is passed.
		setTool(element);
	}

	/**
	 * Sets the current tool on the canvas.
	 * @param target the target canvas.
	 */
	protected void setTool(XCanvasParentUI target) {
		ITool tool = createTool(target);
		// The second argument says whether the tool current before this call is already of this
		// action's kind.
		target.getCanvasComponent().setCurrentTool(tool, isMyTool(target.getCanvasComponent().getCurrentTool()));		
	}

	/**
	 * Create a tool for the given canvas.
	 * @param target the canvas.
	 * @return a new instance of the desired tool.
	 */
	protected abstract ITool createTool(XCanvasParentUI target);

	/**
	 * Indicates if the passed tool is mine.
	 * @param current the current tool.
	 * @return true if the tool is mine.
	 */
	protected abstract boolean isMyTool(ITool current);

	/**
	 * Returns the possible values.
	 * @see AbstractTypedInspectorAction#getPossibleValues(IActionContext)
	 */
	@Override
	public Collection<Boolean> getPossibleValues(IActionContext context) {
		return super.getPossibleValues(context);
	}

	/**
	 * Does not run in a transaction.
	 */
	public boolean runInTransaction() {
		// Switching tools is kept out of the undo transaction.
		return false; 
	}

	/**
	 * Run synchronous. 
	 */
	public boolean runSynchronously() {
		// Synchronous, so the new tool is installed before the action returns.
		return true;
	}

	/**
	 * Indicates if the given tool can be used in the given component.
	 * @param cc the canvas.
	 * @return true if the tool makes sense in this situation.
	 */
	protected boolean canUseTool(XCanvasComponent cc) {
		// Tools are available only in canvas layout mode on a canvas that exists and can be laid
		// out. The null check comes first, so canLayout never runs on a null canvas.
		if(cc.getCanvas() != null && cc.getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout && cc.getCanvas().canLayout()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Action for selector & layout tool. 
	 */
	static public class SelectorAction extends CanvasToolAction {

		/**
		 * Create the selector tool.
		 * @see CanvasToolAction#createTool(XCanvasParentUI)
		 */
		@Override
		protected ITool createTool(XCanvasParentUI canvas) {
			// Each call builds a new selector tool bound to the given canvas.
			return new SelectorAndLayoutTool(canvas);
		}

		/**
		 * Indicates if passed tool is a selector tool.
		 * @see CanvasToolAction#isMyTool(ITool)
		 */
		@Override
		protected boolean isMyTool(ITool tool) {
			// instanceof is already false for null. Subclasses of SelectorAndLayoutTool also count
			// as this action's tool.
			if(tool != null && tool instanceof SelectorAndLayoutTool) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Can use a selector only in canvas layout mode when the canvas can be laid out.
		 * @see CanvasToolAction#canUseTool(XCanvasComponent)
		 */
		@Override
		protected boolean canUseTool(XCanvasComponent cc) {
			if(cc.getCanvas() != null && cc.getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout && cc.getCanvas().canLayout()) {
				return true;
			} else {
				return false;
			}
		}
	}
}
