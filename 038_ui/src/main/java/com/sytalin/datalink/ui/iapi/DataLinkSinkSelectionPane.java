/*
 * Lets the user pick a data sink type from the registered sink factories, then moves on to that
 * factory's own wizard step. The factories are read once from the sink registry and sorted by
 * name, and their names fill the list in the same order, so a list index maps straight to a
 * factory. The current choice lives on the wizard context: selecting an entry stores it there, and
 * each update pass reads it back to set the list selection and the description text. Moving
 * forward makes a new sink when none exists or the factory has changed, then fetches the data
 * asynchronously and accepts the move only when data arrives.
 */
package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JTextArea;

public class DataLinkSinkSelectionPane extends
                AbstractDataLinkSinkWizletPane
{
    public DataLinkSinkSelectionPane()
    {
        super();

        // The factories field initializer has already run at this point, so names receives one
        // entry per factory in sorted order, matching the indexes used in
        // actionDoSetDataSourceType.
        for (IRegisteredExtensionObject factory : factories)
        {
            names.add( factory.getName() );
        }

        SubxLayout layout = new SubxLayout();
        setLayout( layout );

        String helpMessage = getHelpMessage();
        add( getHelpArea( helpMessage ), sHelpArea );

        add( new Label( getTitle() + ":" ), "DataSourceLabel" );

        // The name matches the suffix of the actionDo, actionGetOptions and actionUpdate methods
        // for SetDataSourceType below.
        setFactoryAction = new SimpleWidgetAction<String>( "SetDataSourceType", this );
        SingleListWidget<String> list = new SingleListWidget<String>( setFactoryAction );
        nextShortcutAction = new SimpleWidgetAction<Void>( "NextShortcut", this );
        // A double-click triggers the next shortcut, which advances only when the context allows
        // it.
        list.setDoubleClickAction( nextShortcutAction );
        list.setName( "DataSourceList" );
        add( new SubxScrollPane( list, 20, 31 ), "DataSourceListScroller" );

        factoryDescription = getHelpArea( "" );
        add( factoryDescription, "DataSourceDescription" );

        layoutHelpArea( layout );

        layout.addConstraint( "DataSourceLabel", cLeft, sHelpArea, cLeft );
        layout.addConstraint( "DataSourceLabel", cTop, sHelpArea, cBottom, 5 );

        layout.addConstraint( "DataSourceListScroller", cTop, "DataSourceLabel", cBottom );
        layout.addConstraint( "DataSourceListScroller", cLeft, "DataSourceLabel", cLeft );
        // The list is a fixed 250 by 150 box. The description sits 5 pixels to its right at the
        // same height and stretches to the help area's right edge.
        layout.addConstraint( "DataSourceListScroller", cWidth, 250 );
        layout.addConstraint( "DataSourceListScroller", cHeight, 150 );

        layout.addConstraint( "DataSourceDescription", cTop, "DataSourceListScroller", cTop );
        layout.addConstraint( "DataSourceDescription", cLeft, "DataSourceListScroller",
                cRight, 5 );
        layout.addConstraint( "DataSourceDescription", cHeight, 150 );
        layout.addConstraint( "DataSourceDescription", cRight, sHelpArea, cRight );
    }

    protected void _update()
    {
        super._update();

        // Refreshes the list selection and the description from the factory held by the context.
        setFactoryAction.update();
    }

    public void actionDoNextShortcut()
    {
        if (getWizardContext().canAdvance())
        {
            getWizardContext().advance();
        }
    }

    public void actionDoSetDataSourceType(IWidget<String> widget)
    {
        // An index of -1, meaning no selection, clears the factory. Any other index picks
        // factories[index]; because names was filled in the same order, list entry 2 maps to
        // factories[2].
        int index = ((SingleListWidget<String>) widget).getSelectedIndex();
        if (index >= 0)
        {
            setCurrentFactory( factories[index] );
        } else
        {
            setCurrentFactory( null );
        }
    }

    public Collection<String> actionGetOptionsSetDataSourceType()
    {
        return names;
    }

    public void actionUpdateSetDataSourceType(SimpleWidgetAction<String> action)
    {
        // For example, if the context holds a factory named "CSV", the list selects "CSV" and the
        // description shows that factory's text; with no factory both are cleared.
        if (getCurrentFactory() != null)
        {
            action.setCurrentValue( getCurrentFactory().getName() );

            factoryDescription.setText( getCurrentFactory().getDescription() );
        } else
        {
            action.setCurrentValue( null );
            factoryDescription.setText( "" ); //$NON-NLS-1$
        }
    }

    /**
     * Advancing needs a source and a chosen sink factory. A factory with no wizlet pane still
     * yields a null next pane.
     */
    public boolean canAdvance()
    {
        if (getWizardContext().getSource() != null && getCurrentFactory() != null)
        {
            return true;
        }
        return false;
    }

    public WizardPane getNextPane()
    {
        // Without a source there is no next step at all. With a source, a factory that has no
        // wizlet pane also yields null.
        if (getWizardContext().getSource() == null)
        {
            return null;
        }

        return getNextPanes().get( getCurrentFactory() );
    }

    protected HashMap<IRegisteredExtensionObject, DataLinkSinkWizletPane> getNextPanes()
    {
        // The map is built on first use and then cached; later factory changes reuse it.
        if (panes == null)
        {
            HashMap<IRegisteredExtensionObject, DataLinkSinkWizletPane> newPanes = new HashMap<IRegisteredExtensionObject, DataLinkSinkWizletPane>();

            for (int ct = 0; ct < factories.length; ct++)
            {
                // Factories for which no registered wizlet offers a pane are left out of the map.
                DataLinkSinkWizletPane pane = getPaneFor( factories[ct] );
                if (pane != null)
                {
                    newPanes.put( factories[ct], pane );
                }
            }

            // The context's current factory may not be one of the sorted registry entries (HashMap
            // key equality decides), so it gets its own pane lookup too. This step is skipped when
            // there is no context.
            if (getWizardContext() != null
                    && !newPanes.containsKey( getCurrentFactory() ))
            {
                DataLinkSinkWizletPane pane = getPaneFor( getCurrentFactory() );
                if (pane != null)
                {
                    newPanes.put( getCurrentFactory(), pane );
                }
            }

            panes = newPanes;
        }
        return panes;
    }

    public WizardPane[] getAllNextPanes()
    {
        HashMap<IRegisteredExtensionObject, DataLinkSinkWizletPane> panes = getNextPanes();
        // Values come out in HashMap order, which does not follow the sorted factory order.
        return panes.values().toArray( new WizardPane[panes.size()] );
    }

    protected String getHelpMessage()
    {
        return Messages.getString( "DataLinkSinkSelectionPane0" );
    }

    protected String getTitle()
    {
        return Messages.getString( "DataLinkSinkSelectionPane1" );
    }

    protected IRegisteredExtensionObject[] getFactories()
    {
        // The registry entries are copied into a new list, so the sort does not reorder the
        // registry's own collection.
        ArrayList<Object> sourceList = new ArrayList<Object>( 
            TwoDimensionalDataSinkRegistry.instance().getAllEntries() );
        // NameComparator casts to TwoDimensionalDataSinkFactory, so every registry entry must be
        // one.
        QuickSort.sort( sourceList, new NameComparator() );
        return sourceList.toArray( new IRegisteredExtensionObject[sourceList.size()] );
    }

    protected void setCurrentFactory(IRegisteredExtensionObject factory)
    {
        // The cast passes null through, which clears the factory on the context.
        getWizardContext().setSinkFactory( (TwoDimensionalDataSinkFactory) factory );
    }

    protected IRegisteredExtensionObject getCurrentFactory()
    {
        return getWizardContext().getSinkFactory();
    }

    protected DataLinkSinkWizletPane getPaneFor(IRegisteredExtensionObject factory)
    {
        return DataLinkSinkWizletRegistry.instance().getWizlet(
                (TwoDimensionalDataSinkFactory) factory );
    }

    public void transition(boolean next, final XWizard.Transition t)
    {
        if (next)
        {
            // The sink is rebuilt when none exists or when its factory is not the same object as
            // the chosen one. For example, if the user picks A, moves forward, goes back and picks
            // B, a fresh sink is made from B and the A sink is replaced.
            if (getWizardContext().getSink() == null
                    || getWizardContext().getSinkFactory() != getWizardContext().getSink().getFactory())
            {
                ITwoDimensionalDataSink newSink = getWizardContext().getSinkFactory().createDataSink(
                        getWizardContext().getModelDocument().getModel() );
                getWizardContext().setSink( newSink );
            }

            // The move is not decided here: t.accept or t.veto is called later, from the callback.
            getWizardContext().fetchData( new AbstractAsyncCallback<ITwoDimensionalData>()
            {
                public void success(ITwoDimensionalData data)
                {
                    // A null result vetoes the move, so the wizard stays on this step; otherwise
                    // the sink receives the data before the move is accepted.
                    if (data != null)
                    {
                        getWizardContext().getSink().setData( data );
                        t.accept();
                    } else
                    {
                        t.veto();
                    }
                }
            } );
        } else
        {
            // Backward moves need no sink or data and go straight to the superclass.
            super.transition( next, t );
        }
    }

    /**
     * Evaluated before the constructor body runs, so the constructor's name loop can use it.
     */
    IRegisteredExtensionObject[] factories = getFactories();

    Collection<String> names = CollectionUtilities.createArrayList();

    /**
     * Null until getNextPanes first builds it.
     */
    HashMap<IRegisteredExtensionObject, DataLinkSinkWizletPane> panes;

    SimpleWidgetAction<String> setFactoryAction;

    SimpleWidgetAction<Void> nextShortcutAction;

    JTextArea factoryDescription;

    private static class NameComparator implements Comparator<Object>
    {
        public int compare(Object o1, Object o2)
        {
            // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive and
            // uppercase names come before lowercase ones.
            return ((TwoDimensionalDataSinkFactory) o1).getName().compareTo(
                    ((TwoDimensionalDataSinkFactory) o2).getName() );
        }
    }
}
