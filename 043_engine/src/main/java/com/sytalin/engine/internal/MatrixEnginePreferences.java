/*
 * Holds one engine setting, whether summary formulas are created in every matrix, kept in a
 * preference store under the "MatrixEngine" group. readPreferences and writePreferences map the
 * field to its key, and getKeys describes that key for listing.
 */
package com.sytalin.engine.internal;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;

import java.util.Arrays;
import java.util.List;

public class MatrixEnginePreferences extends AbstractPreferencesGroup {

	private static final String CREATE_SUMMARY_FORMULAE_PREF_KEY = "CreateSummaryFormulae"; //$NON-NLS-1$
	
	/**
	 * When the provider does not allow caching, each call builds a fresh instance from the current
	 * user preferences, so a setter call on one result is not seen by later callers.
	 */
	public static MatrixEnginePreferences getPreferences (){
		if (!PreferencesProvider.canCacheValues())
			return new MatrixEnginePreferences();
		
		if (INSTANCE == null){
			INSTANCE = new MatrixEnginePreferences();
		}
		return INSTANCE;
	}
	
	private static MatrixEnginePreferences INSTANCE;
	
	protected boolean createSummaryFormulae; 	

	/**
	 * Get the engine preferences from the default user preferences provider.
	 */
	public MatrixEnginePreferences() {
		this(PreferencesProvider.instance().getUserPreferences());
	}
	
	/**
	 * Get the engine preferences from the given provider.
	 * 
	 * @param prefs
	 */
	public MatrixEnginePreferences(IPreferences prefs) {
		super("MatrixEngine", prefs); //$NON-NLS-1$
	}

	@Override
	protected void readPreferences() {
		// True is passed as the default, so summary formulas stay on when the store holds no value
		// for the key.
		this.createSummaryFormulae = this.prefs.getBoolean(CREATE_SUMMARY_FORMULAE_PREF_KEY , true);		
	}
	
	@Override
	protected void writePreferences() {
		this.prefs.putBoolean (CREATE_SUMMARY_FORMULAE_PREF_KEY , this.createSummaryFormulae);
	}
	
	@Override
	public List<PreferenceKey> getKeys() {
		// Lists the one key as a boolean; the last argument is its display label.
		return Arrays.asList (new PreferenceKey (CREATE_SUMMARY_FORMULAE_PREF_KEY, PreferenceKey.ValueType.BOOLEAN, 
						"Create Summary Formulas in all Matrices")); //$NON-NLS-1$
	}
	
	public boolean isCreateSummaryFormulae (){
		return this.createSummaryFormulae;
	}
	
	/**
	 * Changes only the field; the store is updated only when writePreferences runs.
	 */
	public void setCreateSummaryFormulae (boolean flag){
		this.createSummaryFormulae = flag;
	}
}
