/*
 * Starts the program, waits for the launch panel and checks the licence, then opens a new empty
 * model from the launch panel and checks the window's menus in order, a toolbar with content, the
 * model browser and that painting the grid body goes through a counting renderer. The counting
 * renderer is registered before the model opens, so the new window's grid paints through it.
 * Because the counter is static, the test compares it with a snapshot taken just before its own
 * paint instead of with zero.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.iapi.QLicenseManager;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.spreadsheet.SytalinBodyRenderer;
import com.sytalin.ui.internal.browser.ModelBrowser;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.sytalin.ui.internal.menu.LaunchPanel;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.Test;

/**
 * J1: the program starts as its command starts it, checks its licence (the automatic trial of a
 * first start), shows the launch panel, and a new model opens in the main window with its menus,
 * toolbars and model browser, its matrix painted by the grid renderers.
 */
public class StartJobTest extends AbstractProgramWindowTest
{
	/** Counts the body cells the grid paints; it sits on top of the registered painters */
	static final AtomicInteger cPainted = new AtomicInteger();

	/**
	 * Adds one to cPainted for each body cell it is asked to paint, then hands the same graphics,
	 * bounds and context on to the chain.
	 */
	static class CountingRenderer implements ICellRenderer<QTableCellContext>
	{
		@Override
		public void paintContents( final Graphics g, final Rectangle r, final QTableCellContext context, final QRenderContext<QTableCellContext> chain )
		{
			// The count is taken before delegating, so a cell counts even if the rest of the chain
			// draws nothing.
			cPainted.incrementAndGet();
			chain.paintContents( g, r, context );
		}

		/**
		 * Returning the same instance is enough because the renderer keeps no state of its own:
		 * every copy would count into the one static counter.
		 */
		@Override
		public ICellPainter<QTableCellContext> copy()
		{
			return this;
		}
	}

	@Test
	public void startsToTheMainWindow() throws Exception
	{
		start();
		// Finding the launch panel shows the start got that far before the licence manager is
		// read.
		find( c -> c instanceof LaunchPanel );

		final QLicenseManager licence = Application.instance().getLicenseManager();
		assertTrue( licence.canRun() );
		assertTrue( licence.isTrialVersion() );

		boolean plain = false;
		// The flags are OR-ed across every registered body renderer, so the check passes if any
		// one of them is the plain renderer, at any position.
		for( final Object renderer : CellRendererExtensionManager.instance().getRenderers( CellRendererExtensionManager.RendererType.BODY ) )
			plain |= renderer instanceof SytalinBodyRenderer;
		assertTrue( "the plain cell painter is registered", plain );
		CellRendererExtensionManager.instance().registerRenderer( new CountingRenderer(), 99, CellRendererExtensionManager.RendererType.BODY );

		final String newModel = com.sytalin.ui.iapi.Messages.getString( "MainMenuNewEmptyModel" );
		final JXHyperlink link = find( c -> c instanceof JXHyperlink && newModel.equals( ( (JXHyperlink) c ).getText() ) );
		// The click is queued on the event thread so the test thread goes on to look for the model
		// window it opens.
		SwingUtilities.invokeLater( link::doClick );

		final ModelFrame frame = find( c -> c instanceof ModelFrame );
		// The menu bar is read on the event thread, where Swing components are meant to be used.
		final List<String> menus = onEventThread( () -> {
			final JMenuBar bar = frame.getJMenuBar();
			final List<String> names = new ArrayList<String>();
			for( int ct = 0; ct < bar.getMenuCount(); ct++ )
				names.add( bar.getMenu( ct ).getText() );
			return names;
		} );
		assertEquals( List.of( "File", "Edit", "View", "Insert", "Format", "Tools", "Window", "Help" ), menus );

		// The component count above three picks a toolbar with real buttons in it, and the window
		// ancestor keeps the search to this model's window.
		final JToolBar toolBar = find( c -> c instanceof JToolBar && SwingUtilities.getWindowAncestor( c ) == frame
			&& ( (JToolBar) c ).getComponentCount() > 3 );
		assertNotNull( toolBar );
		find( c -> c instanceof ModelBrowser && SwingUtilities.getWindowAncestor( c ) == frame );
		assertTrue( onEventThread( () -> frame.isToolPaneShowing( "model-browser" ) ) );

		// Only a body with a non-zero size is taken, because the BufferedImage below cannot be
		// created with a zero width or height.
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent && c.getWidth() > 0 && c.getHeight() > 0 );
		final int before = cPainted.get();
		onEventThread( () -> {
			final BufferedImage image = new BufferedImage( body.getWidth(), body.getHeight(), BufferedImage.TYPE_INT_RGB );
			final Graphics g = image.getGraphics();
			// Painting straight into an off-screen image makes the grid paint now instead of
			// whenever Swing next repaints.
			body.paint( g );
			g.dispose();
			return null;
		} );
		assertTrue( "The grid painted no cell", cPainted.get() > before );
	}
}
