package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.IntRange;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.AnonymousPropertyChangeContext;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRTree;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IGrantTargetImplies;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An extension of {@link QMatrix} for internal implementation
 * purposes, including standardized constant definitions,
 * a {@link Listener} interface which extends the
 * {@link QMatrix.StructureListener} and {@link QMatrix.LogicListener}
 * interfaces, and defining a {@link #cFactory} instance for producing
 * instances of the {@link QMatrix} interface.
 * 
 * 
 */
public interface QInternalMatrix
		extends QInternalNamed, QMatrix, IGrantTargetImplies {

	/**
	 * Whether a category item generator may be set up for a category of the matrix; it inserts
	 * and removes the category's items.
	 */
	public static final XPermission<QMatrix, QCategory> cCanConfigureCategoryItemGenerator =
			XPermission.cFactory.create(QMatrix.class, QCategory.class, "CanConfigureCategoryItemGenerator");

	/**
	 * Defines the standardized type argument for factory methods
	 * for producing {@link CategoryNodePermissionContext} objects
	 * for permission checks of whether to allow selected creations
	 * of categories when generic targets are essentially bypassed.
	 */
	public static final Class<CategoryNodePermissionContext<String>>
			stringContextClass = CategoryNodePermissionContext.getClassType();

	/**
	 * Defines the standardized type argument for factory methods
	 * for producing {@link CategoryNodePermissionContext} objects
	 * for permission checks of whether to allow selected creations
	 * of categories when generic targets are essentially bypassed.
	 */
	public static final Class<CategoryNodePermissionContext<IntRange>>
			intRangeContextClass = CategoryNodePermissionContext.getClassType();

	/**
	 * Defines the standardized type argument for factory methods
	 * for producing {@link CategoryNodePermissionContext} objects
	 * for permission checks of whether to allow selected creations
	 * of categories when generic targets are essentially bypassed.
	 */
	public static final Class<CategoryNodePermissionContext<QInternalGroup>>
			groupContextClass = CategoryNodePermissionContext.getClassType();

	/**
	 * Defines the standardized type argument for factory methods
	 * for producing {@link CategoryNodePermissionContext} objects
	 * for permission checks of whether to allow selected creations
	 * of categories when generic targets are essentially bypassed.
	 */
	public static final Class<CategoryNodePermissionContext<QNode>>
			nodeContextClass = CategoryNodePermissionContext.getClassType();

	/**
	 * Defines the standardized type argument for factory methods
	 * which produce {@link AnonymousPropertyChangeContext} instances
	 * for modifying integer properties of matrices or tables, for use
	 * during refresh table operations.
	 */
	public static final Class<AnonymousPropertyChangeContext<Integer>>
			intClass = AnonymousPropertyChangeContext.getClassType();

	/**
	 * The singleton instance of the factory which produces
	 * implementation instances of the QMatrix interface.
	 */
	public static final Factory cFactory = new Factory();

	/**
	 * Tag added to the contecnt of renamed matrix name change
	 * events.
	 */
	public static final String cCurrentMatrixContextTag = "currentMatrix";

	/**
	 * The grants needed to create a QMatrix.
	 */
	public static final List<IGrantFactory<QModel, QMatrix>>
			cMatrixCreationGrants =
				Arrays.asList(new IGrantFactory[] {
					SytalinEngineGrants.cMatrixNames,
					SytalinEngineGrants.cCategoryInsertions,
					SytalinEngineGrants.cMatrixDeletions,
					SytalinEngineGrants.cNotes,
					SytalinEngineGrants.cFormulae,
					SytalinEngineGrants.cInputConstraints,
					SytalinEngineGrants.cInputCells,
					SytalinEngineGrants.cConfigureTimelines});

	/**
	 * Subclass of QMatrix.QMatrixFactory which adds the ability
	 * to construct the same concrete object and related methods
	 * such as {@link #createDummyMatrix()}.
	 */
	public static class Factory
			extends GenericFactory<QMatrix>
			implements QMatrix.QMatrixFactory {

		/**
		 * Registers Matrix as the concrete class for the generic factory.
		 */
		public Factory() {
			super(Matrix.class);
		}

		/**
		 * Builds a Matrix directly instead of going through GenericFactory.create.
		 */
		public QInternalMatrix create() {
			return new Matrix();
		}

		/**
		 * The hidden flag is passed unchanged to the Matrix constructor.
		 */
		public QInternalMatrix create(boolean hidden) {
			return new Matrix(hidden);
		}

		/**
		 * To create dummy {@link QInternalMatrix} to maintain the root
		 * set and dummy {@link QInternalModel}'s.
		 * 
		 * The usage should be very limited.
		 */
		public QInternalMatrix createDummyMatrix() {
			// Both flags are true only on this path. isDummy defaults to false for other matrices,
			// so use of this path should stay limited.
			return new Matrix(true, true);
		}
	}

	/**
	 * The union of the {@link MatrixListener}, the
	 * {@link QMatrix.StructureListener} and the
	 * {@link QMatrix.LogicListener} interfaces.
	 */
	public static interface Listener
			extends QInternalMatrix.MatrixListener, QMatrix.StructureListener,
					QMatrix.LogicListener {
		// no extra declarations
	}

	/**
	 * Listener for the events of a matrix being added to or
	 * removed from a model, or being deactivated.  For example,
	 * it is possible to remove a model but have the matrix be
	 * placed back into a model.
	 */
	public static interface MatrixListener
			extends IPropertyObject.Mutable.Listener {

		/**
		 * oldModel is the model the matrix is leaving. The matrix may later be placed into another
		 * model, which is reported through willAddToModel and didAddToModel.
		 */
		public void willRemoveFromModel(
			QInternalMatrix matrix, QInternalModel oldModel);

		public void didRemoveFromModel(
			QInternalMatrix matrix, QInternalModel oldModel);

		/**
		 * Indicates that a table is being deactivated, such as when
		 * the history list is truncated and this table is no longer
		 * part of the active list of objects in the model.  Since
		 * the table is closed but not deleted, it will not cause a
		 * <code>didRemoveFromModel()</code> call.  But since it is
		 * no longer in use, it would be nice if its memory could be
		 * freed.
		 *
		 * @param matrix the table being closed
		 */
		public void tableDeactivated(QInternalMatrix matrix);

		/**
		 * newModel is the model the matrix is joining. This may follow an earlier removal from
		 * another model.
		 */
		public void willAddToModel(
			QInternalMatrix matrix, QInternalModel newModel);

		public void didAddToModel(
			QInternalMatrix matrix, QInternalModel newModel);
	}

	/**
	 * A class which implements the {@link QInternalMatrix.Listener}
	 * interface with stubby implementations.  Subclasses need only
	 * override those which they actually need, such as for whether
	 * a calculatable change has occurred.
	 */
	public static class ListenerAdapter
			extends IPropertyObject.Mutable.ListenerAdapter
			implements QInternalMatrix.Listener {

		/**
		 * The property-change callbacks come from IPropertyObject.Mutable.ListenerAdapter. Every
		 * Listener method below has an empty body, so a subclass overrides only what it handles
		 * and loses nothing by not calling super.
		 */
		public void categoryDidAdd(QMatrix sender, QCategory category, int axis) {
		}

		public void categoryDidRemove(
			QMatrix sender, QCategory category, int axis) {
		}

		public void categoryItemNumberFormatDidChange(
			QMatrix sender, QCategory category) {
		}

		public void categoryWillAdd(QMatrix sender, QCategory category, int axis) {
		}

		public void categoryWillRemove(
			QMatrix sender, QCategory category, int axis) {
		}

		public void groupDidAdd(QMatrix sender, QGroup group) {
		}

		public void groupDidRemove(QMatrix sender, QParentNode groupParent) {
		}

		public void groupWillAdd(
			QMatrix matrix, QParentNode groupParent, QGroup group) {
		}

		public void groupWillRemove(QMatrix sender, QGroup group) {
		}

		public void itemDescriptorAdded(
			QMatrix sender, QCategory category, String descriptor) {
		}

		public void itemDescriptorWillRemove(
			QMatrix sender, QCategory category, String descriptor) {
		}

		public void itemDescriptorRenamed(
			QMatrix sender, QCategory category, String oldDescriptor, String newDescriptor) {
		}

		public void itemDescriptorValueChanged(
			QMatrix sender, QItem item, String descriptor) {
		}

		public void itemsDidAdd(
			QMatrix sender, QCategory category, int offset, int count) {
		}

		public void itemsDidMove(
			QMatrix sender, QCategory category, int from, int to, int count) {
		}

		public void itemsDidRemove(
			QMatrix sender, QCategory category, int offset, int count) {
		}

		public void itemsWillAdd(
			QMatrix sender, QCategory category, int offset, int count) {
		}

		public void itemsWillMove(
			QMatrix sender, QCategory category, int from, int to, int count) {
		}

		public void itemsWillRemove(
			QMatrix sender, QCategory category, int offset, int count) {
		}

		public void nodeDidRename(QMatrix sender, QNode node) {
		}

		/**
		 * V ties the property's value type to oldValue and newValue, so both arrive already typed.
		 */
		public <V> void nodePropertyDidChange(
			QMatrix sender, QNode node, XProperty<? super QNode, V> property, V oldValue, V newValue) {
		}

		public void nodesDidAdd(QMatrix sender, QParentNode parent,
				QNode[] nodes, int childOffset) {
		}

		public void nodesDidRemove(QMatrix sender, QParentNode parent,
				QNode[] nodes, int childOffset) {
		}

		public void nodesWillAdd(QMatrix sender, QParentNode parent,
				QNode[] nodes, int childOffset) {
		}

		public void nodesWillRemove(QMatrix sender,
				QParentNode parent, QNode[] nodes, int childOffset) {
		}

		/**
		 * The model membership callbacks come from MatrixListener and take QInternalMatrix and
		 * QInternalModel. The structure and logic callbacks above take the public QMatrix types.
		 */
		public void didAddToModel(QInternalMatrix sender, QInternalModel model) {
		}

		public void didRemoveFromModel(
			QInternalMatrix sender, QInternalModel model) {
		}

		public void tableDeactivated(QInternalMatrix sender) {
		}

		public void willAddToModel(
			QInternalMatrix sender, QInternalModel model) {
		}

		public void willRemoveFromModel(
			QInternalMatrix sender, QInternalModel model) {
		}

		public void formulaDidAdd(
			QMatrix sender, QFormula formula) {
		}

		public void formulaDidChange(
			QMatrix sender, QFormula formula) {
		}

		public void formulaDidMove(QMatrix sender, int fromIndex, int toIndex) {
		}

		public void formulaDidRemove(
			QMatrix sender, QFormula formula) {
		}

		public void formulaStringChanged(QMatrix sender,
				QFormula formula, String oldValue, String newValue) {
		}

		public void formulaWillMove(QMatrix sender, int fromIndex, int toIndex) {
		}

		public void formulaWillRemove(
			QMatrix sender, QFormula formula) {
		}

		public void didReplaceCategory(QMatrix matrix,
				QCategory oldCategory, QCategory newCategory) {
		}

		public void willReplaceCategory(QMatrix matrix,
				QCategory oldCategory, QCategory newCategory) {
		}

		public void nodesDidMove(QMatrix matrix, QParentNode fromParent,
				int fromIndex, QParentNode toParent, int toIndex, int count) {
		}

		public void nodesWillMove(QMatrix matrix, QParentNode fromParent,
				int fromIndex, QParentNode toParent, int toIndex, int count) {
		}
	}

	public static final String cTableCopyContext = "table-copy";

	/**
	 * Flags the overall error level of a matrix as cleared, which
	 * is to say that no calculation processing has yet been done,
	 * or at least never with errors.
	 */
	public static final int cNoFormulaError = 0;

	/**
	 * Flags the overall error level of a matrix as having only
	 * formula warnings present.
	 */
	public static final int cFormulaWarning = 1;

	/**
	 * Flags the overall error level of a matrix as having an error
	 * state from the last calculation processing done.  Prior to
	 * the first calculation, the error level is as cleared.  If the
	 * error level is nonzero, an exception is thrown if there is an
	 * attempt to save a matrix in its current state.
	 */
	public static final int cFormulaError = 2;

	/**
	 * Dedicated variable name in which to place the matrix caption
	 * in order for a {@link MultiFormula} to be able to add this
	 * matrix to the result entity.  This is because the caption
	 * not only functions as a description of a matrix, but implicitly
	 * identifies the matrix, and one may not be able to assume that
	 * the cell used to display the caption does in fact contain the
	 * matrix caption.
	 */
	public static final String cMatrixNameVariable = "MatrixName";

	/**
	 * Calculates the ranges dependent on the given location.
	 *
	 * @param location the coordinate whose dependants are sought.
	 * @return the dependent ranges.
	 */
	public List<? extends QInternalMatrixRange> calculateDependants(XCoordinate location);

	/**
	 * Calculates the ranges on which the given location depends.
	 *
	 * @param location the coordinate whose predecessors are sought.
	 * @return the predecessor ranges.
	 */
	public List<? extends QInternalMatrixRange> calculatePredecessors(XCoordinate location);

	/**
	 * An API version of <code>calculatorAt</code>, i.e., for the
	 * given location.
	 *
	 * @param location the coordinate for which to return the formula.
	 * @return the formula if one exists, <code>null</code> if none does.
	 */
	public QInternalFormula calculator(XCoordinate location);

	/**
	 * Create a default formula.  Code attempting to create new
	 * calculations uses this method, e.g. as part of an extract
	 * or duplication.  The assumption is that the formula will be
	 * manipluated using {@link QFormula#setExpression(QExpression)}
	 * or {@link QExpression#parse(String, String)} before it is
	 * installed via {@link #appendFormula(QFormula)}.
	 *  
	 * @return the newly-created formula
	 */
	public QInternalFormula createFormula();

	/**
	 * An API version of <code>createDefaultCalculator</code>.
	 *
	 * @param insertionIndex The index into which you wish to insert the calculator.
	 * @return The new fully prepopulated calculator.
	 */
	public QInternalFormula createFormula(int insertionIndex);
	
	/**
	 * An API version of <code>canCheckCategoryName</code>.
	 *
	 * @param newName a string to qualify as a category name.
	 * @return true if a category with the argument name can be created.
	 */
	public boolean canCreateCategory(String newName);
	
	/**
	 * Checks whether the selected formula can be edited by checking the
	 * security manager for {@link Permission#cWrite}
	 * on {@link SytalinEngineGrants#cFormulaName}.
	 * 
	 * @param index the index of the formula sought
	 * @return true if editing can occure
	 */
	public boolean canEditFormula(int index);

	/**
	 * Checks whether the cell can be updated.
	 * 
	 * @param location
	 * @return true if the cell value can be set.
	 */
	public boolean canSetCellValue(XCoordinate location);
	
	/**
	 * canSetCellValue reports whether the cell at this location can be set.
	 */
	public void setCellValue(XCoordinate location, QValue newValue);

	/**
	 * Performs checks on the proposed matrix name to ensure
	 * that the name is:
	 * <ul>
	 * <li>a legal "code"</li>
	 * <li>not a duplicate caption in either this matrix
	 * or another matrix in the same model</li>
	 * </ul>
	 * @param proposedName the name to check.
	 * @return true if the name will work, false if the
	 *   name fails to meet some criterion of uniqueness
	 *   within the model.
	 */
	public boolean canSetName(String proposedName);

	/**
	 * Parses a string as a cell name.
	 *
	 * @return the coordinate resulting from the parsing of the
	 *   string, or null if the string doesn't parse as a cell.
	 */
	@Deprecated
	public XCoordinate.Mutable parseCellName(String name);

	/**
	 * Parses a string as a range name.
	 *
	 * @return the range resulting from the parsing of the
	 *   string, or null if the string doesn't parse as a range.
	 */
	@Deprecated
	public XRange.Mutable parseRange(String name);

	/**
	 * Create a new empty category.
	 */
	public QInternalCategory createCategory();

	/**
	 * Creates a category with the specified name.  The
	 * security manager is asked if the name "code" is valid and
	 * if the {@link Permission#cWrite}
	 * is allowed by its caller.
	 * 
	 * @param proposedName caption to propose for the new category
	 * @return null if a permission violation or nonunique caption
	 */
	public QInternalCategory createCategory(String proposedName);

	public int getActiveFormulaCount();

	public List<? extends QInternalCategory> getCategories();

	public QInternalCategory getCategoryAt(int i);

	public QInternalCategory getCategoryNamed(String name);

	/**
	 * Gets the Cells stored at the given position.
	 * 
	 * @param location
	 * @return the cell at the given position.
	 */
	public QInternalCell getCell(XCoordinate location);

	/**
	 * Overload taking a cell object as well as the location. Compare getCell(XCoordinate), which
	 * takes the location alone.
	 */
	public QInternalCell getCell(XCoordinate location,
					QInternalCell target);

	/**
	 * Obtains the actual Cell at the given coordinates.
	 *
	 * @param coordinates the coordinate for which to obtain the cell.
	 * @return the cell requested, or null if the cell doesn't exist.
	 */
	public QInternalCell getCell(int... coordinates);

	/**
	 * Converts a size two array of target Items into an array of Item objects.
	 */
	public QInternalItem[] getCellItems(XCoordinate loc, QInternalItem[] itemHolder);

	/**
	 * Gets the Excel-style name for the given location, such as "A1" or "D21".
	 * 
	 * @return the name for the given location.
	 */
	public String getCellName(XCoordinate location);

	/**
	 * cMatrixNameVariable names one environment variable, which holds the matrix caption for
	 * MultiFormula.
	 */
	public Environment getEnvironment();

	/**
	 * cMatrixNameVariable is one name this lookup accepts. It yields the matrix caption as a value
	 * list.
	 */
	public QValueList getEnvironmentVariable(String variableName);

	/**
	 * The index is a position in calculation order. getPreviousFormula, canMoveFormulaUp and
	 * canMoveFormulaDown use the same ordering.
	 */
	public QInternalFormula getFormulaAt(int index);

	public List<? extends QInternalFormula> getFormulae();

	/**
	 * Obtains the error level, or worst level of any errors in
	 * the current calculation-cycle.
	 *
	 * @return either {@link #cNoFormulaError},
	 *   {@link #cFormulaWarning},
	 *   or {@link #cFormulaError}
	 */
	public int getFormulaErrorLevel();

	/**
	 * Obtains a count of the number of errors contained in the
	 * calculation results in the matrix.  If formulas do not
	 * indicate any errors, the error count will be zero.
	 *
	 * @return the error count or zero if no errors, warnings, or
	 *   information messages.
	 */
	public int getFormulaErrorCount();

	/**
	 * Warnings are counted apart from getFormulaErrorCount. A non-zero value matches
	 * cFormulaWarning only when no errors are present.
	 */
	public int getFormulaWarningCount();

	/**
	 * Obtain the QModel in which this matrix exists.
	 *
	 * @return The QModel that contains this matrix.
	 */
	public QInternalModel getModel();

	/**
	 * Returns the name of the range specified by the argument,
	 * or null if it is not a calculation range.
	 */
	public String getRangeName(XRange range);

	/**
	 * Attempts to return a single node in the matrix having
	 * the argument's name.  If multiple is found, which is legal
	 * but should be named uniquely, one is returned.
	 *
	 * @param name the desired name
	 * @return the found node, specific if there are ambiguities.
	 */
	public QInternalNode getNodeNamed(String name);

	/**
	 * Obtain the formula that immediately precedes the passed-in formula
	 * in the order that formulas execute.
	 *
	 * @param f the formula for which to return its predecessor in order
	 *   of calculation.
	 * @return the previous formula to <code>f</code>, or <code>null</code>
	 *   if <code>f</code> is the first in the list.
	 */
	public QInternalFormula getPreviousFormula(QInternalFormula f);

	/**
	 * Obtain the size of the matrix, optionally including headers.
	 *
	 * @param headers indicates whether the 1-based header row and
	 *   column numbers should be included in the returned size.
	 * @return the dimensions of the matrix as a size 2 array with
	 *   the row number as [0] and the column number as [1].
	 */
	public XCoordinate getSize(boolean headers);

	public int getTotalFormulaCount();

	/**
	 * Indicates whether the argument category is present within
	 * this matrix.
	 *
	 * @param categoryName the name of the category
	 * @return true if the category is present.
	 */
	public boolean hasCategoryNamed(String categoryName);

	/**
	 * Indicates whether the matrix contains one or more cells
	 * containing errors.
	 *
	 * @return true if errors exist.
	 */
	public boolean hasError();

	public boolean hasFormulae();

	/**
	 * Indicates whether the matrix contains one or more cells
	 * containing warnings.
	 *
	 * @return true if warnings exist.
	 */
	public boolean hasWarning();

	/**
	 * Returns a QInternalMatrix, so a caller can chain further calls on the initialized matrix.
	 */
	public QInternalMatrix initAsNew(String name, QInternalModel model, boolean asTable);

	/**
	 * Compare calculator(location), which returns the calculating formula or null.
	 */
	public boolean isCalculated(XCoordinate location);

	/**
	 * Reflects the flag given to Factory.create(boolean) for matrices built that way.
	 */
	public boolean isHidden();

	/**
	 * Mirror of canMoveFormulaUp. formulaIndex is a position in calculation order.
	 */
	public boolean canMoveFormulaDown(int formulaIndex);

	/**
	 * Implement a main part of the check for whether to allow
	 * a move up of a selected formula.
	 *
	 * @param formulaIndex the index of the formula to move.
	 * @return false if failure, true if a move can occur.
	 */
	public boolean canMoveFormulaUp(int formulaIndex);

	/**
	 * Checks whether a category may be inserted into this matrix.
	 *
	 * @param category a (generally unlinked) category.
	 * @return true to allow the link operation.
	 */
	public boolean canLinkCategory(QInternalCategory category);

	/**
	 * Appends the category as the last item in this matrix.
	 *
	 * @param category the category to append.
	 * @throws IllegalCategoryOperationException if the category
	 *   has not been properly prepared for linking to this matrix
	 *   (probably because it has not been inserted into the model).
	 */
	public void linkCategory(QInternalCategory category);

	/**
	 * Finds out if a particular named node under any category
	 * occurs more than once.  This is used to determine if there
	 * is ambiguity between an expression such as c2.Bob and
	 * an adjacent category and multiple nested nodes Bob.
	 * @param name the name to check for.
	 * @return true if the name is ambiguous.
	 */
	public boolean namesMultipleNodes(String name);

	/**
	 * Implements a pattern search for multiple nodes in order
	 * to relate hierarchical ambiguity in the node name (e.g.
	 * c1.Bob where there are two occurrences of Bob nested
	 * or c1.Bob.Low where characteristics could be ambiguous
	 * were characteristics permitting default multiple root
	 * level nodes).
	 *
	 * @param name name to find as a node
	 * @return a list of information about locations that might
	 *   be considered a node of the name; null if single or none
	 */
	public Collection<?> nodesNamed(String name);

	/**
	 * Creates a new Expression given a String to parse.
	 * Internally, this creates a New Def as if the user
	 * is entering the expression in the cell editor.  If
	 * duplicate entries are possible because of cell entries,
	 * note that the "New Def" will only be put into the
	 * "duplicate needs user confirmation" mode by the
	 * {@link QExpressionFactory#create(QMatrix, String, String)}
	 * method.
	 *
	 * @see QModel#parseExpression(String)
	 * @param newDefString the user-entered string to parse for
	 *   the Expression representation, including a slice portion.
	 * @return the constructed Expression, or null if parse errors
	 */
	public QInternalExpression parseExpression(String newDefString);

	/**
	 * Cancels the functionality of 'New Def' duplicate processing
	 * during a the parsing of an Expression.
	 *
	 * @param sliceString a slice string, e.g. "a1-a9".
	 * @param termString the term part of a New Def expression.
	 */
	public QInternalExpression parseExpression(
			String sliceString, String termString);

	/**
	 * Creates a new Expression given both the slice and the term
	 * representation of the String (independently parse-able).
	 * If duplicate entries are possible because of cell entries,
	 * note that the "New Def" will only be put into the "duplicate
	 * needs user confirmation" mode by the public
	 * {@link QExpressionFactory#create(QMatrix, String, String)}
	 * method.
	 *
	 * @param sliceString the string representation of the slice
	 *   part of an expression, e.g. "a1-d1".
	 * @param termString the string representation of the term part
	 *   of an expression, e.g. "sort(a1-d1,descending)"
	 * @param forceTables internal engine flag indicating whether
	 *   to force tables for list-like terms
	 * @param newDefTerm internal engine flag indicating whether
	 *   to use tables for new definitions on aggressive list forms
	 */
	public QInternalExpression parseExpression(
			String sliceString, String termString,
			boolean forceTables, boolean newDefTerm);

	/**
	 * Performs a parse of an existing expression for the purpose
	 * of upcasting a more recent return type (e.g. Table for the
	 * list functions).  The resulting expression can be used to
	 * re-assign an existing Formula.  Which version is returned
	 * depends on the engine update policy.  Care must also be taken
	 * to ensure that the duplicate entry checks are performed on
	 * the returned Expression such that new Definitions enter a
	 * "duplicate check needed" state.
	 *
	 * @param existingExpression used to create a new Expression
	 *   which does the par-string upcast like a new user-entered
	 *   expression.
	 * @see QExpressionFactory#create(QMatrix, QExpressionLHSRange, QTerm)
	 * @see #parseExpression(String, String)
	 */
	public QInternalExpression reparseExpression(
			QInternalExpression existingExpression);

	/**
	 * Forces a category to have the user-specified name.  This is
	 * for internal use, for example in a copy-model process.  You
	 * should almost never be caught interested in how this works...
	 *
	 * @param nodeName desired node name
	 * @param recursive desires application to lower level nodes as well
	 */
	public void forceName(String nodeName, boolean recursive);

	/**
	 * Dirties a range through the {@link ActiveRangeTree}, which
	 * is similar to dirtying cells, but which is preferred because
	 * it works to recursively dirty ranges.
	 *
	 * @param rangeToDirty the range to mark as dirty.
	 * @param excluded a formula within the range which can be
	 *   left clean (not marked dirty).  May be null.
	 */
	public void dirtyRange(XRange rangeToDirty, QInternalFormula excluded);

	/**
	 * Obtains an iterator over the cells of the matrix.
	 */
	public SubxIterator<? extends QInternalCell> getCellIterator();
	
	public QValueList getValues(XCoordinate coordinate);

	/**
	 * The mutable coordinate is written in place from the given nodes. No new coordinate is
	 * returned.
	 */
	public void fillInCoordinate(
			XCoordinate.Mutable coordinate, Collection<? extends QNode> nodes);

	public IHasProperties getCellProperties(QInternalCell cell);

	/**
	 * Returns the node coordinate for the given nodes.
	 * 
	 * @param nodes the nodes to resolve
	 * @return
	 *          the coordinate of the nodes, or the entire matrix if this is
	 *          not possible (no way to indicate error)
	 */
	public QInternalNodeCoordinate getNodeCoordinate(
			List<? extends QNode> nodes);

	/**
	 * String form of getNodeCoordinate. The list and XCoordinate overloads fall back to the entire
	 * matrix when they cannot resolve.
	 */
	public QInternalNodeCoordinate getNodeCoordinate(String s);
	
	/**
	 * Returns the node coordinate of this XCoordinate.
	 * 
	 * @param c cell coordinate to resolve
	 * @return
	 *          the coordinate of the this cell, or the entire matrix if this is
   *          not possible (no way to indicate error)
	 */
	public QInternalNodeCoordinate getNodeCoordinate(XCoordinate c);
	
	/**
	 * String form of getNodeRange. The XRange and row/column overloads cover the same lookup from
	 * other inputs.
	 */
	public QInternalNodeRange getNodeRange(String s);

	public QInternalNodeRange getNodeRange(XRange r);

	/**
	 * Rows and columns are given as separate node lists, one per axis.
	 */
	public QInternalNodeRange getNodeRange(List<QNode> rows,
			List<QNode> columns);

	/**
	 * The tree holds QInternalFormula entries, so lookups return formulas rather than bare ranges.
	 */
	public XRTree<? extends QInternalFormula> getCalculationRanges();

	/**
	 * Gets a property of a cell in the matrix.
	 * 
	 * @param <T> the property type
	 * @param cell the cell on which to get the property
	 * @param property the property to get
	 * @return the property value or <code>null</code> if the property is not defined
	 */
	public <T> T getCellProperty(QCell cell, XAnonymousProperty<T> property);
	
	/**
	 * Sets a cell property on cells in the matrix.
	 * 
	 * @param <T>
	 * @param cell
	 * @param property
	 * @param value
	 */
	public <T> void setCellProperty(QCell cell,
			final XAnonymousProperty<T> property, final T value);

	/**
	 * Sets a cell property on cells in the matrix.
	 * 
	 * @param <T>
	 * @param ranges
	 * @param property
	 * @param value
	 */
	public <T> void setCellProperty(
					final Collection<? extends XRange> ranges,
					final XAnonymousProperty<T> property, final T value);
	
	public int getConstraintRangeCount();

	/**
	 * The timeline configuration the matrix's time categories follow; null when it has none.
	 */
	public static final XProperty<QInternalMatrix, TimelineConfiguration> timelineConfiguration =
			XProperty.cFactory.create(QInternalMatrix.class, "timelineConfiguration", TimelineConfiguration.class);

	public TimelineConfiguration getTimelineConfiguration();

	/**
	 * Links the matrix to a timeline, or unlinks it with null. The change is undoable and told
	 * to the matrix's property listeners.
	 */
	public void setTimelineConfiguration(TimelineConfiguration configuration);

	/**
	 * Whether the current session may create, change or remove the matrix's timeline.
	 */
	public boolean canConfigureTimeline();

	/**
	 * Parses an expression over the whole matrix whose term evaluates to a list of values.
	 */
	public QInternalExpression parseListExpression(String expressionSource);
	
	/**
	 * @return <code>true</code> if this is a dummy matrix or not, default to return <code>false</code>.
	 */
	public boolean isDummy();
}
