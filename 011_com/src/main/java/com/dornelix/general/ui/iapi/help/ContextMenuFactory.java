package com.dornelix.general.ui.iapi.help;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.role.ISessionProvider;
import com.dornelix.general.ui.iapi.role.RoleUtilities;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.InspectorMenuItem;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Factory that creates context menus
 * 
 *  
 */
public class ContextMenuFactory
	{
  /**
   * Shared by every context menu in the application. ContextMenuListener sets it when a popup
   * opens and clears it when the popup is cancelled or hidden.
   */
  private static boolean contextMenuShowing = false;

  /**
   * Setup a context menu for a component
   * 
   * @param component the component to attach the menu to
   * @param context the root context the menu operates within
   * @param menuType the context menu type
   */
  public static void setupContextMenu(
    JComponent component,
    IActionContext context,
    ContextSource menuType)
    {
    // Nothing is built here. A fresh menu is created each time the popup trigger fires, so
    // configuration and enabled state are read at click time.
    component.addMouseListener(new ContextMenuMouseListener(context, menuType));
    }

  /**
   * Creates the text menu based on the type of component selected
   * 
   * @param inspectorFrame the context the menu actions operate within
   * @param contextSource the source providing the menu type and
   *                      configuration used to populate the context menu
   * @return popup menu populated appropriatelt
   */
  public static JPopupMenu getContextMenu(
    IActionContext inspectorFrame,
    ContextSource contextSource)
    {
    JPopupMenu menu = null;

    try
      {
      // A null or empty menu type means the component has no context menu, and null is returned.
      if (contextSource.getContextMenuType() != null
        && contextSource.getContextMenuType().length() > 0)
        {
        menu = new ContextPopupMenu(contextSource, inspectorFrame);

        // A menu with no visible top-level item would open as an empty box, so null is returned
        // and the caller shows nothing.
        if (!((ContextPopupMenu)menu).hasVisibleChildren())
          {
          menu = null;
          }
        }
      }
    catch (Throwable t)
      {
      // exception this early means we haven't got a sensible place
      // to log this entry to
      t.printStackTrace();
      // Any failure while building, including a missing configuration, yields null instead of
      // propagating into the mouse handler.
      menu = null;
      }

    return menu;
    }

  /**
   * @return true if a context menu is being shown.
   */
  public static boolean isContextMenuShowing()
    {
    return contextMenuShowing;
    }

  /**
   * Set the status of the contextMenuShowing flag
   * 
   * @param contextMenuShowing state of the flag
   */
  public static void setContextMenuShowing(boolean contextMenuShowing)
    {
    ContextMenuFactory.contextMenuShowing = contextMenuShowing;
    }

  /**
   * Mouse listener for displaying contextual menu
   * 
   * 
   */
  public static class ContextMenuMouseListener implements MouseListener
    {
    private ContextSource source;
    IActionContext rootComponent;

    /**
     * @param component the root context the menu operates within
     * @param source the contextual menu source
     */
    public ContextMenuMouseListener(
      IActionContext component,
      ContextSource source)
      {
      this.source = source;
      rootComponent = component;
      }
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e)
      {
      }
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e)
      {
      }
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e)
      {
      }
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e)
      {
      // The popup trigger comes on press on some platforms and on release on others, so both
      // handlers check it. Consuming the event stops a second listener from opening another menu
      // for the same click.
      if (!e.isConsumed() && e.isPopupTrigger())
        {
        showPopup(e);
        e.consume();
        }
      }
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e)
      {
      if (!e.isConsumed() && e.isPopupTrigger())
        {
        showPopup(e);
        e.consume();
        }
      }

    /**
     * Display the popup menu for the component, and work out where the menu
     * should be positioned
     * 
     * @param e the mouse event the menu is being displayed for
     */
    protected void showPopup(MouseEvent e)
      {
      final Component parent = source.getComponent();
      // Skip components that are not on screen, since the menu is positioned relative to them.
      if (!parent.isShowing())
        {
        return;
        }
      // The event may come from a child of the source component, so the point is converted to the
      // coordinates that menu.show expects for parent.
      final Point point =
        SubxSwingUtilities.convertPoint(
          (Component)e.getSource(),
          e.getPoint(),
          parent); // change the coordinates to component relative

      ISessionProvider sessionProvider =
        RoleUtilities.findSessionProvider((Component)e.getSource());

      // When a session provider encloses the clicked component, the menu is built and shown inside
      // one of its operations.
      if (sessionProvider != null)
        {
        // Show the context menu within the session
        sessionProvider.getSession().performOperation(new VoidOperation()
          {
          public void execute()
            {
            showPopup(parent, point);
            }
          });
        }
      else
        {
        // no session so we just display the popup menu...
        showPopup(parent, point);
        }
      }

    protected void showPopup(final Component parent, final Point point)
      {
      // A disabled context shows no menu at all.
      if (rootComponent.isContextDisabled())
        return;
      
      // Wraps the root context so menu actions can also ask for IHasMouseLocation. Every other
      // call is delegated unchanged.
      IActionContext context = new IActionContext()
        {
        public boolean addListener(IListener listener)
          {
          return rootComponent.addListener(listener);
          }
        public boolean removeListener(IListener listener)
          {
          return rootComponent.removeListener(listener);
          }
        public Set<Class<?>> getAllInterfaces()
          {
          // The advertised interfaces are IHasMouseLocation plus everything the root context
          // advertises.
          Set<Class<?>> set = CollectionUtilities.createHashSet();
          set.add(IHasMouseLocation.class);
          set.addAll(rootComponent.getAllInterfaces());
          return set;
          }
        public <T> T getInterface(Class<T> iface)
          {
          if (iface == IHasMouseLocation.class)
            {
            return iface.cast(new IHasMouseLocation()
              {
              public Point getMouseLocation()
                {
                // Parent-relative point of the click, the same one used to place the menu.
                return point;
                }
              });
            }
          else
            {
            return rootComponent.getInterface(iface);
            }
          }
        public ITransaction beginLongTransaction(String name)
          {
          return rootComponent.beginLongTransaction(name);
          }
        public <T> T perform(String name, IOperation<T> operation)
          {
          return rootComponent.perform(name, operation);
          }
        public boolean isContextDisabled()
          {
          return rootComponent.isContextDisabled();
          }
        };
      
      JPopupMenu menu =
        getContextMenu(context, source);

      if (menu == null)
        {
        return;
        }

      menu.show(parent, point.x, point.y);
      }
    }

  /**
   * The contextual popup menu item. This expands to master menu items based on
   * the configured menu items for it
   * 
   */
  public static class ContextPopupMenu extends JPopupMenu
    {
    private boolean hasExtensionSeparator;
    String type;
    MenuConfiguration configuration;
    IActionContext actionContext;
    ActionRegistry actionRegistry;

    /**
     * @param source the source providing the menu type and configuration
     * @param actionContext the context the menu actions operate within
     */
    public ContextPopupMenu(ContextSource source, IActionContext actionContext)
      {
      // The constructor throws when there is no default configuration. getContextMenu catches this
      // and shows no menu.
      this.type = source.getContextMenuType();
      configuration = source.getDefaultConfiguration();
      if (configuration == null)
        {
        throw new NullPointerException(
          Printf.format("Configuration {0} is NULL", new Object[]{type}));
        }
      this.actionContext = actionContext;
      setName(type);

      hasExtensionSeparator = false;
      actionRegistry = ActionRegistry.instance();
      // Items must exist before hasVisibleChildren is called by getContextMenu.
      initComponents();

      // The listener detaches item actions from their contexts when the popup closes.
      addPopupMenuListener(new ContextMenuListener());
      }
    /**
     * Build the context menu based on the type and configuration settings
     *  
     */
    protected void initComponents()
      {
      // add the menu items for this type
      configuration.configureComponent(this, actionContext, true);
      
      // Visibility changes do not alter the component count, so one count serves both passes.
      int end = getComponentCount();
      
      // hide all entries that are disabled
      for (int ct = 0; ct < end; ct++)
        {
        // Disabled entries are hidden first, so the separator pass below sees final visibility.
        setVisibilityForEnabledState(getComponent(ct));
        }
      
      boolean isSeparator = false;
      
      // clean up the contextual menu so there are no consecutive separators.
      for (int ct = 0; ct < end; ct++)
        {
        Component c = getComponent(ct);
        if (c.isVisible())
          {
          if (c instanceof InspectorMenuItem)
            {
            // context menus should never have accelerators
            ((InspectorMenuItem)c).setAccelerator(null);
            }
          
          // Only visible components update the flag.
          boolean s = (c instanceof JSeparator); 
          if (isSeparator && s) 
            c.setVisible(false);
          else
            isSeparator = s;
          }
        }
      }
    
    /**
     * Works depth first, so nested submenus are settled before their parent is counted. A submenu
     * left without a visible JMenuItem becomes disabled and is then hidden. For example, one
     * separator plus one disabled item gives a count of 2 - 2 = 0. A JMenu with no children keeps
     * its own enabled state.
     */
    private void setVisibilityForEnabledState(Component component)
      {
      if (component instanceof JMenu)
        {
        JMenu menu = (JMenu)component;
      
        int end = menu.getMenuComponentCount();
        int count = end; 
        if (count > 0)
          {
          for (int ct = 0; ct  < end; ct++)
            {
            Component c = menu.getMenuComponent(ct);
            setVisibilityForEnabledState(c);
            
            // Separators and other non-item components do not count as content.
            if (!(c instanceof JMenuItem) || !c.isVisible())
              --count;
            }
          if (count == 0)
            menu.setEnabled(false);
          }
        if (!menu.isEnabled())
          menu.setVisible(false);
        }
      else if (component instanceof JMenuItem)
        {
        JMenuItem menu = (JMenuItem)component;
        if (!menu.isEnabled())
          menu.setVisible(false);
        }
      }
    
    /**
     * Only direct children are checked. A visible JMenu counts because it is a JMenuItem, but
     * separators alone do not.
     */
    public boolean hasVisibleChildren()
      {
      int end = getComponentCount();
      for (int ct = 0; ct < end; ct++)
        {
        Component c = getComponent(ct);
        if (c instanceof JMenuItem && c.isVisible())
          return true;
        }
        
      return false;
      }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
      {
      return super.hashCode();
      }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other)
      {
      // Menus are equal when their type fields refer to the same String instance.
      if (other != null
        && other instanceof ContextPopupMenu
        && ((ContextPopupMenu)other).type == type)
        {
        return true;
        }
      return false;
      }
    
    /**
     * Add a separator if one hasn't previously been added for the contextual
     * extensions list
     */
    public void addExtensionSeparator()
      {
      // Adds at most one extension separator per menu, however many extensions contribute items.
      if (!hasExtensionSeparator)
        {
        addSeparator();
        hasExtensionSeparator = true;
        }
      }
    }

  /**
   * Class to listen to the popup menu coming and going. We can use it to work
   * out when a menu item is selected and disabled listeners for the current
   * context. This should be done "on the fly" - listeners are added when the
   * action is created.
   * 
   * 
   */
  static class ContextMenuListener implements PopupMenuListener
    {
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent e)
      {
      setContextMenuShowing(false);
      releaseActions((JPopupMenu)e.getSource());
      }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      // Turns mnemonic underlines back off once the popup closes. They are switched on while it is
      // visible.
      UIManager.getLookAndFeelDefaults().put("Button.showMnemonics", Boolean.FALSE);
      
      // Both cancel and hide paths reset the flag and release actions.
      setContextMenuShowing(false);
      releaseActions((JPopupMenu)e.getSource());
      }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
      UIManager.getLookAndFeelDefaults().put("Button.showMnemonics", Boolean.TRUE);
      
      setContextMenuShowing(true);
      }

    private void releaseActions(JPopupMenu menu)
      {
      // Elements are captured now, but detaching is deferred to a later event. An item action
      // fired by the click that closes the popup therefore still runs with its listener attached.
      final MenuElement[] elements = menu.getSubElements();
      SwingUtilities.invokeLater(new Runnable()
        {
        public void run()
          {
          releaseActions(elements);
          }
        });
      }
    
    /**
     * Iterate over the menu items to remove the action listener.
     * 
     * @param elements list of menu items
     */
    protected void releaseActions(MenuElement[] elements)
      {
      // A null array ends recursion for this branch.
      if (elements != null)
        {
        for (MenuElement element : elements)
          {
          if (element instanceof JMenuItem)
            {
            Action action = ((JMenuItem)element).getAction();
            if (action instanceof AbstractSwingContextAction<?>)
              {
              AbstractSwingContextAction<?> ca = (AbstractSwingContextAction<?>)action;
              if (ca.getContext() != null)
                {
                ca.getContext().removeListener(ca);
                }
              }
            }
          // Descends into submenus so actions at every depth are released.
          releaseActions(element.getSubElements());
          }
        }
      }
    }
  }
