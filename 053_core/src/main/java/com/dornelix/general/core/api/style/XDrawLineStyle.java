package com.dornelix.general.core.api.style;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.style.DrawLineStyle;

import java.awt.Color;
import java.awt.Stroke;

/**
 * A line style drawn with a Stroke. The derive methods give changed copies.
 */
public interface XDrawLineStyle extends XLineStyle
{
	IFactory<XDrawLineStyle> cFactory = GenericFactory.create( "XDrawLineStyle", DrawLineStyle.class ); //$NON-NLS-1$

	/**
	 * @return The stroke that draws the pattern at the thickness
	 */
	Stroke getLineStroke();

	XDrawLineStyle deriveLineStyle( Color inColor );

	XDrawLineStyle deriveLineStyle( int inThickness );

	XDrawLineStyle deriveLineStyle( LinePattern inPattern );
}
