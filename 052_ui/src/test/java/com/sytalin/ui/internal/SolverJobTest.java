package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.all;
import static com.sytalin.ui.internal.FilterJobTest.await;
import static com.sytalin.ui.internal.FilterJobTest.choose;
import static com.sytalin.ui.internal.FilterJobTest.in;
import static com.sytalin.ui.internal.FilterJobTest.press;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.ui.iapi.spreadsheet.ExpressionWidgetNew;
import com.sytalin.ui.iapi.widgets.SelectorWidget;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.solver.BoundWidget;
import com.sytalin.ui.internal.solver.Messages;
import com.sytalin.ui.internal.solver.SolverToolPane;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import com.dornelix.general.ui.iapi.widgets.TextField;

/**
 * J20: in the Solver pane, a new setup on the selected cell Obj = 3 * X + 2 * Y maximises it with
 * the linear solver by changing X and Y between 0 and 5 with X + Y <= 8; solving leaves X = 5,
 * Y = 3 in the cells and saves the setup on Obj, and Run Solver Setups on the selected Obj solves
 * it again in the model saved and read back, after Delete Solver Setup on it is undone.
 */
public class SolverJobTest extends AbstractProgramWindowTest
{
	private static double value( final QMatrix matrix, final String item ) throws Exception
	{
		return ( (QHasValue) matrix.getNodeCoordinate( item ).getCell( null ) ).getValue().getNumberValue();
	}

	private static void setInputs( final QMatrix matrix, final double value ) throws Exception
	{
		onEventThread( () -> {
			matrix.getNodeCoordinate( "X" ).getCell( null ).setNumberValue( value );
			matrix.getNodeCoordinate( "Y" ).getCell( null ).setNumberValue( value );
			return null;
		} );
		matrix.getModel().waitForCalculationToComplete();
	}

	/** Selects the Obj cell in the grid and fires the menu item once it is enabled */
	private static void fireOnObjective( final ModelFrame frame, final MatrixGridComponent<?> grid, final String actionId ) throws Exception
	{
		onEventThread( () -> {
			grid.selectCell( new RowColumn( 2, 0 ), false );
			return null;
		} );
		for( int ct = 0; ct < 100 && !onEventThread( menuItem( frame, actionId )::isEnabled ); ct++ )
			Thread.sleep( 100 );
		fire( frame, actionId );
	}

	/** Waits for the message the solve ends with, checks it and closes it */
	private void assertSolved( final String message ) throws Exception
	{
		final JOptionPane done = find( c -> c instanceof JOptionPane );
		assertEquals( message, done.getMessage() );
		press( done, UIManager.getString( "OptionPane.okButtonText" ) );
	}

