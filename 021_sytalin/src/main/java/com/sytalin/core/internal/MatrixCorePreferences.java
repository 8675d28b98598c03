/*
 * Keeps one user preference, whether summarization is enabled, stored as a boolean under the
 * "MatrixCore" group of the user preferences with a default of true. readPreferences loads it into
 * the field and writePreferences stores the field; setSummarizationEnabled only changes the field.
 * When a write changes the stored value, the layout of each projection in each view of each open
 * document is invalidated outside a transaction. getPreferences lazily creates one shared instance
 * and returns it on later calls.
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.view.IHasProjections;
import com.sytalin.core.internal.view.spreadsheet.AbstractProjection;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.util.Arrays;
import java.util.List;

/**
 * Preferences group that supports preferences for Sytalin Matrix related features.
 *
 */
public class MatrixCorePreferences extends AbstractPreferencesGroup {

    private static final String ENABLE_SUMMARIZATION_PREF_KEY = "EnableSummarization";

    protected boolean enableSummarization;

    /**
     * Gets the preferences for the session.
     *
     * @return the preferences for the session
     */
    public static MatrixCorePreferences getPreferences() {
        if (INSTANCE == null) {
            INSTANCE = new MatrixCorePreferences();
        }
        return INSTANCE;
    }

    private static MatrixCorePreferences INSTANCE;

    public MatrixCorePreferences() {
        super("MatrixCore", PreferencesProvider.instance().getUserPreferences());
    }

    protected void readPreferences() {
        this.enableSummarization = prefs.getBoolean(ENABLE_SUMMARIZATION_PREF_KEY, true);
    }

    protected void writePreferences() {
        // Reads the stored value before the put so the comparison sees the old value; a missing
        // entry counts as true, so a first write of false triggers a refresh and a first write of
        // true does not.
        boolean previousValue = prefs.getBoolean(ENABLE_SUMMARIZATION_PREF_KEY, true);
        prefs.putBoolean(ENABLE_SUMMARIZATION_PREF_KEY, enableSummarization);
        if (this.enableSummarization != previousValue) {
            TransactionManager.instance()
                    .performInsecurelyOutsideTransaction((IOperation<Object>) (VoidOperation) this::refreshSummarizedAxes);
        }
    }

    protected void refreshSummarizedAxes() {
        for (QModelDocument doc : QInternalModelDocumentApplication.cFactory.getInstance()
                .getOpenDocuments()) {
            for (QDocumentView view : doc.getViews()) {
                // Each view is reached through its IHasProjections interface, and each projection
                // is cast to AbstractProjection so invalidateLayout(true) can be called.
                for (QProjection proj : view.getInterface(IHasProjections.class).getProjections()) {
                    ((AbstractProjection) proj).invalidateLayout(true);
                }
            }
        }
    }

    public List<PreferenceKey> getKeys() {
        // Lists only the summarization key, typed as a boolean with its display label.
        return Arrays.asList(new PreferenceKey(ENABLE_SUMMARIZATION_PREF_KEY, PreferenceKey.ValueType.BOOLEAN,
                "Enable summarization"));
    }

    public boolean isSummarizationEnabled() {
        return enableSummarization;
    }

    public void setSummarizationEnabled(boolean flag) {
        this.enableSummarization = flag;
    }

}
