/*
 * Builds a grid whose first cell holds 12.5, then drives the Conditional Format dialog by finding
 * its components with ConstraintJobTest.child. Buttons that open or close a modal dialog are
 * clicked through invokeLater, so the test thread stays free to find the next dialog. The rule is
 * checked twice: in the font the grid paints for the value's text, and in the cell format's
 * conditional properties. The value is then set to 5, and the painted font must turn plain.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.internal.general.ConditionBuilderPanel;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.ConditionalFormatDialog;
import com.sytalin.ui.internal.spreadsheet.ConditionalFormatPanel;
import com.sytalin.ui.internal.spreadsheet.ConditionalFormatSetDialog;
import com.sytalin.ui.internal.spreadsheet.Messages;

import com.dornelix.general.core.api.property.IHasFont;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J16 conditional formats: a rule made in the Conditional Format dialog (values over 10 in bold)
 * is the cell's format in the model, and the grid draws the cell bold while its value meets the
 * rule and plain when it does not.
 */
public class ConditionalFormatJobTest extends AbstractProgramWindowTest
{
	private static void click( final Component in, final String text ) throws Exception
	{
		// Matches the first button in depth-first order whose text equals the given text. The
		// click is only queued, because a modal dialog it opens or closes would block the caller.
		final AbstractButton button = onEventThread( () -> ConstraintJobTest.child( in, AbstractButton.class, b -> text.equals( b.getText() ) ) );
		SwingUtilities.invokeLater( button::doClick );
	}

	@Test
	public void boldOverTen() throws Exception
	{
		// 12.5 is above the rule's bound of 10, so the cell is expected to turn bold once the rule
		// is set.
		final MatrixGridComponent<?> grid = FormatJobTest.gridWith( this, 12.5 );
		final ModelFrame frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );
		final QFullProjection projection = (QFullProjection) grid.getProjection();

		fire( frame, "ConditionalFormat" );
		final ConditionalFormatDialog dialog = find( c -> c instanceof ConditionalFormatDialog );
		onEventThread( () -> {
			// Picks the first row of the table named ExpressionList before the operator is chosen.
			ConstraintJobTest.child( dialog, JTable.class, t -> "ExpressionList".equals( t.getName() ) ).getSelectionModel().setSelectionInterval( 0, 0 );
			// The operator is set as the combo box lists it, through the same translation the
			// builder panel uses.
			ConstraintJobTest.child( dialog, JComboBox.class, b -> true ).setSelectedItem( ConditionBuilderPanel.translateOperator( ">" ) );
			return null;
		} );
		// typed in the value field
		onEventThread( () -> {
			// replaceSelection inserts at the caret, as typing does, and fires the field's
			// document events.
			ConstraintJobTest.child( dialog, JTextComponent.class, f -> "ValueField1".equals( f.getName() ) ).replaceSelection( "10" );
			return null;
		} );
		// the format button: the panel's first own button
		final AbstractButton setFormat = onEventThread( () -> ConstraintJobTest.child( dialog, AbstractButton.class, b -> b.getParent() instanceof ConditionalFormatPanel ) );
		SwingUtilities.invokeLater( setFormat::doClick );
		final ConditionalFormatSetDialog format = find( c -> c instanceof ConditionalFormatSetDialog );
		onEventThread( () -> {
			// Called directly on the event thread, because toggling bold opens no dialog.
			ConstraintJobTest.child( format, AbstractButton.class, b -> com.dornelix.general.ui.iapi.widgets.Messages.getString( "TextFormatPanel_Bold" ).equals( b.getText() ) ).doClick();
			return null;
		} );
		click( format, Messages.getString( "ConditionalFormatSetDialog5" ) );
		// The format dialog must be gone before the outer dialog's button is pressed; otherwise
		// that click could land while the format dialog is still open.
		FormatJobTest.waitFor( "the format is set", () -> !onEventThread( format::isShowing ) );
		click( dialog, Messages.getString( "ConditionalFormatDialog4" ) );

		// painted maps each painted text to how it was drawn; the 12.5 meets the rule of over 10.
		FormatJobTest.waitFor( "bold over 10", () -> FormatJobTest.painted( grid ).get( "12.5" ).font().isBold() );
		assertTrue( whenIdle( frame, () -> projection.getCellFormatAt( 0, 0 ).getConditionalModifiedProperties().contains( IHasFont.fontBold ) ) );
		onEventThread( () -> {
			// 5 is below 10, so the rule no longer holds and the cell must be painted plain.
			projection.setCellValue( QValueFactory.cInstance.createNumberValue( 5 ), 0, 0 );
			return null;
		} );
		FormatJobTest.waitFor( "plain at 5", () -> !FormatJobTest.painted( grid ).get( "5" ).font().isBold() );
	}
}
