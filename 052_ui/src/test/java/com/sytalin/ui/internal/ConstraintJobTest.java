/*
 * Sets each kind of input constraint on grid cell (0,0), which starts at 5, through the Input
 * Constraint dialog, and checks what the grid then refuses or takes. constrain opens the dialog,
 * picks a type, hands the pane to a Fill callback and clicks OK. It then waits until the dialog is
 * gone and the first constraint stored for the cell is a new object. type and refused enter text
 * through the grid's own key handling, and refused also closes the refusal dialog. The steps run
 * in order on that one cell, each typed value checked against the constraint set just before it.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.constraint.QBooleanConstraint;
import com.sytalin.engine.api.constraint.QCategoryConstraint;
import com.sytalin.engine.api.constraint.QExpressionBasedListConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.ui.iapi.spreadsheet.ExpressionWidgetNew;
import com.sytalin.ui.internal.constraint.ConstraintPane;
import com.sytalin.ui.internal.constraint.ListConstraintPanel;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.spreadsheet.Messages;
import com.sytalin.ui.internal.spreadsheet.TypeAheadComponent;
import com.dornelix.general.ui.iapi.editors.AbstractTextCellEditorComponent;
import com.dornelix.general.ui.iapi.editors.ListEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J18 input constraints: the Input Constraint dialog sets a constraint of each kind its panels
 * offer on the selected cell; the grid refuses what breaks a constraint (the cell keeps its value)
 * and takes what meets it.
 */
public class ConstraintJobTest extends AbstractProgramWindowTest
{
	/**
	 * The OK label comes from the dialogs' message bundle, so buttons are found by the text they
	 * show.
	 */
	static final String OK = com.dornelix.general.ui.iapi.dialogs.Messages.getString( "DialogContentPane0" );

	private ModelFrame frame;
	private MatrixGridComponent<?> grid;

	/** The first component of the container (itself included) of the class that matches */
	@SuppressWarnings( "unchecked" )
	static <T extends Component> T child( final Component in, final Class<T> type, final java.util.function.Predicate<T> match )
	{
		// Searches depth-first: the component itself comes before its children, and children are
		// taken in getComponents order. The predicate only sees components of the given class, and
		// the cast follows the isInstance check. The result is null when nothing matches.
		if( type.isInstance( in ) && match.test( (T) in ) )
			return (T) in;
		if( in instanceof Container )
			for( final Component c : ( (Container) in ).getComponents() )
			{
				final T found = child( c, type, match );
				if( found != null )
					return found;
			}
		return null;
	}

	/**
	 * Unlike Consumer, this callback may throw checked exceptions, which the fillers need because
	 * they call onEventThread and find.
	 */
	interface Fill
	{
		void fill( ConstraintPane pane ) throws Exception;
	}

	/** Opens the dialog on the selected cell, picks the constraint type, fills its panel and presses OK */
	private QInputCellConstraint constrain( final String type, final Fill fill ) throws Exception
	{
		// Each call opens the dialog for the cell currently selected in the grid.
		fire( frame, "ConstraintFormat" );
		final ConstraintPane pane = find( c -> c instanceof ConstraintPane );
		onEventThread( () -> {
			child( pane, JList.class, l -> "ValueTypeList".equals( l.getName() ) ).setSelectedValue( type, true );
			return null;
		} );
		fill.fill( pane );
		final AbstractButton ok = onEventThread( () -> child( pane, AbstractButton.class, b -> OK.equals( b.getText() ) ) );
		// Captured before OK is clicked, so the wait compares by identity and needs a new
		// constraint object, even when the same settings are set again.
		final QInputCellConstraint before = constraint();
		// Queued, because OK may bring a modal refusal that would block the caller.
		SwingUtilities.invokeLater( ok::doClick );
		FormatJobTest.waitFor( "the constraint is set", () -> !onEventThread( pane::isShowing ) && constraint() != before );
		return constraint();
	}

	private QInputCellConstraint constraint() throws Exception
	{
		return onEventThread( () -> {
			final QFullProjection projection = (QFullProjection) grid.getProjection();
			// Only the first entry of the list is returned, and null when the cell has none.
			final QInputCellConstraintList list = projection.getMatrix().getCellValueConstraint( projection.getCoordinateAt( 0, 0 ) );
			return list == null ? null : list.get( 0 );
		} );
	}