	@Test
	public void maximiseInTheSolverPaneAndRunAgain() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent );
		final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
		onEventThread( () -> {
			final QCategory rows = matrix.getCategoryNamed( "B" );
			rows.createChildItems( 1, 2 );
			final String[] names = { "X", "Y", "Obj" };
			for( int i = 0; i < names.length; i++ )
				( (QItem) rows.getItems().get( i ) ).setName( names[ i ] );
			matrix.getFormulae().get( 0 ).setStringRepresentation( "Obj = 3 * X + 2 * Y" );
			return null;
		} );
		setInputs( matrix, 1 );

		fire( frame, "ShowSolverPane" );
		final SolverToolPane pane = find( c -> c instanceof SolverToolPane );
		fireOnObjective( frame, grid, "NewSolverConfiguration" );
		for( int ct = 0; ct < 100 && !SolverToolPane.findCurrentConfiguration( frame.getModelDocument() ).map( c -> c.getObjectiveCell() != null ).orElse( false ); ct++ )
			Thread.sleep( 100 );

		// the linear solver, maximising, over the input range X..Y typed into the pane's row, between 0 and 5
		final List<JComboBox> combos = all( pane, JComboBox.class );
		choose( combos.get( 0 ), QSolverConfiguration.Algorithm.LINEAR );
		choose( combos.get( 1 ), QSolverConfiguration.Goal.MAX );
		// a click into the field of the input range row the pane shows, after the objective cell's
		final List<SelectorWidget> selectors = new ArrayList<SelectorWidget>();
		await( () -> {
			selectors.clear();
			selectors.addAll( all( pane, SelectorWidget.class ) );
			return selectors.size() == 2;
		} );
		final SelectorWidget range = selectors.get( 1 );
		SwingUtilities.invokeLater( () -> range.dispatchEvent( new MouseEvent( range, MouseEvent.MOUSE_CLICKED, 0, 0, 4, 4, 1, false ) ) );
		final String ok = Messages.getString( "SolverSetupPanel_OKButton" );
		find( c -> c instanceof AbstractButton && ok.equals( ( (AbstractButton) c ).getText() ) && SwingUtilities.isDescendingFrom( c, pane ) );
		onEventThread( () -> {
			range.setText( "Matrix1::X..Y" );
			return null;
		} );
		press( pane, ok );
		// a constraint typed after Add Constraint
		press( pane, Messages.getString( "SolverSetupPanel_AddConstraintButton" ) );
		final ExpressionWidgetNew constraint = find( c -> c instanceof ExpressionWidgetNew && SwingUtilities.isDescendingFrom( c, pane ) );
		find( c -> c instanceof AbstractButton && ok.equals( ( (AbstractButton) c ).getText() ) && SwingUtilities.isDescendingFrom( c, pane ) );
		onEventThread( () -> {
			constraint.getEditor().replaceSelection( "Matrix1::X + Matrix1::Y <= 8" );
			return null;
		} );
		press( pane, ok );
		final List<BoundWidget> bounds = all( pane, BoundWidget.class );
		final TextField<?> min = in( bounds.get( 0 ), c -> c instanceof TextField );
		final TextField<?> max = in( bounds.get( 1 ), c -> c instanceof TextField );
		onEventThread( () -> {
			min.setText( "0" );
			min.fireActionPerformed();
			max.setText( "5" );
			max.fireActionPerformed();
			return null;
		} );
		final QInternalSolverConfiguration config = SolverToolPane.findCurrentConfiguration( frame.getModelDocument() ).get();
		assertTrue( config.whyNotValid().toString(), config.isValid() );

		press( pane, Messages.getString( "SolverSetupPanel_SolveButton" ) );
		assertSolved( Messages.getString( "SolverSetupPanel_SolutionFoundText" ) );
		frame.getModel().waitForCalculationToComplete();
		assertEquals( 5, value( matrix, "X" ), 1e-9 );
		assertEquals( 3, value( matrix, "Y" ), 1e-9 );
		assertEquals( 21, value( matrix, "Obj" ), 1e-9 );
		assertNotNull( matrix.getNodeCoordinate( "Obj" ).getCell( null ).getCellProperty( QInternalSolverConfiguration.CELL_CONFIG_PROPERTY ) );

		// minimising instead: closing the prompt to overwrite the setup saved on Obj keeps it and
		// solves nothing
		choose( combos.get( 1 ), QSolverConfiguration.Goal.MIN );
		press( pane, Messages.getString( "SolverSetupPanel_SolveButton" ) );
		final Window prompt = SwingUtilities.getWindowAncestor( find( c -> c instanceof JOptionPane ) );
		SwingUtilities.invokeLater( () -> prompt.dispatchEvent( new WindowEvent( prompt, WindowEvent.WINDOW_CLOSING ) ) );
		final QSolverConfiguration saved = onEventThread( () -> (QSolverConfiguration) matrix.getNodeCoordinate( "Obj" ).getCell( null ).getCellProperty( QInternalSolverConfiguration.CELL_CONFIG_PROPERTY ) );
		assertEquals( QSolverConfiguration.Goal.MAX, saved.getGoal() );
		assertEquals( 5, value( matrix, "X" ), 1e-9 );
		choose( combos.get( 1 ), QSolverConfiguration.Goal.MAX );

		// the setup saved on Obj runs again from the menu, in the model saved and read back
		final File file = new File( DocumentsJobTest.folder(), "solver.model" );
		fire( frame, "DocSaveAs" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );
		find( c -> c == frame && file.equals( frame.getFile() ) && !frame.isDirty() );
		setInputs( matrix, 1 );
		fire( frame, "DocRevertToSaved" );
		final ModelFrame reopened = find( c -> c instanceof ModelFrame && c != frame && file.equals( ( (ModelFrame) c ).getFile() ) );
		final QMatrix again = reopened.getModel().getMatrices().get( 0 );
		// Delete Solver Setup takes it off Obj, Undo puts it back
		fireOnObjective( reopened, DocumentsJobTest.grid( reopened ), "ClearSolverConfiguration" );
		await( () -> again.getNodeCoordinate( "Obj" ).getCell( null ).getCellProperty( QInternalSolverConfiguration.CELL_CONFIG_PROPERTY ) == null );
		whenIdle( reopened, () -> null );
		fire( reopened, "DocUndo" );
		await( () -> again.getNodeCoordinate( "Obj" ).getCell( null ).getCellProperty( QInternalSolverConfiguration.CELL_CONFIG_PROPERTY ) != null );
		setInputs( again, 1 );
		fireOnObjective( reopened, DocumentsJobTest.grid( reopened ), "RunSolverConfigurations" );
		assertSolved( Messages.getString( "RunSolverConfigurationsAction_SolutionsFoundText" ) );
		reopened.getModel().waitForCalculationToComplete();
		assertEquals( 3, value( again, "Y" ), 1e-9 );
		assertEquals( 21, value( again, "Obj" ), 1e-9 );
	}
}
