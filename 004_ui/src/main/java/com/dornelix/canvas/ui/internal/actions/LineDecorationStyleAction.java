/*
 * Lets the inspector pick the decoration shape drawn at one end of a line. Values travel as
 * factories: getValue maps the current decoration back to its factory through
 * LinePointDecorationRegistry, the registry's entries form the choices, and setValue builds a
 * decoration from the chosen factory. As in the size action, the "line-start" entry read in setup
 * decides whether the first or last point is used.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.LinePointDecorationFactory;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.canvas.core.iapi.line.XHasLineDecorations;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Collection;
import java.util.Map;

/**
 * Sets or gets the line decoration style for lines drawn on the canvas.
 */
public class LineDecorationStyleAction extends AbstractTypedInspectorAction<XHasLineDecorations, IFactory<ILinePointDecoration>> {

	/**
	 * True if this action applies to the start point of the line.
	 */
	boolean start;

	/**
	 * Constructor.
	 */
	public LineDecorationStyleAction() {
		super(XHasLineDecorations.class);
	}

	/**
	 * @see AbstractTypedInspectorAction#setup(XAction, Map)
	 */
	@Override
	public void setup(XAction action, Map<String, Object> initContext) throws ConfigurationException {
		super.setup(action, initContext);
		// The flag is read once here and every later branch uses it, so the end an action works on
		// is fixed after setup.
		start = ObjectUtilities.getBooleanValue(initContext.get("line-start")); //$NON-NLS-1$
	}
	
	/**
	 * @see AbstractTypedInspectorAction#getValue(Object)
	 */
	@Override
	protected IFactory<ILinePointDecoration> getValue(XHasLineDecorations target) {
		// The registry lookup yields a LinePointDecorationFactory, which is cast to the raw
		// IFactory type on return to fit the generic signature.
		LinePointDecorationFactory result = null;
		if(target != null) {
			if(start) {
				try {
					ILinePointDecoration decoration = target.getFirstPointDecoration();
					result = LinePointDecorationRegistry.instance().getFactory(decoration);
				} catch (MultipleValueException e) {
					result = null;
				}
			} else {
				try {
					ILinePointDecoration decoration = target.getLastPointDecoration();
					result =LinePointDecorationRegistry.instance().getFactory(decoration);
				} catch (MultipleValueException e) {
					result = null;
				}				
			}
		}
		
		return (IFactory) result;
	}

	/**
	 * @see AbstractTypedInspectorAction#setValue(Object, Object)
	 */
	@Override
	protected void setValue(XHasLineDecorations target, IFactory<ILinePointDecoration> value) {
		// The chosen factory builds the decoration object that the target receives. The value is
		// dereferenced here, so it must not be null.
		ILinePointDecoration decoration = value.create();			
		if(start) {
			target.setFirstPointDecoration(decoration);
		} else {
			target.setLastPointDecoration(decoration);
		}
	}

	/**
	 * @see AbstractTypedInspectorAction#getPossibleValues(IActionContext)
	 */
	public Collection<IFactory<ILinePointDecoration>> getPossibleValues(IActionContext context) {
		// getValue uses this same registry, so it returns the factory for the current decoration.
		return LinePointDecorationRegistry.instance().getAllEntries();
	}

	/**
	 * @see AbstractTypedInspectorAction#isEnabled(Object)
	 */
	@Override
	protected boolean isEnabled(XHasLineDecorations target) {
		if(start) {
			return target.canSetFirstPointDecoration();
		} else {
			return target.canSetLastPointDecoration();
		}
	}	
}
