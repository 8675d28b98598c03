package com.sytalin.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

/**
 * J21, J27, J25 the property inspector (the format toolbox) on a group, a category tile, a chart
 * view and a presentation's shape, slider, check box, thermometer, toggle switch and radio buttons:
 * the chart's, the category's, the level's and the canvas objects' properties are registered with
 * their labels and groups, so the groups are words, not interface names, and nothing is logged
 * unregistered; the label position reads as a word.
 */
public class ChartInspectorLabelsJobTest extends AbstractPresentationJobTest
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

		final XInternalCanvasComponent canvas = newPresentation( "CanvasAddShape" );
		final JComponent layer = canvas.getDragLayer();
		choose( "CanvasAddShape" );
		drag( layer, 40, 40, 120, 100 );
		assertShows( List.of( "Alignment", "Canvas", "Fill", "General", "Line", "Object", "Shape", "Snaps", "Text", "View" ), () -> InspectorLabelsJobTest.groups( inspector ) );
		// each widget placed with its tool and clicked shows a category of its own
		final String[][] widgets = { { "CanvasAddSlider", "Ranges", "Minimum" }, { "CanvasAddCheckBox", "Label", "Label" }, { "CanvasAddThermometer", "Thermometer", "Mercury Color" }, { "CanvasAddToggleSwitch", "Toggle", "Switch Type" }, { "CanvasAddRadioButtons", "Label", "Label Position" } };
		for( int ct = 0; ct < widgets.length; ct++ )
		{
			choose( widgets[ct][0] );
			click( layer, 40 + 170 * ( ct % 4 ), 200 + 150 * ( ct / 4 ) );
			click( layer, 60 + 170 * ( ct % 4 ), 210 + 150 * ( ct / 4 ) );
			formatPane( widgets[ct][1], widgets[ct][2] );
		}
		// the radio buttons' label position in words
		assertShows( "Top", () -> String.valueOf( formatted( "Label", "Label Position" ) ) );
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
