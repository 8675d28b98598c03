/*
 * Gives a canvas object eight resize handles on its bounding box and turns a drag on any of them
 * into new object bounds. createDefaultHandles places a handle at each corner and edge midpoint.
 * drag() returns an adapter whose beginDrag stores the starting size, and whose canvasDrag works
 * in fixed order: it moves only the edges the handle type touches, optionally restores the
 * starting proportions, snaps against the parent, restores proportions again, clamps to the
 * minimum size and writes the bounds. beginDrag must run before canvasDrag, because the proportion
 * math divides by the stored sizes.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

public class BoundedResizeHandle extends AbstractControlHandle
{
	/**
	 * Selects which edges a drag moves: Top and Bottom change only y and height, Left and Right
	 * change only x and width, and corners change both axes.
	 */
	XInternalCanvasObject.HandleType type;

	public static List<IHandle> createDefaultHandles(XCanvasObject aTarget)
	{
		return createDefaultHandles(aTarget, aTarget.getObjectBounds());
	}

	/**
	 * Handle points come straight from the bounds; for bounds (10,20,100,40), BottomRight sits at
	 * (110,60), Bottom at (60,60) and Left at (10,40). The list runs along the bottom row from
	 * right to left, then along the top row from left to right, with Right last.
	 */
	public static List<IHandle> createDefaultHandles(XCanvasObject aTarget, SubxRectangle aObjectBounds)
	{
		List<IHandle> points = new ArrayList<>();

		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX() + aObjectBounds.getWidth(), aObjectBounds.getY() + aObjectBounds.getHeight(), XInternalCanvasObject.HandleType.BottomRight));
		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX() + aObjectBounds.getWidth() / 2, aObjectBounds.getY() + aObjectBounds.getHeight(), XInternalCanvasObject.HandleType.Bottom));
		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX(), aObjectBounds.getY() + aObjectBounds.getHeight(), XInternalCanvasObject.HandleType.BottomLeft));
		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX(), aObjectBounds.getY() + aObjectBounds.getHeight() / 2, XInternalCanvasObject.HandleType.Left));

		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX(), aObjectBounds.getY(), XInternalCanvasObject.HandleType.TopLeft));
		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX() + aObjectBounds.getWidth() / 2, aObjectBounds.getY(), XInternalCanvasObject.HandleType.Top));
		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX() + aObjectBounds.getWidth(), aObjectBounds.getY(), XInternalCanvasObject.HandleType.TopRight));
		points.add(new BoundedResizeHandle(aTarget, aObjectBounds.getX() + aObjectBounds.getWidth(), aObjectBounds.getY() + aObjectBounds.getHeight() / 2, XInternalCanvasObject.HandleType.Right));
		return points;
	}

	/**
	 * The owner field is returned with the internal type, so the drag code can reach transforms,
	 * the parent and the setters.
	 */
	protected XInternalCanvasObject getTarget()
	{
		return owner;
	}

	public BoundedResizeHandle(XCanvasObject aTarget, double aX, double aY, XInternalCanvasObject.HandleType aType)
	{
		super(aTarget, new SubxPoint(aX, aY));
		type = aType;
	}

	@Override
	public IDrag drag()
	{

		/**
		 * Adapter that converts 'drag' notifications into actual changes to the
		 * selected object.
		 */

		return new IHandle.DragAdapter()
		{
			/** Width and height at start of drag. */
			double	originalWidth;
			double	originalHeight;

			/** Record the size at the start of the drag. */
			@Override
			public void beginDrag(SubxPoint aLocation)
			{
				SubxRectangle r = getTarget().getObjectBounds();
				// This snapshot is the reference shape for both proportion passes below, and it
				// stays fixed while later drag events change the bounds.
				originalWidth = r.getWidth();
				originalHeight = r.getHeight();
			}

			/** Perform the action associated with the 'drag'. */
			@Override
			public void canvasDrag(SubxPoint aDelta, boolean aConstrainAspectRatio, List<XAlignmentMarker> aAlignmentMarkers)
			{
				// Objects that refuse bound changes make every drag a no-op, and the caller's
				// marker list is left untouched.
				if (!getTarget().canSetObjectBounds())
				{
					return;
				}

				//if the caller doesn't care about alignments, just throw it away
				if (aAlignmentMarkers == null)
				{
					// A local list here lets the clear and addAll calls below run unconditionally,
					// and it discards the markers.
					aAlignmentMarkers = CollectionUtilities.createArrayList();
				}

				//start from the original object bounds
				SubxRectangle r = getTarget().getObjectBounds();
				// The transformed point is then used as the new position of the dragged edge or
				// edges, in the same space as r.
				SubxPoint p = getTarget().getFromCanvasTransform().transform(aDelta, new SubxPoint());
				double x = r.getX();
				double y = r.getY();
				double w = r.getWidth();
				double h = r.getHeight();

				//first put the constraintPoint on a sensible axis for dealing with
				//aspect ratio constraints
				switch (type)
				{
					// Edge handles pin the other coordinate to the box centre, so dragging the Top
					// handle sideways never changes x or width.
					case Top:
					case Bottom:
						//vertical handles -- you are constrained central x
						p.x = r.getX() + r.getWidth() / 2;
						break;
					case Right:
					case Left:
						//horizontal handles -- you are constrained to central y
						p.y = r.getY() + r.getHeight() / 2;
						break;
				}

				if (type.isTop())
				{
					//it stays in box
					p.y = Math.min(h + y, p.y);
					h = h + y - p.y;
					y = p.y;
				}
				else if (type.isBottom())
				{
					// The bottom edge measures from the fixed top, and negative heights become 0.
					h = Math.max(p.y - y, 0);
				}

				if (type.isLeft())
				{
					// This mirrors the top case, so the left edge stops at the right edge and the
					// width bottoms out at 0.
					p.x = Math.min(x + w, p.x);
					w = w + x - p.x;
					x = p.x;
				}
				else if (type.isRight())
				{
					w = Math.max(p.x - x, 0);
				}

				//if we care about aspect ratio
				if (aConstrainAspectRatio || getTarget().isConstrainAspectRatio())
				{
					//don't get too small
					if (h < 1.0 || w < 1.0)
					{
						// A collapsed box restarts at height 1 with the starting width/height
						// ratio as its width, so a 200x100 start gives w=2 and h=1.
						h = 1.0;
						w = originalWidth / originalHeight;
					}

					//figure out actual point
					switch (type)
					{
						case Top:
						case Bottom:
							//we adjust horizontal
							double newWidth = originalWidth * (h / originalHeight);
							x += (w - newWidth) / 2;
							w = newWidth;
							break;
						case Right:
						case Left:
							//we adjust vertical
							double newHeight = originalHeight * (w / originalWidth);
							y += (h - newHeight) / 2;
							h = newHeight;
							break;
						default:
							// Corners take the smaller scale factor so the result fits inside the
							// dragged box: starting at 200x100 with w=300 and h=100, the scale is
							// min(1.5,1.0)=1. The corner opposite the handle stays put.
							double scale = Math.min(w / originalWidth, h / originalHeight);
							newWidth = scale * originalWidth;
							newHeight = scale * originalHeight;
							if (type.isTop())
							{
								y = y + h - newHeight;
								h = newHeight;
							}
							else if (type.isBottom())
							{
								h = newHeight;
							}
							if (type.isLeft())
							{
								x = x + w - newWidth;
								w = newWidth;
							}
							else if (type.isRight())
							{
								w = newWidth;
							}
							break;
					}
				}
				//snap the resized bounds, get the alignment markers,
				//then adjust with the snap delta
				List<SnapFrom> snapsFrom = CanvasUtilities.cInstance.getSnapPoints(getTarget(), new SubxRectangle(x, y, w, h), null,
				        new ArrayList<SnapFrom>(), type);
				SnapFrom startClick = new SnapFrom(aDelta, SnapFrom.Type.RESIZE);
				snapsFrom.add(startClick);

				List<XCanvasObject> singletonList = CollectionUtilities.singletonList(getTarget());
				// The parent turns every snap source into one offset plus alignment markers. Those
				// markers replace whatever the caller's list held before.
				SnapDelta delta = getTarget().getParent().snapDelta(snapsFrom, singletonList, true);
				aAlignmentMarkers.clear();
				aAlignmentMarkers.addAll(delta.getAlignmentMarkers());
				// The snap offset moves only the dragged edges; for top and left the origin shifts
				// and the size shrinks by the same amount, so the opposite edge stays fixed.
				if (type.isTop())
				{
					y += delta.y;
					h -= delta.y;
				}
				else if (type.isBottom())
				{
					h += delta.y;
				}

				if (type.isLeft())
				{
					x += delta.x;
					w -= delta.x;
				}
				else if (type.isRight())
				{
					w += delta.x;
				}

				// Snapping can break the proportions set above, so the same pass runs again on the
				// snapped bounds.
				if (aConstrainAspectRatio || getTarget().isConstrainAspectRatio())
				{
					//don't get too small
					if (h < 1.0 || w < 1.0)
					{
						h = 1.0;
						w = originalWidth / originalHeight;
					}

					//figure out actual point
					switch (type)
					{
						case Top:
						case Bottom:
							//we adjust horizontal
							double newWidth = originalWidth * (h / originalHeight);
							x += (w - newWidth) / 2;
							w = newWidth;
							break;
						case Right:
						case Left:
							//we adjust vertical
							double newHeight = originalHeight * (w / originalWidth);
							y += (h - newHeight) / 2;
							h = newHeight;
							break;
						default:
							double scale = Math.min(w / originalWidth, h / originalHeight);
							newWidth = scale * originalWidth;
							newHeight = scale * originalHeight;
							if (type.isTop())
							{
								y = y + h - newHeight;
								h = newHeight;
							}
							else if (type.isBottom())
							{
								h = newHeight;
							}
							if (type.isLeft())
							{
								x = x + w - newWidth;
								w = newWidth;
							}
							else if (type.isRight())
							{
								w = newWidth;
							}
							break;
					}
				}

				// The minimum size is applied last and wins over the aspect ratio. Growing w or h
				// here keeps x and y, so a clamped top or left drag grows toward the bottom or
				// right. The cast requires the target to be an AbstractBoundedCanvasObject.
				SubxDimension minimumSize = ((AbstractBoundedCanvasObject) getTarget()).getMinimumSize();
				w = Math.max(w, minimumSize.width);
				h = Math.max(h, minimumSize.height);
				getTarget().setObjectBounds(new SubxRectangle(x, y, w, h));
			}

		};
	}

	public XInternalCanvasObject.HandleType getType()
	{
		return type;
	}

}
