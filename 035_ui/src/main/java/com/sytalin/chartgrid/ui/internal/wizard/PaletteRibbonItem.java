/*
 * A component that fills its whole bounds with one colour, either flat or as a horizontal
 * gradient. color and fill must both be set before painting, since paintComponent reads both.
 */
package com.sytalin.chartgrid.ui.internal.wizard;

import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class PaletteRibbonItem extends JComponent {
	private Color color;
	private FillType fill;
	
	public static enum FillType {
		SOLID,
		GRADIENT
	}

	/*Constructor*/
	public PaletteRibbonItem() {
		super();
	}
	public PaletteRibbonItem(Color c, FillType f) {
		super();
		this.color = c;
		this.fill = f;
	}

	public Color getColor() {
		return this.color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	
	public FillType getFill() {
		return this.fill;
	}
	public void setFill(FillType fill) {
		this.fill = fill;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// The gradient runs from a faded to a darkened form of the colour over the first 10
		// pixels; since it is acyclic, everything past x 10 takes the darker colour.
		if (this.fill.equals(FillType.GRADIENT)) {
			GradientPaint gp = new GradientPaint(0,0, 
					ColorUtilities.fadeColor(this.color, .6f), 10,0,
					ColorUtilities.darker(this.color, .6f), false);
			g2.setPaint(gp);
			g2.fillRect(0, 0, getWidth(), getHeight());
		} else {
			g.setColor(this.color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}//end paintComponent()
}//end PaletteRibbonItem
