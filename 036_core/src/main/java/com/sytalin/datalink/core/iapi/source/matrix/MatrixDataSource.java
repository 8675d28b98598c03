/*
 * Feeds the cells of one model matrix out as rows and columns, with the columns taken from the
 * items of a chosen measure category. The chosen matrix and category are marked by adding this
 * source's id to an id set stored as an anonymous property on each. storeConfiguration saves only
 * the id and URL, so readConfiguration finds both again by scanning the model for that mark.
 * Column data types live on the category's items under a property named by the same id. getData
 * recalculates when needed and builds a MatrixData view lazily, caching it until clearData.
 */
package com.sytalin.datalink.core.iapi.source.matrix;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.ILinkedDataSource;
import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.datalink.core.internal.source.matrix.MatrixData;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.file.IHasURL;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.AuthenticationException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource;
import com.dornelix.general.data.core.iapi.UrlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Data source reading its records from a matrix.
 */
public class MatrixDataSource extends AbstractTwoDimensionalDataSource implements ILinkedDataSource, INeedsModel, IHasURL.Mutable
{
    MatrixDataSourceFactory     factory;
    protected QInternalModel    model;
    /**
     * Random at construction and replaced by the stored one in readConfiguration; it is both the
     * mark placed on the chosen matrix and category and the name of the data type property.
     */
    protected String            id;
    protected QInternalMatrix   table;
    protected QInternalCategory measureCategory;
    protected ITwoDimensionalData     data;
    /**
     * The model file or address to read from; null reads from the link's own model.
     */
    protected SubxURL           url;
    /**
     * Document loaded from url, kept until the URL changes.
     */
    protected QInternalModelDocument sourceDocument;

    /**
     * A set of ids rather than one, since several sources may mark the same matrix or category.
     */
    protected static final XAnonymousProperty<Set<String>>    cMatrixDataSourceIdListKey   =
        XAnonymousProperty.cFactory.get("matrix-data-source-id-list", //$NON-NLS-1$
                                       CollectionUtilities.getClassForSet(String.class),
                                       true,
                                       false);
    private static final String                               sIdKey                       = "matrix-data-source-id"; //$NON-NLS-1$
    private static final String                               sUrlKey                      = "matrix-data-source-url"; //$NON-NLS-1$

    MatrixDataSource(MatrixDataSourceFactory factory)
    {
        this.factory = factory;
        // Each source gets its own random id.
        id = "MatrixDataSource" + UUID.randomUUID();  //$NON-NLS-1$
    }

    public Field[] getDescription()
    {
        return new Field[]
        {
            new Field(Messages.getString("MatrixDataSource_Field1"), null),   //$NON-NLS-1$
            new Field(Messages.getString("MatrixDataSource_Field2"), table.getName())   //$NON-NLS-1$
        };
    }

    public void setModel(QInternalModel model)
    {
        this.model = model;
    }

    /**
     * The model of the link, which is not the one read from when a URL is set.
     */
    public QInternalModel getModel()
    {
        return model;
    }

    public SubxURL getURL()
    {
        return url;
    }

    /**
     * A different URL forgets the matrix and category chosen in the model read before.
     */
    public void setURL(SubxURL newUrl)
    {
        if (!Objects.equals(url, newUrl))
        {
            url = newUrl;
            // The old document is dropped, so the next getSourceModel loads from the new address;
            // the old matrix is cleared along with it.
            sourceDocument = null;
            setTable(null);
        }
    }

    /**
     * True reads from the link's own model and forgets the URL.
     */
    public void setUseLocalModel(boolean useLocalModel)
    {
        if (useLocalModel)
        {
            setURL(null);
        }
    }

    /**
     * The document read from: the one at the URL, read once and kept, or else the document of the
     * link's own model.
     */
    public QInternalModelDocument getSourceModel() throws TwoDimensionalDataSourceException, AuthenticationException
    {
        QInternalModelDocumentApplication application = QInternalModelDocumentApplication.cFactory.getInstance();
        if (url == null)
        {
            // With no URL, the document is looked up from the link's model, or null when no model
            // was set.
            return model != null ? application.getDocumentForModel(model) : null;
        }
        if (sourceDocument == null)
        {
            final SubxURL documentUrl = url;
            // The cache is asked by URL and given a loader that opens the address and reads a
            // document from the stream; an IOException while reading is rethrown as a
            // TwoDimensionalDataSourceException with the same message.
            sourceDocument = (QInternalModelDocument) MatrixDataLinkSourceCache.instance().getModelDocument(documentUrl, u -> {
                try (InputStream stream = UrlHelper.getContents(u.toURL(), null))
                {
                    return application.readFromStream(stream, true);
                }
                catch (IOException e)
                {
                    throw new TwoDimensionalDataSourceException(e.getMessage(), e);
                }
            });
        }
        return sourceDocument;
    }

