/*
 * Tests the renderer chains of CellRendererExtensionManager with the framework started, and stops
 * it in finally. One test checks that the BODY chain holds SytalinBodyRenderer and lists
 * SytalinBooleanRenderer before it. The other registers two trace-writing renderers at priorities
 * 1000 and 1001 under ITEM_DESCRIPTOR. It builds a RenderContext of just those two and checks that
 * painting reaches the lower priority first, then unregisters both.
 */
package com.sytalin.render.api.grid;

import com.sytalin.render.internal.spreadsheet.RenderContext;
import com.sytalin.render.internal.spreadsheet.SytalinBodyRenderer;
import com.sytalin.render.internal.spreadsheet.SytalinBooleanRenderer;
import com.dornelix.framework.Framework;
import com.dornelix.junit.SubxTestCase;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The grid renderers: the plug-ins' cell painters form one chain per kind of cell, lowest priority
 * first, and a chain hands each cell from painter to painter.
 */
public class CellRendererChainTest extends SubxTestCase
{
	/** Writes its name, then hands the cell on */
	static class Mark implements ICellRenderer<QTableCellContext>
	{
		final String name;
		final List<String> trace;

		Mark( final String name, final List<String> trace )
		{
			this.name = name;
			this.trace = trace;
		}

		@Override
		public void paintContents( final Graphics g, final Rectangle r, final QTableCellContext context, final QRenderContext<QTableCellContext> chain )
		{
			trace.add( name );
			chain.paintContents( g, r, context );
		}

		@Override
		public ICellPainter<QTableCellContext> copy()
		{
			// Returns the same instance, so any copy writes to the same trace.
			return this;
		}
	}

	@Test
	public void plugInsFormTheBodyChain() throws Exception
	{
		Framework.instance().start();
		try
		{
			final List<ICellRenderer<QTableCellContext>> body = CellRendererExtensionManager.instance().getRenderers( CellRendererExtensionManager.RendererType.BODY );
			// -1 stays as the mark for a renderer that is not in the list.
			int booleans = -1, plain = -1;
			for( int ct = 0; ct < body.size(); ct++ )
			{
				if( body.get( ct ) instanceof SytalinBooleanRenderer )
					booleans = ct;
				else if( body.get( ct ) instanceof SytalinBodyRenderer )
					plain = ct;
			}
			assertTrue( "the plain cell painter is registered", plain >= 0 );
			// The lower index must hold the boolean painter, so it sees each cell before the plain
			// painter does.
			assertTrue( "check boxes paint before the plain text", booleans >= 0 && booleans < plain );
		}
		finally
		{
			Framework.instance().stop();
		}
	}

	@Test
	public void aChainHandsTheCellOnInPriorityOrder() throws Exception
	{
		Framework.instance().start();
		try
		{
			final List<String> trace = new ArrayList<>();
			final CellRendererExtensionManager manager = CellRendererExtensionManager.instance();
			final Mark late = new Mark( "late", trace ), early = new Mark( "early", trace );
			// The later one is registered first, so the order in the trace cannot come from the
			// order of registration.
			manager.registerRenderer( late, 1001, CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR );
			manager.registerRenderer( early, 1000, CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR );
			final List<ICellRenderer<QTableCellContext>> chain = new ArrayList<>();
			// Only the two Mark instances are kept, leaving out every renderer the plug-ins
			// registered.
			for( final ICellRenderer<?> r : manager.getRenderers( CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR ) )
				if( r instanceof Mark )
					chain.add( (Mark) r );
			final RenderContext<QTableCellContext> context = new RenderContext<>( chain, null );
			final Graphics g = new BufferedImage( 10, 10, BufferedImage.TYPE_INT_RGB ).getGraphics();
			context.reset();
			// A null cell context works here because each Mark only records its name and passes
			// the context on.
			context.paintContents( g, new Rectangle( 10, 10 ), null );
			assertEquals( List.of( "early", "late" ), trace );
			// Unregistering puts the manager back as the other test expects to find it; these
			// calls run only when the assertion passes.
			manager.unregisterRenderer( late );
			manager.unregisterRenderer( early );
		}
		finally
		{
			Framework.instance().stop();
		}
	}
}
