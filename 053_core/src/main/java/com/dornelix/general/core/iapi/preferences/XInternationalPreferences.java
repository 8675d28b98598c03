/*
 * Declares the international preferences, the node keys that the implementation reads and writes,
 * and a factory. The factory is the only way to make one from outside the package, because the
 * implementation class and its constructor are package-private.
 */
package com.dornelix.general.core.iapi.preferences;

import com.dornelix.general.core.api.numberformat.SubxCurrency;
import com.dornelix.general.core.iapi.value.Length;

import java.util.prefs.Preferences;

/**
 * The user's choices of unit of measure, currency and number separators (the system's own or
 * chosen ones). Changes are kept until commit or rollBack.
 */
public interface XInternationalPreferences
{
	/**
	 * These are the key names in the preferences node; renaming one leaves values stored under the
	 * old name unread.
	 */
	String cUnitOfMeasureKey = "UnitOfMeasure";
	String cCurrencyKey = "CurrencySymbol";
	String cUseSystemSeparatorsKey = "UseSystemSeparators";
	String cDecimalSeparatorKey = "DecimalSeparator";
	String cThousandsSeparatorKey = "ThousandsSeparator";

	final class Factory
	{
		public XInternationalPreferences create( final Preferences preferences )
		{
			return new InternationalPreferences( preferences );
		}
	}

	Factory cFactory = new Factory();

	Length.Unit getUnitOfMeasure();

	void setUnitOfMeasure( Length.Unit unit );

	SubxCurrency getCurrencySymbol();

	void setCurrencySymbol( SubxCurrency currency );

	boolean isUseSystemSeparators();

	void setUseSystemSeparators( boolean useSystemSeparators );

	String getDecimalSeparator();

	void setDecimalSeparator( String separator );

	String getThousandsSeparator();

	void setThousandsSeparator( String separator );

	boolean isChanged();

	void commit();

	void rollBack();
}
