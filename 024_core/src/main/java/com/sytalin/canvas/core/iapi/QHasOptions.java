/*
 * Notifier exposing a list of option values. Its Listener adds an optionsChanged callback to the
 * mutable-property listener.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;

import java.util.List;

public interface QHasOptions extends INotifier {

    public interface Listener extends IPropertyObject.Mutable.Listener {
        public void optionsChanged(QHasOptions sender);
        
    }
    
    /**
     * May throw MultipleValueException; QComboBox redeclares it without the throws clause.
     */
    List<QValue> getOptions() throws MultipleValueException;
    
}
