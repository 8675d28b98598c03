package com.sytalin.render.api.grid;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.render.api.WrapStyle;

/**
 * Context in which matrix cells can be drawn.
 * 
 */
public interface QCellContext
{
	/**
	 * Return the [formatted] StringValue of the value
	 */
	String getStringValue();

	/**
	 * Update the context with the given StringValue.
	 * 
	 * @param value The new value to be updated.
	 */
	public void setStringValue(String value);

    /**
     * Returns the property associated with the QCellContext.
     * @param property The property to get.
     * @return The property set or null if not set.
     */
    public <T> T getProperty(XAnonymousProperty<T> property);
	
	
	/**
	 * @return true if the Cell has the focus
	 */
	boolean isFocused();

	/**
	 * Format that applies to this one cell. getStringValue already returns the formatted text.
	 * getProperty returns null for unset properties, so check the result before use.
	 */
	QFormat.Single getFormat();

	/**
	 * @return true if the Cell is part of a highlit section
	 */
	public boolean isHighlit();

	/**
	 * @return true if the Cell is part of a selected set of cells
	 */
	public boolean isSelected();

	/**
	 * @return true if the Cell is display for printing
	 */
	public boolean isPrinting();

	/**
	 * Returns the expected default alignment used by the renderer.
	 */
	Alignment.HorizontalAlignment getAutomaticAlignment();
	
	/**
	 * Get the current projection.
	 * 
	 * @return The current view or null if not available.
	 */
	public QProjection getProjection();
	
	/**
	 * Get the QMatrix to which this context belongs.
	 * 
	 * @return The QMatrix for this context.
	 */
	public QMatrix getMatrix();

	/**
	 * How the text of the cell breaks into lines: by default only at the line breaks in it.
	 */
	public default WrapStyle getWrapStyle()
	{
		return WrapStyle.ONLY_AT_BREAKS;
	}
}
