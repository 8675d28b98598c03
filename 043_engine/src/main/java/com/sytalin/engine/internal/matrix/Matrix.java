/*
 * Implements a matrix whose axes are categories and whose cells live in a dataspace, along with
 * its ordered formula list, node namespace, per-cell property stores and input constraints.
 * Structural edits (adding, removing or replacing categories, and adding, removing or moving items
 * and groups) follow one sequence: stop the model's calculation, fire the expression and structure
 * "will" callbacks, post undoable changes that reshape the dataspace and the calculator state,
 * clear the cached calculation ranges and invalid-cell count, then fire the "did" callbacks and
 * restart calculation. The input-writing methods check the cached calculation ranges and skip any
 * cell an active formula computes, and bulk writes run inside a batch update. The same state is
 * saved and restored through XML tags and file dictionaries. A nested Virtualizer maps cells onto
 * one flattened time axis.
 */
package com.sytalin.engine.internal.matrix;

import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.DataspaceSizeException;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.NodeNameList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNamed;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.iapi.time.TimeCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.engine.internal.calculation.ICalculatorState;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.CategoryParent;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.constraint.ConstraintSet;
import com.sytalin.engine.internal.coordinate.NodeCoordinate;
import com.sytalin.engine.internal.coordinate.NodeRange;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.value.RangeValueList;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.general.CellHashtable;
import com.sytalin.engine.internal.general.NameObject;
import com.sytalin.engine.internal.general.Namespace;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.XGlobalLifecycleNotifier;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.AnonymousPropertyChangeContext;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;
import com.dornelix.general.core.api.region.XRTree;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.region.XRangeSet;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.audit.LazyAuditRecordChange;
import com.dornelix.general.core.iapi.audit.SimpleAuditRecordChange;
import com.dornelix.general.core.iapi.change.AddRemoveChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.collection.AbstractSubxIterator;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SingletonIterator;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.IGrantTargetValidator;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.transaction.EmptyTransaction;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The matrix class implements the native Sytalin matrix.
 */
public class Matrix extends NameObject implements QInternalMatrix, IXMLReadNotify, IXMLWriteNotify, IHasDeprecatedTags, QEnvironment.Owner, IGrantTargetValidator
{
    /**
     * A structure listener that also receives "pre" callbacks. Each structural method here fires
     * the pre callback before the matching category, group or item "will" callback on
     * StructureListener. For example, _removeCategory calls preCategoryWillRemove on every
     * expression listener before any structure listener hears categoryWillRemove.
     */
    public interface ExpressionListener extends QMatrix.StructureListener
    {
        public void preCategoryWillAdd(QMatrix table, QCategory category, int axis);

        public void preCategoryWillRemove(QMatrix table, QCategory category, int axis);
        public void preGroupWillRemove(QMatrix table, QGroup group);
        public void preGroupWillAdd(QMatrix table, QParentNode parent, QGroup group);

        public void preItemsWillAdd(QMatrix table, QCategory category, int offset, int count);
        public void preItemsWillRemove(QMatrix table, QCategory category, int offset, int count);
        /**
         * Fired from nodesWillMove with item-level indices on the moved category, after the
         * node-level nodesWillMove and before itemsWillMove.
         */
        public void preItemsWillMove(QMatrix table, QCategory category, int fromItemIndex, int toItemIndex, int itemCount);
    }

    /**
     * The only use of this logger in this class is the per-table cell statistics that didReadXML
     * writes when sLogCellCounts is set.
     */
    private static final Logger sLogger = Logger.getLogger(
            "com.sytalin.engine.internal.Table");

    /**
     * Read once, when the class loads, through a privileged system-property lookup. When true,
     * each non-dummy matrix counts and logs its empty and zero cells after it is read from XML.
     */
    public static final boolean sLogCellCounts = AccessController.doPrivileged(
            Priv.getBooleanSystemProperty("com.sytalin.engine.internal.Table.LogCellStats")); //$NON-NLS-1$

    /**
     * Anonymous property on the matrix that holds the category acting as its data-item category.
     * initAsNew stores the first new category here when sAutoCreateDataItemCategories is on.
     */
    public static final XAnonymousProperty<QCategory> cDataItemCategoryProperty = XAnonymousProperty.cFactory.get(
            "dataItemCategory", QCategory.class);

    /**
     * When true, initAsNew with default contents marks axis 0's new category as the data-item
     * category and records it under cDataItemCategoryProperty.
     */
    public static final boolean sAutoCreateDataItemCategories = AccessController.doPrivileged(
            Priv.getBooleanSystemProperty("com.sytalin.engine.AutoCreateDataItemCategories"));

    /**
     * A category for each axis.  Its order corresponds to the order of the categories list.
     */
    protected ChangeList<Category> categories;

    /**
     * An index map used to track the iteration order for the data.
     */
    protected XIndexMap iterationOrder;

    /**
     * <code>true</code> if this matrix is hidden.
     */
    protected boolean hidden = false;

    /**
     * <code>true</code> if this matrix is a dummy; no data.
     */
    protected boolean dummy = false;

    /**
     * Contains the open ended data for this object.
     */
    protected XAnonymousPropertyStore propertyStore;

    /**
     * The logic space, containing the formulae.
     */
    protected ChangeList<Formula> formulae;

    /**
     * The name space, used to keep track of node names.
     */
    protected Namespace namespace;

    /**
     * The full arity data space for this table.
     */
    protected AbstractDataspace dataspace;

    /**
     * Hashtable of cell properties.
     */
    protected CellHashtable<CellPropertyStore> cellProperties;

    /**
     * The model that this table belongs to, or <code>null</code> if it is closed.
     */
    protected Model model;

    /**
     * The local environment for this matrix; child of the model.
     */
    protected transient Environment environment;

    /**
     * @serial A unique identifier for this table.
     */
    protected String uuid = UUID.randomUUID().toString();

    /**
     * Calculator bookkeeping kept in step with structure and logic. CalculatorCategoryChange,
     * CalculatorItemChange and calculatorStructureOrLogicChange forward to it only when it is
     * non-null. setCalculatorState binds it to this matrix and unbinds the one it replaces.
     */
    protected ICalculatorState calculatorState;

    /**
     * The constraints on this matrix.
     */
    protected ConstraintSet constraints;

    /**
     * Constructs a new table that will become part of a model immediately.
     */
    public Matrix()
    {
        // Defaults to a visible matrix that holds data.
        this(false);
    }

    /**
     * Constructs a new table that might become part of a model immediately.
     */
    public Matrix(boolean hidden)
    {
        this(hidden, false);
    }

    /**
     * A dummy matrix gets no dataspace, cell properties or constraints, so the methods that touch
     * those fields test dummy first. Its invalidCellCount is set to 0 rather than the -1 that
     * marks a count not yet computed.
     */
    public Matrix(boolean hidden, boolean dummy)
    {
        categories = ChangeList.create();

        this.hidden = hidden;
        this.dummy = dummy;

        if (dummy)
        {
            dataspace = null;
            invalidCellCount = 0;
        }
        else
        {
            // The system property named by cSuppressPaginatedDataspace picks the plain Dataspace
            // over the paginated compressed one. clearAllInputCells makes the same choice.
            if (cSuppressPaginatedDataspace)
                dataspace = new Dataspace();
            else
                dataspace = new PaginatedCompressedDataspace();

            // The dataspace keeps a back reference to its matrix. Each place that installs a
            // dataspace (here, file reading, XML reading, clearAllInputCells) sets it. clone
            // assigns the cloned dataspace without setTable.
            dataspace.setTable(this);
            cellProperties = new CellHashtable<CellPropertyStore>(this);
            constraints = new ConstraintSet(this);
        }

        // Formulas and the namespace exist for dummy matrices too, so name lookups and formula
        // counts work on either kind.
        formulae = ChangeList.create();
        namespace = createNamespace();

        // Created without a parent. _setModel parents it to the model's environment on attach and
        // clears the parent on detach.
        environment = new Environment(this);
    }

    /**
     * The callback forwards each minimal-name change first to the node itself, then to every
     * StructureListener. clone calls this again, so the copy's callback refers to the copy rather
     * than to the original matrix.
     */
    private Namespace createNamespace()
    {
        return new Namespace(new Namespace.Callback()
        {
            @Override
            public void minimalNameChanged(CategoryNode node, String oldMin, String newMin)
            {
                node.minimalNameChanged(Matrix.this, oldMin, newMin);
                for (StructureListener listener : getListenerArray(StructureListener.class))
                    listener.nodeMinimalNameDidChange(Matrix.this, node, oldMin, newMin);
            }
        });
    }
    /**
     * Sets the model.  This method does not check to make sure that the previous model has no
     * references to the table.  It is intended for building the model, not for moving tables between
     * models.
     */
    public void _setModel(Model model)
    {
        // Activates formulas, meaning they are parsed once the matrix is attached.
        _setModel(model, true);
    }

    /**
     * True only while attached to a model whose getMatrices(true) list contains this matrix. A
     * matrix whose model field is still set but which that list no longer holds counts as dead.
     */
    public boolean isAlive()
    {
        if (getModel() != null && getModel().getMatrices(true).contains(this))
            return true;
        return false;
    }
    
    /**
     * Same as {@link #isAlive() }.
     */
    public boolean isValid()
    {
        return isAlive();
    }

    public String getUUID()
    {
        return uuid;
    }

    /**
     * First half of a pair with didAddToModel. It detaches from any current model through
     * removeMatrix and, unless in a batch update or hidden, prepares the new model to reparse
     * error formulas. The matching reparse runs in didAddToModel after the listeners.
     */
    public void willAddToModel(Model newModel)
    {
        if (model != null) model.removeMatrix(this);

        // willReparseErrorFormulae here and reparseErrorFormulae in didAddToModel share the same
        // condition. They stay matched only if the batch state and the hidden flag don't change
        // between the two calls.
        if (!isInBatchUpdate() && !isHidden()) newModel.willReparseErrorFormulae();

        MatrixListener[] listeners = getListenerArray(MatrixListener.class);
        for (MatrixListener listener : listeners)
            listener.willAddToModel(this, newModel);
    }

    public void didAddToModel(Model newModel)
    {
        MatrixListener[] listeners = getListenerArray(MatrixListener.class);
        for (MatrixListener listener : listeners)
            listener.didAddToModel(this, newModel);

        if (!isInBatchUpdate() && !isHidden()) newModel.reparseErrorFormulae();
    }

    /**
     * Mirror of willAddToModel for detaching. The old model prepares error formulas here and
     * reparses them in didRemoveFromModel, both skipped while in a batch update or hidden.
     */
    public void willRemoveFromModel(Model oldModel)
    {
        if (!isInBatchUpdate() && !isHidden()) oldModel.willReparseErrorFormulae();

        MatrixListener[] listeners = getListenerArray(MatrixListener.class);
        for (MatrixListener listener : listeners)
            listener.willRemoveFromModel(this, oldModel);
    }

    public void didRemoveFromModel(Model oldModel)
    {
        MatrixListener[] listeners = getListenerArray(MatrixListener.class);
        for (MatrixListener listener : listeners)
            listener.didRemoveFromModel(this, oldModel);

        if (!isInBatchUpdate() && !isHidden()) oldModel.reparseErrorFormulae();
    }

    /**
     * Sets the model with a choice to activate formulae.
     */
    public void _setModel(Model newModel, final boolean activateFormulae)
    {
        // Order: deactivation notices for the old model; teardown of categories and formulas on a
        // detach; the undoable model assignment; category activation on an attach; reparenting of
        // the environment; addToTables or removeFromTables; formula parsing; and finally
        // activation notices if a model is now set.
        ILifecycleObject.Listener[] lifecycleListeners;
        // Fires whenever a model was attached before, including a move from one model to another,
        // and before any state changes.
        if (model != null)
        {
            lifecycleListeners = getListenerArray(ILifecycleObject.Listener.class);
            for (ILifecycleObject.Listener listener : lifecycleListeners)
                listener.objectDidDeactivate(this);

            XGlobalLifecycleNotifier.cInstance.notifyDidDeactivate(this);
        }

        final Model oldModel = this.model;
        // Only a detach (old model set, new model null) tells the categories willRemoveFromTables
        // and unparses formulas for shutdown. A move from one model to another skips this block
        // and the attach block below.
        if (oldModel != null && newModel == null)
        {
            for (Category category : categories)
                category.willRemoveFromTables(this);

            if (activateFormulae) unparseFormulae(true);
        }

        // Posted as a ValueChange, so undoing the transaction puts the previous model back through
        // set.
        new ValueChange<Model>(model, newModel)
        {
            protected void set(Model newModel)
            {
                model = newModel;
            }
        }.post();

        // On a first attach, the global notifier hears willActivate and each category
        // willAddToTables before the environment is reparented. The matching addToTables calls
        // come after the reparenting.
        if (oldModel == null && newModel != null)
        {
            XGlobalLifecycleNotifier.cInstance.notifyWillActivate(this);
            for (Category category : categories)
                category.willAddToTables(this);
        }

        // The matrix environment inherits from the model's environment while attached. A detached
        // matrix has no parent environment.
        if (newModel != null)
            environment.setParent(newModel.getEnvironment());
        else
            environment.setParent(null);

        if (oldModel == null && newModel != null)
        {
            for (Category category : categories)
                category.addToTables(this);
        }
        else if (oldModel != null && newModel == null)
        {
            for (Category category : categories)
                category.removeFromTables(this);
        }

        // Parsing runs last, after the environment is reparented and the categories are added to
        // tables, so name lookups in the formulas see the attached state.
        if (activateFormulae && newModel != null) parseFormulae();

        // Reads the field that the ValueChange above has just set, so activation notices go out
        // only when a model is now attached.
        if (model != null)
        {
            lifecycleListeners = getListenerArray(ILifecycleObject.Listener.class);
            for (ILifecycleObject.Listener listener : lifecycleListeners)
                listener.objectDidActivate(this);

            XGlobalLifecycleNotifier.cInstance.notifyDidActivate(this);
        }
    }

    public Model getModel()
    {
        return model;
    }

    /**
     * One axis per category. The index of a category in categories is its axis number throughout
     * this class.
     */
    public int getArity()
    {
        return categories.size();
    }

    public int getCellCount()
    {
        // A dummy matrix reports zero cells. Otherwise the count comes from the dataspace's size,
        // not from the categories.
        return (dummy ? 0 : AbstractDataspace.cellCount(dataspace.getSize()));
    }

    public int getAxisOf(QCategory category)
    {
        return categories.indexOf(category);
    }

    /**
     * One index per axis is required. A three-category matrix needs getCell(i, j, k), and any
     * other count throws before a coordinate is built.
     */
    public Cell getCell(int... coords)
    {
        if (coords.length != getArity())
        {
            throw new IllegalArgumentException(Messages.getString("Table0")); //$NON-NLS-1$
        }

        return getCell(XCoordinate.cFactory.createImmutableWithValues(coords));
    }

    public Cell getCell(XCoordinate coordinate)
    {
        return getCell(coordinate, null);
    }

    /**
     * Reuses result as the returned cell when given, which avoids allocating in loops. A cell
     * identifies its location only by the offset computed here, so a reused cell simply moves.
     * Returns null for a dummy matrix.
     */
    public Cell getCell(XCoordinate coordinate, QInternalCell result)
    {
        if (dummy) return null; // A dummy matrix has no cells

        Cell cell;
        if (result != null)
            cell = (Cell)result;
        else
            cell = new Cell();
        // Converts the coordinate into a linear offset within the dataspace size; getSize() uses
        // the dataspace size when there is one.
        cell.reset(this, coordinate.linearizedIndexIn(getSize()));
        return cell;
    }

    /**
     * Gets the cell representing the given offset.
     */
    public Cell getCellForOffset(int offset)
    {
        // Delegates to the dataspace, which builds the cell for that linear offset.
        return dataspace.getCell(offset);
    }

    /**
     * Builds a fresh cell at the coordinate and reads its flags.
     */
    public int getCellFlags(XCoordinate coordinate)
    {
        Cell cell = getCell(coordinate, null);
        return cell.getFlags();
    }

    /**
     * Sets the specified value at the specified location, unless that location is calculated.
     */
    public void setCellValue(XCoordinate coordinate, QValue value)
    {
        // Does nothing, with no signal to the caller, when an active formula calculates the
        // coordinate.
        if (calculator(coordinate) == null)
        {
            getCell(coordinate).setValue(value);
        }
    }

    /**
     * Decides whether any input cells in the ranges may be set. A single one-cell range gets a
     * direct check: false if calculated, else the range permission. Otherwise the calculated
     * regions are subtracted from every range, and every remaining input piece must pass the
     * permission check. The result is true only if at least one input piece existed, so a 2x2
     * range that formulas calculate entirely leaves nothing to check and returns false.
     */
    public boolean canSetValues(Collection<XRange> ranges)
    {
        // If there's only one range, and it's a single cell, give cell change permission a shot.
        if (ranges.size() == 1 && ranges.iterator().next().getVolume() == 1l)
        {
            XRange range = ranges.iterator().next();
            XCoordinate cell = range.getMinCoordinate();
            if (calculator(cell) == null)
                return cCanSetRangeValues.checkPermission(this, getNodeRange(range));
            else
                return false;
        }

        boolean value = false;

        // The cached tree of regions that active formulas calculate; rebuilt lazily after
        // clearCalculationRanges.
        Collection<XRange> calculationRanges = getCalculationRanges().getRegions();

        for (XRange range : ranges)
        {
            // Remove calculation ranges from range(s) we're setting
            List<XRange> inputRanges = range.subtract(calculationRanges);

            for (XRange inputRange : inputRanges)
            {
                if (!cCanSetRangeValues.checkPermission(this, getNodeRange(inputRange)))
                    return false;
                else
                    value = true;
            }
        }

        // If there were no cells to set, we don't have the table permission.
        return value;
    }

    public void setValues(IValueSetter setter)
    {
        setValues(Collections.singleton(getFullRange()), setter);
    }

