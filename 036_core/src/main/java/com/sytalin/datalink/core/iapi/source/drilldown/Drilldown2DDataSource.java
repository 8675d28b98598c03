/*
 * Wraps another two-dimensional data source and hands back only the rows whose filtered columns
 * hold one of the allowed values. setFilter records, for each column name, a set of allowed
 * strings and the format used to turn numbers and dates into those strings. getData fetches the
 * target's data and wraps it in the inner Data view. That view scans every row once, marks
 * matching row positions in a BitSet, and then skips unmarked rows while iterating. The view is
 * cached and rebuilt after a filter change, after shutdown, or when the target returns a different
 * data object; most other calls are forwarded to the target.
 */
package com.sytalin.datalink.core.iapi.source.drilldown;

import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.ILinkedDataSource;
import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Data Source implementation for Sytalin Datalinks.
 */
public class Drilldown2DDataSource implements ITwoDimensionalDataSource, ILinkedDataSource, INeedsModel
{
    Drilldown2DDataSourceFactory    factory;
    ITwoDimensionalDataSource       target;
    /**
     * Column name to the set of display strings a row may hold in that column; a column with no
     * entry is not filtered, and an empty set lets no row through.
     */
    Map<String, Set<String>>        filter                  = new HashMap<String, Set<String>>();
    /**
     * Column name to the format that renders numeric and date cells before they are compared with
     * the allowed strings; a column without one falls back to toString.
     */
    Map<String, INumberFormat>      formats                 = new HashMap<String, INumberFormat>();
    /**
     * Cached filtered view; null means the next getData scans the target data again.
     */
    Data                            data;

    Drilldown2DDataSource(Drilldown2DDataSourceFactory factory)
    {
        this.factory = factory;
    }

    public Map<String, Set<String>> getFilters()
    {
        return filter;
    }

    public Field[] getDescription()
    {
        // A single descriptive field with no value.
        return new Field[]
        {
            new Field(Messages.getString("Drilldown2DDataSource_0"), null)   //$NON-NLS-1$
        };
    }

    public void setTarget(ITwoDimensionalDataSource target)
    {
        // Wrapping another drilldown source takes over its target and its filters instead of
        // stacking one filtered view on another, so a chain of drilldowns reads the underlying
        // data once. Each filter set is copied, so adding to or removing from a set here leaves
        // the other source's set unchanged; entries for a column already present here are
        // replaced.
        if (target instanceof Drilldown2DDataSource)
        {
            Drilldown2DDataSource   source  = (Drilldown2DDataSource)target;

            this.target = source.target;
            for (Map.Entry<String, Set<String>> entry : source.filter.entrySet())
            {
                filter.put(entry.getKey(), new HashSet<String>(entry.getValue()));
            }
            formats.putAll(source.formats);
        }
        else
        {
            this.target = target;
        }
    }

    public void setModel(QInternalModel model)
    {
        // The model is only passed on; this source does not use it itself.
        if (target instanceof INeedsModel)
        {
            ((INeedsModel)target).setModel(model);
        }
    }
    
    public void setFilter(String columnName, INumberFormat format, Collection<String> values)
    {
        // The values are copied into a new set, and the cached view is dropped so the next getData
        // filters with the new rule. Setting the same column again replaces both its values and
        // its format.
        filter.put(columnName, new HashSet<String>(values));
        formats.put(columnName, format);
        data = null;
    }

    public boolean canGetData()
    {
        if (target != null && target.canGetData())
        {
            return true;
        }
        return false;
    }

    public int getDepth(Map<QInternalMatrix, DataLink> tableToLinkMap)
    {
        // The drilldown adds no level of its own: depth is the target's, or 0 for a target that is
        // not a linked source.
        if (target instanceof ILinkedDataSource)
        {
            return ((ILinkedDataSource)target).getDepth(tableToLinkMap);
        }
        return 0;
    }

    public Drilldown2DDataSourceFactory getFactory()
    {
        return factory;
    }

    public boolean isCancelable()
    {
        if (target != null && target.isCancelable())
        {
            return true;
        }
        return false;
    }

    public boolean isUpdatable()
    {
        if (target != null && target.isUpdatable())
        {
            return true;
        }
        return false;
    }

    public void shutdown()
    {
        // Dropping the view means that a later getData rescans.
        data = null;
        if (target != null)
        {
            target.shutdown();
        }
    }

    public void readConfiguration(Map<String, Object> map, Object inContext)
    {
        String      dsName = (String)map.get("DataSourceName");   //$NON-NLS-1$

        if (dsName != null)
        {
            // The target is rebuilt from its registered factory name and then given its own stored
            // configuration; filter and formats become the stored map objects themselves. Without
            // a stored name, nothing changes.
            target = (ITwoDimensionalDataSource)TwoDimensionalDataSourceRegistry.instance().findFactory(dsName).create();
            target.readConfiguration((Map) map.get("DataSourceMap"), inContext); //$NON-NLS-1$
            filter = (Map<String, Set<String>>)map.get("Filter");      //$NON-NLS-1$
            formats = (Map<String, INumberFormat>)map.get("Formats");   //$NON-NLS-1$
        }
    }

