/*
 * A formula term that stands for one category node (a category or a group) of a matrix and
 * evaluates to that node's plain, unescaped minimal name as a single value. Terms are built by
 * createDirectNameTerm, which dequotes the text name and looks it up, or by the factory from a
 * node that is already known. Activation subscribes to the node's property changes and registers
 * the term as a component of its matrix in the expression context; deactivation undoes both. The
 * removal callbacks tell the context which structural changes leave the term pointing at nothing.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.term.QDirectNameTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;

/**
 * A term which refers directly to a either a category node or a group node
 */
public class DirectNameTerm extends Term implements FormulaRegenerator, ExpressionComponent, QDirectNameTerm {

	public static class Factory extends GenericFactory<QDirectNameTerm> implements QDirectNameTerm.Factory {

		public Factory() {
			super(DirectNameTerm.class);
		}

		public QDirectNameTerm create(QMatrix matrix, QNode item) throws TermException {
			// The caller must pass a CategoryNode, or the cast throws; terms built here carry no
			// prefix.
			return new DirectNameTerm((Matrix) matrix, (CategoryNode) item, null);
		}

		public QDirectNameTerm createByName(QMatrix matrix, String name) throws TermException {
			return createDirectNameTerm((Matrix) matrix, name, null);
		}
	}

	public static final Factory cFactory = new Factory();

	/**
	 * Returns a DirectNameTerm
	 * 
	 * @param matrix The matrix this name term is associated with.
	 * @param name The name of the item to which this term refers.
	 * @param prefix An optional prefix written before the term, or null.
	 * @return An appropriate DirectNameTerm.
	 * @throws TermException if no nodes can be found with this name.
	 */
	public static DirectNameTerm createDirectNameTerm(Matrix matrix, String name, String prefix) throws TermException {
		// Dequoting first lets a quoted name such as one with spaces resolve; when no node
		// matches, the lookup yields null and a TermException is thrown.
		final CategoryNode node = matrix.getNodeNamed(NameQuoter.dequote(name));
		if (node != null) {
			return new DirectNameTerm(matrix, node, prefix);
		}
		// The message shows the name as the caller wrote it, quotes included.
		throw new TermException(Printf.format(Messages.getString("DirectNameTerm1"), new Object[] { name }));
	}

	DirectNameTerm(Matrix matrix, CategoryNode node, String forcedPrefix) {
		userPrefix = forcedPrefix;
		this.table = matrix;
		this.node = node;
	}

	Formula formula;

	/**
	 * Text that appendUserFormula writes before the name, or null; generateTermString leaves it
	 * out.
	 */
	String userPrefix;

	/**
	 * The matrix the node was resolved in, compared by identity with the context's matrix to
	 * decide whether written forms need a "matrix::" qualifier.
	 */
	Matrix table;

	CategoryNode node;

	@Override
	void activate() throws TermException {
		super.activate();
		// The listener is held weakly by the node, while the propertyListener field keeps it alive
		// for as long as this term exists.
		node.addListener(WeakReferenceListener.create(propertyListener));
		context.addComponent(table, this);
	}

	@Override
	void deactivate(ExpressionContext formula) {
		// Undoes activate in reverse order, before the superclass releases its own state.
		formula.removeComponent(table, this);
		node.removeListener(WeakReferenceListener.create(propertyListener));
		super.deactivate(formula);
	}

	public void gatherReferences(boolean onlyForeign, Collection<String> result, boolean includeOffsets) {
		// A node in the context's own matrix is reported by bare name and skipped when only
		// foreign references are wanted; a node in another matrix is always reported as quoted
		// matrix name, "::", and quoted minimal name.
		if (table == getContext().getMatrix()) {
			if (!onlyForeign) {
				result.add(node.getName());
			}
		} else {
			result.add(table.getQuotedName() + "::" + node.getMinimalName(table, QuotingStyle.Quoted)); //$NON-NLS-1$
		}
	}

	@Override
	protected void printTree(StringBuffer sb, int level) {
		indent(sb, level);
		// Unlike generateTermString, this output includes any user prefix after the "@@" marker.
		sb.append("@@");
		appendUserFormula(sb);
		sb.append("\n");
	}

	@Override
	public String generateTermString() {
		return generateTermString(false);
	}

	/**
	 * With forceTables true the matrix qualifier is written even when the node is in the context's
	 * own matrix.
	 */
	public String generateTermString(boolean forceTables) {
		final StringBuffer buff = new StringBuffer("@@");
		appendUserFormulaWithoutPrefix(buff, forceTables);
		return buff.toString();
	}

	@Override
	protected XCoordinate calculateInterestVector() {
		// The slice argument is never used in evaluation, so the result is the same for every
		// slice.
		return sCacheAllMarker;
	}

	@Override
	public ValueList evaluateSlice(XCoordinate slice) {
		// The plain minimal name is unescaped so the value holds the display text, not the
		// formula-quoted form used in generated strings.
		return ValueListFactory.instance().createSingletonValueList(
				ValueFactory.instance().createValue(QInternalNode.Util.unescapeName(node.getMinimalName(table, QuotingStyle.Plain))));
	}

