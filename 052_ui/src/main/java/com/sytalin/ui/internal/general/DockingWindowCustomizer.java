/*
 * Themes InfoNode docking root windows and their views: the two root-window apply methods add
 * shared super-properties, then set fonts, colors, button factories and icons through the
 * library's property objects, and install a right-click tab menu. When the experimental UX
 * preference is on, the common theme also installs a rounded content border, a tab-area painter
 * and two hover listeners. The listeners write the hoveredTab and hoveredTabPanel fields and
 * toggle close buttons, and the painters read those fields to outline the hovered panel or tab.
 * The popup menu is built on demand each time a view is right-clicked.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.view.QTabView;
import com.dornelix.docking.ui.WindowFactoryRegistry;
import com.dornelix.general.core.api.geom.HalfRoundedRect;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.preferences.SubxLabsPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.plaf.SubxTabbedPaneUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.WindowTabProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.properties.TabWindowProperties;
import net.infonode.gui.ScrollableBox;
import net.infonode.gui.button.ButtonFactory;
import net.infonode.gui.componentpainter.ComponentPainter;
import net.infonode.gui.hover.HoverEvent;
import net.infonode.gui.hover.HoverListener;
import net.infonode.gui.icon.button.ArrowIcon;
import net.infonode.gui.icon.button.CloseIcon;
import net.infonode.gui.icon.button.DropDownIcon;
import net.infonode.gui.shaped.border.ShapedBorder;
import net.infonode.tabbedpanel.TabbedPanel;
import net.infonode.tabbedpanel.TabbedUIDefaults;
import net.infonode.tabbedpanel.TabbedUtils;
import net.infonode.tabbedpanel.titledtab.TitledTab;
import net.infonode.util.Direction;

public class DockingWindowCustomizer
{
    /**
     * One context object is reused for every popup menu. Its value is overwritten with the clicked
     * view's model frame view just before the action registry is queried, so it only reflects the
     * most recent menu.
     */
    private XSimpleActionContext<QTabView>  actionContext = XSimpleActionContext.cFactory.create( QTabView.class );
    /**
     * The window tab under the mouse in the experimental UX, or null. The titled-tab hover
     * listener sets and clears it, and shouldDrawHighlightBorder, getHoveredTabX and both painters
     * read it to decide what outline to draw.
     */
    private TitledTab                                      hoveredTab = null;
    /**
     * The tabbed panel whose tab area the mouse is in, or null. The tab-area hover listener writes
     * it together with SubxTabbedPaneUI.hoveredTabPanel, so that UI class sees the same panel.
     */
    public TabbedPanel                                     hoveredTabPanel = null;

    static
    {
        // Runs once when the class is initialized, before any instance exists. Root windows
        // created later therefore get their windows from SytalinWindowFactory.
        WindowFactoryRegistry.instance().setDockingWindowFactory( new SytalinWindowFactory() );
    }
    
    /**
     * The properties of the tab of a docking window, or null for any other tab. The docking
     * library keeps its window tabs and their window package-private, so the window is read
     * reflectively.
     */
    private static WindowTabProperties tabProperties( Object tab )
    {
        try
        {
            java.lang.reflect.Method getWindow = Class.forName( "net.infonode.docking.WindowTab" ).getDeclaredMethod( "getWindow" );
            // Returning null for a source that is not a window tab keeps invoke from failing on
            // other tab types, such as the plain tabs of nested tabbed panels.
            if( !getWindow.getDeclaringClass().isInstance( tab ) )
                return null;
            getWindow.setAccessible( true );
            return ( (DockingWindow)getWindow.invoke( tab ) ).getWindowProperties().getTabProperties();
        }
        catch( ReflectiveOperationException | RuntimeException e )
        {
            // Any lookup or invocation failure is reported as null, so callers treat the source as
            // "not a docking window tab" and skip it.
            return null;
        }
    }

    /**
     * Adds the shared properties as a super object, so values not set directly on this root window
     * are inherited from them. The common theme then overrides specific values, and the tab popup
     * menu is installed.
     */
    public void applyRootWindowTheme( RootWindow rootWindow, RootWindowProperties superProperties )
    {
        RootWindowProperties rootWindowProperties = rootWindow.getRootWindowProperties();
        
        rootWindowProperties.addSuperObject( superProperties );
        
        applyCommonWindowTheme( rootWindow );
        
        setupTabMenu( rootWindow );
    }

    /**
     * Works like applyRootWindowTheme, but first turns off nested tab windows and removes the
     * border and insets around the window area and components, so editors sit flush against their
     * container.
     */
    public void applyEditorRootWindowTheme( RootWindow editorRootWindow, RootWindowProperties superProperties )
    {
        RootWindowProperties editorRootWindowProperties = editorRootWindow.getRootWindowProperties();
        
        editorRootWindowProperties.addSuperObject( superProperties );
        editorRootWindowProperties.setRecursiveTabsEnabled( false );
        editorRootWindowProperties.getWindowAreaProperties().setBorder( UIUtilities.NO_BORDER );
        editorRootWindowProperties.getWindowAreaProperties().setInsets( new Insets( 0, 0, 0, 0 ) );
        editorRootWindowProperties.getComponentProperties().setInsets( new Insets( 0, 0, 0, 0 ) );
        
        applyCommonWindowTheme( editorRootWindow );
        
        setupTabMenu( editorRootWindow );
    }

    /**
     * Pins a view in place: it cannot be closed, docked, dragged, maximized, minimized, restored
     * or undocked. Its title bar is hidden and its title is not forced on screen.
     */
    public void applyViewTheme( View editorRootWindowView )
    {
        editorRootWindowView.getWindowProperties().setCloseEnabled( false );
        editorRootWindowView.getWindowProperties().setDockEnabled( false );
        editorRootWindowView.getWindowProperties().setDragEnabled( false );
        editorRootWindowView.getWindowProperties().setMaximizeEnabled( false );
        editorRootWindowView.getWindowProperties().setMinimizeEnabled( false );
        editorRootWindowView.getWindowProperties().setRestoreEnabled( false );
        editorRootWindowView.getWindowProperties().setUndockEnabled( false );
        editorRootWindowView.getWindowProperties().setUndockOnDropEnabled( false );
        
        editorRootWindowView.getViewProperties().setAlwaysShowTitle( false );
        editorRootWindowView.getViewProperties().getViewTitleBarProperties().setVisible( false );
    }

    /**
     * Sets up the look shared by both kinds of root window. The experimental UX branch adds
     * rounded painting and hover behaviour, and the trailing block sets tab padding and colors for
     * both modes.
     */
    private void applyCommonWindowTheme( RootWindow rootWindow )
    {
        RootWindowProperties rootWindowProperties = rootWindow.getRootWindowProperties();
        
        // The drag outline uses the look-and-feel color when one is defined and black otherwise.
        // It is painted as a hollow frame as wide as the root window's drag border width.
        Color borderColor = UIUtilities.getColorFromUIManager( "DockingTab.dragBorder" );
        if (borderColor == null )
            borderColor = Color.BLACK;
        ComponentPainter painter = new BorderPainter( borderColor, rootWindowProperties.getDragRectangleBorderWidth() );
        rootWindowProperties.getDragRectangleShapedPanelProperties().setComponentPainter( painter );
        
        TabWindowProperties rootTabWindowProperties = rootWindowProperties.getTabWindowProperties();

        // Turns off the window-level buttons of every tab window. Closing is instead offered per
        // tab, through the popup menu and, in the experimental UX, through close buttons shown on
        // hover.
        rootTabWindowProperties.getCloseButtonProperties().setVisible( false );
        rootTabWindowProperties.getMinimizeButtonProperties().setVisible( false );
        rootTabWindowProperties.getMaximizeButtonProperties().setVisible( false );
        rootTabWindowProperties.getRestoreButtonProperties().setVisible( false );
        rootTabWindowProperties.getUndockButtonProperties().setVisible( false );

        // Starts from the label font. When its family is the one named here, it switches to that
        // family's semibold face at the same size.
        Font regular = UIManager.getFont( "Label.font" );
        if ( "Lato".equals( regular.getFamily() ))
        {
            regular = FontUtilities.getFont( "Lato Semibold", Font.PLAIN, regular.getSize() );
        }
        Color foreground = UIUtilities.getColorFromUIManager( "Label.foreground" );

        // The classic UX derives a font 0.01 points larger than the label font. The experimental
        // UX makes it 2 points larger and bold, so a 12 pt label font gives 14 pt bold tab titles.
        if ( !SubxLabsPreferences.getPreferences().isUseExperimentalUX() )
        {
            regular = regular.deriveFont( regular.getSize2D() + 0.01f );
        }
        else
        {
            regular = regular.deriveFont( regular.getSize2D() + 2f ).deriveFont( Font.BOLD );
        }

        // The same font is used for normal, disabled and highlighted titled tabs, so a tab does
        // not change size when its state changes.
        rootTabWindowProperties.getTabProperties().getTitledTabProperties().getNormalProperties().getComponentProperties().setFont( regular );
        rootTabWindowProperties.getTabProperties().getTitledTabProperties().getDisabledProperties().getComponentProperties().setFont( regular );
        rootTabWindowProperties.getTabProperties().getTitledTabProperties().getHighlightedProperties().getComponentProperties().setFont( regular );

        // Only the normal-state title color depends on the UX mode. Highlighted and disabled
        // titles always use the label foreground.
        if (SubxLabsPreferences.getPreferences().isUseExperimentalUX())
        {
            rootTabWindowProperties.getTabProperties().getTitledTabProperties().getNormalProperties().getComponentProperties().setForegroundColor( Color.LIGHT_GRAY );
        }
        else
        {
            rootTabWindowProperties.getTabProperties().getTitledTabProperties().getNormalProperties().getComponentProperties().setForegroundColor( foreground );
        }
        rootTabWindowProperties.getTabProperties().getTitledTabProperties().getHighlightedProperties().getComponentProperties().setForegroundColor( foreground );
        rootTabWindowProperties.getTabProperties().getTitledTabProperties().getDisabledProperties().getComponentProperties().setForegroundColor( foreground );
        rootTabWindowProperties.getTabbedPanelProperties().getTabAreaComponentsProperties().getShapedPanelProperties().setOpaque( true );

        // Dock and undock buttons are hidden on tabs in every state and on tab windows. Docking is
        // reached through the popup menu's Dock or Undock item instead.
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getNormalButtonProperties().getUndockButtonProperties().setVisible( false );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getNormalButtonProperties().getDockButtonProperties().setVisible( false );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getFocusedButtonProperties().getUndockButtonProperties().setVisible( false );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getFocusedButtonProperties().getDockButtonProperties().setVisible( false );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getHighlightedButtonProperties().getUndockButtonProperties().setVisible( false );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getHighlightedButtonProperties().getDockButtonProperties().setVisible( false );
        rootWindowProperties.getTabWindowProperties().getDockButtonProperties().setVisible( false );
        rootWindowProperties.getTabWindowProperties().getUndockButtonProperties().setVisible( false );
        
        // One factory instance creates the tab close buttons, the tab window close button, and the
        // scroll and drop-down list buttons, so all of them share the same styling.
        ButtonFactory factory = new TabButtonFactory();
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getNormalButtonProperties().getCloseButtonProperties().setFactory( factory );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getFocusedButtonProperties().getCloseButtonProperties().setFactory( factory );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getHighlightedButtonProperties().getCloseButtonProperties().setFactory( factory );
        
        // One shadowless dark-gray close icon is shared by the close buttons. Its width also sizes
        // the title gap in the experimental UX.
        CloseIcon icon = new CloseIcon( Color.DARK_GRAY );
        icon.setShadowEnabled( false );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getNormalButtonProperties().getCloseButtonProperties().setIcon( icon );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getFocusedButtonProperties().getCloseButtonProperties().setIcon( icon );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getHighlightedButtonProperties().getCloseButtonProperties().setIcon( icon );
        
        rootWindowProperties.getTabWindowProperties().getCloseButtonProperties().setFactory( factory );
        rootWindowProperties.getTabWindowProperties().getCloseButtonProperties().setIcon( icon );
        
        // The scroll-left, scroll-right and tab-list buttons get dark icons when enabled and
        // light-gray icons when disabled.
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getScrollLeftButtonProperties().setFactory( factory );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getScrollRightButtonProperties().setFactory( factory );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getTabDropDownListButtonProperties().setFactory( factory );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getScrollLeftButtonProperties().setIcon( getArrowIcon( true, Direction.LEFT ) );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getScrollLeftButtonProperties().setDisabledIcon( getArrowIcon( false, Direction.LEFT ) );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getScrollRightButtonProperties().setIcon( getArrowIcon( true, Direction.RIGHT ) );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getScrollRightButtonProperties().setDisabledIcon( getArrowIcon( false, Direction.RIGHT ) );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getTabDropDownListButtonProperties().setIcon( getDropDownIcon( true ) );
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getButtonProperties().getTabDropDownListButtonProperties().setDisabledIcon( getDropDownIcon( false ) );

        // Experimental UX only: rounded tab groups, outlines drawn on hover, and close buttons
        // that appear only while the mouse is over a tab or tab area.
        if (SubxLabsPreferences.getPreferences().isUseExperimentalUX())
        {
            // Read once here and captured by both the content border and the tab-area painter.
            Color hoverBorderColor = UIManager.getColor( "DockingTab.focusText" );

          // Border of each tab window's content panel. It fills a white shape that is rounded at
          // the bottom, and it draws the lower part of the hover outline when
          // shouldDrawHighlightBorder is true for the panel.
          ShapedBorder tabGroupBorder = new ShapedBorder()
          {
   
            @Override
            public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
            {
                ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                g.setColor( Color.WHITE );
                // The rounded fill gives the bottom corners. The square fill over the top half
                // removes the top rounding, so the content joins the tab area above it.
                g.fillRoundRect( x, y, width, height, 12, 12 );
                g.fillRect( x, y, width, height / 2 ); // This is to fill in the area between the tabs and the panel so that its not see through
                
                // The outline is drawn only while the hovered panel, or a highlighted hovered tab,
                // is the one containing this content panel.
                if ( shouldDrawHighlightBorder( c ) )
                {
                    int tabX = getHoveredTabX();
                    
                    g.setColor( hoverBorderColor );
                    
                    // With no hovered tab, getHoveredTabX returns -1, which is at or left of x for
                    // the usual x of 0. In that case the left edge runs straight to the top and
                    // meets the tab-area outline. A tab that starts further right instead gets a
                    // rounded top-left corner here.
                    if ( tabX <= x )
                    {
                        g.drawLine( x, y, x, y + height - 6 );
                    }
                    else
                    {
                        g.drawLine( x, y + 6, x, y + height - 6 );
                        g.drawArc( x, y - 1, 12, 12, 91, 90 );
                    }
                    // The bottom-left arc, bottom edge and bottom-right arc are drawn in every
                    // highlighted case. Each arc uses the 12-pixel diameter of the fills.
                    g.drawArc( x, y + height - 12, 12, 12, 181, 90 );
                    g.drawLine( x + 6, y + height - 1, x + width - 6, y + height - 1 );
                    g.drawArc( x + width - 12, y + height - 12, 12, 12, 269, 90 );
                    
                    // When the hovered tab ends before the panel's right edge, the top-right
                    // corner is rounded. Otherwise, including when no tab is hovered, the right
                    // edge runs straight up to join the tab outline.
                    if ( hoveredTab != null && tabX + hoveredTab.getWidth() < x + width )
                    {
                        g.drawLine( x + width - 1, y + 6, x + width - 1, y + height - 7 );
                        g.drawArc( x + width - 13, y - 1, 12, 12, 0, 90 );
                    }
                    else
                    {
                        g.drawLine( x + width - 1, y, x + width - 1, y + height - 7 );
                    }
                }
            }
   
            @Override
            public Insets getBorderInsets( Component c )
            {
              // Insets of 6 pixels on every side match half of the 12-pixel corner diameter, which
              // keeps content clear of the rounded corners.
              return new Insets( 6, 6, 6, 6 );
            }
   
            @Override
            public boolean isBorderOpaque()
            {
              return false;
            }
   
            public Shape getShape( Component c, int x, int y, int width, int height )
            {
              // Gives the library the same bottom-rounded shape, with 12-pixel rounding, that
              // paintBorder fills.
              return new HalfRoundedRect( x, y, width, height, 12.0, HalfRoundedRect.Side.BOTTOM );
            }
          };
            
            // Widens the split divider to 8 pixels, which leaves a gap between the rounded tab
            // groups.
            rootWindowProperties.getSplitWindowProperties().setDividerSize( 8 );
            // The content panel is non-opaque, so the areas outside the rounded corners show
            // whatever is behind it.
            rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties().setBorder( tabGroupBorder );
            rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getShapedPanelProperties().setOpaque( false );
            
            // Tracks which tab area the mouse is in. On entry, the tab window's own close button
            // is shown only when no individual tab is hovered, and the panel is repainted so both
            // painters draw its outline.
            rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getTabAreaProperties().setHoverListener( new HoverListener()
            {
                @Override
                public void mouseEntered( HoverEvent event )
                {
                    SubxTabbedPaneUI.hoveredTabPanel = hoveredTabPanel = TabbedUtils.getParentTabbedPanel( event.getSource() );
                    if ( hoveredTab == null )
                        ((TabWindow)hoveredTabPanel.getParent()).getTabWindowProperties().getCloseButtonProperties().setVisible( true );
                    hoveredTabPanel.repaint();
                }
                
                // Hides the tab window close button, then clears both hovered-panel references
                // before the saved panel is repainted. The painters therefore see no hover and
                // erase the outline.
                @Override
                public void mouseExited( HoverEvent event )
                {
                    ((TabWindow)hoveredTabPanel.getParent()).getTabWindowProperties().getCloseButtonProperties().setVisible( false );
                    TabbedPanel toRepaint = hoveredTabPanel;
                    hoveredTabPanel = null;
                    SubxTabbedPaneUI.hoveredTabPanel = null;
                    toRepaint.repaint();
                }
            } );

            // Close buttons on individual tabs start hidden in the focused and highlighted states.
            // The titled-tab hover listener below shows them only for the tab under the mouse.
            rootWindowProperties.getTabWindowProperties().getTabProperties().getFocusedButtonProperties().getCloseButtonProperties().setVisible( false );
            rootWindowProperties.getTabWindowProperties().getTabProperties().getHighlightedButtonProperties().getCloseButtonProperties().setVisible( false );

            // While a tab's close button is hidden, the title gap is set to the icon width plus
            // 12. When the button is shown on hover the gap drops to 4, so the button takes over
            // the space the gap reserved.
            rootWindowProperties.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().setTextTitleComponentGap( icon.getIconWidth() + 12 );
            rootWindowProperties.getTabWindowProperties().getTabProperties().getTitledTabProperties().getHighlightedProperties().setTextTitleComponentGap( icon.getIconWidth() + 12 );
            
            // Insets around the components at the end of the tab area: 0 top, 5 left, 3 bottom and
            // 4 right pixels.
            rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getTabAreaComponentsProperties().getComponentProperties().setInsets( new Insets( 0, 5, 3, 4 ) );
           
            // The library's existing hover listener is kept and called first in each event, so its
            // default highlighting still happens before the close-button changes.
            final HoverListener defaultHoverListener = rootWindowProperties.getTabWindowProperties().getTabProperties().getTitledTabProperties().getHoverListener();
            rootWindowProperties.getTabWindowProperties().getTabProperties().getTitledTabProperties().setHoverListener( new HoverListener()
            {
                @Override
                public void mouseEntered( HoverEvent event )
                {
                    defaultHoverListener.mouseEntered( event );
                    
                    // Sources that are not docking window tabs give null properties and are
                    // ignored.
                    if ( tabProperties( event.getSource() ) != null )
                    {
                        // Hides the tab window's close button while a single tab shows its own, so
                        // only one close button is visible at a time.
                        if ( hoveredTabPanel != null )
                            ((TabWindow)hoveredTabPanel.getParent()).getTabWindowProperties().getCloseButtonProperties().setVisible( false );
                        hoveredTab = (TitledTab)event.getSource();
                        // Each tabProperties call repeats the reflective lookup and returns the
                        // hovered window's tab properties. Close buttons are shown in all three
                        // button states so the button stays visible whatever state the tab is in.
                        tabProperties( hoveredTab ).getFocusedButtonProperties().getCloseButtonProperties().setVisible( true );
                        tabProperties( hoveredTab ).getNormalButtonProperties().getCloseButtonProperties().setVisible( true );
                        tabProperties( hoveredTab ).getHighlightedButtonProperties().getCloseButtonProperties().setVisible( true );
                        tabProperties( hoveredTab ).getTitledTabProperties().getNormalProperties().setTextTitleComponentGap( 4 );
                        tabProperties( hoveredTab ).getTitledTabProperties().getHighlightedProperties().setTextTitleComponentGap( 4 );
                        hoveredTab.getTabbedPanel().repaint();
                    }
                }
                
                @Override
                public void mouseExited( HoverEvent event )
                {
                    defaultHoverListener.mouseExited( event );
                    
                    // Reverses the entry changes for the tab being left. It hides its close
                    // buttons, restores the wide gap, clears hoveredTab and repaints.
                    if ( tabProperties( event.getSource() ) != null )
                    {
                        TitledTab comp = (TitledTab)event.getSource();
                        tabProperties( comp ).getFocusedButtonProperties().getCloseButtonProperties().setVisible( false );
                        tabProperties( comp ).getNormalButtonProperties().getCloseButtonProperties().setVisible( false );
                        tabProperties( comp ).getHighlightedButtonProperties().getCloseButtonProperties().setVisible( false );
                        tabProperties( comp ).getTitledTabProperties().getNormalProperties().setTextTitleComponentGap( icon.getIconWidth() + 12 );
                        tabProperties( comp ).getTitledTabProperties().getHighlightedProperties().setTextTitleComponentGap( icon.getIconWidth() + 12 );
                        comp.getTabbedPanel().repaint();
                        hoveredTab = null;
                        // When the mouse is still inside a tab area, the tab window's close button
                        // comes back once no tab is hovered.
                        if ( hoveredTabPanel != null )
                            ((TabWindow)hoveredTabPanel.getParent()).getTabWindowProperties().getCloseButtonProperties().setVisible( true );
                    }
                }
            } );
            
            // The library's tab-area painter is kept so the custom painter can draw a white
            // rounded background first and then let the default painter draw over it.
            final ComponentPainter defaultPainter = rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getTabAreaProperties().getShapedPanelProperties().getComponentPainter();
            // A one-pixel empty border around the tab area leaves room for the one-pixel outline
            // strokes.
            rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getTabAreaProperties().getComponentProperties().setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
            rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getTabAreaProperties().getShapedPanelProperties().setComponentPainter( new ComponentPainter()
            {
                @Override
                public void paint( Component component, Graphics g, int x, int y, int width, int height, Direction direction, boolean horizontalFlip,
                        boolean verticalFlip )
                {
                    // Direction and flip are ignored. Every call paints the same top-rounded
                    // shape.
                    paint( component, g, x, y, width, height );
                }
                
                public void paint( Component component, Graphics g, int x, int y, int width, int height ) 
                {
                    // Works on a copy of the Graphics, so the antialiasing hint and color changes
                    // do not leak to the caller. The copy is disposed at the end.
                    g = g.create();
                    
                    ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                    g.setColor( getColor( component ) );
                    g.fillRoundRect( x, y, width, height, 12, 12 );
                    // Squares off the lower half so only the top corners stay rounded. The extra
                    // pixel covers odd heights: for height 25 the rect starts at y+12 with height
                    // 13, reaching y+25.
                    g.fillRect( x, y + (height / 2), width, (height / 2) + 1 );
                    
                    // A null direction is passed to the default painter, which is drawn over the
                    // white background.
                    defaultPainter.paint( component, g, x, y, width, height, null, false, false );

                    if ( shouldDrawHighlightBorder( component ) )
                    {
                        // With a hovered tab, the outline goes around that tab: up its left side,
                        // over two top arcs, and down its right side. Arcs at the bottom flare out
                        // into the baseline that runs along the rest of the tab area.
                        if ( hoveredTab != null )
                        {
                            g.setColor( hoverBorderColor );

                            int tabX = getHoveredTabX();
                            
                            // A tab flush with the area's left edge gets a straight left side down
                            // to the bottom. Otherwise a flaring arc joins the side to the
                            // baseline on its left.
                            if (tabX <= x)
                            {
                                 g.drawLine( tabX, y + 6, tabX, y + height );
                            }
                            else
                            {
                               g.drawArc( tabX - 11, y + height - 12, 12, 12, 269, 90 );
                               g.drawLine( tabX, y + 6, tabX, y + height - 7 );
                            }
                            
                            g.drawArc( tabX, y, 12, 12, 89, 90 );
                            g.drawLine( tabX + 6, y, tabX + hoveredTab.getWidth() - 6, y );
                            g.drawArc( tabX + hoveredTab.getWidth() - 12, y, 12, 12, 0, 90 );
                            g.drawLine( tabX + hoveredTab.getWidth(), y + 6, tabX + hoveredTab.getWidth(), y + height - 7 );
                            g.drawArc( tabX + hoveredTab.getWidth(), y + height - 13, 12, 12, 180, 90 );

                            // Baseline segments are drawn only on the sides where tab area remains
                            // to the left or right of the hovered tab.
                            if (tabX > x)
                            {
                                g.drawLine( x + 4, y + height - 1, tabX - 6, y + height - 1 );
                            }
                            
                            if ( tabX + hoveredTab.getWidth() < x + width )
                            {
                               g.drawLine( tabX + hoveredTab.getWidth() + 6, y + height - 1, x + width - 5, y + height - 1 );
                            }
                        }
                        else
                        {
                            // The whole panel is hovered and no tab is: the outline follows the
                            // area's left side, rounded top corners and right side, and is left
                            // open at the bottom, where the content border continues it.
                            g.setColor( hoverBorderColor );

                            g.drawLine( x, y + 6, x, y + height );
                            g.drawArc( x, y, 12, 12, 89, 90 );
                            g.drawLine( x + 6 , y, x + width - 6, y );
                            g.drawArc( x + width - 12, y, 12, 12, -1, 90 );
                            g.drawLine( x + width - 1, y + 6, x + width - 1, y + height );
                        }
                    }
                    else if ( hoveredTab != null && hoveredTab.isHighlighted() == false && TabbedUtils.getParentTabbedPanel( component ) == TabbedUtils.getParentTabbedPanel( hoveredTab ) )
                    {
                        int tabX = getHoveredTabX();
                        g.setColor( new Color( 0xF8F8F8 ) );
                        g.fillRoundRect( tabX, y, hoveredTab.getWidth() + 1, height, 12, 12 );
                        g.fillRect( tabX, y + (height / 2), hoveredTab.getWidth() + 1, height / 2 );
                    }
                        
                    g.dispose();
                }
                
                public boolean isOpaque( Component component )
                {
                    // Declaring the painter opaque matches the full white fill that paint always
                    // draws.
                    return true;
                }
                
                public Color getColor( Component component )
                {
                    // This currently ignores the Tabbed panel forground color
                    return Color.white;
                }
            } );
            
            // Set some padding on the titled tab
            rootWindowProperties.getDockingWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().getComponentProperties().setInsets( new Insets( 0, 2, 0, 0 ) );
        }
        
        // Focused tabs use the look-and-feel focus text color.
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getFocusedProperties().getComponentProperties().setForegroundColor( UIManager.getColor( "DockingTab.focusText" ) );
        
        // The top padding is 7 pixels in the experimental UX and 4 otherwise. One border instance
        // is shared by the focused, normal and highlighted states, so titles line up across
        // states.
        int topPadding = SubxLabsPreferences.getPreferences().isUseExperimentalUX() ? 7 : 4;
        Border tabTopPaddingBorder = BorderFactory.createEmptyBorder( topPadding, 0, 0, 0 );
        
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getFocusedProperties().getComponentProperties().setBorder( tabTopPaddingBorder );

        // A raise of 0 keeps the highlighted tab level with the other tabs.
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getTitledTabProperties().setHighlightedRaised( 0 );
        
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().getComponentProperties().setBorder( tabTopPaddingBorder );
        rootWindowProperties.getDockingWindowProperties().getTabProperties().getTitledTabProperties().getHighlightedProperties().getComponentProperties().setBorder( tabTopPaddingBorder );
    }

    /**
     * True only for a component inside the hovered tabbed panel. With no hovered tab the whole
     * panel is outlined. With a hovered tab, the outline is drawn only if that tab is highlighted,
     * and a non-highlighted tab gets shading from the tab-area painter instead.
     */
    private boolean shouldDrawHighlightBorder( Component component )
    {
        if ( hoveredTabPanel != null && SwingUtilities.isDescendingFrom( component, hoveredTabPanel ) )
        {
            if ( hoveredTab == null )
               return true;
            else
               return hoveredTab.isHighlighted();
        }
        else
            return false;
    }

    /**
     * Returns the hovered tab's x in the coordinates of its parent's parent, or -1 when no tab is
     * hovered. When that grandparent is a ScrollableBox, the parent's offset is added; for
     * example, a tab at x 40 in a strip scrolled to -30 gives 10.
     */
    private int getHoveredTabX()
    {
        if (hoveredTab == null)
           return -1;
       
       int scroll = ( Object )hoveredTab.getParent().getParent() instanceof ScrollableBox ? ( int )hoveredTab.getParent().getLocation().getX() : 0;
       return hoveredTab.getX() + scroll;
    }
    
    /**
     * Arrow icons are 11 pixels, dark gray when enabled and light gray when disabled, without a
     * shadow.
     */
    private Icon getArrowIcon( boolean showAsEnabled, Direction direction )
    {
        Color color = showAsEnabled ? Color.DARK_GRAY : Color.LIGHT_GRAY;
        ArrowIcon arrow = new ArrowIcon( color, 11, direction );
        arrow.setShadowEnabled( false );
        return arrow;
    }
    
    /**
     * The drop-down icon uses the tabbed library's default button icon size and the same enabled
     * and disabled colors as the arrows.
     */
    private Icon getDropDownIcon( boolean showAsEnabled )
    {
        Color color = showAsEnabled ? Color.DARK_GRAY : Color.LIGHT_GRAY;
        ArrowIcon arrow = new DropDownIcon( color, TabbedUIDefaults.getButtonIconSize(), Direction.DOWN );
        arrow.setShadowEnabled( false );
        return arrow;
    }
    
    /**
     * Installs a factory that builds a fresh menu on each right-click. Only View windows get a
     * menu; for any other window the factory returns null.
     */
    protected void setupTabMenu( RootWindow editorRootWindow )
    {
        editorRootWindow.setPopupMenuFactory( window ->
            {
                if ( window instanceof View )
                {
                    JPopupMenu menu = new JPopupMenu();
                    
                    if ( window instanceof SytalinView )
                    {
                        SytalinView qview = (SytalinView)window;
                        
                        // Rename is offered only when the view's document view reports that its
                        // name can be set. The item opens an inline name editor.
                        if ( qview.frameView.getView().getDocumentView().canSetName() )
                        {
                            menu.add( Messages.getString( "DockingWindowCustomizer.Rename" ) ).addActionListener( e -> rename( qview ) ); 
                        }
                        
                        // The shared context is pointed at this view's model frame view before the
                        // registry is asked for actions, so the actions are chosen for this view.
                        actionContext.setValue( qview.getModelFrameView() );
                        List<AbstractSubxAction> actions = TabWindowActionRegistry.getInstance().getActions( actionContext );
                        if ( actions.isEmpty() == false )
                        {
                            // Only enabled actions are added. The separator follows whenever the
                            // menu has any item, so a rename item alone also gets a separator
                            // after it.
                            actions.stream().filter( AbstractAction::isEnabled ).forEach( menu::add );
                            if ( menu.getComponentCount() > 0 )
                            {
                                menu.addSeparator();
                            }
                        }
                        
                        menu.add( Messages.getString( "DockingWindowCustomizer.Close" ) ).addActionListener( e -> close( window ) );
                        // Close All Tabs closes every view of the view's model frame, not just the
                        // tabs of this tab window.
                        JMenuItem menuItem = menu.add( Messages.getString( "DockingWindowCustomizer.CloseAllTabs" ) );
                        menuItem.addActionListener( e -> closeAll( qview ) );
                        
                        // The Close All Tabs accelerator is H on every platform, with a different
                        // modifier mask on macOS than elsewhere.
                        if ( Platform.isOSX() )
                        {
                            menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_H, KeyboardUtilities.cShiftControlKeyMask ) ); 
                        }
                        else
                        {
                            menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_H, KeyboardUtilities.cMenuShortcutKeyMask ) );
                        }
                    }
                    else
                    {
                        menu.add( Messages.getString( "DockingWindowCustomizer.Close" ) ).addActionListener( e -> close( window ) ); 
                    }
                    
                    menu.add( Messages.getString( "DockingWindowCustomizer.CloseOther" ) ).addActionListener( e -> closeOthers( window ) );
                    menu.add( Messages.getString( "DockingWindowCustomizer.CloseToRight" ) ).addActionListener( e -> closeRight( window ) );
                    
                    // A view inside a floating window, at any depth, is offered Dock; any other
                    // view is offered Undock.
                    if ( isInFloatingWindow( window.getWindowParent() ) )
                        menu.add( Messages.getString( "DockingWindowCustomizer.Dock" ) ).addActionListener( e -> dock( window ) );
                    else
                        menu.add( Messages.getString( "DockingWindowCustomizer.Undock" ) ).addActionListener( e -> undock( window ) );
                    
                    return menu;
                }
                return null;
            } );
    }
    
    private void rename( SytalinView window )
    {
        new ViewNameEditor( window ).showEditor();
    }

    private boolean isInFloatingWindow( DockingWindow window )
    {
        // Walks up the window parents until a floating window is found or the chain ends at null.
        while ( window != null )
        {
            if ( window instanceof FloatingWindow )
                return true;
            window = window.getWindowParent();
        }
        return false;
    }

    private void close( DockingWindow window )
    {
        window.close();
    }
    
    private void closeAll( SytalinView view )
    {
        (( ModelFrame )view.frameView.getModelFrame()).closeAllViews();
    }

    /**
     * Iterates from the last child backwards, because closing a child removes it and shifts the
     * indices after it. For children A, B, C with B kept, index 2 closes C, index 1 skips B and
     * index 0 closes A.
     */
    private void closeOthers( DockingWindow window )
    {
        DockingWindow parent = window.getWindowParent();
        for (int ct = parent.getChildWindowCount()-1 ; ct >= 0 ; ct--)
        {
            DockingWindow childWindow = parent.getChildWindow( ct );
            if (childWindow != window)
               childWindow.close();
        }
    }
    
    /**
     * Closes the siblings after the window by walking back from the last child and stopping at the
     * window itself. For A, B, C, D with B, this closes D and then C.
     */
    private void closeRight( DockingWindow window )
    {
        DockingWindow parent = window.getWindowParent();
        for (int ct = parent.getChildWindowCount()-1 ; ct >= 0 ; ct--)
        {
            DockingWindow childWindow = parent.getChildWindow( ct );
            if (childWindow == window)
                break;
            childWindow.close();
        }
    }
    
    private void undock( DockingWindow window )
    {
        // The window's location is relative to its Swing parent. It is converted to screen
        // coordinates, because undock takes the screen point for the new floating window.
        Point p = window.getLocation();
        
        SwingUtilities.convertPointToScreen( p, window.getParent() );
        
        window.undock( p );
    }
    
    private void dock( DockingWindow window )
    {
        window.dock();
    }

    /**
     * Creates plain Swing buttons styled to match the component they are placed on, and is used
     * for both tab buttons and tab-panel buttons.
     */
    static class TabButtonFactory implements ButtonFactory
    {
        @Override
        public AbstractButton createButton( Object object )
        {
            JButton button = new JButton();

            // White is used when the object is not a JComponent and so has no background to copy.
            Color background = Color.WHITE;
            
            if ( object instanceof JComponent )
            {
                background = ((JComponent)object).getBackground();
            }
            
            // Passing true keeps the alpha of the copied background, so a translucent background
            // stays translucent on the button.
            button.setBackground( new Color( background.getRGB(), true ) );
            button.setForeground( Color.DARK_GRAY );
            
            button.putClientProperty( "Button.disabledBackground", background );
            // Rollover and pressed colors blend gray into the background using the factors 0.9 and
            // 0.6, for the look and feel to read from the client properties.
            button.putClientProperty( "Button.rolloverBackground", ColorUtilities.soverColor( Color.GRAY, background, 0.9f ) );
            button.putClientProperty( "Button.pressedBackground", ColorUtilities.soverColor( Color.GRAY, background, 0.6f ) );
            // In the experimental UX the button's content area is not filled, so only the icon
            // shows over the rounded tab.
            if (SubxLabsPreferences.getPreferences().isUseExperimentalUX())
                button.setContentAreaFilled( false );
            button.setMargin( new Insets( 2, 2, 2, 2 ) );
            // On macOS a larger empty border of 6 pixels vertical and 8 horizontal replaces the
            // default border.
            if ( Platform.isOSX() )
            {
                button.setBorder( new EmptyBorder( 6, 8, 6, 8 ) );
            }
            
            return button;
        }
    };
    
    /**
     * Paints a hollow frame of a fixed color and width. It is used for the drag rectangle.
     */
    static class BorderPainter implements ComponentPainter
    {
        private Color color;
        private int borderWidth;

        BorderPainter( Color color, int borderWidth )
        {
            this.color = color;
            this.borderWidth = borderWidth;
        }

        /**
         * Four fills give the top, left, bottom and right edges. For w 100, h 50 and width 2, the
         * bottom strip starts at y+48 and the right strip at x+98.
         */
        public void paint( Component component, Graphics g, int x, int y, int w, int h )
        {
            g.setColor( color );
            g.fillRect( x, y, w, borderWidth );
            g.fillRect( x, y, borderWidth, h );
            g.fillRect( x, y + h - borderWidth, w, borderWidth );
            g.fillRect( x + w - borderWidth, y, borderWidth, h );
        }

        public boolean isOpaque( Component component )
        {
            // Not opaque, because the inside of the frame is left unpainted.
            return false;
        }

        @Override
        public void paint( Component c, Graphics g, int x, int y, int width, int height, Direction direction, boolean horizontalFlip,
                boolean verticalFlip )
        {
            // Direction and flips do not change the frame, so this delegates to the plain paint.
            paint( c, g, x, y, width, height );
        }

        @Override
        public Color getColor( Component component )
        {
            return color;
        }
    }
}
