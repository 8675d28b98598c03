/*
 * Paints category header tiles and sizes them. Preferred width and height come from the font
 * metrics of the cell's format plus the tile padding constants. Each sizing, background and
 * contents pass ends by handing over to the render context, which adds its own share or paints on
 * top. The background is a rounded or square fill in the format's background paint, switched to a
 * selection paint when the context reports selection. The contents are an optional link icon at
 * the right edge and the category name, shortened with an ellipsis when it does not fit. Tooltips
 * list linked matrices as HTML links sorted by name, or show a long name in full.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.NameComparator;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders the value of a {@link com.sytalin.engine.api.QCategory value} using the
 * font, foreground and background colors specified in the QFormat of the cell context currently
 * being rendered. This renderer also takes care of selection rendering.
 * To determine when a cell is selected, it is sufficient to check whether {@link QCategoryContext#isSelected()} returns true.
 *
 * @see com.sytalin.ui.internal.spreadsheet.CategoryRenderContext
 * @see QFormat
 */
public class CategoryRenderer implements ICellRenderer<QCategoryContext> {

	public CategoryRenderer()
	{
		// nothing to do
	}

	/**
	 * Width is the text width, plus the icon and right padding when linked, raised to the minimum
	 * text width, then plus left and right padding and whatever the context adds. A short name
	 * therefore still yields at least the minimum text width plus both paddings.
	 */
	public int getPreferredWidth( QCategoryContext cellContext, int fieldSize, QRenderContext<QCategoryContext> rc ) {
		QFormat.Single fmt = cellContext.getFormat();
		Font f = FontUtilities.getFont(fmt);

		Graphics g = rc.getGraphics();
		FontMetrics fm = g.getFontMetrics(f);

		int width = fm.stringWidth(cellContext.getStringValue());
		if ( cellContext.isLinked() ) {
			// The room reserved here for a linked tile matches what paintContents subtracts from
			// the text width for the icon.
			width = width + Images.cLinkIcon.getIconWidth() + AbstractCategoryTileComponent.cRightPadding;
		}

		if ( width < AbstractCategoryTileComponent.cMinimumTextWidth ) {
			width = AbstractCategoryTileComponent.cMinimumTextWidth;
		}

		width += AbstractCategoryTileComponent.cLeftPadding + AbstractCategoryTileComponent.cRightPadding;

		return width + rc.getPreferredWidth(cellContext, fieldSize);
	}

	public int getPreferredHeight( QCategoryContext cellContext, int fieldSize, QRenderContext<QCategoryContext> rc ) {
		QFormat.Single fmt = cellContext.getFormat();
		Font f = FontUtilities.getFont(fmt);

		Graphics g = rc.getGraphics();
		FontMetrics fm = g.getFontMetrics(f);

		// Dropping the leading leaves ascent plus descent, and padding is added above and below.
		// The context's preferred height is used instead when it is larger.
		int height = fm.getHeight() - fm.getLeading() + 2 * AbstractCategoryTileComponent.cHeightPadding;
		return Math.max(height, rc.getPreferredHeight(cellContext, fieldSize));
	}

	/**
	 * Appends nothing when the pointer is inside the 10 by 10 pixel square at the tile's top-left
	 * corner. Unlinked categories get a tooltip only when the name is longer than 20 characters.
	 */
	public void getTooltipText(Point location, StringBuilder string, QCategoryContext value, Rectangle bounds) {
		QCategory cat = value.getCategory();

		// determine whether point is in upper-left corner
		boolean corner = location.getX() < bounds.x + 10 && location.getY() < bounds.y + 10;
		if (!corner) {
			if (cat.isLinked()) {
				string.append(cat.getName());
				string.append(Messages.getString("CategoryRenderer0"));

				// The linked matrices are copied into a new list so that sorting never reorders
				// the context's collection; a list of zero or one entries is not sorted.
				List<QMatrix> matrices = new ArrayList<QMatrix>(value.getLinkedMatrices());
				if (matrices.size() > 1) {
					QuickSort.sort(matrices, new NameComparator<QMatrix>(true));
				}

				string.append("<ul style=\"list-style-type: none; margin: 0;\">");
				for (QMatrix matrix : matrices) {
					// Each entry's href is the matrix UUID and its link text is the matrix name.
					string.append("<li><a class=\"unstyled_link\" href=\"");
					string.append(matrix.getUUID() + "\">" + matrix.getName() + "</a>");
				}
				string.append("</ul>");
			}
			else if (cat.getName().length() > 20) {
				string.append(cat.getName());
			}
		}
	}

