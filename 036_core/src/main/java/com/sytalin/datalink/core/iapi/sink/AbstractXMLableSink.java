/*
 * Base for XML-serializable snapshots of a sink's settings. configureFrom copies the settings out
 * of a live sink, applyTo writes them back into one, and getFactoryName names the cRegistry entry
 * used to create the matching subclass. The registry maps the three sink factory names to their
 * saver classes. Cloning goes through a shared clone context, so that nested objects are copied
 * within one begin and end pair.
 */
package com.sytalin.datalink.core.iapi.sink;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.iapi.QDataTableDataSink;
import com.sytalin.datalink.core.iapi.QMatrix2DDataSink;
import com.sytalin.datalink.core.iapi.QOLAPDataSink;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableDataSinkSaver;
import com.sytalin.datalink.core.iapi.sink.matrix.Matrix2DDataSinkSaver;
import com.sytalin.datalink.core.iapi.sink.olap.OLAPDataSinkSaver;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public abstract class AbstractXMLableSink extends AbstractXMLable implements SubxPublicCloneable {

    public static AbstractFactoryRegistry<AbstractXMLableSink> cRegistry = new AbstractFactoryRegistry<AbstractXMLableSink>() {
        {
            register(QDataTableDataSink.FACTORY_NAME, GenericFactory.create(DataTableDataSinkSaver.class));
            register(QMatrix2DDataSink.FACTORY_NAME, GenericFactory.create(Matrix2DDataSinkSaver.class));
            register(QOLAPDataSink.FACTORY_NAME, GenericFactory.create(OLAPDataSinkSaver.class));
        }

        @Override
        public Class<AbstractXMLableSink> getProducedType() {
            return AbstractXMLableSink.class;
        }
    };

    public abstract void configureFrom(ITwoDimensionalDataSink sink);
    public abstract void applyTo(ITwoDimensionalDataSink sink);
    public abstract String getFactoryName();

    @Override
    public AbstractXMLableSink clone() {
        // begin and end bracket the copy, and end sits in finally so that the context is closed
        // even when cloning throws.
        XCloneContext.cInstance.begin();
        try {
            return (AbstractXMLableSink) XCloneContext.cInstance.clone(this, super.clone());
        }
        catch(CloneNotSupportedException e) {
            // A checked clone failure is rethrown as an unchecked exception, because this clone
            // declares no checked exception.
            throw new RuntimeException(e);
        }
        finally {
            XCloneContext.cInstance.end();
        }
    }
}
