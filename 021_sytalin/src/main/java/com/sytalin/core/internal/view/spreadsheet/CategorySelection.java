/*
 * Represents a selection of one whole category of a projection's matrix, not of cells or nodes. It
 * holds the projection and that category, and is valid only while the matrix still reports an axis
 * for the category. Copy posts a ClipboardCategory under the category-selection clipboard key.
 * Paste reads that entry back, adds its category to the matrix and moves it after this one. Cell
 * and node queries answer with constants, while property, adaptable-interface and XProperty calls
 * forward to the category or to the projection's format for it. The category alone is persisted
 * through one XML tag.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.iapi.actionable.QCanCreateItems;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.internal.clipboard.ClipboardCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.RangeExpansionPolicy;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Abstract: instances come from XPropertyObjectGenerator through Factory, and any call the
 * generated object routes to unknownMethod throws.
 */
public abstract class CategorySelection extends SummarizableSelection implements QCanCreateItems, QInternalProjectionCategory, IGenericPropertyStore.Mutable<QInternalProjectionCategory> {

    public static class Factory implements QInternalProjectionCategory.Factory {
        /**
         * The view must be an AbstractProjection or the cast throws; setup runs right after
         * generation, so the returned selection already holds both fields.
         */
        public CategorySelection create (QProjection view, QCategory category) {
            CategorySelection selection = XPropertyObjectGenerator.cInstance.createPropertyObject(
                    CategorySelection.class);
            selection.setup ((AbstractProjection) view, category);
            return selection;
        }

        /**
         * Passes nulls, so projection and category stay null; most methods here dereference
         * projection, so such an instance must be filled in before use.
         */
        public QInternalProjectionCategory create () {
            return create (null, null);
        }

        public String getLabel () {
            return Messages.getString("CategorySelection_CategorySelectionFactoryLabel"); //$NON-NLS-1$
        }

        public boolean created (Object object) {
            return object instanceof QInternalProjectionCategory;
        }

        public Class<QInternalProjectionCategory> getProducedType () {
            return QInternalProjectionCategory.class;
        }
    }

    /**
     * Used by paste, while createCategory and internalDelete build their results through
     * QInternalProjectionCategory.cFactory instead.
     */
    public static Factory cFactory = new Factory ();

    private void setup (AbstractProjection view, QCategory category) {
        projection = view;
        this.category = (QInternalCategory) category;
    }

    /**
     * Always false, even when getIsValid is false.
     */
    public boolean isSelectionEmpty () {
        return false;
    }
    
    
    public QInternalCategory getCategory () {
        return category;
    }

    /**
     * Compares by reference, not equals.
     */
    public boolean isTargetCategory (QInternalCategory category) {
        if (this.category == category)
            return true;
        else
            return false;
    }

    /**
     * Pasting needs a valid selection and a category-selection entry on the application clipboard;
     * paste checks this before doing anything.
     */
    public boolean canPasteClipboardContents () {
        if (getIsValid () &&
            ApplicationClipboard.instance ().isTypeAvailable (ProjectionSelection.cClipboardCategorySelection))
            return true;
        else
            return false;
    }
    
    /**
     * Paste permission is the same test as creating a category: valid selection and a matrix that
     * can add one.
     */
    public boolean hasPastePermission() {
        return canCreateCategory();
    }

    /**
     * Always pastes in linking mode.
     */
    public CategorySelection internalPaste (QModelDocument targetModel) {
        return paste (targetModel, true);
    }

    public CategorySelection paste (QModelDocument targetModel, boolean forLinking) {

        // When the paste is not possible, nothing changes and this selection itself is returned.
        if (canPasteClipboardContents ()) {

            // Every change below is grouped into one compound audit record named after this
            // selection; endRecord sits in finally so the record is closed even if a step throws.
            CompoundAuditRecord record = CompoundAuditRecord.beginCompoundRecord (
                    Printf.format (Messages.getString("CategorySelection1"), new Object[] { //$NON-NLS-1$
                            getStringRepresentation () }));

            try {
                ApplicationClipboard applicationClipboard = ApplicationClipboard.instance ();
                ClipboardCategory selectionData = null;

                selectionData =
                    applicationClipboard.get (ProjectionSelection.cClipboardCategorySelection);

                QInternalCategory selectedCategory = getCategory ();
                // First asks the clipboard data for the category in the requested mode; if the
                // matrix already holds that category, it asks again with linking off, so the same
                // category object is not added twice.
                QInternalCategory newCategory = selectionData.getCategory (targetModel, forLinking);
                if (projection.getMatrix ().getCategories ().contains (newCategory)) {
                    newCategory = selectionData.getCategory (targetModel, false);
                }

                // The category is added before it is moved, and it is placed directly after the
                // selected category.
                projection.getMatrix ().addCategory (newCategory);
                projection.moveCategoryAfterCategory (newCategory, selectedCategory);

                // The result is a new selection on the pasted category, not this one.
                return cFactory.create (projection, newCategory);
            }
            finally {
                record.endRecord ();
                
            }
        }
        else {
            return this;
        }
    }

