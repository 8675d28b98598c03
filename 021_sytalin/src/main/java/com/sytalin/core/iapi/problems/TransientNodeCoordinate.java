package com.sytalin.core.iapi.problems;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NodeCoordinate contains a transient reference between a set of nodes and a
 * matrix. These nodes have no relation to each other. The TransientNodeCoordinate
 * may get stale because the matrix or any nodes become invalid. It also may
 * get stale if any of the nodes are removed from the matrix. 
 * 
 * This class is useful for storing the location of stored objects, such as in markers.
 * 
 */
public class TransientNodeCoordinate {

	/**
	 * Snapshot taken at construction. toString falls back on it once the matrix or any item
	 * becomes invalid.
	 */
	private String matrixName;
	private String cellName;

	private QInternalMatrix matrix;
	private List<QItem> items = new ArrayList<QItem>();

	/**
	 * No-op constructor for the sake of subclasses. Callers should use
	 * {@link TransientNodeCoordinate#TransientNodeCoordinate(QMatrix, List)}.
	 */
	public TransientNodeCoordinate() {
	}

	public TransientNodeCoordinate(QMatrix matrix, List<QItem> itemCollection) {
		// The matrix and items must be set before toString(false) runs, or cellName would capture
		// an empty, invalid form.
		setMatrix((QInternalMatrix)matrix);
		setItems(itemCollection);

		// Compute the matrix location
		matrixName = matrix.getName();
		cellName = toString(false);
	}

	public List<QItem> getItems() {
		return Collections.unmodifiableList(items);
	}

	private void setMatrix(QInternalMatrix matrix) {
		this.matrix = matrix;
	}

	/**
	 * Null entries are dropped and at most one item is kept per category, with the first one
	 * winning. For example, [A1, null, A2, B1], where A1 and A2 share a category, gives [A1, B1].
	 */
	private void setItems(List<QItem> nodes) {
		this.items.clear();

		Set<QCategory> categories = new HashSet<QCategory>();
		for (QItem node : nodes) {
			if (node == null || categories.contains(node.getCategory()))
				continue;

			categories.add(node.getCategory());
			items.add(node);
		}
	}

	/**
	 * @return if this coordinate is valid or not.
	 */
	public boolean isValid() {
		// An item whose category is null counts as removed. An empty item list is valid as long as
		// a matrix is set.
		return (matrix != null && items.stream().allMatch(i -> i.getCategory() != null));
	}

	/**
	 * @return a usable cell object from this coordinate.
	 */
	public QCell getCell(QCell scratch) {
		if (!isValid())
			return null;

		return (QCell)matrix.getCell(getCoordinate(null), (QInternalCell)scratch);
	}

	/**
	 * @return a usable coordinate from this coordinate reference.
	 */
	public XCoordinate.Mutable getCoordinate(XCoordinate.Mutable scratch) {
		if (!isValid())
			return null;

		// A supplied scratch is resized and zeroed, so axes with no item read 0. Returns null when
		// stale rather than a partial coordinate.
		if (scratch == null)
			scratch = XCoordinate.cFactory.createMutable(matrix.getArity());
		else {
			scratch.setArity(matrix.getArity());
			scratch.setAllDimensions(0);
		}
		for (QItem item : items) {
			if (item.getCategory() == null)
				continue;

			scratch.setDimensionValue(
					matrix.getAxisOf(item.getCategory()),
					item.getItemIndex());
		}

		return scratch;
	}

	public QItem getItemForCategory(QCategory category) {
		for (QItem item : items) {
			// Categories are compared by identity, not equals().
			if (item.getCategory() == category)
				return item;
		}

		return null;
	}

	/**
	 * Returns a name of the form "Big Matrix::Computers:PC:Windows". Respects name
	 * quoting rules.
	 */
	@Override
    public String toString() {
    	return toString(true);
    }

	
	/**
	 * Returns a name of the form "Computers:PC:Windows" or
	 * "Big Matrix::Computers:PC:Windows", depending upon whether the matrix
	 * name is included or not. Respects name quoting rules.
	 */
	public String toString(boolean includeMatrix) {
		StringBuilder buffer = new StringBuilder();
		// Validity is read once, so the matrix name and the item names come from the same state,
		// either both live or both snapshot.
		boolean valid = isValid();

		if (includeMatrix) {
			
			// Attempt to use the table for the text
			if (valid)
				buffer.append(matrix.getQuotedName());

			// Otherwise, use what we had when this was constructed
			else
				buffer.append(NameQuoter.quotedName(matrixName));
			buffer.append("::"); //$NON-NLS-1$
		}

		// Concat the node's names if valid
		if (valid) {
			boolean first = true;
			for (QItem item : items) {
				if (!first)
					buffer.append(":"); //$NON-NLS-1$
				buffer.append(item.getMinimalName(matrix, true));
				first = false;
			}
		} else {
			buffer.append(cellName);
		}

		return buffer.toString();
	}
	
	public QMatrix getMatrix() {
		return matrix;
	}
}
