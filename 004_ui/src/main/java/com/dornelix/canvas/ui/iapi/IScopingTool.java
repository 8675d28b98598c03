/*
 * A tool that reports the shapes of the areas it currently focuses on.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.ui.api.ITool;

import java.awt.Shape;
import java.util.List;

public interface IScopingTool extends ITool
{
	public List<Shape> getFocusedAreaBounds();
}
