package com.sytalin.core.internal;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.change.UndoManager;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A preferences object for the Sytalin Core System.  Current implementation allows
 * the setting of the usage reporting and the undo stack depth throughout the session, after which
 * the settings will be possibly loaded in the next session if the node is
 * backed by a persistent store.
 *
 */
public class SytalinCorePreferences extends AbstractPreferencesGroup implements INotifier {

    /**
     * Read once when the class loads. When false, isReportUsage is false no matter what the user
     * chose.
     */
    public static final boolean ALLOW_USAGE_REPORTING =
            AccessController.doPrivileged(Priv.getBooleanSystemProperty("sytalin.core.allowUsageReporting", true));

    // Preference key values
    private static final String REPORT_USAGE_KEY = "ReportUsage";

    public static synchronized SytalinCorePreferences getPreferences() {
        // When values cannot be cached, every call returns a fresh instance, so uncommitted
        // changes on one instance are not seen by another.
        if (!PreferencesProvider.canCacheValues()) {
            return new SytalinCorePreferences();
        }
        if (INSTANCE == null) {
            INSTANCE = new SytalinCorePreferences();
        }
        return INSTANCE;
    }

    private static SytalinCorePreferences INSTANCE;

    private IndirectNotifier notifier = new IndirectNotifier();


    private boolean reportUsage;
    private transient Optional<Boolean> oldReportValue = Optional.empty();
    private int undoStackDepth;
    private boolean undoStackChanged = false;

    /**
     * Creates the SytalinCorePreferences with default backing store.
     */
    public SytalinCorePreferences() {
        this(PreferencesProvider.instance().getUserPreferences());
    }

    /**
     * Creates a SytalinCorePreferences with preferences rooted at the given preferences node.
     *
     * @param prefs The preference node within which the sub-node should reside.
     */
    private SytalinCorePreferences(IPreferences prefs) {
        super("General", prefs);
    }

    protected void readPreferences() {
        // Defaults to no reporting when the key is absent.
        reportUsage = prefs.getBoolean(REPORT_USAGE_KEY, false);
        undoStackDepth = UndoManager.getUndoLimitPreference(prefs);
    }

    protected void writePreferences() {
        prefs.putBoolean(REPORT_USAGE_KEY, reportUsage);
        UndoManager.setUndoLimitPreference(prefs, undoStackDepth);
    }

    public void clearUsageReportOptIn() {
        prefs.remove(REPORT_USAGE_KEY);
    }

    /**
     * True if there no preference for usage reporting has been set.
     */
    public boolean usageReportNeedsOptIn() {
        // A null means the key is absent. clearUsageReportOptIn removes the key, which makes this
        // true again.
        return prefs.get(REPORT_USAGE_KEY, null) == null;
    }

    /**
     * @return true if the usage reporting is enabled.
     * This is controlled by a system wide property and a user property.
     * The system wide property must be true for usage reporting to be enabled.
     */
    public boolean isReportUsage() {
        return ALLOW_USAGE_REPORTING && reportUsage;
    }

    public void setReportUsage(boolean value) {
        if (value != this.reportUsage) {
            // Keeps the value as of the last commit: only the first change since then records it.
            // For example, false to true and back to false leaves false stored, and commit then
            // sends no notification.
            this.oldReportValue = Optional.of(oldReportValue.orElse(reportUsage));
            this.reportUsage = value;
        }
    }

    public int getUndoStackDepth() {
        return undoStackDepth;
    }

    public void setUndoStackDepth(int depth) {
        if (undoStackDepth != depth) {
            undoStackDepth = depth;
            undoStackChanged = true;
        }
    }

    @Override
    public void commit() {
        super.commit();
        // Listeners hear only when the committed value differs from the one at the previous
        // commit. The recorded value is cleared either way.
        oldReportValue.filter(f -> f != reportUsage ).ifPresent(oldValue -> {
            for (SytalinCorePreferences.Listener listener : notifier.getListenerArray(SytalinCorePreferences.Listener.class)) {
                listener.reportUsagePreferenceChanged(oldValue, reportUsage);
            }
        });
        oldReportValue = Optional.empty();
        // The application is told about an undo limit change at most once per commit, and only
        // after the preferences are written.
        if (undoStackChanged) {
            ModelDocumentApplication.cFactory.getInstance()
                    .undoStackLimitChanged();
        }
        undoStackChanged = false;
    }

    /**
     * Adds a listener to this notifier.
     *
     * @param listener The listener to be notified about state changes.
     */
    @Override
    public boolean addListener(IListener listener) {
        return notifier.addListener(listener);
    }

    /**
     * Removes a listener to this notifier.
     *
     * @param listener The listener that should no longer be notified
     *                 about state changes.
     */
    @Override
    public boolean removeListener(IListener listener) {
        return notifier.removeListener(listener);
    }

    public List<PreferenceKey> getKeys() {
        List<PreferenceKey> keys = new ArrayList<>();

        keys.add(new PreferenceKey(REPORT_USAGE_KEY, PreferenceKey.ValueType.BOOLEAN));
        keys.add(new PreferenceKey("UndoLimit", PreferenceKey.ValueType.INT));
        return keys;
    }

    /**
     * General preferences listener interface...
     */
    public interface Listener extends IListener {
        /**
         * Notification that the committed state of the reportUsage flag has changed.
         *
         * @param oldValue The previous state of the reportUsage.
         * @param reportUsage The new state of the reportUsage.
         */
        void reportUsagePreferenceChanged(boolean oldValue, boolean reportUsage);
    }
}
