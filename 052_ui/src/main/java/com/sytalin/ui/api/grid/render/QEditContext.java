package com.sytalin.ui.api.grid.render;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * The EditContext is property provider for ICellEditor instances to glean information regarding the
 * ICellEditor's context that might be favourable for managing the editor UI.
 */
public interface QEditContext
{
	/**
	 * The name of the editing operation.
	 * 
	 * @return The name of the editing operation.
	 */
	String getCurrentEditingName();

	/**
	 * @return The current pending operation value
	 */
	Object getCurrentEditingValue();

	/**
	 * Mutates the current editing value.
	 * 
	 * @param value the updated current editing value
	 */
	void setCurrentEditingValue(Object value);

	/**
	 * Performs the given operation on the model.
	 * 
	 * @param operationName operation name to be used for Undo/Redo purposes
	 * @param operation the operation to change the model
	 */
	public <T> void performOperation(String operationName, IOperation<Void> operation);

	/**
	 * Assign the given property with the given value.
	 */
	public <T> void setProperty(XAnonymousProperty<T> property, T value);

	/** Informs the context that editing has ended */
	public void didEndEdit(boolean clearFilters);

	/**
	 * implementation hook to retrieve the component that is used for editing
	 * @return the editing component
	 */
	Component getComponent();

	/**
	 * @return bounds on the editing area.
	 */
	Rectangle getTargetBounds();
}
