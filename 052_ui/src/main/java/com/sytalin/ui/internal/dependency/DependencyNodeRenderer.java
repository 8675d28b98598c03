/*
 * Draws each dependency box: a black border, for the target an inner fill and second border, its
 * wrapped text centred with a 2-pixel inset, and the input-cell flag on input cells, then hands
 * the contents to the render context's own painters. Height follows the wrapped text; width is
 * left to the caller. The renderer holds no state, so copy just makes a new one.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.dependency.QDependencyNodeContext;
import com.sytalin.render.internal.InputCellPreferences;
import com.dornelix.render.iapi.RenderUtilities;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class DependencyNodeRenderer implements ICellRenderer<QDependencyNodeContext>
{
    public int getPreferredWidth( QDependencyNodeContext cellContext, int height, QRenderContext<QDependencyNodeContext> context )
    {
        // Zero, as boxes take their width from the caller, which then asks for the height at that
        // width.
        return 0;
    }

    public int getPreferredHeight( QDependencyNodeContext cellContext, int width, QRenderContext<QDependencyNodeContext> context )
    {
        String name = cellContext.getStringValue();
        Font font = FontUtilities.getFont( cellContext.getFormat() );
        // The 4 matches the 2-pixel inset on each side in paintContents: at width 100 the text
        // wraps in 96, and a 30-pixel text height gives 34.
        return SubxPlainTextCell.getHeight( context.getGraphics(), name, font, width - 4 ) + 4;
    }

    public void getTooltipText( Point p, StringBuilder text, QDependencyNodeContext cellContext, Rectangle cellBounds )
    {
    }

    public void paintBackground( Graphics g, Rectangle rect, QDependencyNodeContext cellContext, QRenderContext<QDependencyNodeContext> context )
    {
        g.setFont( FontUtilities.getFont( cellContext.getFormat() ) );
        g.setColor( Color.black );
        g.drawRect( rect.x, rect.y, rect.width, rect.height );
        // Only the target is selected; its fill comes from the input-cell background preference
        // when that is enabled, else from its format's background, and an inner border is then
        // drawn one pixel inside the outer one.
        if( cellContext.isSelected() )
        {
            if( InputCellPreferences.getPreferences().isUseBackgroundColor() )
            {
                g.setColor( InputCellPreferences.getPreferences().getBackgroundColor() );
                g.fillRect( rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2 );
            }
            else
            {
                cellContext.getFormat().getBackgroundColor().fill( (Graphics2D)g, new SubxRectangle( rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2 ) );
            }
            g.setColor( Color.black );
            g.drawRect( rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2 );
        }
    }

    public void paintContents( Graphics g, Rectangle rect, QDependencyNodeContext cellContext, QRenderContext<QDependencyNodeContext> context )
    {
        Font font = FontUtilities.getFont( cellContext.getFormat() );
        g.setFont( font );
        g.setColor( Color.black );
        String name = cellContext.getStringValue();
        SubxPlainTextCell.renderText( g, name, font, new Rectangle( rect.x + 2, rect.y + 2, rect.width - 4, rect.height - 4 ), Alignment.HorizontalAlignment.Center, Alignment.VerticalAlignment.Middle );
        // Input cells get the flag of the input-cell preferences (none at location NONE).
        if( cellContext.isInputCell() )
        {
            RenderUtilities.renderFlag( g, rect, InputCellPreferences.getPreferences().getIconColor(), InputCellPreferences.getPreferences().getLocation(), context.getScale() );
        }
        // The render context's own painters run after the text and flag, so they draw on top of
        // them.
        context.paintContents( g, rect, cellContext );
    }

    @Override
    public ICellPainter<QDependencyNodeContext> copy()
    {
        return new DependencyNodeRenderer();
    }
}
