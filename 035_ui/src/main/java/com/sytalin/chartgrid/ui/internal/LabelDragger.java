/*
 * A see-through Swing overlay that drags one chart axis label along its axis and reorders the
 * chart's points or series when the label passes over another label. startDrag turns the press
 * point into unscaled chart coordinates, opens an undoable long transaction and paints the label's
 * area into a half-transparent image. On each mouseDragged the pointer is unscaled too, and the
 * subclass projects it onto the axis and moves a copy of the anchor shape. Then the overlay is
 * placed over that shape and the overlap tests may remap chart indices. endDrag commits the
 * transaction and hides the overlay. TwoDimensional handles rectangle labels kept inside an axis
 * bounding rectangle, and ThreeDimensional handles polygon labels kept between the axis end
 * points.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.LabelShapeWrapper;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public abstract class LabelDragger extends JComponent implements MouseMotionListener {
	/**
	 * Press point in unscaled chart coordinates; the moving shape is offset from the anchor shape
	 * by the constrained pointer minus this point.
	 */
	protected Point anchorPoint;
	protected Shape anchorShape;
	protected Shape movingShape;
	/**
	 * Last pointer position projected onto the axis, in unscaled coordinates.
	 */
	protected Point constrainedMovingMouse;
	/**
	 * Index of the label slot the dragged label now occupies; it starts as the dragged label's
	 * index and changes after each swap, so an overlap with the slot already taken does not
	 * trigger another swap.
	 */
	protected int indexUnderMouse;
	protected BufferedImage dragImage;
	protected AxisIdentifier dragAxis;
	protected final IOperationContext context;
	protected final QChartGrid grid;
	protected final ChartGridComponent.ChartGridRenderer renderer;
	protected final Component body;
	protected final int row, column;
	/**
	 * Screen pixels per chart unit: mouse points are divided by it and shape bounds are multiplied
	 * by it.
	 */
	protected final double scale;
	protected ITransaction currentTransaction;

	public LabelDragger(IOperationContext context, QChartGrid grid, ChartGridComponent.ChartGridRenderer renderer,
			int row, int column, Component body, double scale) {
		super();
		this.context = context;
		this.grid = grid;
		this.renderer = renderer;
		this.body = body;
		this.row = row;
		this.column = column;
		this.scale = scale;
	}

	abstract protected boolean shapeIsWithinBounds(Shape shape);

	abstract protected void translateShape(Shape shape, int dx, int dy);

	abstract protected void recreateMovingShapeFromAnchorShape();

	abstract protected boolean shapesIntersect(Shape movingShape, Shape target);

	abstract protected void swapValueLabels(int underMouse);

	public void startDrag(Point pt, int indexOfDraggedLabel, AxisIdentifier dragAxis,
			Shape dragShape) {
		this.dragAxis = dragAxis;
		indexUnderMouse = indexOfDraggedLabel;
		// The point is cloned so that scaling does not change the caller's point; with scale 2,
		// (101,50) becomes (50,25) because the cast truncates.
		anchorPoint = (Point) pt.clone();
		anchorPoint.x = (int) (anchorPoint.x / scale);
		anchorPoint.y = (int) (anchorPoint.y / scale);
		anchorShape = dragShape;
		// dragAxis is assigned before this call because the subclasses' beginTransaction reads the
		// axis to choose the undo name.
		currentTransaction = beginTransaction();
		createDragImage();
	}

	protected IChartReporter getChartReporter(int row, int column) {
		return renderer.getReporter(row, column);
	}

	public void endDrag() {
		// A commit happens only when startDrag stored a non-null transaction.
		if (currentTransaction != null) {
			currentTransaction.commit();
		}
		// The overlay is hidden but not removed from its parent.
		setVisible(false);
	}

	abstract protected ITransaction beginTransaction();

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// The image is drawn at the origin because setLabelBounds moves the whole component to
		// follow the shape.
		g2.drawImage(dragImage, 0, 0, null);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		p.x = (int) (p.x / scale);
		p.y = (int) (p.y / scale);
		// When the moved shape falls outside its bounds, the overlay keeps its last position and
		// no swap is tried, but it is still repainted.
		if (moveShape(p)) {
			setLabelBounds(movingShape.getBounds());
			int underMouse = movingShapeToLabelIndex();
			if (underMouse >= 0 && underMouse != indexUnderMouse) {
				swapValueLabels(underMouse);
				// Recording the new slot here makes the next drag event compare overlaps against
				// it.
				indexUnderMouse = underMouse;
				onLabelValueSwap();
			}
		}
		repaint();
	}

	/**
	 * Scales the unscaled shape bounds back to screen pixels, then converts the location from body
	 * coordinates into its JLayeredPane ancestor's coordinates before applying them as this
	 * component's bounds.
	 */
	private void setLabelBounds(Rectangle rect) {
		rect.x = (int) (rect.x * scale);
		rect.y = (int) (rect.y * scale);
		rect.width = (int) (rect.width * scale);
		rect.height = (int) (rect.height * scale);
		Point p = rect.getLocation();
		p = SubxSwingUtilities.convertPoint(body, p, SwingUtilities.getAncestorOfClass(
				JLayeredPane.class, body));
		rect.setLocation(p);
		setBounds(rect);
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	protected void onLabelValueSwap() {

	}

	/**
	 * The image covers the scaled anchor bounds; for bounds (10,20,30,8) at scale 2 it is 60x16,
	 * and the body is painted shifted by (-20,-40) at 50% alpha, clipped to that area. A scaled
	 * width or height of zero makes the BufferedImage constructor throw.
	 */
	protected void createDragImage() {
		Rectangle bounds = anchorShape.getBounds();
		bounds.x = (int) (bounds.x * scale);
		bounds.y = (int) (bounds.y * scale);
		bounds.width = (int) (bounds.width * scale);
		bounds.height = (int) (bounds.height * scale);
		dragImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D graphics = (Graphics2D) dragImage.getGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.translate(-bounds.x, -bounds.y);
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F));
		graphics.setClip(bounds);
		body.paint(graphics);
		graphics.dispose();
	}

	abstract protected boolean moveShape(Point pt);

	/**
	 * @return index of label moving shape currently overlaps, otherwise -1
	 */
	protected int movingShapeToLabelIndex() {
		// Without a drag axis there is nothing to compare, so -1 is returned.
		if (dragAxis != null) {
			QChartReporter info = getChartReporter();
			List<AxisLabelShapeWrapper> shapes = info.getAxisLabelShapes(dragAxis);
			int underMouse = 0;
			// The moving shape and each label shape both pass through getLabelHitShape, so the two
			// are compared in the same form.
			Shape centeredMovingShape = info.getLabelHitShape(movingShape);
			for (LabelShapeWrapper wrapper : shapes) {
				Shape centeredTarget = info.getLabelHitShape(wrapper.getShape());
				boolean inBounds = shapesIntersect(centeredMovingShape, centeredTarget);
				// Overlapping only the current slot's label does not count, and the loop goes on,
				// so the first overlapping label with a different index wins.
				if (inBounds) {
					underMouse = wrapper.getLabelIndex();
					if (underMouse != indexUnderMouse) {
						return underMouse;
					}
				}
			}
			return -1;
		}
		return -1;
	}

	protected QChartReporter getChartReporter() {
		return renderer.getReporter(row, column);
	}

	/**
	 * Undo names for the transaction, chosen by whether the drag axis is a point axis.
	 */
	public static final String sMovePoint = Messages.getString("LabelDragger_MoveChartPoint");
	public static final String sMoveSeries = Messages.getString("LabelDragger_MoveChartSeries");

	public static class TwoDimensional extends LabelDragger {
		/**
		 * Region the whole moving rectangle must stay inside; it is fetched once in startDrag.
		 */
		protected Rectangle axisBoundingRect;

		public TwoDimensional(IOperationContext context, QChartGrid grid,
				ChartGridComponent.ChartGridRenderer renderer, int row, int column, Component body, double scale) {
			super(context, grid, renderer, row, column, body, scale);
		}

		@Override
		protected ITransaction beginTransaction() {
			String undoString;
			if (getChartReporter().isPointAxis(dragAxis)) {
				undoString = sMovePoint;
			} else {
				undoString = sMoveSeries;
			}
			return context.beginLongTransaction(undoString);
		}

		@Override
		public void startDrag(Point pt, int indexOfDraggedLabel, AxisIdentifier dragAxis,
				Shape dragShape) {
			super.startDrag(pt, indexOfDraggedLabel, dragAxis, dragShape);
			// This is fetched after super.startDrag, which has already set dragAxis.
			axisBoundingRect = getChartReporter().getAxisBoundingRectangle(dragAxis);
		}

		@Override
		protected boolean moveShape(Point pt) {
			constrainMovingMouseToAxisSlope(pt);
			recreateMovingShapeFromAnchorShape();
			translateShape(movingShape, constrainedMovingMouse.x - anchorPoint.x,
					constrainedMovingMouse.y - anchorPoint.y);
			return shapeIsWithinBounds(movingShape);
		}

		/**
		 * Projects the pointer onto the axis line through the anchor. A vertical axis follows y
		 * only and a horizontal one follows x only. For a steep slope x is derived from y, and for
		 * a shallow slope y is derived from x, so a one-pixel pointer step moves the derived
		 * coordinate by at most one pixel. Example: anchor (100,100), slope 2, pointer (130,120)
		 * gives x = 100 + 20/2 = 110, y = 120.
		 */
		protected void constrainMovingMouseToAxisSlope(Point pt) {
			double dragSlope = getChartReporter().slopeOfAxis(dragAxis);
			// a vertical axis is reported with a slope of Integer.MAX_VALUE
			if (dragSlope == Integer.MAX_VALUE) {
				constrainedMovingMouse = new Point(anchorPoint.x, anchorPoint.y);
				constrainedMovingMouse.y = pt.y;
			} else if (dragSlope == 0.0) {
				constrainedMovingMouse = new Point(anchorPoint.x, anchorPoint.y);
				constrainedMovingMouse.x = pt.x;
			} else {
				constrainedMovingMouse = new Point(0, 0);
				if (dragSlope > 1.0 || dragSlope < -1.0) {
					constrainedMovingMouse.x = anchorPoint.x
							+ (int) ((pt.y - anchorPoint.y) / dragSlope);
					constrainedMovingMouse.y = pt.y;
				} else {
					constrainedMovingMouse.y = anchorPoint.y
							+ (int) (dragSlope * (pt.x - anchorPoint.x));
					constrainedMovingMouse.x = pt.x;
				}
			}
		}

		@Override
		protected boolean shapeIsWithinBounds(Shape shape) {
			// Rectangle.contains excludes the right and bottom edges, so the last pixel corner is
			// tested with -1 on width and height.
			Rectangle r = (Rectangle) shape;
			Point pt1 = new Point(r.x, r.y);
			Point pt2 = new Point(r.x + r.width - 1, r.y + r.height - 1);
			if (axisBoundingRect.contains(pt1) && axisBoundingRect.contains(pt2)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void translateShape(Shape shape, int x, int y) {
			Rectangle2D rect = (Rectangle2D) shape;
			double xs = rect.getX() + x;
			double ys = rect.getY() + y;
			// The shape is changed in place; callers pass the fresh copy from
			// recreateMovingShapeFromAnchorShape.
			rect.setRect(xs, ys, rect.getWidth(), rect.getHeight());
		}

		@Override
		protected void recreateMovingShapeFromAnchorShape() {
			Rectangle anchor = anchorShape.getBounds();
			// A new copy on every move means each translation is measured from the anchor, not
			// added to the previous move.
			movingShape = new Rectangle(anchor.x, anchor.y, anchor.width, anchor.height);
		}

		@Override
		protected boolean shapesIntersect(Shape movingShape, Shape target) {
			Rectangle moving = (Rectangle) movingShape;
			Rectangle testTarget = (Rectangle) target;
			// The casts require getLabelHitShape to return Rectangle instances for this subclass.
			return moving.intersects(testTarget);
		}

		@Override
		protected void swapValueLabels(int underMouse) {
			QChartReporter info = getChartReporter();
			// An axis that is neither a point nor a series axis leaves the chart unchanged.
			if (info.isPointAxis(dragAxis)) {
				info
						.getChartContext()
						.getPointMap()
						.remapChartIndices(indexUnderMouse, underMouse);
			} else if (info.isSeriesAxis(dragAxis)) {
				info
						.getChartContext()
						.getSeriesMap()
						.remapChartIndices(indexUnderMouse, underMouse);
			}
		}
	}

	public static class ThreeDimensional extends LabelDragger {
		/**
		 * The axis line the label slides along, taken from the first two reported end points at
		 * startDrag and again after each swap.
		 */
		protected Point axisStartPoint;
		protected Point axisEndPoint;
		/**
		 * It is set before super.startDrag because beginTransaction runs inside that call and
		 * reads this field.
		 */
		private AxisIdentifier axisId;

		public ThreeDimensional(IOperationContext context, QChartGrid grid,
				ChartGridComponent.ChartGridRenderer renderer, int row, int column, Component body, double scale) {
			super(context, grid, renderer, row, column, body, scale);
		}

		@Override
		protected ITransaction beginTransaction() {
			String undoString;
			if (getChartReporter().isPointAxis(axisId)) {
				undoString = sMovePoint;
			} else {
				undoString = sMoveSeries;
			}
			return context.beginLongTransaction(undoString);
		}

		@Override
		public void startDrag(Point pt, int indexOfDraggedLabel, AxisIdentifier axisId,
				Shape dragShape) {
			this.axisId = axisId;
			super.startDrag(pt, indexOfDraggedLabel, axisId, dragShape);
			List<Point> points = getChartReporter().getAxisEndPoints(axisId);
			axisStartPoint = points.get(0);
			axisEndPoint = points.get(1);
		}

		@Override
		protected boolean moveShape(Point pt) {
			constrainMovingMouseToAxisSlope(pt);
			recreateMovingShapeFromAnchorShape();
			translateShape(movingShape, constrainedMovingMouse.x - anchorPoint.x,
					constrainedMovingMouse.y - anchorPoint.y);
			return shapeIsWithinBounds(movingShape);
		}

		protected void constrainMovingMouseToAxisSlope(Point pt) {
			double dragSlope = getChartReporter().slopeOfAxis(dragAxis);
			// a vertical axis is reported with a slope of Integer.MAX_VALUE
			if (dragSlope == Integer.MAX_VALUE) {
				constrainedMovingMouse = new Point(anchorPoint.x, anchorPoint.y);
				constrainedMovingMouse.y = pt.y;
			} else if (dragSlope == 0.0) {
				constrainedMovingMouse = new Point(anchorPoint.x, anchorPoint.y);
				constrainedMovingMouse.x = pt.x;
			} else {
				constrainedMovingMouse = new Point(0, 0);
				if (dragSlope > 1.0 || dragSlope < -1.0) {
					constrainedMovingMouse.x = anchorPoint.x
							+ (int) ((pt.y - anchorPoint.y) / dragSlope);
					constrainedMovingMouse.y = pt.y;
				} else {
					constrainedMovingMouse.y = anchorPoint.y
							+ (int) (dragSlope * (pt.x - anchorPoint.x));
					constrainedMovingMouse.x = pt.x;
				}
			}
		}

		@Override
		protected boolean shapeIsWithinBounds(Shape shape) {
			QChartReporter info = getChartReporter();
			List<Point> leftEdge = info.getLeftEdgeOfShape(shape);
			List<Point> rightEdge = info.getRightEdgeOfShape(shape);
			// The move is accepted if the right edge meets the axis line at or after its start, and
			// the left edge meets it at or before its end. If either edge is null, the move is
			// refused.
			if (leftEdge != null && rightEdge != null) {
				Point intersection = GeometryFunctions.getLineToLineIntersectionPoint(rightEdge
						.get(0), rightEdge.get(1), axisStartPoint, axisEndPoint);
				// Only x coordinates of the intersections are compared with the axis end points.
				if (intersection == null || intersection.x < axisStartPoint.x) {
					return false;
				} else {
					intersection = GeometryFunctions.getLineToLineIntersectionPoint(leftEdge.get(0),
							leftEdge.get(1), axisStartPoint, axisEndPoint);
					if (intersection != null && intersection.x <= axisEndPoint.x) {
						return true;
					}
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void translateShape(Shape shape, int x, int y) {
			((Polygon) shape).translate(x, y);
		}

		@Override
		protected void recreateMovingShapeFromAnchorShape() {
			Polygon anchor = (Polygon) anchorShape;
			// The Polygon constructor copies the coordinate arrays, so translating the copy leaves
			// the anchor polygon unchanged.
			movingShape = new Polygon(anchor.xpoints, anchor.ypoints, anchor.npoints);
		}

		@Override
		protected void onLabelValueSwap() {
			QChartReporter info = getChartReporter();
			anchorShape = info.getAxisLabelShape(dragAxis, indexUnderMouse);
			createDragImage();
			List<Point> points = info.getAxisEndPoints(dragAxis);
			axisStartPoint = points.get(0);
			axisEndPoint = points.get(1);
			anchorPoint = GeometryFunctions.getPolygonCenter((Polygon) anchorShape);
			moveShape(constrainedMovingMouse);
		}

		@Override
		protected boolean shapesIntersect(Shape movingShape, Shape target) {
			Polygon p1 = (Polygon) movingShape;
			Polygon p2 = (Polygon) target;
			int numPoints = p1.npoints;
			for (int ct = 0; ct < numPoints; ct++) {
				if (p2.contains(p1.xpoints[ct], p1.ypoints[ct])) {
					return true;
				}
			}
			p1 = (Polygon) target;
			p2 = (Polygon) movingShape;
			numPoints = p1.npoints;
			for (int ct = 0; ct < numPoints; ct++) {
				if (p2.contains(p1.xpoints[ct], p1.ypoints[ct])) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void swapValueLabels(int underMouse) {
			QChartReporter info = getChartReporter();
			// The current slot is the source and the overlapped label's index is the destination
			// of the remap.
			int from = indexUnderMouse;
			int to = underMouse;
			if (info.isPointAxis(dragAxis)) {
				info
						.getChartContext()
						.getPointMap()
						.remapChartIndices(from, to);
			} else if (info.isSeriesAxis(dragAxis)) {
				info
						.getChartContext()
						.getSeriesMap()
						.remapChartIndices(from, to);
			}
		}
	}
}
