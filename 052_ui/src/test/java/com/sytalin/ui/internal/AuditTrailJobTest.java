/*
 * Enters a formula with auditing turned on and checks that the audit trail pane shows exactly one
 * record for it, the one the model's trail holds. The pane is opened from the window's menu
 * action, auditing is switched on through a radio button inside it, and the test waits for the
 * model to report auditing before it edits, so the edit cannot happen before recording starts.
 */
package com.sytalin.ui.internal;

import com.sytalin.ui.internal.general.AuditTrailTool;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;
import com.dornelix.general.core.iapi.audit.XAuditRecord;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J21: with auditing turned on in the audit trail pane, a formula entered in the formula pane is listed there.
 */
public class AuditTrailJobTest extends AbstractProgramWindowTest
{
	@Test
	public void auditTrailListsAnEdit() throws Exception
	{
		final ModelFrame frame = openNewModel();
		FormulaJobTest.build( frame );
		fire( frame, "DocShowAuditTrail" );
		final AuditTrailTool tool = find( c -> c instanceof AuditTrailTool );
		// The first RadioButton found under the tool is taken as the one that turns auditing on.
		final RadioButton on = find( c -> c instanceof RadioButton && SwingUtilities.isDescendingFrom( c, tool ) );
		SwingUtilities.invokeLater( on::doClick );
		FormulaJobTest.waitUntil( () -> frame.getModel().getAuditTrail().isAuditing() );

		FormulaJobTest.enterFormula( find( c -> c instanceof FormulaTable ), "Revenue = Price * Quantity" );
		final JTree tree = find( c -> c instanceof JTree && SwingUtilities.isDescendingFrom( c, tool ) );
		// Exactly one row means the formula edit was recorded once and nothing else was added.
		FormulaJobTest.waitUntil( () -> tree.getRowCount() == 1 );
		final XAuditRecord record = (XAuditRecord) onEventThread( () -> tree.getPathForRow( 0 ).getLastPathComponent() );
		assertEquals( com.sytalin.ui.internal.spreadsheet.Messages.getString( "FormulaTable_SetFormula" ), record.getDescription() );
		// The model's own trail must hold that same single record, not only the tree.
		assertEquals( List.of( record ), frame.getModel().getAuditTrail().getTrail() );
	}
}