    /**
     * The matrix read from.
     */
    public QMatrix getMatrix()
    {
        return table;
    }

    protected boolean hasId(IHasAnonymousProperties host)
    {
        Set<String> set = DataLink.getProperty(host, cMatrixDataSourceIdListKey);

        if (set != null && set.contains(id))
        {
            return true;
        }
        return false;
    }

    protected void setId(IHasAnonymousProperties host)
    {
        // The set is created and stored on the host on first use, then this id is added; adding an
        // id already present changes nothing.
        Set<String> set = DataLink.getProperty(host, cMatrixDataSourceIdListKey);

        if (set == null)
        {
            set = new HashSet<String>();
            host.set(cMatrixDataSourceIdListKey, set);
        }
        set.add(id);
    }

    protected void clearId(IHasAnonymousProperties host)
    {
        // Only this source's id is removed, so other sources marking the same host keep their
        // marks.
        Set<String> set = DataLink.getProperty(host, cMatrixDataSourceIdListKey);

        if (set != null)
        {
            set.remove(id);
            if (set.isEmpty())
            {
                // complete removal!
                host.set(cMatrixDataSourceIdListKey, null);
            }
        }
    }

    protected void clearData()
    {
        data = null;
    }

    public void setTable(QMatrix newTable)
    {
        // The old matrix is unmarked, and its measure category is cleared before the switch, which
        // also removes this source's type properties from that category. The new matrix is then
        // marked and the cached view dropped.
        if (table != newTable)
        {
            if (table != null)
            {
                clearId(table);
            }
            setMeasureCategory(null);
            table = (QInternalMatrix) newTable;
            if (table != null)
            {
                setId(table);
            }
            clearData();
        }
    }

    public void setMeasureCategory(QInternalCategory category)
    {
        // Unmarks the old category and removes this source's type properties from its items, marks
        // the new one, drops the cached view and infers types for the new items that have none
        // stored.
        if (measureCategory != category)
        {
            if (measureCategory != null)
            {
                clearId(measureCategory);
                clearTypes(measureCategory);
            }
            measureCategory = category;
            if (measureCategory != null)
            {
                setId(measureCategory);
            }
            clearData();
            inferTypes();
        }
    }

    public QInternalMatrix getTable()
    {
        return table;
    }

    public QInternalCategory getMeasureCategory()
    {
        return measureCategory;
    }

    protected void clearTypes(QInternalCategory c)
    {
        // In setMeasureCategory, c is still the current measureCategory when this runs, so the
        // final line clears that same category's own property.
        Iterator<? extends QInternalItem> iterator = c.getItemIterator();

        while (iterator.hasNext())
        {
            QInternalItem   item  = iterator.next();

            item.set(getDataTypeProperty(), (String) null);
        }
        measureCategory.set(getDataTypeProperty(), (String) null);
    }

    protected void inferTypes()
    {
        if (measureCategory != null)
        {
            for (QInternalItem item : measureCategory.getItems())
            {
                // Stored types are kept; only items without one are inferred.
                if (DataLink.getProperty(item, getDataTypeProperty()) == null)
                {
                    inferDataType(item.getItemIndex());
                }
            }
        }
    }

    private void inferDataType(int column)
    {
        if (measureCategory != null)
        {
            DataType            type        = DataType.String;
            QInternalCell       scratch     = QInternalCell.cFactory.create();
            int                 axis        = table.getAxisOf(measureCategory);

            // The full range is narrowed on the category's axis to the single column, so the loop
            // visits every cell of that item across the other axes, reusing one scratch cell for
            // each lookup.
            XRange.Mutable      range       = table.getFullRange();
            range.setRange(axis, column, column);
            for (XCoordinate location: range)
            {
                QInternalCell   cell        = table.getCell(location, scratch);

                // The first cell that is a number or a string decides; cells that are neither are
                // skipped, and a column with no such cell stays String. Example: cells that are
                // empty, empty, 4.5, then "x" give Double.
                if (cell.isNumber())
                {
                    type = DataType.Double;
                    break;
                }
                else if (cell.isString())
                {
                    type = DataType.String;
                    break;
                }
            }

            setDataType(column, type);
        }
    }

