/*
 * Defines the internal shape contract: a text-bearing canvas object that exposes its line style,
 * paints itself onto a Graphics2D, and has a shared factory tied to the internal Shape class.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.GenericCanvasObjectFactory;
import com.dornelix.canvas.core.api.ICanvasObjectFactory;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.general.core.api.style.XLineStyle;

import java.awt.Graphics2D;

public interface XInternalShape extends XShape, XInternalTextObject {

	/**
	 * Shared factory built from the key "shape" and the internal Shape class.
	 */
	public final static ICanvasObjectFactory<XInternalShape> cFactory =
		new GenericCanvasObjectFactory<XInternalShape>("shape", Shape.class );
	
	
	public XLineStyle getLineStyle();
	
	public void paint( Graphics2D g2d );
}
