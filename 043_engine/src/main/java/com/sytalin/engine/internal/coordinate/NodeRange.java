/*
 * Defines a rectangular block of a matrix by storing, for each category it narrows, a start node
 * and an end node; categories with no entry span their whole extent. A NodeRange can be built from
 * coordinates, node lists or a text description, and it writes itself back as text or XML. While
 * it has listeners, an inner listener on the matrix turns structure events into range
 * notifications. These are will/did invalidate when an edit removes an end node or makes the ends
 * cross, and size changed otherwise. Cell iteration and containment checks both go through the
 * XRange that getCoordinateRange produces.
 */
package com.sytalin.engine.internal.coordinate;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCategoryRange;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.NodeNameList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A range is alive only while its matrix is alive and each stored category range still holds; most
 * queries return null or "Invalid Range" otherwise.
 */
public class NodeRange extends AbstractNotifier implements QInternalNodeRange, IXMLReadNotify
{
	/**
	 * Walks each coordinate of an XRange in a given axis order and resolves it to a cell through
	 * the matrix, passing the same scratch Cell on every step.
	 */
	private static class CellIterator implements SubxIterator<QCell>
	{
		private Cell fScratch;
		
		private Matrix fMatrix;
		private SubxIterator<XCoordinate> fCoord;
		
		public CellIterator(Matrix matrix, XRange coord, XIndexMap order)
		{
			fMatrix = matrix;
			fScratch = new Cell();
			
			// With no explicit order, the matrix's own iteration order is used.
			if (order == null)
				order = matrix.getIterationOrder();
			
			fCoord = coord.iterator(order);
		}
		
		public boolean hasNext()
		{
			return fCoord.hasNext();
		}

		public QCell next()
		{
			return fMatrix.getCell(fCoord.next(), fScratch);
		}

		public void remove()
		{
			throw new UnsupportedOperationException("Remove is not supported for a CellIterator");
		}

		public Iterator<QCell> iterator()
		{
			// Returning itself lets the iterator appear in a for-each loop, but it can be walked
			// only once.
			return this;
		}
	}

	public static class Factory extends GenericFactory<QNodeRange> implements QInternalNodeRange.Factory
	{
		public Factory()
		{
			super(NodeRange.class);
		}

		public QNodeRange create()
		{
			return new NodeRange();
		}

		public NodeRange create(QNodeCoordinate from, QNodeCoordinate to)
		{
			// Both coordinates must belong to one matrix; the range is then built from their plain
			// XCoordinate values.
			if (from.getMatrix() != to.getMatrix())
				throw new RuntimeException("From and to coordinate must be from same matrix!");
			
			return new NodeRange(from.getMatrix(), from.getCoordinate(null), to.getCoordinate(null));
		}

		public NodeRange create(QMatrix matrix, XCoordinate fromValue, XCoordinate toValue)
		{
			return new NodeRange(matrix, fromValue, toValue);
		}

		public NodeRange create(QMatrix matrix, String description)
		{
			// Parsing failures and unresolved node names are rethrown as
			// OperationInvalidException, with the cause kept.
			try
			{
				return new NodeRange(matrix, description);
			}
			catch (Exception e)
			{
				throw new OperationInvalidException("Failed to create node range due to invalid arguments: " + e.toString(), e);
			}
		}

		public NodeRange create(QMatrix matrix, XRange XRange)
		{
			// Only the minimum and maximum corners of the XRange are used.
			return new NodeRange(matrix, XRange.getMinCoordinate(), XRange.getMaxCoordinate());
		}

		public NodeRange create(QMatrix matrix, List<? extends QNode> fromItems, List<? extends QNode> toItems)
		{
			try
			{
				return new NodeRange(matrix, fromItems, toItems);
			}
			catch (Exception e)
			{
				throw new OperationInvalidException("Failed to create node range due to invalid arguments: " + e.toString(), e);
			}
		}
	}
	
	public static final Factory cFactory = new Factory();
	
