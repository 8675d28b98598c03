/*
 * Holds the state of a data-source wizard: the chosen source factory and the source it created,
 * kept in step with each other. Panes read and change this state through the wizard context,
 * starting from a selection pane built with the optional filter. fetchData runs the source's
 * getData as an async task with a new authentication dialog as context. It reports the result to
 * the caller's callback, or reports null after showing an error. setSourceFactory and setSource
 * each update both fields so that the stored factory matches the source's factory.
 */
package com.dornelix.general.data.ui.api;

import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.data.ui.iapi.DataSourceSelectionPane;
import com.dornelix.general.data.ui.iapi.Messages;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

public class DataSourceWizlet extends AbstractWizlet
{
    private ITwoDimensionalDataSourceFactory<?> factory;
    private ITwoDimensionalDataSource           source;

    public DataSourceWizlet(XWizard wizard)
    {
        // The cast picks the filter constructor over the source constructor, since a bare null
        // would match both.
        this(wizard, (Filter<IRegisteredExtensionObject>) null);
    }

    public DataSourceWizlet(XWizard wizard, Filter<IRegisteredExtensionObject> filter)
    {
        this(wizard, null, filter);
    }

    public DataSourceWizlet(XWizard wizard, ITwoDimensionalDataSource source)
    {
        this(wizard, source, null);
    }

    public DataSourceWizlet(XWizard wizard, ITwoDimensionalDataSource source, Filter<IRegisteredExtensionObject> filter)
    {
        super(wizard);

        this.source = source;
        if (source != null)
        {
            // Starting from an existing source makes its factory the current one. A later
            // setSourceFactory with that same factory then keeps the source instead of replacing
            // it.
            this.factory = source.getFactory();
        }
        setInitialPane(new DataSourceSelectionPane(filter));
    }

    public ITwoDimensionalDataSource getState()
    {
        return source;
    }

    public IAuthInfoContext createAuthInfoContext()
    {
        // Each call builds a new dialog owned by the wizard's component, so no earlier input
        // carries over.
        return new AuthInfoDialog(getWizard().getComponent());
    }

    public void fetchData(final AbstractAsyncCallback<ITwoDimensionalData> callback)
    {
        AsyncUtilities.run(getWizard().getComponent(), Messages.getString("DataLinkWizard9"), new AbstractAsyncTask<ITwoDimensionalData>(getSource().isCancelable()) {

            @SuppressWarnings("synthetic-access")
            public ITwoDimensionalData run() throws Exception
            {
                return getSource().getData(createAuthInfoContext());
            }

            @SuppressWarnings("synthetic-access")
            public void success(ITwoDimensionalData result)
            {
                callback.success(result);
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void exception(Exception except)
            {
                SubxOptionPane.showNotifyWithDetailsDialog(getWizard().getComponent(),
                        Messages.getString("DataLinkWizard10"), //$NON-NLS-1$
                        Messages.getString("DataLinkWizard11"), //$NON-NLS-1$
                        ExceptionUtilities.getRootCause(except).getMessage(), false);
                // Failures still end in a success call with null, so the callback gets exactly one
                // answer after the error dialog.
                callback.success(null);
            }
        });

    }

    public void setSourceFactory(ITwoDimensionalDataSourceFactory<?> factory)
    {
        this.factory = factory;
        // A new source is created only when the factory differs from the current source's factory.
        // For example, with a source made by A, choosing B gives a fresh B source, while choosing
        // A again keeps the configured one. A null factory clears the field but leaves the source.
        if (factory != null && (this.source == null || this.source.getFactory() != factory))
        {
            setSource((ITwoDimensionalDataSource) factory.create());
        }
    }

    public ITwoDimensionalDataSourceFactory<?> getSourceFactory()
    {
        return this.factory;
    }

    public void setSource(ITwoDimensionalDataSource newSource)
    {
        this.source = newSource;
        // Keeps the stored factory equal to the new source's own factory, whatever was selected
        // before.
        if (this.source.getFactory() != this.factory)
        {
            this.factory = this.source.getFactory();
        }
    }

    public ITwoDimensionalDataSource getSource()
    {
        return this.source;
    }
}
