package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.sytalin.ui.iapi.locking.LockingWidget;
import com.sytalin.ui.internal.general.CreateRolePane;
import com.sytalin.ui.internal.general.LoginPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.RolesManagerPane;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.ui.iapi.role.SessionEventQueue;
import com.dornelix.general.ui.iapi.tristate.TriStateCheckBox;
import com.dornelix.general.ui.iapi.tristate.TriStateTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * J22: roles and permissions. New Role... makes a role with the user role's grants, the role
 * manager lists and adds roles, the Locks pane locks the matrix's input cells for the new role
 * and opens one item again, and after Switch Role... an edit of a locked cell is refused (the
 * window tells the user, the model keeps its value) while the open item takes one.
 */
public class RolesJobTest extends AbstractProgramWindowTest
{
	private ModelFrame frame;

	@Test
	public void rolesLocksAndSwitch() throws Exception
	{
		frame = openNewModel();
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final QFullProjection projection = (QFullProjection) grid.getProjection();
		final MatrixGridBodyComponent<?> body = grid.getBody();
		type( body, 0, 0, '3' );
		selectItem( grid, 0 );
		fire( frame, "CategoryInsertItem" );
		for( int ct = 0; ct < 100 && !whenIdle( frame, () -> projection.getRowAxis().getLeafItemCount() == 2 && String.valueOf( grid.getRowHeader().getCellAt(
			new Point( grid.getRowHeader().getWidth() - 5, body.getBounds( 1, 0 ).y + 5 ) ) ).contains( "B2" ) ); ct++ )
			Thread.sleep( 100 );
		assertEquals( "3", onEventThread( () -> projection.getFormattedValueAt( 0, 0, true ) ) );

		// New Role...: Clerk, with the user role's grants
		fire( frame, "CreateRole" );
		final CreateRolePane create = find( c -> c instanceof CreateRolePane );
		onEventThread( () -> {
			( (JTextField) below( create, c -> c instanceof JTextField ) ).setText( "Clerk" );
			( (JComboBox<?>) below( create, c -> c instanceof JComboBox && ( (JComboBox<?>) c ).getItemAt( 0 ) instanceof XRole ) )
				.setSelectedItem( frame.getModelDocument().getUserRole() );
			return null;
		} );
		click( button( create, "ok" ) );
		final XRole clerk = waitForRole( "Clerk" );
		assertEquals( frame.getModelDocument().getUserRole().getGrants(), clerk.getGrants() );

		// Roles...: the manager lists Clerk; Add Role and OK add one more
		fire( frame, "DocRoleManager" );
		final RolesManagerPane manager = find( c -> c instanceof RolesManagerPane );
		final JList<?> list = (JList<?>) onEventThread( () -> below( manager, c -> c instanceof JList ) );
		assertSame( clerk, onEventThread( () -> list.getModel().getElementAt( 3 ) ) );
		click( button( manager, "Add Role" ) );
		click( button( manager, "OK" ) );
		for( int ct = 0; ct < 100 && onEventThread( manager::isShowing ); ct++ )
			Thread.sleep( 100 );
		assertEquals( 5, frame.getModelDocument().getRoles().size() );

		// Locks: for Clerk, the matrix's input cells are unchecked in the tree, then item B2's
		// cells are opened again with the check box under the tree
		fire( frame, "ViewLockSetup" );
		final LockingWidget locks = find( c -> c instanceof LockingWidget );
		assertTrue( onEventThread( () -> frame.isToolPaneShowing( "locks-toolpane" ) ) );
		onEventThread( () -> {
			( (JComboBox<?>) below( locks, c -> c instanceof JComboBox ) ).setSelectedItem( clerk );
			return null;
		} );
		assertSame( clerk, onEventThread( locks::getRole ) );
		inSession( frame, () -> {
			final TriStateTree tree = locks.getLockTree();
			final TreePath path = inputCellsOfMatrix( new TreePath( tree.getModel().getRoot() ) );
			tree.expandPath( path.getParentPath() );
			final Rectangle r = tree.getPathBounds( path );
			press( tree, new Point( r.x + 8, r.y + r.height / 2 ) );
			return null;
		} );
		selectItem( grid, 1 );
		final JCheckBox cells = find( c -> c instanceof JCheckBox && c.getParent() instanceof TriStateCheckBox
			&& SwingUtilities.isDescendingFrom( c, locks ) );
		assertTrue( onEventThread( () -> cells.getText() ).contains( "B2" ) );
		click( cells );
		for( int ct = 0; ct < 100 && !onEventThread( () -> clerk.getGrants().toString() ).contains( "B2" ); ct++ )
			Thread.sleep( 100 );
		assertTrue( clerk.getGrants().toString(), clerk.getGrants().toString().contains( "B2" ) );

		// Switch Role...: log in as Clerk
		fire( frame, "SwitchRole" );
		final LoginPane login = find( c -> c instanceof LoginPane );
		onEventThread( () -> {
			( (JComboBox<?>) below( login, c -> c instanceof JComboBox ) ).setSelectedItem( clerk );
			return null;
		} );
		click( button( login, "Login" ) );
		for( int ct = 0; ct < 100 && onEventThread( () -> frame.getSession().getRole() != clerk ); ct++ )
			Thread.sleep( 100 );
		assertSame( clerk, onEventThread( () -> frame.getSession().getRole() ) );
		assertFalse( onEventThread( login::isShowing ) );

		// the locked cell refuses an edit (the engine throws when the editor commits): the window
		// tells the user, with no program-error dialog, and the cell keeps 3; item B2's cell takes one
		type( body, 0, 0, '9' );
		final String send = com.dornelix.document.ui.iapi.Messages.getString( "ExceptionEmailer13" );
		final Component told = find( c -> c instanceof JOptionPane || c instanceof JButton && send.equals( ( (JButton) c ).getText() ) );
		assertTrue( "the program-error dialog showed", told instanceof JOptionPane );
		assertEquals( JOptionPane.WARNING_MESSAGE, ( (JOptionPane) told ).getMessageType() );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( told ).dispose();
			return null;
		} );
		type( body, 1, 0, '5' );
		assertEquals( "3", onEventThread( () -> projection.getFormattedValueAt( 0, 0, true ) ) );
		assertEquals( "5", onEventThread( () -> projection.getFormattedValueAt( 1, 0, true ) ) );
	}

	/** The tree path of the input cells entry of the matrix, under the given path */
	private static TreePath inputCellsOfMatrix( final TreePath path )
	{
		final LockEntry<?> entry = (LockEntry<?>) path.getLastPathComponent();
		if( entry.getGrantFactory() == SytalinEngineGrants.cInputCells && entry.getTarget() != null )
			return path;
		for( final LockEntry<?> child : entry.getChildren() )
		{
			final TreePath found = inputCellsOfMatrix( path.pathByAddingChild( child ) );
			if( found != null )
				return found;
		}
		return null;
	}

	private XRole waitForRole( final String name ) throws Exception
	{
		for( int ct = 0; ct < 100; ct++ )
		{
			for( final XRole role : onEventThread( () -> frame.getModelDocument().getRoles() ) )
				if( role.getName().equals( name ) )
					return role;
			Thread.sleep( 100 );
		}
		throw new AssertionError( "no role " + name );
	}

	/** On the event thread in the session of the window, as its events run, once the window takes input */
	static <T> T inSession( final ModelFrame frame, final Callable<T> callable ) throws Exception
	{
		return whenIdle( frame, () -> frame.getSession().performOperation( () -> {
			try
			{
				return callable.call();
			}
			catch( final Exception e )
			{
				throw new RuntimeException( e );
			}
		} ) );
	}

	/** Selects the item of a row with a click on the row header */
	private void selectItem( final MatrixGridComponent<?> grid, final int row ) throws Exception
	{
		inSession( frame, () -> {
			final Rectangle r = grid.getBody().getBounds( row, 0 );
			final Point p = SwingUtilities.convertPoint( grid.getBody(), r.x, r.y + r.height / 2, grid.getRowHeader() );
			press( grid.getRowHeader(), new Point( grid.getRowHeader().getWidth() - 5, p.y ) );
			return null;
		} );
	}

	/**
	 * Selects a cell with a click, types a digit and Enter, as a user does; the Enter is an event of
	 * its own in the window's session, so what it throws reaches the program's handling
	 */
	static void type( final MatrixGridBodyComponent<?> body, final int row, final int column, final char digit ) throws Exception
	{
		final ModelFrame frame = (ModelFrame) SwingUtilities.getWindowAncestor( body );
		final JTextComponent editor = inSession( frame, () -> {
			final Rectangle r = body.getBounds( row, column );
			press( body, new Point( r.x + r.width / 2, r.y + r.height / 2 ) );
			body.handleInputEvent( new KeyEvent( body, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, digit ) );
			return (JTextComponent) below( body, c -> c instanceof JTextComponent );
		} );
		if( editor != null )
			SessionEventQueue.invokeLater( frame.getSession(), () -> editor.dispatchEvent(
				new KeyEvent( editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) ) );
	}

	private static void press( final Component component, final Point p )
	{
		for( final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } )
			component.dispatchEvent( new MouseEvent( component, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1,
				false, MouseEvent.BUTTON1 ) );
	}

	private static void click( final AbstractButton button )
	{
		SwingUtilities.invokeLater( button::doClick );
	}

	/** The button with the text, or the name (the OK and Cancel buttons of dialogs) */
	private static AbstractButton button( final Container container, final String text ) throws Exception
	{
		final AbstractButton button = (AbstractButton) onEventThread( () -> below( container, c -> c instanceof AbstractButton
			&& ( text.equals( ( (AbstractButton) c ).getText() ) || text.equals( c.getName() ) ) ) );
		assertNotNull( "no button " + text, button );
		return button;
	}
}
