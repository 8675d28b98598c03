/*
 * Provides a wizard step in which the user gives an aggregated data source a label, and it blocks
 * advancing until that label is non-empty and unique within the model. The wizlet holds the data
 * source being named. It gets that source either from setDataSource or, in advanceToFirst, from a
 * previous step that is also a QAggregatedDataSourceWizlet. Its single pane binds a text field
 * directly to the source's label. An error indicator shows the message from validateName, and
 * canAdvance repeats the same check, so the displayed error and the ability to advance stay in
 * step.
 */
package com.sytalin.aggregation.ui.internal.wizard;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.swing.ErrorIndicator;
import com.dornelix.general.ui.iapi.widgets.TextField;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizlet to assign a data source a name.
 */
public class DataSourceNamingWizlet extends AbstractWizlet implements QAggregatedDataSourceWizlet {

    /**
     * The source being named. It is null until advanceToFirst or setDataSource supplies one, and
     * both getState and getDataSource return it.
     */
    private IAggregatedDataSource source;

    /**
     * The pane in the wizard
     */
    public static class DataSourceNameWizletPane extends WizardPane {

        /**
         * Create a pane for the data source wizlet panel.
         */
        public DataSourceNameWizletPane() {
            // The label takes its own row because of "wrap"; the text field then stretches across
            // the next row, with the error indicator placed after it.
            setLayout( new MigLayout( "", "" ) );
            add( new JLabel( Messages.getString( "DataSourceNamingWizlet_NameLabel" ) ), "wrap" );
            // Reads and writes the label on the wizlet's data source itself, so every edit changes
            // the shared source object rather than a copy held by the pane.
            TextField tf = new TextField( ( AbstractInspectorAction ) wire( new AbstractSimpleInspectorAction<String>() {
                public String getValue() {
                    return getWizardContext().getDataSource().getLabel();
                }
                public void setValue( String value ) {
                    getWizardContext().getDataSource().setLabel( value );
                }
            } ), true );
            add( tf, "growx,pushx" );
            // The updater's value is the validation message, which is null when the name is
            // acceptable.
            ErrorIndicator ei = new ErrorIndicator( ( AbstractInspectorAction ) wire( new AbstractSimpleUpdater<String>() {
                public String getValue() {
                    return validateName();
                }
            } ) );
            add( ei );
        }

        /**
         * Returns a localized error message, or null when the name is valid. For example, if
         * another source in the same model is already labelled "Sales", typing "Sales" gives the
         * already-exists error. The source being edited is skipped by the equals test, so keeping
         * a source's own current label passes.
         */
        final String validateName() {
            final String name = getWizardContext().getDataSource().getLabel();
            if ( ( name == null ) || ( name.length() == 0 ) )
                return Messages.getString( "DataSourceNamingWizlet_MissingNameError" );

            // The cast requires this pane to be hosted by an AggregatedDataSourceWizard. Only
            // sources registered with the manager of that wizard's model are checked for
            // duplicates.
            for ( final IAggregatedDataSource ds : XAggregatedDataSourceManager.cFactory.getManager(( ( AggregatedDataSourceWizard ) getWizard() ).getModelFrame().getModel() ).getDataSources() )
                if ( name.equals( ds.getLabel() ) && !getWizardContext().getDataSource().equals( ds ) )
                    return Messages.getString( "DataSourceNamingWizlet_NameAlreadyExistsError" );

            return null;
        }

        /**
         * No further pane exists inside this wizlet.
         */
        public WizardPane getNextPane() {
            return null;
        }

        /**
         * @see com.dornelix.general.ui.api.wizard.WizardPane#getWizardContext()
         */
        @Override
        public DataSourceNamingWizlet getWizardContext() {
            return ( DataSourceNamingWizlet ) super.getWizardContext();
        }

        /**
         * @see com.dornelix.general.ui.api.wizard.WizardPane#canAdvance()
         */
        @Override
        public boolean canAdvance() {
            // This guard has to come first because validateName dereferences the data source.
            if( getWizardContext() == null || getWizardContext().getDataSource() == null )
                return false;
            // Advancing needs both a valid name and whatever the superclass requires.
            if ( ( validateName() == null ) && ( super.canAdvance() ) )
                return true;
            return false;
        }

    }

    /**
     * Create a wizlet to name an aggregated data source.
     */
    public DataSourceNamingWizlet( XWizard parent ) {
        super( parent );
        // One pane is created per wizlet, and it reaches the wizlet again through
        // getWizardContext.
        setInitialPane( new DataSourceNameWizletPane() );
    }

    @Override
    public IAggregatedDataSource getState() { return source; }

    @Override
    public IAggregatedDataSource getDataSource() {
        return getState();
    }

    @Override
    public void advanceToFirst( IWizardContext previousContext ) {
        // A previous context of any other type leaves the current source unchanged.
        if ( previousContext instanceof QAggregatedDataSourceWizlet ) {
            this.source = ( ( QAggregatedDataSourceWizlet ) previousContext ).getDataSource();
        }
        // The source is assigned before this call, so the inherited advance logic already sees it.
        super.advanceToFirst( previousContext );
    }

    /**
     * Set the data source.
     */
    @Override
    public void setDataSource( IAggregatedDataSource source ) {
        this.source = source;
    }

}
