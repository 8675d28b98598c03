package com.sytalin.ui.internal;

import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.ui.iapi.widgets.Slider;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J25 in the program's window: the Slider tool of a new presentation's toolbar places a slider,
 * which, bound to a cell, shows its binding in the Format pane and, dragged in interaction mode (the
 * toolbar's mode switch), sets its cell and follows it; a status light shows and takes its colours
 * in the Format pane.
 */
public class PresentationWidgetJobTest extends AbstractStructureJobTest
{
	@Test
	public void sliderSetsAndFollowsItsCell() throws Exception
	{
		openGrid();
		final QNodeCoordinate cell = ( (QInternalFullProjection) grid.getProjection() ).getNodeCoordinate( 0, 0 );
		fire( frame, "InsertPresentationView" );
		await( "the presentation's toolbar", () -> button( frame, "CanvasAddSlider" ) != null );
		final AbstractButton sliderTool = onEventThread( () -> button( frame, "CanvasAddSlider" ) );
		showView( sliderTool );
		// the presentation\'s panel holds its toolbar and its canvas
		final XInternalCanvasComponent canvas = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, sliderTool.getParent().getParent() ) );
		await( "the slider tool", sliderTool::isEnabled );
		SwingUtilities.invokeLater( sliderTool::doClick );
		await( "the slider tool chosen", sliderTool::isSelected );
		final JComponent layer = canvas.getDragLayer();
		whenIdle( frame, () -> {
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 60, 60, 1, false, MouseEvent.BUTTON1 ) );
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 60, 60, 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
		await( "the slider", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		final QSlider slider = (QSlider) canvas.getCanvas().getCanvasObjects().get( 0 );
		// what dropping its binding handle on the cell does
		build( () -> slider.getInterface( IHasBindingSource.Single.class ).setSource( cell ) );
		// clicked, it shows its Binding category in the Format pane, where its Slice is set
		whenIdle( frame, () -> {
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 80, 70, 1, false, MouseEvent.BUTTON1 ) );
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 80, 70, 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
		final PropertyInspectorWidget pane = find( c -> c instanceof PropertyInspectorWidget && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the Binding category", () -> PresentationArrangeJobTest.row( pane, "Binding", "Slice" ) >= 0 );
		onEventThread( () -> {
			( (JXTaskPane) SwingUtilities.getAncestorOfClass( JXTaskPane.class, PresentationArrangeJobTest.table( pane, "Binding" ) ) ).setCollapsed( false );
			return null;
		} );
		assertEquals( Boolean.FALSE, onEventThread( () -> PresentationArrangeJobTest.table( pane, "Binding" ).getValueAt( PresentationArrangeJobTest.row( pane, "Binding", "Slice" ), 1 ) ) );
		onEventThread( () -> {
			PresentationArrangeJobTest.table( pane, "Binding" ).setValueAt( Boolean.TRUE, PresentationArrangeJobTest.row( pane, "Binding", "Slice" ), 1 );
			return null;
		} );
		await( "the slider's Slice set", slider::isSlicing );
		// a status light placed with its tool and clicked shows its colours in its category, where its On Color is set
		final AbstractButton lightTool = onEventThread( () -> button( frame, "CanvasAddStatusLight" ) );
		SwingUtilities.invokeLater( lightTool::doClick );
		await( "the status light tool chosen", lightTool::isSelected );
		click( layer, 300, 60 );
		await( "the status light", () -> canvas.getCanvas().getCanvasObjects().size() == 2 );
		click( layer, 325, 85 );
		await( "the Status Light category", () -> PresentationArrangeJobTest.row( pane, "Status Light", "On Color" ) >= 0 );
		assertEquals( new Color( 7, 221, 7 ), onEventThread( () -> PresentationArrangeJobTest.table( pane, "Status Light" ).getValueAt( PresentationArrangeJobTest.row( pane, "Status Light", "On Color" ), 1 ) ) );
		onEventThread( () -> {
			PresentationArrangeJobTest.table( pane, "Status Light" ).setValueAt( Color.BLUE, PresentationArrangeJobTest.row( pane, "Status Light", "On Color" ), 1 );
			return null;
		} );
		await( "the light's On Color set", () -> canvas.getCanvas().getCanvasObjects().stream().anyMatch( o -> o instanceof QStatusLight && Color.BLUE.equals( ( (QStatusLight) o ).getOnColor() ) ) );

		final AbstractButton layoutMode = onEventThread( () -> button( frame, "PresentationInteractionMode" ) );
		await( "the mode switch", () -> layoutMode.isEnabled() && layoutMode.isSelected() );
		SwingUtilities.invokeLater( layoutMode::doClick );
		await( "interaction mode", () -> canvas.getInteractionMode() == XCanvasComponent.InteractionMode.ObjectInteraction );
		// the canvas draws its widgets through their components, which it holds out of sight
		await( "the slider's component", () -> below( frame, c -> c instanceof Slider ) != null );
		final Slider shown = onEventThread( () -> (Slider) below( frame, c -> c instanceof Slider ) );
		// a drag of the knob to the middle, on the canvas, which hands the mouse to the slider
		await( "the slider laid out", () -> ( (BasicSliderUI) shown.getUI() ).valueForXPosition( shown.getWidth() / 2 ) < shown.getMaximum() );
		final Point knob = onEventThread( () -> on( shown, shown.getValue(), layer ) );
		final Point middle = onEventThread( () -> on( shown, ( shown.getMinimum() + shown.getMaximum() ) / 2, layer ) );
		whenIdle( frame, () -> null );
		drag( layer, knob.x, knob.y, middle.x, middle.y );
		final double half = ( slider.getMinimum() + slider.getMaximum() ) / 2;
		await( "the cell set by the slider", () -> cell.getValue().isNumber() && Math.abs( cell.getValue().getNumberValue() - half ) < ( slider.getMaximum() - slider.getMinimum() ) / 20 );

		build( () -> cell.setValue( QInternalValueFactory.cInstance.createNumberValue( slider.getMaximum() ) ) );
		await( "the slider at the cell's value", () -> shown.getValue() == shown.getMaximum() );
	}

	private void click( final JComponent layer, final int x, final int y ) throws Exception
	{
		whenIdle( frame, () -> {
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1 ) );
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
	}

	/**
	 * The point of the slider's track at the value (the middle of its knob when the slider has the
	 * value), in the layer's pixels
	 */
	private static Point on( final Slider shown, final int value, final JComponent layer )
	{
		final BasicSliderUI ui = (BasicSliderUI) shown.getUI();
		int x = 0;
		while( x < shown.getWidth() && ui.valueForXPosition( x + 1 ) <= value )
			x++;
		int top = 0;
		while( top < shown.getHeight() && ui.valueForYPosition( top ) == shown.getMaximum() )
			top++;
		int bottom = top;
		while( bottom < shown.getHeight() && ui.valueForYPosition( bottom ) != shown.getMinimum() )
			bottom++;
		return SwingUtilities.convertPoint( shown, x, ( top + bottom ) / 2, layer );
	}
}
