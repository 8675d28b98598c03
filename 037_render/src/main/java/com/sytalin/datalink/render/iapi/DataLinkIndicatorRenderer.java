package com.sytalin.datalink.render.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datalink.core.iapi.sink.olap.ImportPropertyKeys;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

/**
 * Base cell renderer for data link indicators. Subclasses add a key icon and tooltips
 * for categories and items whose data is delivered by a data link.
 * 
 */
public abstract class DataLinkIndicatorRenderer<C extends QCellContext> implements ICellRenderer<C> {

    /**
     * Sizing is left to the context unchanged; subclasses that draw an icon override these to
     * reserve room for it.
     */
    public int getPreferredHeight(C cellContext, int width, QRenderContext<C> context) {
	return context.getPreferredHeight(cellContext, width);
    }

    public int getPreferredWidth(C cellContext, int height, QRenderContext<C> context) {
	return context.getPreferredWidth(cellContext, height);
    }

    /**
     * Get the node for the render context.
     * @param cellContext the cell being rendered.
     * @return the node.
     */
    protected abstract QNode getNode(C cellContext);

    /**
     * No renderer in this file has instance fields, so one instance can serve every copy.
     */
    public ICellPainter<C> copy() {
	return this;
    }

    public void paintBackground(Graphics graphics, Rectangle rect, C cellContext, QRenderContext<C> context) {
	context.paintBackground(graphics, rect, cellContext);
    }

    public void paintContents(Graphics graphics, Rectangle rect, C cellContext, QRenderContext<C> context) {
	context.paintContents(graphics, rect, cellContext);
    }

    /**
     * Will paint indicators if there is something to paint
     * @return true if the node has an import name or primary key value (other than the item category marker)
     *         and the matrix has a data link configuration.
     */
    protected boolean willPaintIndicator(QMatrix matrix, QNode node) {
	if (node == null) {
	    return false;
	}
	// The import name takes precedence; the primary key property is read only when the node has no
	// import name.
	String value = DataLink.getProperty(node, ImportPropertyKeys.cImportNameKey);
	if (value == null) {
	    value = node.get(DataTableKeys.cPrimaryKeyProperty);
	}
	// Both a value and a data link configuration on the matrix are required, and the
	// "__ItemCategory" marker never counts as a value.
	return value != null && matrix.get(DataLink.cDataLinkConfigurationProperty) != null && !Objects.equals(value, "__ItemCategory");
    }

    /**
     * @param p is the point which was hit.
     * @param cellBounds is the rectangle within which this renderer is painting.
     * @return true if the point is inside the rectangle.
     */
    protected boolean isHit(Point p, Rectangle cellBounds) {
	return cellBounds.contains(p);
    }

    /**
     * Loaded once per class and shared by every subclass instance.
     */
    private static final Image sKeyImage = Images.instance().getImage("Foreign_Key_14.png"); //$NON-NLS-1$
    private static final Image sKeyBrokenImage = Images.instance().getImage("Foreign_Key_Broken_14.png"); //$NON-NLS-1$

    /**
     * This renderer paints a key indicator in front of the contents of a foreign key item,
     * using the broken key image when the item has no foreign key category.
     *
     */
    public static class NodeRenderer extends DataLinkIndicatorRenderer<QNodeContext> {
	@Override
	protected QNode getNode(QNodeContext cellContext) {
	    return cellContext.getTargetNode();
	}

	@Override
	public int getPreferredWidth(QNodeContext cellContext, int height, QRenderContext<QNodeContext> context) {
	    int prefWidth = 0;
	    QNode node = cellContext.getTargetNode();
	    if (AdaptableUtilities.getInterface(node, QForeignKeyItem.class) != null) {
		// The icon width plus 2 pixels of gap is added only for foreign key items; an icon 14 wide
		// adds 16.
		prefWidth = sKeyImage.getWidth(null) + 2;
	    }
	    return context.getPreferredWidth(cellContext, height) + prefWidth;
	}

	@Override
	public int getPreferredHeight(QNodeContext cellContext, int width, QRenderContext<QNodeContext> context) {
	    int h = 0;
	    QNode node = cellContext.getTargetNode();
	    if (AdaptableUtilities.getInterface(node, QForeignKeyItem.class) != null) {
		h = sKeyImage.getHeight(null);
	    }
	    // A foreign key item is never shorter than the icon, but the icon never lowers the
	    // context's height.
	    return Math.max(context.getPreferredHeight(cellContext, width), h);
	}