    public void storeConfiguration(Map<String, Object> map, Object inContext)
    {
        if (target != null)
        {
            // The target is saved as its factory's registered name plus its own configuration in a
            // nested map, the layout readConfiguration reads back; nothing is saved when there is
            // no target.
            map.put("DataSourceName", target.getFactory().getRegisteredName());    //$NON-NLS-1$
            Map<String, Object> targetConfig = CollectionUtilities.createHashMap();
            
            target.storeConfiguration(targetConfig, inContext);
            map.put("DataSourceMap", targetConfig);  //$NON-NLS-1$
            map.put("Filter", filter);               //$NON-NLS-1$
            map.put("Formats", formats);             //$NON-NLS-1$
        }
    }

    public ITwoDimensionalData      getData(IAuthInfoContext context)
        throws TwoDimensionalDataSourceException
    {
        // Two progress steps: loading the target's data, then filtering it. endTask runs in
        // finally, so the task is closed even when the target throws.
        TaskProgress.beginTask(2);
        try
        {
            TaskProgress.update(Messages.getString("Drilldown2DDataSource_ProgressLabelLoading")); //$NON-NLS-1$
            ITwoDimensionalData targetData = target.getData(context);

            TaskProgress.increment();
            TaskProgress.update(Messages.getString("Drilldown2DDataSource_ProgressLabelFiltering")); //$NON-NLS-1$
            // Identity check. If the target returns the same data object again and no filter was
            // set since, the earlier row scan is reused; otherwise the data is scanned afresh.
            if (data == null || targetData != data.target)
            {
                data = new Data(targetData);
            }
        }
        finally
        {
            TaskProgress.endTask();
        }
        return data;
    }

    private class Data implements ITwoDimensionalData
    {
        /**
         * The unfiltered data being wrapped; getData compares the target's result against it by
         * identity.
         */
        ITwoDimensionalData             target;
        /**
         * Bit n set means the target's row at position n, counting from 0, passed the filter.
         */
        BitSet                          offsets         = new BitSet();
        /**
         * Position of the target's current row: -1 before the first nextRecord and after rewind.
         */
        int                             currentRow      = -1;

        Data(ITwoDimensionalData data)
        {
            // Reads the target through once, marking each passing row, and then rewinds it so the
            // view starts at the first row. Progress is reported as the share of rows scanned,
            // rows done divided by getRowCount.
            IProgressManager    manager = ThreadProgressManager.getCurrent();

            target = data;

            int end = data.getRowCount();
            int ct = 0;
            while (target.nextRecord())
            {
                if (shouldInclude())
                {
                    offsets.set(ct);
                }
                ct++;
                manager.update((double)ct / end);
            }

            target.rewind();
        }

        /**
         * A row passes only if every column that has a filter entry holds an allowed value.
         * Numbers and dates are first turned into strings, using the column's format when there is
         * one; other values are compared as they are. Example: a filter {"3"} on a column with no
         * format keeps a cell holding the Integer 3, since toString gives "3", but drops a Double
         * 3.0, which gives "3.0".
         */
        private boolean shouldInclude()
        {
            int     end     = target.getColumnCount();

            for (int ct = 0; ct < end; ct++)
            {
                String  name        = target.getColumnName(ct);
                Set<String>     values      = filter.get(name);

                if (values != null)
                {
                    INumberFormat   format  = formats.get(name);
                    Object          value   = target.getColumn(ct);

                    if (value instanceof Number)
                    {
                        if (format != null)
                        {
                            value = format.format(((Number)value).doubleValue());
                        }
                        else
                        {
                            value = value.toString();
                        }
                    }
                    else if (value instanceof Date)
                    {
                        if (format != null)
                        {
                            // The format works on a Sytalin date value, so the epoch milliseconds
                            // are converted first.
                            value = format.format(SubxDateTime.convertMillisToSytalinDate(((Date)value).getTime()));
                        }
                        else
                        {
                            value = value.toString();
                        }
                    }
                    // The first failing column ends the check for this row.
                    if (!values.contains(value))
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        public void dispose()
        {
            target.dispose();
        }

        public void rewind()
        {
            target.rewind();
            currentRow = -1;
        }

        public String getColumnName(int column)
        {
            return target.getColumnName(column);
        }

        public DataType getType(int column)
        {
            return target.getType(column);
        }

        public int getColumnCount()
        {
            return target.getColumnCount();
        }

        public int getRowCount()
        {
            // The count of marked rows, not the target's row count.
            return offsets.cardinality();
        }

        public Object getColumn(int offset)
        {
            return target.getColumn(offset);
        }

        public boolean nextRecord()
        {
            // Advances the target until it lands on a marked row, keeping currentRow in step with
            // the target's position. Example: with rows 0 to 4 and bits 1 and 3 set, the first
            // call passes row 0 and stops on row 1. The second passes row 2 and stops on row 3.
            // The third passes row 4, finds the target exhausted and returns false.
            boolean result;

            //
            //  Skip records that we've filtered out.
            //
            currentRow++;
            result = target.nextRecord();
            while (result && !offsets.get(currentRow))
            {
                currentRow++;
                result = target.nextRecord();
            }

            return result;
        }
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
