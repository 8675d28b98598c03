/*
 * Singleton registry of custom view factories read from the customViewFactories extension point in
 * the com.sytalin.core namespace. An id with no registered factory is not treated as an error. The
 * registry creates a placeholder factory that makes UnregisteredView instances and registers it
 * here. It also registers it in the document view registry under the same id, wrapped in a
 * CustomDocumentViewFactory. Later lookups of that id then find the stored placeholder instead of
 * making a new one.
 */
package com.sytalin.core.internal.view;

import com.sytalin.core.api.view.AbstractView;
import com.sytalin.core.api.view.IView;
import com.sytalin.core.iapi.view.ViewFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class CustomViewFactoryRegistry
    extends AbstractFactoryExtensionRegistry<IView>
{

    private static final CustomViewFactoryRegistry cInstance = new CustomViewFactoryRegistry();

    public static CustomViewFactoryRegistry instance()
    {
        return cInstance;
    }

    private CustomViewFactoryRegistry()
    {
    }

    @Override
    protected String getExtensionPoint()
    {
        return "customViewFactories";
    }

    @Override
    protected String getNamespace()
    {
        return "com.sytalin.core";
    }

    public Class<IView> getProducedType()
    {
        return IView.class;
    }

    @Override
    public IFactory<? extends IView> getFactory(String id)
    {
        IFactory<IView> result = super.getFactory(id);
        if (result == null)
        {
            // Unknown id: register a placeholder factory for it.
            result = GenericFactory.create(id, UnregisteredView.class);
            // Registering here before returning means a second request for the same id reuses this
            // factory and does not register it in the view registry again.
            register(id, result);

            ViewFactoryRegistry.instance().register(id, new CustomDocumentViewFactory(result));
        }

        return result;
    }

    public static class UnregisteredView
        extends AbstractView
    {

        /**
         * Holds the context from setup. tearDown leaves it set.
         */
        IView.QViewContext model;

        public String getNamePrefix()
        {
            return "Unknown View";
        }

        public void setup(IView.QViewContext context)
        {
            this.model = context;
        }

        public void tearDown()
        {
        }

    }
}
