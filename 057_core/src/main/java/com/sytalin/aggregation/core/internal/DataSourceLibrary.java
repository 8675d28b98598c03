/*
 * Keeps the saved aggregated sources of each configuration scope as one XML list, read and
 * rewritten whole. Each public method reads the scope's list with read, works on that fresh list,
 * and writes it back with write only where it changed. Sources are matched by label, so after an
 * add one label names at most one saved source in that scope. Nothing is cached between calls.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceLibrary;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.xml.XMLReader;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved sources of a scope, in the file com.sytalin.aggregation.core/dataSourceLibrary.xml of
 * its configuration folder. Each read gives new copies, so a source taken from the library is the
 * model's own.
 */
public class DataSourceLibrary implements XAggregatedDataSourceLibrary
{
	private static final String cPath = "com.sytalin.aggregation.core";
	private static final String cName = "dataSourceLibrary.xml";
	/**
	 * Each list element is an object tag resolved through the source registry constant, and the
	 * list is read back as an ArrayList.
	 */
	private static final XMLTag cListTag = XMLTagFactory.createListTag( "datasources", XMLTagFactory.createObjectTag( "datasource", IAggregatedDataSource.cRegistry, true ), ArrayList.class );

	public List<IAggregatedDataSource> getAllSources()
	{
		final List<IAggregatedDataSource> all = new ArrayList<IAggregatedDataSource>();
		// Scopes are taken in the order getAllDynamicScopes gives, and the same label in two
		// scopes appears twice.
		for( final ConfigurationScope scope : ConfigurationScope.getAllDynamicScopes() )
			all.addAll( read( scope ) );
		return all;
	}

	public IAggregatedDataSource getDataSource( final ConfigurationScope scope, final String label )
	{
		for( final IAggregatedDataSource source : read( scope ) )
		{
			// A source with no label never matches, and the first match wins.
			if( source.getLabel() != null && source.getLabel().equals( label ) )
				return source;
		}
		return null;
	}

	public void addSource( final ConfigurationScope scope, final IAggregatedDataSource source )
	{
		final List<IAggregatedDataSource> sources = read( scope );
		// Every saved source with the same label is dropped first, so adding replaces it and the
		// new one goes at the end. For example, saved [A, B] plus a new A gives [B, A].
		sources.removeIf( saved -> saved.getLabel() != null && saved.getLabel().equals( source.getLabel() ) );
		sources.add( source );
		write( scope, sources );
	}

	public void removeSource( final ConfigurationScope scope, final IAggregatedDataSource source )
	{
		final List<IAggregatedDataSource> sources = read( scope );
		// The file is rewritten only when something was actually removed.
		if( sources.removeIf( saved -> saved.getLabel() != null && saved.getLabel().equals( source.getLabel() ) ) )
			write( scope, sources );
	}

	public boolean canChange( final ConfigurationScope scope )
	{
		// A scope without a directory cannot be changed, whatever its node reports.
		return scope.getDirectory() != null && node( scope ).canWrite();
	}

	private static IConfigurationNode node( final ConfigurationScope scope )
	{
		return IConfiguration.create().getConfigurationNode( scope, cPath, cName );
	}

	@SuppressWarnings( "unchecked" )
	private static List<IAggregatedDataSource> read( final ConfigurationScope scope )
	{
		final List<IAggregatedDataSource> sources = new ArrayList<IAggregatedDataSource>();
		// A null stream means nothing is saved yet, so the result is an empty list.
		final InputStream input = node( scope ).getInputStream();
		if( input != null )
		{
			try( Reader reader = new InputStreamReader( input, StandardCharsets.UTF_8 ) )
			{
				for( final Object source : (List<Object>) XMLReader.readInput( cListTag, reader ) )
				{
					// Entries that are not sources are skipped.
					if( source instanceof IAggregatedDataSource )
						sources.add( (IAggregatedDataSource) source );
				}
			}
			catch( final IOException e )
			{
				// I/O failures surface as the unchecked AggregatorRuntimeException.
				throw new AggregatorRuntimeException( e );
			}
		}
		return sources;
	}

	private static void write( final ConfigurationScope scope, final List<IAggregatedDataSource> sources )
	{
		// Resources close in reverse order, the writer first, so its buffered output is flushed
		// before the stream closes.
		try( OutputStream output = node( scope ).getOutputStream(); Writer writer = new OutputStreamWriter( output, StandardCharsets.UTF_8 ) )
		{
			XMLWriter.writeOutput( sources, writer, cListTag );
		}
		catch( final IOException e )
		{
			throw new AggregatorRuntimeException( e );
		}
	}
}
