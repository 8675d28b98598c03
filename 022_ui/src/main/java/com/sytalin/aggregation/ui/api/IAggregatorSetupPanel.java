package com.sytalin.aggregation.ui.api;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.ui.internal.AggregatorSetupDialogContentPane;
import com.sytalin.aggregation.ui.internal.AggregatorSetupPanelRegistry;
import com.sytalin.aggregation.ui.internal.QuantizedFieldSetupPane;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * IAggregatorSetupPanel is used to create UI to setup the desired arguments
 * of an IQuantizer or ISummarizer. Implementations are displayed
 * in a modal dialog that will query its contents. To use: call static
 * Utilities.setupSummarizer() or Utilities.setupQuantizer() to use the registry to find and show a suitable
 * UI panel. If nothing is registered, the field is returned with the given aggregator. If the user cancels, null is
 * returned.
 */

public interface IAggregatorSetupPanel
{
    /**
     * Factories are used to determine an appropriate user setup UI for
     * a particular field and aggregator quantizer, summarizer or filter.
     */

    public static interface Factory extends IFactory<IAggregatorSetupPanel>
    {
        /**
         * @return true if this factory create customized setup UI for the given aggregator.
         * @param aggregator an IQuantizer, ISummarizer, or IFilter.
         */

        public boolean isSetupFor (Object aggregator, boolean initialDrop);
    }

    /**
     * Initializes the UI in this panel with the aggregator. Values from
     * aggregator should be set into the UI so that the user can make modifications.
     *
     * @param field the field to which the aggregator belongs.
     * @param aggregator the field aggregator that the setup will configure or cancel
     *      if the user abandons the setup.
     */

    public void setup (IAggregationField field, Object aggregator);

    /**
     * @return the panel component containing the setup user interface.
     * @param aggregatorUpdater - panel calls this action whenever the actual
     *      setup parameters change. The action should update any indications of
     *      aggregator arguments, such as labels in parameter bars.
     */

    public JComponent getComponent (IUpdatable aggregatorUpdater);

    /**
     * @return true if the aggregator has been setup to be complete and valid.
     */

    public boolean isValidSetup ();

    /**
     * @return the aggregator currently defined by this setup panel. May
     *      be a newly created instance depending on the contract between
     *      calling code and each instanced IAggregatorSetupPanel object.
     */

    public Object getAggregator ();

    /**
     * Utilities is responsible for locating detailed setup UI
     * for an aggregator after a drop on a table field. Since some aggregators can be chosen easily,
     * without any interaction, this utility will just
     * return the field with the aggregator parameter if the registry is unable to find a UI panel.
     */

    public static class Utilities
    {
        /**
         * @return true if this summarizer needs a setup panel.
         * @param summarizer a non null summarizer to set up.
         */

        public static boolean needsSetup (ISummarizer summarizer)
        {
            // The lookup always uses initialDrop false, whatever the caller's drop state, so the
            // answer matches setupSummarizer only for a call with initialDrop false.
            IAggregatorSetupPanel panel = AggregatorSetupPanelRegistry.instance ().getSummarizerSetupPanel (summarizer, false);

            if (panel != null)
                return true;
            else
                return false;
        }

        /**
         * Sets up the given summarizer to be installed into a particular field.
         * If no setup panel is registered for the summarizer, the field
         * is set to use the given summarizer.
         * @return the field, configured with a summarizer or null if the user cancelled the setup.
         */

        public static SummarizedField setupSummarizer (Component parent, IAggregationField field, ISummarizer summarizer, boolean initialDrop)
        {
            // A null panel means no setup UI is registered; the summarizer is then used as given
            // and no dialog is shown.
            IAggregatorSetupPanel panel = AggregatorSetupPanelRegistry.instance ().getSummarizerSetupPanel (summarizer, initialDrop);

            if (panel != null)
            {
                // The panel is set up before it goes into the dialog, so its widgets show the
                // summarizer's current values when first displayed.
                panel.setup (field, summarizer);

                // The dialog is modal, so setVisible below blocks until the user closes it.
                SubxDialog dialog = SubxDialog.createDialog (parent, Printf.format (Messages.getString ("IAggregatorSetupPanel_SummarizerSetupTitle"), new Object[] {field.getName ()}), true);

                dialog.setContentPane (new AggregatorSetupDialogContentPane (dialog, panel));

                dialog.pack ();
                dialog.centerToOwner ();
                // The packed size becomes the minimum, so the user cannot shrink the dialog below
                // its content.
                dialog.setMinimumSize (dialog.getSize ());

                dialog.setVisible (true);

                // Only OK yields a field, built from the aggregator held in the dialog state,
                // which may be another instance than the one passed in. Cancel or close returns
                // null.
                if (dialog.getDialogState ().result == ReturnState.State.OK)
                    return new SummarizedField (field, (ISummarizer) dialog.getDialogState ().value);
                else
                    return null;
            }
            else
            {
                SummarizedField summarizedField = new SummarizedField (field, summarizer);

                return summarizedField;
            }
        }

        /**
         * @return true if this quantizer needs a setup panel.
         * @param quantizer a non null quantizer to set up.
         */

        public static boolean needsSetup (IQuantizer quantizer)
        {
            // Uses initialDrop false and ignores how many quantizers the field offers, unlike
            // setupQuantizer.
            IAggregatorSetupPanel panel = AggregatorSetupPanelRegistry.instance ().getQuantizerSetupPanel (quantizer, false);

            if (panel != null)
                return true;
            else
                return false;
        }

        /**
         * Sets up the given quantizer to be installed into a particular field.
         * If the field has more than one available quantizer, the quantizer setup pane is shown.
         * If no setup panel is registered for the quantizer, the field
         * is set to use the given quantizer.
         * @param quantizer possibly null quantizer - if null field.getDefaultQuantizer () is used.
         * @return the field, configured with a quantizer or null if the user cancelled the setup.
         */

        public static QuantizedField setupQuantizer (Component parent, IAggregationField field, IQuantizer quantizer, boolean initialDrop)
        {
            // A null quantizer is replaced by a new instance from the field's default quantizer,
            // so the field needs a default in that case.
            if (quantizer == null)
                quantizer = (IQuantizer) field.getDefaultQuantizer ().create ();

            // With more than one quantizer available, the choice pane handles both choosing and
            // setting up; the registry panel is not consulted.
            if (field.getAvailableQuantizers ().size () > 1)
                return QuantizedFieldSetupPane.configureQuantizer (parent, field, quantizer);
            else
            {
                IAggregatorSetupPanel panel = AggregatorSetupPanelRegistry.instance ().getQuantizerSetupPanel (quantizer, initialDrop);

                if (panel != null)
                {
                    panel.setup (field, quantizer);

                    SubxDialog dialog = SubxDialog.createDialog (parent, Printf.format (Messages.getString ("IAggregatorSetupPanel_QuantizerSetupTitle"), new Object[] {field.getName ()}), true);

                    dialog.setContentPane (new AggregatorSetupDialogContentPane (dialog, panel));

                    dialog.pack ();
                    dialog.pack ();
                    dialog.centerToOwner ();
                    dialog.setMinimumSize (dialog.getSize ());

                    dialog.setVisible (true);

                    // Anything but OK returns null, which callers treat as a cancelled setup.
                    if (dialog.getDialogState ().result == ReturnState.State.OK)
                        return new QuantizedField (field, (IQuantizer) dialog.getDialogState ().value);
                    else
                        return null;
                }
                else
                {
                    QuantizedField quantizedField = new QuantizedField (field, quantizer);

                    return quantizedField;
                }
            }
        }
    }
}
