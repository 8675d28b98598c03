/*
 * Factory the object broker uses to make and recognize model documents. Each create call builds a
 * new ModelDocument, with or without an owning application, and getModelDocument delegates to
 * ModelDocument's lookup for a given model. created reports whether an object is of the produced
 * QInternalModelDocument type.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.core.internal.ModelDocumentApplication;
import com.sytalin.engine.api.QModel;

/**
 * Concrete implementation of the model document factory for the factory for the object broker
 */
public class ModelDocumentFactory implements QInternalModelDocument.InternalFactory
{
    @Override
    public QInternalModelDocument create()
    {
        return new ModelDocument();
    }

    @Override
    public boolean created(Object created)
    {
        return created instanceof QInternalModelDocument;
    }

    public String getLabel()
    {
        return "Model Document"; //no need to localize this.
    }

    @Override
    public QInternalModelDocument create(QModelDocumentApplication manager)
    {
        // The manager must be a ModelDocumentApplication or the cast throws ClassCastException.
        // The second constructor argument is passed as null.
        return new ModelDocument((ModelDocumentApplication)manager, null);
    }

    @Override
    public QInternalModelDocument getModelDocument(QModel model)
    {
        return ModelDocument.getModelDocument(model);
    }

    public Class<QInternalModelDocument> getProducedType()
    {
        return QInternalModelDocument.class;
    }
}
