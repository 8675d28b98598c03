package com.sytalin.ui.internal;

import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.internal.dialogs.ManagePerspectivesDialog;
import com.sytalin.ui.internal.general.MenuToolPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.TabView;
import com.sytalin.ui.internal.general.ToolPaneRegistry;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.inspector.FunctionToolPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;

import org.junit.Test;

/**
 * J23: perspectives and panes. The View menu's check box shows and hides a tool pane in the
 * docking window, Save Perspective... keeps the layout under a name that the Perspectives menu
 * then offers, choosing it brings the layout back, Default Perspective goes back to the standard
 * one, Manage Perspectives... removes one, and Full Screen moves the views into a frame of their
 * own until Escape; the Menu pane shows the menus as a tree.
 */
public class PerspectivesJobTest extends AbstractProgramWindowTest
{
	private ModelFrame frame;

	@Test
	public void perspectivesPanesAndFullScreen() throws Exception
	{
		frame = openNewModel();

		// View > Functions: the pane appears in the window, the check box is ticked
		fire( frame, "DocShowFunctionTool" );
		waitForPane( true );
		assertTrue( onEventThread( menuItem( frame, "DocShowFunctionTool" )::isSelected ) );

		// Save Perspective...: the layout kept as "Work", offered in the Perspectives menu
		fire( frame, "DocSavePerspective" );
		final JComboBox<?> name = find( c -> c instanceof JComboBox && ( (JComboBox<?>) c ).isEditable()
			&& SwingUtilities.getWindowAncestor( c ) instanceof JDialog );
		onEventThread( () -> {
			name.getEditor().setItem( "Work" );
			return null;
		} );
		click( button( SwingUtilities.getWindowAncestor( name ), "ok" ) );
		for( int ct = 0; ct < 100 && perspectives().isEmpty(); ct++ )
			Thread.sleep( 100 );
		assertEquals( List.of( "Work" ), perspectives() );
		for( int ct = 0; ct < 100 && perspectiveItem() == null; ct++ )
			Thread.sleep( 100 );
		assertNotNull( perspectiveItem() );

		// the check box again hides the pane
		fire( frame, "DocShowFunctionTool" );
		waitForPane( false );

		// Perspectives > Work brings it back; with the model browser floating, Default Perspective
		// gives back a new model's layout: the functions pane hidden, the Format pane shown and the
		// browser docked in the window again
		click( perspectiveItem() );
		waitForPane( true );
		final Window floating = onEventThread( () -> {
			( (View) SwingUtilities.getAncestorOfClass( View.class, frame.getModelBrowser() ) ).undock( new Point( 100, 100 ) );
			return SwingUtilities.getWindowAncestor( frame.getModelBrowser() );
		} );
		assertNotSame( frame, floating );
		final List<TabView> views = onEventThread( () -> new ArrayList<TabView>( frame.getFrameViews() ) );
		fire( frame, "DefaultPerspective" );
		waitForPane( false );
		// the view UIs it replaces are unwired from their views
		for( final TabView view : views )
			assertNull( onEventThread( () -> view.getView().getDocumentView() ) );
		// and the context is a view that is still wired
		assertNotNull( onEventThread( () -> frame.getCurrentView().getView().getDocumentView() ) );
		assertTrue( onEventThread( () -> frame.isToolPaneShowing( "model-browser" ) && frame.isToolPaneShowing( "property-inspector" ) ) );
		assertSame( frame, onEventThread( () -> SwingUtilities.getWindowAncestor( frame.getModelBrowser() ) ) );
		assertFalse( onEventThread( floating::isShowing ) );

		// Save Perspective... then offers no name, where "Work" would be overwritten; Cancel closes it
		fire( frame, "DocSavePerspective" );
		final JComboBox<?> offered = find( c -> c instanceof JComboBox && ( (JComboBox<?>) c ).isEditable()
			&& SwingUtilities.getWindowAncestor( c ) instanceof JDialog );
		assertEquals( "", onEventThread( () -> String.valueOf( offered.getEditor().getItem() ) ) );
		final Window offering = SwingUtilities.getWindowAncestor( offered );
		click( button( offering, "cancel" ) );
		for( int ct = 0; ct < 100 && onEventThread( offering::isShowing ); ct++ )
			Thread.sleep( 100 );
		assertFalse( onEventThread( offering::isShowing ) );

		// Manage Perspectives...: Remove and OK take "Work" out of the model and the menu
		fire( frame, "DocManagePerspectives" );
		final ManagePerspectivesDialog manage = find( c -> c instanceof ManagePerspectivesDialog );
		click( button( manage, "Remove" ) );
		click( button( manage, "ok" ) );
		for( int ct = 0; ct < 100 && !perspectives().isEmpty(); ct++ )
			Thread.sleep( 100 );
		assertEquals( List.of(), perspectives() );
		for( int ct = 0; ct < 100 && perspectiveItem() != null; ct++ )
			Thread.sleep( 100 );
		assertNull( perspectiveItem() );

		// Full Screen: the grid moves to an undecorated frame; Escape puts it back
		fire( frame, "FullScreen" );
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && SwingUtilities.getWindowAncestor( c ) != frame );
		final JFrame full = (JFrame) SwingUtilities.getWindowAncestor( grid );
		assertTrue( full.isUndecorated() );
		onEventThread( () -> {
			full.getRootPane().getActionMap().get( "Escape" ).actionPerformed( new ActionEvent( full, ActionEvent.ACTION_PERFORMED, "Escape" ) );
			return null;
		} );
		assertFalse( onEventThread( full::isDisplayable ) );
		assertSame( frame, onEventThread( () -> SwingUtilities.getWindowAncestor( grid ) ) );

