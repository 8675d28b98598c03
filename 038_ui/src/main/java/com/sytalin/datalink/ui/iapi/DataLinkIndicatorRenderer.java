/*
 * Cell renderers that mark grid nodes and categories carrying data link import information. The
 * base class passes sizing and painting to the render context and uses willPaintIndicator to
 * decide whether a node has an import name or primary key worth flagging. NodeRenderer draws a key
 * image in front of foreign key items and enlarges the cell to fit it. Both subclasses build hover
 * tooltips describing the primary key, the foreign key assignment or the import column when the
 * pointer is inside the cell.
 */
package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datalink.core.iapi.sink.olap.ImportPropertyKeys;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public abstract class DataLinkIndicatorRenderer<C extends QCellContext> implements ICellRenderer<C> 
{
	public int getPreferredHeight(C cellContext, int width,
			QRenderContext<C> context) 
	{
		return context.getPreferredHeight(cellContext, width);
	}

	public int getPreferredWidth(C cellContext, int height,
			QRenderContext<C> context) 
	{
		return context.getPreferredWidth(cellContext, height);
	}


	public ICellPainter<C> copy() 
	{
		// Returns this same instance rather than a copy; apart from inherited behaviour, the
		// subclasses hold only a static image.
		return this;
	}

	public void paintBackground(Graphics graphics, Rectangle rect,
			C cellContext, QRenderContext<C> context) 
	{
		context.paintBackground(graphics, rect, cellContext);
		
	}

	public void paintContents(Graphics graphics, Rectangle rect,
			C cellContext, QRenderContext<C> context) 
	{
		context.paintContents(graphics, rect, cellContext);
	}

	
	/**
	 * Maps a cell context to the node whose data link properties are checked.
	 */
	protected abstract QNode getNode(C cellContext);

	protected boolean willPaintIndicator(QNode node)
	{
		if(node == null) return false;
		
		// The import name takes priority, and the primary key property is read only when no import
		// name is set. A null node, a node with neither value, or a value equal to
		// "__ItemCategory" gets no indicator.
		String value = DataLink.getProperty(node, ImportPropertyKeys.cImportNameKey);
		if(value == null)
		{
			value = node.get(DataTableKeys.cPrimaryKeyProperty);
		}
		
		if(value != null && !ObjectUtilities.equals(value, "__ItemCategory"))
		{
			return true;
		}
		
		return false;
	}
	
	protected boolean isHit(Point point, Rectangle cellBounds)
	{
		// Hit test for tooltips using Rectangle.contains, so a point exactly on the right or
		// bottom edge counts as outside.
		return cellBounds.contains(point);
	}

	public static class NodeRenderer extends DataLinkIndicatorRenderer<QNodeContext>
	{
		@Override
		protected QNode getNode(QNodeContext cellContext) 
		{
			return cellContext.getTargetNode();
		}

		@Override
		public int getPreferredWidth(QNodeContext cellContext,
				int height, QRenderContext<QNodeContext> context) 
		{
			// Only foreign key items get extra width: the key image's width plus 2 pixels, added
			// to the context's preferred width. For example, a 14-pixel-wide image adds 16 pixels.
			int prefWidth = 0;
			QNode node = cellContext.getTargetNode();
			QForeignKeyItem item = AdaptableUtilities.getInterface(node, QForeignKeyItem.class);
			if(item != null)
			{
				prefWidth = sKeyImage.getWidth(null) + 2;
			}
			
			return context.getPreferredWidth(cellContext, height) + prefWidth;
		}
		
		@Override
		public int getPreferredHeight(QNodeContext cellContext,
				int width, QRenderContext<QNodeContext> context) 
		{
			int h = 0;
			QNode node =  cellContext.getTargetNode();
			QForeignKeyItem item = AdaptableUtilities.getInterface(node, QForeignKeyItem.class);
			if(item != null)
				h = sKeyImage.getHeight(null);

			// For foreign key items the height is at least the key image's height; the context's
			// preferred height is never reduced.
			return Math.max(context.getPreferredHeight(cellContext, width), h);
		}

		@Override
		public void paintContents(Graphics graphics, Rectangle rect,
				QNodeContext cellContext, QRenderContext<QNodeContext> context) 
		{
			QNode node =  cellContext.getTargetNode();
			QForeignKeyItem item = AdaptableUtilities.getInterface(node, QForeignKeyItem.class);
			
			Rectangle pass = rect;
			if(item != null)
			{
				// The key is centred vertically. With rect.y 10, height 20 and a 14-pixel image,
				// (20 + 14) / 2 = 17 and 20 - 17 = 3, so the image is drawn at y 13; the result is
				// clamped to 0.
				graphics.drawImage(sKeyImage, rect.x, 
						Math.max(0, rect.y + (rect.height - (rect.height + sKeyImage.getHeight(null)) / 2)), 
						null);

				// The rectangle is copied before it is shifted so the caller's rect stays
				// unchanged, then it is moved right and narrowed by the image width.
				pass = new Rectangle(rect);
				pass.x += sKeyImage.getWidth(null);
				pass.width -= sKeyImage.getWidth(null);
			}				
			
			context.paintContents(graphics, pass, cellContext);
		}
		

		public void getTooltipText(Point point, StringBuilder text, QNodeContext cellContext, Rectangle cellBounds) 
		{
			QNode node = cellContext.getTargetNode();
			
			// Text is added only when the node has an indicator and the point lies inside the
			// cell. A primary key category is checked first, then a foreign key item, then a data
			// item category; any other node adds nothing.
			if(willPaintIndicator(node) && isHit(point, cellBounds))
			{
			
				QPrimaryKeyCategory cat = node.getCategory().getInterface(QPrimaryKeyCategory.class);
				QForeignKeyItem item = node.getInterface(QForeignKeyItem.class);
				String importName =  DataLink.getProperty(node, ImportPropertyKeys.cImportNameKey);
				if(cat != null)
				{
					
					List<String> primaryKeyColumnName = cat.getPrimaryKeyColumnNames();
					// An empty list of primary key columns adds no text, even though the indicator
					// still applies.
					if(!primaryKeyColumnName.isEmpty())
						text.append(Printf.format(
								Messages.getString("DataLinkIndicatorRenderer_PrimaryKeyItemTooltip"),   //$NON-NLS-1$
								primaryKeyColumnName,
								DataLink.getProperty(node, DataTableKeys.cPrimaryKeyProperty)));
				}
				else if(item != null)
				{
					QPrimaryKeyCategory foreignKeyCategory = item.getForeignKeyCategory();
					// A foreign key item with no target category gets the unassigned message,
					// which names only its import column.
					if(foreignKeyCategory != null)
					{
					
						text.append(Printf.format(
								Messages.getString("DataLinkIndicatorRenderer_ForeignKeyAssigned"),    //$NON-NLS-1$
								importName,
								foreignKeyCategory.getTargetMatrix().getName(),
								foreignKeyCategory.getCategory()));
					}
					else
					{
						
						text.append(Printf.format(
								Messages.getString("DataLinkIndicatorRenderer_ForeignKeyUnassigned"),    //$NON-NLS-1$
								importName));
					}
				}
				else
					if(node.getCategory().isDataItemCategory())
					{
					
						text.append(Printf.format(
								Messages.getString("DataLinkIndicatorRenderer_ImportColumnTooltip"),    //$NON-NLS-1$
								importName));
					}
			}
		}
	
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		/**
		 * Loaded once, when NodeRenderer is initialised, and shared by every instance.
		 */
		private static final Image sKeyImage = Images.instance().getImage("Gold_Key_14.png");
		
	}
	
	public static class CategoryRenderer extends DataLinkIndicatorRenderer<QCategoryContext>
	{
		@Override
		protected QNode getNode(QCategoryContext cellContext) 
		{
			// The category itself is the node whose properties are checked.
			return cellContext.getCategory();
		}
		@Override
		public void getTooltipText(Point point, StringBuilder text, QCategoryContext cellContext, Rectangle cellBounds) 
		{
			QCategory node = cellContext.getCategory();
			if(willPaintIndicator(node) && isHit(point, cellBounds))
			{
				// The message is wrapped in a DIV element, and only the category's import name is
				// filled in.
				text.append("<DIV>");
				text.append(Printf.format(
						Messages.getString("DataLinkIndicatorRenderer_ItemValuesImportColumnTooltip"),   //$NON-NLS-1$
						DataLink.getProperty(node, ImportPropertyKeys.cImportNameKey)));
				text.append("</DIV>");
			}
		}		
	}
}
