/*
 * Supplies exactly one rotation handle per object. The handle is centered horizontally on the
 * given bounds and placed at bounds y minus 20. E.g. bounds with x 100, y 50 and width 40 put the
 * handle at (120, 30).
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHandleProvider;
import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.util.Collections;
import java.util.List;

public class RotationHandleProvider implements IHandleProvider<IHasRotation.SingleMutable> {

	public List<? extends IHandle> getHandlesFor(
			XCanvasObject obj,
			IHasRotation.SingleMutable adaption,
			SubxRectangle bounds) {
		return Collections.singletonList(
                new RotationHandle(obj, new SubxPoint(bounds.getX() + bounds.getWidth() / 2.0, bounds.getY() - 20.0)));
	}

}
