/*
 * Tile that shows one category on a chart grid axis and forwards selection, operations and its
 * context menu to the owning axis component. Its render context serves each paint and measure call
 * by handing it to the next entry of the inherited renderers list, advancing one shared counter,
 * so a pass must call in list order and reset restarts the count. The context also owns a private
 * Graphics copy, disposed on reset, used for font measurement.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

public class ChartGridCategoryTile extends AbstractCategoryTileComponent
    implements ContextSource
{
    /**
     * currentIndex starts at -1 so the first call moves it to 0; width and height keep the last
     * measured values.
     */
    private class ChartGridRenderContext implements QRenderContext<QCategoryContext>
    {
        int headerAxis = 0;
        FontRenderContext fontContext;
        private Graphics graphics;
        int currentIndex = -1; 
        int width = 0; 
        int height = 0;
        
        /**
         * Besides clearing measurements it disposes the owned graphics copy, so the next pass
         * starts at renderer 0 and obtains fresh graphics.
         */
        public void reset()
        {
            currentIndex = -1; 
            width = 0;
            height = 0;
            fontContext = null;
            if (graphics != null)
                graphics.dispose();
            graphics = null;
        }
        public FontRenderContext getFontRenderContext()
        {
            // Cached until reset and taken from this context's own graphics.
            if (fontContext == null)
            {
                if (getGraphics() != null)
                {
                    fontContext = ((Graphics2D) getGraphics()).getFontRenderContext();
                }
            }
            return fontContext;
        }

        public Component getComponent()
        {
            return ChartGridCategoryTile.this;
        }

        /**
         * Stores a copy made with create, so disposing it never affects the caller's graphics.
         */
        public void setGraphics(Graphics source)
        {
            if (source != null)
                this.graphics = source.create();
            else
                this.graphics = null;
        }
        public Graphics getGraphics()
        {
            // Swing hands out a new Graphics on each getGraphics call, so the original is disposed
            // once copied; when the component is not displayable it returns null and a 10 by 10
            // screen-compatible image supplies one instead.
            if (graphics == null)
            {
                Graphics componentGraphics = ChartGridCategoryTile.this.getGraphics();
                setGraphics(componentGraphics);
                if (componentGraphics != null)
                    componentGraphics.dispose();
            }
            if (graphics == null)
                graphics = UIUtilities.createScreenCompatibleBufferedImage(10, 10, false).getGraphics();
             
            return graphics;
        }
        public int getHeaderAxis()
        {
            return headerAxis;
        }
        public void paintBackground(Graphics graphics, Rectangle rect, QCategoryContext cellContext)
        {
            // Each paint or measure call uses up one index; once past the end of the list, paint
            // calls do nothing.
            currentIndex++;
            if (renderers != null && currentIndex < renderers.size())
            {
                ICellPainter<QCategoryContext> painter = (ICellPainter) renderers.get(currentIndex);
                painter.paintBackground(graphics, rect, cellContext, this);
            }
        }
        public void paintContents(Graphics graphics, Rectangle rect, QCategoryContext cellContext)
        {
            currentIndex++;
            if (renderers != null && currentIndex < renderers.size())
            {
                ICellPainter<QCategoryContext> painter = (ICellPainter) renderers.get(currentIndex);
                painter.paintContents(graphics, rect, cellContext, this);
            }
        }
        public int getPreferredWidth(QCategoryContext cellContext, int height)
        {
            // Past the end of the list no renderer is called and the last computed width is
            // returned; with two renderers, a third call returns the second renderer's width, or 0
            // after reset.
            currentIndex++;
            if (renderers != null && currentIndex < renderers.size())
            {
                ICellRenderer<QCategoryContext> renderer = (ICellRenderer) renderers.get(currentIndex);
                width = renderer.getPreferredWidth(cellContext, height, this);
            }
            return width;
        }
        public int getPreferredHeight(QCategoryContext cellContext, int width)
        {
            currentIndex++;
            if (renderers != null && currentIndex < renderers.size())
            {
                ICellRenderer<QCategoryContext> renderer = (ICellRenderer) renderers.get(currentIndex);
                height = renderer.getPreferredHeight(cellContext, width, this);
            }
            return height;
        }
        public double getScale()
        {
            return 1.0;
        }

        public QRenderContext<QCategoryContext> createPainterRenderContext()
        {
            return null;
        }
    };
    
    public ChartGridCategoryTile(ChartGridAxisComponent axis, QInternalCategory category, boolean isGhost)
    {
        super(axis, category, isGhost);
        
        // The render context is created after the superclass constructor, and the context menu is
        // set up only when an axis is given.
        this.context = createRenderContext();
        if (axis != null) {
        	ContextMenuFactory.setupContextMenu(this, axis.getActionContext(), this);
        }
    }
    
    protected QRenderContext<QCategoryContext> createRenderContext()
    {
        return new ChartGridRenderContext();
    }
    
    public ChartGridAxisComponent getAxis()
    {
        return (ChartGridAxisComponent) super.getAxis();
    }
    
    protected boolean isSelected()
    {
        return getAxis().isSelectedCategory(category);
    }
    
    protected void selectCategory(QInternalCategory category)
    {
        getAxis().selectCategory(category);
    }
    
    /**
     * Runs through the axis's action context rather than directly.
     */
    public <T> void performOperation(String operationName, IOperation<Void> operation)
    {
        axis.getActionContext().perform(operationName, operation);
    }
    
    /**
     * The same key, Category, names both the menu type and the configuration looked up in
     * getDefaultConfiguration.
     */
    public String getContextMenuType() {
        return "Category";
    }

	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration("Category");
	}
	
    @Override
    protected void fillCategoryContext()
    {
        super.fillCategoryContext();
        // Runs after the superclass fill, then sets this grid's own matrix as the single
        // linked-table exception.
        categoryContext.setLinkedTableExceptions(CollectionUtilities.singletonList(getAxis().getChartGrid().getMatrix()));
    }
}
