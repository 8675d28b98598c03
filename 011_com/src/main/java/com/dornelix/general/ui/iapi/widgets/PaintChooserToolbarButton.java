package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A paint (color or gradient) chooser toolbar button specified via action.
 */
@SuppressWarnings("serial")
public class PaintChooserToolbarButton extends InspectorToolBarPulldownButton {
	/**
	 * Location of paint fill in original paint chooser Image as a relative offset. Providing the
	 * paintRect allows icon fill to be drawn correctly and gives inheriting classes as much
	 * flexibility as needed for customization.
	 */
	protected Rectangle paintRect;

	/**
	 * Constructor.
	 */
	public PaintChooserToolbarButton() {
		this( null );
	}

	/**
	 * Constructor. Creates a color chooser pop-up.
	 * 
	 * @param action
	 *            inspector action for this widget
	 */
	public PaintChooserToolbarButton( Action action ) {
		// The default popup chooses a Color with neither None nor gradients. configure replaces
		// it.
		this( action , PaintChooserPopup.createPopup( Color.class , null , false , false ) );
	}

	/**
	 * Constructor. Set the parameter popup menu to display when the widget is selected.
	 * 
	 * @param action
	 *            inspector action for this widget
	 * @param popupMenu a popup menu in the correct form
	 */
	public PaintChooserToolbarButton( Action action , JPopupMenu popupMenu ) {
		super( action , popupMenu );
		paintRect = Images.sColorPaintRect;
	}

	/**
	 * Configure the widget based on the registered context menu action's configuration.
	 * 
	 * @param configuration configuration Map
	 * @param actionContext the action context
	 */
	@Override
	public void configure( Map<String , Object> configuration , IActionContext actionContext ) {
		super.configure( configuration , actionContext );

		// Read and cache action configuration data
		boolean allowNone = "true".equals( configuration.get( "allowNone" ) );
		boolean allowGradient = "true".equals( configuration.get( "allowGradient" ) );

		Class<?> valueType;
		try {
			// The "class" entry names the value type, loaded through this class's loader. A name
			// that cannot be found is rethrown unchecked.
			valueType = this.getClass().getClassLoader().loadClass( (String) configuration
					.get( "class" ) );
		}
		catch ( ClassNotFoundException e ) {
			throw new RuntimeException( e ); // System wide error
		}

		// Construct popup chooser
		popup = PaintChooserPopup.createPopup( valueType , this , allowNone , allowGradient );
	}

	/**
	 * Retrieves the current paint value from action set on the button, stored under the
	 * LastSetValue property.
	 * 
	 * @return the current paint value.
	 */
	protected Paint getLastPaint() {
		// The action must store a Paint, or null, under LastSetValue.
		return (Paint) getAction().getValue( "LastSetValue" );
	}

	/**
	 * Obtain the paint fill rectangle that indicates the last set paint value.
	 * 
	 * @return rectangle for paint fill
	 */
	public Rectangle getColorPaintRect() {
		return paintRect;
	}

	/**
	 * When the LastSetValue property changes, the button's icon is updated with the icon
	 * specified as SmallIcon in the action.
	 */
	@Override
	public void propertyChange( PropertyChangeEvent event ) {
		super.propertyChange( event );

		if ( "LastSetValue".equals( event.getPropertyName() ) ) {
			// The icon is refreshed only when the value really changes. The icon itself comes from
			// the action's SmallIcon.
			if ( !ObjectUtilities.equals( event.getOldValue() , event.getNewValue() ) ) {
				setIcon( (Icon) getAction().getValue( "SmallIcon" ) );
			}
		}
	}

	/**
	 * Sets the position relative to source image where color swatched is drawn to.
	 * 
	 * @param paintRect
	 *            location for paint fill
	 */
	public void setColorPaintRect( Rectangle paintRect ) {
		this.paintRect = paintRect;
		// Moving the fill rectangle changes the drawn icon, so the action's icon is reapplied at
		// once.
		setIcon( (Icon) getAction().getValue( "SmallIcon" ) );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Creates a new Icon representation of the property value by painting the value on top of this
	 * button's default icon.
	 * 
	 * @return icon or null if invalid
	 */
	@Override
	protected Icon createDefaultIcon() {
		return makeDefaultIcon();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Creates a new Icon representation of the property value by painting the value on top of this
	 * button's default icon.
	 * 
	 * @return icon or null if invalid
	 */
	@Override
	protected Icon makeDefaultIcon() {
		// With a zero width or height there is nothing to draw, so no icon is returned.
		if ( ( totalX == 0 ) || ( totalY == 0 ) ) {
			return null;
		}

		BufferedImage image = newBufferedImage( totalX , totalY );
		Graphics imageGraphics = image.getGraphics();

		imageGraphics.drawImage( sourceIconImage , iconX , iconY , null );
		imageGraphics.drawImage( getWedgeImage() , wedgeX , getIconHeightShim() + 1 , null );

		Paint lastPaint = getLastPaint();
		if ( lastPaint != null ) {
			SubxPaint paintValue = PaintUtilities.convert( lastPaint );
			// Paint fill (color or gradient)
			Graphics2D imageGraphics2D = (Graphics2D) imageGraphics.create();
			try {
				// Src replaces the pixels inside the rectangle instead of blending, so a
				// translucent paint shows its own alpha rather than the base icon beneath it.
				imageGraphics2D.setComposite( AlphaComposite.Src );
				fillPaintRect( imageGraphics2D , iconX , iconY , paintValue );
			}
			finally {
				imageGraphics2D.dispose();
			}
		}
		imageGraphics.dispose();

		return new ImageIcon( image );
	}

	/**
	 * Fills 'paintRect' rectangle with the provided paint.
	 * 
	 * @param g2d
	 *            to fill the rect to
	 * @param iconX
	 *            offset used to draw the position of paint swatch relative to icon
	 * @param iconY
	 *            offset used to draw the position of paint swatch relative to icon
	 * @param paint
	 *            paint to fill the swatch with.
	 */
	protected void fillPaintRect( Graphics2D g2d , int iconX , int iconY , SubxPaint paint ) {
		if ( paintRect != null ) {
			// paintRect is relative to the icon, so it is shifted by the icon's offset. For
			// example, rect (2,10,12,4) with the icon at (3,0) fills (5,10,12,4).
			paint.fill( g2d , new Rectangle( paintRect.x + iconX , paintRect.y + iconY ,
					paintRect.width , paintRect.height ) );
		}
	}

	/**
	 * Returns the value stored under LastSetValue, or null if not found.
	 * 
	 * @return value or null
	 */
	@Override
	public Paint getValue() {
		// The value is always read from the action, never held by the button.
		return getLastPaint();
	}

	/**
	 * Do not change anything, as Action value controls the appearance.
	 */
	@Override
	public void setValue( Object value ) {
		// do nothing
	}
}
