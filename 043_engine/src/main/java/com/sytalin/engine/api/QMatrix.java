/*
 * Declares the public contract of a multi-axis table. Categories sit on integer axes, and cells
 * are reached either by XCoordinate or by node paths and node ranges. An ordered list of formulas
 * sits beside the cells. Several changes come as a boolean can-query plus a mutator that takes the
 * same arguments, and each permission key declared up front is typed by the context object its
 * check receives. Changes are reported through formula, structure and cell listener interfaces,
 * mostly as will/did pairs, and each interface has an empty adapter. Instances come from a factory
 * held by the internal matrix implementation.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.permission.CategoryNodeMovePermissionContext;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.IntRange;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.IHasUUID;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.AnonymousPropertyChangeContext;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.Collection;
import java.util.List;

/**
 * Extends naming, cloning, lifecycle, anonymous-property, XML, adapter and UUID interfaces, so
 * every matrix also carries a mutable single name, a UUID and anonymous properties besides the
 * table operations declared here.
 */
public interface QMatrix
	extends
		IHasName.SingleMutable,
		SubxPublicCloneable,
		IGlobalLifecycleObject,
		IHasAnonymousProperties,
		IXMLable,
		IAdaptable,
		IHasUUID
{

	/**
	 * Each permission key is built by XPermission.cFactory from three things: the owning type, a
	 * class token matching the second type argument, and a name string. That second type argument
	 * names the context a check gets, here a String.
	 */
	final static XPermission<QMatrix, String> cCanEditNotesDescriptors = XPermission.cFactory
		.create(QMatrix.class, String.class, "canEditNotesAndDescriptors");
	
	/**
	 * The context is the QCategory being added, while cCanCreateCategory below takes a String
	 * context instead, so creating and adding are checked separately.
	 */
	final static XPermission<QMatrix, QCategory> cCanAddCategory = XPermission.cFactory
		.create(QMatrix.class, QCategory.class, "CanAddCategory");
	
	final static XPermission<QMatrix, String> cCanCreateCategory = XPermission.cFactory
		.create(QMatrix.class, String.class, "CanCreateCategory");
	
	final static XPermission<QMatrix, QCategory> cCanRemoveCategory = XPermission.cFactory
		.create(QMatrix.class, QCategory.class, "CanRemoveCategory");
	
	final static XPermission<QMatrix, QCategory> cCanLinkCategory = XPermission.cFactory
		.create(QMatrix.class, QCategory.class, "CanLinkCategory");
	
	/**
	 * A parameterized type such as CategoryNodePermissionContext<String> has no class literal in
	 * Java, so the token comes from QInternalMatrix.stringContextClass. The IntRange and group
	 * keys below get theirs the same way.
	 */
	final static XPermission<QMatrix, CategoryNodePermissionContext<String>> cCanSetNodeName = XPermission.cFactory
		.create(QMatrix.class, QInternalMatrix.stringContextClass, "CanSetNodeName");
	
	/**
	 * The same IntRange context token is reused by the delete and group keys that follow, so all
	 * three checks receive the same context shape.
	 */
	final static XPermission<QMatrix, CategoryNodePermissionContext<IntRange>> cCanCreateChildItems = XPermission.cFactory
		.create(QMatrix.class, QInternalMatrix.intRangeContextClass, "CanCreateChildItems");
	
	final static XPermission<QMatrix, CategoryNodePermissionContext<IntRange>> cCanDeleteChildNodes = XPermission.cFactory
		.create(QMatrix.class, QInternalMatrix.intRangeContextClass, "CanDeleteChildNodes");
	
	final static XPermission<QMatrix, CategoryNodePermissionContext<IntRange>> cCanGroupChildNodes = XPermission.cFactory
		.create(QMatrix.class, QInternalMatrix.intRangeContextClass, "CanGroupChildNodes");
	
	final static XPermission<QMatrix, CategoryNodePermissionContext<QInternalGroup>> cCanUngroupGroup = XPermission.cFactory
		.create(QMatrix.class, QInternalMatrix.groupContextClass, "CanUngroupGroup");
	
	/**
	 * The move context is a plain non-generic class, so an ordinary class literal serves as its
	 * token.
	 */
	final static XPermission<QMatrix, CategoryNodeMovePermissionContext> cCanMoveChildNodes = XPermission.cFactory
		.create(QMatrix.class, CategoryNodeMovePermissionContext.class, "CanMoveChildNodes");
	
	/**
	 * Void context: the answer can depend on the matrix alone, not on any particular formula.
	 */
	final static XPermission<QMatrix, Void> cCanViewFormulae = XPermission.cFactory
		.create(QMatrix.class, Void.class, "CanViewFormulae");
	
	final static XPermission<QMatrix, Void> cCanCreateFormula = XPermission.cFactory
		.create(QMatrix.class, Void.class, "CanAddFormula");
	
	/**
	 * Deleting and changing a formula are checked with an Integer context, while creating one
	 * takes none.
	 */
	final static XPermission<QMatrix, Integer> cCanDeleteFormula = XPermission.cFactory
		.create(QMatrix.class, Integer.class, "CanDeleteFormula");
	
	/**
	 * Typed over AnonymousPropertyChangeContext<Integer>, with its token from
	 * QInternalMatrix.intClass because that generic type also lacks a class literal.
	 */
	final static XPermission<QMatrix, AnonymousPropertyChangeContext<Integer>> cCanMoveFormula = XPermission.cFactory
		.create(QMatrix.class, QInternalMatrix.intClass, "CanMoveFormula");
	
	final static XPermission<QMatrix, Integer> cCanChangeFormula = XPermission.cFactory
		.create(QMatrix.class, Integer.class, "CanChangeFormula");
	
	/**
	 * Registered under the name string CanSetTableName, which is what create receives, not the
	 * field name.
	 */
	final static XPermission<QMatrix, String> cCanSetMatrixName = XPermission.cFactory
		.create(QMatrix.class, String.class, "CanSetTableName");
	
	/**
	 * Single-cell edits are checked per XCoordinate, while range edits in the next key are checked
	 * per QNodeRange.
	 */
	final static XPermission<QMatrix, XCoordinate> cCanSetCellValue = XPermission.cFactory
		.create(QMatrix.class, XCoordinate.class, "CanSetCellValue");
	
	final static XPermission<QMatrix, QNodeRange> cCanSetRangeValues = XPermission.cFactory
		.create(QMatrix.class, QNodeRange.class, "CanSetRangeValues");
	
	/**
	 * With a Void context this check cannot tell one range from another.
	 */
	final static XPermission<QMatrix,Void> cCanSetInputConstraints = XPermission.cFactory
		.create(QMatrix.class, Void.class,"CanSetInputConstriant");

	/**
	 * Matrix creation delegates to QInternalMatrix.cFactory. Typing the constant as QMatrixFactory
	 * exposes the extra create(boolean threadSafe) overload to API callers.
	 */
	public final static QMatrixFactory cFactory = QInternalMatrix.cFactory;

	/**
	 * Registers a listener for the events declared in CellListener below; removeCellListener takes
	 * the same listener to undo it.
	 */
	public void addCellListener(CellListener listener);
	
	public void removeCellListener(CellListener listener);
	
	public List<? extends QCategory> getCategories();
	
	/**
	 * There are two forms: this one takes no category, while the overload takes the same QCategory
	 * that addCategory receives, so a specific category can be tested first.
	 */
	public boolean canAddCategory();

	public boolean canAddCategory(QCategory category);
	
	/**
	 * Creating a category and adding it are separate calls, just as the permission keys split
	 * creation (String context) from adding (QCategory context).
	 */
	public QCategory createCategory();

	public void addCategory(QCategory category);
	
	public boolean canRemoveCategory(QCategory category);
	
	public void removeCategory(QCategory category);

	public boolean canAddFormula();
	
	public QFormula createFormula();
	
	/**
	 * Takes an explicit position index, unlike addCategory, which takes none.
	 */
	public void addFormula(QFormula formula, int index);

	public boolean canRemoveFormula(QFormula formula);

	public void removeFormula(QFormula formula);

	/**
	 * This check takes the formula itself, while the two moves below take an int index.
	 * LogicListener reports a move with from and to indexes.
	 */
	public boolean canMoveFormula(QFormula formula);

	public void moveFormulaDown(int index);

	public void moveFormulaUp(int index);

	public boolean canGetFormulae();
	
	public List<? extends QFormula> getFormulae();

	public QCell getCell(XCoordinate location);

	/**
	 * Three ways to reach a node coordinate: from a grid XCoordinate, from a list of nodes, or
	 * from a path string. QModel declares the path form as well.
	 */
	public QNodeCoordinate getNodeCoordinate(XCoordinate location);

	public QNodeCoordinate getNodeCoordinate(List<? extends QNode> nodes);

	public QNodeCoordinate getNodeCoordinate(String path);	

	/**
	 * getNodeRange and getXRange convert in both directions between node-based QNodeRange values
	 * and grid XRange values.
	 */
	public QNodeRange getNodeRange(String path);
	
	public QNodeRange getNodeRange(XRange range);
	
	public QNodeRange getNodeRange(QNode n1, QNode n2);
	
	public XRange getXRange(QNode n1, QNode n2);

	/**
	 * Takes two node lists in place of the two single nodes of the overload above.
	 */
	public XRange getXRange(List<? extends QNode> l1, List<? extends QNode> l2);

	public QModel getModel();
	
	public XCoordinate getSize();
	
	public XIndexMap getIterationOrder();
		
	/**
	 * For batch updates, begin and end both take a cellsOnly flag. CellListener declares
	 * batchUpdateWillBegin and a batchUpdateDidEnd that carries a needsRecalc flag.
	 */
	public boolean isInBatchUpdate();
	
	public void endBatchUpdate(boolean cellsOnly);
	
	public void beginBatchUpdate(boolean cellsOnly);

	/** Determines whether the user can set the values in the given region. */
	public boolean canSetValues(Collection<XRange> ranges);

	/** Sets values for a region of cells, taking a value setter rather than a list of values. */
	public void setValues(IValueSetter setter);

	/**
	 * Limits the write to the given ranges. Both setValues forms take an IValueSetter rather than
	 * the values themselves, and canSetValues takes Collection<XRange> rather than the wildcard
	 * type used here.
	 */
	public void setValues(Collection<? extends XRange> ranges, IValueSetter setter);
	
	public int getArity();
	
	/**
	 * getAxisOf and getCategoryAt convert in opposite directions between a category and its int
	 * axis index.
	 */
	public int getAxisOf(QCategory category);
	
	public QCategory getCategoryNamed(String name);
	
	public QNode getNodeNamed(String path);
	
	/**
	 * The wildcard element type lets an implementation hand out its own QCell subtype through the
	 * SubxIterator.
	 */
	public SubxIterator<? extends QCell> getCellIterator();
	
	/**
	 * Typed as XRange.Mutable, whereas QMatrixRange.getRange returns XRange.Immutable.
	 */
	public XRange.Mutable getFullRange();
	
	public QCategory getCategoryAt(int axis);
	
	public void clearAllInputCells();
	
	public int getCellCount();

	/**
	 * Takes the same pair as replaceCategory; StructureListener declares willReplaceCategory and
	 * didReplaceCategory for the swap.
	 */
	public boolean canReplaceCategory(QCategory cat, QCategory replacement);

	public void replaceCategory(QCategory cat, QCategory replacement);
	
	/** Returns the user defined constraints of the cell at the given location. */
	public QInputCellConstraintList getCellValueConstraint(XCoordinate location);
	
	 /*
	  * Returns the user defined constraint of the cell at given range.
	  * MultipleValueException in case values in given range are not homogeneous.
	  */
	public QInputCellConstraintList getCellValueConstraint(XRange range)throws MultipleValueException;
	
	/**
	 * One constraint list is applied to a whole range. The range getter above throws
	 * MultipleValueException when cells in a range differ, and CellListener.cellConstraintChanged
	 * carries a range and a list of the same types.
	 */
	public void setCellValueConstraint(QInputCellConstraintList constraintList, XRange range);
	
	public int getInvalidCellCount();
	
	public void dirty(XRange range);
	
	/**
	 * A covariant override narrows the clone return type to QMatrix, so callers need no cast.
	 */
	public QMatrix clone();

	/**
	 * Formula events: moves and removals come as will/did pairs, while additions and changes have
	 * only a did event. formulaStringChanged carries both the old and the new reference string.
	 */
	public interface LogicListener extends IListener {

		public void formulaDidAdd(QMatrix matrix, QFormula formula);
		
		public void formulaDidChange(QMatrix matrix, QFormula formula);	
		
		public void formulaWillMove(QMatrix matrix, int from, int to);
		
		public void formulaDidMove(QMatrix matrix, int from, int to);
		
		public void formulaDidRemove(QMatrix matrix, QFormula formula);
		
		public void formulaWillRemove(QMatrix matrix, QFormula formula);
		
		public void formulaStringChanged(QMatrix matrix, QFormula formula, String oldRefString, String newRefString);
		
	}

	/**
	 * Member classes of an interface are implicitly static, so this adapter is created without any
	 * matrix. Every method has an empty body, so a subclass overrides only the events it handles.
	 */
	public class LogicListenerAdapter implements LogicListener {

		public void formulaDidAdd(QMatrix sender, QFormula formula) {
		}

		public void formulaDidChange(QMatrix sender, QFormula formula) {
		}

		public void formulaDidMove(QMatrix sender, int from, int to) {
		}

		public void formulaDidRemove(QMatrix sender, QFormula formula) {
		}

		public void formulaWillMove(QMatrix sender, int from, int to) {
		}

		public void formulaWillRemove(QMatrix sender, QFormula formula) {
		}

		public void formulaStringChanged(QMatrix sender, QFormula formula, String oldRefString, String newRefString) {
		}

	}
	
	/**
	 * Structure events for categories, groups, item descriptors, items and nodes, mostly as
	 * will/did pairs. Item events give an offset or from/to position with a length, and node
	 * events give the parent, the node array and a start index.
	 */
	public interface StructureListener extends IListener {
		
		public void categoryDidAdd(QMatrix matrix, QCategory category, int axis);
		
		public void categoryDidRemove(QMatrix matrix, QCategory category, int axis);

		public void categoryItemNumberFormatDidChange(QMatrix matrix, QCategory category);
		
		public void categoryWillAdd(QMatrix matrix, QCategory category, int axis);
		
		public void categoryWillRemove(QMatrix matrix, QCategory category, int axis);
		
		/**
		 * groupDidAdd gets only the group, while groupWillAdd also gets the parent that will hold
		 * it.
		 */
		public void groupDidAdd(QMatrix matrix, QGroup group);
		
		/** groupParent is the parent that *used* to contain the group. */
		public void groupDidRemove(QMatrix matrix, QParentNode groupParent);
		
		public void groupWillAdd(QMatrix matrix, QParentNode groupParent, QGroup group);
		
		public void groupWillRemove(QMatrix matrix, QGroup group);

		public void itemDescriptorAdded(QMatrix matrix, QCategory category, String name);
		
		public void itemDescriptorWillRemove(QMatrix matrix, QCategory category, String name);
		
		public void itemDescriptorRenamed(QMatrix matrix, QCategory category, String oldName, String newName);
		
		public void itemDescriptorValueChanged(QMatrix matrix, QItem item, String name);
	
		public void itemsDidAdd(QMatrix matrix, QCategory category, int offset, int length);
		
		public void itemsDidMove(QMatrix matrix, QCategory category, int from, int to, int length);
		
		public void itemsDidRemove(QMatrix matrix, QCategory category, int offset, int length);
		
		public void itemsWillAdd(QMatrix matrix, QCategory category, int offset, int length);

		public void itemsWillMove(QMatrix matrix, QCategory category, int from, int to, int length);
		
		public void itemsWillRemove(QMatrix matrix, QCategory category, int offset, int length);
		
		/**
		 * Nodes travel as an array together with the index in the parent where they are added or
		 * removed.
		 */
		public void nodesDidAdd(QMatrix matrix, QParentNode parent, QNode[] nodes, int index);
		
		public void nodesDidRemove(QMatrix matrix, QParentNode parent, QNode[] nodes, int index);
		
		public void nodesWillAdd(QMatrix matrix, QParentNode parent, QNode[] nodes, int index);
		
		public void nodesWillRemove(QMatrix matrix, QParentNode parent, QNode[] nodes, int index);
		
		/**
		 * Moves name both the source and the target parent with their indexes, so a move between
		 * different parents fits in one event.
		 */
		public void nodesDidMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length);
		
		public void nodesWillMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length);
		
		public void didReplaceCategory(QMatrix matrix, QCategory old, QCategory replacement);
		
		public void willReplaceCategory(QMatrix matrix, QCategory old, QCategory replacement);
		
		public void nodeDidRename(QMatrix matrix, QNode node);
		
		/**
		 * Generic over the value type V, so oldV and newV are typed by the XProperty passed in.
		 */
		public <V> void nodePropertyDidChange(QMatrix matrix, QNode node, XProperty<? super QNode, V> property, V oldV, V newV);

		/**
		 * The shortest name of the node within this matrix changed, e.g. after a rename made it
		 * unique or ambiguous.
		 */
		public default void nodeMinimalNameDidChange(QMatrix matrix, QNode node, String oldName, String newName) {}
	}

	/**
	 * This adapter does not define nodeMinimalNameDidChange and relies on the interface's default
	 * empty body for it.
	 */
	public class StructureListenerAdapter implements StructureListener {

		public void categoryDidAdd(QMatrix matrix, QCategory category, int axis) {}
		public void categoryDidRemove(QMatrix matrix, QCategory category, int axis) {}
		public void categoryItemNumberFormatDidChange(QMatrix matrix, QCategory category) {}
		public void categoryWillAdd(QMatrix matrix, QCategory category, int axis) {}
		public void categoryWillRemove(QMatrix matrix, QCategory category, int axis) {}
		
		public void groupDidAdd(QMatrix matrix, QGroup group) {}

		public void groupDidRemove(QMatrix matrix, QParentNode groupParent) {}
		public void groupWillAdd(QMatrix matrix, QParentNode groupParent, QGroup group) {}
		public void groupWillRemove(QMatrix matrix, QGroup group) {}
		public void itemDescriptorAdded(QMatrix matrix, QCategory category, String name) {}
		public void itemDescriptorWillRemove(QMatrix matrix, QCategory category, String name) {}
		public void itemDescriptorRenamed(QMatrix matrix, QCategory category, String oldName, String newName) {}
		public void itemDescriptorValueChanged(QMatrix matrix, QItem item, String name) {}
		public void itemsDidAdd(QMatrix matrix, QCategory category, int offset, int length) {}
		public void itemsDidMove(QMatrix matrix, QCategory category, int from, int to, int length) {}
		public void itemsDidRemove(QMatrix matrix, QCategory category, int offset, int length) {}
		public void itemsWillAdd(QMatrix matrix, QCategory category, int offset, int length) {}
		public void itemsWillMove(QMatrix matrix, QCategory category, int from, int to, int length) {}
		public void itemsWillRemove(QMatrix matrix, QCategory category, int offset, int length) {}		
		public void nodeDidRename(QMatrix matrix, QNode node) {}
		public <V> void nodePropertyDidChange(QMatrix matrix, QNode node, XProperty<? super QNode, V> property, V oldV, V newV) {}
		
		public void nodesDidAdd(QMatrix matrix, QParentNode parent, QNode[] nodes, int index) {}
		public void nodesDidRemove(QMatrix matrix, QParentNode parent, QNode[] nodes, int index) {}
		public void nodesWillAdd(QMatrix matrix, QParentNode parent, QNode[] nodes, int index) {}
		public void nodesWillRemove(QMatrix matrix, QParentNode parent, QNode[] nodes, int index) {}
		
		public void didReplaceCategory(QMatrix matrix, QCategory old, QCategory replacement) {}
		public void willReplaceCategory(QMatrix matrix, QCategory old, QCategory replacement) {}
		
		public void nodesDidMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length) {}
		public void nodesWillMove(QMatrix matrix, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int length) {}
	}
	
	/**
	 * Cell events: single-cell changes carry an XCoordinate, while bulk changes carry a collection
	 * of ranges. inputCellChanged also delivers the old and new QValue.
	 */
	public interface CellListener extends IListener {
		public void batchUpdateDidEnd(QMatrix matrix, boolean needsRecalc);
		public void batchUpdateWillBegin(QMatrix matrix);
		/**
		 * Flags arrive as raw ints, the old value first and then the new one.
		 */
		public void cellFlagsChanged(QMatrix matrix, XCoordinate location, int oldFlags, int newFlags);
		public void cellChanged(QMatrix matrix, XCoordinate location);
		public void cellConstraintChanged(QMatrix matrix, XRange range,QInputCellConstraintList constraint);
		public void inputCellChanged(QMatrix matrix, XCoordinate location, QValue oldValue, QValue newValue);	
		public void inputCellsChanged(QMatrix matrix, Collection<? extends XRange> ranges);
		public void cellRangesChanged(QMatrix matrix, Collection<? extends XRange> ranges);
		/**
		 * Only the range-collection form of input change has a will event; the single-cell form
		 * has none.
		 */
		public void inputCellsWillChange(QMatrix matrix, Collection<? extends XRange> ranges);
		public <V> void cellRangesPropertyChanged(QMatrix matrix, Collection<? extends XRange> ranges, XAnonymousProperty<V> prop, V oldV, V newV);
	}
	
	/**
	 * Empty bodies for all ten CellListener methods, so a subclass overrides only what it needs.
	 */
	public class CellListenerAdapter implements CellListener {
		
		public void batchUpdateDidEnd(QMatrix matrix, boolean needsRecalc) {
		}

		public void batchUpdateWillBegin(QMatrix matrix) {
		}

		public void cellFlagsChanged(QMatrix matrix, XCoordinate location, int oldFlags, int newFlags) {
		}

		public void cellChanged(QMatrix matrix, XCoordinate location) {
		}

		public void cellConstraintChanged(QMatrix matrix, XRange range, QInputCellConstraintList constraint){	
		}
		public void inputCellChanged(QMatrix matrix, XCoordinate location,QValue oldValue, QValue newValue) {
		}

		public void inputCellsChanged(QMatrix matrix, Collection<? extends XRange> ranges) {
		}

		public void cellRangesChanged(QMatrix matrix, Collection<? extends XRange> ranges) {
		}

		public void inputCellsWillChange(QMatrix matrix, Collection<? extends XRange> ranges) {
		}

		public <V> void cellRangesPropertyChanged(QMatrix matrix, Collection<? extends XRange> ranges, XAnonymousProperty<V> prop, V oldVal, V newVal) {
		}
	}
	
	/**
	 * Adds a create overload taking a threadSafe flag on top of IFactory<QMatrix>.
	 */
	public interface QMatrixFactory extends IFactory<QMatrix> {
		
		public QMatrix create(boolean threadSafe);

	}

}
