/*
 * Holds the process-wide calculator mode, loads it from the user preferences when the class is
 * first initialized, and writes it back on every change. setMode stores the mode's ordinal,
 * flushes the preference store, and then notifies every Listener on the static notifier. Because
 * of that order, listeners run after the new mode is stored and getMode already returns it.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class CalculatorModePreference
{
    public static StandAloneNotifier cPreferenceChangeNotifier =
            new StandAloneNotifier();

    public interface Listener extends IListener
    {
        void calculatorModeChanged(StandAloneNotifier source, CalculatorMode mode);
    }

    public static class ListenerAdapter implements Listener
    {
        public void calculatorModeChanged(StandAloneNotifier source, CalculatorMode mode){}
    }

    public static class StandAloneNotifier extends AbstractNotifier
    {
        /**
         * Passes itself as the source to each listener returned by getListenerArray for the
         * Listener type.
         */
        public void calculatorModeChanged(
            CalculatorMode mode)
        {
            Listener[] listeners =
                getListenerArray(Listener.class);

            for (Listener listener : listeners)
            {
                listener.calculatorModeChanged(this, mode);
            }
        }
    }

    /**
     * This initial value is replaced by the static block below once the stored preference is read.
     */
    protected static CalculatorMode mode = CalculatorMode.Sum;

    protected static final String sCalculatorModePreferenceKey =
        "CalculatorMode";

    static
    {
        Application application = Application.instance();
        Preferences prefs =
            application.getDocumentApplication().getUserPreferences();
        // The preference holds the enum ordinal, and the default 1 is values()[1], which is Sum.
        // Reordering the constants in CalculatorMode therefore changes what saved preferences
        // mean.
        mode = CalculatorMode.values()[prefs.getInt(sCalculatorModePreferenceKey, 1)];
    }

    public static void setMode(CalculatorMode value)
    {
        mode = value;

        Application application = Application.instance();
        Preferences prefs =
            application.getDocumentApplication().getUserPreferences();
        prefs.putInt(sCalculatorModePreferenceKey, mode.ordinal());

        try
        {
            // A flush failure is only raised as a warning. The mode stays set in memory and
            // listeners are still notified.
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            SoftException.raise(
                "com.sytalin.ui.internal.general.CalculatorModePreference",
                Level.cWarning,
                e.getMessage(),
                e);
        }

        cPreferenceChangeNotifier.calculatorModeChanged(mode);
    }

    public static CalculatorMode getMode()
    {
        return mode;
    }
}
