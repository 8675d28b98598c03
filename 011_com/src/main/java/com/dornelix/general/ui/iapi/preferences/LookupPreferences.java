/*
 * Keeps which matching algorithm lookups use, PREFIX or CONTAINS, in the "Lookup" preferences
 * group under one string key, with CONTAINS as the default. A system property read once at class
 * load can force an algorithm; when it is set, getMatchingAlgorithm returns it whatever is stored.
 * A static field caches the effective algorithm. readPreferences and commit refresh that cache,
 * and getLookupMatchingAlgorithm serves from it only when the provider allows caching, otherwise
 * it builds a fresh group on each call.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LookupPreferences extends AbstractPreferencesGroup {

	public static enum MatchingAlgorithm { PREFIX, CONTAINS };

	private static final String USE_MATCHING_KEY = "subx.ui.lookupMatchingAlgorithm";

	/**
	 * Returns null when the property is unset or names no constant. valueOf is case-sensitive, so
	 * "prefix" logs a warning and yields null, while "PREFIX" is accepted.
	 */
	private static MatchingAlgorithm lookupMatchingAlgorithm() {
		final String alg = SystemPropertyUtilities.getProperty(USE_MATCHING_KEY);
		if (alg != null) {
			try {
				return MatchingAlgorithm.valueOf(alg);
			} catch (final Exception e) {
				StaticLoggerFactory.getLogger(LookupPreferences.class).warn("Failed to find matching algorithm for "+alg);
			}
		}

		return null;
	}

	/**
	 * Evaluated once at class initialization; later changes to the system property have no effect.
	 */
	public static final MatchingAlgorithm FORCE_MATCHING = lookupMatchingAlgorithm();

	/**
	 * Shared across instances and null until a read, commit or static lookup fills it.
	 */
	private static MatchingAlgorithm sLookupAlgorithm = null;

	private MatchingAlgorithm matcher;

	public LookupPreferences() {
		this(PreferencesProvider.instance().getUserPreferences());
	}

	public LookupPreferences(final IPreferences prefs) {
		super("Lookup", prefs);
	}

	private static final String LOOKUP_KEY = "lookupMatchAlgorithm";

	@Override
	protected void readPreferences() {
		// A stored name must match a constant exactly, since valueOf throws otherwise; a missing
		// value gives CONTAINS.
		final String p = prefs.get(LOOKUP_KEY, null);
		if (p != null) {
			matcher = MatchingAlgorithm.valueOf(p);
		} else {
			matcher = MatchingAlgorithm.CONTAINS;
		}

		// The cache holds the effective value, so a forced algorithm takes precedence over the
		// stored one.
		sLookupAlgorithm = getMatchingAlgorithm();
	}

	@Override
	protected void writePreferences() {
		prefs.put(LOOKUP_KEY, matcher.name());
	}

	@Override
	public void commit() {
		// Writing is skipped when the local choice equals the cached effective value. Under a
		// forced PREFIX with a local CONTAINS, the two always differ, so the superclass commit
		// runs on every call.
		if (matcher != sLookupAlgorithm) {
			super.commit();
			sLookupAlgorithm = getMatchingAlgorithm();
		}
	}

	public MatchingAlgorithm getMatchingAlgorithm() {
		if (FORCE_MATCHING != null) {
			return FORCE_MATCHING;
		} else {
			return matcher;
		}
	}

	public void setMatchingAlgorithm(final MatchingAlgorithm alg) {
		matcher = alg;
	}

	/**
	 * When caching is allowed, the first call fills the cache and later calls return it until
	 * readPreferences or commit replaces it.
	 */
	public static MatchingAlgorithm getLookupMatchingAlgorithm() {
		if (!PreferencesProvider.canCacheValues()) {
			return new LookupPreferences().getMatchingAlgorithm();
		} else {
			if (sLookupAlgorithm == null) {
				sLookupAlgorithm = new LookupPreferences().getMatchingAlgorithm();
			}
			return sLookupAlgorithm;
		}
	}

	@Override
	public List<PreferenceKey> getKeys() {
		// Describes the single key as a string with two options, CONTAINS and PREFIX, each with a
		// localized label.
		return Collections.singletonList(
			new PreferenceKey(
				LOOKUP_KEY,
				PreferenceKey.ValueType.STRING,
				Messages.getString("LookupPreferences.LookupKey.Description"),
				Arrays.asList(
					new PreferenceKey.Option(MatchingAlgorithm.CONTAINS.name(), Messages.getString("LookupPreferences.Contains")), //$NON-NLS-1$
					new PreferenceKey.Option(MatchingAlgorithm.PREFIX.name(), Messages.getString("LookupPreferences.Prefix")) //$NON-NLS-1$
				)
			)
		);
	}
}