    public boolean canPasteLink (QModelDocument targetModel) {

        // This calls canPaste, not canPasteClipboardContents as paste does.
        if (canPaste ()) {
            ApplicationClipboard appCb = ApplicationClipboard.instance ();
            ClipboardCategory selectionData =
                appCb.get (ProjectionSelection.cClipboardCategorySelection);
            // A link is allowed only when the clipboard category, fetched for linking, already
            // belongs to at least one matrix. The first of those matrices must share this matrix's
            // model, and this matrix must accept the link.
            QInternalCategory cat = selectionData.getCategory (targetModel, true);
            if (cat.getMatrices ().size () > 0 &&
                ((QInternalMatrix) cat.getMatrices ().get (0)).getModel () == projection.getMatrix ().getModel () &&
                projection.getMatrix ().canLinkCategory (cat))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public boolean canCreateCategory () {

        if (getIsValid () && projection.getMatrix ().canAddCategory ())
            return true;
        else
            return false;
    }

    public QInternalProjectionCategory createCategory () {
        return createCategory (true);
    }

    /**
     * The inside flag is passed straight to projection.createCategory; the no-argument form uses
     * true. When creation is not allowed it beeps and returns null, so callers must handle null.
     */
    public QInternalProjectionCategory createCategory (boolean inside) {

        if (canCreateCategory ()) {
            QInternalCategory newCategory = projection.createCategory (category, inside);
            return QInternalProjectionCategory.cFactory.create (projection, newCategory);
        }
        else {
            Toolkit.getDefaultToolkit ().beep ();
            return null;
        }
    }

    public void postDataToApplicationClipboard (ApplicationClipboard clipboard,
                                                ApplicationClipboardOwner owner) {
        // Posted under the same key that canPasteClipboardContents and paste look for.
        ClipboardCategory clipboardData = new ClipboardCategory (this);
        clipboard.post (ProjectionSelection.cClipboardCategorySelection, clipboardData, owner);
    }
    
    
    /**
     * This node query, like isSelectionDescendent, containsNode and the cell queries below,
     * answers false for every input.
     */
    public boolean isTargetNode (QAxisNode<? extends QNode> node) {
        return false;
    }

    public boolean containsNode (QAxisNode<? extends QNode> node) {
        return false;
    }

    public boolean isSelectionDescendent (QAxisNode<? extends QNode> node) {
        return false;
    }

    public boolean isTargetCell (int row, int column) {
        return false;
    }

    public boolean contains (int row, int column) {
        return false;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Internals
    //

    protected boolean _canDelete () {
        // Deletion permission is left wholly to the matrix.
        return projection.getMatrix ().canRemoveCategory (category);
    }


    protected QInternalProjectionRange internalDelete () {
        // The projection returns a neighbouring category after deleting; the selection moves to
        // it, or becomes an empty range when the result is null.
        QInternalCategory adjacentCategory = projection.deleteCategory (category);

        if (adjacentCategory != null)
            return QInternalProjectionCategory.cFactory.create (projection, adjacentCategory);
        else
            return QInternalProjectionEmptyRange.cFactory.createEmpty (getProjection ());
    }

    /**
     * Unqualified inside its own matrix; from any other table the name is prefixed, giving
     * matrixQuotedName::categoryQuotedName.
     */
    public String stringify (QInternalMatrix table) {
        if (projection.getMatrix () == table)
            return category.getQuotedName ();
        else
            return projection.getMatrix ().getQuotedName () + "::" + category.getQuotedName (); //$NON-NLS-1$
    }

    /**
     * Both traversals are empty, so a visitor is never called for a category selection.
     */
    public void reverseTraverse (SelectionVisitor visitor) {
    }

    public void traverse (SelectionVisitor visitor) {
    }

    public boolean isConstrainingNode (QAxisNode<? extends QNode> node) {
        return false;
    }

    public boolean isSelectedNode (QAxisNode<? extends QNode> node) {
        return false;
    }


    /**
     * Unlike the other node queries, this returns true for every node.
     */
    public boolean isSelectionAncestor (QAxisNode<? extends QNode> node) {
        return true;
    }

    public boolean overlapsColumn (int column) {
        return false;
    }

    public boolean overlapsRow (int row) {
        return false;
    }


    public boolean canInsertSummaryItem () {
        if (getIsValid () && getCategory ().canCreateSummaryItem ())
            return true;
        else
            return false;
    }

    /**
     * The summary item is created under the ExpandAbove range expansion policy; this method does
     * not itself check canInsertSummaryItem.
     */
    public QInternalItem insertSummaryItem (final SummaryType type) {
        return
            RangeExpansionPolicy.performWithExpansionPolicy (RangeExpansionPolicy.ExpandAbove,
                                                             new IOperation<QInternalItem> () {
                    public QInternalItem perform () {
                        return category.createSummaryItem (type);
                    }
                });
    }


    /**
     * Properties are read from and written to the category itself; _setProperty then calls
     * notifyChanged after the write.
     */
    public <T> T getProperty (XAnonymousProperty<T> property) {
        return category.get (property);
    }


    protected <T> void _setProperty (XAnonymousProperty<T> property, T value) {
        category.set (property, value);
        notifyChanged ();
    }


    /**
     * Listeners are attached to the category, not to this selection.
     */
    protected void addPropertyListener (ProjectionSelection.PropertyListenerWrapper listener) {
        category.addListener (listener);
    }

    protected void removePropertyListener (ProjectionSelection.PropertyListenerWrapper listener) {
        category.removeListener (listener);
    }


    /**
     * A category selection reports no cells, offers no complete range (createCompleteRange returns
     * null), and cannot insert items (an empty list comes back).
     */
    public int getCellCount () {
        return 0;
    }


    public boolean canCreateCompleteRange() {
        return false;
    }
    
    public CategorySelection createCompleteRange() {
        return null;
    }

    public boolean canInsertItem () {
        return false;
    }

    public List<? extends QInternalItem> insertItems (boolean before, int count) {
        return Collections.emptyList ();
    }


    public String getSelectionType () {
        return "Category"; //$NON-NLS-1$
    }


    /**
     * Valid while getAxisOf gives a non-negative axis; a negative value means this matrix no
     * longer places the category on any axis. Most can- methods and both interface lookups depend
     * on this.
     */
    public boolean getIsValid () {
        if (projection.getMatrix ().getAxisOf (category) >= 0)
            return true;
        else
            return false;
    }

    public boolean canSetValueConstraint () {
        // All three must hold: a valid selection, the cIncludeItemConstraint switch turned on, and
        // permission to set input constraints on the matrix.
        if (getIsValid () &&
            QInputCellConstraint.cIncludeItemConstraint &&
            QMatrix.cCanSetInputConstraints.checkPermission (projection.getMatrix (), null))
            return true;
        else
            return false;
    }

    public QInputCellConstraint getValueConstraint () {
        // When the switch is off, no constraint is reported, not even a no-constraint value.
        if (QInputCellConstraint.cIncludeItemConstraint)
            return projection.getItemConstraint (category);
        else
            return null;
    }

    public void setValueConstraint (QInputCellConstraint constraint) {
        // With the switch off the call does nothing; with it on, permission is asserted before the
        // projection stores the constraint.
        if (QInputCellConstraint.cIncludeItemConstraint) {
          QMatrix.cCanSetInputConstraints.assertPermission (projection.getMatrix (), null);
          projection.setItemConstraint (category, constraint);
        }
    }

    public void setNumberFormat (INumberFormat.Single values) {
        // Permission is checked against the projection, but the number format is stored on the
        // category.
        QInternalFullProjection.cCanFormatProjection.assertPermission (getProjection (), null);
        category.setItemNumberFormat (values);
    }

    public Class<?> getPrimaryType () {
        return QInternalProjectionCategory.class;
    }

    public boolean canReplaceCategory () {
        // Replacing needs both removal and addition rights on the matrix.
        if (getIsValid () && projection.getMatrix ().canRemoveCategory (category) &&
            projection.getMatrix ().canAddCategory ())
            return true;
        else
            return false;
    }

    public void doReplaceCategory (QInternalCategory replacementCategory) {
        // Performs no checks of its own; callers test canReplaceCategory first.
        projection.replaceCategory (category, replacementCategory);
    }

    public Collection<QInternalCategory> getCategoryReplacementCandidates () {
        // Candidates come from the model and are matched against this matrix and category.
        return projection.getMatrix ().getModel ().findEquivalentCategories (projection.getMatrix (), category);
    }


    public <T> T getInterface (Class<T> adaptableInterface) {
        // An invalid selection exposes no interfaces at all.
        if (! getIsValid ())
            return null;

        // Lookup order is the projection's format for this category, then the category, then the
        // superclass; the first non-null result wins.
        T retInterface = AdaptableUtilities.getInterface (projection.getCategoryFormatFor (category), adaptableInterface);

        if (retInterface == null)
            retInterface = AdaptableUtilities.getInterface (category, adaptableInterface);

        if (retInterface == null)
            retInterface = super.getInterface (adaptableInterface);

        return retInterface;
    }

    public Set<Class<?>> getAllInterfaces () {
        if (! getIsValid ())
            return CollectionUtilities.createHashSet ();

        // The set is the union of the superclass, category-format and category interfaces before
        // the removals below.
        Set<Class<?>> interfaces = super.getAllInterfaces ();
        interfaces.addAll (AdaptableUtilities.getAllInterfaces (projection.getCategoryFormatFor (category)));
        interfaces.addAll (AdaptableUtilities.getAllInterfaces (category));

        // Cell format, conditional format and constraint interfaces are not exposed for a category
        interfaces.remove (QHasCellFormatProperties.class);
        interfaces.remove (QHasCellFormatProperties.Mutable.class);
        interfaces.remove (QHasConditionalFormat.class);
        interfaces.remove (QHasConditionalFormat.Mutable.class);
        interfaces.remove (QHasConstrainedValues.class);
        interfaces.remove (QHasConstrainedValues.Mutable.class);

        return interfaces;
    }

    /**
     * Adds no sub-formats.
     */
    protected void gatherSubFormats (List<Object> formats) {
    }

    //
    // XProperty accessor implementation ... forwards to the category format
    //

    public <V> boolean canSet (XProperty<? super QInternalProjectionCategory, V> property) {
        // Every property is settable exactly when canSetFormat says so.
        return canSetFormat ();
    }

    public <V> V get (XProperty<? super QInternalProjectionCategory, V> property, V defaultValue) {
        // Only properties whose target class accepts the runtime class of this category's format
        // are read, from that format; any other property yields the given default.
        if (property.getTargetClass ().isAssignableFrom (((Object) projection.getCategoryFormatFor (category)).getClass ())) {
            XProperty<QCategoryFormat, V> formatProperty = 
                (XProperty<QCategoryFormat, V>) ObjectUtilities.cast (property);
            return PropertyUtilities.getSingle (projection.getCategoryFormatFor (category), formatProperty);
        }
        else
            return defaultValue;
    }

    public <V> V getDefaultValue (XProperty<? super QInternalProjectionCategory, V> property) {
        // No defaults are defined, so null is returned.
        return null;
    }

    public <V> void set (XProperty<? super QInternalProjectionCategory, V> property, V value) {
        // Writes go to the category format; a property that does not match is ignored silently,
        // and unlike _setProperty no notifyChanged follows.
        if (property.getTargetClass ().isAssignableFrom (((Object) projection.getCategoryFormatFor (category)).getClass ())) {
            XProperty<QCategoryFormat, V> formatProperty = 
                (XProperty<QCategoryFormat, V>) ObjectUtilities.cast (property);
            formatProperty.set (projection.getCategoryFormatFor (category), value);
        }
    }

    public Object unknownMethod (Method method, Object[] args) {      
        // Fails fast with the method name for any call the generated class cannot dispatch.
        throw new RuntimeException("UNKNOWN METHOD: CategorySelection." + method.getName ()); //$NON-NLS-1$
    }

    
    //////////////////////////////////////////////////////////////////////////
    //
    // Persistence
    //

    private static final XMLTag cCategoryTag = XMLObjectTag.createGlobalObjectTag (
        "category", (IFactory) QInternalCategory.cFactory); //$NON-NLS-1$

    /**
     * Persistence adds one tag, "category", after the superclass tags; its value is built through
     * QInternalCategory.cFactory.
     */
    public List<XMLTag> getXMLTags () {

        List<XMLTag> tagList = super.getXMLTags ();

        tagList.add (cCategoryTag);

        return tagList;
    }

    public Object getXMLTagValue (XMLTag tag) {
        // Tags are matched by reference to the shared static tag.
        if (tag == cCategoryTag)
            return category;
        else
            return super.getXMLTagValue (tag);
    }

    public void setXMLTagValue (XMLTag tag, Object tagValue) {
        // Only the category is restored here; projection is not set by this method.
        if (tag == cCategoryTag)
            category = (QInternalCategory) tagValue;
        else
            super.setXMLTagValue (tag, tagValue);
    }

    /**
     * Null until setup or XML restore; compared by reference in isTargetCategory.
     */
    protected QInternalCategory category;
}
