package com.dornelix.general.ui.api.preferences;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

import javax.swing.JComponent;

/**
 * reset() initializes the pane; commit() or cancel() ends editing, and canCommit() reports whether
 * commit is allowed.
 */
public interface IPreferencesPane extends IPluginReferencable {

	/**
	 * Default width of all preference panes.
	 */
	public static final int cDefaultWidth = 360;
	/**
	 * Default height of all preference panes.
	 */
	public static final int cDefaultHeight = 300;
	
	/**
	 * Initialize/reset this pane.
	 */
	public void reset();
	
	/**
	 * Retrieve this pane.
	 */
	public JComponent getPane();
	
	/**
	 * Commit changes in the pane.
	 */
	public void commit();
	
	/**
	 * Cancel changes to the preferences.
	 */
	public void cancel();
	
	/**
	 * Can this editor commit its edits? Yes, unless a pane says otherwise.
	 */
	public default boolean canCommit() {
		return true;
	}
	
}
