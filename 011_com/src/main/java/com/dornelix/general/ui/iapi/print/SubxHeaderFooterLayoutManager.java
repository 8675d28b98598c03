package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JTextPane;

public class SubxHeaderFooterLayoutManager implements LayoutManager {
	
	//===============================================================================
	//=== Configuration =============================================================
	//===============================================================================
	
	protected JTextPane leftElement;
	protected JTextPane centerElement;
	protected JTextPane rightElement;
	
	protected SubxHeaderFooterView view;

	public SubxHeaderFooterLayoutManager(SubxHeaderFooterView view) {
		this.view = view;
		// This is called from the constructor, so a subclass override runs before the subclass's
		// own fields are initialized.
		reset();
	}
	
	//===============================================================================
	//=== Usage =====================================================================
	//===============================================================================

	public void setTextElements(JTextPane left, JTextPane center, JTextPane right) {
		// All three panes must be set before layout or sizing; both dereference each one.
		this.leftElement = left;
		this.centerElement = center;
		this.rightElement = right;
	}
    
    /**
     * Added components are not tracked. Only the three text panes are ever positioned.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
        //ignore...assume we are laying out stuff we know
    }
    
    public void reset() {
    	//do nothing
    }
    
	@Override
	public void layoutContainer(Container parent) {
		//All three panes are stretched over the full width of the parent;
		//each one aligns its own text within that area.
		int totalWidth = parent.getWidth()-1;
		int height = parent.getHeight();

		//display left aligned text
		{
			JTextPane stretchedLeft = leftElement;
			stretchedLeft.setBounds(0,0,totalWidth,height);
		}
		
		{
			//display center panel
			JTextPane stretchedCenter = centerElement;
			stretchedCenter.setBounds(0,0,totalWidth,height);
		}
		
		//display right aligned text
		{
			JTextPane stretchedRight = rightElement;
			stretchedRight.setBounds(0,0,totalWidth,height);
		}
	}

    @Override
    public Dimension minimumLayoutSize(Container parent) {
    	// Minimum equals preferred, so the header or footer is never given less than its tallest
    	// text.
    	return preferredLayoutSize(parent);
    }

    protected int elementHeight(int width,JTextPane element) {
    	return DocumentHeightCalculator.calculateHeight(element.getDocument(), width);
    }
    
    @Override
    public Dimension preferredLayoutSize(Container parent) {
    	// Uses the parent's current width. Before the parent is sized this is 0, and the heights
    	// are computed for that width.
    	int totalWidth = parent.getWidth();
    	
		//The height is that of the tallest of the three elements at the full width.
    	
		int height = Math.max(elementHeight(totalWidth,leftElement),
				Math.max(elementHeight(totalWidth,centerElement),
						elementHeight(totalWidth,rightElement)));
		return new Dimension(totalWidth,height);
    }
    
    @Override
    public void removeLayoutComponent(Component comp) {
        //ignore...assume we are laying out stuff we know
    }

}