	private Matrix matrix;
	/**
	 * Keyed by category; a category with no entry is not narrowed and spans its whole extent.
	 * Equality and hashing of the range depend on this map.
	 */
	private Map<QCategory, CategoryRange> fRanges = CollectionUtilities.createHashMap();
	
	/**
	 * One category's span, from the first item of the from node to the last item of the to node.
	 * Either end can be the category itself, in which case that end reaches the category's first
	 * or last item.
	 */
	private static class CategoryRange implements QCategoryRange
	{
		final QNode from;
		final QNode to;

		public CategoryRange(QNode from, QNode to)
		{
			this.from = from;
			this.to = to;
		}
		
		public QNode getFrom()
		{
			return from;
		}
		
		public QNode getTo()
		{
			return to;
		}
		
		public int getFromIndex()
		{
			return from.getFirstItem().getItemIndex();
		}
		
		public int getToIndex()
		{
			return to.getLastItem().getItemIndex();
		}
		
		public boolean isValid()
		{
			// Invalid when the from node has no category, when the ends lie in different
			// categories, or when an edit has made the ends cross.
			if (from.getCategory() == null || !from.getCategory().equals(to.getCategory()) || getFromIndex() > getToIndex())
				return false;
			return true;
		}
		
		public boolean isSubsumedBy(int startingAt, int count)
		{
			// True when the block of count items starting at startingAt covers the whole span; for
			// a span of items 3..7, startingAt 2 with count 7 covers 2..8 and subsumes it.
			if (startingAt <= getFromIndex() && startingAt + count - 1 >= getToIndex())	
				return true;
			return false;
		}
		
		public boolean overlapsFrom(int startingAt, int count)
		{
			// True when the block covers every item of the from node, so removing or moving that
			// block takes the from end with it.
			if (startingAt <= getFromIndex() && startingAt + count - 1 >= from.getLastItem().getItemIndex())	
				return true;
			return false;
		}
		
		public boolean overlapsTo(int startingAt, int count)
		{
			// The same test for the to node: the block must reach from its first item through
			// getToIndex.
			if (startingAt <= to.getFirstItem().getItemIndex() && startingAt + count - 1 >= getToIndex())	
				return true;
			return false;
		}
		
		public boolean contains(int itemIndex)
		{
			if (getFromIndex() <= itemIndex && getToIndex() >= itemIndex) return true;
			return false;
		}

