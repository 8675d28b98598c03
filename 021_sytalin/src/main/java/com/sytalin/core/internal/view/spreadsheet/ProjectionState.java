/*
 * Holds the per-view settings of one matrix (display flags, scale, name, anonymous properties and
 * a FormatSource of formats) and keeps those formats in step with the matrix. setMatrix attaches a
 * structure listener built by createListeners, and its callbacks prune, rename or copy format
 * entries as categories, descriptors, groups, items and nodes come and go. The public setters
 * write their field through a posted change object and then tell each registered Listener the old
 * and new value. The XML methods read and write fields directly by tag identity, and clone copies
 * the format source and properties while attaching the copy to the cloned matrix.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.AbstractNodeVisitor;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.engine.iapi.RangeExpansionPolicy;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

/// 
/// A projection stores the view "state" of a matrix: settings that can differ between
/// different views of the same model, such as flags, scale, name and formats.
public class ProjectionState extends AbstractNotifier implements IXMLable, IXMLReadNotify, SubxPublicCloneable, IHasAnonymousProperties
{
    /**
     * Maps the two stored type names to FullProjectionState and PartialProjectionState, so a saved
     * name can be turned back into the matching subclass through GenericFactory.
     */
    public static class FactoryRegistry extends AbstractFactoryRegistry<ProjectionState>
    {
        FactoryRegistry()
        {
            register("com.sytalin.core.FullProjectionState", GenericFactory.create(FullProjectionState.class));
            register("com.sytalin.core.PartialProjectionState", GenericFactory.create(PartialProjectionState.class));
        }

        public Class<ProjectionState> getProducedType()
        {
            return ProjectionState.class;
        }
    }

    public static interface Listener extends IListener
    {
        /**
         * Called after a setter has stored a value, with the value before and after; V ties both
         * values to the property's type.
         */
        public <V> void projectionPropertyDidChange(ProjectionState sender, XProperty<? extends IPropertyObject, V> property, V oldValue, V newValue);
    }

    /**
     * Shared registry for creating ProjectionState subclasses by registered name.
     */
    public static IFactoryRegistry<ProjectionState> cRegistry = new FactoryRegistry();

    /**
     * Matrix whose structure events drive format upkeep; change it only through setMatrix so the
     * listener moves with it.
     */
    protected QInternalMatrix matrix;

    ///
    /// Global flag -- whether or not to show category tiles
    ///
    private boolean hideCategoryTiles = false;
    ///
    /// Global flag to set collapsed lines to 0 height
    ///
    private boolean hideCollapsed = false;
    ///
    /// Global flag -- whether or not to show notes
    ///
    private boolean showNotes = true;
    ///
    /// Whether or not to show breaks
    private boolean showBreaks = false;
    ///
    /// Option to turn off default gridlines.
    ///
    private boolean drawDefaultLines = true;
    ///
    /// Scale factor for view to show large/small cells
    ///
    private double scale = 1.0;
    ///
    /// Name of the projection; taken from the matrix name when not set.
    private String name;
    ///
    /// Format information for the source
    ///
    private FormatSource formatSource = new FormatSource();
    ///
    /// The user can set anonymous object properties on every projection state.
    ///
    private XAnonymousPropertyStore properties = XAnonymousPropertyStore.cFactory.create();
    ///
    /// Listens for structure changes to the underlying matrix.
    ///
    private QMatrix.StructureListener matrixListener;

    ///
    /// Override this to add derived/private listeners
    ///
    protected void createListeners()
    {
        // The adapter lets only the events of interest be overridden. Callbacks that test source
        // == getMatrix() ignore events from any other matrix.
        matrixListener = new QMatrix.StructureListenerAdapter()
        {
            public void categoryWillRemove(QMatrix source, QCategory category, int axis)
            {
                // A removed category drops its whole category format from the source.
                if (source == getMatrix())
                    getFormatSource().removeCategory((QInternalCategory) category);
            }

            public void itemDescriptorAdded(QMatrix sender, QCategory category, String descriptor)
            {
                getFormatSource().getCategoryFormat(category).addDescriptor(descriptor);
            }

            public void itemDescriptorWillRemove(QMatrix source, QCategory category, String descriptor)
            {
                // Nothing is removed unless the descriptor is among the category's visible
                // descriptors, so a category with no format, or a descriptor it never showed, is
                // ignored.
                CategoryFormat format = getFormatSource().getCategoryFormat(category);
                if (format != null && format.getVisibleDescriptors().contains(descriptor))
                    format.removeDescriptor(descriptor);
            }

            public void itemDescriptorRenamed(QMatrix sender, QCategory category, String oldDescriptor, String newDescriptor)
            {
                CategoryFormat format = getFormatSource().getCategoryFormat(category);
                // Skipped when the names are equal or the old descriptor is not visible. The new
                // descriptor is added and given the old one's format before the old one is
                // removed, so that format is still there to be read.
                if (!ObjectUtilities.equals(oldDescriptor, newDescriptor) && format != null && format.getVisibleDescriptors().contains(oldDescriptor))
                {
                    format.addDescriptor(newDescriptor);
                    format.setDescriptorFormat(newDescriptor, format.getDescriptorFormat(oldDescriptor));
                    format.removeDescriptor(oldDescriptor);
                }
            }

            public void groupDidAdd(QMatrix source, QGroup group)
            {
                if (source == getMatrix())
                    groupAdded((QInternalGroup) group);
            }

            public void groupWillRemove(QMatrix sender, QGroup group)
            {
                // Drops the format list stored for the group node itself.
                getFormatSource().removeNode(group);
            }

            public void groupDidRemove(QMatrix source, QParentNode group)
            {
                if (source == getMatrix())
                    groupRemoved((QInternalParentNode) group);
            }

            public void itemsDidAdd(QMatrix sender, QCategory category, int index, int count)
            {
                // Copy order follows the expansion policy. With ExpandBelow each new item copies
                // from the item after it, so the loop runs backwards: adding 2 items at index 3
                // copies item 5 into 4, then the now-formatted 4 into 3. Otherwise each item
                // copies from the one before it and the loop runs forwards: 2 into 3, then 3 into
                // 4. Either way a run of new items inherits from one existing neighbor.
                if (RangeExpansionPolicy.getCurrentExpansionPolicy() == RangeExpansionPolicy.ExpandBelow)
                {
                    for (int ct = index + count - 1; ct >= index; ct--)
                    {
                        QItem item = category.getItemAt(ct);
                        copyFormatsFromNeighbor((QInternalItem) item, false);
                    }
                }
                else
                {
                    for (int ct = index; ct < index + count; ct++)
                    {
                        QItem item = category.getItemAt(ct);
                        copyFormatsFromNeighbor((QInternalItem) item, true);
                    }
                }
            }

            public void nodesWillRemove(QMatrix sender, QParentNode parent, QNode[] nodes, int childOffset)
            {
                for (QNode node : nodes)
                {
                    ((QInternalNode) node).visit(new AbstractNodeVisitor()
                            {
                                @Override
                                public void beforeChildren(QNode node)
                                {
                                    getFormatSource().removeNode(node);
                                }
                            }
                    );
                }
            }
        };
    }

    /**
     * Same as passing null: the default empty FormatSource is kept.
     */
    public ProjectionState()
    {
        this(null);
    }

    public ProjectionState(FormatSource source)
    {
        // Listeners are built first but are not attached until setMatrix is called.
        createListeners();
        if (source != null)
            setFormatSource(source);
    }

    public void setFormatSource(FormatSource value)
    {
        // The previous source is replaced with no change posted and no listener notified.
        formatSource = value;
    }

    public QInternalMatrix getMatrix()
    {
        return matrix;
    }

    public void setMatrix(QInternalMatrix matrix)
    {
        // Detaching from the old matrix first stops its events from reaching this state; passing
        // null only detaches.
        if (this.matrix != null)
            this.matrix.removeListener(matrixListener);
        this.matrix = matrix;
        if (this.matrix != null)
            this.matrix.addListener(matrixListener);
    }

    public boolean isHideCategoryTiles()
    {
        return hideCategoryTiles;
    }

    public void setHideCategoryTiles(boolean newHideCategoryTiles)
    {
        // Captured before the change is posted so listeners receive the value that was replaced.
        final boolean oldValue = hideCategoryTiles;

        // The field is assigned inside the change's set callback rather than directly. Listeners
        // below are notified even when the new value equals the old.
        new BooleanValueChange(hideCategoryTiles, newHideCategoryTiles){
            @Override
            protected void set(boolean value)
            {
                hideCategoryTiles = value;
            }
        }.post();

        for (Listener listener : getListenerArray(Listener.class))
            listener.projectionPropertyDidChange(this, QProjection.hideCategoryTiles, oldValue, newHideCategoryTiles);
    }

    public boolean isHideCollapsed()
    {
        return hideCollapsed;
    }

    public void setHideCollapsed(boolean newHideCollapsed)
    {
        final boolean oldValue = hideCollapsed;

        // Same pattern as setHideCategoryTiles: write through the posted change, then notify with
        // old and new values.
        new BooleanValueChange(oldValue, newHideCollapsed){
            @Override
            protected void set(boolean value)
            {
                hideCollapsed = value;
            }
        }.post();

        for (Listener listener : getListenerArray(Listener.class))
            listener.projectionPropertyDidChange(this, QProjection.hideCollapsed, oldValue, newHideCollapsed);
    }

    public boolean isShowingNotes()
    {
        return showNotes;
    }

    public void setShowingNotes(boolean newShowNotes)
    {
        final boolean oldValue = showNotes;

        new BooleanValueChange(oldValue, newShowNotes){
            @Override
            protected void set(boolean value)
            {
                showNotes = value;
            }
        }.post();

        for (Listener listener : getListenerArray(Listener.class))
            listener.projectionPropertyDidChange(this, QProjection.showingNotes, oldValue, newShowNotes);
    }

    public double getScale()
    {
        return scale;
    }

    public void setScale(double aScale)
    {
        // Keep the scale within a positive range.
        double newScale = Math.min(Math.max(0.25, aScale), 9.99);
        double oldScale = scale;

        // Clamping happens before the comparison, so 12.0 becomes 9.99 and 0.1 becomes 0.25. The
        // change is posted only when the clamped value differs, but listeners are told in every
        // case, possibly with equal old and new values.
        if (this.scale != newScale)
        {
            new ValueChange<Double>(this.scale, newScale){
                @Override
                protected void set(Double value)
                {
                    scale = value;
                }

            }.post();
        }

        for (Listener listener : getListenerArray(Listener.class))
        {
            listener.projectionPropertyDidChange(this, QProjection.scale, oldScale, newScale);
        }
    }

    public String getName()
    {
        // A null name resolves to the matrix name, and the field is left unset.
        if (name == null)
            return getMatrix().getName();
        return name;
    }

    public void setName(String newName)
    {
        // oldName comes from getName, so with no name set listeners see the matrix name as the old
        // value; setting null brings back that fallback.
        final String oldName = getName();

        new ValueChange<String>(oldName, newName){
            @Override
            public void set(String value)
            {
                name = value;
            }
        }.post();

        for (Listener listener : getListenerArray(Listener.class))
            listener.projectionPropertyDidChange(this, IHasName.name, oldName, newName);
    }

    public boolean isDrawDefaultLines()
    {
        return drawDefaultLines;
    }

    public void setDrawDefaultLines(boolean flag)
    {
        final boolean _oldValue = drawDefaultLines; //perform a copy
        // Nothing is posted or notified when the value is unchanged.
        if (this.drawDefaultLines != flag)
        {
            new BooleanValueChange(_oldValue, flag){
                @Override
                public void set(boolean value)
                {
                    drawDefaultLines = value;
                }
            }.post();

            for (Listener listener : getListenerArray(Listener.class))
                listener.projectionPropertyDidChange(this, QProjection.drawDefaultLines, _oldValue, flag);
        }
    }

    protected XAnonymousPropertyStore getProperties()
    {
        return properties;
    }

    public <V> V get(XAnonymousProperty<V> property)
    {
        // Class.cast checks the stored value against the property's declared value class; a null
        // value passes through as null.
        return property.getValueClass().cast(properties.get(property));
    }

    public <V> void set(XAnonymousProperty<V> property, V value)
    {
        // Read before the store is updated so both kinds of listener receive the previous value.
        V oldValue = get(property);

        properties.set(property, value);

        for (Listener listener : getListenerArray(Listener.class))
            listener.projectionPropertyDidChange(this, property, oldValue, value);

        // Projection listeners are told first, then listeners of the generic mutable-property
        // interface.
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, property, oldValue, value);
    }

    public boolean canSetHideCollapsed()
    {
        // Always true at this level.
        return true;
    }

    public void setShowingPageBreaks(boolean flag)
    {
        final boolean oldValue = showBreaks;

        new BooleanValueChange(oldValue, flag)
        {
            @Override
            protected void set(boolean value)
            {
                showBreaks = value;
            }

        }.post();

        for (Listener listener : getListenerArray(Listener.class))
        {
            listener.projectionPropertyDidChange(this, QProjection.showingPageBreaks, oldValue, flag);
        }
    }

    public boolean isShowingPageBreaks()
    {
        return showBreaks;
    }

    ///
    /// Invoked when a new item is added to a model.
    ///
    private void copyFormatsFromNeighbor(QInternalItem newItem, boolean previous)
    {
        // The new item must already be in its category, since its index is looked up there.
        QInternalCategory category = newItem.getCategory();
        int index = category.indexOf(newItem);
        // previous picks the neighbor at index - 1, otherwise index + 1. An out-of-range neighbor,
        // as at either end of the category, leaves the item unchanged.
        int previousIndex = index; if (previous) --previousIndex; else ++previousIndex;
        if (previousIndex >= 0 && previousIndex < category.getItemCount())
        {
            QInternalItem previousItem = category.getItemAt(previousIndex);

            // If none is specified, give the new item the format list of the previous item
            NodeFormatList previousList = getNodeFormatListFor(previousItem);
            NodeFormatList list = getNodeFormatListFor(newItem);

            // Only an item with no format list of its own inherits; an existing list is left alone
            // and context formats are not touched.
            if (list == null)
            {
                if (previousList != null)
                    setNodeFormatListFor(newItem, previousList.clone());

                // But the neighboring category contexts are a different story.
                for (QInternalCategory otherCategory : getMatrix().getCategories())
                {
                    if (otherCategory != category)
                        updateContextFormatsForNewItem(newItem, previousItem, otherCategory);
                }
                return;
            }
        }
    }
    private void updateContextFormatsForNewItem(QInternalItem newItem, QInternalItem previousItem, QInternalNode root)
    {
        // A null child list ends the recursion.
        if (root.getChildren() == null)
            return;
        // Depth-first: each child's own list is updated before its descendants are visited.
        for (int ct = 0, end = root.getChildren().size(); ct < end; ct++)
        {
            QInternalNode child = (QInternalNode) root.getChildren().get(ct);
            NodeFormatList list = getNodeFormatListFor(child);
            if (list != null)
                list.updateContextFormatsForNewItem(newItem, previousItem);
            updateContextFormatsForNewItem(newItem, previousItem, child);
        }
    }

    public NodeFormatList getNodeFormatListFor(QNode node)
    {
        // Both accessors go through the current format source, so they follow any later
        // setFormatSource.
        return getFormatSource().getNodeFormatListFor(node);
    }

    public void setNodeFormatListFor(QNode node, NodeFormatList list)
    {
        getFormatSource().setNodeFormatListFor(node, list);
    }

    protected void groupAdded(QInternalGroup group)
    {
        QInternalCategory category = group.getCategory();
        // d counts the levels from the group up to the category depth; with category depth 3 and
        // group depth 1, d = 2.
        int d = category.getDepth() - group.getDepth();
        CategoryFormat cf = getFormatSource().getCategoryFormat(category);
        cf.groupAdded(d);
    }

    protected void groupRemoved(QInternalParentNode group)
    {
        QInternalCategory category = group.getCategory();
        // One level is added unless the removed node is the category itself. With category depth 3
        // and group depth 1, d = 3; removing the category gives d = 0.
        int d = category.getDepth() - group.getDepth() + (group == category ? 0 : 1);
        CategoryFormat cf = getFormatSource().getCategoryFormat(category);
        cf.groupRemoved(d);
    }

    // ------------------------------------------------------------------------
    // IXML methods
    // ------------------------------------------------------------------------
    private static final XMLTag sTable = XMLObjectTag.createGlobalObjectTag("table", (IFactory) QInternalMatrix.cFactory);
    private static final XMLTag sHideCategoryTiles = new XMLBooleanTag("hide-category-tiles");
    private static final XMLTag sHideCollapsed = new XMLBooleanTag("hide-collapsed");
    private static final XMLTag sShowNotes = new XMLBooleanTag("show-notes");
    private static final XMLTag sShowBreaks = new XMLBooleanTag("show-breaks", false);
    private static final XMLTag sScaleTag = new XMLDoubleTag("scale");
    private static final XMLTag sPropertiesTag = XAnonymousPropertyStore.cFactory.createTag("properties");
    private static final XMLTag sDrawDefaultLines = new XMLBooleanTag("draw-default-lines");
    private static final XMLTag sFormatSourceTag = XMLObjectTag.createObjectTag("format-source", FormatSource.class);
    private static final XMLTag sNameTag = new XMLStringTag("name");

    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        tags.add(sTable);
        tags.add(sHideCategoryTiles);
        tags.add(sHideCollapsed);
        tags.add(sShowNotes);
        tags.add(sShowBreaks);
        tags.add(sScaleTag);
        tags.add(sPropertiesTag);
        tags.add(sDrawDefaultLines);
        tags.add(sFormatSourceTag);
        tags.add(sNameTag);
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
    {
        if (tag == sTable)
            return matrix;
        if (tag == sHideCategoryTiles)
            return hideCategoryTiles;
        if (tag == sHideCollapsed)
            return hideCollapsed;
        if (tag == sShowNotes)
            return showNotes;
        if (tag == sShowBreaks)
            return showBreaks;
        if (tag == sScaleTag)
            return Double.valueOf(scale);
        if (tag == sPropertiesTag)
            return properties;
        if (tag == sDrawDefaultLines)
            return drawDefaultLines;
        if (tag == sFormatSourceTag)
            return formatSource;
        // Returns the stored field, which is null when the name falls back to the matrix name, so
        // the fallback is not written out.
        if (tag == sNameTag)
            return name;
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
    {
        // Values read from XML are assigned directly, with no change posted and no listener
        // notified, and scale is not clamped as it is in setScale.
        if (tag == sTable)
        {
            QInternalMatrix matrix = (QInternalMatrix) value;
            // A missing table gets a fresh matrix, so the state always has one after reading.
            if (matrix == null)
                matrix = QInternalMatrix.cFactory.create();
            setMatrix(matrix);

            // Replaces any earlier currentMatrix entry in the XML context with this matrix, so
            // objects read afterwards can find it.
            XMLContext.getCurrentContext().pop("currentMatrix");
            XMLContext.getCurrentContext().push("currentMatrix", matrix);
        }
        else if (tag == sHideCategoryTiles)
            hideCategoryTiles = (Boolean) value;
        else if (tag == sHideCollapsed)
            hideCollapsed = (Boolean) value;
        else if (tag == sShowNotes)
            showNotes = (Boolean) value;
        else if (tag == sShowBreaks)
            showBreaks = (Boolean) value;
        else if (tag == sScaleTag)
            scale = ((Number) value).doubleValue();
        else if (tag == sPropertiesTag)
            properties = (XAnonymousPropertyStore) value;
        else if (tag == sDrawDefaultLines)
            drawDefaultLines = (Boolean) value;
        else if (tag == sFormatSourceTag)
            setFormatSource((FormatSource) value);
        else if (tag == sNameTag)
            name = (String) value;
        else
            throw new InvalidTagException(this, tag);
    }

    public void willReadXML()
    {

    }

    public void didReadXML()
    {
        // Passes the end-of-read notice on to the format source; willReadXML has nothing to
        // prepare.
        formatSource.didReadXML();
    }

    @Override
    public ProjectionState clone()
    {
        // begin and end bracket one clone pass, with end in finally so the context is closed even
        // if cloning throws.
        XCloneContext.cInstance.begin();
        try
        {
            // super.clone copies field by field, so the listener, matrix, format source and
            // properties are still shared with the original until they are replaced below.
            ProjectionState clone = (ProjectionState) XCloneContext.cInstance.clone(this, (ProjectionState) super.clone());
            // A fresh listener is created so the copy's events update its own format source, not
            // the original's.
            clone.createListeners();
            // Nulling the copied reference keeps setMatrix from touching the original's matrix.
            clone.matrix = null;
            // The copy listens to the matrix copy held by the clone context.
            clone.setMatrix((QInternalMatrix) XCloneContext.cInstance.getCloned(matrix, true));
            clone.setFormatSource(formatSource.clone());
            clone.properties = properties.clone();
            return clone;
        }
        finally
        {
            XCloneContext.cInstance.end();
        }
    }

    /**
     * Clears all formats held by the format source.
     */
    public void clearAllFormats()
    {
        formatSource.clear(true);
    }

    public FormatSource getFormatSource()
    {
        return formatSource;
    }

    void setProperties(XAnonymousPropertyStore value)
    {
        properties = value;
    }

    void setDefaultNodeFormat(NodeFormat format)
    {
        // The given format is applied onto the existing default node format rather than replacing
        // that object.
        formatSource.defaultNodeFormat.apply(format);
    }

    /**
     * This setter and setNodeFormats replace the map reference in the format source directly, with
     * no notification.
     */
    void setCategoryFormats(ChangeMap<QCategory, CategoryFormat> categoryFormats)
    {
        formatSource.categoryFormats = categoryFormats;
    }

    void setNodeFormats(ChangeMap<QNode, NodeFormatList> nodeFormats)
    {
        formatSource.nodeFormats = nodeFormats;
    }
}
