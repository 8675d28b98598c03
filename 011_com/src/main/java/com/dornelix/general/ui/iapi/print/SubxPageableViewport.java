package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * A variation of a viewport designed to hold components that are 
 * pageable. The basic theory of operation is that the contained component
 * is made very large so that its layout manager can nicely place all
 * the children components.
 * Then the viewport is asked to calculate the offsets for each page and
 * the view position is moved so that printChildren prints the
 * desired page. It is simulating having a component with the necessary size.  
 */
public class SubxPageableViewport extends AbstractSubxPageableViewport
{
	protected Component contents;
	protected boolean containsPageable;
	
	public SubxPageableViewport(Component contents) {
		this.contents = contents;
		JComponent pageableComponent = (JComponent)contents;
		// Contents are adopted only if they have no parent. Contents that already belong elsewhere
		// are never added or resized here.
		containsPageable = pageableComponent.getParent() == null;
		if (containsPageable) {
			add(pageableComponent);
			doLayout();
		}
	}
	
	protected Component getContents() {
		return contents;
	}
	
	public Dimension prepareToPrintPage(int pageNum, XPageFormat pf) {
		calculatePage(pageNum, pf);
		setViewPosition(page.getLocation());
		// The returned size is the page size times scale. For example, a 600x800 page at scale 0.5
		// gives 300x400.
		return new Dimension((int)(scale * page.width), (int)(scale * page.height));
	}

	public void printChildren(Graphics g) {
		// Scaling is applied to a copy, so the caller's Graphics keeps its transform.
		Graphics graphics =	g.create();
		if (scale != 1.0) {
			Graphics2D graphics2D = (Graphics2D)graphics;
			graphics2D.scale(scale, scale);
		}
		super.printChildren(graphics);
		graphics.dispose();
	}
	
	public void beginPrintJob(XPageFormat pf) {
		if (containsPageable) {
			setSize((int)pf.getBodyWidth(), (int)pf.getBodyHeight());
			doLayout();
		}
	}

	public void endPrintJob(XPageFormat pf) {}

	public String canPrint(XPageFormat pf) {
		if (pf.getBodyHeight() > 0 && pf.getBodyWidth() > 0)
			return null;
		return Messages.getString("SubxPageableViewport0"); //$NON-NLS-1$
	}
	
	protected void paintComponent(Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
