package com.sytalin.ui.internal;

import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.presentation.ui.internal.canvas.MatrixTool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.ui.iapi.widgets.Slider;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Color;
import java.awt.Point;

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
 * in the Format pane; the Matrix View tool goes into table mode and, clicked again, out of it.
 */
public class PresentationWidgetJobTest extends AbstractPresentationJobTest
{
	@Test
	public void sliderSetsAndFollowsItsCell() throws Exception
	{
		openGrid();
		final QNodeCoordinate cell = ( (QInternalFullProjection) grid.getProjection() ).getNodeCoordinate( 0, 0 );
		final XInternalCanvasComponent canvas = newPresentation( "CanvasAddSlider" );
		choose( "CanvasAddSlider" );
		final JComponent layer = canvas.getDragLayer();
		click( layer, 60, 60 );
		await( "the slider", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		final QSlider slider = (QSlider) canvas.getCanvas().getCanvasObjects().get( 0 );
		// what dropping its binding handle on the cell does
		build( () -> slider.getInterface( IHasBindingSource.Single.class ).setSource( cell ) );
		// clicked, it shows its Binding category in the Format pane, where its Slice is set
		click( layer, 80, 70 );
		final PropertyInspectorWidget pane = formatPane( "Binding", "Slice" );
		onEventThread( () -> {
			( (JXTaskPane) SwingUtilities.getAncestorOfClass( JXTaskPane.class, table( pane, "Binding" ) ) ).setCollapsed( false );
			return null;
		} );
		assertEquals( Boolean.FALSE, formatted( "Binding", "Slice" ) );
		format( "Binding", "Slice", Boolean.TRUE );
		await( "the slider's Slice set", slider::isSlicing );
		// a status light placed with its tool and clicked shows its colours in its category, where its On Color is set
		choose( "CanvasAddStatusLight" );
		click( layer, 300, 60 );
		await( "the status light", () -> canvas.getCanvas().getCanvasObjects().size() == 2 );
		click( layer, 325, 85 );
		assertEquals( new Color( 7, 221, 7 ), formatted( "Status Light", "On Color" ) );
		format( "Status Light", "On Color", Color.BLUE );
		await( "the light's On Color set", () -> canvas.getCanvas().getCanvasObjects().stream().anyMatch( o -> o instanceof QStatusLight && Color.BLUE.equals( ( (QStatusLight) o ).getOnColor() ) ) );

		// the Matrix View tool, with the grid's matrix picked in its dialog, puts the canvas in table
		// mode, and a second click on it leaves table mode
		final AbstractButton matrixTool = onEventThread( () -> tool( frame, "PresentationMatrixTool" ) );
		SwingUtilities.invokeLater( matrixTool::doClick );
		pressOk( find( c -> c instanceof ViewSelectionPanel ) );
		await( "table mode", () -> canvas.getCurrentTool() instanceof MatrixTool && matrixTool.isSelected() );
		SwingUtilities.invokeLater( matrixTool::doClick );
		await( "table mode left", () -> !( canvas.getCurrentTool() instanceof MatrixTool ) && !matrixTool.isSelected() );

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
