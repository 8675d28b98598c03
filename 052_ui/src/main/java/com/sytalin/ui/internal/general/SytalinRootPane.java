/*
 * Root pane that, on platforms other than OSX, adds a horizontal menu panel to the layered pane's
 * frame content layer. Its layout manager places that panel at the right end of the menu bar row.
 * On OSX menuPanel stays null, and the show, add and remove methods do nothing. Minimum and
 * preferred widths grow so the panel and the menu bar fit side by side.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.general.core.iapi.Platform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

public class SytalinRootPane extends JRootPane {
	
	/**
	 * Null on OSX; code reaching it must check for that first.
	 */
	protected JPanel menuPanel;

	public SytalinRootPane() {
		if ( ! Platform.isOSX() ) {
			menuPanel = new JPanel();
			menuPanel.setLayout( new BoxLayout( menuPanel, BoxLayout.X_AXIS ) );
			menuPanel.setBorder( null );
			menuPanel.setBackground( UIManager.getDefaults().getColor( "menuBarBackground" ) );
			layeredPane.add( menuPanel, JLayeredPane.FRAME_CONTENT_LAYER );
		}
	} 
	
	public void setShowMenuPanel( boolean flag ) {
		// Returns early when there is no panel or its visibility already matches, which avoids a
		// needless invalidate.
		if ( menuPanel == null || flag == menuPanel.isVisible() ) return;
		menuPanel.setVisible( flag );
		invalidate();
	}

	public void addMenuPanel( Component comp ) {
		addMenuPanel( comp, 0 );
	}

	/**
	 * The one-argument overload passes index 0, so the latest component added appears leftmost.
	 */
	public void addMenuPanel( Component comp, int index ) {
		if ( ! Platform.isOSX() ) menuPanel.add( comp, index );
	}
	
	public void removeMenuPanel( Component comp ) {
		if ( ! Platform.isOSX() ) {
			menuPanel.remove( comp );
			menuPanel.revalidate();
		}
	}
	
	@Override
	protected LayoutManager createRootLayout() {
		return new QLayoutManager();
	}
	
	protected class QLayoutManager extends RootLayout {

		protected QLayoutManager() {
			super();
		}
		
		@Override
		public Dimension maximumLayoutSize( Container target ) {
			return super.maximumLayoutSize( target );
		}

		@Override
		public Dimension minimumLayoutSize( Container parent ) {
			Dimension d = super.minimumLayoutSize( parent );
			if ( menuPanel != null && menuBar != null ) {
				// For example, a panel minimum of 120 and a bar minimum of 300 force a width of at
				// least 420.
				int w = menuPanel.getMinimumSize().width + menuBar.getMinimumSize().width;
				d.width = Math.max( d.width, w );
			}
			return d;
		}
		
		@Override
		public Dimension preferredLayoutSize( Container parent ) {
			Dimension d = super.preferredLayoutSize( parent );
			if ( menuPanel != null && menuBar != null ) {
				int w = menuPanel.getPreferredSize().width + menuBar.getPreferredSize().width;
				d.width = Math.max( d.width, w );
			}
			return d;
		}

		@Override
		public void layoutContainer( Container parent ) {
			Rectangle b = parent.getBounds();
			Insets i = getInsets();
			int contentY = 0;
			// Inner width and height after the insets are taken off.
			int w = b.width - i.right - i.left;
			int h = b.height - i.top - i.bottom;

			if ( layeredPane != null ) {
				layeredPane.setBounds( i.left, i.top, w, h );
			}
			if ( glassPane != null ) {
				glassPane.setBounds( i.left, i.top, w, h );
			}

			// Note: This is laying out the children in the layeredPane,
			// technically, these are not our children.
	        if( menuBar != null && menuBar.isVisible() ) {
	            Dimension mbd = menuBar.getPreferredSize();
	        	if ( menuPanel != null && menuPanel.isVisible() ) {
	        		Dimension mpd = menuPanel.getPreferredSize();
	        		// For example, with w=800 and a panel preferred width of 150, the panel sits
	        		// at x 650 and the bar spans 0 to 650, both at the bar's preferred height.
	        		menuPanel.setBounds( w - mpd.width, 0, mpd.width, mbd.height );
	        		menuBar.setBounds( 0, 0, w - mpd.width, mbd.height );
	        	} else menuBar.setBounds( 0, 0, w, mbd.height );
	            contentY += mbd.height;
	        }
	        if ( contentPane != null ) {
	        	// Coordinates are relative to the layered pane, so the content starts just below
	        	// the menu row, or at 0 when no menu bar is visible.
	        	contentPane.setBounds( 0, contentY, w, h - contentY );
	        }
		}
	}
}
