package com.sytalin.render.api.grid;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.awt.Point;
import java.awt.Rectangle;
import java.security.AccessController;

/**
 * An ICellRenderer is an ICellPainter with methods for getting preferred dimensions and tooltip text; by default it
 * takes the sizes of the rest of the chain and adds no tooltip.
 */
public interface ICellRenderer<C extends QCellContext> extends ICellPainter<C>
{
	/**
	 * Read once when the interface is initialised, from a system property inside a privileged
	 * block, with true passed as the default. Changing the property afterwards has no effect.
	 */
	public static final boolean cUseWrapping = AccessController
			.doPrivileged(Priv
					.getBooleanSystemProperty("com.sytalin.ui.internal.spreadsheet.renderer.ICellRenderer.PrefersWrapping",
							true));

	/**
	 * Returns the preferred width of the cell content to be drawn with the given context
	 */
	default int getPreferredWidth(C context, int baseWidth, QRenderContext<C> renderContext)
	{
		return renderContext.getPreferredWidth(context, baseWidth);
	}

	/**
	 * Returns the preferred height of the cell content to be drawn with the given context.
	 */
	default int getPreferredHeight(C context, int floorHeight, QRenderContext<C> renderContext)
	{
		return renderContext.getPreferredHeight(context, floorHeight);
	}

	/**
	 * Appends the tooltip text for the cell at the given point to the builder.
	 */
	default void getTooltipText(Point pt, StringBuilder builder, C context, Rectangle dirtyRect)
	{
	}
}
