/*
 * Drives the Paste Data wizard with a two-column, tab-separated table on the system clipboard,
 * then checks that the new matrix keeps the decimal amounts. The test counts the model's matrices,
 * opens the wizard and steps through its pages with the shared Next and Finish buttons. It waits
 * on the event thread for each page and for the matrix sink in the list. It then sums the numeric
 * cells of the matrix that appears at the old count's index.
 */
package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.in;

import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.data.ui.iapi.DataSourcePreviewPane;
import com.dornelix.general.data.ui.iapi.text.TW2_DelimiterPane;
import com.dornelix.general.data.ui.iapi.text.TW3_DataTypePane;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.ui.iapi.DataLinkSinkSelectionPane;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.internal.general.ModelFrame;

import java.awt.datatransfer.StringSelection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J28 Data > Paste Data...: a table on the clipboard whose amounts have decimals goes through the
 * wizard's pages into a new matrix, which holds the amounts with their decimals.
 */
public class PasteDecimalsJobTest extends AbstractProgramWindowTest
{
	@Test
	public void pastedDecimalsKeepTheirDecimals() throws Exception
	{
		// The model comes from the shared window base, so later checks read matrices through this
		// frame.
		final ModelFrame frame = openNewModel();
		onEventThread( () -> {
			// Rows end in a newline and cells split on a tab, so the header row and two data rows
			// reach the wizard's delimiter guessing as text.
			SystemClipboard.instance().getSystemClipboard().setContents( new StringSelection( "name\tamount\nann\t6.5\nbob\t9.25\n" ), null );
			return null;
		} );
		// A new matrix goes to the end of the list, so this count is the index it is read from
		// later.
		final int before = frame.getModel().getMatrices().size();
		fire( frame, "DataLinkPaste" );
		// the wizard's buttons are Back, Next, Finish and Cancel
		final List<AbstractButton> buttons = all( find( c -> "WizardButtons".equals( c.getName() ) ), AbstractButton.class );
		// the delimiters and the columns' types as guessed, then the preview
		find( c -> c instanceof TW2_DelimiterPane );
		// Each Next click waits for the page it leaves to be found, so a click never lands on a
		// page that has not yet shown.
		click( buttons.get( 1 ) );
		find( c -> c instanceof TW3_DataTypePane );
		click( buttons.get( 1 ) );
		find( c -> c instanceof DataSourcePreviewPane );
		click( buttons.get( 1 ) );
		// into a new matrix
		final JList<?> sinks = in( find( c -> c instanceof DataLinkSinkSelectionPane ), c -> "DataSourceList".equals( c.getName() ) );
		// List elements are compared with the sink factory's name, so the matrix sink is picked
		// whatever its position in the list.
		final Object matrix = TwoDimensionalDataSinkRegistry.instance().findFactory( "matrix-data-sink" ).getName();
		// The list may fill in later, so the loop is re-run on the event thread until it has made
		// a selection.
		await( () -> onEventThread( () -> {
			for( int i = 0; i < sinks.getModel().getSize(); i++ )
				if( matrix.equals( sinks.getModel().getElementAt( i ) ) )
					sinks.setSelectedIndex( i );
			return sinks.getSelectedIndex() >= 0;
		} ) );
		click( buttons.get( 1 ) );
		// Index 2 is Finish, pressed on the sink page once Next has been clicked there.
		click( buttons.get( 2 ) );
		await( () -> onEventThread( () -> frame.getModel().getMatrices().size() > before ) );
		final QInternalMatrix pasted = (QInternalMatrix) frame.getModel().getMatrices().get( before );
		// 6.5 + 9.25 = 15.75, and both are exact in binary, so == holds only if no decimal part
		// was lost.
		await( () -> onEventThread( () -> total( pasted ) == 15.75 ) );
	}

	/** Clicks the button once it is enabled */
	private static void click( final AbstractButton button ) throws Exception
	{
		// Clicking a disabled button does nothing, so the click waits until the wizard has enabled
		// it.
		await( () -> onEventThread( button::isEnabled ) );
		// doClick is queued to the event thread and not awaited, so the caller goes on to poll for
		// the next page.
		SwingUtilities.invokeLater( button::doClick );
	}

	private static double total( final QInternalMatrix matrix )
	{
		// Only numeric cells count, so the header and name cells add nothing to the total.
		double total = 0;
		for( final XCoordinate location : matrix.getFullRange() )
		{
			final QInternalCell cell = matrix.getCell( location );
			if( cell.isNumber() )
				total += cell.getValue().getNumberValue();
		}
		return total;
	}
}
