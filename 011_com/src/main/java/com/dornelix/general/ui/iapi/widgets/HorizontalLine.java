/*
 * Draws a two-pixel separator: row 0 in the subclass's top color and row 1 in its bottom color,
 * across the full width. The layout constraint fixes the height at 2 to match those two rows, and
 * the preferred size is 100 by 2. Subclasses supply only the two colors, either from look-and-feel
 * keys or as fixed white over gray.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.iapi.layout.Attr;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.Constrained;
import com.dornelix.general.ui.iapi.layout.LayoutInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A thin horizontal line used to visually separate components
 * on screen
 */
public abstract class HorizontalLine extends JComponent implements Constrained {
	public static final int cAmbientBevel = 0; 
	public static final int cThinGrayOnWhite = 2;
	
	private static final Color gray999999 = new Color(0x99,0x99,0x99);
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		// The caller's color is restored so later painting is not affected.
		Color oldColor = g.getColor();
		g.setColor(getTopColor());
		g.drawLine(0,0,getWidth(),0);
		g.setColor(getBottomColor());
		g.drawLine(0,1,getWidth(),1);
		g.setColor(oldColor);
	}
	
	@Override
	public Dimension getPreferredSize(){
		return new Dimension(100, 2);
	}
	
	@Override
	public LayoutInfo[] getLayoutInfoArr(){
		return Utils.layout(Attr.HEIGHT,new ConstantConstraint(2));
	}
	
	protected abstract Color getTopColor();
	protected abstract Color getBottomColor();
	
	public static class BevelHorizontalLine extends HorizontalLine{
		protected Color getTopColor(){
			// Shadow above highlight, both read from the current look and feel.
			return ((Color)UIManager.get("Button.shadow"));
		}
		
		protected Color getBottomColor(){
			return ((Color)UIManager.get("Button.highlight"));
		}
	}
	
	public static class GrayHorizontalLine extends HorizontalLine{
		protected Color getTopColor(){
			return Color.WHITE;
		}
		
		protected Color getBottomColor(){
			return gray999999;
		}
	}
}