    public DataType getDataType(int column)
    {
        // Requires a measure category. A column with no stored type reads as String; otherwise the
        // stored name is mapped back through DataType.getDataType, matching the type.name() that
        // setDataType writes.
        String  value = DataLink.getProperty(measureCategory.getItemAt(column), getDataTypeProperty());
        
        if (value == null)
        	return DataType.String;

        return DataType.getDataType(value);
    }

    public void setDataType(int column, DataType type)
    {
        // Stored by enum name under this source's property, and the view is dropped so the next
        // getData sees the new type.
        measureCategory.getItemAt(column).set(getDataTypeProperty(), type.name());
        clearData();
    }

    private XAnonymousProperty<String>   getDataTypeProperty()
    {
        // Named by this source's id, so several sources reading the same category keep separate
        // type settings.
        return XAnonymousProperty.cFactory.get(id, String.class, true, false);
    }

    public boolean canGetData()
    {
        // Only the matrix is required; the measure category may still be null.
        if (table != null)
        {
            return true;
        }
        return false;
    }

    public ITwoDimensionalData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException
    {
        if (table == null)
        {
            throw new TwoDimensionalDataSourceException(Messages.getString("MatrixDataSource2")); //$NON-NLS-1$
        }

        //
        // See if we need to recalculate.
        //
        if (table.getActiveFormulaCount() > 0 && table.getModel().getNeedsCalculation())
        {
            // Report progress on the current thread's progress manager before recalculating.
            ThreadProgressManager.getCurrent().update(Messages.getString("MatrixDataSource3")); //$NON-NLS-1$
            // Runs synchronously, so getData returns data only after the model has been
            // recalculated.
            table.getModel().synchronousRecalcNow();
        }
        
        if (data == null)
        {
            // Types are inferred again before building, covering any item without a stored type.
            inferTypes();
            data = new MatrixData(id, table, measureCategory);
        }
        return data;
    }

    public void readConfiguration(Map<String, Object> map, Object inContext)
    {
        if (model == null)
        {
            // A model set earlier is kept; otherwise the context passed in is taken as the model.
            model = (QInternalModel) inContext;
        }

        // The stored id replaces the random one, which is what lets the marks saved with the model
        // be matched below.
        id = (String) map.get(sIdKey);
        String location = (String) map.get(sUrlKey);
        url = location != null ? new SubxURL(location) : null;
        QInternalModel readFrom = model;
        if (url != null)
        {
            try
            {
                readFrom = getSourceModel().getModel();
            }
            catch (TwoDimensionalDataSourceException | AuthenticationException e)
            {
                // The matrix stays unset, so getData reports that there is nothing to read.
                return;
            }
        }
        // The first matrix carrying this id becomes the table, and within it the first category
        // carrying the id becomes the measure category; setTable adds the id again, which leaves
        // the set unchanged.
        for (QInternalMatrix t : readFrom.getMatrices())
        {
            if (hasId(t))
            {
                setTable(t);
                break;
            }
        }
        if (table != null)
        {
            for (QInternalCategory c : table.getCategories())
            {
                if (hasId(c))
                {
                    setMeasureCategory(c);
                    break;
                }
            }
        }
    }

    public void storeConfiguration(Map<String, Object> map, Object inContext)
    {
        // Only id and URL are saved; the matrix, category and types are found again through
        // properties on the model's own objects.
        map.put(sIdKey, id);
        if (url != null)
        {
            map.put(sUrlKey, url.toString());
        }
    }

    public ITwoDimensionalDataSourceFactory<?> getFactory()
    {
        return factory;
    }

    public boolean isCancelable()
    {
        return true;
    }

    public void shutdown()
    {
        clearData();
    }

    public int getDepth(Map<QInternalMatrix, DataLink> tableToLinkMap)
    {
        // The table's entry is removed while the chain of links feeding it is followed, so a chain
        // that leads back to this table stops instead of recursing again; the entry is put back
        // afterwards. Each matrix source adds 1. Example: a table filled by a link whose source is
        // a matrix source reading a table with no link gives 1 + 1 = 2.
        DataLink    link    = tableToLinkMap.remove(table);
        int         value   = 1;

        if (link != null)
        {
            value += (link.getSource() instanceof ILinkedDataSource) ? ((ILinkedDataSource)link.getSource()).getDepth(tableToLinkMap) : 0;
            tableToLinkMap.put(table, link);
        }

        return value;
    }

    public ITwoDimensionalData getPreviewData() throws IOException
    {
        // No preview is offered, matching hasPreviewData.
        return null;
    }

    public boolean hasPreviewData()
    {
        return false;
    }
}
