package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QMutatorContract;
import com.sytalin.engine.iapi.Validated;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Category Item Generator for generating a list of category items from the 
 * unique non-blank cell values in the cell ranges.<br>
 * <br>
 * A Cell range category item generator can be configured as follows :
 * <li>Sorted (the generated items appear in sorted order)
 * <li>Unsorted (the generated items are appended to the category without ordering)
 * <li>Writable (Users can add, remove and rename items. Items that no longer
 * appear in the cell ranges are kept.)
 * <li>Not writable (Items that no longer appear in the cell ranges are removed.)
 * <p>The generator listens to the underlying cell range objects and rebuilds the category children
 * as and when the corresponding ranges change.
 * <p>If two cell ranges overlap with each other, the cell values are generated only once. (No duplicates)
 * <p>Note that if the generator is not writable, the existing items cannot be 
 * renamed (i.e canRenameNode(QNode) returns false).
 *
 */
public class CellRangeCategoryItemGenerator extends AbstractXMLable implements QCellRangeCategoryItemGenerator {
    
    /**
     * The Factory for CellRangeCategoryItemGenerator.
     * @see CellRangeCategoryItemGenerator
     * @see QCellRangeCategoryItemGenerator.Factory
     *
     */
    public static class Factory extends GenericFactory<ICategoryStructureAdvisor> implements QCellRangeCategoryItemGenerator.Factory {
        
        public Factory() {
            super(CellRangeCategoryItemGenerator.class);
        }
    
        /**
         * @see com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator.Factory#create()
         */
        public QCellRangeCategoryItemGenerator create() {
            return new CellRangeCategoryItemGenerator();
        }

        /**
         * @see com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator.Factory#create(QNodeRange, boolean, boolean)
         */
        public QCellRangeCategoryItemGenerator create(QNodeRange range, boolean isWritable, boolean sorted) {
            // A single range is wrapped in an immutable one-element list.
            return create(Collections.singletonList(range), isWritable, sorted);
        }

        /**
         * @see com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator.Factory#create(Collection, boolean, boolean)
         */
        public QCellRangeCategoryItemGenerator create(Collection<QNodeRange> ranges, boolean isWritable, boolean sorted) {
            return new CellRangeCategoryItemGenerator(ranges, isWritable, sorted);
        }     
    }
    
   /*
     * comparator used when sorting item objects by name
     */
    private class ItemComparator implements Comparator<QItem> {
        boolean ascending;
        
        ItemComparator(boolean ascending) {
            this.ascending = ascending;
        }
        
        public int compare(QItem o1, QItem o2) {
            // Names are compared with String.compareTo, which is case-sensitive. sort() always
            // passes ascending.
            if (ascending)
                return o1.getName().compareTo(o2.getName());
            else
                return o2.getName().compareTo(o1.getName());
        }
        
        public boolean equals(Object obj) {
            return false;  // Not needed. only compare() is used...
        }
    }
	
	/**
	 * This is the name of the placeholder item used when a generator that is not writable finds no
	 * values.
	 */
	private final static String cNoMatch = Messages.getString("CellRangeCategoryItemGenerator_NoItemsLabel");
	
    
    // Listeners used to monitor changes to the cell ranges and their matrices.
    private QNodeRange.Listener rangeListener;
    private QMatrix.CellListener cellListener;
    
