package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.dornelix.canvas.core.iapi.ComponentModelCanvasObject;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.property.XBinding;

/**
 * Base class for canvas widgets. A clone receives a clone of the widget's binding.
 *
 */
public abstract class AbstractCanvasWidget extends ComponentModelCanvasObject implements QCanvasWidget {

	/** The Slice of the Format pane's Binding category, kept in the object's property store, which is saved with it */
	public boolean isSlicing() {
		return get(slicing, false);
	}

	public boolean canSetSlicing() {
		return canLayout();
	}

	public void setSlicing(boolean value) {
		set(this, slicing, value, false);
	}

    @Override
	public AbstractCanvasWidget clone() {
        // begin and end bracket the whole clone so the widget and its binding are cloned in one
        // context; end runs in finally so a failure never leaves it open.
        XCloneContext.cInstance.begin();
        try {
            AbstractCanvasWidget clone = (AbstractCanvasWidget)XCloneContext.cInstance.clone(this, (AbstractCanvasWidget)super.clone());
            
            final IHasBindingSource.Single bound = AdaptableUtilities.getInterface(this, IHasBindingSource.Single.class);

            // A widget with no binding source, or no binding set, is cloned without one.
            if (bound != null && bound.getBinding() != null) {
                // bind clones
                XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> binding = (XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?>)XCloneContext.cInstance.clone(bound.getBinding());
                
                // The clone gets its own copy of the binding instead of sharing the original's.
                clone.set(XBinding.cBindingProperty, binding);
            }
            
            return clone;
        }
        finally {
            XCloneContext.cInstance.end();
        }

	}

}
