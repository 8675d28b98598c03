package com.dornelix.general.core.api.numberformat;

import java.util.Currency;
import java.util.Locale;

/**
 * A currency, shown by its symbol and code, as "€ EUR".
 */
public class SubxCurrency implements Comparable<SubxCurrency>
{
	private final Currency currency;

	public SubxCurrency( final Currency inCurrency )
	{
		currency = inCurrency;
	}

	/**
	 * @return The symbol the user's locale writes the currency with
	 */
	public String getSymbol()
	{
		return currency.getSymbol( Locale.getDefault( Locale.Category.FORMAT ) );
	}

	@Override
	public int compareTo( final SubxCurrency inOther )
	{
		return currency.getCurrencyCode().compareTo( inOther.currency.getCurrencyCode() );
	}

	@Override
	public boolean equals( final Object inOther )
	{
		return inOther instanceof SubxCurrency && ( (SubxCurrency) inOther ).currency.equals( currency );
	}

	@Override
	public int hashCode()
	{
		return currency.hashCode();
	}

	@Override
	public String toString()
	{
		String symbol = getSymbol();
		return symbol.equals( currency.getCurrencyCode() ) ? symbol : symbol + " " + currency.getCurrencyCode(); //$NON-NLS-1$
	}
}