		// the Menu pane shows in the window with its tree of the window's menus
		onEventThread( () -> frame.setToolPaneShowing( true, "menu-toolpane" ) );
		assertTrue( onEventThread( () -> frame.isToolPaneShowing( "menu-toolpane" ) ) );
		find( c -> c instanceof JTree && SwingUtilities.getAncestorOfClass( MenuToolPane.class, c ) != null );
		// and one set up for the window and dropped again, as a closed window drops its panes, is
		// not kept by the menus it follows
		final WeakReference<IToolPane> dropped = onEventThread( () -> {
			final IToolPane pane = ToolPaneRegistry.instance().getFactory( "menu-toolpane" ).create();
			pane.setup( frame );
			return new WeakReference<IToolPane>( pane );
		} );
		for( int ct = 0; ct < 50 && dropped.get() != null; ct++ )
		{
			System.gc();
			Thread.sleep( 100 );
		}
		assertNull( dropped.get() );
	}

	private List<String> perspectives() throws Exception
	{
		return onEventThread( () -> {
			final List<String> names = new ArrayList<String>();
			for( final PerspectiveData perspective : frame.getPerspectives() )
				names.add( perspective.getName() );
			return names;
		} );
	}

	/** The Perspectives menu's item for "Work", or null */
	private JMenuItem perspectiveItem() throws Exception
	{
		return (JMenuItem) onEventThread( () -> child( frame.getJMenuBar(), c -> c instanceof JMenuItem && "Work".equals( ( (JMenuItem) c ).getText() ) ) );
	}

	/** Waits until the functions pane shows in the window, or is gone from it */
	private void waitForPane( final boolean shown ) throws Exception
	{
		for( int ct = 0; ct < 100 && onEventThread( () -> frame.isToolPaneShowing( "function-list" ) ) != shown; ct++ )
			Thread.sleep( 100 );
		assertEquals( shown, (boolean) onEventThread( () -> frame.isToolPaneShowing( "function-list" ) ) );
		assertEquals( shown, onEventThread( () -> child( frame, c -> c instanceof FunctionToolPane && c.isShowing() ) ) != null );
	}

	static void click( final AbstractButton button )
	{
		SwingUtilities.invokeLater( button::doClick );
	}

	/** The button with the text, or the name (the OK and Cancel buttons of dialogs) */
	static AbstractButton button( final Container container, final String text ) throws Exception
	{
		final AbstractButton button = (AbstractButton) onEventThread( () -> child( container, c -> c instanceof AbstractButton
			&& ( text.equals( ( (AbstractButton) c ).getText() ) || text.equals( c.getName() ) ) ) );
		assertNotNull( "no button " + text, button );
		return button;
	}

	static Component child( final Component component, final Predicate<Component> match )
	{
		if( match.test( component ) )
			return component;
		if( component instanceof JMenu )
			for( final Component c : ( (JMenu) component ).getMenuComponents() )
			{
				final Component found = child( c, match );
				if( found != null )
					return found;
			}
		if( component instanceof Container )
			for( final Component c : ( (Container) component ).getComponents() )
			{
				final Component found = child( c, match );
				if( found != null )
					return found;
			}
		return null;
	}
}
