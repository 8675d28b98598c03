package com.dornelix.canvas.render.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.ui.iapi.swing.BackgroundImageRenderer;
import com.dornelix.render.api.IRenderSelection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Renders a component canvas object (one a component wrapper shows on screen): its background,
 * then its component through renderComponent, which by default calls defaultRenderComponent.
 * Subclasses draw the component in one of the two.
 */
public class BasicComponentWrapperRenderer implements ICanvasObjectRenderer
{
	/**
	 * The selection the rendering shows, if any.
	 */
	protected IRenderSelection selection;

	public void setSelection( final IRenderSelection selection )
	{
		this.selection = selection;
	}

	public void render( final Graphics2D graphics, final XCanvasObject object, final XAnonymousPropertyStore renderProperties )
	{
		final XComponentModelCanvasObject component = (XComponentModelCanvasObject) object;
		final Graphics2D g = (Graphics2D) graphics.create();
		try
		{
			paintBackground( g, component );
			renderComponent( g, component, renderProperties );
		}
		finally
		{
			g.dispose();
		}
	}

	/**
	 * Whether this renderer draws the component completely, so it can stand in for the live one.
	 */
	public boolean canRenderComponent()
	{
		return false;
	}

	/**
	 * Fills the object bounds with its background paint.
	 */
	protected void paintBackground( final Graphics2D g, final XComponentModelCanvasObject object )
	{
		final SubxPaint background = object.getBackgroundColor();
		if( background != null )
			background.fill( g, object.getObjectBounds() );
	}

	/**
	 * Draws the background image of the source inside the shape, placed within the bounds.
	 */
	protected void paintBackgroundImage( final Graphics2D g, final Shape shape, final IHasBackgroundImage.Single imageSource, final Rectangle bounds )
	{
		BackgroundImageRenderer.renderBackgroundImage( imageSource, g, bounds, shape );
	}

	protected void renderComponent( final Graphics2D g, final XComponentModelCanvasObject object, final XAnonymousPropertyStore renderProperties )
	{
		defaultRenderComponent( g, object );
	}

	/**
	 * Without a drawing of its own, the object shows as the outline of its bounds.
	 */
	public void defaultRenderComponent( final Graphics2D g, final XComponentModelCanvasObject object )
	{
		final Rectangle2D bounds = object.getObjectBounds();
		g.setColor( Color.GRAY );
		g.draw( new Rectangle2D.Double( bounds.getX(), bounds.getY(), bounds.getWidth() - 1, bounds.getHeight() - 1 ) );
	}
}
