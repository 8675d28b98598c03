package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.RowColumn;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J21 the property inspector (the format toolbox) on a cell, an item, the matrix's view and the
 * model: every property it shows is registered with its label and group, so the groups are the
 * registered ones and the registry logs no unregistered property.
 */
public class InspectorLabelsJobTest extends AbstractStructureJobTest
{
	/** Held here: the logging framework keeps its loggers only while something refers to them */
	private static final Logger sRegistryLog = Logger.getLogger( "com.dornelix.general.ui.iapi.property.PropertyLabelRegistry" );

	@Test
	public void showsRegisteredGroups() throws Exception
	{
		final List<String> unregistered = unregistered();
		openGrid();
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget );

		onEventThread( () -> {
			grid.selectCell( new RowColumn( 0, 0 ), false );
			return null;
		} );
		assertShows( List.of( "Alignment", "Cell", "Fill", "General", "Layout", "Number", "Text", "View" ), () -> groups( inspector ) );
		onEventThread( () -> {
			grid.selectNode( grid.getProjection().getRowAxis().getAxisNodeAtOffset( 0 ), false, true );
			return null;
		} );
		assertShows( List.of( "Alignment", "Cell", "Fill", "General", "Item", "Layout", "Line", "Number", "Text", "View" ), () -> groups( inspector ) );
		clickBrowser( 0 );
		assertShows( List.of( "Fill", "General", "Layout", "Text", "View" ), () -> groups( inspector ) );
		onEventThread( () -> {
			frame.getModelBrowser().getBrowserTree().clearSelection();
			return null;
		} );
		assertShows( List.of( "General" ), () -> groups( inspector ) );
		assertEquals( List.of(), unregistered );
	}

	/** What the label registry logs of unregistered properties from now on */
	static List<String> unregistered()
	{
		return logged( sRegistryLog, Level.ALL );
	}

	/** The messages the logger logs at the level and above from now on */
	static List<String> logged( final Logger log, final Level level )
	{
		final List<String> logged = new CopyOnWriteArrayList<String>();
		log.addHandler( new Handler()
		{
			@Override
			public void publish( final LogRecord record )
			{
				if( record.getLevel().intValue() >= level.intValue() )
					logged.add( record.getMessage() );
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		} );
		return logged;
	}

	/** The titles of the groups the inspector shows, in alphabetical order */
	static Object groups( final PropertyInspectorWidget inspector ) throws Exception
	{
		final List<String> titles = new ArrayList<String>();
		for( final JXTaskPane pane : FilterJobTest.all( inspector, JXTaskPane.class ) )
			if( pane.isShowing() )
				titles.add( pane.getTitle() );
		titles.sort( null );
		return titles;
	}
}
