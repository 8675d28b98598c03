/*
 * Read-only view of a saved data link: a named, described pairing of a source and a sink that can
 * be written as XML. getSource and getSink build live objects against a given model, and
 * reconstitute turns the saved form back into a data link for a model document. Mutable adds
 * setters, and mutableCopy and immutableCopy move between the read-only and editable forms.
 */
package com.sytalin.datalink.core.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;

public interface QSavedDataLink extends IXMLable {

    public String getName();
    public String getDescription();

    public ITwoDimensionalDataSource getSource(QModel model) throws TwoDimensionalDataSourceException;
    public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getSourceFactory();

    public ITwoDimensionalDataSink getSink(QModel model) throws TwoDimensionalDataSinkException;
    public TwoDimensionalDataSinkFactory getSinkFactory();

    public QSavedDataLink.Mutable mutableCopy();

    public QDataLink reconstitute(QModelDocument document) throws DataLinkException;

    public interface Mutable extends QSavedDataLink {
        public void setName(String name);
        public void setDescription(String description);
        public void setSource(ITwoDimensionalDataSource source, QModel model);
        public void setSink(ITwoDimensionalDataSink sink);

        public QSavedDataLink immutableCopy();
    }
}