    /*
     * Called after deserialization or cloning, or from the constructor, to
     * initialize the listener.
     */
    protected void createListeners() {
        // These listeners are anonymous inner classes bound to this instance's fields. That is why
        // a clone needs its own.
        rangeListener = new QNodeRange.ListenerAdapter() {
            public void rangeDidInvalidate(QNodeRange sender) {
                updateValidation();

            }

            public void rangeSizeDidChange(QNodeRange sender) {
                // The update is posted to run after the current change completes, not from inside
                // the notification.
                new AfterChange() {
                    public void after() {
                        dirty = true;
                        updateCells();
                    }
                }.post();
            }
        };

        cellListener = new QMatrix.CellListenerAdapter() {
            private int batch = 0;

            // The counter tracks nested batches. It is clamped at zero so an unmatched end cannot
            // make it negative. A deferred update runs only when the outermost batch ends.
            public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly) {
                batch--;
                if (batch <= 0) {
                    batch = 0;
                    if (dirty && !updating)
                        updateCells();
                }
            }

            public void batchUpdateWillBegin(QMatrix sender) {
                batch++;
            }

            public void cellChanged(QMatrix sender, XCoordinate location) {
                if (isValid) {
                    for (XRange range : getXRanges()) {
                        if (range.contains(location)) {
                            dirty = true;
                            if (batch <= 0) {
                                updateCells();
                            }
                        }
                    }
                }
            }

            public void cellRangesChanged (QMatrix sender, Collection<? extends XRange> ranges) {
                if (isValid) {
                    // check all ranges for changes, only if the ranges which
                    // overlap were actually modified...
                    for (XRange changedRange : ranges) {
                        for (XRange range : getXRanges()) {
                            if (range.overlaps(changedRange)) {
                                dirty = true;
                                if (batch <= 0) {
                                    updateCells();
                                }
                                // This loop should not continue, the updateCells should not be called twice.
                                return;
                            }
                        }
                    }                    
                }
            }
        };
    }
    
    private Collection<QNodeRange> cellRanges;
    // if the category item generator can create items in the category.
    private boolean writable = true;
    // Whether the items have to be generated in sorted order
    private boolean sorted = true;
    // Dirty flag, indicates if the cells have changed since the last
    // update of the cells.
    private transient boolean dirty = false;
    // Is this object Valid (has at least one live cell range)
    private transient boolean isValid = true;
    // Monitors if a sort or update operation is currently in progress.
    private transient boolean updating = false;
    // Contains the set of unique values generated by this category item generator.
    private Set<String> uniqueCellValues;
    // Category which owns this item generator.
    private QInternalCategory category;
    
    /**
     * Default constructor.
     *
     */
    public CellRangeCategoryItemGenerator() {
        //Needed for XMLables, so that the listener exists after the
        //reading process.
        createListeners();
    }

    /**
     * Constructs a category item generator out of the ranges <code>range</code>
     * @param range the cell ranges used to generate the items
     * @param writable if <code>true</code>, the user can create new items, else
     * the user cannot create new items.
     * @param sort if <code>true</code> the items in the category are sorted
     */
    public CellRangeCategoryItemGenerator(Collection<QNodeRange> range, boolean writable, boolean sort) {

        // The collection is kept as passed, not copied. A list built by the single-range factory
        // method is an immutable singleton list.
        cellRanges = range;
        this.writable = writable;
        this.sorted = sort;
        // Listeners are built after the fields are set. They read the dirty, isValid and updating
        // fields of this instance.
        createListeners();
    }

    /**
     * The generator of the ranges given as validated texts (those that do not name a range are
     * left out), sorted unless the sort mode is cell order.
     */
    public CellRangeCategoryItemGenerator(List<Validated.NodeRange> ranges, boolean writable, SortMode sortMode) {
        this(ranges.stream().filter(Validated::isValid).map(Validated::get).collect(Collectors.toList()),
                writable, sortMode != SortMode.CELL_ORDER);
    }

    /**
     * Install the Category Item Generator into <code>newCategory</code>
     * @param newCategory the object in which the generator is to be installed.
     * @throws OperationInvalidException If the category already contains a group as one of its children.<br> 
     * If one of the live cell ranges is contained in a matrix which is already
     * used by the category.<br>
     * Note that it is possible for the category to have matrices which are
     * not used by any of the cell ranges in it.
     * @see com.sytalin.engine.api.ICategoryStructureAdvisor#install(QCategory)
     */
    public void install(final QCategory newCategory) {
        // The category is checked before anything changes. A failure throws, leaving the generator
        // uninstalled.
        String errorMsg = checkCategory(newCategory);
        if (errorMsg != null) {
            throw new OperationInvalidException(Printf.format(Messages.getString("CellRangeCategoryItemGenerator_ErrorMsg"), new Object[] { newCategory, errorMsg }));
        }

        // The category must be assigned before sort() and the item scan below, since both read it.
        new ValueChange<QCategory>(category, newCategory) {
            @Override
            protected void set(QCategory value) {
                category = (QInternalCategory) value;
            }
        }.post();
        
        if (sorted) {
            sort();
        }
        
        // we might have children, compute the unique set of values.
        uniqueCellValues = new HashSet<String>(CollectionUtilities.convertToList(category.getItems(), new Converter<QItem, String>() {

                public String convert(QItem value) {
                    return value.getName();
                }
            }));

        // Forcing dirty makes the final updateCells do work. If no range is alive, isValid is
        // false and that call does nothing.
        dirty = true;
        isValid = checkRanges();
        if (isValid) {
            installListeners();
        }

        updateCells();
    }

    /*
     * install listeners on the ranges and the corresponding
     * QMatrix
     */
    private void installListeners() {
        for (QNodeRange cellRange : cellRanges) {
            // Dead ranges get no listeners. uninstall still posts removals for every range,
            // skipping a null matrix.
            if (cellRange.isAlive()) {
                new ListenerChange(cellRange, rangeListener, true).post();
                new ListenerChange(cellRange.getMatrix(), cellListener, true).post();
            }
        }
    }

    /*
     * checks if this generator can be installed in <code>category</code>
     */
    private String checkCategory(QCategory category) {

        // First, we cannot install any category item generator in a category with
        // groups.

        for (QNode node : category.getChildren()) {
            // Any child that is not an Item, such as a group, blocks installation. The first
            // failing rule's message is returned, and null means the category is acceptable.
            if (!(node instanceof Item)) {
                return Messages.getString("CellRangeCategoryItemGenerator_NoGroupsMsg");
            }
        }

        // Second we cannot install a generator in a category which
        // contains the matrix we are reading the cells from.
        for (QNodeRange range : cellRanges) {

            // Only live ranges are checked. A dead range whose matrix is in the category does not
            // block installation. canAddToMatrix applies the same rule to a single matrix.
            if (range.isAlive() && category.getMatrices().contains(range.getMatrix())) {
                return Messages.getString("CellRangeCategoryItemGenerator_BadMatrixMsg");
            }
        }

        return null;

    }

    /*
     * Returns true if at least one of the cell ranges is alive,
     * false otherwise.
     */
    private boolean checkRanges() {
        // An empty range collection counts as invalid.
        boolean valid = false;
        for (QNodeRange range : cellRanges) {
            if (range.isAlive()) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /*
     * Checks the ranges, updates the valid flag and updates the cells.
     */
    private void updateValidation() {
        // just force an update and dirty the cells
        dirty = true;
        boolean valid = checkRanges();
        // updateCells does nothing once isValid is false, so on losing the last live range the
        // update has to be requested first.
        if (isValid && !valid) {

            // update the cells while still valid, then
            // mark the generator invalid.
            updateCells();

            setValid(valid);
        } else {
            // make the valid flag consistent first,
            // then update the cells
            setValid(valid);
            updateCells();
        }
    }

    /*
     * Posts a change of the isValid flag if it differs from <code>valid</code>.
     */
    private void setValid(final boolean valid) {
        if (isValid != valid) {
            new ValueChange<Boolean>(isValid, valid) {
                @Override
                protected void set(Boolean value) {
                    isValid = value;
                }
            }.post();
        }
    }

    /**
     * Sort the items in the underlying category.
     */
    private void sort() {
        //flag that we are in a sort operation so that this
        //is not rejected.
        updating = true;
        IProgressManager manager = ThreadProgressManager.getCurrent();
        if (category.getModel() != null)
            category.getModel().stopCalculation();
        try {
            manager.update(Messages.getString("CellRangeCategoryItemGenerator_SortProgressMsg"));
            manager.update(0.0);

            // populate the nodes array
            List<QItem> nodes = new ArrayList<QItem>(category.getItems());

            // sort it
            QuickSort.sort(nodes, new ItemComparator(true));
            // update model
            applySortChanges(0, nodes, manager);
        } finally {
            updating = false;
            if (category.getModel() != null)
                category.getModel().startCalculation();
        }
    }

    /**
     * Applies the set of sorting changes to the category that owns this Item generator.
     */
    private boolean applySortChanges(int start, List<QItem> nodes, IProgressManager manager) {
        boolean changed = false;
        // Progress starts at about 9% rather than zero. Example: 100 children give a total of
        // 110.0, so done starts at 10 and reaches 110, that is 1.0, after 100 steps.
        double total = category.getChildCount() * 1.1;
        int done = (int) total - category.getChildCount();
        manager.update(done / total);
        manager.update(Messages.getString("CellRangeCategoryItemGenerator_MovingProgressMsg"));
        for (int ct = 0; ct < nodes.size(); ct++) {
            int index = start + ct;
            // A node is moved only when it is not already at its target index. The result reports
            // whether any move happened.
            if (category.getChildAt(index) != nodes.get(ct)) {
                category.moveNode(nodes.get(ct), index);
                changed = true;
            }
            done++;
            manager.update(done / total);
        }

        return changed;
    }

    /**
     * Removes the category item generator from the category.
     * 
     * @param category the category used for uninstall operation
     */
    public void uninstall(QCategory category) {
        // Uninstall from all ranges.

        for (QNodeRange cellRange : cellRanges) {
            new ListenerChange(cellRange, rangeListener, false).post();
            if (cellRange.getMatrix() != null) {
                new ListenerChange(cellRange.getMatrix(), cellListener, false).post();
            }
        }
    }

    /**
     * Updates the category items that it owns.
     */
    protected void updateCells() {
        // This only schedules the work. _updateCells runs later under the model's mutator lock and
        // reads the state as it is then.
        if (isValid && dirty) {
            // Wait for the lock on the model before updating the category.
            QMutatorContract.cInstance.invokeLaterWithMutatorLock(category.getModel(), new Runnable() {

                public void run() {
                    _updateCells();
                }
            });
        }
    }

    /**
     * Inner method that updates the cells. It is called with the lock on the model
     * held by the current thread.
     */
    private synchronized void _updateCells() {

        // Current children.
        Set<String> orphans = new HashSet<String>(CollectionUtilities.convertToList(category.getItems(), new Converter<QItem, String>() {
            public String convert(QItem value) {
                return value.getName();
            }
        }));

        if (sorted) {
            uniqueCellValues = new TreeSet<String>();
        } else {
            uniqueCellValues = new LinkedHashSet<String>();
        }

        for (QNodeRange range : cellRanges) {
            if (!range.isAlive()) {
                continue;
            }
            for (QCell cell : range.getCellIterator()) {

                if (!cell.getValue().isEmpty()) {

                    // Only whitespace-only strings are skipped. The untrimmed text becomes the
                    // item name, so " a" and "a" give two different items.
                    String val = cell.getValue().getStringRepresentation();
                    if (val.trim().length() > 0) {
                        // Every non-blank value is taken, whether it is a number or not.
                        if (!cell.getValue().isNumber() || true) {
                            uniqueCellValues.add(val);

                            // keep track of the orphans...
                            orphans.remove(val);
                        }
                    }
                }
            }
        }

        // A generator that is not writable and finds no values keeps a single placeholder item.
        // Removing it from the orphans stops the next step from deleting that placeholder.
        if (uniqueCellValues.size() == 0 && !writable) {
            uniqueCellValues.add(cNoMatch);

            // keep track of the orphans...
            orphans.remove(cNoMatch);
        }

        //
        // Generate an ordered collection of unique values
        final Set<String> newValues;
        // newValues starts as a copy of every found value. Names already used by items are then
        // taken out, leaving only the items to create. When sorted, it is a TreeSet, so
        // insertItems sees the names in ascending order.
        if (sorted) {
            newValues = new TreeSet<String>(uniqueCellValues);
        } else {
            newValues = new LinkedHashSet<String>(uniqueCellValues);

        }

        //Remove all the items from the <code>newValues</code> set that are already present in the
        // category.
        for (QItem item : category.getItems()) {
            if (uniqueCellValues.contains(item.getName())) {
                newValues.remove(item.getName());
            }
        }

        // prevent re-entrant calls... And is used to query the canX methods.
        updating = true;
        try {


            if (category.getModel() != null) {
                category.getModel().stopCalculation();
            }
            
            if (newValues.size() > 0) {
                insertItems(newValues);
            }

            // A generator that is not writable drops the items whose
            // names no longer appear in the cells.
            if (orphans.size() > 0 && !writable) {

                removeItems(orphans);

            }

            if (category.getModel() != null) {
                category.getModel().startCalculation();
                category.getModel().waitForCalculationToComplete();
            }

        } finally {
            updating = false;
        }
        // This is reached only if the update did not throw. After a failure, dirty stays true, so
        // the next update runs again.
        dirty = false;

    }

    /**
     * The live cellRanges configured as source of items for this generator,
     * represented as coordinate ranges.
     * @return the list of coordinate ranges used by this category item generator.
     */
    private List<XRange> getXRanges() {
        // Dead ranges are left out. A new list is built on every call.
        List<XRange> ranges = CollectionUtilities.createArrayList(cellRanges.size());
        for (QNodeRange cellRange : cellRanges) {
            if (cellRange.isAlive()) {
                ranges.add(cellRange.getCoordinateRange());
            }
        }

        return ranges;
    }

    /**
     * Inserts the set of items specified in <code>values</code>
     * @param values the names of the items to be inserted into the underlying category.
     */
    private void insertItems(Set<String> values) {

        // if we do not have to order them, just add them all once.
        if (!sorted) {
            // add the set of new items
            List<QInternalItem> items = CollectionUtilities.createArrayList(values.size());

            for (String name : values) {
                // Names the category rejects are dropped without notice. All accepted items are
                // appended in one call at the end.
                QInternalItem item = QInternalItem.cFactory.create();
                if (category.isLegalNameForChild(name)) {
                    item.setName(name);
                    items.add(item);
                }
            }

            category.addChildNodes(category.getItemCount(), items);
        }

        // else insert them one by one at their sorted position
        else {
            // index is not reset between names. Because the names come in ascending order, each
            // search resumes after the previous insertion point.
            int index = 0;

            for (String name : values) {
                if (category.isLegalNameForChild(name)) {

                    // insert the node in the correct position 
                    if (index < category.getItemCount()) {

                        QItem item = category.getItemAt(index);
                        // Existing items that compare equal to or below the name are skipped. This
                        // uses the same String.compareTo order as the TreeSet, so each name lands
                        // after all smaller names.
                        while (item.getName().compareTo(name) <= 0) {
                            index++;
                            if (index >= category.getItemCount()) {
                                break;
                            }
                            item = category.getItemAt(index);
                        }
                    }

                    // add the node
                    ((QInternalItem) category.createChildItems(index++, 1).get(0)).forceName(name);
                }
            }
        }
    }

    /**
     * Removes the items whose names are in <code>values</code> from the underlying category.
     * @param values set of item names to be removed.
     */
    private void removeItems(Set<String> values) {
        // remove all extra items, batching as much as possible
        int start = -1, end = -1;
        for (int ptr = 0; ptr < category.getItemCount(); ptr++) {

            String name = category.getItemAt(ptr).getName();
            if (values.contains(name)) {
                if (start < 0) {
                    start = ptr;
                    end = ptr;
                } else {
                    end = ptr;
                }
            } else if (start >= 0) {
                // A contiguous run of matching items is removed in one call.
                int count = end - start + 1;
                category.removeChildNodes(start, count);
                // Removal shifts the following items left, so ptr steps back by the removed count.
                // Example: items A B C D with {B, C} to remove. At ptr 3 (D), two items are
                // removed and ptr becomes 1. The loop then moves it to 2, which is D's new index.
                ptr -= count;

                start = -1;
            }
        }

        // remove all trailing items
        if (start >= 0) {
            int count = end - start + 1;
            category.removeChildNodes(start, count);
        }
    }

    /**
     * Returns the list of ranges used by this category item generator
     * @return a copy of the cellRanges.
     */
    public List<QNodeRange> getRanges() {
        // Callers get a copy, so changing the returned list does not change the ranges used.
        return new ArrayList<QNodeRange>(cellRanges);
    }

    public List<Validated.NodeRange> getValidatedRanges() {
        return cellRanges.stream().map(Validated.NodeRange::new).collect(Collectors.toList());
    }

    public SortMode getSortMode() {
        return sorted ? SortMode.ALPHABETICAL : SortMode.CELL_ORDER;
    }

    /**
     * @return if the items are sorted in this category item generator
     */
    public boolean isSorted() {
        return sorted;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean canAddChildNodes(QParentNode parent, int offset, int count) {
        // A generator that is not writable refuses user edits, but its own updates pass while
        // updating is set.
        if (!writable && !updating) {
            return false;
        } else
            return true;
    }

    public boolean canRemoveChildNodes(QParentNode parent, int offset, int count) {
        if (!writable && !updating) {
            return false;
        } else {
            return true;
        }
    }

    public boolean canGroupChildNodes(QParentNode parent, int offset, int count) {
        // Sorted generators never allow grouping, even during an update.
        return !sorted;
    }

    public boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent, int count) {
        // Sorted categories refuse moves except the generator's own sort and inserts.
        if (sorted && !updating) {
            return false;
        }
        return true;
    }

    public boolean canUngroupChildNodes(QGroup group) {
        return !sorted;
    }

    public boolean canRenameNode(QNode node) {
        if (!writable && !updating) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @see com.sytalin.engine.api.ICategoryStructureAdvisor#isLegalName(QNode, String)
     */
    public boolean isLegalName(QNode node, String name) {
        return true;

    }
    
    public CellRangeCategoryItemGenerator clone() {
        try {
            CellRangeCategoryItemGenerator clone = (CellRangeCategoryItemGenerator)super.clone();
            // Without this call, the clone would share listeners that update the original's flags.
            clone.createListeners();
            clone.updating = false;
            clone.dirty = false;
            // The clone belongs to no category until it is installed.
            clone.category = null;

            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * xml persistence (de-serialization)
     */

    private static final XMLTag sRangesTag = XMLTagFactory.createListTag("ranges", XMLObjectTag.createGlobalObjectTag("range", QNodeRange.cFactory), ArrayList.class);
    private static final XMLTag sWritableTag = XMLTagFactory.createBooleanTag("writable", true);

    private static final XMLTag sSortedTag = XMLTagFactory.createBooleanTag("sorted", false);

    public List<XMLTag> getXMLTags() {

        List<XMLTag> tags = super.getXMLTags();
        tags.add(sWritableTag);
        tags.add(sSortedTag);
        tags.add(sRangesTag);

        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sWritableTag) {
            return writable;
        } else if (tag == sSortedTag) {
            return sorted;
        } else if (tag == sRangesTag) {
            return cellRanges;
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sWritableTag) {
            writable = ((Boolean) value).booleanValue();
        } else if (tag == sSortedTag) {
            sorted = ((Boolean) value).booleanValue();
        } else if (tag == sRangesTag) {
            cellRanges = (List<QNodeRange>) value;

            // Listeners and validity are set only once the whole read completes, and only when
            // some range is alive. isValid is assigned directly here, not through setValid.
            XMLContext.getCurrentContext().addCompletionListener(new IXMLCompletionListener() {

                public void readDidComplete(Object key) {
                    if (checkRanges()) {
                        installListeners();
                        isValid = true;
                        updateCells();
                    }
                }

            });
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    /*
     * Returns false if one of the live cell ranges reads its cells
     * from <code>matrix</code>.
     */
    public boolean canAddToMatrix(QMatrix matrix) {

        // we cannot use a generator in a matrix
        // we are reading the cells from.
        for (QNodeRange range : cellRanges) {

            if (range.isAlive() && matrix.equals(range.getMatrix())) {
                return false;
            }
        }

        return true;

    }
}
