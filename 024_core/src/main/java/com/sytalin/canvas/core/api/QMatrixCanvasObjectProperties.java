/*
 * Declares the scrollable and matrixName properties of matrix canvas objects in layered views. The
 * base declares getters that may throw MultipleValueException. Single adds plain getters, Mutable
 * adds setters, and SingleMutable combines the two and is what QMatrixCanvasObject extends.
 */
package com.sytalin.canvas.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Properties of matrix based canvas objects.
 * 
 */
@SuppressWarnings("nls")
public interface QMatrixCanvasObjectProperties extends IPropertyObject {
	public interface Single extends QMatrixCanvasObjectProperties, IPropertyObject.Single {

		boolean isScrollable();

		String getMatrixName();
	}

	public interface Mutable extends QMatrixCanvasObjectProperties, IPropertyObject.Mutable {

		boolean canSetScrollable();

		void setScrollable(boolean inScrollable);
	}

	public interface SingleMutable extends Single, Mutable {

	}

	XProperty<QMatrixCanvasObject, Boolean> scrollable = XProperty.cFactory
			.create(QMatrixCanvasObject.class, "scrollable", Boolean.class);
	XProperty<QMatrixCanvasObject, String> matrixName = XProperty.cFactory
			.create(QMatrixCanvasObject.class, "matrixName", String.class);

	/**
	 * Callers holding only the base type must handle MultipleValueException, because Single
	 * redeclares these getters without it.
	 */
	boolean isScrollable() throws MultipleValueException;

	String getMatrixName() throws MultipleValueException;
}