	/**
	 * Selected tiles get a plain rectangle in the selection paint. Unselected tiles get a
	 * rectangle with 6-pixel corner arcs, and on platforms other than OS X an 8-pixel square strip
	 * over the left edge, which leaves only the right corners rounded.
	 */
	public void paintBackground(Graphics gc, Rectangle bounds, QCategoryContext value, QRenderContext<QCategoryContext> rc)
	{
		Graphics2D g = (Graphics2D)gc;

		QFormat.Single format = value.getFormat();
		
		boolean selected = value.isSelected();

		SubxPaint backgroundColor;
		if (selected) {
			backgroundColor = ColorUtilities.selectedPaint(format.getBackgroundColor());
		} else {
			backgroundColor = format.getBackgroundColor();
		}

		if ( selected ) {
			// Both fills are one pixel wider than bounds.
			backgroundColor.fill(g, new SubxRectangle( bounds.x, bounds.y, bounds.width + 1, bounds.height ));

		} else {
			Shape shape = new RoundRectangle2D.Float(bounds.x,
					bounds.y, bounds.width + 1,
					bounds.height, 6, 6);

			backgroundColor.fill( g, shape);

			if ( !Platform.isOSX() ) {
				backgroundColor.fill(g, new SubxRectangle( bounds.x, bounds.y, 8, bounds.height));
			}
		}
		
		// A translucent gray line one pixel wide is drawn just left of bounds in both states,
		// marking the boundary with the tile on the left.
		Color c = new Color(96, 96, 96, 64);
		g.setColor(c);
		
		g.fillRect(bounds.x - 1, bounds.y, 1, bounds.height);
		
		if (selected) {
			g.setColor(Color.darkGray);
			if ( Platform.isOSX() ) {
				// The outline starts one pixel above bounds and is one pixel wider and taller. It
				// uses 5-pixel arcs on OS X and square corners elsewhere.
				g.drawRoundRect(bounds.x, bounds.y - 1,	bounds.width + 1, bounds.height + 1, 5, 5);
			} else {
				g.drawRect(bounds.x, bounds.y - 1, bounds.width + 1, bounds.height + 1);
			}
			if (Platform.isWindows()) {
				g.setPaint(null);
			}
		}

		// The context paints after the tile fill, so its drawing lies on top of it.
		rc.paintBackground(gc, bounds, value);
	}

	/**
	 * Extra gap, in pixels, between the link icon and the right edge. paintContents subtracts it
	 * both from the icon's x position and from the text width, so an override moves both together.
	 */
	protected int linkOffset() {
		return 0;
	}

	/**
	 * Fills the tile the same way paintBackground does, with no separator, outline or context
	 * layer. The selected fill here is two pixels wider than bounds rather than one.
	 */
	protected void renderTileBackground( Graphics2D g, QFormat.Single format, Rectangle bounds, boolean selected )
	{
		SubxPaint backgroundColor;
		if (selected) {
			backgroundColor = ColorUtilities.selectedPaint(format.getBackgroundColor());
		} else {
			backgroundColor = format.getBackgroundColor();
		}

		if ( selected ) {
			backgroundColor.fill(g, new SubxRectangle( bounds.x, bounds.y, bounds.width + 2, bounds.height ));
		} else {
			Shape shape = new RoundRectangle2D.Float(bounds.x,
					bounds.y, bounds.width + 1,
					bounds.height,6,6);
			backgroundColor.fill( g, shape);

			if ( !Platform.isOSX() ) {
				backgroundColor.fill(g, new SubxRectangle( bounds.x, bounds.y, 8, bounds.height));
			}
		}
	}

	public void paintContents( Graphics gc, Rectangle bounds, QCategoryContext value, QRenderContext<QCategoryContext> rc )
	{
		QFormat.Single format = value.getFormat();
		if ( value.isLinked() ) {
			// The icon is right-aligned one pixel in from the edge and centered vertically, nudged
			// one pixel down. Example: bounds x 0, width 100, a 16-pixel icon and offset 0 give x
			// = -1 + 84 = 83.
			int x = (-1 + bounds.x) + (bounds.width - Images.cLinkIcon.getIconWidth()) - linkOffset();
			int y = 1 + bounds.y + (bounds.height - Images.cLinkIcon.getIconHeight()) / 2;

			Images.cLinkIcon.paintIcon( rc.getComponent(), gc, x, y );
		}

		Font font = FontUtilities.getFont(format);
		gc.setFont( font );
		FontUtilities.setupAntialiasing(gc, font);
		gc.setColor(format.getForegroundColor());

		FontMetrics fm = gc.getFontMetrics();
		String name = value.getStringValue();

		int x = bounds.x + AbstractCategoryTileComponent.cLeftPadding;
		// The baseline centers the ascent in the tile, raised one pixel. Example: height 20 and
		// ascent 12 give bounds.y + 15.
		int y = bounds.y + (bounds.height + fm.getAscent()) / 2 - 1;
		int availableWidth = bounds.width - AbstractCategoryTileComponent.cLeftPadding;
		if ( value.isLinked() ) {
			availableWidth -= Images.cLinkIcon.getIconWidth() + AbstractCategoryTileComponent.cRightPadding + linkOffset();
		}
		int stringWidth = fm.stringWidth(name);

		if (availableWidth < stringWidth) {
			// Estimates how many characters fit by scaling the length by the ratio of available to
			// full width, then drops two more to make room for the ellipsis, keeping at least one.
			// Example: 40 characters at 200 pixels with 100 available give 20, then 18 characters
			// plus "...".
			int trim = (int)((double) name.length() * availableWidth / stringWidth);
			trim = Math.max(1, trim-2);
			name = name.substring(0, trim) + "...";
		}

		gc.drawString( name, x, y );

		// Context contents are painted after the name, over it.
		rc.paintContents(gc, bounds, value);
	}

    /**
     * The renderer holds no state, so a fresh instance serves as the copy.
     */
    public ICellPainter<QCategoryContext> copy() {
        return new com.sytalin.ui.internal.spreadsheet.CategoryRenderer();
    }
}
