/*
 * Steps through an ordered list of cell renderers, one per call. Each paint or preferred-size call
 * advances a shared cursor and hands work to the renderer at that position, passing this context
 * along. Calls must therefore come in the same order as the list, and reset must run before a new
 * pass. The context also owns a private Graphics copy and a cached FontRenderContext built from
 * it. Clear releases both.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class RenderContext<C extends QCellContext> implements QRenderContext<C> {
	 FilterTrayComponent<?> pager;
	 FontRenderContext fontContext;
	 /**
	  * Starts at -1 so that the first advancing call reads index 0.
	  */
	 int currentIndex = -1;
	 int width = 0;
	 int height = 0;
	 List<? extends ICellPainter<C>> contextRenderers;
	 private JComponent component;
	 private Graphics graphics;
	 
	 

    public RenderContext(List<ICellRenderer<C>> itemRenderers, JComponent component, FilterTrayComponent<?> pager, Graphics gc){
        this.contextRenderers = itemRenderers;
        this.component = component;
        this.pager = pager;
        // setGraphics stores a copy made with create, so clear can dispose it without affecting
        // the caller's Graphics.
        this.setGraphics(gc);
    }
    
    public Component getComponent() {
        return this.component;
    }
    
    public void reset() {
        currentIndex = -1;
        width = 0;
        height = 0;
    }
    
    public void clear(){
    	// Drops the cached font context so the next request rebuilds it from whatever Graphics is
    	// current.
    	fontContext = null;
    	if (graphics != null){
    		graphics.dispose();
    	}
    	graphics = null;
    	reset();
    }
    
    public FontRenderContext getFontRenderContext(){
    	// Computed once from the first available Graphics and reused until clear.
    	if ((fontContext == null) && (getGraphics() != null)){
    		fontContext =  ((Graphics2D)getGraphics()).getFontRenderContext();
    	}
    	return fontContext;
    }
    
	public void setGraphics(Graphics g) {
		if (g != null){
			graphics = g.create();
		}
		else {
			graphics = null; 
		}
	}

    
	public Graphics getGraphics(){
		if (graphics == null){
			// The component's Graphics is copied by setGraphics and the original disposed at once,
			// so only the private copy stays alive.
			Graphics componentGraphics = component.getGraphics();
			setGraphics(componentGraphics);
			if (componentGraphics != null){
				componentGraphics.dispose();
			}
		}
		if (graphics == null){
			// Falls back to a 10x10 offscreen image when the component has no Graphics, for
			// example before it is displayed, so measuring still works.
			graphics = UIUtilities.createScreenCompatibleBufferedImage(10, 10, false).getGraphics(); 
		}
		return graphics;
	}
	
	

	public void paintBackground(Graphics graphics, Rectangle r, C rowHeaderContextWithUI){
        // With three renderers, the first call paints with index 0 and the fourth reaches index 3,
        // which is past the end, so it paints nothing.
        currentIndex++;
        if ((contextRenderers != null) && (currentIndex < contextRenderers.size()) ){
            ICellPainter<C> painter = contextRenderers.get(currentIndex);
            painter.paintBackground(graphics, r, rowHeaderContextWithUI, this);
        }
	}
	
	public void paintContents(Graphics graphics, Rectangle r, C rowHeaderContextWithUI){
        currentIndex++;
        if ((contextRenderers != null) && (currentIndex < contextRenderers.size()) ){
            ICellPainter<C> painter = contextRenderers.get(currentIndex);
            painter.paintContents(graphics, r, rowHeaderContextWithUI, this);
        }
	}

	public int getPreferredWidth(C rowHeaderContextWithUI, int h) {
        currentIndex++;
        if ((contextRenderers != null) && (currentIndex < contextRenderers.size()) ){
            // The cast relies on the list having been built from ICellRenderer values, as the
            // constructor's parameter type requires.
            ICellRenderer<C> renderer = (ICellRenderer<C>) contextRenderers.get(currentIndex);
            width = renderer.getPreferredWidth(rowHeaderContextWithUI, h, this);
        }
		// Once the cursor is past the end, no renderer is called and the width from the last
		// successful call is returned, or 0 after reset.
		return width;
	}
	
	public int getPreferredHeight(C rowHeaderContextWithUI, int w) {
        currentIndex++;
        if ((contextRenderers != null) && (currentIndex < contextRenderers.size()) ){
            ICellRenderer<C> renderer = (ICellRenderer<C>) contextRenderers.get(currentIndex);
            height = renderer.getPreferredHeight(rowHeaderContextWithUI, w, this);
        }
		return height;
	}

	public int getHeaderAxis() {
		return 0;
	}

	public QRenderContext<C> createPainterRenderContext() {
		// The child context has an empty list, so its paint calls draw nothing and its size calls
		// return 0. It gets its own copy of this context's Graphics.
		return new RenderContext<C>(Collections.<ICellRenderer<C>>emptyList(), component, pager, graphics);
	}
	
	public double getScale(){
		return 1.0;
	}
}
