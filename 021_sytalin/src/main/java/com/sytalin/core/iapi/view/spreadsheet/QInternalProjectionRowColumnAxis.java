/*
 * Declares the internal contract of a row or column axis in a spreadsheet projection. It maps row
 * or column offsets to items, axis nodes, locations and line styles, and it reads and sets sizes
 * along a primary and a secondary direction. It also walks nodes through several visitor entry
 * points and locates node areas. otherAxis links each axis to its counterpart, and hiding empty
 * offsets comes from QCanHideEmptyOffsets.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.filter.QCanHideEmptyOffsets;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.region.XCoordinate;

import java.awt.Point;
import java.util.List;
import java.util.Vector;

public interface QInternalProjectionRowColumnAxis extends QProjectionRowColumnAxis, QCanHideEmptyOffsets
{
	/**
	 * Fields in an interface are implicitly public static final, so these constants are shared by
	 * every implementation and the written modifiers change nothing.
	 */
	public static final int cCellPadding = 2; 

	public static final int cMinimumEmptySize = 10;

	public static final int cCollapsedPrimarySize = 3; // Data collapsed on ALL
													// Secondary orientations
													// TODO: magic number

	public int nonCollapsedNodeCount();

	public boolean isOutlineMode();

	/**
	 * Offset lookups come as a set: itemAt gives the item at a row or column offset, while
	 * itemLocationAt, itemSizeAt and itemLineStyleAt give its position, size and line style.
	 */
	public QInternalItem itemAt(int rowOrColumn);

	public QInternalProjectionRowColumnAxis otherAxis();

	public int itemSizeAt(int index);

	public int itemLocationAt(int rowOrColumn);

	public QSpreadsheetLineStyle itemLineStyleAt(int index);

	public boolean isOffsetSelected(int offset, QInternalProjectionNodeRange selection);

	/**
	 * Declared without public, yet interface methods are public anyway, so implementations must
	 * still declare it public.
	 */
	int nonCollapsedItemCount(QAxisNode<? extends QNode> parent, QInternalProjectionRange selection);

	public int getFirstNonCollapsedOffset();

	public int getLastNonCollapsedOffset();

	/**
	 * The direction is a plain int rather than an enum, so callers must pass the values the
	 * implementation expects.
	 */
	public int nonBlankOffsetBeyond(int offset, int direction);

	public int primarySizeFor(QAxisNode<? extends QNode> node);

	public int totalPrimarySize(QAxisNode<? extends QNode> context); // TODO
																	// replace
																	// with
																	// QNode?

	public int minimumDescendantPrimarySize(QAxisNode<? extends QNode> parent);

	/**
	 * Takes a Vector of sizes along with the parent and returns a Vector of the same element type.
	 */
	public Vector<Integer> getDescendantPrimarySizes(QAxisNode<? extends QNode> parent,
			Vector<Integer> descendantPrimarySizes);

	/**
	 * Form of setPrimarySize without the manual flag that the four-argument overload carries.
	 */
	public void setPrimarySize(QInternalNode stackCategory, QItemContext context, int size);

	/**
	 * The flag tells whether the size was set by hand; automatic sizing passes false.
	 */
	public void setPrimarySize(QNode node, QItemContext context, int size, boolean manual);

	public int getSecondarySize(QInternalNode node);

	public int totalSecondarySize(QInternalNode nearestBlockItem, String property);

	public int leafmostSecondarySize();

	public void setLeafmostSecondarySize(int size);

	public int secondaryLevel(QInternalNode item);

	public int secondaryLevel(QInternalNode node, String string);

	public int indentForNode(QNode node);

	public int outlineHeight(QInternalNode node, QHasNodeFormat.Single format);

	public int totalWidth();

	public int totalHeight();

	public int totalPrimarySize();

	public int totalSecondarySize();

	public int secondarySizeForLevel(QInternalCategory category, int offset);

	public boolean isBetween(XCoordinate position, int start, int end);

	public List<? extends QNode> children(QNode node);

	/**
	 * Four visiting entry points: a plain walk, one given a range, one given a highlight range and
	 * an int for children, and a breadth-first walk with its own visitor type.
	 */
	public void visitNodes(ProjectionAxisVisitor visitor);

	public void visitNodes(ProjectionAxisVisitor visitor, QInternalProjectionRange selection);

	public void visitNodes(ProjectionAxisVisitor v, QInternalProjectionRange higlightRange, int includeChildren);

	public void visitNodesBreadthFirst(ProjectionAxisBreadthFirstVisitor v);

	public Span spanContainingPositions(int position, int max);

	/**
	 * Counterpart of spanContainingPositions that receives the Span to fill as its first argument
	 * and also returns a Span.
	 */
	public Span fillSpanContainingPositions(Span result, int position, int max);

	/**
	 * findNode has three forms, locating a NodeArea from an AWT point, from an axis node or from
	 * an item descriptor.
	 */
	public NodeArea findNode(Point p);

	public NodeArea findNode(QAxisNode<? extends QNode> node);

	public NodeArea findNode(QItemDescriptor descriptor);

	public void setSecondarySize(QInternalNode node, int size);

	/**
	 * As with primary sizes, the secondary size per category level comes with and without the
	 * manual flag.
	 */
	public void setSecondarySize(QInternalCategory category, int level, int size);

	public void setSecondarySize(QInternalCategory category, int level, int size, boolean manual);

	public int[] getPageBreakOffsets(int secondaryMargin, int pageWidth, boolean rowAxis);

	/**
	 * Takes the same margin, page width and axis flag as getPageBreakOffsets and likewise returns
	 * an array of offsets.
	 */
	public int[] scaledGetPageBreakOffsets(int secondaryMargin, int pageWidth, boolean rowAxis);

	public void categoryFormatSizeChanged(QCategory category);

	public void setIndentForNode(QNode category, int indent);

	public void setDescendantPrimarySizes(QInternalNode node, int size, QInternalProjectionNodeRange selection);

	public void scaleDescendantPrimarySizes(QAxisNode<? extends QNode> node, int relativeSize,
			QInternalProjectionNodeRange selection);

	public int getFirstOffset(QAxisNode<? extends QNode> node);

	public QAxisSynchronizer getSynchronizer();

	public int getOutlineIndent(QInternalCategory category, final int maxOff);

	public QSpreadsheetLineStyle getExteriorLineStyle();

	public int offsetForItemInContext(QInternalItem item, QItemContext context);

	public QAxisNode<? extends QNode> getFirstAxisNode(QNode node);

	/**
	 * Returns the axis node at an offset typed to QInternalItem, narrower than the wildcard type
	 * getFirstAxisNode returns.
	 */
	public QInternalAxisNode<QInternalItem> getAxisNodeAtOffset(int offset);

	/**
	 * Takes a SimpleAxisVisitor from the public grid API, unlike the visitNodes forms, which take
	 * ProjectionAxisVisitor.
	 */
	public void simpleVisitNodes(SimpleAxisVisitor simpleVisitor);
}
