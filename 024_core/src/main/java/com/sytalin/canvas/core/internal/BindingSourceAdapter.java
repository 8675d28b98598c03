/*
 * Adapts canvas widgets into a single binding-source view. adapt finds the canvas binding whose
 * target is the widget and wraps the widget and that binding in a BoundWidget. getAllInterfaces
 * advertises IHasBindingSource for widgets. Through setSource, BoundWidget creates, retargets or
 * removes that binding, and it forwards listener registration to the widget.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Set;

public class BindingSourceAdapter implements IAdapter {

    public <T> T adapt(Object object, Class<T> adapterType) {
        // The isAssignableFrom check accepts a request for Single or any supertype of it, such as
        // IHasBindingSource; any other object or type yields null.
        if (object instanceof QCanvasWidget && adapterType.isAssignableFrom(IHasBindingSource.Single.class)) {
            QCanvasWidget widget = (QCanvasWidget) object;

            XBinding<?, ?, ?, ?> bind = null;
            // search for the binding that points to this widget
            if (widget.getCanvas() != null) {
                // Targets are compared by identity, and the loop never breaks, so when several
                // bindings target the widget the last one found wins.
                for (XBinding<?, ?, ?, ?> b: ((XInternalCanvas)widget.getCanvas()).getBindings().getBindings()) {
                    if (b.getTarget() == widget) {
                        bind = b;
                    }
                }
            }

            // bind stays null when the widget has no canvas or nothing targets it, so the wrapper
            // starts unbound.
            XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> binding = ObjectUtilities.cast(bind);
            return adapterType.cast(new BoundWidget(widget, binding));
        }
        return null;
    }
    
    public Set<Class<?>> getAllInterfaces(Object object) {
        Set<Class<?>> set = CollectionUtilities.createHashSet();
        if (object instanceof QCanvasWidget) {
            set.add(IHasBindingSource.class);
        }
        return set;
    }
    
    
    public class BoundWidget implements IHasBindingSource.Single {
        
        private QCanvasWidget wrapped;
        private XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> binding;

        public BoundWidget(QCanvasWidget widget, XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> binding) {
            super();
            this.wrapped = widget;
            this.binding = binding;
        }


        @Override
        public boolean canSetSource(IPropertyObject.Mutable source) {
            // we want to be able to bind
            if (this.wrapped.getCanvas() != null && this.wrapped.getCanvas().canLayout()) {
                return  true;
            } 
            return false;
        }

        @Override
        public IPropertyObject.Mutable getSource() {
            return binding == null? null: binding.getSource();
        }

        @Override
        public void setSource(IPropertyObject.Mutable source) {
            if (binding == null) {
                if (source != null) {
                    // The source must be a QInternalNodeCoordinate, or the cast throws
                    // ClassCastException; this links its value property to the widget's value
                    // property.
                    this.binding = ObjectUtilities.cast(((XInternalCanvas)wrapped.getCanvas()).getBindings().bind((QInternalNodeCoordinate)source, QHasValue.value, wrapped, QCanvasWidget.value));       
                } 
            } else  {
                if (source == null) {
                    binding.unbind();
                    // Clearing the field makes the next non-null source create a fresh binding
                    // instead of reusing the unbound one.
                    binding = null;
                } else {
                    // A non-null source retargets the existing binding rather than creating a new
                    // one.
                    binding.setSource(source);
                }
            }
        }


        public boolean addListener(IListener listener) {
            return this.wrapped.addListener(listener);
        }

        public boolean removeListener(IListener listener) {
            return this.wrapped.removeListener(listener);
        }

        @Override
        public XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> getBinding() {
            return this.binding;
        }
    }

}