		public String toString()
		{
			return getFrom().getName() + " -> " + getTo().getName();
		}

		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Hashing and equality use only the two end nodes, matching how NodeRange compares its
			// category maps.
			result = prime * result + ((from == null) ? 0 : from.hashCode());
			result = prime * result + ((to == null) ? 0 : to.hashCode());
			return result;
		}

		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final CategoryRange other = (CategoryRange) obj;
			if (from == null)
			{
				if (other.from != null) return false;
			}
			else if (!from.equals(other.from)) return false;
			if (to == null)
			{
				if (other.to != null) return false;
			}
			else if (!to.equals(other.to)) return false;
			return true;
		}

	};

	protected NodeRange()
	{}
	
	protected NodeRange(QMatrix matrix, List <? extends QNode> fromItems, List <? extends QNode> toItems) throws Exception
	{
		this.matrix = (Matrix) matrix;
		populateCoordinates(fromItems, toItems);
		// Population can succeed yet leave ends in different categories or out of order, so
		// liveness is checked before the constructor returns.
		if (!isAlive()) throw new Exception("Invalid node range specification");
	}
	
	protected NodeRange(QMatrix matrix, String description) throws Exception
	{
		this.matrix = (Matrix) matrix;
		parseFromDescription(description);
		if (!isAlive()) throw new Exception("Invalid node range specification");
	}
	
	public NodeRange(QMatrix matrix, XCoordinate fromCoord, XCoordinate toCoord)
	{	
		// Integer.MIN_VALUE in a dimension marks that end as unbounded. When both ends are
		// unbounded the category stays out of the map and spans whole; when only one is, that end
		// becomes the category node itself.
		if (! fromCoord.lessThanOrEqualTo(toCoord))
			throw new OperationInvalidException("From coordinate must be less than or equal to toCoordinate");
		
		this.matrix = (Matrix) matrix;
		
		for (int ct = 0; ct < matrix.getArity(); ct ++)
		{
			int f = fromCoord.getDimensionValue(ct);
			int t = toCoord.getDimensionValue(ct);
			// For example, from (2, MIN) to (5, MIN) narrows only axis 0, to items 2..5, and
			// leaves axis 1 whole.
			if (f == Integer.MIN_VALUE && t == Integer.MIN_VALUE) continue;
			
			Category cat = this.matrix.getCategoryAt(ct);
			QNode fNode = (f != Integer.MIN_VALUE) ? cat.getItemAt(f) : cat;
			QNode tNode = (t != Integer.MIN_VALUE) ? cat.getItemAt(t) : cat;
			
			fRanges.put(cat, new CategoryRange(fNode, tNode));
		}
	}
	
	private void willInvalidate()
	{
		for (QNodeRange.Listener listener : getListenerArray(QNodeRange.Listener.class))
			listener.rangeWillInvalidate(this);
	}
	
	private void didInvalidate()
	{
		for (QNodeRange.Listener listener : getListenerArray(QNodeRange.Listener.class))
			listener.rangeDidInvalidate(this);
		for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
			listener.objectDidDeactivate(this);
		new ListenerChange(matrix, WeakReferenceListener.create(listener), false).post();
	}
	
	private void notifySizeChanged()
	{
		for (QNodeRange.Listener listener : getListenerArray(QNodeRange.Listener.class))
			listener.rangeSizeDidChange(this);
	}
	
	/**
	 * Turns matrix structure events into range notifications, using the CategoryRange overlap
	 * tests to decide between invalidation and a size change.
	 */
	private class MatrixListener extends QMatrix.StructureListenerAdapter implements ILifecycleObject.Listener
	{
		/**
		 * The range is written with the minimal names of its end items, which a rename along a
		 * spanned category may change.
		 */
		@Override
		public void nodeDidRename(QMatrix sender, QNode node)
		{
			if (fRanges.containsKey(node.getCategory()))
				for (QNodeRange.Listener listener : getListenerArray(QNodeRange.Listener.class))
					listener.rangeMinimalNameDidChange(NodeRange.this);
		}

		public void categoryDidAdd(QMatrix sender, QCategory category, int axis)
		{
			// A new category widens the range along a new axis, since unmapped categories span
			// whole.
			notifySizeChanged();
		}

		public void categoryDidRemove(QMatrix sender, QCategory category, int axis)
		{
			// Losing a spanned category ends the range; losing any other category only changes its
			// extent.
			if (fRanges.containsKey(category))
			{
				didInvalidate();
			} else
			{
				notifySizeChanged();
			}
		}

		public void categoryWillRemove(QMatrix sender, QCategory category, int axis)
		{
			if (fRanges.containsKey(category))
				willInvalidate();
		}

		public void itemsDidAdd(QMatrix sender, QCategory category, int startingAt, int count)
		{
			CategoryRange range = fRanges.get(category);
			/*
			 * We'll pass along anything that's new to the category without a range
			 * defined within that category
			 */
			if (range == null || range.contains(startingAt))
			{
				notifySizeChanged();
			}
		}

		public void itemsWillRemove(QMatrix sender, QCategory category, int startingAt, int count)
		{
			CategoryRange range = fRanges.get(category);
			if (range != null)
			{
				// Fires only when the removed block takes a whole end node; removing items
				// strictly inside the span leaves both ends in place.
				if (range.overlapsFrom(startingAt, count) || range.overlapsTo(startingAt, count)) willInvalidate();
			}
		}

		public void itemsDidRemove(QMatrix sender, QCategory category, int startingAt, int count)
		{
			// TODO: what about arity/coordinate set change?
			CategoryRange range = fRanges.get(category);
			if (range != null)
			{
				// Checked after the removal: a span whose ends no longer hold is invalid.
				// Otherwise only removals that start inside the span change its size.
				if (!range.isValid())
					didInvalidate();
				else if (range.contains(startingAt))
					notifySizeChanged();
			} else
			{
				notifySizeChanged();
			}
		}

		public void itemsWillMove(QMatrix sender, QCategory category, int moveFrom, int moveTo, int count)
		{
			CategoryRange range = fRanges.get(category);
			// Moving the whole span together, or moving items in a category the range does not
			// narrow, leaves the range intact.
			if (range == null || range.isSubsumedBy(moveFrom, count))
				return;

			// The ends would cross if the block holding the from node lands at or past the to end,
			// or the block holding the to node lands before the from end. For span 3..7, moving
			// two items from 3 to 6 puts them at 6..7, reaching index 7, so invalidation is
			// announced.
			if (range.overlapsFrom(moveFrom, count) && (moveTo + count - 1 >= range.getToIndex()))
			{
				willInvalidate();
			}
			else
			{
				if (range.overlapsTo(moveFrom, count) && (moveTo < range.getFromIndex()))
				{
					willInvalidate();
				}
			}
		}

		public void itemsDidMove(QMatrix sender, QCategory category, int moveFrom, int moveTo, int count)
		{
			CategoryRange range = fRanges.get(category);
			if (range != null)
			{
				if (!range.isValid())
					didInvalidate();
				else if (!range.isSubsumedBy(moveTo, count))
					notifySizeChanged();
			}
		}

		public void objectDidActivate(ILifecycleObject sender)
		{
		}

		public void objectDidDeactivate(ILifecycleObject sender)
		{
			// When the matrix itself deactivates the range ends, so both phases are sent one after
			// the other.
			willInvalidate();
			didInvalidate();
		}
	}

	/**
	 * Transient, so it is not part of serialized state; the matrix receives it only through
	 * WeakReferenceListener.
	 */
	private transient MatrixListener listener = new MatrixListener();
	
	public synchronized boolean addListener(IListener listener)
	{
		boolean value = super.addListener(listener);
		// The matrix listener is added when the first listener arrives and removed when the last
		// one leaves, so a range nobody watches does not follow matrix events.
		if (value && getListenerCount() == 1)
			matrix.addListener(WeakReferenceListener.create(this.listener));
		return value;
	}
	
	public synchronized boolean removeListener(IListener listener)
	{
		boolean value = super.removeListener(listener);
		if (value && getListenerCount() == 0)
			matrix.removeListener(WeakReferenceListener.create(this.listener));
		return value;
	}
	
	public boolean isValid()
	{
		return isAlive();
	}

	/**
	 * Tells the lifecycle listeners that the range is alive, once the model it was read into is
	 * complete (see NodeRangeActivator).
	 */
	public void activate()
	{
		if (isAlive())
			for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
				listener.objectDidActivate(this);
	}

	public boolean isAlive() 
	{
		// Recomputed on each call, so callers see the range die as soon as the matrix or its
		// categories change.
		if (matrix == null || !matrix.isAlive()) 
			return false;
		// check to see if all the categories in the range are still a part of the 
		// matrix
		for (CategoryRange range : fRanges.values())
		{
			if (!range.isValid() || !matrix.getCategories().contains(range.getFrom().getCategory()))
				return false;
		}
		return true;
	}
	
	public XRange.Mutable getCoordinateRange()
	{
		if (!isAlive()) return null;
		
		// Starts from the full matrix range and narrows only the mapped axes, so unmapped
		// categories keep their full extent.
		XRange.Mutable mutable = matrix.getFullRange();
		for (int ct = 0; ct < matrix.getArity(); ct ++)
		{
			QCategoryRange range = fRanges.get(matrix.getCategoryAt(ct));
			if (range != null)
				mutable.setRange(ct, range.getFromIndex(), range.getToIndex());
		}
		return mutable;
	}

	protected List<QItem> getItems(boolean defaultWhole, final boolean to)
	{
		// Reduces each end node to an item: its last item on the to side, its first item on the
		// from side.
		return CollectionUtilities.convertToList(getNodes(defaultWhole, to), new Converter<QNode, QItem>()
		{
			public QItem convert(QNode value)
			{
				if (to) return value.getLastItem();
				return value.getFirstItem();
			}
		});
	}
	
	protected List<QNode> getNodes(boolean defaultWhole, boolean to)
	{
		// Lists nodes in axis order. With defaultWhole, an unmapped category contributes the
		// category itself on either side; without it, that category is skipped, as in toString and
		// the XML writer.
		List<QNode> items = CollectionUtilities.createArrayList();
		for (int ct = 0; ct < matrix.getArity(); ct ++)
		{
			QCategory category = matrix.getCategoryAt(ct);
			QCategoryRange range = fRanges.get(category); 
			if (range != null)
			{
				if (to)
					items.add(range.getTo());
				else
					items.add(range.getFrom());
			} 
			else if (defaultWhole)
			{
				if (to)
					items.add(category);
				else
					items.add(category);
			}
		}
		return items;
	}

	public CategoryRange getRangeForCategory(QCategory category)
	{
		if (!isAlive()) return null;
		
		CategoryRange range = fRanges.get(category);
		// An unmapped category reports a span from its first to its last item; this object is
		// newly made and is not stored.
		if (range == null)
			range = new CategoryRange(category.getFirstItem(), category.getLastItem());
		return range;
	}
	
	public String toString()
	{
		return toString(true);
	}
	
	public String toString(boolean includeMatrix)
	{
		if (!isAlive())
			return "Invalid Range";
		
		StringBuffer buffer = new StringBuffer();

		// The text form is matrix::fromNodes..toNodes with ':' between nodes, for example
		// M::A:X..B:X; the '..' part is dropped when both sides name the same nodes, giving
		// M::A:X.
		if (includeMatrix)
		{
			buffer.append(matrix.getQuotedName());
			buffer.append("::");
		}
		
		List<QNode> fromNodes = getNodes(false, false);
		boolean first = true;
		for (QNode item : fromNodes)
		{
			if (first)
				first = false;
			else
				buffer.append(":");
			buffer.append(item.getMinimalName(matrix, true));
		}
		
		List<QNode> toNodes = getNodes(false, true);
		if (!fromNodes.equals(toNodes))
		{
			buffer.append("..");
			first = true;
			for (QNode item : toNodes)
			{
				if (first)
					first = false;
				else
					buffer.append(":");
				buffer.append(item.getMinimalName(matrix, true));
			}
		}
		
		return buffer.toString();
	}

	public void parseFromDescription(String description) throws Exception
	{
		List<? extends QInternalNode> fromNodes, toNodes;

		String name = description;
		// The matrix prefix before an unquoted '::' is skipped, not resolved; names are always
		// looked up in this range's own matrix.
		int matrixIndex = NameQuoter.unquotedIndexOf(name, "::");
		if (matrixIndex >= 0)
			name = name.substring(matrixIndex + 2);

		// Without an unquoted '..', the from and to lists are the same list, so each named node is
		// both ends of its category.
		int index = NameQuoter.unquotedIndexOf(name, "..");
		if (index >= 0)
		{
			fromNodes = CollectionUtilities.asList(
					NodeNameList.parse(name.substring(0, index).trim(), matrix));
			toNodes = CollectionUtilities.asList(
					NodeNameList.parse(name.substring(index + 2).trim(), matrix));
		} else
		{
			fromNodes = CollectionUtilities.asList(NodeNameList.parse(name.trim(), matrix));
			toNodes = fromNodes;
		}

		// A null entry in either list stops parsing before any range is stored.
		if (fromNodes.contains(null) || toNodes.contains(null))
		{
			throw new Exception(
					"Description contains nodes not found in matrix");
		}

		populateCoordinates(fromNodes, toNodes);
	}

	protected void populateCoordinates(List<? extends QNode> fromItems, List<? extends QNode> toItems) throws Exception
	{
		// A null toItems list makes the range run from each node to itself.
		if (toItems == null)
			toItems = fromItems;
		
		// From ends are set first, and a category seen on only one side keeps the category itself
		// as its other end. For from [a1] and to [a3] in category A, the first pass stores a1 -> A
		// and the second replaces it with a1 -> a3.
		populate(fromItems, false);
		populate(toItems, true);
	}

	protected void populate(List<? extends QNode> nodes, boolean to) throws RuntimeException
	{
		if (nodes.contains(null))
		{
			throw new RuntimeException("Description contains nodes not found in matrix");
		}
		
		for (QNode node : nodes)
		{
			QCategory cat = node.getCategory();
			CategoryRange range = fRanges.get(cat);
			if (range == null)
			{
				range = to ? new CategoryRange(cat, node) : new CategoryRange(node, cat);
			} 
			else 
			{
				range = to ? new CategoryRange(range.getFrom(), node) : new CategoryRange(node, range.getTo());
			}
			
			// Each node replaces any earlier end for its category, so when a list names a category
			// twice, the later node wins.
			fRanges.put(cat, range);
		}
	}

	/**
	 * Four of these tags are marked deprecated and are still accepted by setXMLTagValue;
	 * getXMLTagValue answers only the matrix and node-list tags.
	 */
	private static final XMLTag sFromCoordinateTag = XMLObjectTag.createGlobalObjectTag("from-coordinate", NodeCoordinate.class).deprecate();
	private static final XMLTag sToCoordinateTag = XMLObjectTag.createGlobalObjectTag("to-coordinate", NodeCoordinate.class).deprecate();
	private static final XMLTag sFromTag = new XMLIntegerArrayTag("from").deprecate();
	private static final XMLTag sToTag = new XMLIntegerArrayTag("to").deprecate();
	private static final XMLTag sMatrixTag = XMLObjectTag.createGlobalObjectTag("matrix", QMatrix.cFactory);
	private static final XMLTag sFromNodesTag = new XMLListTag("from-nodes",
			XMLObjectTag.createGlobalObjectTag("node", QNode.cRegistry));
	private static final XMLTag sToNodesTag = new XMLListTag("to-nodes",
			XMLObjectTag.createGlobalObjectTag("node", QNode.cRegistry));

	/**
	 * Context keys under which the deprecated index arrays wait until didReadXML, once the matrix
	 * has been read.
	 */
	private static final String cToItemIndicesXMLContextKey = "NodeRange.toItemIndices";
	private static final String cFromItemIndicesXMLContextKey = "NodeRange.fromItemIndices";

	public Object getXMLTagValue(XMLTag tag)
	{
        if (tag == sFromNodesTag )
            return isAlive() ? getNodes(false, false) : null;
		else if (tag == sToNodesTag)
			return isAlive() ? getNodes(false, true) : null;
		else if (tag == sMatrixTag)
			return isAlive() ? matrix : null;
		else
			throw new InvalidTagException(this, tag);
	}

	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> list = CollectionUtilities.createArrayList();
		list.add(sMatrixTag);
		list.add(sFromNodesTag);
		list.add(sToNodesTag);
		list.add(sFromTag);
		list.add(sToTag);
		list.add(sFromCoordinateTag);
		list.add(sToCoordinateTag);
		return list;
	}

	@SuppressWarnings("unchecked")
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == sMatrixTag) 
		{
			matrix = (Matrix)value;
		}
		else if (tag == sFromNodesTag)
		{
			populate((List<? extends QNode>) value, false);
		}
		else if (tag == sToNodesTag)
		{
			populate((List<? extends QNode>) value, true);
		}
		else if (tag == sFromTag)
		{
			// Replaces the null slot pushed by willReadXML, so the array can be popped once all
			// tags have been read.
			XMLContext.getCurrentContext().swap(cFromItemIndicesXMLContextKey, value);
		} 
		else if (tag == sToTag)
		{
			XMLContext.getCurrentContext().swap(cToItemIndicesXMLContextKey, value);
		} 
		else if (tag == sFromCoordinateTag)
		{
			NodeCoordinate coord = (NodeCoordinate) value;
			populate(coord.getItems(), false);
		} 
		else if (tag == sToCoordinateTag)
		{
			NodeCoordinate coord = (NodeCoordinate) value;
			populate(coord.getItems(), true);
		} 
		else 
		{
			throw new InvalidTagException(this, tag);
		}
	}

	public void didReadXML()
	{
		// Pops the slots pushed in willReadXML; when no index arrays were read they are null and
		// populate receives empty lists, leaving the range unchanged.
		populate(getItems((int[]) XMLContext.getCurrentContext().pop(cFromItemIndicesXMLContextKey)), false);
		populate(getItems((int[]) XMLContext.getCurrentContext().pop(cToItemIndicesXMLContextKey)), true);
	}

	private List<? extends QNode> getItems(int[] indices)
	{
		if (matrix == null || indices == null) return Collections.emptyList();
		
		List<QNode> nodes = CollectionUtilities.createArrayList();
		// Reads only as many axes as both the matrix and the array have, and an Integer.MIN_VALUE
		// entry leaves that category unnarrowed.
		for (int ct = 0; ct < Math.min(matrix.getArity(), indices.length); ct ++)
		{
			if (indices[ct] != Integer.MIN_VALUE)
				nodes.add(matrix.getCategoryAt(ct).getItemAt(indices[ct]));
		}
		return nodes;
	}

	public void willReadXML()
	{
		// Pushes one null slot per key; setXMLTagValue swaps arrays into them and didReadXML pops
		// them, so the three calls must pair up.
		XMLContext.getCurrentContext().push(cFromItemIndicesXMLContextKey, null);
		XMLContext.getCurrentContext().push(cToItemIndicesXMLContextKey, null);
	}

	public QInternalMatrix getMatrix()
	{
		return matrix;
	}
	
    public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other)
    {
        if (other == null) return false;

        // A range implies another live range of the same matrix whose coordinate block lies inside
        // its own, or a cell of that matrix whose location lies inside it; any other object is not
        // implied.
        if (this.equals(other)) return true;

        if (!isAlive()) return false;

        if (other instanceof NodeRange)
        {
            NodeRange otherRange = (NodeRange) other;
            if (this.getMatrix().equals(otherRange.getMatrix()) && otherRange.isAlive() && this.getCoordinateRange().contains(otherRange.getCoordinateRange()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        else if (other instanceof Cell)
        {
            Cell otherCell = (Cell) other;
            if (this.getMatrix().equals(otherCell.getMatrix()) && this.getCoordinateRange().contains(otherCell.getLocation()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    public String getName()
    {
    	return toString(true);
    }
    
	public SubxIterator<? extends QCell> getCellIterator() {
		if (!isAlive()) return null;
		// A null order makes CellIterator fall back to the matrix's iteration order.
		return new CellIterator(matrix, getCoordinateRange(), null);
	}
	
	public SubxIterator<? extends QCell> getCellIterator(List<QCategory> iterationOrder)
	{
		if (!isAlive()) return null;
		
		int arity = matrix.getArity();
		XIndexMap order = XIndexMap.cFactory.create(arity);
		order.setIdentity();
		
		// Starting from the identity order, the list is walked from last to first, and each listed
		// category's axis is moved with moveDimensionValueDown.
		for (int ct = iterationOrder.size() - 1; ct >= 0; ct --)
		{
			QCategory category = iterationOrder.get(ct);
			order.moveDimensionValueDown(matrix.getAxisOf(category));
		}
			
		return new CellIterator(matrix, getCoordinateRange(), order);
	}
	
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Based on the matrix and the category map, so two ranges with the same ends in the same
		// matrix are equal however they were built.
		result = prime * result + ((matrix == null) ? 0 : matrix.hashCode());
		result = prime * result + ((fRanges == null) ? 0 : fRanges.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final NodeRange other = (NodeRange) obj;
		if (matrix == null)
		{
			if (other.matrix != null) return false;
		}
		else if (!matrix.equals(other.matrix)) return false;
		if (fRanges == null)
		{
			if (other.fRanges != null) return false;
		}
		else if (!fRanges.equals(other.fRanges)) return false;
		return true;
	}

	@Deprecated
	public boolean isSameAs(QNodeRange other)
	{
		// Delegates to equals, so the matrix and the category map decide the result.
		return equals(other);
	}

}
