/*
 * Describes a saved data link as a name, a description, a source map and an XML-able sink
 * configuration, and it is serialized through four XML tags. The map holds the source factory's
 * registered name and the source's own configuration map. getSource and getSink look up their
 * factories by the stored names, create an instance and apply the stored settings. reconstitute
 * joins the two into a data link for a model document. MutableImpl adds setters that capture
 * settings from a live source and sink, and immutableCopy turns it back into a plain instance
 * through the copy constructor.
 */
package com.sytalin.datalink.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.api.DataLinkException;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.core.iapi.sink.AbstractXMLableSink;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedDataLinkConfiguration extends AbstractXMLable implements QSavedDataLink {
    // Strings used as map keys when defining maps
    public static final String cDataSourceNameTag = "DataSourceName"; //$NON-NLS-1$
    /**
     * Under this key sourceMap holds the map written by the source's storeConfiguration, while the
     * name key holds the factory's registered name.
     */
    public static final String cDataSourceMapTag = "DataSourceMap"; //$NON-NLS-1$
    public static final String cDataSinkNameTag = "DataSinkName"; //$NON-NLS-1$
    public static final String cDataSinkMapTag = "DataSinkMap"; //$NON-NLS-1$

    /**
     * Protected, so MutableImpl setters write them directly; they stay null until the XML setter,
     * the copy constructor or a setter fills them.
     */
    protected String name, description;
    protected Map<String, Object> sourceMap;
    protected AbstractXMLableSink sinkConfig;

    /**
     * Default constructor used by the XML framework.
     */
    public SavedDataLinkConfiguration() {
    }

    /**
     * A null copy leaves every field null. Otherwise sourceMap is always a new HashMap, even when
     * the copy has none, and putAll shares its values, including the nested configuration map. The
     * sink configuration is cloned.
     */
    public SavedDataLinkConfiguration(SavedDataLinkConfiguration copy) {
        if (copy != null) {
            this.name = copy.getName();
            this.description = copy.getDescription();

            this.sourceMap = new HashMap<>();
            if (copy.sourceMap != null) {
                this.sourceMap.putAll(copy.sourceMap);
            }

            if (copy.sinkConfig != null) {
                this.sinkConfig = copy.sinkConfig.clone();
            }
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getSourceFactory() {
        // Needs sourceMap to be set; returns null when no factory name is stored.
        String name = (String) this.sourceMap.get(cDataSourceNameTag);
        return name != null ? TwoDimensionalDataSourceRegistry.instance().findFactory(name) : null;
    }

    @Override
    public ITwoDimensionalDataSource getSource(QModel model) throws TwoDimensionalDataSourceException {
        // Resolves the name to a factory, creates a source and feeds it the nested configuration
        // map. A missing name or an unregistered factory raises an exception with a localized
        // message.
        String name = (String) this.sourceMap.get(cDataSourceNameTag);
        if (name != null) {
            ITwoDimensionalDataSourceFactory<?> factory = TwoDimensionalDataSourceRegistry.instance().findFactory(name);
            if (factory == null) {
                throw new TwoDimensionalDataSourceException(
                        MessageFormat.format(Messages.getString("SavedDataLinkConfiguration.MissingFactoryMessage"), name)); //$NON-NLS-1$
            }
            ITwoDimensionalDataSource source = factory.create();
            source.readConfiguration(
                    XTwoDimensionalDataSourceConfiguration.createFromMap(ObjectUtilities.cast(this.sourceMap.get(cDataSourceMapTag))), model);
            // Sources that implement INeedsModel also get the model, cast to the internal model
            // type.
            if (source instanceof INeedsModel) {
                ((INeedsModel) source).setModel((QInternalModel) model);
            }
            return source;
        }
        throw new TwoDimensionalDataSourceException(Messages.getString("SavedDataLinkConfiguration.NoDataSourceMessage")); //$NON-NLS-1$
    }

    @Override
    public TwoDimensionalDataSinkFactory getSinkFactory() {
        // Unlike the source side, this needs sinkConfig to be non-null.
        String name = sinkConfig.getFactoryName();
        return name != null ? TwoDimensionalDataSinkRegistry.instance().findFactory(name) : null;
    }

    @Override
    public ITwoDimensionalDataSink getSink(QModel model) throws TwoDimensionalDataSinkException {
        String name = sinkConfig.getFactoryName();
        if (name != null) {
            TwoDimensionalDataSinkFactory factory = TwoDimensionalDataSinkRegistry.instance().findFactory(name);
            if (factory == null) {
                throw new TwoDimensionalDataSinkException(
                        MessageFormat.format(Messages.getString("SavedDataLinkConfiguration.MissingFactoryMessage"), name)); //$NON-NLS-1$
            }
            // The sink is created for the model first, and only then does it receive the stored
            // settings.
            ITwoDimensionalDataSink sink = factory.createDataSink(model);

            sinkConfig.applyTo(sink);

            return sink;
        } else {
            throw new TwoDimensionalDataSinkException(Messages.getString("SavedDataLinkConfiguration.NoDataSinkMessage")); //$NON-NLS-1$
        }
    }

    @Override
    public String toString() {
        return this.name;
    }

    // implementation of QSavedDataLink method
    @Override
    public QDataLink reconstitute(QModelDocument document) throws DataLinkException {
        try {
            // Both ends are built from the document's model, and source failures are wrapped as a
            // DataLinkException.
            return QDataLinkManager.cInstance.createDataLink(document, this.getSource(document.getModel()), this.getSink(document.getModel()));
        } catch (TwoDimensionalDataSourceException e) {
            throw new DataLinkException(e);
        }
    }

    /**
     * Static tag instances, compared by identity in getXMLTagValue and setXMLTagValue.
     */
    private static final XMLTag sNameTag = XMLTagFactory.createStringTag("name"); //$NON-NLS-1$
    private static final XMLTag sDescriptionTag = XMLTagFactory.createStringTag("description"); //$NON-NLS-1$
    /**
     * Map entries are keyed by string tags.
     */
    private static final XMLTag sSourceConfigTag = XMLTagFactory.createMapTag("source-config", XMLTagFactory.createStringTag("key"), null, HashMap.class); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The sink configuration's class is chosen through the sink registry.
     */
    private static final XMLTag sSinkConfigTag = XMLTagFactory.createObjectTag("sink-config", AbstractXMLableSink.cRegistry, false); //$NON-NLS-1$

    @Override
    public List<XMLTag> getXMLTags() {
        // Appends these four tags to whatever tags the parent declares.
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sNameTag);
        tags.add(sDescriptionTag);
        tags.add(sSourceConfigTag);
        tags.add(sSinkConfigTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Only these four tags are handled here; any other tag goes to the parent.
        if (tag == sNameTag) {
            return this.name;
        } else if (tag == sDescriptionTag) {
            return this.description;
        } else if (tag == sSourceConfigTag) {
            return this.sourceMap;
        } else if (tag == sSinkConfigTag) {
            return this.sinkConfig;
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == sNameTag) {
            this.name = (String) value;
        } else if (tag == sDescriptionTag) {
            this.description = (String) value;
        } else if (tag == sSourceConfigTag) {
            this.sourceMap = ObjectUtilities.cast(value);
        } else if (tag == sSinkConfigTag) {
            this.sinkConfig = ObjectUtilities.cast(value);
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    @Override
    public Mutable mutableCopy() {
        // The copy constructor gives the mutable version its own source map and sink clone, so
        // setters leave this object untouched.
        return new MutableImpl(this);
    }

    /**
     * Mutable extension of the SavedDataLinkConfiguration.
     */
    public class MutableImpl extends SavedDataLinkConfiguration implements Mutable {

        public MutableImpl(SavedDataLinkConfiguration copy) {
            super(copy);
        }

        /**
         * Leaves all fields null.
         */
        public MutableImpl() {
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public void setSource(ITwoDimensionalDataSource source, QModel model) {
            // Replaces the whole map, so earlier entries are dropped. The map ends up with two
            // keys: the factory name and a fresh configuration.
            this.sourceMap = new HashMap<>();
            this.sourceMap.put(SavedDataLinkConfiguration.cDataSourceNameTag, source.getFactory().getRegisteredName());

            XTwoDimensionalDataSourceConfiguration sourceConfig = XTwoDimensionalDataSourceConfiguration.create();

            source.storeConfiguration(sourceConfig, model);

            this.sourceMap.put(cDataSourceMapTag, sourceConfig.asMap());

        }

        @Override
        public void setSink(ITwoDimensionalDataSink sink) {
            String factoryName = sink.getFactory().getRegisteredName();
            // Finds the matching XML-able sink factory by the same registered name; if none is
            // registered, a RuntimeException is thrown before any field changes.
            IFactory<? extends AbstractXMLableSink> factory = AbstractXMLableSink.cRegistry.getFactory(factoryName);

            if (factory == null) {
                throw new RuntimeException("No factory found for " + factoryName); //$NON-NLS-1$
            }
            this.sinkConfig = factory.create();
            this.sinkConfig.configureFrom(sink);
        }

        @Override
        public QSavedDataLink immutableCopy() {
            // Gives the plain form that the manager's reader can recreate, which is why
            // storeSavedDataLink converts through it.
            return new SavedDataLinkConfiguration(this);
        }
    }
}