	/** Types the text into the selected cell as a user does, ending with Enter */
	private void type( final String text ) throws Exception
	{
		final MatrixGridBodyComponent<?> body = grid.getBody();
		final AbstractTextCellEditorComponent<?> editor = onEventThread( () -> {
			// The first character, sent as KEY_TYPED, opens the cell editor. For "12", the '1'
			// opens it and the full text is then set.
			body.handleInputEvent( new KeyEvent( body, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt( 0 ) ) );
			return child( body, AbstractTextCellEditorComponent.class, e -> true );
		} );
		assertNotNull( "no cell editor", editor );
		// Queued, because stopping the edit may raise a modal refusal that refused must then find.
		SwingUtilities.invokeLater( () -> {
			editor.setText( text );
			editor.stopEditing();
		} );
	}

	/** Types the text into the selected cell and closes the refusal it must bring */
	private void refused( final String text ) throws Exception
	{
		type( text );
		final JOptionPane refusal = find( c -> c instanceof JOptionPane );
		onEventThread( () -> {
			// The refusal is closed by disposing its window rather than by pressing a button.
			SwingUtilities.getWindowAncestor( refusal ).dispose();
			return null;
		} );
	}

	/**
	 * Sets a date constraint in the dialog: picks the operator and types the dates, each ending with
	 * Return as a user's does; shown, the dialog must open on them (the cell's constraint)
	 */
	private QInputCellConstraint dates( final boolean shown, final String operator, final String... dates ) throws Exception
	{
		return constrain( QNumberConstraint.cDateName, pane -> onEventThread( () -> {
			// The first combo box that is showing is the operator list of the selected type's
			// panel.
			final JComboBox<?> operators = child( pane, JComboBox.class, b -> b.isShowing() );
			if( shown )
				assertEquals( operator, operators.getSelectedItem() );
			operators.setSelectedItem( operator );
			JTextField field = null;
			for( final String date : dates )
			{
				final JTextField before = field;
				// child returns the first match, so excluding the field used last moves on to the
				// next showing field. With "between", the first pass finds the lower bound and the
				// second pass finds the upper one.
				field = child( pane, JTextField.class, f -> f.isShowing() && f != before );
				if( shown )
					assertEquals( date, field.getText() );
				field.setText( date );
				field.postActionEvent();
				// Return in a date field must leave the chosen operator selected.
				assertEquals( operator, operators.getSelectedItem() );
			}
			return null;
		} ) );
	}

	private String value() throws Exception
	{
		// The formatted text of cell (0,0), called with true as its flag.
		return onEventThread( () -> ( (QFullProjection) grid.getProjection() ).getFormattedValueAt( 0, 0, true ) );
	}

