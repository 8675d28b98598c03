package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

/**
 * Tags for number formats of property objects saved by older versions.
 */
public final class PropertyObjectXMLAssistant
{
	private PropertyObjectXMLAssistant()
	{
	}

	/**
	 * A number format saved as an object of the number format registry.
	 */
	public static class DeprecatedNumberFormatTag extends XMLTag
	{
		@SuppressWarnings( "rawtypes" )
		public DeprecatedNumberFormatTag( final String name )
		{
			this( XMLObjectTag.createGlobalObjectTag( name, (IFactoryRegistry) NumberFormatExtensionRegistry.instance() ) );
		}

		private DeprecatedNumberFormatTag( final XMLTag prototype )
		{
			super( prototype.getName(), prototype.getDataReader(), prototype.getDataWriter() );
		}
	}

	/**
	 * A number format saved (by version 1.2) as its format code; only read.
	 */
	public static class Deprecated1dot2NumberFormatTag extends XMLStringTag
	{
		public Deprecated1dot2NumberFormatTag( final String name )
		{
			super( name );
			deprecate();
		}

		@Override
		public Object unwrap( final Object value )
		{
			return value == null ? null : XStandardNumberFormat.cFactory.getNumberFormat( value.toString(), null );
		}
	}
}
