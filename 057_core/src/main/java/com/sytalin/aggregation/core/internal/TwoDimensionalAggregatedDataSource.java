/*
 * Wraps a two-dimensional data source as an aggregation source with a single table. The first time
 * rows or fields are needed, load reads every record of the inner source into memory: it builds a
 * row-number field plus one field per column and normalizes each value to its column's type. These
 * rows and fields stay cached until setDataSource swaps the source or refresh clears them, and
 * readRows filters and projects the cached rows for the fields asked for. The object's own lock
 * guards the inner source and both caches.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.AggregatorOperationFailedException;
import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The rows of a two-dimensional source, read once and kept until refreshed, as one table. The inner
 * source is saved as itself when it can be, else as its factory's id and configuration.
 */
public class TwoDimensionalAggregatedDataSource extends AbstractAggregatedDataSource implements XTwoDimensionalDataAggregatedDataSource
{
	/**
	 * The one table of the source.
	 */
	public static class Table extends AbstractReflectionXMLable implements IAggregationTable
	{
		/**
		 * Set again by the source when read, as the table is saved without it.
		 */
		private transient TwoDimensionalAggregatedDataSource source;

		/**
		 * A table made this way has no source until its owning source's setXMLTagValue sets the
		 * back reference.
		 */
		private Table()
		{
		}

		Table( final TwoDimensionalAggregatedDataSource source )
		{
			this.source = source;
		}

		public IAggregatedDataSource getSource()
		{
			return source;
		}

		public String getLabel()
		{
			return source.getLabel();
		}

		public List<IAggregationField> getAvailableFields()
		{
			return source.getFields();
		}

		public IAggregationField getRowField()
		{
			// This is the row-number field, because load always puts it first; like
			// getAvailableFields, it loads the rows first and so can throw when there is no inner
			// source.
			return source.getFields().get( 0 );
		}

		@Override
		public String toString()
		{
			return getLabel();
		}
	}

	/**
	 * A column of the rows, known by its name.
	 */
	public static class Column extends AbstractAggregationField
	{
		private Column()
		{
		}

		Column( final Table table, final String name, final DataType type )
		{
			super( table, name, type );
		}
	}

	/**
	 * The number of the row, from 1.
	 */
	public static class RowNumber extends Column implements IAggregationRowField
	{
		private RowNumber()
		{
		}

		RowNumber( final Table table )
		{
			super( table, Messages.getString( "TwoDimensionalAggregatedDataSource_RowField" ), DataType.Integer );
		}
	}

	/**
	 * Written only when the inner source is IXMLable; getXMLTagValue then leaves the factory and
	 * configuration tags null.
	 */
	private static final XMLTag sSourceTag = XMLTagFactory.createObjectTag( "data-source", IXMLable.class, true );
	private static final XMLTag sFactoryTag = XMLTagFactory.createStringTag( "data-source-factory" );
	private static final XMLTag sConfigurationTag = new XMLMapTag( "data-source-configuration", String.class, Object.class );

	/**
	 * Made with this as its source; after reading, setXMLTagValue sets the back reference again.
	 */
	private Table table = new Table( this );
	private transient ITwoDimensionalDataSource source;
	private transient String factoryId;
	/**
	 * The factory id and configuration only hold what was read, until getDataSource builds a
	 * source from them.
	 */
	private transient Map<String,Object> configuration;
	private transient List<IAggregationField> fields;
	/**
	 * Null means not loaded yet; load sets this together with fields, and load tests only this
	 * one.
	 */
	private transient List<Object[]> rows;

	private TwoDimensionalAggregatedDataSource()
	{
	}

	public TwoDimensionalAggregatedDataSource( final ITwoDimensionalDataSource source )
	{
		this.source = source;
	}

	/**
	 * The inner source, made from its saved factory and configuration the first time after reading.
	 */
	public synchronized ITwoDimensionalDataSource getDataSource()
	{
		// If the saved factory is not registered, the source stays null, so canModify reports
		// false and load throws. A missing configuration is read as an empty map.
		if( source == null && factoryId != null )
		{
			final ITwoDimensionalDataSourceFactory<?> factory = TwoDimensionalDataSourceRegistry.instance().findFactory( factoryId );
			if( factory != null )
			{
				source = factory.create();
				source.readConfiguration( configuration != null ? configuration : new HashMap<String,Object>(), null );
			}
		}
		return source;
	}

	public synchronized void setDataSource( final ITwoDimensionalDataSource source )
	{
		// Passing the same source again keeps the cached rows; a different one clears them, and
		// the next load rebuilds the fields as well.
		if( source != this.source )
		{
			this.source = source;
			rows = null;
		}
	}

	/**
	 * Opens the inner source again from its configuration, so data it keeps is read anew, then
	 * reads the rows.
	 */
	public void refresh()
	{
		// Listeners are notified at the end, after the lock is released.
		synchronized( this )
		{
			final ITwoDimensionalDataSource old = getDataSource();
			// IXMLable sources and sources without a factory are kept as they are. Any other
			// source is stored into a map, a new one is created and configured from that map, and
			// only then is the old one shut down.
			if( old != null && old.getFactory() != null && !( old instanceof IXMLable ) )
			{
				final Map<String,Object> map = new HashMap<String,Object>();
				old.storeConfiguration( map, null );
				source = old.getFactory().create();
				source.readConfiguration( map, null );
				old.shutdown();
			}
			rows = null;
			fields = null;
			// Throws when there is no inner source; rows stays null, so a later call tries again,
			// and listeners are not notified.
			load();
		}
		fireDataSourceDidChange();
	}

