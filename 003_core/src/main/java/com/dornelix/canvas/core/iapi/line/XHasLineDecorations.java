/*
 * Property contract for objects whose lines carry decorations at the first and last points, each
 * with its own size. The four XProperty constants name these values for the property system, each
 * keyed by this interface, a string name and the value type. The getters declare
 * MultipleValueException. The Single subinterface redeclares them without that clause, so callers
 * holding one can read values directly.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.line.IHasDecorationSize;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface XHasLineDecorations extends IPropertyObject.Mutable
{

	/**
	 * The string passed here is the property name, and decorations are typed as
	 * ILinePointDecoration.
	 */
	XProperty<XHasLineDecorations,ILinePointDecoration> firstPointDecoration = XProperty.cFactory.create(XHasLineDecorations.class,
            "firstPointDecoration",ILinePointDecoration.class);
	XProperty<XHasLineDecorations,ILinePointDecoration> lastPointDecoration = XProperty.cFactory.create(XHasLineDecorations.class,
            "lastPointDecoration",ILinePointDecoration.class);

	/**
	 * Size properties carry the DecorationSize enum rather than a decoration object.
	 */
	XProperty<XHasLineDecorations,IHasDecorationSize.DecorationSize> firstPointDecorationSize = XProperty.cFactory.create(XHasLineDecorations.class,
            "firstPointDecorationSize",IHasDecorationSize.DecorationSize.class);
	XProperty<XHasLineDecorations,IHasDecorationSize.DecorationSize> lastPointDecorationSize = XProperty.cFactory.create(XHasLineDecorations.class,
            "lastPointDecorationSize",IHasDecorationSize.DecorationSize.class);

	/**
	 * Permission is asked separately for each decoration and each size, so a holder may allow one
	 * and refuse the other.
	 */
	boolean canSetFirstPointDecoration();

	boolean canSetFirstPointDecorationSize();

	boolean canSetLastPointDecoration();

	boolean canSetLastPointDecorationSize();

	IHasDecorationSize.DecorationSize getFirstPointDecorationSize()
			throws MultipleValueException;

	void setFirstPointDecorationSize(IHasDecorationSize.DecorationSize size);

	IHasDecorationSize.DecorationSize getLastPointDecorationSize()
			throws MultipleValueException;

	void setLastPointDecorationSize(IHasDecorationSize.DecorationSize size);

	ILinePointDecoration getFirstPointDecoration()
			throws MultipleValueException;

	void setFirstPointDecoration(ILinePointDecoration decoration);

	ILinePointDecoration getLastPointDecoration()
			throws MultipleValueException;

	void setLastPointDecoration(ILinePointDecoration decoration);

    /**
     * Narrows the four getters so they no longer declare MultipleValueException.
     */
    public interface Single extends XHasLineDecorations {
        IHasDecorationSize.DecorationSize getFirstPointDecorationSize();
        IHasDecorationSize.DecorationSize getLastPointDecorationSize();
        ILinePointDecoration getFirstPointDecoration();
        ILinePointDecoration getLastPointDecoration();
    }
}