	public void visitSlice(IFormulaVisitor visitor, XCoordinate slice, boolean actualBranches) {
		// Reports the same value evaluateSlice returns, as dimension information.
		visitor.visitDimensionInfoValue(ValueFactory.instance().createValue(QInternalNode.Util.unescapeName(node.getMinimalName(table, QuotingStyle.Plain))));
	}

	public void appendUserFormula(StringBuffer sb) {
		appendUserFormula(sb, false);
	}

	public void appendUserFormula(StringBuffer sb, boolean includeTable) {
		if (userPrefix != null) {
			sb.append(userPrefix);
		}
		appendUserFormulaWithoutPrefix(sb, includeTable);
	}

	protected void appendUserFormulaWithoutPrefix(StringBuffer sb, boolean includeTable) {
		// Written text is qualified when the node lives in a different matrix or the caller asks
		// for it.
		if (table != context.getMatrix() || includeTable) {
			sb.append(table.getQuotedName());
			sb.append("::");
		}
		sb.append(node.getMinimalName(table, QuotingStyle.Quoted));
	}

	/**
	 * Property listener. Recalculates on any change of the node; a name change also regenerates the formula string.
	 */
	IListener propertyListener = new IPropertyObject.Mutable.ListenerAdapter() {

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			// The formula text embeds the node's name, so a rename must mark the text stale; every
			// property change, rename included, also triggers a recalculation.
			if (property == IHasName.name) {
				context.stringDidChange();
			}
			context.recalculate();
		}
	};

	public boolean categoryRemovalWillInvalidate(Matrix matrix, Category category, int axis) {
		// Only removal of this exact category in this exact matrix invalidates the term.
		if (table == matrix && node == category) {
			return true;
		}
		return false;
	}

	public void categoryWillRemove(Matrix matrix, Category category, int axis) {
	}

	public boolean groupRemovalWillInvalidate(Matrix matrix, Group group) {
		if (table == matrix && node == group) {
			return true;
		}
		return false;
	}

	public void groupWillRemove(Matrix matrix, Group group) {
	}

	public boolean itemRemovalWillInvalidate(Matrix matrix, Category category, int index, int count) {
		if (table == matrix) {
			// Only removals within the node's own category can affect it.
			if (category == node.getCategory()) {
				final int start = node.getFirstItem().getItemIndex();
				final int end = node.getLastItem().getItemIndex();
				// True when the removed range covers every item of the node; for a node over items
				// 3 to 5, removing 4 items from index 2 covers 2 to 5 and invalidates it, while
				// removing from index 4 does not.
				if (start >= index && end < (index + count)) {
					return true;
				}
			}
		}
		return false;
	}

	public void itemsWillRemove(Matrix matrix, Category category, int index, int count) {
	}

	public void categoryDidAdd(Matrix matrix, Category category, int axis) {
	}

	public void categoryDidRemove(Matrix matrix, Category category, int axis) {
	}

	public boolean categoryAdditionWillInvalidate(Matrix matrix, Category category, int axis) {
		return false;
	}

	public void categoryWillAdd(Matrix matrix, Category category, int axis) {
	}

	public void groupDidAdd(Matrix matrix, Group group) {
	}

	public void groupDidRemove(Matrix matrix, Category category) {
	}

	public void itemsDidAdd(Matrix matrix, Category category, int index, int count) {
	}

	public void itemsDidRemove(Matrix matrix, Category category, int index, int count) {
	}

	public boolean itemAdditionWillInvalidate(Matrix matrix, Category category, int index, int count) {
		return false;
	}

	public void itemsWillAdd(Matrix matrix, Category category, int index, int count) {
	}

	public void matrixDidRemove(Matrix matrix) {
	}

	/**
	 * Removing the node's matrix always invalidates the term, whatever node it names.
	 */
	public boolean matrixRemovalWillInvalidate(Matrix matrix) {
		if (matrix == table) {
			return true;
		}
		return false;
	}

	public void matrixWillRemove(Matrix matrix) {
	}

	public void scheduleRecalcForCategoryAddition(Matrix matrix, Category category, int axis) {
	}

	public void scheduleRecalcForCategoryRemoval(Matrix matrix, Category category, int axis) {
	}

	public void scheduleRecalcForItemAddition(Matrix matrix, Category category, int index, int count) {
	}

	public void scheduleRecalcForItemRemoval(Matrix matrix, Category category, int index, int count) {
	}

	public void itemsDidMove(Matrix matrix, int axis, int source, int destination, int count) {
	}

	public boolean itemMoveWillInvalidate(Matrix matrix, int axis, int source, int destination, int count) {
		return false;
	}

	public void itemsWillMove(Matrix matrix, int axis, int source, int destination, int count) {
	}

	public void scheduleRecalcForItemMove(Matrix matrix, int axis, int source, int destination, int count) {
	}

	public Matrix getMatrix() {
		return table;
	}

	public CategoryNode getNode() {
		return node;
	}

}
