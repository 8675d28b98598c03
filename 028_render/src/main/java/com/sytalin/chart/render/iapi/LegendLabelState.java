package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.render.api.LabelShapeWrapper;

import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Represents the state of a chart legend label: its shape, label, icon and series format.
 */
public class LegendLabelState extends LabelShapeWrapper {
	
	/**
	 * All three fields stay mutable through their setters after construction.
	 */
	private Icon icon;
	private String label;
	private ISeriesFormat format;

	public LegendLabelState(int id, Rectangle r, String label, Icon icon, ISeriesFormat format) {
		super(id, r);
		this.icon = icon;
		this.label = label;
		this.format = format;
	}
	
	/**
	 * @return the icon
	 */
	public Icon getIcon() {
		return this.icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the format
	 */
	public ISeriesFormat getFormat() {
		return this.format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(ISeriesFormat format) {
		this.format = format;
	}
	
	@Override
	public Rectangle getShape() {
		// The constructor hands the superclass a Rectangle, and this narrowing cast relies on
		// that.
		return (Rectangle) super.getShape();
	}
	
	/**
	 * Gives the same result as getShape.
	 */
	public Rectangle getBounds() {
		return getShape();
	}
	
}
