package com.sytalin.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.util.List;

import org.junit.Test;

/**
 * J21, J27 the property inspector (the format toolbox) on a group, a category tile and a chart
 * view: the chart's, the category's and the level's properties are registered with their labels
 * and groups, so the groups are words, not interface names, and nothing is logged unregistered.
 */
public class ChartInspectorLabelsJobTest extends AbstractStructureJobTest
{
	@Test
	public void showsRegisteredGroups() throws Exception
	{
		final List<String> unregistered = InspectorLabelsJobTest.unregistered();
		openGrid();
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget );
		build( () -> rows().createChildItem( "B2" ) );
		select( rows().getItemAt( 0 ), rows().getItemAt( 1 ) );
		fire( frame, "NodeInsertGroup" );
		await( "the group", () -> rows().getChildren().size() == 1 );
		select( rows().getChildren().get( 0 ) );
		assertShows( List.of( "Alignment", "Cell", "Fill", "General", "Item", "Layout", "Line", "Number", "Text", "View" ), () -> InspectorLabelsJobTest.groups( inspector ) );
		onEventThread( () -> {
			grid.selectCategory( rows() );
			return null;
		} );
		assertShows( List.of( "Alignment", "Fill", "General", "Layout", "Text", "View" ), () -> InspectorLabelsJobTest.groups( inspector ) );

		fire( frame, "ChartCreateView" );
		await( "the chart view", () -> chartView() != null );
		assertShows( List.of( "Chart", "Data Labels", "Fill", "General", "Layout", "Text", "View" ), () -> InspectorLabelsJobTest.groups( inspector ) );
		assertEquals( List.of(), unregistered );
	}

	private QChartGridView chartView()
	{
		for( final QDocumentView view : frame.getModelDocument().getViews() )
			if( view instanceof QChartGridView )
				return (QChartGridView) view;
		return null;
	}
}