	public Field[] getDescription()
	{
		// Gives an empty array rather than failing when there is no inner source.
		return getDataSource() != null ? getDataSource().getDescription() : new Field[ 0 ];
	}

	public List<IAggregationTable> getAvailableTables()
	{
		return Collections.<IAggregationTable>singletonList( table );
	}

	public boolean isCancelable()
	{
		return getDataSource() != null && getDataSource().isCancelable();
	}

	public boolean canModify()
	{
		return getDataSource() != null;
	}

	/**
	 * @return the row number, then a field for each column
	 */
	synchronized List<IAggregationField> getFields()
	{
		load();
		return fields;
	}

	private void load()
	{
		if( rows != null )
			return;
		final ITwoDimensionalDataSource inner = getDataSource();
		if( inner == null )
			throw new AggregatorOperationFailedException( Messages.getString( "TwoDimensionalAggregatedDataSource_NoSource" ) );
		try
		{
			// The data is read with the authentication info held in the current thread's context.
			final ITwoDimensionalData data = inner.getData( XThreadContext.cInstance.getContextObject( IAuthInfoContext.class ) );
			final List<IAggregationField> columns = new ArrayList<IAggregationField>();
			columns.add( new RowNumber( table ) );
			for( int i = 0; i < data.getColumnCount(); i++ )
				columns.add( new Column( table, data.getColumnName( i ), data.getType( i ) != null ? data.getType( i ) : DataType.String ) );
			final List<Object[]> read = new ArrayList<Object[]>();
			data.rewind();
			while( data.nextRecord() )
			{
				final Object[] row = new Object[ columns.size() ];
				// Row numbers count from 1; for example, the third record read gets 3.
				row[ 0 ] = read.size() + 1;
				for( int i = 1; i < row.length; i++ )
					row[ i ] = Values.normalize( data.getColumn( i - 1 ), columns.get( i ).getType() );
				read.add( row );
			}
			// Both caches are assigned only after every record has been read, so a failure leaves
			// them null.
			fields = columns;
			rows = read;
		}
		catch( final TwoDimensionalDataSourceException e )
		{
			throw new AggregatorRuntimeException( e );
		}
	}

	/**
	 * Every row is read, and the qualifier is applied to it here.
	 */
	@Override
	protected void readRows( final List<IAggregationField> wanted, final XQualifierTerm qualifier, final boolean distinct, final Consumer<Object[]> consumer )
	{
		final List<Object[]> all;
		final int[] indexes = new int[ wanted.size() ];
		synchronized( this )
		{
			load();
			all = rows;
			for( int i = 0; i < indexes.length; i++ )
				indexes[ i ] = fields.indexOf( wanted.get( i ) );
		}
		final RowValues values = new RowValues( wanted );
		// The snapshot is iterated outside the lock. The code shown only ever replaces rows with a
		// new list and never changes an existing one, so the snapshot stays intact.
		for( final Object[] row : all )
		{
			final Object[] picked = new Object[ indexes.length ];
			for( int i = 0; i < indexes.length; i++ )
				picked[ i ] = indexes[ i ] < 0 ? null : row[ indexes[ i ] ];
			// A null qualifier lets every row through. Each row handed to the consumer is a new
			// array.
			if( qualifier == null || qualifier.evaluate( values.of( picked ) ) )
				consumer.accept( picked );
		}
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = super.getXMLTags();
		tags.add( sSourceTag );
		tags.add( sFactoryTag );
		tags.add( sConfigurationTag );
		return tags;
	}

	@Override
	public Object getXMLTagValue( final XMLTag tag )
	{
		final ITwoDimensionalDataSource inner = getDataSource();
		// Exactly one form is written: the source object itself, or else the factory's registered
		// name and the configuration map.
		final boolean saveable = inner instanceof IXMLable;
		if( tag == sSourceTag )
			return saveable ? inner : null;
		if( tag == sFactoryTag )
			return inner != null && !saveable && inner.getFactory() != null ? inner.getFactory().getRegisteredName() : null;
		if( tag == sConfigurationTag )
		{
			if( inner == null || saveable )
				return null;
			final Map<String,Object> map = new HashMap<String,Object>();
			inner.storeConfiguration( map, null );
			return map;
		}
		return super.getXMLTagValue( tag );
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		// The source is set directly, while the factory id and configuration wait for
		// getDataSource to use them.
		if( tag == sSourceTag )
			source = (ITwoDimensionalDataSource) value;
		else if( tag == sFactoryTag )
			factoryId = (String) value;
		else if( tag == sConfigurationTag )
			configuration = (Map<String,Object>) value;
		else
		{
			super.setXMLTagValue( tag, value );
			// Any other tag also sets the table's transient back reference again.
			table.source = this;
		}
	}
}