	@Override
	public void paintContents(Graphics graphics, Rectangle rect, QNodeContext cellContext, QRenderContext<QNodeContext> context) {
	    QNode node = cellContext.getTargetNode();
	    QForeignKeyItem item = AdaptableUtilities.getInterface(node, QForeignKeyItem.class);
	    Rectangle pass = rect;
	    if (item != null) {
		// Centres the icon vertically in rect and clamps y at 0. With y 0, height 20 and an icon
		// 14 high: 20 - (34 / 2) = 3, so the icon spans 3 to 17. Both images are placed using the
		// intact key image's size.
		graphics.drawImage(item.getForeignKeyCategory() != null ? sKeyImage : sKeyBrokenImage, rect.x,
			Math.max(0, rect.y + rect.height - (rect.height + sKeyImage.getHeight(null)) / 2), null);
		// Uses a copy so the caller's rectangle is not changed when the contents move right of the
		// icon.
		pass = new Rectangle(rect);
		pass.x += sKeyImage.getWidth(null);
		pass.width -= sKeyImage.getWidth(null);
	    }
	    context.paintContents(graphics, pass, cellContext);
	}

	@Override
	public void getTooltipText(Point point, StringBuilder text, QNodeContext cellContext, Rectangle cellBounds) {
	    QNode node = cellContext.getTargetNode();
	    // Adds text only when the indicator applies and the point is inside the cell; otherwise
	    // text is left untouched.
	    if (willPaintIndicator(cellContext.getMatrix(), node) && isHit(point, cellBounds)) {
		QPrimaryKeyCategory cat = node.getCategory().getInterface(QPrimaryKeyCategory.class);
		QForeignKeyItem item = node.getInterface(QForeignKeyItem.class);
		String importName = DataLink.getProperty(node, ImportPropertyKeys.cImportNameKey);
		// A primary key category takes precedence over a foreign key item, which takes precedence
		// over a data item category. An empty key column list adds nothing.
		if (cat != null) {
		    List<String> primaryKeyColumnName = cat.getPrimaryKeyColumnNames();
		    if (!primaryKeyColumnName.isEmpty()) {
			text.append(MessageFormat.format(Messages.getString("DataLinkIndicatorRenderer_PrimaryKeyItemTooltip"), primaryKeyColumnName, //$NON-NLS-1$
				DataLink.getProperty(node, DataTableKeys.cPrimaryKeyProperty)));
		    }
		} else if (item != null) {
		    QPrimaryKeyCategory foreignKeyCategory = item.getForeignKeyCategory();
		    if (foreignKeyCategory != null) {
			text.append(MessageFormat.format(Messages.getString("DataLinkIndicatorRenderer_ForeignKeyAssigned"), importName, foreignKeyCategory.getCategory())); //$NON-NLS-1$
		    } else {
			text.append(MessageFormat.format(Messages.getString("DataLinkIndicatorRenderer_ForeignKeyUnassigned"), importName)); //$NON-NLS-1$
		    }
		}
		else if (node.getCategory().isDataItemCategory()) {
		    text.append(MessageFormat.format(Messages.getString("DataLinkIndicatorRenderer_ImportColumnTooltip"), importName)); //$NON-NLS-1$
		}

	    }
	}
    }

    /**
     * This renderer supplies the data link tooltip for a category and leaves the painting
     * to the default behaviour.
     *
     */
    public static class CategoryRenderer extends DataLinkIndicatorRenderer<QCategoryContext> {

	@Override
	protected QNode getNode(QCategoryContext cellContext) {
	    return cellContext.getCategory();
	}

	@Override
	public void getTooltipText(Point point, StringBuilder text, QCategoryContext cellContext, Rectangle cellBounds) {
	    QCategory node = cellContext.getCategory();
	    if (willPaintIndicator(cellContext.getMatrix(), node) && isHit(point, cellBounds)) {
		text.append("<DIV>"); //$NON-NLS-1$
		text.append(MessageFormat.format(Messages.getString("DataLinkIndicatorRenderer_ItemValuesImportColumnTooltip"), DataLink.getProperty(node, ImportPropertyKeys.cImportNameKey))); //$NON-NLS-1$
		text.append("</DIV>"); //$NON-NLS-1$
		// Narrows the caller's bounds by the icon width plus 2, the same space the node renderer
		// reserves. The caller sees this change.
		cellBounds.width -= sKeyImage.getWidth(null) + 2;
	    }
	}
    }

}
