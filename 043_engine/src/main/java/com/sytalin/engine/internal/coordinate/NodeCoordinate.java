/*
 * Refers to one cell of a matrix through a list of items, with at most one item per category, and
 * tells its own listeners when that cell shifts, changes value, gets renamed or disappears. Matrix
 * and cell events reach two listener objects that are attached to whichever matrix is set, and are
 * turned into will/did-change, rename, value-property and invalidation notices. When its item or
 * category is removed, the coordinate switches to a text form (matrix name plus cell name),
 * detaches from the matrix and registers a Reparser with the model, which later resolves the names
 * and revalidates. These state switches are posted as undoable Change objects, and the coordinate
 * reads and writes itself as XML through a matrix tag and a cell-name tag.
 */
package com.sytalin.engine.internal.coordinate;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.NodeNameList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.sytalin.engine.internal.matrix.ErrorExpression;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NodeCoordinate extends AbstractNotifier implements
    QInternalNodeCoordinate, IXMLWriteNotify
{
	/**
	 * Removing the category that holds this coordinate's item destroys the referenced cell, so
	 * invalidation starts; removing any other category only reshapes the matrix and is reported as
	 * a plain change.
	 */
	protected void respondToCategoryWillRemove(QMatrix sender, QCategory category, int axis) {
		if (getItemForCategory(category) != null)
		    willInvalidate();
		else
			notifyWillChange();
	}

	/**
	 * Sends the did-change notice that pairs with the will-change notice that categoryWillAdd
	 * sends.
	 */
	protected void respondToCategoryDidAdd(QMatrix sender, QCategory category, int axis) {
		notifyDidChange();
	}

	/**
	 * Turns structural matrix events into this coordinate's own notifications; setMatrix attaches
	 * it to the current matrix.
	 */
	QInternalMatrix.Listener matrixListener = new QInternalMatrix.ListenerAdapter() {
		@Override
		public void willRemoveFromModel(QInternalMatrix sender, QInternalModel model) {
			willInvalidate();
		}

		@Override
		public void categoryWillRemove(QMatrix sender, QCategory category, int axis) {
			respondToCategoryWillRemove(sender, category, axis);
		}
		@Override
		public void categoryDidRemove(QMatrix sender, QCategory category, int axis) {
			notifyDidChange();
		}

		@Override
		public void categoryWillAdd(QMatrix sender, QCategory category, int axis) {
			notifyWillChange();
		}
		@Override
		public void categoryDidAdd(QMatrix sender, QCategory category, int axis) {
			respondToCategoryDidAdd(sender, category, axis);
		}

		// Reports only changes that start at or before this coordinate's item in that category,
		// since only those can shift the item's index. With no item the index stays -1, so no
		// offset of 0 or more sends a notice. Example: with the item at index 3, items added at
		// offset 2 notify, and items added at offset 5 do not.
		private void notifyChange(QCategory category, int offset, boolean will) {
			QInternalItem item = getItemForCategory(category);
			int index = -1;
			if (item != null)
				index = item.getItemIndex();
			if (offset <= index)
				if (will) notifyWillChange(); else notifyDidChange();
		}

		@Override
		public void itemsWillAdd(QMatrix sender, QCategory category, int offset, int count) {
			notifyChange(category, offset, true);
		}
		@Override
		public void itemsDidAdd(QMatrix sender, QCategory category, int offset, int count) {
			notifyChange(category, offset, false);
		}

		@Override
		public void itemsWillMove(QMatrix sender, QCategory category, int from, int to, int count) {
			// A move shifts indices from the lower of the two positions onward, so that bound is
			// the one tested.
			notifyChange(category, Math.min(from, to), true);
		}
		@Override
		public void itemsDidMove(QMatrix sender, QCategory category, int from, int to, int count) {
			notifyChange(category, Math.min(from, to), false);
		}

		// Example: offset 2 and count 3 remove indices 2 to 4. An item at 4 is destroyed and
		// invalidates, an item at 6 shifts down and reports a change, and an item at 1 is
		// untouched.
		@Override
		public void itemsWillRemove(QMatrix sender, QCategory category, int offset, int count) {
			QInternalItem item = getItemForCategory(category);
			if (item == null) return;
			int itemOffset = item.getItemIndex();

			if (itemOffset >= offset && itemOffset < offset + count)
				willInvalidate();
			else if (itemOffset >= offset)
				notifyWillChange();
		}
		@Override
		public void itemsDidRemove(QMatrix sender, QCategory category, int offset, int count) {
			notifyChange(category, offset, false);
		}

		@Override
		public void nodeDidRename(QMatrix sender, QNode node) {
			// Identity check: only a rename of the very node this coordinate uses changes its
			// displayed name.
			if (getItemForCategory(node.getCategory()) == node) {
				nameChanged();
			}
		}
	};

	/**
	 * Relays cell value changes to property listeners as a change of the value property, always
	 * passing null as the old value.
	 */
	QMatrix.CellListener cellListener = new QMatrix.CellListenerAdapter() {
		@Override
		public void cellChanged(QMatrix sender, XCoordinate location)
		{
			// is the change in our cell?
			if (!location.equals(getCoordinate(null))) return;

			for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
				listener.propertyDidChange(NodeCoordinate.this, QHasValue.value,
				    null, getValue());
		}
		@Override
		public void cellRangesChanged(QMatrix sender,
		    Collection<? extends XRange> ranges)
		{
			// is the change affecting our cell?
			XCoordinate coord = getCoordinate(null);
			for (XRange range : ranges) {
				if (range.contains(coord)) {
					for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
						listener.propertyDidChange(NodeCoordinate.this, QHasValue.value,
						    null, getValue());
					// Stops after the first range that contains the cell, so listeners get one
					// notice even when ranges overlap.
					break;
				}
			}
		}
	};

	/**
	 * Text forms kept while the coordinate is invalid. Both are null while it is valid, and a
	 * non-null cellName by itself makes isValid false.
	 */
	String matrixName;
	String cellName;

	Matrix matrix;
	/**
	 * Holds at most one item per category, in the order the nodes were given; see setItems.
	 */
	List<QInternalItem> items = CollectionUtilities.createArrayList();

	public List<QInternalItem> getItems() {
		return Collections.unmodifiableList(items);
	}

	public NodeCoordinate() {
	}

	/**
	 * The matrix is attached inside a posted StubChange so that undoing the creation detaches it
	 * again; the items are set directly.
	 */
	public NodeCoordinate(final Matrix matrix, List<? extends QNode> itemCollection) {
		new StubChange() {
			public void redo() {
				setMatrix(matrix);
			}

			public void undo() {
				setMatrix(null);
			}
		}.post();
		setItems(itemCollection);
	}

	/**
	 * Detaches both listeners from the previous matrix before attaching them to the new one, so
	 * the coordinate listens to at most one matrix. The fields hold the listener objects, and the
	 * matrix receives wrappers made by WeakReferenceListener.create. Passing null only detaches.
	 */
	private void setMatrix(Matrix matrix) {
		if (this.matrix != null) {
			this.matrix.removeListener(WeakReferenceListener.create(matrixListener));
			this.matrix.removeListener(WeakReferenceListener.create(cellListener));
		}
		this.matrix = matrix;
		if (this.matrix != null) {
			this.matrix.addListener(WeakReferenceListener.create(matrixListener));
			this.matrix.addListener(WeakReferenceListener.create(cellListener));
		}
	}

	// implements QHasValue
	public QValue getValue() {
		QInternalCell cell = getCell(null);
		// Null when no matrix is attached.
		return cell == null ? null : cell.getValue();
	}

	public boolean canSetValue() {
		return matrix != null && matrix.canSetCellValue(getCoordinate(null));
	}

	/**
	 * Does nothing when canSetValue is false, so callers get no error for a detached or unsettable
	 * cell.
	 */
	public void setValue(QValue value) {
		if (canSetValue())
			getCell(null).setValue(value);
	}

	/**
	 * Keeps the first node seen for each category, skips null nodes, and stores each kept node's
	 * first item. Example: nodes A1, B2, A3, where A1 and A3 share a category, give the items of
	 * A1 and B2 only. Every node is cast to QInternalNode.
	 */
	private void setItems(List<? extends QNode> nodes) {
		items.clear();
		Set<QCategory> categories = CollectionUtilities.createHashSet();
		for (QNode node : nodes)
			if (node != null && !categories.contains(node.getCategory())) {
				categories.add(node.getCategory());
				items.add(((QInternalNode)node).getFirstItem());
			}
	}

	// QInternalNodeCoordinate Methods
	public boolean isValid() {
		// Valid means attached to a matrix and not holding a saved cell name.
		return cellName != null || matrix == null ? false : true;
	}

	public boolean isFullyConstrained() {
		if (!isValid())
			return false;
		// Fully constrained only when every category of the matrix has an item, which pins the
		// coordinate to a single cell.
		for (QInternalCategory category : matrix.getCategories())
			if (getItemForCategory(category) == null)
				return false;
		return true;
	}

	public QInternalCell getCell(QCell scratch) {
		if (matrix == null)
			return null;
		return matrix.getCell(getCoordinate(null), (QInternalCell)scratch);
	}

	private void nameChanged() {
		for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class)) {
			listener.nodeCoordinateNameDidChange(this);
			listener.nodeCoordinateMinimalNameDidChange(this);
		}
	}

	private void notifyWillChange() {
		for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class))
			listener.nodeCoordinateWillChange(this);
	}

	private void notifyDidChange() {
		for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class))
			listener.nodeCoordinateDidChange(this);
	}

	/**
	 * The order matters. Listeners are warned first, then a one-shot listener is added while the
	 * matrix field still refers to the matrix, and only then does invalidate detach the
	 * coordinate.
	 */
	private void willInvalidate() {
		for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class))
			listener.nodeCoordinateWillInvalidate(this);
		// On the next category removal, item removal or removal from the model, this listener
		// reports did-invalidate and deactivation, then removes itself.
		matrix.addListener(new QInternalMatrix.ListenerAdapter() {
			private void didInvalidate(QMatrix sender) {
				for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class))
					listener.nodeCoordinateDidInvalidate(NodeCoordinate.this);
				for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
					listener.objectDidDeactivate(NodeCoordinate.this);
				sender.removeListener(this);
			}

			@Override
			public void categoryDidRemove(QMatrix sender, QCategory category, int axis) {
				didInvalidate(sender);
			}

			@Override
			public void itemsDidRemove(QMatrix sender, QCategory category, int offset, int count) {
				didInvalidate(sender);
			}

			@Override
			public void didRemoveFromModel(QInternalMatrix sender, QInternalModel model) {
				didInvalidate(sender);
			}
		});
		invalidate();
	}

	private void invalidate() {
		// The Change captures the items, matrix and model when it is built, before redo clears
		// them, so undo can restore the exact prior state.
		new Change() {
			final List<QInternalItem> oldItems = new ArrayList<QInternalItem>(items);
			final Matrix oldMatrix = matrix;
			final Model model = matrix.getModel();
			final Reparser reparser = new Reparser(NodeCoordinate.this, model);

			public void redo() {
				List<QInternalItem> empty = Collections.emptyList();
				// The names are recorded before the items and matrix are cleared, because
				// toString(false) needs them while the coordinate is still valid.
				matrixName = matrix.getName();
				cellName = NodeCoordinate.this.toString(false);
				setItems(empty);
				setMatrix(null);
				// The model keeps the reparser until it manages to resolve the saved names again.
				model.addReparsable(reparser);
			}
			public void undo() {
				model.removeReparsable(reparser);
				setMatrix(oldMatrix);
				setItems(oldItems);
				// Clearing both names makes isValid true again now that the matrix is back.
				matrixName = cellName = null;
			}
		}.post();
	}

	public boolean isAlive() {
		return isValid();
	}

	/**
	 * Needs an attached matrix, since its arity sizes the result. Dimensions with no item stay 0.
	 * Example: arity 3 with items on axes 0 and 2 at indices 4 and 1 gives (4, 0, 1). A given
	 * scratch is resized, zeroed and returned instead of a new object.
	 */
	public XCoordinate.Mutable getCoordinate(XCoordinate.Mutable scratch) {
		if (scratch == null)
			scratch = XCoordinate.cFactory.createMutable(matrix.getArity());
		else {
			scratch.setArity(matrix.getArity());
			scratch.setAllDimensions(0);
		}

		for (QInternalItem item : items)
			scratch.setDimensionValue(matrix.getAxisOf(item.getCategory()), item.getItemIndex());

		return scratch;
	}

	/**
	 * Compares categories by identity and returns null when the coordinate has no item in that
	 * category.
	 */
	public QInternalItem getItemForCategory(QCategory category) {
		for (QInternalItem item : items)
			if (item.getCategory() == category)
				return item;

		return null;
	}

	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * The valid form is the quoted matrix name, then "::", then the items' minimal names joined by
	 * ":". The invalid form uses the saved matrix name and cellName instead. With includeMatrix
	 * false the prefix and "::" are left out, which is the text invalidate stores as cellName.
	 */
	public String toString(boolean includeMatrix) {
		StringBuffer buffer = new StringBuffer();
		if (includeMatrix && (matrix != null || matrixName != null)) {
			if (isValid()) 
				buffer.append(matrix.getQuotedName());
			else
				buffer.append(NameQuoter.quotedName(matrixName));
			buffer.append("::");
		}
		if (isValid()) {
			boolean first = true;
			for (QInternalItem item : items) {
				if (!first)
					buffer.append(":");
				buffer.append(item.getMinimalName(matrix, true));
				first = false;
			}
		} else
			buffer.append(cellName);
		return buffer.toString();
	}

	public QInternalMatrix getMatrix() {
		return matrix;
	}

	// XMLWritable Methods
	private static final XMLTag cMatrixTag = XMLObjectTag.createGlobalObjectTag("matrix", Matrix.cFactory);
	private static final XMLTag cCellNameTag = new XMLStringTag("cell-name");

	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = CollectionUtilities.createArrayList();
		list.add(cMatrixTag);
		list.add(cCellNameTag);
		return list;
	}

	/**
	 * The cell-name tag is written with the matrix prefix included.
	 */
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cMatrixTag)
			return matrix;
		else if (tag == cCellNameTag)
			return toString(true);
		else
			throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cMatrixTag)
			setMatrix((Matrix)value);
		else if (tag == cCellNameTag) {
			// Resolving node names needs the matrix, which the matrix tag supplies and which is
			// listed first in getXMLTags. Without a matrix the raw text is kept as cellName,
			// leaving the coordinate invalid.
			if (matrix != null) {
				String unqualifiedName = (String) value;
				try {
					// Strips the matrix prefix, so Sales::Jan:East becomes Jan:East. When nothing
					// follows the separator, split yields one element, the index throws, and the
					// text is kept unchanged.
					if (unqualifiedName.indexOf("::")>=0)
						unqualifiedName = unqualifiedName.split("::")[1];
				} catch (ArrayIndexOutOfBoundsException e){}	

				setItems(CollectionUtilities.asList(NodeNameList.parse(unqualifiedName, matrix)));
			} else
				cellName = (String)value;
		} else
			throw new InvalidTagException(this, tag);
	}

	/**
	 * Mirror of invalidate: listeners are warned, a Change reattaches the matrix and items and
	 * clears the saved names, and listeners are told afterwards. Undo restores the saved names and
	 * detaches again.
	 */
	private void revalidate(Matrix matrix, List<? extends QInternalNode> nodes)
	{
		for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class))
			listener.nodeCoordinateWillRevalidate(this);

		new Change() {
			String oldMatrixName = matrixName;
			String oldCellName = cellName;

			public void redo() {
				setMatrix(matrix);
				setItems(nodes);
				matrixName = cellName = null;
			}

			public void undo() {
				List<QInternalItem> empty = Collections.emptyList();
				matrixName = oldMatrixName;
				cellName = oldCellName;
				setItems(empty);
				setMatrix(null);
			}
		}.post();

		for (QNodeCoordinate.Listener listener : getListenerArray(QNodeCoordinate.Listener.class))
			listener.nodeCoordinateDidRevalidate(this);
	}

	/**
	 * Queued with the model while a coordinate is invalid. It holds the coordinate weakly, so a
	 * pending reparse does not keep a discarded coordinate alive, and once the coordinate is
	 * collected the reparser removes itself.
	 */
	private static class Reparser implements ErrorExpression {
		Model model;
		WeakReference<NodeCoordinate> coordinate;

		public Reparser(NodeCoordinate coordinate, Model model) {
			this.coordinate = new WeakReference<NodeCoordinate>(coordinate);
			this.model = model;
			model.addReparsable(this);
		}

		public void willAttemptToClearError() {
			// no-op
		}

		public void attemptToClearError() 
		{
			NodeCoordinate coord = coordinate.get();
			if (coord != null) {
				// Retries only when a matrix with the saved name exists and every saved item name
				// resolves to a node; otherwise the reparser stays queued for a later attempt.
				Matrix matrix = model.getMatrixNamed(coord.matrixName);
				if (matrix != null) {
					List<? extends QInternalNode> nodes = CollectionUtilities.asList(NodeNameList.parse(coord.cellName, matrix));
					if(!nodes.contains(null)){ //Check all nodes resolved
						coord.revalidate(matrix, nodes);
					// Removal from the model is posted as a Change, so undoing the revalidation
					// queues the reparser again.
					new Change() {
						public void redo() {
							model.removeReparsable(Reparser.this);
						}
						public void undo() {
							model.addReparsable(Reparser.this);
						}
					}.post();	
					}
				}
			} else
				model.removeReparsable(this);	
		}
	}

	public void didWriteXML() {
		// This method is intentionally left blank.
	}

	public void willWriteXML()
	{
		// During a copy, when the matrix is not in the recorded set of copied matrices, or no set
		// was recorded, the context is told to force an id for that matrix.
		if (CopyContext.isInCopy()) {
			XMLInternalContext context = XMLInternalContext.getCurrentContext();
			Set<?> copiedMatrices = (Set<?>)context.peek("CopiedMatrices");
			if (copiedMatrices == null || !copiedMatrices.contains(matrix))
				context.forceIdForGlobalObject(matrix, true);
		}
	}

  /**
   * Falls back to the saved name while detached.
   */
  private String getMatrixName() {
       return matrix == null ? matrixName : matrix.getName();
   }

private String getCellName() {
       // toString(false) yields the item names while valid and the saved cellName while not, so
       // both states compare by the same text.
       return items == null ? cellName : toString(false);

   }

   /**
    * Compares by matrix name and cell text rather than by items, so two coordinates naming the
    * same cell match even if one is invalid. The other coordinate must be a NodeCoordinate, or the
    * cast throws.
    */
   public boolean isSameAs(QNodeCoordinate other) {
       if (this == other)
          return true;
       if (other == null)
		   return false;

       NodeCoordinate oCoord = (NodeCoordinate) other;
       if (ObjectUtilities.equals(getMatrixName(),
             oCoord.getMatrixName())
             &&  ObjectUtilities.equals(getCellName(),
                    oCoord.getCellName()))
          return true;
       return false;
   }

}
