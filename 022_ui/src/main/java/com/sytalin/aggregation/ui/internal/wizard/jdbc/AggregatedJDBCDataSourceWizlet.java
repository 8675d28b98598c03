package com.sytalin.aggregation.ui.internal.wizard.jdbc;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.XWizard;

/**
 * The main wizlet for setting up a data source. This is basically just a wrapper around the connection
 * wizlet pane.
 */
public class AggregatedJDBCDataSourceWizlet extends AbstractWizlet implements QAggregatedDataSourceWizlet {

    /**
     * Factory class for the wizlet
     */
    public static class Factory implements QAggregatedDataSourceWizlet.Factory {

        /**
         * Null until setRegisteredName is called. getName and getRegisteredName both return it.
         */
        private String name;

        /**
         * Create a new wizlet.
         */
        @Override
        public QAggregatedDataSourceWizlet create() {
            return new AggregatedJDBCDataSourceWizlet();
        }

        /**
         * Create a new wizlet.
         */
        @Override
        public QAggregatedDataSourceWizlet create( XWizard wizard ) {
            return new AggregatedJDBCDataSourceWizlet( wizard );
        }

        /**
         * Check if this factory created this object.
         */
        public boolean created( Object object ) {
            // Exact class match, so subclasses are not counted as created by this factory. The
            // object must not be null.
            if ( object.getClass() == AggregatedJDBCDataSourceWizlet.class )
                return true;
            return false;
        }

        /**
         * Return the display label of the wizlet.
         */
        @Override
        public String getLabel() {
            return Messages.getString( "AggregatedJDBCDataSourceWizlet_Name" );
        }

        /**
         * Return the type of wizlet this factory produces.
         */
        public Class<? extends QAggregatedDataSourceWizlet> getProducedType() {
            return AggregatedJDBCDataSourceWizlet.class;
        }

        /**
         * Return the description of the wizlet.
         */
        @Override
        public String getDescription() {
            return Messages.getString( "AggregatedJDBCDataSourceWizlet_Description" );
        }

        public String getName() {
            return getRegisteredName();
        }

        /**
         * Return the name that this factory is registered under.
         */
        @Override
        public String getRegisteredName() {
            return name;
        }

        /**
         * Set the name under which this class will be registered. This method is not for
         * external use and should be considered private.
         */
        public void setRegisteredName( String name ) {
            this.name = name;
        }

        /**
         * @see com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet.Factory#canEdit(com.sytalin.aggregation.core.api.IAggregatedDataSource)
         */
        @Override
        public boolean canEdit( IAggregatedDataSource source ) {
            // Only SQL data sources can be edited here, which matches the cast in setDataSource.
            return source instanceof XSQLAggregatedDataSource;
        }
    }

    private XSQLAggregatedDataSource source;

    /**
     * Create a new wizlet.
     */
    public AggregatedJDBCDataSourceWizlet() {
        this( null );
    }

    /**
     * Create a new wizlet.
     */
    public AggregatedJDBCDataSourceWizlet( XWizard wizard ) {
        this( wizard, null );
    }

    /**
     * Create a new wizlet.
     */
    public AggregatedJDBCDataSourceWizlet( XWizard wizard, XSQLAggregatedDataSource source ) {
        super( wizard );
        // Substitute a fresh source so the wizlet holds one from construction on.
        if ( source == null )
            source = XSQLAggregatedDataSource.cFactory.create();
        this.source = source;
        setInitialPane( new JDBCConnectionWizletPane() );
    }

    @Override
    public XSQLAggregatedDataSource getDataSource() {
        return source;
    }

    @Override
    public Object getState() { return getDataSource(); }

    /**
     * Create a dialog asking the user for authentication info.
     */
    public IAuthInfoContext createAuthInfoContext() {
        // Creates a new dialog on every call, parented on the wizard's component.
        return new AuthInfoDialog( getWizard().getComponent() );
    }

    /**
     * Take over the state of the previous context, which is known to be of type
     * {@link XSQLAggregatedDataSource}.
     */
    @Override
    public void advanceToFirst( IWizardContext previousContext ) {
        // A null previous context keeps the current source. Otherwise the previous state must be
        // an XSQLAggregatedDataSource or null, or the cast below fails.
        if ( previousContext != null ) {
            // Start with a fresh data source if the previous context has none.
            XSQLAggregatedDataSource previous = ( XSQLAggregatedDataSource ) previousContext.getState();
            if ( previous != null )
                source = previous;
            else
                source = XSQLAggregatedDataSource.cFactory.create();
        }
        // The source is replaced before super so the panes work on the inherited source.
        super.advanceToFirst( previousContext );
    }

    /**
     * Set the data source.
     */
    @Override
    public void setDataSource( IAggregatedDataSource source ) {
        // Only pass sources for which the Factory's canEdit returns true; other types fail this
        // cast.
        this.source = ( XSQLAggregatedDataSource ) source;
    }

}
