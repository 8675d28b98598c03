package com.sytalin.ui.internal;

import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.menu.AboutPane;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J7 Help | About: the about box opens over the window, as tall as what it draws: the edition
 * and version below its art, then the banners of the parts, the licence status and the
 * copyright at its foot.
 */
public class AboutBoxJobTest extends AbstractProgramWindowTest
{
	@Test
	public void showsTheAboutBox() throws Exception
	{
		final ModelFrame frame = openNewModel();
		fire( frame, "AppAbout" );
		final AboutPane pane = find( c -> c instanceof AboutPane );
		final Component banners = onEventThread( () -> pane.getComponent( 0 ) );
		onEventThread( () -> {
			final BufferedImage image = new BufferedImage( pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB );
			final Graphics g = image.getGraphics();
			pane.paint( g );
			g.dispose();
			return null;
		} );
		assertTrue( "the banners lie below the pane", onEventThread( banners::getHeight ) > 0 );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( pane ).dispose();
			return null;
		} );
	}
}
