package com.dornelix.canvas.core.iapi.line;

/**
 * A line point owned by a containing object, which controls whether its line is rendered.
 */
public interface IComponentLinePoint extends XInternalLinePoint
{
	/**
	 * Call when this point is removed from its containing object.
	 */
	void removeLine();

	/**
	 * Stop rendering the containing Line.
	 */
	void hideLine();

	/**
	 * Start rendering the containing Line.
	 */
	void showLine();

	/**
	 * @return true if the line is showing, false otherwise
	 */
	boolean isShowingLine();
}
