/*
 * Holds four user-interface settings of the "MatrixUI" preference group in fields. readPreferences
 * loads them from the user preferences with defaults, and writePreferences stores them back; the
 * setters change only the fields. getPreferences shares one lazily created instance while the
 * provider can cache values and returns a new one otherwise. The replace-all-linked setting is a
 * nullable Boolean, so "no choice yet" can be stored by leaving its key absent.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;

import java.util.Arrays;
import java.util.List;

public class MatrixUIPreferences extends AbstractPreferencesGroup
{
    private static MatrixUIPreferences cInstance;
    
    public static MatrixUIPreferences getPreferences()
    {
        if(!PreferencesProvider.canCacheValues())
        {
            // Without caching, every caller gets its own instance, so edits made through one are
            // not seen through another.
            return new MatrixUIPreferences();   
        }
        if(cInstance == null)
        {
            cInstance = new MatrixUIPreferences();
        }
        return cInstance;
    }
    
    private static final String AUTO_SIZE_PREF_KEY = "AutoSizeOnChanges";
    private static final String SUPPRESS_WORD_WRAP_WARNING_KEY = "SuppressWordWrapWarning";
    private static final String DRAG_REPLACE_PREF_KEY = "DragReplaceCategories";
    private static final String SHOULD_REPLACE_ALL_LINKED_CATEGORIES_KEY = "ShouldReplaceAllLinkedCategories";

    /**
     * Defaults from readPreferences: auto-size true, suppress warning false, drag-replace true,
     * and replace-all null when its key is absent.
     */
    protected boolean autoSizeOnCellChanges;
    protected boolean suppressWordWrapWarning;
    protected boolean dragReplaceCategories;
    /**
     * Boxed so null can mean the user has made no choice, which the preferences pane shows as a
     * prompt option.
     */
    protected Boolean shouldReplaceAllLinkedCategories;

    public MatrixUIPreferences()
    {
        super("MatrixUI", PreferencesProvider.instance().getUserPreferences());
    }

    @Override
    protected void readPreferences()
    {
        autoSizeOnCellChanges = prefs.getBoolean(AUTO_SIZE_PREF_KEY, true);
        suppressWordWrapWarning = prefs.getBoolean(SUPPRESS_WORD_WRAP_WARNING_KEY, false);
        dragReplaceCategories = prefs.getBoolean(DRAG_REPLACE_PREF_KEY, true);
        // Read as a string so an absent key can be told apart from false; "true" in any case gives
        // TRUE, and any other stored text, such as "yes", gives FALSE.
        String replaceAll = prefs.get(SHOULD_REPLACE_ALL_LINKED_CATEGORIES_KEY, null);

        shouldReplaceAllLinkedCategories = (replaceAll == null) ? null : "true".equalsIgnoreCase(replaceAll);
    }

    @Override
    protected void writePreferences()
    {
        prefs.putBoolean(AUTO_SIZE_PREF_KEY, autoSizeOnCellChanges);
        prefs.putBoolean(SUPPRESS_WORD_WRAP_WARNING_KEY, suppressWordWrapWarning);
        prefs.putBoolean(DRAG_REPLACE_PREF_KEY, dragReplaceCategories);
        // Removing the key for null means the next readPreferences sees it as absent and restores
        // null, so all three states survive a write and a read.
        if (shouldReplaceAllLinkedCategories == null)
            prefs.remove(SHOULD_REPLACE_ALL_LINKED_CATEGORIES_KEY);
        else
            prefs.putBoolean(SHOULD_REPLACE_ALL_LINKED_CATEGORIES_KEY, shouldReplaceAllLinkedCategories);
    }

    public boolean isAutoSizeOnCellChanges()
    {
        return autoSizeOnCellChanges;
    }
    
    public void setAutoSizeOnCellChanges(boolean autoSizeOnCellChanges)
    {
        this.autoSizeOnCellChanges = autoSizeOnCellChanges;
    }
    
    public boolean isSuppressWordWrapWarning() {
        return suppressWordWrapWarning;
    }

    public void setSuppressWordWrapWarning(boolean suppressWordWrapWarning) {
        this.suppressWordWrapWarning = suppressWordWrapWarning;
    }

    @Override
    public List<PreferenceKey> getKeys()
    {
        // Only three keys are described; the replace-all-linked key is not in this list.
        return Arrays.asList(
                new PreferenceKey(AUTO_SIZE_PREF_KEY,
                        PreferenceKey.ValueType.BOOLEAN,
                        Messages.getString("MatrixPreferences.AutoSizeDescription")),
                new PreferenceKey(SUPPRESS_WORD_WRAP_WARNING_KEY,
                        PreferenceKey.ValueType.BOOLEAN,
                        Messages.getString("MatrixUIPreferences_SuppressWordWrapWarningDescription")),
                new PreferenceKey(DRAG_REPLACE_PREF_KEY,
                        PreferenceKey.ValueType.BOOLEAN,
                        Messages.getString("MatrixPreferences_DragReplaceDescription"))
                );
    }


    public boolean isDragReplaceCategories() {
        return dragReplaceCategories;
    }


    public void setDragReplaceCategories(boolean dragReplaceCategories) {
        this.dragReplaceCategories = dragReplaceCategories;
    }

    public Boolean shouldReplaceAllLinkedCategories()
    {
        return shouldReplaceAllLinkedCategories;
    }
    
    /**
     * Accepts null, which writePreferences turns into removing the key.
     */
    public void setReplaceAllLinkedCategories(Boolean shouldReplaceAll)
    {
        shouldReplaceAllLinkedCategories = shouldReplaceAll;
    }
}
