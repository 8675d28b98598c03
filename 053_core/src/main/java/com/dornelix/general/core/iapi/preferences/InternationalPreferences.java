/*
 * Holds the international choices in fields read from one preferences node, so edits stay in
 * memory until commit writes and flushes them or rollBack reads the node again. The separator
 * getters answer with the current locale's symbols while system separators are on, and leave the
 * chosen separators untouched.
 */
package com.dornelix.general.core.iapi.preferences;

import com.dornelix.general.core.api.numberformat.SubxCurrency;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.value.Length;

import java.text.DecimalFormatSymbols;
import java.util.Objects;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * International preferences kept in a java.util.prefs node; the currency is stored by its text.
 */
final class InternationalPreferences implements XInternationalPreferences
{
	private final Preferences prefs;

	private Length.Unit unit;
	private SubxCurrency currency;
	private boolean useSystemSeparators;
	private String decimalSeparator;
	private String thousandsSeparator;
	/**
	 * Only setters set this, and only commit or rollBack clear it. So changing a value and then
	 * changing it back, such as unit A to B and back to A, still counts as a change.
	 */
	private boolean changed;

	InternationalPreferences( final Preferences prefs )
	{
		this.prefs = prefs;
		rollBack();
	}

	public Length.Unit getUnitOfMeasure()
	{
		return unit;
	}

	public void setUnitOfMeasure( final Length.Unit unit )
	{
		changed |= this.unit != unit;
		this.unit = unit;
	}

	public SubxCurrency getCurrencySymbol()
	{
		return currency;
	}

	public void setCurrencySymbol( final SubxCurrency currency )
	{
		changed |= !Objects.equals( this.currency, currency );
		this.currency = currency;
	}

	public boolean isUseSystemSeparators()
	{
		return useSystemSeparators;
	}

	public void setUseSystemSeparators( final boolean useSystemSeparators )
	{
		changed |= this.useSystemSeparators != useSystemSeparators;
		this.useSystemSeparators = useSystemSeparators;
	}

	/**
	 * The system's separator while system separators are used.
	 */
	public String getDecimalSeparator()
	{
		return useSystemSeparators ? String.valueOf( DecimalFormatSymbols.getInstance().getDecimalSeparator() ) : decimalSeparator;
	}

	public void setDecimalSeparator( final String separator )
	{
		changed |= !Objects.equals( decimalSeparator, separator );
		// The chosen separator is kept even while system separators are in use, so turning them
		// off brings it back.
		decimalSeparator = separator;
	}

	public String getThousandsSeparator()
	{
		return useSystemSeparators ? String.valueOf( DecimalFormatSymbols.getInstance().getGroupingSeparator() ) : thousandsSeparator;
	}

	public void setThousandsSeparator( final String separator )
	{
		changed |= !Objects.equals( thousandsSeparator, separator );
		thousandsSeparator = separator;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void commit()
	{
		prefs.put( cUnitOfMeasureKey, unit.toString() );
		// A missing currency is removed rather than stored, so rollBack reads it back as null.
		if( currency == null )
			prefs.remove( cCurrencyKey );
		else
			prefs.put( cCurrencyKey, currency.toString() );
		prefs.putBoolean( cUseSystemSeparatorsKey, useSystemSeparators );
		prefs.put( cDecimalSeparatorKey, decimalSeparator );
		prefs.put( cThousandsSeparatorKey, thousandsSeparator );
		try
		{
			prefs.flush();
		}
		catch( final BackingStoreException e )
		{
			throw new IllegalStateException( "International preferences not saved", e );
		}
		// Reached only after the flush succeeds; if the flush throws, the flag stays set.
		changed = false;
	}

	public void rollBack()
	{
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		unit = Length.defaultUnitOfMeasure( prefs );
		currency = null;
		final String stored = prefs.get( cCurrencyKey, null );
		if( stored != null )
		{
			// The stored text is compared with each known currency's text. A later match
			// overwrites an earlier one, and with no match the currency stays null.
			for( final SubxCurrency candidate : LocaleManager.instance().getCurrencies() )
			{
				if( stored.equals( candidate.toString() ) )
					currency = candidate;
			}
		}
		// Without stored values, system separators are on and the chosen separators start as the
		// locale's own.
		useSystemSeparators = prefs.getBoolean( cUseSystemSeparatorsKey, true );
		decimalSeparator = prefs.get( cDecimalSeparatorKey, String.valueOf( symbols.getDecimalSeparator() ) );
		thousandsSeparator = prefs.get( cThousandsSeparatorKey, String.valueOf( symbols.getGroupingSeparator() ) );
		changed = false;
	}
}
