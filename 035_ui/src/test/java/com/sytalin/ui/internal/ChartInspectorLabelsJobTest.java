package com.sytalin.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J21, J27 the property inspector (the format toolbox) on a group, a category tile and a chart
 * view: the chart's, the category's and the level's properties are registered with their labels
 * and groups, so the groups are words, not interface names, and nothing is logged unregistered.
 */
public class ChartInspectorLabelsJobTest extends AbstractStructureJobTest
{
	/** Held here: the logging framework keeps its loggers only while something refers to them */
	private static final Logger sRegistryLog = Logger.getLogger( "com.dornelix.general.ui.iapi.property.PropertyLabelRegistry" );

	@Test
	public void showsRegisteredGroups() throws Exception
	{
		final List<String> unregistered = new ArrayList<String>();
		sRegistryLog.addHandler( new Handler()
		{
			@Override
			public void publish( final LogRecord record )
			{
				unregistered.add( record.getMessage() );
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
		openGrid();
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget );
		build( () -> rows().createChildItem( "B2" ) );
		select( rows().getItemAt( 0 ), rows().getItemAt( 1 ) );
		fire( frame, "NodeInsertGroup" );
		await( "the group", () -> rows().getChildren().size() == 1 );
		select( rows().getChildren().get( 0 ) );
		assertShows( List.of( "Alignment", "Cell", "Fill", "General", "Item", "Layout", "Line", "Number", "Text", "View" ), () -> groups( inspector ) );
		onEventThread( () -> {
			grid.selectCategory( rows() );
			return null;
		} );
		assertShows( List.of( "Alignment", "Fill", "General", "Layout", "Text", "View" ), () -> groups( inspector ) );

		fire( frame, "ChartCreateView" );
		await( "the chart view", () -> chartView() != null );
		assertShows( List.of( "Chart", "Data Labels", "Fill", "General", "Layout", "Text", "View" ), () -> groups( inspector ) );
		assertEquals( List.of(), unregistered );
	}

	private QChartGridView chartView()
	{
		for( final QDocumentView view : frame.getModelDocument().getViews() )
			if( view instanceof QChartGridView )
				return (QChartGridView) view;
		return null;
	}

	/** The titles of the groups the inspector shows, in alphabetical order */
	private static Object groups( final PropertyInspectorWidget inspector ) throws Exception
	{
		final List<String> titles = new ArrayList<String>();
		for( final JXTaskPane pane : FilterJobTest.all( inspector, JXTaskPane.class ) )
			if( pane.isShowing() )
				titles.add( pane.getTitle() );
		titles.sort( null );
		return titles;
	}
}