    /**
     * Writes values through a setter callback. Every range must pass the permission check before
     * anything changes, so a refusal throws with nothing written. The four QContext variants
     * differ only in whether a real transaction is open, which routes writes through
     * internalSetValueWithChangeNoNotify, and in whether one range or several bound the locations.
     * In each variant a write to a calculated cell returns false, an input cell is written and
     * returns true, and a location outside the ranges throws.
     */
    public void setValues(final Collection<? extends XRange> ranges, final IValueSetter setter)
    {
        if (dummy) return;
        // One scratch cell is repositioned by getCell for every write, so the bulk write allocates
        // no cell per location.
        final Cell scratchCell = new Cell();

        for (XRange range : ranges)
            cCanSetRangeValues.assertPermission(this, getNodeRange(range));

        // Listeners hear inputCellsWillChange outside the batch update, before calculation stops.
        inputCellsWillChange(ranges);

        // Stops calculation unless already on the calculation thread. The finally block restarts
        // it even if the setter throws.
        if (getModel() != null) getModel().stopCalculationIfNotCalculationThread();
        beginBatchUpdate(true);
        try
        {
            // Only a current transaction that is not an EmptyTransaction selects the first pair of
            // contexts.
            ITransaction tx = TransactionManager.instance().getCurrentTransaction();
            if (tx != null && !(tx instanceof EmptyTransaction))
            {
                // Don't optimize for the single-range case, so that we
                // break up the notifications accordingly.
                if (ranges.size() != 1)
                {
                    // Every range is dirtied as a whole before the setter runs. Individual writes
                    // then don't dirty cells one by one.
                    for (XRange range : ranges)
                        dirtyRange(range, null);

                    // Built once, so each containment test across several ranges is a single
                    // lookup.
                    final XRangeSet rangeTree = XRangeSet.cFactory.create(ranges);
                    setter.setValues(new IValueSetter.QContext()
                    {

                        // The typed setters wrap their argument in a value and delegate to
                        // setValue(QValue), so the range and calculator checks sit in one place
                        // for this context.
                        public boolean setEmpty(XCoordinate location)
                        {
                            return setValue(location, ValueFactory.cEmptyValue);
                        }

                        public boolean setErrorValue(XCoordinate location, String error)
                        {
                            return setValue(location, ValueFactory.instance().createErrorValue(error));
                        }

                        public boolean setValue(XCoordinate location, double value)
                        {
                            return setValue(location, ValueFactory.instance().createNumberValue(value));
                        }

                        public boolean setValue(XCoordinate location, String value)
                        {
                            return setValue(location, ValueFactory.instance().createStringValue(value));
                        }

                        public boolean setValue(XCoordinate location, QValue value)
                        {
                            // Containment is tested before the calculator, so a location outside
                            // the ranges throws even when a formula calculates it.
                            if (rangeTree.isContained(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).internalSetValueWithChangeNoNotify(
                                            value, location);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: " + location);
                        }

                    });
                }

                else
                {
                    // With one range, containment is tested on the range itself rather than on a
                    // range set.
                    final XRange range = ranges.iterator().next();

                    dirtyRange(range, null);

                    setter.setValues(new IValueSetter.QContext()
                    {

                        public boolean setEmpty(XCoordinate location)
                        {
                            return setValue(location, ValueFactory.cEmptyValue);
                        }

                        public boolean setErrorValue(XCoordinate location, String error)
                        {
                            return setValue(location, ValueFactory.instance().createErrorValue(
                                    error));
                        }

                        public boolean setValue(XCoordinate location, double value)
                        {
                            return setValue(location, ValueFactory.instance().createNumberValue(value));
                        }

                        public boolean setValue(XCoordinate location, String value)
                        {
                            return setValue(location, ValueFactory.instance().createStringValue(value));
                        }

                        public boolean setValue(XCoordinate location, QValue value)
                        {
                            if (range.contains(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).internalSetValueWithChangeNoNotify(
                                            value, location);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                    });
                }
            }
            else
            {
                // Don't optimize for the single-range case, so that we
                // break up the notifications accordingly.
                if (ranges.size() != 1)
                {
                    for (XRange range : ranges)
                        dirtyRange(range, null);

                    final XRangeSet rangeTree = XRangeSet.cFactory.create(ranges);
                    setter.setValues(new IValueSetter.QContext()
                    {

                        // Outside a transaction, each typed setter writes through the matching
                        // Cell method (setEmpty, setError, setNumber, setString) after the same
                        // containment and calculator checks.
                        public boolean setEmpty(XCoordinate location)
                        {
                            if (rangeTree.isContained(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setEmpty();
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setErrorValue(XCoordinate location, String error)
                        {
                            if (rangeTree.isContained(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setError(error);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setValue(XCoordinate location, double value)
                        {
                            if (rangeTree.isContained(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setNumber(value);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setValue(XCoordinate location, String value)
                        {
                            if (rangeTree.isContained(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setString(value);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setValue(XCoordinate location, QValue value)
                        {
                            if (rangeTree.isContained(location))
                            {
                                if (calculator(location) == null)
                                {
                                    // The cast requires the QValue passed in to be an engine
                                    // Value.
                                    getCell(location, scratchCell).internalSetValue((Value)value);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                    });
                }

                // If there is just one range, optimize cell selection,
                // since you can use just a simple dirty rather than
                // checking each and every single cell.
                else
                {
                    // The single-range variant of the non-transaction contexts. It uses
                    // range.contains in place of the range set.
                    final XRange range = ranges.iterator().next();

                    dirtyRange(range, null);

                    setter.setValues(new IValueSetter.QContext()
                    {

                        public boolean setEmpty(XCoordinate location)
                        {
                            if (range.contains(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setEmpty();
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setErrorValue(XCoordinate location, String error)
                        {
                            if (range.contains(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setError(error);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setValue(XCoordinate location, double value)
                        {
                            if (range.contains(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setNumber(value);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setValue(XCoordinate location, String value)
                        {
                            if (range.contains(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).setString(value);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                        public boolean setValue(XCoordinate location, QValue value)
                        {
                            if (range.contains(location))
                            {
                                if (calculator(location) == null)
                                {
                                    getCell(location, scratchCell).internalSetValue((Value)value);
                                    return true;
                                }
                                else return false;
                            }
                            else throw new RuntimeException("Invalid location for bulk change: "
                                                            + location);
                        }

                    });
                }
            }

            // One audit record per bulk write, whatever the number of cells. Redo and undo share
            // the description, which is filled with the matrix name.
            new LazyAuditRecordChange()
            {

                protected String getRedoEventDescription()
                {
                    return Printf.format(
                            Messages.getString("Matrix_InvalidChangeMsg"), new Object[] {getName()});//$NON-NLS-1$
                }
                protected String getUndoEventDescription()
                {
                    return getRedoEventDescription();
                }

            }.post();

            // Fires only if the setter returned normally. Each listener hears cellRangesChanged
            // and then inputCellsChanged for the same ranges.
            inputCellsChanged(ranges);
        }
        finally
        {
            // Runs even when the setter throws: the invalid-cell count is dropped, the batch
            // update is closed and calculation restarts.
            clearInvalidCellsCache();
            endBatchUpdate(true);
            if (getModel() != null) getModel().startCalculationIfNotCalculationThread();
        }
    }

    /**
     * Sets a calculated cell value.
     */
    public void setCalculatedCellValue(XCoordinate coordinate, Value value)
    {
        // Writes a calculated value with no permission or calculator check, then hands the cell to
        // calculatedCellChanged. That call queues the notice while a model is attached and fires
        // it at once otherwise.
        Cell scratchCell = new Cell();
        scratchCell.reset(this, coordinate.linearizedIndexIn(getSize()));
        scratchCell.internalSetValue(value);
        calculatedCellChanged(coordinate, scratchCell);
    }

    /**
     * @see QMatrix.CellListener#inputCellsWillChange(QMatrix, Collection)
     */
    private void inputCellsWillChange(Collection<? extends XRange> ranges)
    {
        CellListener[] listeners = getListenerArray(CellListener.class);
        for (CellListener listener : listeners)
            listener.inputCellsWillChange(this, ranges);
    }

    /**
     * @see QMatrix.CellListener#inputCellsChanged(QMatrix, Collection)
     */
    private void inputCellsChanged(Collection<? extends XRange> ranges)
    {
        // Each listener gets both callbacks in turn, the general range change before the
        // input-specific one.
        CellListener[] listeners = getListenerArray(CellListener.class);
        for (CellListener listener : listeners)
        {
            listener.cellRangesChanged(this, ranges);
            listener.inputCellsChanged(this, ranges);
        }
    }

    /**
     * Fires the inputCellChanged event.
     */
    protected void inputCellChanged(XCoordinate location, QValue oldValue, QValue newValue)
    {
        // Order: the invalid-cell count is dropped, then cellChanged fires, then inputCellChanged
        // with the old and new values, and last the cell is dirtied so its dependants recalculate.
        clearInvalidCellsCache();
        notifyCellChanged(location);
        CellListener[] listeners = getListenerArray(CellListener.class);
        for (CellListener listener : listeners)
            listener.inputCellChanged(this, location, oldValue, newValue);

        dirtyCell(location);
    }

    public XCoordinate getSize()
    {
        return getSize(false);
    }

    /**
     * Uses the dataspace's own size unless fromCategories is set or there is no dataspace, as for
     * a dummy. In that case the size is built from item counts: categories of 3 and 4 items give
     * (3, 4). Reading code asks for the category size because the dataspace may not match it yet.
     */
    public XCoordinate getSize(boolean fromCategories)
    {
        if (dataspace != null && !fromCategories) return dataspace.getSize();

        XCoordinate.Mutable size = XCoordinate.cFactory.createMutable(getArity());
        for (int ct = 0, end = getArity(); ct < end; ct++)
        {
            size.setDimensionValue(ct, categories.get(ct).getItemCount());
        }
        return size;
    }

    /**
     * Spans a new coordinate of the matrix's arity to the size minus one on every axis: size (3,
     * 4) gives a maximum of (2, 3). A dummy has no dataspace, so its size comes from the
     * categories.
     */
    public XRange.Mutable getFullRange()
    {
        if (dummy) return XRange.cFactory.createMutable(
                                                        XCoordinate.cFactory.createMutable(getArity()),
                                                        getSize(true).createWithOffset(-1));

        return XRange.cFactory.createMutable(
                                             XCoordinate.cFactory.createMutable(getArity()), dataspace.getSize().createWithOffset(-1));
    }

    /**
     * Returns an index map used to iterate across the data cube.
     */
    public synchronized XIndexMap getIterationOrder()
    {
        // Built lazily and cached until clearIterationOrder drops it. The method is synchronized
        // so concurrent callers build it once.
        if (iterationOrder == null)
        {
            iterationOrder = XIndexMap.cFactory.create(getArity());
            iterationOrder.setIdentity();
            // Starting from the identity, entries are ordered by the serial numbers of the
            // categories they map to, so the order follows the categories' serial numbers rather
            // than their axis positions.
            iterationOrder.sort(new Comparator<Integer>()
                {

                    public int compare(Integer o1, Integer o2)
                    {
                        int i1 = categories.get(iterationOrder.mapTo(o1)).getSerialNumber();
                        int i2 = categories.get(iterationOrder.mapTo(o2)).getSerialNumber();
                        return i1 - i2;
                    }

                });
        }
        return iterationOrder;
    }

    public boolean canAddCategory()
    {
        // Needs both the creation check for an unnamed category and the add permission with no
        // particular category.
        if (canCreateCategory(null) && canAddCategory(null)) return true;
        return false;
    }

    public boolean canAddCategory(QCategory category)
    {
        return cCanAddCategory.checkPermission(this, category);
    }

    public boolean canCreateCategory(String name)
    {
        // The name must pass the addition invariants, and the create permission must allow it.
        if (assertCategoryAdditionInvariants(name) == null && cCanCreateCategory.checkPermission(
                this, name)) return true;
        return false;
    }

    public List<Category> getCategories()
    {
        return categories;
    }

    /**
     * Returns an error message, or null when the addition may proceed. The checks are the axis
     * limit and a clash with any node name in the namespace, items included, not only category
     * names.
     */
    public String assertCategoryAdditionInvariants(String suggestedName)
    {
        // At most 16 axes: a matrix that already has 16 categories refuses another.
        if (categories.size() >= 16)
        {
            return Messages.getString("Table45"); //$NON-NLS-1$
        }

        if (suggestedName != null && nodesNamed(suggestedName).size() > 0) return Printf.format(
                Messages.getString("Table46"), new Object[] //$NON-NLS-1$
            {suggestedName});

        return null;
    }

    public Category createCategory()
    {
        return createCategory(null);
    }

    /**
     * Checks permission and invariants, picks a name, creates the category with the model's next
     * id, appends it as a new axis, and grants it the model's rights. The audit record pairs an
     * "add" description for redo with a "remove" description for undo.
     */
    public Category createCategory(String suggestedName)
    {
        cCanCreateCategory.assertPermission(this, suggestedName);

        String preCheck = assertCategoryAdditionInvariants(suggestedName);
        if (preCheck != null) throw new OperationInvalidException(preCheck);

        String name;

        // With no suggested name, the model's next category name is used, or a default message
        // when detached. A number is then appended until no node has the name: root, root1, root2,
        // and so on.
        if (suggestedName == null || suggestedName.length() == 0)
        {
            if (model != null)
                name = model.getNextCategoryName();
            else
                name = Messages.getString("Table47");

            String nameRoot = name;
            int ct = 1;
            while (getNodeNamed(name) != null)
            {
                name = nameRoot + (ct++);
            }
        }
        else name = suggestedName;

        // A detached matrix gives the new category an id of -1.
        int id = -1;
        if (model != null) id = model.nextCategoryId();

        Category result = new Category(name, id);
        _addCategory(result);
        result.ensureGrants(getModel());

        SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                Messages.getString("Table_AuditEntryAdd"), new Object[] //$NON-NLS-1$
            {
                result, getName()}), Printf.format(Messages.getString("Table_AuditEntryRemove"),
                                                   new Object[] //$NON-NLS-1$
                                                   {result, getName()}));
        return result;
    }

    public void addCategory(QCategory category)
    {
        // Fills in an empty name from the model before the permission check. A detached matrix
        // leaves the name empty.
        if ((category.getName() == null || category.getName().length() == 0) && model != null)
            category.setName(model.getNextCategoryName());

        cCanAddCategory.assertPermission(this, category);
        // A category with no items would give the matrix no cells on its axis, so it is refused.
        if (category.getItemCount() == 0)
            throw new RuntimeException("Invalid category: " + category.getName());

        // A category not yet in any matrix is renamed to a name legal here. A category already
        // shared with other matrices keeps its name.
        if (category.getMatrices().size() == 0)
            category.setName(legalizeNameForChild((QInternalCategory)category, category.getName()));

        _addCategory((Category)category);
        SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                Messages.getString("Table_AuditEntryAdd"), new Object[] //$NON-NLS-1$
            {
                category, getName()}), Printf.format(Messages.getString("Table_AuditEntryRemove"),
                                                     new Object[] //$NON-NLS-1$
                                                     {category, getName()}));
    }

    @Override
    protected boolean isLegalNameForChild(QInternalNamed cat, String name)
    {
        // Legal when the category accepts the name, no node has it and it names no set of nodes.
        // Also legal when the node found under the name is the category itself, so renaming to its
        // own name passes.
        CategoryNode existingNode = namespace.getNodeNamed(name);
        if ((cat.isLegalName(name) && existingNode == null && !namespace.namesMultipleNodes(name))
            || existingNode == cat) return true;
        return false;
    }

    public boolean canLinkCategory(QInternalCategory category)
    {
        // Linking additionally requires the category to belong to the same model as this matrix.
        if (assertCategoryAdditionInvariants(category.getName()) == null && cCanLinkCategory.checkPermission(
                this, category) && category.getModel() == getModel()) return true;
        return false;
    }

    public void linkCategory(QInternalCategory category)
    {
        // Unlike addCategory, linking neither renames nor checks for a missing name: the shared
        // category keeps its identity and name.
        cCanLinkCategory.assertPermission(this, category);

        String preCheck = assertCategoryAdditionInvariants(category.getName());
        if (preCheck != null) throw new OperationInvalidException(preCheck);

        if (category.getItemCount() == 0)
            throw new RuntimeException("Invalid category: " + category.getName());

        _addCategory((Category)category);

        SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                Messages.getString("Table_AuditEntryLinked"), new Object[] //$NON-NLS-1$
            {
                category, getName()}), Printf.format(Messages.getString("Table_AuditEntryUnlink"),
                                                     new Object[] //$NON-NLS-1$
                                                     {category, getName()}));
    }

    public boolean canRemoveCategory(QCategory category)
    {
        // False for a category this matrix doesn't hold, without asking for permission.
        if (categories.contains(category) && cCanRemoveCategory.checkPermission(this, category)) return true;
        return false;
    }

    public void removeCategory(QCategory iCategory)
    {
        Category category = (Category)iCategory;
        cCanRemoveCategory.assertPermission(this, category);

        // Checked after the permission, so a caller without permission gets the permission failure
        // even for a foreign category.
        if (!categories.contains(category))
            throw new OperationInvalidException(Printf.format(
                    Messages.getString("Table48"), new Object[] //$NON-NLS-1$
                    {category.getName(), getName()}));

        _removeCategory(category);

        SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                Messages.getString("Table_AuditEntryRemove"), new Object[] //$NON-NLS-1$
            {
                category, getName()}), Printf.format(Messages.getString("Table_AuditEntryAdd"),
                                                     new Object[] //$NON-NLS-1$
                                                     {category, getName()}));
    }

    /**
     * Undoable notice to the calculator state. Redo of an addition calls categoryWillAdd and redo
     * of a removal calls categoryDidRemove; undo makes the opposite call. It does nothing when no
     * calculator state is set.
     */
    private class CalculatorCategoryChange extends Change
    {
        Category category;
        int axis;
        boolean add;

        public CalculatorCategoryChange(Category category, int axis, boolean add)
        {
            this.category = category;
            this.axis = axis;
            this.add = add;
        }

        public void redo()
        {
            // The else belongs to the inner if (add). With no calculator state, neither call runs.
            if (calculatorState != null) if (add)
                calculatorState.categoryWillAdd(category, axis);
            else
                calculatorState.categoryDidRemove(category, axis);
        }

        public void undo()
        {
            if (calculatorState != null) if (add)
                calculatorState.categoryDidRemove(category, axis);
            else
                calculatorState.categoryWillAdd(category, axis);
        }
    }

    /**
     * One shared change object, posted after a formula is added, removed or changed, so the
     * calculator state hears structureOrLogicChanged.
     */
    private final NotifyChange calculatorStructureOrLogicChange = new NotifyChange()
    {

        protected void change()
        {
            if (calculatorState != null) calculatorState.structureOrLogicChanged();
        }
    };

    /**
     * Item-level counterpart of CalculatorCategoryChange. redo and undo swap itemsWillAdd and
     * itemsDidRemove for the given offset and count.
     */
    private class CalculatorItemChange extends Change
    {
        Category category;
        int offset, count;
        boolean add;

        public CalculatorItemChange(Category category, int offset, int count, boolean add)
        {
            this.category = category;
            this.offset = offset;
            this.count = count;
            this.add = add;
        }

        public void redo()
        {
            if (calculatorState != null) if (add)
                calculatorState.itemsWillAdd(category, offset, count);
            else
                calculatorState.itemsDidRemove(category, offset, count);
        }

        public void undo()
        {
            if (calculatorState != null) if (add)
                calculatorState.itemsDidRemove(category, offset, count);
            else
                calculatorState.itemsWillAdd(category, offset, count);
        }
    }

    /**
     * Order: stop calculation, fire the pre and will callbacks, shrink and drop the axis in the
     * dataspace, detach the category from this table, unregister its names, remove it from the
     * list, drop the cached orders and ranges, tell the calculator, fire categoryDidRemove,
     * restart calculation.
     */
    void _removeCategory(Category category)
    {
        int axis = getAxisOf(category);
        if (getModel() != null) getModel().stopCalculation();

        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preCategoryWillRemove(this, category, axis);

        StructureListener[] structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryWillRemove(this, category, axis);

        if (!dummy)
        {
            // Removes items 1 to count - 1 so the axis holds only its first item before the
            // dimension is dropped. For a 4-item category, items 1 to 3 go and item 0's slice is
            // what remains. Both changes are undoable, and each backs up the data it removes.
            new DataspaceItemChange(axis, 1, category.getItemCount() - 1, false).post();
            new DataspaceArityChange(axis, false).post();
        }

        // Only an attached matrix has attached the category to its tables, so only then is it
        // detached.
        if (model != null)
        {
            category.willRemoveFromTables(this);
            category.removeFromTables(this);
        }

        namespace.unregister(category);
        // After the list shrinks, every later axis number drops by one. The iteration order and
        // calculation ranges are indexed by axis, so both caches are cleared.
        categories.remove(category);
        clearIterationOrder();
        clearCalculationRanges();
        structureChanged();
        // Posted after the category has left the list, so the calculator sees the new axis layout.
        new CalculatorCategoryChange(category, axis, false).post();

        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryDidRemove(this, category, axis);

        if (getModel() != null) getModel().startCalculation();
    }

    /**
     * Clearing is a posted change, so undo and redo both leave the cache empty for a lazy rebuild.
     */
    private void clearIterationOrder()
    {
        new NotifyChange()
        {
            protected void change()
            {
                iterationOrder = null;
            }
        }.post();
    }

    private String assertCategoryReplacementInvariants(Category oldCategory, Category newCategory)
    {
        // Replacement needs the same item count, so the axis length stays as it is. For example,
        // 12 items can replace 12 but not 13.
        if (oldCategory.getItemCount() != newCategory.getItemCount())
        {
            return Printf.format("Replacement category different size: {0} != {1}", //$NON-NLS-1$
                                 new Object[]
                                 {
                                 oldCategory.getItemCount(),
                                 newCategory.getItemCount()});
        }

        if (!categories.contains(oldCategory))
            return Printf.format(
                    "Category {0} is not in table {1}", new Object[] { //$NON-NLS-1$
                     oldCategory.getName(), getName()});

        if (categories.contains(newCategory))
            return Printf.format(
                    "Category {0} already exists in table {1}", new Object[] //$NON-NLS-1$
                    {
                     newCategory.getName(), getName()});

        // A name clash is allowed only when the single node already holding the new name is the
        // old category itself. Two or more holders, or one holder other than the old category,
        // refuse the replacement.
        Collection<?> existing = nodesNamed(newCategory.getName());

        if (existing.size() <= 1 && (existing.size() != 1 || existing.iterator().next() == oldCategory))
            return null;

        return Printf.format(
                "Nodes named {0} already exist in table {1}", new Object[] //$NON-NLS-1$
                {
                 newCategory.getName(), getName()});
    }

    /**
     * Returns <code>true</code> if the newCategory can replace the oldCategory without any
     * significant changes in the table.
     */
    public boolean canReplaceCategory(QCategory iOldCategory, QCategory iNewCategory)
    {
        Category oldCategory = (Category)iOldCategory;
        Category newCategory = (Category)iNewCategory;
        // Any message from the invariant check means the replacement is not possible.
        if (assertCategoryReplacementInvariants(oldCategory, newCategory) == null) return true;
        return false;
    }

    /**
     * Replaces the oldCategory with newCategory.
     */
    public void replaceCategory(QCategory iOldCategory, QCategory iNewCategory)
    {
        Category oldCategory = (Category)iOldCategory;
        Category newCategory = (Category)iNewCategory;

        // Failure throws IllegalArgumentException with the invariant's message, not
        // OperationInvalidException as in the add paths.
        String error = assertCategoryReplacementInvariants(oldCategory, newCategory);
        if (error != null) throw new IllegalArgumentException(error);

        _replaceCategory(oldCategory, newCategory);
        SimpleAuditRecordChange.postAuditRecordChange(Messages.getString("Table_ReplaceCategory")); //$NON-NLS-1$
    }

    /**
     * Swaps categories on one axis in a single run of notifications: the full removal sequence for
     * the old category, then the full addition sequence for the new one at the same axis. It ends
     * with generated summary formulas and a reparse of error formulas.
     */
    private void _replaceCategory(Category oldCategory, Category newCategory)
    {
        // The axis is taken before the old category leaves the list, since getAxisOf returns -1
        // afterwards.
        Integer axis = IntegerCache.get(getAxisOf(oldCategory));
        // The axis length is read before its dimension is removed, so the dimension can be
        // re-added with the same length.
        int size = (dummy ? 0 : dataspace.getSize().getDimensionValue(axis.intValue()));
        if (getModel() != null) getModel().stopCalculation();

        StructureListener[] structureListeners = getListenerArray(StructureListener.class);
        ExpressionListener[] expressionListeners;
        for (StructureListener listener : structureListeners)
            listener.willReplaceCategory(this, oldCategory, newCategory);

        // Opens the reparse bracket that closes near the end of the method. Both halves skip batch
        // updates and hidden matrices.
        if (model != null && !isInBatchUpdate() && !isHidden()) model.willReparseErrorFormulae();

        expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preCategoryWillRemove(this, oldCategory, axis);

        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryWillRemove(this, oldCategory, axis);

        oldCategory.willRemoveFromTables(this);
        oldCategory.removeFromTables(this);
        namespace.unregister(oldCategory);
        categories.remove(oldCategory);

        // Unlike _removeCategory, the dimension is removed directly rather than through a posted
        // dataspace change, and it is re-added below with the recorded length.
        if (!dummy) dataspace.removeDimension(axis);
        clearIterationOrder();
        clearCalculationRanges();
        structureChanged();
        new CalculatorCategoryChange(oldCategory, axis, false).post();

        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryDidRemove(this, oldCategory, axis);

        expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preCategoryWillAdd(this, newCategory, axis);

        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryWillAdd(this, newCategory, axis);

        // The calculator hears of the addition before the category enters the list, as in
        // _addCategory.
        new CalculatorCategoryChange(newCategory, axis, true).post();
        addToCategories(newCategory, axis.intValue(), false);

        // Re-adds the axis at its old index with the old length. The invariants made the new
        // category's item count equal that length.
        if (!dummy) dataspace.addDimension(axis.intValue(), size);

        clearCalculationRanges();
        structureChanged();

        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryDidAdd(this, newCategory, axis);

        // Each summary item of the new category gets its generated formula once the category is in
        // place.
        for (int ct = 0, end = newCategory.getItemCount(); ct < end; ct++)
        {
            Item item = newCategory.getItemAt(ct);
            if (item.isSummaryItem()) addSummaryFormulaFor(item);
        }

        if (model != null && !isInBatchUpdate() && !isHidden()) model.reparseErrorFormulae();

        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.didReplaceCategory(this, oldCategory, newCategory);

        if (getModel() != null) getModel().startCalculation();
    }

    /**
     * Appends as the last axis.
     */
    private void addToCategories(Category category, boolean forceCurrentNames)
    {
        addToCategories(category, categories.size(), forceCurrentNames);
    }

    /**
     * Inserts without listeners, dataspace changes or permission checks. Reading, cloning and the
     * structural methods use it. forceCurrentNames is passed to the namespace registration: it is
     * true when reading or cloning and false for edits.
     */
    private void addToCategories(Category category, int index, boolean forceCurrentNames)
    {
        // Cleared before insertion because the axis numbers of later categories shift by one.
        clearIterationOrder();
        categories.add(index, category);
        namespace.register(category, forceCurrentNames);
        clearCalculationRanges();
        if (model != null)
        {
            category.willAddToTables(this);
            category.addToTables(this);
        }
    }

    public void _addCategory(Category category)
    {
        _addCategory(category, categories.size());
    }

    /**
     * Inserts a new axis at insertPoint and sizes the dataspace for it. Calculation is stopped for
     * the whole operation, error formulas are bracketed for reparsing, and summary items get
     * formulas after the listeners.
     */
    void _addCategory(Category category, int insertPoint)
    {
        if (!dummy)
        {
            // New cells = (items - 1) x current cells. With 12 cells and a 5-item category, 48 are
            // added for 60 in all. A negative product or sum means the int arithmetic wrapped:
            // 3000 items on 1,000,000 cells gives 2,999,000,000, which wraps negative, and the
            // addition is refused.
            int cellsAdded = ((category.getItemCount() - 1) * getCellCount());
            if (cellsAdded < 0 || getCellCount() + cellsAdded < 0)
                throw new PermissionException(Printf.format(
                        com.sytalin.engine.internal.category.Messages.getString("Category_TooManyCellsError"), //$NON-NLS-1$
                        new Object[] {Integer.MAX_VALUE}));

            // The model may refuse the cell growth before any state changes.
            if (model != null) model.assertCanInsertCells(cellsAdded);
        }

        if (getModel() != null) getModel().stopCalculation();

        if (model != null && !isInBatchUpdate() && !isHidden()) model.willReparseErrorFormulae();

        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preCategoryWillAdd(this, category, insertPoint);

        StructureListener[] structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryWillAdd(this, category, insertPoint);

        // The calculator hears of the new axis before the category enters the list.
        new CalculatorCategoryChange(category, insertPoint, true).post();
        addToCategories(category, insertPoint, false);

        if (!dummy)
        {
            // The axis is added first and then grows from one item to the category's full count,
            // mirroring the two steps of _removeCategory. Both steps are posted, so undo reverses
            // them.
            new DataspaceArityChange(insertPoint, true).post();
            new DataspaceItemChange(insertPoint, 1, category.getItemCount() - 1, true).post();
        }

        // Model structure notice and invalid-cell reset happen before listeners hear
        // categoryDidAdd.
        structureChanged();
        // Summary items the category brings each get their generated formula, after the
        // listeners; those a listener adds get theirs as they are added.
        List<Item> summaryItems = new ArrayList<Item>();
        for (Item item : category.getItems())
            if (item.isSummaryItem()) summaryItems.add(item);
        structureListeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : structureListeners)
            listener.categoryDidAdd(this, category, insertPoint);

        // Collected items that a listener removed in the meantime are skipped. Items a listener
        // added get their formula in _didAddItems instead.
        for (Item item : summaryItems)
            if (category.getItems().contains(item)) addSummaryFormulaFor(item);

        if (model != null && !isInBatchUpdate() && !isHidden()) model.reparseErrorFormulae();
        if (getModel() != null) getModel().startCalculation();
    }

    /**
     * Tells the model the structure changed and drops the invalid-cell count. Most structural
     * paths call it before their "did" callbacks.
     */
    private void structureChanged()
    {
        if (model != null) model.structureChanged();
        clearInvalidCellsCache();
    }

    /**
     * Undoable dimension change. The added flag picks which of add and remove carries out the
     * change, and the other one undoes it.
     */
    private class DataspaceArityChange extends AddRemoveChange
    {
        final int axis;
        protected DataspaceArityChange(int axis, boolean added)
        {
            super(added);
            this.axis = axis;
        }

        /**
         * Adds a dimension at the stored axis; the length is left to the dataspace. The following
         * DataspaceItemChange supplies the real item count.
         */
        protected void add()
        {
            dataspace.addDimension(axis);
        }

        protected void remove()
        {
            dataspace.removeDimension(axis);
        }
    }

    protected String getType()
    {
        return Messages.getString("Table1"); //$NON-NLS-1$
    }

    /**
     * In the naming hierarchy, a matrix's children are its categories and its parent is its model,
     * which may be null.
     */
    protected Iterator< ? extends NameObject> getNameChildren()
    {
        return categories.iterator();
    }

    protected Iterator< ? extends NameObject> getNameParents()
    {
        return new SingletonIterator(model);
    }

    /**
     * @param category is the category to which these items are being added, the parent is the parent
     * group to which these items are being added.
     */
    public void _willAddItems(Category category, CategoryParent parent, CategoryNode[] nodes, int parentIndex, int insertIndex, int count)
    {
        // First half of a pair with _didAddItems, which restarts calculation and reparses.
        // Structure listeners hear nodesWillAdd, then expression listeners preItemsWillAdd, then
        // structure listeners itemsWillAdd. The calculator is told before the items exist.
        if (model != null)
        {
            model.stopCalculation();
            if (!isInBatchUpdate()) model.willReparseErrorFormulae();
        }

        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodesWillAdd(this, parent, nodes, parentIndex);

        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preItemsWillAdd(this, category, insertIndex, count);

        listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemsWillAdd(this, category, insertIndex, count);

        new CalculatorItemChange(category, insertIndex, count, true).post();
    }

    /**
     * @param category is the category to which these items are being added, the parent is the parent
     * group to which these items are being added.
     */
    public void _didAddItems(Category category, CategoryParent parent, CategoryNode[] nodes, int parentIndex, int insertIndex, int count)
    {
        // The dataspace makes room for count new items at insertIndex on the category's axis.
        // Inserting 2 at index 1 in a 4-item axis moves old items 1 to 3 up to 3 to 5.
        int axis = getAxisOf(category);

        // If it's not a dummy, shift the data up.
        if (!dummy) new DataspaceItemChange(axis, insertIndex, count, true).post();

        structureChanged();
        StructureListener[] listeners = getListenerArray(StructureListener.class);

        for (StructureListener listener : listeners)
            listener.itemsDidAdd(this, category, insertIndex, count);

        listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodesDidAdd(this, parent, nodes, parentIndex);

        if (!dummy)
        {
            // Formulas adjust their references for the inserted range, the calculation ranges are
            // rebuilt lazily, and every new summary item gets its generated formula. A dummy
            // matrix has no formulas to adjust.
            updateFormulaeEclipses(category, insertIndex, count);

            clearCalculationRanges();

            // Only the inserted items are scanned, from insertIndex through insertIndex + count -
            // 1.
            for (int ct = insertIndex, end = insertIndex + count; ct < end; ct++)
            {
                Item item = category.getItemAt(ct);

                if (item.isSummaryItem()) addSummaryFormulaFor(item);
            }
        }

        if (model != null)
        {
            if (!isInBatchUpdate()) model.reparseErrorFormulae();
            model.startCalculation();
        }
    }

    /**
     * @param category is the category from which these items are being removed, the parent is the parent
     * group from which these items are being removed.
     */
    public void _willRemoveItems(Category category, CategoryParent parent, CategoryNode[] nodes, int parentIndex, int deleteIndex, int count)
    {
        // Opens a pair closed by _didRemoveItems, which restarts calculation. Removal doesn't
        // bracket error formulas for reparsing.
        model.stopCalculation();

        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodesWillRemove(this, parent, nodes, parentIndex);

        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preItemsWillRemove(this, category, deleteIndex, count);

        listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemsWillRemove(this, category, deleteIndex, count);
    }

    /**
     * @param category is the category from which these items are being removed, the parent is the parent
     * group from which these items are being removed.
     */
    public void _didRemoveItems(Category category, CategoryParent parent, CategoryNode[] nodes, int parentIndex, int deleteIndex, int count)
    {
        // Data is removed first, then the structure change is announced, and only afterwards is
        // the calculator told that items went away. This is the reverse of insertion, where the
        // calculator hears before.
        int axis = getAxisOf(category);

        // If it's not a dummy, delete the data.
        if (!dummy) new DataspaceItemChange(axis, deleteIndex, count, false).post();
        structureChanged();

        if (!dummy) new CalculatorItemChange(category, deleteIndex, count, false).post();

        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemsDidRemove(this, category, deleteIndex, count);

        if (!dummy)
        {
            updateFormulaeEclipses(category, deleteIndex, count);

            clearCalculationRanges();
        }

        listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodesDidRemove(this, parent, nodes, parentIndex);

        model.startCalculation();
    }

    /**
     * Undoable change of count items at offset on one axis. The backup is taken when the change is
     * constructed, before the dataspace is touched, which is why these changes are posted ahead of
     * the structural edit they describe.
     */
    private class DataspaceItemChange extends AddRemoveChange
    {
        final int axis, offset, count;
        final AbstractDataspace.Backup backup;
        protected DataspaceItemChange(int axis, int offset, int count, boolean added)
        {
            super(added);
            this.axis = axis;
            this.offset = offset;
            this.count = count;
            // The last argument is true for a removal, so the removed data can be put back by add
            // on undo.
            this.backup = dataspace.createBackup(axis, offset, count, !added);
        }

        protected void add()
        {
            dataspace.insertItems(axis, offset, count, backup);
        }

        protected void remove()
        {
            dataspace.removeItems(axis, offset, count, backup);
        }
    }

    /**
     * Generated summary formulas are ordinary formulas, so the add-formula permission governs
     * them.
     */
    public boolean canInsertSummaryFormulae()
    {
        return canAddFormula();
    }

    private void addSummaryFormulaFor(Item item)
    {
        _addSummaryFormulaFor(item, false);
    }

    /**
     * Builds the formula text "item = function(summary(parent))" from quoted minimal names. A
     * summary item Total whose parent is Q1 and whose summary function is SUM yields Total =
     * SUM(summary(Q1)), with names quoted as QuotingStyle.Quoted requires.
     */
    private void _addSummaryFormulaFor(Item item, boolean xml)
    {
        if (!dummy && item.isSummaryItem())
        {
            String formulaString = item.getMinimalName(this, QuotingStyle.Quoted) + " = " +
                                   item.getSummaryType().getFunctionName() + "(summary(" +
                                   item.getParent().getMinimalName(this, QuotingStyle.Quoted) + "))";

            // While reading XML (xml true), the formula is appended directly, without permission
            // checks, parsing or listeners. Otherwise it goes through createFormula, which parses
            // it and posts its changes.
            if (xml)
                formulae.add(new Formula(this, formulaString));
            else
                createFormula(formulae.size()).setStringRepresentation(formulaString);
        }
    }

    /**
     * Opens a pair with _groupDidAdd, which reparses error formulas and restarts calculation. The
     * reparse bracket is skipped during batch updates.
     */
    public void _groupWillAdd(CategoryParent parent, Group group)
    {
        if (model != null)
        {
            model.stopCalculation();
            if (!isInBatchUpdate()) model.willReparseErrorFormulae();
        }

        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preGroupWillAdd(this, parent, group);

        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.groupWillAdd(this, parent, group);
    }

    public void _groupDidAdd(Group group)
    {
        structureChanged();
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.groupDidAdd(this, group);

        if (model != null)
        {
            if (!isInBatchUpdate()) model.reparseErrorFormulae();
            model.startCalculation();
        }
    }

    /**
     * Opens a pair with _groupDidRemove. Group removal stops calculation but doesn't bracket error
     * formulas.
     */
    public void _groupWillRemove(Group group)
    {
        if (model != null) model.stopCalculation();
        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preGroupWillRemove(this, group);

        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.groupWillRemove(this, group);
    }

    public void _groupDidRemove(CategoryParent parent)
    {
        structureChanged();
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.groupDidRemove(this, parent);

        if (model != null) model.startCalculation();
    }

    // Formulae related methods ---------------------------------------------------------
    public boolean canGetFormulae()
    {
        // The view permission is checked with no target.
        return cCanViewFormulae.checkPermission(this, null);
    }

    public List<Formula> getFormulae()
    {
        // A caller without view permission sees an empty list rather than an error.
        if (canGetFormulae())
            return _getFormulae();
        else return Collections.emptyList();
    }

    /**
     * No permission check; the list is an unmodifiable view of the live formula list.
     */
    public List<Formula> _getFormulae()
    {
        return Collections.unmodifiableList(formulae);
    }

    /**
     * True as soon as any formula reports an error.
     */
    public boolean hasError()
    {
        int end = formulae.size();
        for (int ct = 0; ct < end; ct++)
            if (formulae.get(ct).hasError()) return true;
        return false;
    }

    public boolean hasWarning()
    {
        int end = formulae.size();
        for (int ct = 0; ct < end; ct++)
            if (formulae.get(ct).hasWarning()) return true;
        return false;
    }

    /**
     * Dummy matrices never accept formulas.
     */
    public boolean canAddFormula()
    {
        if (!isDummy() && cCanCreateFormula.checkPermission(this, null)) return true;
        return false;
    }

    /**
     * Creates a formula at the end of the list.
     */
    public QInternalFormula createFormula()
    {
        // Appends a new blank formula at the end of the list.
        return createFormula(formulae.size());
    }

    /**
     * Creates a formula at a given index.
     */
    public Formula createFormula(int index)
    {
        // The new formula is empty until its text is set, as _addSummaryFormulaFor does.
        Formula result = new Formula(this);
        addFormula(result, index);
        return result;
    }

    public void addFormula(QFormula ifor, int index)
    {
        // A dummy matrix ignores the call and returns without a permission check.
        if (!isDummy())
        {
            Formula formula = (Formula)ifor;
            cCanCreateFormula.assertPermission(this, null);

            // The formula is bound to this matrix before it is inserted and parsed, so parsing
            // resolves names against this matrix.
            formula.setTable(this);

            if (model != null) model.stopCalculation();
            try
            {
                // Insertion and parsing happen with calculation stopped. The finally block
                // restarts it even if reparse throws.
                formulae.add(index, formula);
                formula.reparse();

                // After insertion: the calculator hears of the logic change, the cached ranges go,
                // listeners hear formulaDidAdd, and each formula from index onward is told its
                // index changed.
                calculatorStructureOrLogicChange.post();
                clearCalculationRanges();
                LogicListener[] listeners = getListenerArray(LogicListener.class);
                for (LogicListener listener : listeners)
                    listener.formulaDidAdd(this, formula);
                // Indexes from this point changed, so notify the following formulae
                notifyFormulaeIndexesChanged(index);
            }
            finally
            {
                if (model != null) model.startCalculation();
            }

            // Audit descriptions use 1-based positions, so a formula inserted at index 0 is
            // reported as number 1.
            SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                    Messages.getString("Table_AuditEntryInsertFormula"), new Object[] //$NON-NLS-1$
                {
                    new Integer(index + 1), getName()}), Printf.format(
                                                                       Messages.getString("Table_AuditEntryRemoveFormula"), new Object[] //$NON-NLS-1$
                                                                       {new Integer(index + 1), getName()}));
        }
    }

    /**
     * A formula not in this matrix gives index -1 and false, without asking for permission.
     */
    public boolean canRemoveFormula(QFormula iformula)
    {
        int index = formulae.indexOf(iformula);
        if (index < 0 || !cCanDeleteFormula.checkPermission(this, index)) return false;
        return true;
    }

    /**
     * Removes this formula from the table.
     */
    public void removeFormula(QFormula iformula)
    {
        // The delete permission is checked by list index. Order: formulaWillRemove, unparse, an
        // undoable reparsable-set update, removal from the list, then cache clearing and index
        // notices in the finally block, and last formulaDidRemove and the audit record.
        Formula formula = (Formula)iformula;
        int index = formulae.indexOf(formula);
        cCanDeleteFormula.assertPermission(this, index);

        LogicListener[] listeners = getListenerArray(LogicListener.class);
        for (LogicListener listener : listeners)
            listener.formulaWillRemove(this, formula);

        model.stopCalculation();
        try
        {
            // Unparsed while still in the list, so its links to other symbols are released before
            // it leaves.
            formula.unparse();
            // Keep the reparsable set in step with undo and redo of the removal.
            new Change()
            {
                public void redo()
                {
                    removeReparsable(formula);
                }

                public void undo()
                {
                    addReparsable(formula);
                }
            }.post();

            // Removed only if unparse returned normally; the finally block still clears ranges and
            // renumbers.
            formulae.remove(formula);
        }
        finally
        {
            // Formulas from the removed index onward now sit one place earlier, so each is told.
            clearCalculationRanges();
            // Indexes from this point changed, so notify the following formulae
            notifyFormulaeIndexesChanged(index);
            model.startCalculation();
        }

        calculatorStructureOrLogicChange.post();
        listeners = getListenerArray(LogicListener.class);
        for (LogicListener listener : listeners)
            listener.formulaDidRemove(this, formula);

        SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                Messages.getString("Table_AuditEntryRemoveFormula"), new Object[] //$NON-NLS-1$
            {
                new Integer(index + 1), getName()}), Printf.format(
                                                                   Messages.getString("Table_AuditEntryInsertFormula"), new Object[] //$NON-NLS-1$
                                                                   {new Integer(index + 1), getName()}));

        // The list is never left empty after a removal: a blank formula replaces the last one
        // removed.
        if (formulae.size() == 0) createFormula();
    }

    /**
     * Only relays the text change to LogicListeners. Calculation ranges and calculator state are
     * left to formulaChanged.
     */
    public void formulaStringChanged(Formula formula, String oldString, String newString)
    {
        LogicListener[] listeners = getListenerArray(LogicListener.class);
        for (LogicListener listener : listeners)
            listener.formulaStringChanged(this, formula, oldString, newString);
    }

    /**
     * Notifies any LogicListeners that the specified formula has changed.
     * @param formula the formula which has changed
     * @param rangeChanged true if the cached calculation ranges must be cleared
     */
    public void formulaChanged(Formula formula, boolean rangeChanged)
    {
        // The caller decides whether the cached ranges are stale. The calculator and listeners
        // hear of the change either way.
        if (rangeChanged) clearCalculationRanges();

        calculatorStructureOrLogicChange.post();
        LogicListener[] listeners = getListenerArray(LogicListener.class);
        for (LogicListener listener : listeners)
            listener.formulaDidChange(this, formula);
    }

    /**
     * Covers fromIndex through the end. After inserting at 2 in a list of 5, formulas 2 to 5 are
     * told, the new one included.
     */
    private void notifyFormulaeIndexesChanged(int fromIndex)
    {
        clearCalculationRanges();
        for (int ct = fromIndex; ct < formulae.size(); ct++)
        {
            Formula formula = formulae.get(ct);
            formula.indexesChanged();
        }
    }

    /**
     * Reads the older file-dictionary form. Categories are restored first, then formulas, then the
     * dataspace, which is sized from the categories just read.
     */
    public void readFromFileDictionary(FileDictionary dict)
    {
        super.readFromFileDictionary(dict);

        List<FileDictionary> list = dict.getList("categories"); //$NON-NLS-1$
        for (FileDictionary categoryDict : list)
        {
            // A category carrying "_oid" or "globalCategoryNumber" is looked up among the objects
            // already read, so one category shared by several matrices is restored as one object.
            Category category = null;

            // Try to get the category globally
            if (categoryDict.hasKey("_oid")) //$NON-NLS-1$
                category = (Category)dict.globalObjectFromOid(categoryDict.getNumber("_oid")); //$NON-NLS-1$
            else if (categoryDict.hasKey("globalCategoryNumber")) //$NON-NLS-1$
                category = (Category)dict.globalObjectFromOid(categoryDict.getNumber("globalCategoryNumber")); //$NON-NLS-1$

            // Only a category not found globally is built and read from its own dictionary.
            if (category == null)
            {
                category = new Category();
                category.readFromFileDictionary(categoryDict);
            }

            // Registered with forceCurrentNames true, so names stored in the file are kept.
            addToCategories(category, true);
        }

        // Formulas come from a nested "formulaspace" dictionary when present, else from a
        // top-level "formulae" list.
        if (dict.hasKey("formulaspace")) //$NON-NLS-1$
            list = dict.getDictionary("formulaspace").getList("formulae"); //$NON-NLS-1$ //$NON-NLS-2$
        else list = dict.getList("formulae"); //$NON-NLS-1$

        for (FileDictionary formulaDict : list)
        {
            Formula formula = new Formula(this);
            formula.readFromFileDictionary(formulaDict);
            formulae.add(formula);
        }

        // A plain Dataspace is used here whatever cSuppressPaginatedDataspace says, sized from the
        // category item counts.
        dataspace = null;
        dataspace = new Dataspace(getSize(true));
        dataspace.setTable(this);
        ((Dataspace)dataspace).readFromFileDictionary(dict.getList("dataspace")); //$NON-NLS-1$
        dataspace.optimize();
        // Constraints are bound to this matrix after the dataspace exists.
        constraints.setMatrix(this);
    }

    /**
     * Writes the categories, formulas and dataspace under "categories", "formulae" and
     * "dataspace". Formulas go at the top level, one of the two forms readFromFileDictionary
     * accepts.
     */
    public void writeToFileDictionary(FileDictionary dict)
    {
        super.writeToFileDictionary(dict);
        ArrayList<FileDictionary> list = new ArrayList<FileDictionary>(categories.size());
        for (Category category : categories)
        {
            FileDictionary categoryDict = new FileDictionary(dict);
            category.writeToFileDictionary(categoryDict);
            list.add(categoryDict);
        }

        dict.put("categories", list); //$NON-NLS-1$

        list = new ArrayList<FileDictionary>(formulae.size());
        for (Formula formula : formulae)
        {
            FileDictionary formulaDict = new FileDictionary(dict);
            formula.writeToFileDictionary(formulaDict);
            list.add(formulaDict);
        }

        dict.put("formulae", list); //$NON-NLS-1$
        dict.put("dataspace", dataspace.getList()); //$NON-NLS-1$
    }

    // XMLable implementation
    /**
     * @serial The list of categories for this table.
     */
    private static final XMLTag sCategoriesTag = XMLObjectArrayTag.createObjectArrayTag(
            "categories", Category.class, "category", true);

    /**
     * @serial The list of formulae associated with this table.
     */
    private static final XMLTag sFormulaListTag = XMLObjectArrayTag.createObjectArrayTag(
            "formula-list", Formula.class, "formula", true);

    /**
     * @serial Whether or not this matrix is hidden, so invisible in the UI.
     */
    private static final XMLTag sHiddenTag = new XMLBooleanTag("hidden", false);

    /**
     * @serial Whether or not this matrix has no data.
     */
    private static final XMLTag sDummyTag = new XMLBooleanTag("sticky", false);

    /**
     * @serial the data space for this matrix
     */
    private static final XMLTag sDataspaceTag = new XMLTag("data")
    {

        // The dataspace tag reads and writes the cell data through dedicated readers and writers
        // rather than as an object.
        public XMLDataWriter getDataWriter()
        {
            return new DataspaceXMLWriter();
        }

        public XMLDataReader getDataReader()
        {
            return new DataspaceXMLReader();
        }

        // An empty dataspace is left out of the document.
        public boolean isWriteIfEmpty()
        {
            return false;
        }

    };

    /**
     * @serial the property store holding this node's properties.
     */
    private static final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag("property-store");

    /**
     * @serial Cell properties list
     */
    private static final XMLTag sCellPropertiesListTag = new XMLObjectCollectionTag(
            "cell-properties-list", CellPropertyStore.class, "cell-properties", true)
    {
        // Left out of the document when no store has archivable properties.
        public boolean isWriteIfEmpty()
        {
            return false;
        }
    };

    /**
     * @serial The cell property stores of this table.
     */
    private static final XMLTag sCellPropertiesTag = new CellHashtable.CellPropertyStoreTag("cell-properties");

    /**
     * @serial The list of constrained cells.
     */
    private static final XMLTag sCellConstraintsTag = XMLObjectTag.createObjectTag(
            "cell-constraints", ConstraintSet.class);

    /**
     * @serial The tag used to serialize the unique identifier for this table.
     */
    private static final XMLTag sUUIDTag = new XMLStringTag("uuid", false);

    /**
     * @serial The cached count of the number of invalid cells in this table.
     */
    private static final XMLTag sInvalidCellCountTag = new XMLIntegerTag("invalid-cells");
    /**
     * The only tag here built with createGlobalObjectTag. It carries the timeline configuration.
     */
    private static final XMLTag sTimelineTag = XMLObjectTag.createGlobalObjectTag("timeline", TimelineConfiguration.class);

    /**
     * Set on a thread to write matrices whose data does not fit their categories, as when saving a
     * copy of a damaged model for a report.
     */
    public static final ThreadLocal<Boolean> SUPPRESS_DATASPACE_CHECK = new ThreadLocal<Boolean>();

    /**
     * The xml context tag used to store this table during reads and writes.
     */
    public static String cTableXMLContextTag = Matrix.class.getName();

    /**
     * Hidden is inserted ahead of the inherited tags, and the rest are appended after them in this
     * order. Every tag listed needs a branch in both getXMLTagValue and setXMLTagValue.
     */
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> list = super.getXMLTags();
        // setXMLTagValue calls setupProgressManager for this tag and for the name tag, and that
        // method reads both values.
        list.add(0, sHiddenTag);
        list.add(sUUIDTag);
        list.add(sCategoriesTag);
        list.add(sTimelineTag);
        list.add(sFormulaListTag);
        list.add(sDataspaceTag);
        list.add(sDummyTag);
        list.add(sCellPropertiesListTag);
        list.add(sCellPropertiesTag);
        list.add(sCellConstraintsTag);
        list.add(sInvalidCellCountTag);
        list.add(sPropertyStoreTag);
        return list;
    }

    /**
     * Maps each tag to the field it saves. The deprecated cell-properties-map tag yields the same
     * table as the current cell-properties tag.
     */
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == sUUIDTag)
        {
            // A copy gets a new identifier, so the copied matrix doesn't share the original's
            // UUID.
            if (CopyContext.isInCopy())
                return UUID.randomUUID().toString();
            else
                return uuid;
        }
        else if (tag == sCategoriesTag) return categories;
        else if (tag == sFormulaListTag) return formulae;
        else if (tag == sDataspaceTag) return dataspace;
        else if (tag == sHiddenTag) return isHidden();
        else if (tag == sDummyTag) return isDummy();
        else if (tag == sCellPropertiesListTag) return cellPropertiesToArchive();
        else if (tag == sCellPropertiesMapTag || tag == sCellPropertiesTag)
            return cellProperties;
        else if (tag == sPropertyStoreTag) return propertyStore;
        else if (tag == sCellConstraintsTag) return constraints;
        else if (tag == sInvalidCellCountTag) return invalidCellCount;
        else if (tag == sTimelineTag) return timelineConfiguration;
        else
            return super.getXMLTagValue(tag);
    }

    /**
     * Only stores holding archivable properties are listed. setXMLTagValue ignores this tag when
     * reading, and a dummy matrix yields null.
     */
    private Collection<CellPropertyStore> cellPropertiesToArchive()
    {
        if (dummy) return null;
        return CollectionUtilities.filter(cellProperties.values(),
                new Filter<CellPropertyStore>()
                {
                    public boolean accept(CellPropertyStore t)
                    {
                        return t.containsArchivableProperties();
                    }
                });
    }

    /**
     * Restores one tag's value into its field. Values that must fit together, such as the
     * dataspace size and constraint binding, are settled later in didReadXML.
     */
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag == sUUIDTag)
        {
            uuid = (String)value;
        }
        else if (tag == NameObject.sNameTag)
        {
            super.setXMLTagValue(tag, value);
            // Progress reporting depends on the name, so it is set up again once the name is
            // known.
            setupProgressManager();
        }
        else if (tag == sCategoriesTag)
        {
            // Categories are added as axes in document order, keeping the names stored in the
            // document.
            List<Category> list = (List<Category>)value;
            for (int ct = 0, end = list.size(); ct < end; ct++)
            {
                Category category = list.get(ct);

                // Check for duplicate categories in table copy context
                Matrix tableCopy = (Matrix)XMLContext.getCurrentContext().peek(
                        "table-copy" + getName());
                if (tableCopy != null)
                {
                    // When reading into a table copy whose context entry is present, a category
                    // matching an existing one of the copy by name and item count is swapped for
                    // that one. Global references to the read category are redirected to it.
                    Category existingCategory = tableCopy.findLinkableCategory(category);
                    if (existingCategory != null && existingCategory != category)
                    {
                        XMLInternalContext.getCurrentContext().swapGlobalIdReference(category,
                                existingCategory);
                        category = existingCategory;
                    }
                }
                addToCategories(category, true);
            }
        }
        else if (tag == sFormulaListTag)
        {
            // Only taken when the matrix has no formulas yet; otherwise the list read is dropped.
            if (formulae.size() == 0)
            {
                for (Formula formula : (List<Formula>)value)
                {
                    formula.setTable(this);
                    formulae.add(formula);
                }
            }
        }
        else if (tag == sDataspaceTag)
        {
            // The size recorded here is corrected to match the categories in didReadXML.
            dataspace = (AbstractDataspace)value;
            dataspace.setTable(this);
        }
        else if (tag == sHiddenTag)
        {
            hidden = ((Boolean)value).booleanValue();
            setupProgressManager();
        }
        else if (tag == sDummyTag)
        {
            dummy = ((Boolean)value).booleanValue();
        }
        else if (tag == sCellPropertiesListTag)
        {
            // Nothing to restore for this tag
        }
        else if (tag == sCellPropertiesTag)
        {
            if (value != null)
            {
                // The table being replaced is detached from this matrix first.
                if (cellProperties != null) cellProperties.setTable(null);
                cellProperties = (CellHashtable<CellPropertyStore>)value;
                cellProperties.setTable(this);
            }
        }
        else if (tag == sPropertyStoreTag)
        {
            if (value != null)
            {
                propertyStore = (XAnonymousPropertyStore)value;
            }
        }
        else if (tag == sCellConstraintsTag)
        {
            // The old constraint set is detached. The one read here is bound in didReadXML, or
            // dropped there for a dummy.
            constraints.setMatrix(null);
            constraints = (ConstraintSet)value;
        }
        else if (tag == sInvalidCellCountTag) invalidCellCount = (Integer)value;
        else if (tag == sTimelineTag) timelineConfiguration = (TimelineConfiguration)value;
        else super.setXMLTagValue(tag, value);
    }

    /**
     * Tags marked deprecated are offered only through findDeprecatedTag, for documents below a
     * given tag version.
     */
    private static final XMLTag sFormulaeTag = new XMLObjectArrayTag("formulae", new Formula.Reader(), new Formula.Writer(), "formula").deprecate();

    private static final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();

    private static final XMLTag sCellPropertiesMapTag = new CellPropertiesMapTag("cell-properties-map").deprecate();

    /**
     * Older permission flags. resolveNameForTag turns a true value into a grant, or for the
     * force-name-lock flag a revoked grant.
     */
    private static XMLTag sAllowCategoryChangeTag = new XMLBooleanTag("allow-category-change", false).deprecate();
    private static XMLTag sAllowCellChangeTag = new XMLBooleanTag("allow-cell-change", false).deprecate();
    private static XMLTag sAllowFormulaChangeTag = new XMLBooleanTag("allow-formula-change", false).deprecate();
    private static XMLTag sAllowRenameTag = new XMLBooleanTag("allow-rename", false).deprecate();
    private static XMLTag sAllowDeleteTag = new XMLBooleanTag("allow-delete", false).deprecate();

    /**
     * Context key of a marker that records whether this matrix began progress suppression during
     * the current read or write.
     */
    private static final String cBeganSuppressContextTag = "BeganSuppress";

    /**
     * Returns the deprecated tag matching the given name for documents of older versions.
     */
    public XMLTag findDeprecatedTag(String name)
    {
        // Tags are offered by document tag version: below 2100 also the old formula list and
        // cell-property map; below 3000 the old property store and permission flags. Unknown names
        // return null.
        int version = XMLContext.getCurrentContext().getTagVersion();

        if (version < 2100 && sFormulaeTag.getName().equals(name)) return sFormulaeTag;

        else if (version < 2100 && sCellPropertiesMapTag.getName().equals(name))
            return sCellPropertiesMapTag;

        else if (version < 3000)
        {
            if (sPropertiesTag.getName().equals(name)) return sPropertiesTag;

            else if (sAllowCategoryChangeTag.getName().equals(name)) return sAllowCategoryChangeTag;
            else if (sAllowCellChangeTag.getName().equals(name)) return sAllowCellChangeTag;
            else if (sAllowFormulaChangeTag.getName().equals(name)) return sAllowFormulaChangeTag;
            else if (sAllowRenameTag.getName().equals(name)) return sAllowRenameTag;
            else if (sAllowDeleteTag.getName().equals(name)) return sAllowDeleteTag;

            else if (sForceNameLockTag.getName().equals(name)) return sForceNameLockTag;
        }

        return null;
    }

    /**
     * Needed to resolve deprecated tag names.
     */
    public String resolveNameForTag(XMLTag tag, Object value)
    {
        // Storage tags are resolved to their current names. Permission tags are applied as grants
        // on the model kept in the XML context and resolve to null, so nothing is stored under
        // them.
        if (tag == sCellPropertiesMapTag) return sCellPropertiesTag.getName();
        else if (tag == sFormulaeTag) return sFormulaListTag.getName();
        else if (tag == sPropertiesTag) return sPropertyStoreTag.getName();
        // Add permissions.
        else if (tag == sAllowDeleteTag)
        {
            // Only a true flag adds a grant; false leaves the defaults.
            boolean allow = ((Boolean)value).booleanValue();
            if (allow)
            {
                QModel model = (QModel)XMLContext.getCurrentContext().peek(
                        "com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cMatrixDeletions, this);
            }
        }
        else if (tag == sAllowRenameTag)
        {
            boolean allow = ((Boolean)value).booleanValue();
            if (allow)
            {
                QModel model = (QModel)XMLContext.getCurrentContext().peek(
                        "com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cMatrixNames, this);
                // Only categories already read by this point receive the per-category grants.
                for (Category category : categories)
                {
                    LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cCategoryNames, category);
                    LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cNodeNames, category);
                }
                return null;
            }
        }
        else if (tag == sAllowFormulaChangeTag)
        {
            boolean allow = ((Boolean)value).booleanValue();
            if (allow)
            {
                QModel model = (QModel)XMLContext.getCurrentContext().peek(
                        "com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cFormulae, this);
            }
        }
        else if (tag == sAllowCellChangeTag)
        {
            boolean allow = ((Boolean)value).booleanValue();
            if (allow)
            {
                QModel model = (QModel)XMLContext.getCurrentContext().peek(
                        "com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cInputCells, this);
            }
        }
        else if (tag == sAllowCategoryChangeTag)
        {
            boolean allow = ((Boolean)value).booleanValue();
            if (allow)
            {
                QModel model = (QModel)XMLContext.getCurrentContext().peek(
                        "com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model,
                        SytalinEngineGrants.cCategoryInsertions, this);
                // Each category already present also gets the deletion grant.
                for (Category category : categories)
                {
                    LockSettingXMLContext.addGrant(model,
                            SytalinEngineGrants.cCategoryDeletions, 
                            category);
                }
                return null;
            }
        }
        else if (tag == sForceNameLockTag)
        {
            // A true lock removes the matrix-name grant rather than adding one.
            boolean locked = ((Boolean)value).booleanValue();
            if (locked)
            {
                QModel model = (QModel)XMLContext.getCurrentContext().peek(
                        "com.sytalin.engine.internal.Model");
                LockSettingXMLContext.revokeGrant(model, SytalinEngineGrants.cMatrixNames,
                                                  this);
            }
        }
        return null;
    }

    /**
     * Must run between registerInXMLContext and unregisterInXMLContext: it reads the suppression
     * marker pushed there, and without it the cast of the peeked value fails.
     */
    protected void setupProgressManager()
    {
        // Visible tables that are not link caches update the progress indicator;
        // otherwise progress is suppressed once and a context marker records it
        // so the suppression can be ended later.
        if (!getName().startsWith("__LINK_CACHE__!") && !hidden)
            ThreadProgressManager.getCurrent().update(
                    Printf.format(Messages.getString("Table119"), new Object[] //$NON-NLS-1$
                {getName()}));
        else
        {
            // Suppression begins at most once per registration. The marker switches to true, so
            // later calls skip it and resetProgressManager knows to end it.
            if (!((Boolean)XMLContext.getCurrentContext().peek(cBeganSuppressContextTag)).booleanValue())
            {
                TaskProgress.beginSuppress(Messages.getString("Matrix_ProgressMessageHiddenTable")); //$NON-NLS-1$
                XMLContext.getCurrentContext().swap(cBeganSuppressContextTag, true);
            }
        }
    }

    /**
     * Ends suppression only if this matrix's own marker shows it began one.
     */
    protected void resetProgressManager()
    {
        if (((Boolean)XMLContext.getCurrentContext().peek(cBeganSuppressContextTag)).booleanValue())
            TaskProgress.endSuppress();
    }

    /**
     * Finishes a read after all tags are in. It pops the context entries, fits the dataspace and
     * constraints to the categories or strips a dummy, logs optional statistics, makes sure at
     * least one formula exists, generates summary formulas for very old documents, and converts
     * old permission grants.
     */
    public void didReadXML()
    {
        resetProgressManager();
        unregisterInXMLContext();

        // A dummy keeps nothing that holds data: no dataspace, no constraints, no formulas, and an
        // invalid-cell count of 0.
        if (isDummy())
        {
            dataspace = null;

            if (constraints != null) constraints.setMatrix(null);
            constraints = null;

            invalidCellCount = 0;

            formulae.clear();
        }
        else
        {
            // The dataspace size is taken from the item counts, since those are authoritative
            // after reading.
            dataspace.setSize(getSize(true));
            dataspace.optimize();
            constraints.setMatrix(this);
            constraints.postReadCleanup();
        }

        if (!dummy && sLogCellCounts)
        {
            int cells = dataspace.getLength();
            sLogger.log(Level.cInfo, "TABLE: {0} = {1}", getName(), Integer.toString(cells)); //$NON-NLS-1$

            int zeros = 0;
            int empties = 0;
            // One cell is moved across every offset by assigning its offset field, so counting
            // allocates no further cells.
            Cell cell = new Cell(this, 0);
            for (int ct = 0; ct < cells; ct++)
            {
                cell.offset = ct;
                if (cell.isEmpty())
                    empties++;
                else if (cell.isNumber() && cell.getNumberValue() == 0) zeros++;
            }
            sLogger.log(Level.cInfo, "   Empties: {0}", Integer.toString(empties)); //$NON-NLS-1$
            sLogger.log(Level.cInfo, "   Zeros: {0}", Integer.toString(zeros)); //$NON-NLS-1$
        }

        // For a dummy, createFormula adds nothing because addFormula ignores dummies, so a dummy
        // matrix ends with no formulas.
        if (formulae.size() == 0) createFormula();

        int documentVersion = XMLContext.getCurrentContext().getTagVersion();

        // Documents below tag version 2000 stored no summary formulas, so each summary item gets
        // one here, appended raw without parsing.
        if (documentVersion < 2000)
            for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext();)
            {
                Category category = iterator.next();
                for (int ct = 0, end = category.getItemCount(); ct < end; ct++)
                {
                    Item item = category.getItemAt(ct);
                    if (item.isSummaryItem()) _addSummaryFormulaFor(item, true);
                }
            }

        // For documents below tag version 3000, a matrix whose old grants covered names, input
        // cells and category insertions, and whose every category had node insertions, also gets
        // the structure grant.
        if (documentVersion < 3000)
        {
            QModel model = (QModel)XMLContext.getCurrentContext().peek(
                    "com.sytalin.engine.internal.Model");
            boolean grant = LockSettingXMLContext.hasGrant(model,
                                                           SytalinEngineGrants.cMatrixNames, this)
                            && LockSettingXMLContext.hasGrant(model,
                                                              SytalinEngineGrants.cInputCells,
                                                              this)
                            && LockSettingXMLContext.hasGrant(model,
                                                              SytalinEngineGrants.cCategoryInsertions,
                                                              this);
            // The per-category loop runs only if the matrix-level grants all held, and one missing
            // category grant makes the result false.
            if (grant)
            {
                for (QInternalCategory category : this.getCategories())
                {
                    grant = grant
                            && LockSettingXMLContext.hasGrant(model,
                                                              SytalinEngineGrants.cNodeInsertions,
                                                              category);
                }
            }

            if (grant)
                LockSettingXMLContext.addGrant(model, (IParentGrantFactory)new ParentGrantFactory(
                        SytalinEngineGrants.cStructure,
                        "datalink.update-datalink", null), this);
        }
    }

    /**
     * Pushes this matrix and a fresh suppression marker; didReadXML pops them.
     */
    public void willReadXML()
    {
        registerInXMLContext();
    }

    /**
     * Checks the data before writing, as in this example: categories of 3 and 4 items expect 12
     * cells, and any other length throws DataspaceSizeException unless SUPPRESS_DATASPACE_CHECK is
     * true on the writing thread. Empty cell-property stores are then dropped so they are not
     * written.
     */
    public void willWriteXML()
    {
        registerInXMLContext();
        setupProgressManager();

        if (!isDummy())
        {
            // The data length must equal the product of the category sizes, or writing is refused,
            // unless the thread writes a damaged model on purpose.
            long expected = getSize(true).product();
            if (expected != dataspace.getLength() && !Boolean.TRUE.equals(SUPPRESS_DATASPACE_CHECK.get()))
                throw new DataspaceSizeException(this, (int) expected, dataspace.getLength());

            // Iterates over a snapshot of keys, so removing entries inside the loop leaves the
            // iteration intact.
            Cell[] keys = cellProperties.keys();
            for (Cell element : keys)
            {
                CellPropertyStore store = cellProperties.get(element);
                if (store != null && store.size() == 0) cellProperties.remove(element);
            }
        }
    }

    /**
     * Pairs with willWriteXML: ends any suppression this matrix began and pops its context
     * entries.
     */
    public void didWriteXML()
    {
        resetProgressManager();
        unregisterInXMLContext();
    }

    /**
     * Every push here must be matched by unregisterInXMLContext, which pops the same two keys.
     */
    private void registerInXMLContext()
    {
        XMLContext.getCurrentContext().push(cTableXMLContextTag, this);
        XMLContext.getCurrentContext().push(cBeganSuppressContextTag, false);
    }

    private void unregisterInXMLContext()
    {
        XMLContext.getCurrentContext().pop(cTableXMLContextTag);
        XMLContext.getCurrentContext().pop(cBeganSuppressContextTag);
    }

    /**
     * Each formula's first parse runs with calculation stopped when a model is attached.
     */
    public void parseFormulae()
    {
        if (getModel() != null) getModel().stopCalculation();
        for (Formula formula : formulae)
            formula.firstParse();
        if (getModel() != null) getModel().startCalculation();
    }

    /**
     * The flag is passed through to each formula. _setModel and deactivate pass true.
     */
    public void unparseFormulae(boolean forShutdown)
    {
        for (Formula formula : formulae)
            formula.unparse(forShutdown);
    }

    /**
     * Opens a pair with nodeRenamed, which reparses error formulas and restarts calculation. The
     * reparse bracket is skipped during batch updates.
     */
    public void nodeWillRename(CategoryNode node)
    {
        if (model != null) model.stopCalculation();

        if (model != null && !isInBatchUpdate()) model.willReparseErrorFormulae();
    }

    public void nodeRenamed(CategoryNode node)
    {
        structureChanged();
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodeDidRename(this, node);

        if (model != null && !isInBatchUpdate()) model.reparseErrorFormulae();
        if (model != null) model.startCalculation();
    }

    // Node Methods ---------------------------------------------------------------------
    public boolean hasCategoryNamed(String name)
    {
        if (getCategoryNamed(name) != null) return true;
        return false;
    }

    /**
     * Matches category names only, ignoring case, and returns the first match in axis order. A
     * null or empty name finds nothing.
     */
    public Category getCategoryNamed(String name)
    {
        if (name != null && name.length() > 0)
        {
            for (int ct = 0, end = categories.size(); ct < end; ct++)
            {
                Category category = categories.get(ct);
                if (name.equalsIgnoreCase(category.getName())) return category;
            }
        }

        return null;
    }

    public boolean namesMultipleNodes(String name)
    {
        return namespace.namesMultipleNodes(name);
    }

    /**
     * The namespace covers every node name, items and groups as well as categories.
     */
    public Collection< ? > nodesNamed(String name)
    {
        return namespace.nodesNamed(name);
    }

    public CategoryNode getNodeNamed(String name)
    {
        return namespace.getNodeNamed(name);
    }

    // Calculation callbacks ------------------------------------------------------------
    transient CellChangedNotificationQueue notificationQueue = null;
    /**
     * During calculation, changes are queued while a model is attached and flushed together by
     * didCalculate. A detached matrix notifies each change at once.
     */
    public void calculatedCellChanged(XCoordinate location, Cell cell)
    {
        // Lets the dataspace tidy its storage during calculation, before the change is recorded.
        dataspace.intraCalculationOptimize();

        // Queue up changes to be issued when the calculation completes if
        // a model is in use.
        if (model != null)
        {
            if (notificationQueue == null) notificationQueue = new CellChangedNotificationQueue(
                    this);
            notificationQueue.queue(cell);
        }
        else
            notifyCellChanged(location);
    }

    /**
     * Listeners hear the flag change and then the general cellChanged for the same location.
     */
    protected void notifyCellFlagsChanged(XCoordinate location, int oldFlags, int newFlags)
    {
        CellListener[] cellListeners = getListenerArray(CellListener.class);
        for (CellListener listener : cellListeners)
            listener.cellFlagsChanged(this, location, oldFlags, newFlags);

        notifyCellChanged(location);
    }

    protected void notifyCellChanged(XCoordinate location)
    {
        CellListener[] cellListeners = getListenerArray(CellListener.class);
        for (CellListener listener : cellListeners)
            listener.cellChanged(this, location);
    }

    // Initialization Methods -----------------------------------------------------------
    public QInternalMatrix initAsNew(String name, final QInternalModel model, boolean addDefaultContents)
    {
        // Sets the name and, when asked, adds two categories named and numbered by the model,
        // optionally marks the first as the data-item category, and appends one blank formula
        // directly. The return value is always null.
        Model realModel = (Model)model;

        _setName(name);
        if (addDefaultContents)
        {
            _addCategory(new Category(realModel.getNextCategoryName(), realModel.nextCategoryId()));
            _addCategory(new Category(realModel.getNextCategoryName(), realModel.nextCategoryId()));

            if (sAutoCreateDataItemCategories)
            {
                Category dataItemCategory = getCategoryAt(0);
                dataItemCategory.setAsDataItemCategory(true);
                set(cDataItemCategoryProperty, dataItemCategory);
            }

            // Appended directly, so it is neither parsed nor announced to listeners.
            formulae.add(new Formula(this));
        }
        return null;
    }

    // Formula support ------------------------------------------------------------------
    public boolean isCalculated(XCoordinate location)
    {
        if (calculator(location) != null) return true;
        return false;
    }

    /**
     * Returns true if this table has any formulae defined.
     */
    public boolean hasFormulae()
    {
        if (formulae.size() > 0) return true;
        return false;
    }

    /**
     * Gets the calculator formula for a particular location.
     */
    public Formula calculator(XCoordinate location)
    {
        // Returns the first formula that the cached region tree holds for the location. The tree
        // contains active formulas only, so null means an input cell.
        return getCalculationRanges().firstPayloadAt(location);
    }

    /**
     * Dirties a particular cell.
     */
    public void dirtyCell(XCoordinate location)
    {
        // A detached matrix has nothing to recalculate, so dirtying is skipped.
        if (model != null) model.dirty(this, location);
    }

    /**
     * Dirties a particular range of cells.
     */
    public void dirtyRange(XRange range, QInternalFormula source)
    {
        if (model != null) model.dirty(this, range, (Formula)source);
    }

    /**
     * Fires whatever's in the queue.  For optimization purposes, a cells changed notification
     * queue is kept which accumulates one at a time cell changed events and batches them into a
     * single large change when it's time.
     */
    public void didCalculate()
    {
        // Queued cell notices are sent, then the dataspace is optimized. A dummy matrix has
        // neither.
        if (!dummy)
        {
            if (notificationQueue != null) notificationQueue.flush();
            dataspace.optimize();
        }
    }

    /**
     * Joins the quoted minimal names of the items on each axis with ':'. Location (1, 2) on axes
     * with items East and Mar gives East:Mar. An out-of-range index gives a formatted message, and
     * Integer.MIN_VALUE contributes nothing, leaving East: for (1, MIN_VALUE).
     */
    public String getCellName(XCoordinate location)
    {
        StringBuffer result = new StringBuffer();
        int end = location.getArity();
        for (int ct = 0; ct < end; ct++)
        {
            // The separator is written before every axis after the first, even if that axis adds
            // no text.
            if (ct > 0) result.append(':');
            int index = location.getDimensionValue(ct);
            Category category = categories.get(ct);
            if (index < category.getItemCount() && index >= 0)
                result.append(category.getItemAt(index).getMinimalName(this,
                        QuotingStyle.Quoted));
            else if (index != Integer.MIN_VALUE)
                result.append(Printf.format(Messages.getString("Table128"), //$NON-NLS-1$
                        new Object[] {new Integer(index)}));
        }

        return result.toString();
    }

    public NodeCoordinate getNodeCoordinate(List< ? extends QNode> nodes)
    {
        return new NodeCoordinate(this, nodes);
    }

    /**
     * Returns null when any part of the name doesn't resolve to a node.
     */
    public NodeCoordinate getNodeCoordinate(String name)
    {
        List< ? extends QInternalNode> nodes = CollectionUtilities.asList(NodeNameList.parse(name,
                this));
        if (nodes.contains(null)) return null;
        return getNodeCoordinate(nodes);
    }

    public NodeCoordinate getNodeCoordinate(XCoordinate coordinate)
    {
        List<QInternalNode> nodes = CollectionUtilities.createArrayList(getArity());
        // Integer.MIN_VALUE names no item on that axis (a slice, such as a column filter's), so
        // the axis adds no node.
        for (int ct = 0, end = getArity(); ct < end; ct++)
            if (coordinate.getDimensionValue(ct) != Integer.MIN_VALUE)
                nodes.add(categories.get(ct).getItemAt(coordinate.getDimensionValue(ct)));

        return getNodeCoordinate(nodes);
    }

    /**
     * An invalid name gives null instead of an exception.
     */
    public NodeRange getNodeRange(String name)
    {
        try
        {
            return NodeRange.cFactory.create(this, name);
        }
        catch (OperationInvalidException ex)
        {}
        return null;
    }

    public NodeRange getNodeRange(XRange range)
    {
        return NodeRange.cFactory.create(this, range);
    }

    public NodeRange getNodeRange(List<QNode> from, List<QNode> to)
    {
        try
        {
            return NodeRange.cFactory.create(this, from, to);
        }
        catch (OperationInvalidException ex)
        {}
        return null;
    }

    /**
     * A null from gives null, and a null to makes a single-node range. Nodes with different
     * parents give null, as do names the factory rejects.
     */
    public QNodeRange getNodeRange(QNode from, QNode to)
    {
        try
        {
            if (from == null) return null;
            if (to == null) return NodeRange.cFactory.create(this,
                    CollectionUtilities.singletonList(from),
                    CollectionUtilities.singletonList(from));

            if (!from.getParent().equals(to.getParent())) return null;

            return NodeRange.cFactory.create(this,
                    CollectionUtilities.singletonList(from),
                    CollectionUtilities.singletonList(to));
        }
        catch (OperationInvalidException ex)
        {}
        return null;
    }

    public XRange getXRange(QNode from, QNode to)
    {
        return getXRange(from != null ? Collections.singletonList(from) : null,
                to != null ? Collections.singletonList(to) : null);
    }

    /**
     * Starts from the full range and narrows only the axes the nodes name; other axes stay whole.
     * from and to are parallel lists, and a null to reuses from. With a 3 x 4 matrix and from
     * holding item 1 of axis 0, the result is 1..1 on axis 0 and 0..3 on axis 1.
     */
    public XRange getXRange(List< ? extends QNode> from, List< ? extends QNode> to)
    {
        if (from == null) return null;
        if (to == null) to = from;
        XRange.Mutable result = getFullRange();
        for (int ct = 0; ct < from.size(); ct++)
        {
            QNode fn = from.get(ct);
            QNode tn = to.get(ct);

            if (fn == null) return null;
            if (tn == null) tn = fn;

            // Paired nodes must share a parent, else null.
            if (!fn.getParent().equals(tn.getParent())) return null;

            int axisOf = getAxisOf(fn.getCategory());
            if (axisOf < 0) throw new IllegalArgumentException("Node " + fn
                                                               + " is not in matrix");

            // The span runs from the first item under fn to the last item under tn, so a group
            // covers all its items.
            result.setRange(axisOf, fn.getFirstItem().getItemIndex(), tn.getLastItem().getItemIndex());
        }
        return result.immutableCopy();
    }

    /**
     * Axes that the name leaves out stay at index 0. An unknown name returns null, and a group is
     * placed at its first item.
     */
    public XCoordinate.Mutable parseCellName(String cellName)
    {
        XCoordinate.Mutable result = XCoordinate.cFactory.createMutable(getArity());
        result.setAllDimensions(0);
        Iterator< ? extends QInternalNode> names = NodeNameList.parse(cellName, this);
        while (names.hasNext())
        {
            CategoryNode node = (CategoryNode)names.next();
            if (node == null) return null;
            result.setDimensionValue(getAxisOf(node.getCategory()), node.getFirstItem().getItemIndex());
        }
        return result;
    }

    /**
     * Splits the pattern at its first unquoted "..". The first part narrows each named axis to the
     * span of that node's items, and the second part only moves the upper bound. With months Jan
     * to Dec at 0 to 11, "Jan..Mar" gives 0..2 on the month axis and full spans elsewhere.
     */
    public XRange.Mutable parseRange(String unquotedPattern)
    {
        int split = NameQuoter.unquotedIndexOf(unquotedPattern, ".."); //$NON-NLS-1$
        String firstPart, secondPart;
        if (split >= 0)
        {
            firstPart = unquotedPattern.substring(0, split).trim();
            secondPart = unquotedPattern.substring(split + 2).trim();
        }
        else
        {
            firstPart = unquotedPattern;
            secondPart = null;
        }

        XRange.Mutable result = getFullRange().mutableCopy();

        Iterator< ? extends QInternalNode> names = NodeNameList.parse(firstPart, this);
        while (names.hasNext())
        {
            CategoryNode node = (CategoryNode)names.next();
            if (node == null) return null;
            result.setRange(getAxisOf(node.getCategory()), node.getFirstItem().getItemIndex(),
                            node.getLastItem().getItemIndex());
        }

        if (secondPart != null)
        {
            names = NodeNameList.parse(secondPart, this);
            while (names.hasNext())
            {
                CategoryNode node = (CategoryNode)names.next();
                if (node == null) return null;
                // Only the maximum moves, to the last item of the node in the second part.
                result.setMax(getAxisOf(node.getCategory()), node.getLastItem().getItemIndex());
            }
        }

        return result;
    }

    public void visitCells(CellVisitor v)
    {
        dataspace.visitCells(v);
    }

    /**
     * Walks offsets 0 to the cell count minus one, returning the same scratch cell each time, so a
     * caller that keeps a cell must copy it.
     */
    private class CellIterator extends AbstractSubxIterator<Cell>
    {
        int ct = 0, end;
        Cell scratch;

        CellIterator(Cell scratch)
        {
            // Uses the cell count from the dataspace's size when it has one, else its length.
            end = dataspace.getSize() != null ? AbstractDataspace.cellCount(dataspace.getSize()) : dataspace.getLength();
            this.scratch = scratch;
        }

        public boolean hasNext()
        {
            if (ct < end)
                return true;
            else return false;
        }

        public Cell next()
        {
            return dataspace.getCell(ct++, scratch);
        }

        public void remove()
        {
            throw new RuntimeException("Can't remove on a cell iterator.");
        }

    }

    public SubxIterator<Cell> getCellIterator()
    {
        return getCellIterator(new Cell());
    }

    public SubxIterator<Cell> getCellIterator(Cell scratch)
    {
        // A dummy matrix has no cells and gives null, not an empty iterator.
        return dummy ? null : new CellIterator(scratch);
    }

    /**
     * Gets the summary formula error level.
     */
    public int getFormulaErrorLevel()
    {
        int value = 0;
        Iterator<Formula> formulaIterator = formulae.iterator();
        value = formulaErrorLevel(formulaIterator, value);

        return value;
    }

    /**
     * Levels are 0 for clean, 1 for a warning and 2 for an error. The result is the highest level
     * among the formulas, starting from the value passed in, so a caller can carry a level across
     * several lists.
     */
    public int formulaErrorLevel(Iterator<Formula> formulaIterator, int value)
    {
        while (formulaIterator.hasNext())
        {
            Formula formula = formulaIterator.next();
            int newValue = 0;

            if (formula.hasError())
                newValue = 2;
            else if (formula.hasWarning()) newValue = 1;

            if (value < newValue) value = newValue;
        }
        return value;
    }

    /**
     * Gets the category at a given axis.
     */
    public Category getCategoryAt(int axis)
    {
        return categories.get(axis);
    }

    // Eclipse notifications ------------------------------------------------------------
    public void updateFormulaeEclipses(Category category, int offset, int count)
    {
        // Each formula adjusts its references for count items at offset in the category.
        for (int ct = 0, end = formulae.size(); ct < end; ct++)
            formulae.get(ct).updateEclipsesForItemRange(category, offset, count);
    }

    public void addCellListener(CellListener listener)
    {
        addListener(listener);
    }
    public void removeCellListener(CellListener listener)
    {
        removeListener(listener);
    }

    /**
     * A renamed matrix changes the model's structure, so the structure notice and invalid-cell
     * reset follow.
     */
    protected void nameDidChange(String oldName)
    {
        super.nameDidChange(oldName);
        structureChanged();
    }

    /**
     * The target index is unknown here, so -1 goes in the permission context.
     */
    public boolean canMoveFormula(QFormula formula)
    {
        if (!dummy
            && cCanMoveFormula.checkPermission(
                    this,
                    new AnonymousPropertyChangeContext("index", Integer.class,
                            formulae.indexOf(formula), -1))) return true;
        return false;
    }

    /**
     * Both the move permission and a valid target index are required; index 0 has target -1 and is
     * refused.
     */
    public boolean canMoveFormulaUp(int idx)
    {
        if (!cCanMoveFormula.checkPermission(this, new AnonymousPropertyChangeContext("index",
                Integer.class, idx, idx - 1)) || assertFormulaInvariants(idx - 1) != null) return false;
        return true;
    }

    public void moveFormulaUp(int idx)
    {
        cCanMoveFormula.assertPermission(this, new AnonymousPropertyChangeContext("index",
                Integer.class, idx, idx - 1));

        String error = assertFormulaInvariants(idx - 1);
        if (error != null) throw new OperationInvalidException(error);

        _moveFormula(idx, idx - 1);
    }

    /**
     * Detects failure conditions for moving a formula.
     */
    public String assertFormulaInvariants(int newIndex)
    {
        // Valid indices are 0 to size - 1; anything else returns a formatted message.
        if (newIndex < 0 || newIndex >= formulae.size()) return Printf.format(
                Messages.getString("Table44"), new Object[] //$NON-NLS-1$
            {new Integer(newIndex)});

        return null;
    }

    public boolean canMoveFormulaDown(int idx)
    {
        if (!cCanMoveFormula.checkPermission(this, new AnonymousPropertyChangeContext("index",
                Integer.class, idx, idx + 1)) || assertFormulaInvariants(idx + 1) != null) return false;
        return true;
    }

    public void moveFormulaDown(int idx)
    {
        cCanMoveFormula.assertPermission(this, new AnonymousPropertyChangeContext("index",
                Integer.class, idx, idx + 1));
        String error = assertFormulaInvariants(idx + 1);
        if (error != null) throw new OperationInvalidException(error);

        _moveFormula(idx, idx + 1);
    }

    /**
     * Moves a formula with calculation stopped. It is unparsed at its old index and then taken out
     * and reinserted, so moving index 3 to 2 is remove(3) then add(2, f). After reparsing and
     * recalculating, the cached ranges are cleared. The audit's undo description swaps the two
     * indices.
     */
    private void _moveFormula(int idx, int newIdx)
    {
        Formula f = formulae.get(idx);

        model.stopCalculation();

        // Notify the listeners and drop the formula here so all symbols
        // associated with this formula can be cleaned up.
        LogicListener[] listeners = getListenerArray(LogicListener.class);
        for (LogicListener listener : listeners)
            listener.formulaWillMove(this, idx, newIdx);

        // Move the formula ---
        f.unparse();
        // With the formula removed, later indices shift down by one before the insertion at
        // newIdx.
        formulae.remove(idx);
        formulae.add(newIdx, f);
        SimpleAuditRecordChange.postAuditRecordChange(Printf.format(
                Messages.getString("Table145"), new Object[] //$NON-NLS-1$
            {
                new Integer(idx), new Integer(newIdx), getName()}), Printf.format(
                                                                                  Messages.getString("Table145"), new Object[] //$NON-NLS-1$
                                                                                  {
                                                                                  new Integer(newIdx),
                                                                                  new Integer(idx),
                                                                                  getName()}));

        // Reparse and recalculate the formula so the symbols can be
        // re-established in the new location.
        f.reparse();
        // Recalculated at once so its cells are computed from its new position in the list.
        f.recalculate();

        clearCalculationRanges();
        model.startCalculation();

        listeners = getListenerArray(LogicListener.class);
        for (LogicListener listener : listeners)
            listener.formulaDidMove(this, idx, newIdx);
    }

    public int getTotalFormulaCount()
    {
        return formulae.size();
    }

    /**
     * Counts the formulas that take part in calculation; getCalculationRanges includes only these.
     */
    public int getActiveFormulaCount()
    {
        int activeFormulaCount = 0;
        Iterator<Formula> it = formulae.iterator();
        while (it.hasNext())
        {
            Formula f = it.next();
            if (f.isActive()) activeFormulaCount++;
        }
        return activeFormulaCount;
    }

    /**
     * The cell must be an input cell and the permission must pass for that coordinate.
     */
    public boolean canSetCellValue(XCoordinate coordinate)
    {
        if (calculator(coordinate) == null && cCanSetCellValue.checkPermission(this, coordinate))
            return true;
        return false;
    }

    /**
     * Returns the first message any constraint in the cell's list gives for the value. Null means
     * no constraint objects or all accept it.
     */
    public String validateValue(XCoordinate coordinate, QValue v)
    {
        QInputCellConstraintList c = getCellValueConstraint(coordinate);

        if (c != null)
        {
            Iterator it = c.iterator();
            while (it.hasNext())
            {
                QInputCellConstraint c1 = (QInputCellConstraint)it.next();
                String msg = c1.validate(v);
                if (msg != null) return msg;
            }
        }
        return null;
    }

    public int getOffsetForCellAt(XCoordinate start)
    {
        return dataspace.getOffsetForCellAt(start);
    }

    /**
     * Each formula is recalculated, last to first.
     */
    public void invalidateAllFormulae()
    {
        // Invalidate all formulas, starting from the end
        for (int ct = formulae.size() - 1; ct >= 0; ct--)
            formulae.get(ct).recalculate();
    }

    /**
     * Expression ranges, from this or other matrices, that read cells of this matrix.
     * calculateDependants walks them to find the dependants of a cell.
     */
    protected transient ArrayList<FormulaRHSRange> rhsReferences = new ArrayList<FormulaRHSRange>();
    protected transient FormulaRHSRange[] rhsReferenceArray;

    /**
     * Any change drops the cached array, so the next getRHSReferenceArray rebuilds it.
     */
    public void addRHSReference(FormulaRHSRange range)
    {
        rhsReferences.add(range);
        rhsReferenceArray = null;
    }

    public void removeRHSReference(FormulaRHSRange range)
    {
        rhsReferences.remove(range);
        rhsReferenceArray = null;
    }

    /**
     * Rebuilt lazily after each add or remove, and shared between callers until the next change.
     */
    public FormulaRHSRange[] getRHSReferenceArray()
    {
        if (rhsReferences != null && rhsReferenceArray == null)
            rhsReferenceArray = rhsReferences.toArray(new FormulaRHSRange[rhsReferences.size()]);
        return rhsReferenceArray;
    }

    public Formula getFormulaAt(int index)
    {
        return formulae.get(index);
    }

    /**
     * Created on first use, so matrices without properties carry no store.
     */
    private XAnonymousPropertyStore getPropertyStore()
    {
        if (propertyStore == null) propertyStore = XAnonymousPropertyStore.cFactory.create();
        return propertyStore;
    }

    public <V extends Object>V get(XAnonymousProperty<V> key)
    {
        return key.getValueClass().cast(getPropertyStore().get(key));
    }

    /**
     * The old value is read before the write so listeners get both.
     */
    public <V extends Object>void set(XAnonymousProperty<V> key, V value)
    {
        V oldValue = get(key);
        getPropertyStore().set(key, value);
        notifyPropertyDidChange(this, key, oldValue, value);
    }

    public <V extends Object>void nodePropertyDidChange(CategoryNode source, XProperty<? super QNode, V> key, V oldValue, V newValue)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodePropertyDidChange(this, source, key, oldValue, newValue);
    }

    private <V extends Object>void notifyPropertyDidChange(IPropertyObject.Mutable source, XAnonymousProperty<V> key, V oldValue, V newValue)
    {
        IPropertyObject.Mutable.Listener[] listeners = getListenerArray(IPropertyObject.Mutable.Listener.class);
        for (IPropertyObject.Mutable.Listener listener : listeners)
            listener.propertyDidChange(this, key, oldValue, newValue);
    }

    /**
     * A cell without a store, or a null cell, gives null.
     */
    public <T extends Object>T getCellProperty(QCell iCell, XAnonymousProperty<T> key)
    {
        Cell cell = (Cell)iCell;

        if (cell != null)
        {
            CellPropertyStore propertyStore = cellProperties.get(cell);
            if (propertyStore != null) return propertyStore.get(key);
        }

        return null;
    }

    public CellPropertyStore getCellProperties(QInternalCell iCell)
    {
        if (iCell == null) return null;
        return cellProperties.get((Cell)iCell);
    }

    /**
     * A store is created for the cell only when the source actually has properties to copy.
     */
    public void copyAllPropertiesFrom(QCell icell, IHasProperties store)
    {
        if (store != null && store.hasProperties()) getPropertyStore(icell).copyAllPropertiesFrom(
                store);
    }

    /**
     * Writes the same value into every cell of every range, creating stores as needed, inside a
     * batch update. The reported old value is the one at the first cell of the first range, used
     * for all. An empty collection does nothing, not even the permission check.
     */
    public <T extends Object>void setCellProperty(Collection<? extends XRange> rangesiterable, XAnonymousProperty<T> key, T value)
    {
        if (rangesiterable.size() > 0)
        {
            cCanEditNotesDescriptors.assertPermission(this, null);

            T oldValue = getCellProperty(
                                       getCell(rangesiterable.iterator().next().iterator().next()), key);

            // The batch update limits listeners to one begin and one end notice around the
            // per-cell writes.
            beginBatchUpdate(true);
            for (XRange range : rangesiterable)
                for (XCoordinate location : range)
                {
                    Cell cell = getCell(location);
                    CellPropertyStore cellPropertyStore = getPropertyStore(cell);
                    cellPropertyStore.set(key, value);
                }

            // Listeners first hear that the ranges changed, then the property change with key, old
            // and new values.
            CellListener[] listeners = getListenerArray(CellListener.class);
            for (CellListener listener : listeners)
                listener.cellRangesChanged(this, rangesiterable);

            notifyCellRangesPropertyChanged(rangesiterable, key, oldValue, value);
            endBatchUpdate(true);
        }
    }

    private <T extends Object>void notifyCellRangesPropertyChanged(Collection<? extends XRange> ranges, XAnonymousProperty<T> key, T oldValue, T newValue)
    {
        CellListener[] listeners = getListenerArray(CellListener.class);
        for (CellListener listener : listeners)
            listener.cellRangesPropertyChanged(this, ranges, key, oldValue, newValue);
    }

    /**
     * Changes one cell and reports it as a one-cell range, then as a change to that cell.
     */
    public <T extends Object>void setCellProperty(QCell cell, XAnonymousProperty<T> key, T value)
    {
        cCanEditNotesDescriptors.assertPermission(this, null);

        CellPropertyStore cellPropertyStore = getPropertyStore(cell);
        T old = cellPropertyStore.get(key);
        cellPropertyStore.set(key, value);

        XCoordinate loc = cell.getLocation().immutableCopy();
        notifyCellRangesPropertyChanged(
                                        Collections.singleton(XRange.cFactory.createImmutable(loc, loc)),
                                        key, old, value);
        notifyCellPropertyChanged(cell, cellPropertyStore, key, old, value);
    }

    /**
     * The store is created and registered on first request, keyed by the cell passed in.
     */
    private CellPropertyStore getPropertyStore(QCell icell)
    {
        CellPropertyStore result = cellProperties.get(icell);
        if (result == null)
        {
            result = new CellPropertyStore(this);
            cellProperties.put(icell, result);
        }
        return result;
    }

    /**
     * Listeners get only a cellChanged for the cell's location.
     */
    public <T extends Object>void notifyCellPropertyChanged(QCell cell, CellPropertyStore source, XAnonymousProperty<T> key, T oldValue, T newValue)
    {
        XCoordinate coordinate = cell.getLocation();
        CellListener[] listeners = getListenerArray(CellListener.class);
        for (CellListener listener : listeners)
            listener.cellChanged(this, coordinate);
    }

    /**
     * The matrix-name permission is checked before the inherited naming rules.
     */
    protected void assertCanSetName(String suggestedName)
    {
        cCanSetMatrixName.assertPermission(this, suggestedName);
        super.assertCanSetName(suggestedName);
    }

    public boolean canSetName()
    {
        return cCanSetMatrixName.checkPermission(this, null);
    }

    /**
     * A permission refusal gives false instead of an exception. The inherited check decides
     * otherwise.
     */
    public boolean canSetName(String suggestion)
    {
        try
        {
            cCanSetMatrixName.assertPermission(this, suggestion);
            return super.canSetName(suggestion);
        }
        catch (PermissionException ex)
        {}
        return false;
    }

    /**
     * The rename is bracketed by the reparse of error formulas, except during a batch update.
     */
    public void _setName(String suggestedName)
    {
        if (model != null && !isInBatchUpdate()) model.willReparseErrorFormulae();
        super._setName(suggestedName);
        if (model != null && !isInBatchUpdate()) model.reparseErrorFormulae();

        // Drops the environment's cached "MatrixName" entry so the next lookup reads the new name.
        environment.flush("MatrixName");
    }

    /**
     * Returns null for the first formula and for one not in the list.
     */
    public Formula getPreviousFormula(QInternalFormula formula)
    {
        int idx = formulae.indexOf(formula);
        if (idx > 0)
            return formulae.get(idx - 1);
        else
            return null;
    }

    /**
     * Matches by name, ignoring case, and by item count, but never the category itself.
     * setXMLTagValue uses it to reuse an existing category when reading a table copy.
     */
    protected Category findLinkableCategory(Category cat)
    {
        String name = cat.getName();
        int itemCount = cat.getItemCount();
        Category cat2 = getCategoryNamed(name);
        if (cat2 != null && cat2 != cat && cat2.getItemCount() == itemCount)
            return cat2;
        else
            return null;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isDummy()
    {
        return dummy;
    }

    /**
     * Passed to the dataspace as is.
     */
    public void setDefaultValue(Value qValue)
    {
        dataspace.setDefaultValue(qValue);
    }

    public ICalculatorState getCalculatorState()
    {
        return calculatorState;
    }

    /**
     * The outgoing state is unbound before the new one is bound, so at most one state points at
     * this matrix.
     */
    public void setCalculatorState(ICalculatorState newCalculatorState)
    {
        if (calculatorState != null) calculatorState.setTable(null);
        calculatorState = newCalculatorState;
        if (calculatorState != null) calculatorState.setTable(this);
    }

    /**
     * Get the index in the model of this matrix
     */
    public int getTableIndex()
    {
        // Position in the model's getMatrices(true) list, or -1 if absent. It needs an attached
        // model.
        return model.getMatrices(true).indexOf(this);
    }

    /**
     * Nesting depth of batch updates, changed only through BatchUpdateChange so undo and redo
     * adjust it too.
     */
    protected int batchUpdateCount = 0;
    /**
     * True selects the plain Dataspace over the paginated compressed one for new matrices and for
     * clearAllInputCells.
     */
    public static final boolean cSuppressPaginatedDataspace = AccessController.doPrivileged(
            Priv.getBooleanSystemProperty("com.sytalin.engine.matrix.PaginatedDataspace.Suppress"));

    public boolean isInBatchUpdate()
    {
        if (batchUpdateCount > 0) return true;
        return false;
    }

    /**
     * Only the outermost call, at depth 0, notifies cell listeners and, when onlyCellUpdates is
     * false, prepares the reparse. For begin, begin, end, end, listeners hear batchUpdateWillBegin
     * once and batchUpdateDidEnd once.
     */
    public void beginBatchUpdate(boolean onlyCellUpdates)
    {
        if (batchUpdateCount == 0)
        {
            for (CellListener listener : getListenerArray(CellListener.class))
                listener.batchUpdateWillBegin(this);

            if (!onlyCellUpdates && getModel() != null) getModel().willReparseErrorFormulae();
        }

        // The depth rises through a posted change, so undoing the transaction lowers it again.
        new BatchUpdateChange(true).post();
    }

    /**
     * The depth drops first. Listeners and the reparse act only once it is back to 0, and the
     * onlyCellUpdates flag must match the one given to the outermost begin.
     */
    public void endBatchUpdate(boolean onlyCellUpdates)
    {
        new BatchUpdateChange(false).post();
        if (batchUpdateCount == 0)
        {
            if (!onlyCellUpdates && getModel() != null) getModel().reparseErrorFormulae();

            for (CellListener listener : getListenerArray(CellListener.class))
                listener.batchUpdateDidEnd(this, onlyCellUpdates);
        }
    }

    /**
     * Undoable step of the batch depth: add increments and remove decrements.
     */
    private final class BatchUpdateChange extends AddRemoveChange
    {
        private BatchUpdateChange(boolean addChange)
        {
            super(addChange);
        }

        protected void add()
        {
            batchUpdateCount++;
        }

        protected void remove()
        {
            batchUpdateCount--;
        }
    };

    /**
     * Brackets a formula's clearing of its cells in a batch update, closed by
     * formulaDidClearCells.
     */
    public void formulaWillClearCells(ExpressionContext formula)
    {
        beginBatchUpdate(true);
    }

    public void formulaDidClearCells(ExpressionContext formula)
    {
        endBatchUpdate(true);
    }

    /**
     * Scans the cells of the slice's sub-range and stops at the first one neither empty nor zero.
     * An empty sub-range gives true.
     */
    public boolean isSliceEmptyOrZero(XCoordinate slice)
    {
        boolean answer = true;

        Cell cellElement = new Cell();

        for (XCoordinate location : getSubRange(slice))
        {
            getCell(location, cellElement);
            if (cellElement.isEmptyOrZero() == false)
            {
                answer = false;
                break;
            }
        }

        return answer;
    }

    public AbstractDataspace dataspace()
    {
        return dataspace;
    }

    public Expression parseExpression(String expressionSource)
    {
        return parseExpression(null, expressionSource);
    }

    public Expression parseExpression(String sliceDescriptor, String expressionSource)
    {
        return parseExpression(sliceDescriptor, expressionSource, true, false);
    }

    /**
     * Builds a new expression bound to this matrix. The shorter overloads use no slice, list
     * braces on and flag expansion off.
     */
    public Expression parseExpression(
            String sliceDescriptor, String expressionSource,
            boolean supportListCurlBraces,
            boolean expandFlags)
    {
        return new Expression(this,
                sliceDescriptor, expressionSource,
                supportListCurlBraces, expandFlags);
    }

    /**
     * Parses the expression's text with its included tables spelled out, again over the whole
     * matrix.
     */
    public Expression reparseExpression(QInternalExpression expression)
    {
        String source = ((Expression)expression).getExpressionStringWithIncludedTables();
        return parseExpression(source);
    }

    /**
     * A slice coordinate names items on some axes; per getNodeCoordinate, Integer.MIN_VALUE on an
     * axis names no item.
     */
    public XRange getSubRange(XCoordinate slice)
    {
        return getFullRange().getSubRange(slice, slice);
    }

    /**
     * Collects the dataspace offsets of the slice's cells into a list that refers to this matrix.
     * A dummy gives null.
     */
    public ValueList getValues(XCoordinate location)
    {
        if (dummy) return null;
        XRange range = getSubRange(location);
        RangeValueList values = RangeValueList.createRangeValueList(this, (int)range.getVolume());

        for (XCoordinate coordinate : range)
            values.addOffset(getOffsetForCellAt(coordinate));

        return values;
    }

    /**
     * Resets the coordinate to this matrix's arity with every axis open (Integer.MIN_VALUE), then
     * fixes the axes of the given nodes at their first items. For arity 3 and an item at index 4
     * on axis 2, the result is (MIN_VALUE, MIN_VALUE, 4).
     */
    public void fillInCoordinate(XCoordinate.Mutable coordinate, Collection< ? extends QNode> items)
    {
        coordinate.setArity(getArity());
        coordinate.setAllDimensions(Integer.MIN_VALUE);

        Iterator< ? extends QNode> iterator = items.iterator();
        while (iterator.hasNext())
        {
            Item item = ((CategoryNode)iterator.next()).getFirstItem();
            int axis = getAxisOf(item.getCategory());
            // Nodes of categories outside this matrix are ignored.
            if (axis >= 0) coordinate.setDimensionValue(axis, item.getItemIndex());
        }
    }

    /**
     * Only a calculated cell has predecessors; an input cell gives an empty list.
     */
    public List<MatrixRange> calculatePredecessors(XCoordinate location)
    {
        List<MatrixRange> list = new ArrayList<MatrixRange>();
        Formula formula = calculator(location);
        if (formula != null) formula.gatherPredecessors(location, list);
        return list;
    }

    /**
     * Asks each reference reading this matrix which cells depend on the location. Ranges of more
     * than one cell are kept. A single cell is kept only when its matrix's calculator there is the
     * referencing expression's own context, meaning that expression actually computes it.
     */
    public List<MatrixRange> calculateDependants(XCoordinate location)
    {
        List<MatrixRange> list = new ArrayList<MatrixRange>();
        if (rhsReferences != null)
        {
            Iterator<FormulaRHSRange> iterator = rhsReferences.iterator();
            while (iterator.hasNext())
            {
                FormulaRHSRange reference = iterator.next();
                XRange range = reference.calculateDependants(location);
                Matrix table = reference.getContext().getMatrix();
                if (range == null)
                    continue;
                else if (range.getVolume() > 1
                         || table.calculator(range.getMinCoordinate()) == reference.getExpressionContext())
                {
                    MatrixRange tr = new MatrixRange(table, range.immutableCopy());
                    list.add(tr);
                }
            }
        }

        return list;
    }

    /**
     * Child of the model's environment while attached.
     */
    public Environment getEnvironment()
    {
        return environment;
    }

    public ValueList getEnvironmentVariable(String name)
    {
        // Interned so that == with the literal compares the text. "MatrixName" is the only
        // variable answered, and other names give null.
        name = name.intern();

        if (name == "MatrixName")
            return ValueListFactory.instance().createSingletonValueList(
                    ValueFactory.instance().createStringValue(getName()));
        else
            return null;
    }

    /**
     * Relays an item descriptor change to StructureListeners; the descriptor methods that follow
     * relay additions, removals and renames the same way.
     */
    public void notifyItemDescriptorValueChanged(Item item, String name)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemDescriptorValueChanged(this, item, name);
    }

    public void notifyDescriptorAdded(Category category, String descriptor)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemDescriptorAdded(this, category, descriptor);
    }

    public void notifyDescriptorWillRemove(Category category, String descriptor)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemDescriptorWillRemove(this, category, descriptor);
    }

    public void notifyDescriptorRenamed(Category category, String oldName, String newName)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemDescriptorRenamed(this, category, oldName, newName);
    }

    /**
     * Error expressions that may clear their error on a reparse. removeFormula keeps this set in
     * step through a posted change.
     */
    protected transient HashSet<ErrorExpression> reparsables = new HashSet<ErrorExpression>();
    /**
     * Both passes work on a copy, because clearing an error can remove the expression from the
     * set.
     */
    public void willReparseErrorFormulae()
    {
        // Copy the list so you can safely modify the original list as part of the reparse.
        for (ErrorExpression element : new ArrayList<ErrorExpression>(reparsables))
            element.willAttemptToClearError();
    }

    public void reparseErrorFormulae()
    {
        // Copy the list so you can safely modify the original list as part of the reparse.
        for (ErrorExpression element : new ArrayList<ErrorExpression>(reparsables))
            element.attemptToClearError();
    }

    /**
     * The set ignores duplicates, so adding twice keeps one entry.
     */
    public void addReparsable(ErrorExpression expression)
    {
        reparsables.add(expression);
    }

    public void removeReparsable(ErrorExpression expression)
    {
        reparsables.remove(expression);
    }

    /**
     * Fills one item per axis for the coordinate, reusing ret when its length equals the arity and
     * allocating otherwise. Indices must be real items; Integer.MIN_VALUE is not handled here.
     */
    public QInternalItem[] getCellItems(XCoordinate coordinate, QInternalItem[] ret)
    {
        if (ret == null || ret.length != getArity()) ret = new Item[getArity()];
        for (int ct = 0; ct < ret.length; ct++)
        {
            Category category = getCategoryAt(ct);
            ret[ct] = category.getItemAt(coordinate.getDimensionValue(ct));
        }
        return ret;
    }

    /**
     * The index must be a valid formula position as well as permitted.
     */
    public boolean canEditFormula(int index)
    {
        return cCanChangeFormula.checkPermission(this, IntegerCache.get(index))
               && assertFormulaInvariants(index) == null;
    }

    /**
     * True when any expression range reads this matrix.
     */
    public boolean hasReferences()
    {
        if (rhsReferences != null && rhsReferences.size() > 0) return true;
        return false;
    }

    /**
     * Formulas are unparsed for shutdown before listeners hear tableDeactivated.
     */
    public void deactivate()
    {
        unparseFormulae(true);
        MatrixListener[] listeners = getListenerArray(MatrixListener.class);
        for (MatrixListener listener : listeners)
            listener.tableDeactivated(this);
    }

    public String toString()
    {
        return "Table: " + getName();
    }

    /**
     * A one-cell range gives the cell's name; a larger one gives "min..max", such as
     * East:Jan..West:Mar.
     */
    public String getRangeName(XRange range)
    {
        if (range.getVolume() == 1)
            return getCellName(range.getMinCoordinate());
        else
        {
            StringBuffer sb = new StringBuffer();
            sb.append(getCellName(range.getMinCoordinate()));
            sb.append(".."); //$NON-NLS-1$
            sb.append(getCellName(range.getMaxCoordinate()));
            return sb.toString();
        }
    }

    public void categoryItemNumberFormatDidChange(Category category)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.categoryItemNumberFormatDidChange(this, category);
    }

    /**
     * Node-level listeners hear of the move first, with parent indices. Expression and structure
     * listeners then get the same move in item indices.
     */
    public void nodesWillMove(CategoryParent fromParent, int parentIndex, CategoryParent toParent, int toParentIndex, int count, int firstItemIndex, int destinationItemIndex, int itemCount)
    {
        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodesWillMove(this, fromParent, parentIndex, toParent, toParentIndex,
                                   count);

        ExpressionListener[] expressionListeners = getListenerArray(ExpressionListener.class);
        for (ExpressionListener listener : expressionListeners)
            listener.preItemsWillMove(this, fromParent.getCategory(), firstItemIndex,
                                      destinationItemIndex, itemCount);

        listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemsWillMove(this, fromParent.getCategory(), firstItemIndex, destinationItemIndex, itemCount);
    }

    /**
     * Moves itemCount items from firstItemIndex to destinationItemIndex on one axis. The moved
     * block is A and the displaced items are B. Before moving, it records which parts of A and B
     * were calculated under the old formulas. After the move and the listeners, cells that were
     * calculated but land on input positions are emptied, and input cells landing on calculated
     * positions are saved and emptied, with their values restored on undo.
     */
    public void nodesDidMove(final CategoryParent fromParent, final int parentIndex, final CategoryParent toParent, final int toParentIndex, final int count, final int firstItemIndex, final int destinationItemIndex, final int itemCount)
    {
        final int axis = getAxisOf(fromParent.getCategory());
        // The old calculated regions, copied before the move changes them.
        List<XRange> calculatedRanges = CollectionUtilities.createArrayList(getCalculationRanges().getRegions());

        // Collect the calculated parts of the moved items
        XRange.Mutable aRange = getFullRange().mutableCopy();
        // A covers the moved items: moving 2 items from index 5 gives 5..6 on the axis, full span
        // elsewhere.
        aRange.setRange(axis, firstItemIndex, firstItemIndex + itemCount - 1);

        List<XRange> aCalculated = CollectionUtilities.createArrayList(calculatedRanges.size());
        for (XRange range : calculatedRanges)
        {
            XRange intersection = aRange.intersectionRange(range);
            if (intersection != null) aCalculated.add(intersection);
        }

        // Calculate the ranges not covered by the calculation ranges.
        final List<XRange> aNotCalculated = aRange.subtract(calculatedRanges);

        // Determine the range of the items displaced by the move.
        final XRange.Mutable bRange = getFullRange().mutableCopy();
        // B covers the items pushed aside. Moving 2 items from 5 to 1 gives B = 1..4; moving 2
        // from 1 to 4 gives B = 3..5.
        if (destinationItemIndex < firstItemIndex)
            bRange.setRange(axis, destinationItemIndex, firstItemIndex - 1);
        else
            bRange.setRange(axis, firstItemIndex + itemCount, destinationItemIndex
                                                              + itemCount - 1);

        // Collect the calculated parts of the displaced items
        List<XRange> bCalculated = CollectionUtilities.createArrayList(calculatedRanges.size());
        for (XRange range : calculatedRanges)
        {
            XRange intersection = bRange.intersectionRange(range);
            if (intersection != null) bCalculated.add(intersection);
        }

        // Calculate the ranges not covered by the calculation ranges.
        final List<XRange> bNotCalculated = bRange.subtract(calculatedRanges);

        // The whole affected span, from the lower of the two indices to the higher plus itemCount
        // - 1: 1..6 when moving 2 items from 5 to 1.
        final XRange.Mutable full = getFullRange().mutableCopy();
        full.setRange(axis, Math.min(destinationItemIndex, firstItemIndex),
                      Math.max(destinationItemIndex, firstItemIndex) + itemCount - 1);

        // If the table isn't a dummy, move the data now
        dirtyRange(full, null);
        // The data move is undoable, and undo moves the items back with the two indices swapped.
        if (!dummy)
            new Change()
            {
                public void redo()
                {
                    dataspace.moveItems(axis, itemCount, firstItemIndex, destinationItemIndex);
                }

                public void undo()
                {
                    dataspace.moveItems(axis, itemCount, destinationItemIndex,
                                        firstItemIndex);
                }
            }.post();

        // Structure notice and range reset come before the listeners, which may change formulas;
        // the new regions are read only after them.
        structureChanged();
        clearCalculationRanges();

        StructureListener[] listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.itemsDidMove(this, fromParent.getCategory(), firstItemIndex, destinationItemIndex,
                                  itemCount);

        listeners = getListenerArray(StructureListener.class);
        for (StructureListener listener : listeners)
            listener.nodesDidMove(this, fromParent, parentIndex, toParent, toParentIndex,
                                  count);

        // Without any calculated cells among A or B before the move, there is nothing to clear or
        // save.
        if (aCalculated.size() > 0 || bCalculated.size() > 0)
        {
            // Calculated regions after the move and after listeners have had their say.
            calculatedRanges = CollectionUtilities.createArrayList(getCalculationRanges().getRegions());
            final List<XRange> clearRanges = CollectionUtilities.createArrayList();
            final List<XRange> saveRanges = CollectionUtilities.createArrayList();

            // Index offset of the moved items
            final int aDelta = destinationItemIndex - firstItemIndex;
            // A shifts by destinationItemIndex - firstItemIndex, -4 for a move from 5 to 1. Its
            // formerly calculated parts that now fall outside every calculated region are to be
            // emptied.
            for (XRange range : aCalculated)
            {
                XRange.Mutable mutable = range.mutableCopy();
                mutable.offset(axis, aDelta);
                clearRanges.addAll(mutable.subtract(calculatedRanges));
            }

            // Parts of A that held input but now fall inside calculated regions are saved before
            // being emptied.
            for (XRange range : aNotCalculated)
            {
                XRange.Mutable mutable = range.mutableCopy();
                mutable.offset(axis, aDelta);
                for (XRange calcRange : calculatedRanges)
                {
                    XRange intersection = mutable.intersectionRange(calcRange);
                    if (intersection != null) saveRanges.add(intersection);
                }
            }

            // Index offset of the displaced items
            final int bDelta = (firstItemIndex < destinationItemIndex ? -1 : 1) * itemCount;
            // B shifts the other way by itemCount: +2 when 2 items move from 5 to 1, and -2 when
            // they move from 1 to 4.
            for (XRange range : bCalculated)
            {
                XRange.Mutable mutable = range.mutableCopy();
                mutable.offset(axis, bDelta);
                clearRanges.addAll(mutable.subtract(calculatedRanges));
            }

            for (XRange range : bNotCalculated)
            {
                XRange.Mutable mutable = range.mutableCopy();
                mutable.offset(axis, bDelta);
                for (XRange calcRange : calculatedRanges)
                {
                    XRange intersection = mutable.intersectionRange(calcRange);
                    if (intersection != null) saveRanges.add(intersection);
                }
            }

            // Posted as a StubChange whose redo dirties and empties the cells.
            if (clearRanges.size() > 0)
                new StubChange()
                {
                    public void redo()
                    {
                        for (XRange range : clearRanges)
                        {
                            dirtyRange(range, null);
                            for (XCoordinate location : range)
                                setCalculatedCellValue(location, ValueFactory.cEmptyValue);
                        }
                    }
                }.post();

            // Values are collected in the order saveRanges and their cells iterate, and undo
            // restores them in that same order.
            if (saveRanges.size() > 0)
            {
                int size = 0;
                for (XRange range : saveRanges)
                    size += range.getVolume();

                // One scratch cell reads every saved value.
                final Cell cell = new Cell();
                final ValueList values = ValueListFactory.instance().createValueList(size);
                for (XRange range : saveRanges)
                {
                    for (XCoordinate location : range)
                        values.addValue(getCell(location, cell).getValue());
                }

                new StubChange()
                {
                    public void redo()
                    {
                        for (XRange range : saveRanges)
                        {
                            dirtyRange(range, null);
                            for (XCoordinate location : range)
                                setCalculatedCellValue(location, ValueFactory.cEmptyValue);
                        }
                    }

                    // Restores the saved input values in collection order, using ct as a running
                    // index into values.
                    public void undo()
                    {
                        int ct = 0;
                        for (XRange range : saveRanges)
                        {
                            dirtyRange(range, null);
                            for (XCoordinate location : range)
                                setCalculatedCellValue(location, values.get(ct++));
                        }
                    }
                }.post();
            }
        }
    }

    /**
     * The matrix implies itself and any NodeRange or Cell that belongs to it; anything else, or
     * null, does not.
     */
    public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other)
    {
        if (other == null)
            return false;
        else if (this.equals(other))
            return true;
        else if (other instanceof NodeRange)
        {
            return this.equals(((NodeRange)other).getMatrix());
        }
        else if (other instanceof Cell)
        {
            return this.equals(((Cell)other).getMatrix());
        }
        else
            return false;
    }

    /**
     * Cache of the regions each active formula calculates, keyed to that formula. Null means it is
     * rebuilt on the next request.
     */
    transient XRTree<Formula> calculationRanges = null;

    /**
     * Clearing is a posted change, so undo and redo also leave it empty. The invalid-cell count is
     * dropped too, since constraints may apply to a different set of input cells.
     */
    private void clearCalculationRanges()
    {
        new NotifyChange()
        {
            protected void change()
            {
                calculationRanges = null;
            }
        }.post();

        // The invalid-cell count is dropped whenever the ranges are, because the set of input
        // cells may have changed.
        clearInvalidCellsCache();
    }

    /** Get the calculated regions with cached storage and creation **/
    public XRTree<Formula> getCalculationRanges()
    {
        // Rebuilt from active formulas in list order and frozen as an immutable tree.
        if (calculationRanges == null)
        {
            XRTree.Mutable<Formula> rangeTree = XRTree.cFactory.create();
            for (Formula formula : formulae)
                if (formula.isActive())
                    for (XRange range : formula.getCalculatedRanges())
                        rangeTree.add(range, formula);
            calculationRanges = rangeTree.immutablize();
        }

        return calculationRanges;
    }

    /**
     * Empties every calculated cell, with calculation stopped unless on the calculation thread and
     * restarted in finally.
     */
    public void clearAllCalculatedValues()
    {
        if (getModel() != null) getModel().stopCalculationIfNotCalculationThread();
        try
        {
            for (XRange range : getCalculationRanges().getRegions())
                for (XCoordinate location : range)
                    setCalculatedCellValue(location, ValueFactory.cEmptyValue);
        }
        finally
        {
            if (getModel() != null) getModel().startCalculationIfNotCalculationThread();
        }
    }

    /**
     * Each formula is told that the function is gone.
     */
    public void functionDidUnregister(IFunction function)
    {
        for (Formula formula : formulae)
            formula.functionDidUnregister(function);
    }

    /**
     * Replaces the whole dataspace with a fresh empty one sized from the categories. The swap is a
     * ValueChange, so undo brings back the old dataspace object with all its values. Listeners
     * hear that the full range of input cells changed.
     */
    public void clearAllInputCells()
    {
        if (dummy) return;
        if (getModel() != null) getModel().stopCalculationIfNotCalculationThread();
        try
        {
            // The same plain or paginated choice as the constructor.
            AbstractDataspace newDataspace;
            if (cSuppressPaginatedDataspace)
                newDataspace = new Dataspace(getSize(true));
            else
                newDataspace = new PaginatedCompressedDataspace(getSize(true));

            newDataspace.setTable(this);

            // Set the dataspace into a value change
            new ValueChange<AbstractDataspace>(dataspace, newDataspace)
            {

                protected void set(AbstractDataspace value)
                {
                    dataspace = value;
                }

            }.post();

            // Reported as a change to input cells over the full range.
            inputCellsChanged(Collections.singleton(getFullRange()));

        }
        finally
        {
            if (getModel() != null) getModel().startCalculationIfNotCalculationThread();
        }
    }

    // Constraints --------------------------------------------
    public int getConstraintRangeCount()
    {
        // Needs constraints, so it requires a non-dummy matrix.
        return constraints.getRangeCount();
    }

    /**
     * The distinct input constraint lists set on ranges of the matrix; none for a dummy matrix.
     */
    public List<QInputCellConstraintList> getConstraints()
    {
        List<QInputCellConstraintList> result = new ArrayList<QInputCellConstraintList>();
        for (int ct = 0, end = dummy ? 0 : constraints.getRangeCount(); ct < end; ct++)
        {
            QInputCellConstraintList list = constraints.getRange(ct).getConstraints();
            // Lists are compared by equality, kept in order of first appearance and skipped when
            // null.
            if (list != null && !result.contains(list)) result.add(list);
        }
        return result;
    }

    /**
     * A dummy has no constraints and gives null; the range overload may throw
     * MultipleValueException.
     */
    public QInputCellConstraintList getCellValueConstraint(XCoordinate coordinate)
    {
        return dummy ? null : constraints.getCellValueConstraint(coordinate);
    }

    public QInputCellConstraintList getCellValueConstraint(XRange range) throws MultipleValueException
    {
        return dummy ? null : constraints.getCellValueConstraint(range);
    }

    /**
     * Dummies ignore the call. Otherwise the permission is checked, the constraint is stored, the
     * invalid-cell count is dropped and listeners get the new constraint for the range.
     */
    public void setCellValueConstraint(QInputCellConstraintList constraint, XRange range)
    {
        if (!dummy)
        {
            cCanSetInputConstraints.assertPermission(this, null);
            constraints.setConstraint(constraint, range);
            clearInvalidCellsCache();

            CellListener[] listeners = getListenerArray(CellListener.class);
            for (CellListener listener : listeners)
                listener.cellConstraintChanged(this, range, constraint);
        }
    }

    public List<XRange> getRangesFor(QInputCellConstraint c1)
    {
        return constraints.getRanges(c1);
    }

    /**
     * The constraint list is looked up once, at the first range's minimum corner, and reported for
     * every range the constraint covers.
     */
    public void constraintChanged(QInputCellConstraint constraint)
    {
        QInputCellConstraintList constraintList = null;
        clearInvalidCellsCache();
        List<XRange> ranges = constraints.getRanges(constraint);
        for (XRange range : ranges)
        {
            if (constraintList == null)
                constraintList = constraints.getCellValueConstraint(range.getMinCoordinate());

            CellListener[] listeners = getListenerArray(CellListener.class);
            for (CellListener listener : listeners)
                listener.cellConstraintChanged(this, range, constraintList);
        }
    }

    // A simple cache for the invalid cell count.
    private volatile int invalidCellCount = -1;
    /**
     * -1 means the count is not computed. A dummy keeps its 0. The reset is a posted change, made
     * with calculation paused unless on the calculation thread.
     */
    private void clearInvalidCellsCache()
    {
        if (dummy) return;
        if (getModel() != null) getModel().stopCalculationIfNotCalculationThread();
        new NotifyChange()
        {
            protected void change()
            {
                invalidCellCount = -1;
            }
        }.post();
        if (getModel() != null) getModel().startCalculationIfNotCalculationThread();
    }

    /**
     * Counts invalid cells only when no count is cached; otherwise it keeps the cached one.
     */
    public void calculateInvalidCells()
    {
        if (invalidCellCount == -1)
            this.invalidCellCount = constraints.countInvalidCells();
    }

    /**
     * -1 until calculateInvalidCells has run since the last reset; 0 for a dummy.
     */
    public int getInvalidCellCount()
    {
        return invalidCellCount;
    }

    /**
     * Copies the matrix inside a clone context, with calculation stopped on the source model. The
     * copy is detached, gets a new UUID and namespace, cloned categories, data, cell properties
     * and constraints. Its formulas are rebuilt from their text, and all caches are reset.
     */
    public Matrix clone()
    {
        XCloneContext.cInstance.begin();
        try
        {
            if (model != null) model.stopCalculation();

            Matrix result = (Matrix)XCloneContext.cInstance.clone(this, super.clone());

            // The copy starts detached; attaching it goes through _setModel.
            result.model = null;

            result.uuid = UUID.randomUUID().toString();
            // A namespace built for the copy, so its rename callback reports the copy.
            result.namespace = result.createNamespace();
            result.categories = ChangeList.create(categories.size());

            // Categories are cloned through the clone context. The copy has no model, so they are
            // registered but not attached to tables.
            for (Category cat : categories)
                result.addToCategories((Category)XCloneContext.cInstance.clone(cat), true);

            if (!dummy) result.dataspace = dataspace.clone();
            result.reparsables = new HashSet<ErrorExpression>();
            result.formulae = ChangeList.create();
            // Formulas are rebuilt from their text, bound to the copy and left unparsed.
            for (Formula formula : formulae)
                result.formulae.add(new Formula(result, formula.getStringRepresentation()));

            if (!dummy)
            {
                Cell scratch = new Cell();
                result.cellProperties = new CellHashtable<CellPropertyStore>();
                // Each cell-property store is cloned and re-keyed to the same offset in the copy.
                for (Cell old : cellProperties.keys())
                {
                    scratch.reset(result, old.getOffset());
                    result.cellProperties.put(scratch, cellProperties.get(old).clone());
                }

                // The cloned constraint set is bound to the copy rather than to the original.
                result.constraints = constraints.clone();
                result.constraints.setMatrix(result);
            }

            // A fresh environment; it gets its parent when the copy joins a model.
            result.environment = new Environment(result);
            result.calculatorState = null;
            result.propertyStore = (propertyStore != null ? propertyStore.clone() : null);
            result.calculationRanges = null;
            result.batchUpdateCount = 0;
            result.iterationOrder = null;
            result.notificationQueue = null;
            result.rhsReferenceArray = null;
            result.rhsReferences = new ArrayList<FormulaRHSRange>();

            return result;
        }
        finally
        {
            if (model != null) model.startCalculation();
            XCloneContext.cInstance.end();
        }
    }

    // Counts of the number of formulae in error or warnings
    public int getFormulaErrorCount()
    {
        // These counts run over every formula, active or not.
        int count = 0;
        for (Formula formula : formulae)
            if (formula.hasError()) count++;
        return count;
    }

    public int getFormulaWarningCount()
    {
        int count = 0;
        for (Formula formula : formulae)
            if (formula.hasWarning()) count++;
        return count;
    }

    /**
     * Dirties the range with no source formula.
     */
    public void dirty(XRange range)
    {
        dirtyRange(range, null);
    }

    // Check every matrix creation grant
    public void ensureGrants(Model model)
    {
        // Every matrix-creation grant is ensured in the current session for this matrix, and then
        // each category ensures its own.
        for (IGrantFactory<QModel, QMatrix> g : cMatrixCreationGrants)
            CurrentSession.ensureGranted(g, model, this);
        for (QInternalCategory c : this.getCategories())
            c.ensureGrants(model);
    }

    /**
     * The timeline the matrix's time categories follow; null when it has none.
     */
    private TimelineConfiguration timelineConfiguration;

    /**
     * Whether a timeline change is restructuring this matrix; see _timelineWillModify.
     */
    private transient boolean timelineModifying = false;

    /**
     * Null when the matrix follows no timeline.
     */
    public TimelineConfiguration getTimelineConfiguration()
    {
        return timelineConfiguration;
    }

    /**
     * Posts the change, so undo links the matrix back to its former timeline; property listeners
     * hear of it under QInternalMatrix.timelineConfiguration.
     */
    public void setTimelineConfiguration(TimelineConfiguration configuration)
    {
        // Setting the same configuration object again does nothing. Otherwise the change is
        // posted. The setter updates the field and notifies property listeners with the previous
        // and new configuration, whether it runs on redo or undo.
        if (configuration == timelineConfiguration) return;
        ValueChange.post(timelineConfiguration, configuration, value -> {
            TimelineConfiguration old = timelineConfiguration;
            timelineConfiguration = value;
            for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
                listener.propertyDidChange(this, QInternalMatrix.timelineConfiguration, old, value);
        });
    }

    /**
     * A detached matrix may always configure a timeline; attached, it needs the
     * configure-timelines grant.
     */
    public boolean canConfigureTimeline()
    {
        return getModel() == null || CurrentSession.hasGrant(SytalinEngineGrants.cConfigureTimelines.create(getModel(), this));
    }

    /**
     * A timeline change is about to rebuild the time categories: its edits go into one batch
     * update, so error formulae are reparsed and cell listeners told once, at _timelineDidModify.
     */
    public void _timelineWillModify()
    {
        // Idempotent: repeated calls open only one batch update. It is a full batch update, not
        // cells only, so error formulas are reparsed when it ends.
        if (!timelineModifying)
        {
            timelineModifying = true;
            beginBatchUpdate(false);
        }
    }

    public void _timelineDidModify()
    {
        // Closes the batch only if _timelineWillModify opened one.
        if (timelineModifying)
        {
            timelineModifying = false;
            endBatchUpdate(false);
        }
    }

    /**
     * Each call builds a new virtualizer from the current timeline and sizes. One kept across
     * structural changes keeps the old axes and steps.
     */
    public Virtualizer getVirtualizer()
    {
        return new Virtualizer();
    }

    /**
     * Maps cells between the matrix and its virtual space, in which the nested time categories of
     * its timeline make one time axis: the inmost time axis counts across all of them (month 14
     * of a timeline of years and months is February of the second year) and the outer time axes
     * hold 0. A cell of the matrix is its own devirtualized form, so devirtualizing is safe on
     * either kind; without two nested time categories both mappings leave cells as they are.
     */
    public class Virtualizer
    {
        /**
         * The axes of the time categories, outermost first, and the step of each in the count.
         */
        private final int[] timeAxes;
        /**
         * steps[i] is how many inmost-time cells one item of timeAxes[i] spans.
         */
        private final int[] steps;

        /**
         * Collects the matrix axes of the timeline's configurations that are included as
         * categories and present in this matrix, outermost first. Steps are then built from the
         * inmost outward. With 5 years on axis 0 and 12 months on axis 2, timeAxes is [0, 2] and
         * steps is [12, 1].
         */
        private Virtualizer()
        {
            List<Integer> axes = new ArrayList<Integer>();
            if (timelineConfiguration != null)
                for (TimeCategoryConfiguration<?> config : timelineConfiguration.getConfigurations())
                    if (config.isIncludedAsCategory() && config.getCache() != null && getAxisOf(config.getCache()) >= 0)
                        axes.add(getAxisOf(config.getCache()));
            timeAxes = new int[axes.size()];
            steps = new int[axes.size()];
            // The inmost axis has step 1, and each outer step is the previous step times the size
            // of the axis just inside it.
            for (int ct = axes.size() - 1, step = 1; ct >= 0; ct--)
            {
                timeAxes[ct] = axes.get(ct);
                steps[ct] = step;
                step *= getSize().getDimensionValue(timeAxes[ct]);
            }
        }

        /**
         * The axis of the inmost time category, or -1 when the matrix has no timeline.
         */
        public int getInmostAxis()
        {
            // Returns -1 when no time axis was found.
            return timeAxes.length == 0 ? -1 : timeAxes[timeAxes.length - 1];
        }

        private boolean isNesting()
        {
            return timeAxes.length > 1;
        }

        /**
         * Sums index times step over the time axes, so year 1, month 1 gives 1 x 12 + 1 x 1 = 13,
         * the fourteenth month counting from 1.
         */
        private int count(XCoordinate coordinate)
        {
            int count = 0;
            for (int ct = 0; ct < timeAxes.length; ct++)
                count += coordinate.getDimensionValue(timeAxes[ct]) * steps[ct];
            return count;
        }

        /**
         * Nested: divides by each step, outermost first, keeping the remainder, so 13 becomes year
         * 1, month 1. Flat: the inmost axis takes the whole count and the outer axes 0, so 13
         * becomes year 0, month 13.
         */
        private void setCount(XCoordinate.Mutable coordinate, int count, boolean nested)
        {
            for (int ct = 0; ct < timeAxes.length; ct++)
            {
                int value = nested ? count / steps[ct] : (ct == timeAxes.length - 1 ? count : 0);
                // The remainder goes on to the next, finer axis.
                if (nested) count %= steps[ct];
                coordinate.setDimensionValue(timeAxes[ct], value);
            }
        }

        /**
         * Maps (1, x, 1) with years on axis 0 and months on axis 2 to (0, x, 13).
         */
        public XCoordinate virtualize(XCoordinate coordinate)
        {
            if (!isNesting()) return coordinate;
            XCoordinate.Mutable result = coordinate.mutableCopy();
            setCount(result, count(coordinate), false);
            return result;
        }

        /**
         * The virtual range from the virtual corners of the range: exact for a range that covers
         * whole inner time categories, else it holds some cells more.
         */
        public XRange virtualize(XRange range)
        {
            if (!isNesting()) return range;
            return XRange.cFactory.createMutable(virtualize(range.getMinCoordinate()), virtualize(range.getMaxCoordinate()));
        }

        /**
         * Turns (0, x, 13) back into (1, x, 1). A matrix cell has the same count either way, so it
         * maps to itself.
         */
        public XCoordinate devirtualize(XCoordinate coordinate)
        {
            if (!isNesting()) return coordinate;
            XCoordinate.Mutable result = coordinate.mutableCopy();
            setCount(result, count(coordinate), true);
            return result;
        }

        /**
         * The ranges of the matrix that make up the virtual range, each within one item of every
         * outer time category.
         */
        public List<XRange> devirtualize(XRange range)
        {
            // Splits a virtual range into matrix ranges that never cross an inner boundary. With
            // 12 months, virtual months 10..14 become year 0 months 10..11 and year 1 months 0..2.
            int inmost = getInmostAxis();
            int inmostSize = inmost < 0 ? 0 : getSize().getDimensionValue(inmost);
            // A range whose inmost maximum fits in the inmost axis is already a matrix range and
            // is returned whole.
            if (!isNesting() || range.getMax(inmost) < inmostSize)
                return Collections.singletonList(range);

            List<XRange> result = new ArrayList<XRange>();
            XRange.Mutable outer = range.mutableCopy();
            outer.setRange(inmost, 0, 0);
            // Iterates every combination of the other axes with the inmost axis fixed at 0, and
            // each corner's count is the base of its run.
            for (XCoordinate corner : outer)
            {
                int base = count(corner);
                for (int from = base + range.getMin(inmost), to = base + range.getMax(inmost); from <= to;)
                {
                    // Ends the piece at the last count before the next multiple of the inmost
                    // size: from 10 with size 12, end is min(to, 11).
                    int end = Math.min(to, (from / inmostSize + 1) * inmostSize - 1);
                    XRange.Mutable piece = range.mutableCopy();
                    XCoordinate.Mutable at = corner.mutableCopy();
                    setCount(at, from, true);
                    // Outer time axes are pinned to the single item that this piece's start count
                    // falls in.
                    for (int ct = 0; ct < timeAxes.length - 1; ct++)
                        piece.setRange(timeAxes[ct], at.getDimensionValue(timeAxes[ct]), at.getDimensionValue(timeAxes[ct]));
                    piece.setRange(inmost, from % inmostSize, end % inmostSize);
                    result.add(piece);
                    from = end + 1;
                }
            }
            return result;
        }

        /**
         * The size of the virtual space: the inmost time axis holds the cells of all the time
         * axes, the outer ones one each, so it has as many cells as the matrix.
         */
        public XCoordinate getVirtualSize()
        {
            // Outer time axes shrink to 1 and the inmost grows to steps[0] x size of the
            // outermost: 12 x 5 = 60 for 5 years of 12 months, so the cell count is unchanged.
            if (!isNesting()) return getSize();
            XCoordinate.Mutable size = getSize().mutableCopy();
            for (int ct = 0; ct < timeAxes.length - 1; ct++)
                size.setDimensionValue(timeAxes[ct], 1);
            size.setDimensionValue(getInmostAxis(), steps[0] * getSize().getDimensionValue(timeAxes[0]));
            return size;
        }
    }

    /**
     * Parses an expression over the whole matrix whose term evaluates to a list of values.
     */
    public Expression parseListExpression(String expressionSource)
    {
        // Parses over the whole matrix like parseExpression, then asks for a value list as the
        // result type.
        Expression expression = parseExpression(expressionSource);
        expression.setDesiredType(FunctionParameterType.cValueList);
        return expression;
    }

    /**
     * The namespace computes the minimal name of the node at the given level and quoting style.
     */
    public String getMinimalName(CategoryNode categoryNode, int level, QuotingStyle quotingStyle)
    {
        return namespace.getMinimalName(categoryNode, quotingStyle, level);
    }
}
