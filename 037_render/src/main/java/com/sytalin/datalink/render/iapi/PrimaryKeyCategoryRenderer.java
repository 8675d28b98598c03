/*
 * Paints a key icon at the right end of a category header when the category is a primary key of
 * the cell's matrix and was not imported, then lets the render context paint the rest. Sizing,
 * painting and tooltips all use the same primary key test, so the extra width, height, icon and
 * tooltip show up together or not at all. Painting and tooltip lookup both narrow the width of the
 * rectangle they are given by the icon plus padding, and the caller sees that change.
 */
package com.sytalin.datalink.render.iapi;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.List;

/**
 * This is used to paint an icon inside the headers to indicate that the column is a primary key column.
 */
public class PrimaryKeyCategoryRenderer implements ICellRenderer<QCategoryContext> {

    private static final Image KEY_ICON = Images.instance().getImage("PrimaryKeyCategory_10.png"); //$NON-NLS-1$
    /**
     * Gap in pixels between the icon and the right edge of the cell, also added to the preferred
     * width.
     */
    private static int sRightPadding = 2;
    
    public void paintBackground(Graphics graphics, Rectangle rect, QCategoryContext cellContext, QRenderContext<QCategoryContext> context) {
	context.paintBackground(graphics, rect, cellContext);
    }

    public void paintContents(Graphics graphics, Rectangle rect, QCategoryContext cellContext, QRenderContext<QCategoryContext> context) {
	QPrimaryKeyCategory cat = getPrimaryKeyCategory(cellContext);
	if (cat != null) {
	    // Right-aligns the icon: for rect.x 0, width 100 and an icon 10 wide, x is 100 - 10 - 2 =
	    // 88.
	    int x = rect.x + rect.width - KEY_ICON.getWidth(null) - sRightPadding;
	    // Centres the icon vertically: for height 20 and an icon 10 high, y is rect.y + 5.
	    int y = rect.y + (rect.height - KEY_ICON.getHeight(null)) / 2;
	    graphics.drawImage(KEY_ICON, x, y, null);
	    // Shrinks the caller's rectangle in place, so the contents painted next stop short of the
	    // icon.
	    rect.width -= KEY_ICON.getWidth(null) + sRightPadding; 
	}
	context.paintContents(graphics, rect, cellContext);
    }

    public ICellPainter<QCategoryContext> copy() {
	return new PrimaryKeyCategoryRenderer();
    }

    private QPrimaryKeyCategory getPrimaryKeyCategory(QCategoryContext cellContext) {
	QPrimaryKeyCategory cat = cellContext.getCategory().getInterface(QPrimaryKeyCategory.class);
	// Imported categories and categories that are not a primary key in this cell's matrix get no
	// icon.
	if (cat != null && cat.isImported() == false && cat.isPrimaryKeyIn(cellContext.getMatrix())) {
	    return cat;
	}
	return null;
    }

    public int getPreferredWidth(QCategoryContext cellContext, int height, QRenderContext<QCategoryContext> context) {
	int w = 0;
	QPrimaryKeyCategory cat = getPrimaryKeyCategory(cellContext);
	if (cat != null) {
	    // Reserves room for the icon and its padding beside the width that the context reports.
	    w = KEY_ICON.getWidth(null) + sRightPadding;
	}
	return context.getPreferredWidth(cellContext, height) + w;
    }

    public int getPreferredHeight(QCategoryContext cellContext, int width, QRenderContext<QCategoryContext> context) {
	int h = 0;
	QPrimaryKeyCategory cat = getPrimaryKeyCategory(cellContext);
	if (cat != null) {
	    h = KEY_ICON.getHeight(null);
	}
	// The row must be at least as tall as the icon whenever the icon is shown.
	return Math.max(context.getPreferredHeight(cellContext, width), h);
    }

    public void getTooltipText(Point p, StringBuilder text, QCategoryContext cellContext, Rectangle cellBounds) {
	QPrimaryKeyCategory cat = getPrimaryKeyCategory(cellContext);
	if (cat != null) {
	    List<String> key = cat.getPrimaryKeyColumnNames();	
	    text.append(MessageFormat.format(Messages.getString("PrimaryKeyCategoryRenderer_PrimaryKeyTooltip"), key)); //$NON-NLS-1$
	    // Narrows the caller's cell bounds so the icon area is left out of the rest of the cell.
	    cellBounds.width -= KEY_ICON.getWidth(null) + sRightPadding; 
	}
    }
}
