/*
 * Builds a small model, gives its formula a calculation and opens the statistics dialog. The
 * dialog's numeric labels are compared in order with the expected counts, and then the dialog is
 * closed with its button.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.dialogs.ModelStatisticsPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.operation.VoidOperation;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J15: the model statistics dialog counts the model's matrices, categories, items, formulas and
 * cells, calculated and input.
 */
public class ModelStatisticsJobTest extends AbstractProgramWindowTest
{
	@Test
	public void statisticsCountTheModel() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final QMatrix matrix = FormulaJobTest.build( frame );
		onEventThread( () -> frame.perform( "Formula", (VoidOperation) () -> matrix.getFormulae().get( 0 ).setStringRepresentation( "Revenue = Price * Quantity" ) ) );
		// Waiting until Revenue reaches 6 makes sure the formula has been calculated before the
		// dialog counts the calculated cells.
		FormulaJobTest.waitUntil( () -> FormulaJobTest.value( matrix, "Revenue" ) == 6 );

		fire( frame, "DocStatistics" );
		final ModelStatisticsPane pane = find( c -> c instanceof ModelStatisticsPane );
		final List<String> counts = onEventThread( () -> {
			final List<String> texts = new ArrayList<String>();
			// Only labels whose whole text is digits and commas are kept, so captions drop out and
			// the counts stay in component order; commas allow grouped numbers such as 1,000.
			for( final Component c : pane.getComponents() )
				if( c instanceof JLabel && ( (JLabel) c ).getText().matches( "[0-9,]+" ) )
					texts.add( ( (JLabel) c ).getText() );
			return texts;
		} );
		// matrices, categories, items, formulas; cells, calculated, input
		assertEquals( List.of( "1", "2", "4", "1", "3", "1", "2" ), counts );
		// The first JButton inside the pane is clicked later on the event thread, and waiting
		// until the pane is no longer showing leaves no dialog open.
		final JButton ok = find( c -> c instanceof JButton && SwingUtilities.isDescendingFrom( c, pane ) );
		SwingUtilities.invokeLater( ok::doClick );
		FormulaJobTest.waitUntil( () -> !pane.isShowing() );
	}
}
