/*
 * Paints grid category cells and adds a key icon and a tooltip for categories that expose
 * QPrimaryKeyCategory. Background painting, contents painting and sizing otherwise defer to the
 * render context. The size methods reserve room for the icon so that painted cells fit it, and
 * because the renderer holds no per-instance state, copy() returns a fresh instance.
 */
package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.core.iapi.Printf;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;

/**
 * Primary key renderer.
 */
public class PrimaryKeyCategoryRenderer implements ICellRenderer< QCategoryContext> {
	
	/**
	 * Loaded once and shared by every renderer instance, using the image class of the internal
	 * actions package.
	 */
	private static Icon	keyIcon	= com.sytalin.datalink.ui.internal.actions.Images.instance().getIcon( "Purple_Key_14.png" ); //$NON-NLS-1$

	@Override
	public void paintBackground( Graphics graphics, Rectangle rect, QCategoryContext cellContext, QRenderContext<QCategoryContext> context ) {
		context.paintBackground( graphics, rect, cellContext );
	}
	
	@Override
	public void paintContents( Graphics graphics, Rectangle rect, QCategoryContext cellContext, QRenderContext<QCategoryContext> context ) {
		QPrimaryKeyCategory cat = cellContext.getCategory().getInterface( QPrimaryKeyCategory.class );
		if ( cat != null ) {
			// Right-aligns the icon: with rect.x 10, width 100 and a 14-pixel icon, x is 96. A
			// linked category shifts it 12 further left, to 84, clamped at 0.
			int x = rect.x + rect.width - keyIcon.getIconWidth();
			if ( cellContext.getCategory().isLinked() ) {
				x = Math.max( 0, x - 12 );
			}
			int y = rect.y;
			keyIcon.paintIcon( context.getComponent(), graphics, x, y );
		}
		// The default contents are painted after the icon, so they draw over it where the two
		// overlap.
		context.paintContents( graphics, rect, cellContext );
	}

	@Override
	public ICellPainter< QCategoryContext> copy() {
		return new PrimaryKeyCategoryRenderer();
	}
	
	@Override
	public int getPreferredWidth( QCategoryContext cellContext, int height, QRenderContext<QCategoryContext> context ) {
		int w = 0;
		QPrimaryKeyCategory cat = cellContext.getCategory().getInterface( QPrimaryKeyCategory.class );
		if ( cat != null ) {
			// The icon's width is added to the context's width so that the text and the key both
			// fit.
			w = keyIcon.getIconWidth();
		}
		return context.getPreferredWidth( cellContext, height ) + w;
	}

	@Override
	public int getPreferredHeight( QCategoryContext cellContext, int width, QRenderContext<QCategoryContext> context ) {
		int h = 0;
		QPrimaryKeyCategory cat = cellContext.getCategory().getInterface( QPrimaryKeyCategory.class );
		if ( cat != null ) {
			// Reserves the icon height plus 3 pixels, taking the larger of the two: a 14-pixel
			// icon gives 17, so a context height of 20 stays 20.
			h = keyIcon.getIconHeight() + 3;
		}
		return Math.max( context.getPreferredHeight( cellContext, width ), h );
	}
	
	@Override
	public void getTooltipText(Point p, StringBuilder text, QCategoryContext cellContext, Rectangle cellBounds) {
		QPrimaryKeyCategory cat = cellContext.getCategory().getInterface( QPrimaryKeyCategory.class );
		if ( cat != null ) {
			QMatrix targetMatrix = cat.getTargetMatrix();
			List<String> key = cat.getPrimaryKeyColumnNames();
			// When the key targets a matrix, the tooltip names that matrix as well as the key
			// columns; otherwise only the columns are listed.
			if ( targetMatrix != null ) {
				text.append( Printf.format( Messages.getString( "PrimaryKeyCategoryRenderer_PrimaryKeyTooltipWithMatrix" ), targetMatrix.getName(), key )); //$NON-NLS-1$
			} else {
				text.append( Printf.format( Messages.getString( "PrimaryKeyCategoryRenderer_PrimaryKeyTooltip" ), key )); //$NON-NLS-1$
			}
		}
	}
}
