package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QCheckBox;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.scripting.buttons.core.iapi.CanvasButtonModel;
import com.sytalin.scripting.buttons.ui.internal.ButtonSetupPanel;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J25 in the program's window: in interaction mode a click on a check box bound to a cell sets the
 * cell, and a click on a button made with the Button tool runs its script (a new one, which shows a
 * greeting); the canvas hands both clicks to them. In layout mode the button shows its own category
 * in the Format pane, and nothing is logged unregistered.
 */
public class PresentationButtonJobTest extends AbstractStructureJobTest
{
	@Test
	public void checkBoxAndButtonAnswerClicks() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final List<String> unregistered = InspectorLabelsJobTest.unregistered();
		openGrid();
		final QNodeCoordinate cell = ( (QInternalFullProjection) grid.getProjection() ).getNodeCoordinate( 0, 0 );
		fire( frame, "InsertPresentationView" );
		await( "the presentation's toolbar", () -> button( frame, "CanvasAddCheckBox" ) != null );
		final AbstractButton checkBoxTool = onEventThread( () -> button( frame, "CanvasAddCheckBox" ) );
		showView( checkBoxTool );
		final XInternalCanvasComponent canvas = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, checkBoxTool.getParent().getParent() ) );
		final JComponent layer = canvas.getDragLayer();
		await( "the check box tool", checkBoxTool::isEnabled );
		SwingUtilities.invokeLater( checkBoxTool::doClick );
		await( "the check box tool chosen", checkBoxTool::isSelected );
		click( layer, 40, 40 );
		await( "the check box", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		final QCheckBox box = (QCheckBox) canvas.getCanvas().getCanvasObjects().get( 0 );
		// what dropping its binding handle on the cell does
		build( () -> box.getInterface( IHasBindingSource.Single.class ).setSource( cell ) );

		final AbstractButton buttonTool = onEventThread( () -> button( frame, "com.sytalin.scripting.buttons.CreateButton" ) );
		SwingUtilities.invokeLater( buttonTool::doClick );
		// the dialog offers a new script first
		pressOk( find( c -> c instanceof ButtonSetupPanel ) );
		await( "the button tool", () -> !( canvas.getCurrentTool() instanceof SelectorAndLayoutTool ) );
		click( layer, 40, 120 );
		await( "the button", () -> canvas.getCanvas().getCanvasObjects().size() == 2 );
		final List<? extends XCanvasObject> objects = canvas.getCanvas().getCanvasObjects();
		final XCanvasObject button = objects.get( 0 ) instanceof CanvasButtonModel ? objects.get( 0 ) : objects.get( 1 );

		// the new script's editor came to the front and the program hands the focus to the model
		// browser, which it gets once the window is active again after the dialog (as a click on the
		// window makes it): then a click on the presentation's tab
		final JComponent browser = onEventThread( () -> frame.getModelBrowser().getBrowserTree() );
		SwingUtilities.invokeLater( browser::requestFocus );
		awaitFocus( browser );
		showView( layer );
		// clicked, the button shows its category in the Format pane, a word
		click( layer, button.getCanvasBounds() );
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget );
		assertShows( true, () -> ( (List<?>) InspectorLabelsJobTest.groups( inspector ) ).contains( "Button" ) );
		assertEquals( List.of(), unregistered );
		final AbstractButton layoutMode = onEventThread( () -> button( frame, "PresentationInteractionMode" ) );
		SwingUtilities.invokeLater( layoutMode::doClick );
		await( "interaction mode", () -> canvas.getInteractionMode() == XCanvasComponent.InteractionMode.ObjectInteraction );
		click( layer, box.getCanvasBounds() );
		await( "the cell set by the check box", () -> cell.getValue().isNumber() && cell.getValue().getNumberValue() == box.getOnValue().getNumberValue() );

		final JButton shown = find( c -> c instanceof JButton && SwingUtilities.isDescendingFrom( c, canvas.getComponent() ) );
		await( "the button enabled", shown::isEnabled );
		click( layer, button.getCanvasBounds() );
		final JOptionPane greeting = find( c -> c instanceof JOptionPane && "Hello, world!".equals( ( (JOptionPane) c ).getMessage() ) );
		onEventThread( () -> {
			greeting.setValue( JOptionPane.OK_OPTION );
			return null;
		} );
	}

	private void click( final JComponent layer, final SubxRectangle bounds ) throws Exception
	{
		click( layer, (int) bounds.getCenterX(), (int) bounds.getCenterY() );
	}
}