	@Test
	public void constraintsRuleInput() throws Exception
	{
		grid = FormatJobTest.gridWith( this, 5 );
		frame = (ModelFrame) SwingUtilities.getWindowAncestor( grid );

		// whole numbers between 1 and 10: the first bound ends with Enter, OK follows the second at once;
		// OK refuses a second bound that is no number rather than take the 10 typed before it
		final QInputCellConstraint number = constrain( QNumberConstraint.cIntegerName, pane -> {
			final JTextField to = onEventThread( () -> {
				// Chooses the second entry of the operator list, which shows the two bound fields
				// used below.
				child( pane, JComboBox.class, b -> b.isShowing() ).setSelectedIndex( 1 );
				final JTextField from = child( pane, JTextField.class, f -> f.isShowing() );
				from.setText( "1" );
				from.postActionEvent();
				final JTextField second = child( pane, JTextField.class, f -> f.isShowing() && f != from );
				second.setText( "10" );
				second.postActionEvent();
				// After Return has taken 10, the field is left holding "ten", so the OK below must
				// be refused.
				second.setText( "ten" );
				return second;
			} );
			final AbstractButton ok = onEventThread( () -> child( pane, AbstractButton.class, b -> OK.equals( b.getText() ) ) );
			// This is the filler's own OK click; after the refusal is closed and the field is set
			// back to 10, constrain clicks OK once more.
			SwingUtilities.invokeLater( ok::doClick );
			final JOptionPane refusal = find( c -> c instanceof JOptionPane );
			onEventThread( () -> {
				SwingUtilities.getWindowAncestor( refusal ).dispose();
				to.setText( "10" );
				return null;
			} );
		} );
		assertTrue( String.valueOf( number ), number instanceof QNumberConstraint );
		assertEquals( "Integer", number.getType() );
		assertNotNull( "no range", ( (QNumberConstraint) number ).getValidationExpression() );

		// 12 is above 10, so the cell keeps 5.
		refused( "12" );
		assertEquals( "5", value() );
		type( "7" );
		FormatJobTest.waitFor( "7 is taken", () -> "7".equals( value() ) );

		// dates after 1/1/2025, then between 1/1/2025 and 1/31/2025; the dialog reopens on each
		assertEquals( "Date", dates( false, "after", "1/1/2025" ).getType() );
		refused( "12/31/2024" );
		type( "2/1/2025" );
		FormatJobTest.waitFor( "2/1/2025 is taken", () -> "2/1/2025".equals( value() ) );
		// With shown true, the dialog must reopen showing the operator and dates already set
		// before they are entered again. A new constraint object still results.
		dates( true, "after", "1/1/2025" );
		refused( "12/31/2024" );
		dates( false, "between", "1/1/2025", "1/31/2025" );
		refused( "2/2/2025" );
		dates( true, "between", "1/1/2025", "1/31/2025" );
		type( "1/15/2025" );
		FormatJobTest.waitFor( "1/15/2025 is taken", () -> "1/15/2025".equals( value() ) );
		// These types have no fields to fill, so OK is pressed at once.
		assertTrue( constrain( QNotEmptyConstraint.cName, pane -> {} ) instanceof QNotEmptyConstraint );
		assertTrue( constrain( QBooleanConstraint.cName, pane -> {} ) instanceof QBooleanConstraint );
		final QInputCellConstraint category = constrain( QCategoryConstraint.cCategoryName, pane -> onEventThread( () -> {
			// Picks the first category that the combo box offers.
			child( pane, JComboBox.class, b -> b.isShowing() ).setSelectedIndex( 0 );
			return null;
		} ) );
		assertTrue( String.valueOf( category ), category instanceof QCategoryConstraint );

		// a list typed in the list editor
		final QInputCellConstraint list = constrain( QListConstraint.cListName, pane -> {
			// Only a button whose class is exactly JButton counts, so subclasses in the list panel
			// are skipped.
			final AbstractButton edit = onEventThread( () -> child( child( pane, ListConstraintPanel.class, p -> true ), AbstractButton.class, b -> b.getClass() == JButton.class ) );
			SwingUtilities.invokeLater( edit::doClick );
			final ListEditor editor = find( c -> c instanceof ListEditor );
			final AbstractButton ok = onEventThread( () -> {
				final JTable table = child( editor, JTable.class, t -> true );
				table.setValueAt( "North", 0, 0 );
				table.setValueAt( "South", 1, 0 );
				// OK is looked up in the window that holds the editor, not in the editor
				// component.
				return child( SwingUtilities.getWindowAncestor( editor ), AbstractButton.class, b -> OK.equals( b.getText() ) );
			} );
			SwingUtilities.invokeLater( ok::doClick );
			// The list editor must close before constrain presses the constraint dialog's own OK.
			FormatJobTest.waitFor( "the list editor closes", () -> !onEventThread( editor::isShowing ) );
		} );
		assertEquals( "North", ( (QListConstraint) list ).getListValues().iterator().next().getStringRepresentation() );
		// a value typed into the list cell's type-ahead editor is undone under the editor's name
		final MatrixGridBodyComponent<?> body = grid.getBody();
		final TypeAheadComponent typeAhead = onEventThread( () -> {
			// The cell now has a list constraint, so a typed key opens the type-ahead editor
			// instead of a text editor.
			body.handleInputEvent( new KeyEvent( body, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'S' ) );
			return child( body, TypeAheadComponent.class, e -> true );
		} );
		assertNotNull( "no list editor", typeAhead );
		SwingUtilities.invokeLater( () -> {
			typeAhead.setValue( "South" );
			typeAhead.stopEditing();
		} );
		FormatJobTest.waitFor( "South is taken", () -> "South".equals( value() ) );
		assertEquals( "Undo " + Messages.getString( "ListConstraintCellEditor1" ), onEventThread( frame.getUndoManager()::getUndoName ) );

		// a dynamic list: the values of a range of another matrix
		onEventThread( () -> {
			// The new matrix's cell at C1:D1 holds "East", the value the dynamic list is expected
			// to yield.
			frame.getModel().createMatrix( "Regions" ).getNodeCoordinate( "C1:D1" ).getCell( null ).setStringValue( "East" );
			return null;
		} );
		// Clicks back into the first grid after the new matrix was made, before its cell's dialog
		// is opened.
		clickInto( frame, grid );
		final QInputCellConstraint dynamic = constrain( QExpressionBasedListConstraint.NAME, pane -> onEventThread( () -> {
			child( pane, ExpressionWidgetNew.class, w -> w.isShowing() ).setExpressionString( "Regions::C1" );
			return null;
		} ) );
		// The list values are resolved for cell (0,0), and the first must be the text from the
		// other matrix.
		assertEquals( "East", onEventThread( () -> ( (QExpressionBasedListConstraint) dynamic ).getListValues( ( (QFullProjection) grid.getProjection() ).getCellAt( 0, 0 ) )
			.iterator().next().getStringRepresentation() ) );
	}
}
