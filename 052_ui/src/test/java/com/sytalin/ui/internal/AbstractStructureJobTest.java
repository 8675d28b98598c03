package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.SytalinView;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridHeaderComponent;
import com.sytalin.ui.internal.grid.RowHeaderComponent;
import com.dornelix.general.core.api.operation.VoidOperation;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;

/**
 * J14, the model structure jobs of the Insert, Edit and Tools menus: each test builds a model in a
 * new window, clicks the menu item and checks the model and what the grid or the model browser
 * shows. The grid of the first matrix has the focus, as after a click in it, so it is what the
 * actions act on.
 */
abstract class AbstractStructureJobTest extends AbstractProgramWindowTest
{
	protected ModelFrame frame;
	protected MatrixGridComponent<?> grid;

	/** Opens a new model and clicks into the grid of its matrix */
	protected void openGrid() throws Exception
	{
		frame = openNewModel();
		grid = find( c -> c instanceof MatrixGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		// the new matrix view takes the focus on a later event; the click into the grid comes after it
		awaitFocus( SwingUtilities.getAncestorOfClass( SytalinView.class, grid ) );
		onEventThread( () -> grid.getBody().requestFocusInWindow() );
		awaitFocus( grid.getBody() );
	}

	/** Clicks the row of the model browser, which the actions then act on, and returns its tree */
	protected JTree clickBrowser( final int row ) throws Exception
	{
		final JTree tree = onEventThread( () -> frame.getModelBrowser().getBrowserTree() );
		onEventThread( () -> {
			tree.requestFocusInWindow();
			tree.setSelectionRow( row );
			return null;
		} );
		await( "the browser acted on", menuItem( frame, "BrowserRename" )::isEnabled );
		return tree;
	}

	protected QMatrix matrix()
	{
		return frame.getModel().getMatrices().get( 0 );
	}

	/** The category on the grid's rows (B in a new model; A is on the columns) */
	protected QInternalCategory rows()
	{
		return (QInternalCategory) grid.getProjection().getRowAxis().topCategory();
	}

	/** Changes the model as one undoable step, as the program's own edits do */
	protected void build( final VoidOperation operation ) throws Exception
	{
		onEventThread( () -> frame.getUndoManager().perform( "build", operation ) );
	}

	/** Selects the nodes in the grid, as clicks (the later ones with shift) in its headers do */
	protected void select( final QNode... nodes ) throws Exception
	{
		onEventThread( () -> {
			for( int ct = 0; ct < nodes.length; ct++ )
				grid.selectNode( nodes[ct], ct > 0, true );
			return null;
		} );
	}

	/** A click of the left button at the point of the component (a canvas's drag layer, say) once the window is idle */
	protected void click( final JComponent component, final int x, final int y ) throws Exception
	{
		click( frame, component, x, y );
	}

	/** Clicks the OK button (named "ok") of the dialog that holds the component */
	protected void pressOk( final Component inDialog ) throws Exception
	{
		final JButton ok = find( c -> c instanceof JButton && "ok".equals( c.getName() )
			&& SwingUtilities.getWindowAncestor( c ) == SwingUtilities.getWindowAncestor( inDialog ) );
		SwingUtilities.invokeLater( ok::doClick );
	}

	/**
	 * File > Save As... the model as the file of the name in the tests' folder, File > Close, and
	 * the file opened again from the launch panel's recent files; frame is then the new window
	 */
	protected File saveAndReopen( final String name ) throws Exception
	{
		final File file = new File( DocumentsJobTest.folder(), name );
		fire( frame, "DocSaveAs" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );
		final ModelFrame saved = frame;
		find( c -> c == saved && file.equals( saved.getFile() ) && !saved.isDirty() );
		fire( saved, "DocClose" );
		final JXHyperlink recent = find( c -> c instanceof JXHyperlink && file.getName().equals( ( (JXHyperlink) c ).getText() ) );
		SwingUtilities.invokeLater( recent::doClick );
		frame = find( c -> c instanceof ModelFrame && c != saved && file.equals( ( (ModelFrame) c ).getFile() ) );
		return file;
	}

	/** Waits up to 20 s until the condition holds on the event thread */
	protected static void await( final String what, final Callable<Boolean> condition ) throws Exception
	{
		for( int ct = 0; ct < 200; ct++ )
		{
			if( onEventThread( condition ) )
				return;
			Thread.sleep( 100 );
		}
		fail( "Timed out: " + what );
	}

	/** Waits up to 20 s until the window shows what is expected (it updates after the change) */
	protected static void assertShows( final Object expected, final Callable<Object> shown ) throws Exception
	{
		for( int ct = 0; ct < 200 && !expected.equals( shown.call() ); ct++ )
			Thread.sleep( 100 );
		assertEquals( expected, shown.call() );
	}

	protected static List<String> names( final List<? extends QNode> nodes )
	{
		final List<String> names = new ArrayList<String>();
		for( final QNode node : nodes )
			names.add( node.getName() );
		return names;
	}

	protected static List<String> items( final QCategory category )
	{
		return names( category.getItems() );
	}

	/** The names the header shows along its axis at its inner edge (the leaves) */
	protected static List<String> shown( final MatrixGridHeaderComponent header ) throws Exception
	{
		return shown( header, -3 );
	}

	/**
	 * The names the header shows along its axis, read where a click would hit them, at the
	 * distance across it from its outer edge (or, when negative, from its inner edge)
	 */
	protected static List<String> shown( final MatrixGridHeaderComponent header, final int at ) throws Exception
	{
		return onEventThread( () -> {
			final boolean rows = header instanceof RowHeaderComponent;
			final List<String> names = new ArrayList<String>();
			QNode last = null;
			final int across = at < 0 ? ( rows ? header.getWidth() : header.getHeight() ) + at : at;
			for( int along = 1; along < ( rows ? header.getHeight() : header.getWidth() ); along += 2 )
			{
				final Object cell = header.getCellAt( rows ? new Point( across, along ) : new Point( along, across ) );
				final QNode node = cell instanceof QAxisNode ? ( (QAxisNode<?>) cell ).getNode() : null;
				if( node != null && node != last )
					names.add( node.getName() );
				last = node;
			}
			return names;
		} );
	}

	protected List<String> shownRows() throws Exception
	{
		return shown( grid.getRowHeader() );
	}

	/** The rows of the model browser as it shows them, the selected ones marked with a star */
	protected List<String> browserRows() throws Exception
	{
		return onEventThread( () -> {
			final JTree tree = frame.getModelBrowser().getBrowserTree();
			final List<String> rows = new ArrayList<String>();
			for( int row = 0; row < tree.getRowCount(); row++ )
				rows.add( tree.convertValueToText( tree.getPathForRow( row ).getLastPathComponent(), false, false, true, row, false )
					+ ( tree.isRowSelected( row ) ? "*" : "" ) );
			return rows;
		} );
	}
}
