/*
 * Supplies the data-table sink. Its name and description come from message resources, and each
 * createDataSink call builds a new DataTableDataSink tied to this factory and the given model.
 */
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.datalink.core.api.AbstractDataLinkSourceSinkFactory;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.engine.api.QModel;

public class DataTableSinkFactory extends AbstractDataLinkSourceSinkFactory
        implements TwoDimensionalDataSinkFactory
{
    // Constructors
    public DataTableSinkFactory() {
        super();
    }

    @Override
    public String getName() {
        return Messages.getString("DataTableSinkFactory_Name");
    }

    public String getDescription() {
        return Messages.getString("DataTableSinkFactory_Description");
    }

    @Override
    public DataTableDataSink createDataSink(QModel model) {
        return new DataTableDataSink(this, model);
    }
}
