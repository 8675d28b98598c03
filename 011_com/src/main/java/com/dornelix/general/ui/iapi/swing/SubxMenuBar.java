package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Simple extension of JMenuBar that supports adding components based on
 * a simple path based structure.<p>
 *
 * A path is a series of String menu names separated by a "/", whose first
 * element is the name of this menu bar.  ie)
 *
 * /window<br/>
 * /window/file<br/>
 * /window/file/close<br/>
 * /window/view/source<br/>
 */
public class SubxMenuBar extends JMenuBar
{
  public SubxMenuBar()
  {
    this("window");
  }

  public SubxMenuBar(String rootName)
  {
    setName(rootName);
    setBorder(new DirectionalBorder(0, 1, 0, 1));
  }

  /**
   * Parse each path ... start at 1 at all time
   *
   * @param path
   * @return the path elements
   * @exception RuntimeException if path isn't parsable.
   */
  private String[] parsePath(String path)
  {
    ArrayList<String> pathList = StringUtilities.parse(path, "/");

    String[] pathElements = pathList.toArray(new String[pathList.size()]);

    // An empty path or a first element other than this bar's name (ignoring case) throws.
    if(pathElements.length==0 || !pathElements[0].equalsIgnoreCase(getName()))
      throw new RuntimeException(Printf.format(Messages.getString("SubxMenuBar0"), new Object[]{path})); //$NON-NLS-1$

    return pathElements;
  }

  /**
   * Insert the menu component into the main menu bar hierarchy
   * associated with this object.
   *
   * @param menuComponent to insert into the main menu bar
   * @param path a path into the menu hierarchy. "/window/File/Close" For example
   */
  public void addMenuComponent(Component menuComponent, String path, String position)
  {
    String pathElements[] = parsePath(path);

    // Element 0 is the bar itself, so matching starts at element 1.
    int pathIndex = 1;
    int count = this.getMenuCount();
    // A path naming only the bar adds the component directly to the bar.
    if(pathIndex>=pathElements.length)
    {
      addComponentAtPostion(this, menuComponent, position, count);
    }
    else
    {
      // get top level menu first ...
      boolean found = false;
      JMenu menu = null;
      // The first top-level menu whose name matches, ignoring case, wins. Components that are not
      // JMenus come back null from getMenu and are skipped.
      for(int i=0; i<count && !found; i++)
      {
        menu = getMenu(i);
        if(menu!=null)
        {
          if(pathElements[pathIndex].equalsIgnoreCase(menu.getName()))
          {
            found = true;
          }
        }
      }

      // Missing menus are never created; an unknown name throws.
      if(!found)
        throw new RuntimeException(Printf.format(Messages.getString("SubxMenuBar1"), new Object[]{pathElements[pathIndex]})); //$NON-NLS-1$

      // otherwise add component for more complex path ie) File/Foo/Bar
      pathIndex++;
      // A two-element path appends into the matched top-level menu.
      if(pathIndex==pathElements.length)
      {
        addComponentAtPosition(menu, menuComponent, position, menu.getMenuComponentCount());
      }
      else
      {
        addComponentForPath(menu, menuComponent, pathElements, pathIndex, position);
      }
    }
  }

  /**
   * position is either "after Name" / "before Name", relative to a sibling menu, or an index. An
   * unknown sibling, an unparseable index or an out-of-range index falls back to defaultPos.
   */
  protected void addComponentAtPostion(SubxMenuBar bar, Component menuComponent, String position, int defaultPos)
  {
    int index = defaultPos;

    if(position!=null && position.length()>0)
    {
      if(position.startsWith("after")||position.startsWith("before"))
      {
        boolean after = position.startsWith("after");
        // The text after the first space is the sibling name, so "after File" gives "File". The
        // prefix test also accepts forms such as "afterFile".
        String otherItem = position.substring(position.indexOf(' ')+1);

        int end = bar.getComponentCount();
        for(int i=0; i<end; i++)
        {
          JMenu menu = bar.getMenu(i);
          if(menu!=null && otherItem.equalsIgnoreCase(menu.getName()))
          {
            // Example: a sibling at index 2 gives 3 for after and 2 for before.
            index = after?i+1:i;
            break;
          }
        }
      }
      else
      {
        // Otherwise lets try and parse the position number...
        try
        {
          index = Integer.parseInt(position);
        }
        catch(NumberFormatException e)
        {
          index = defaultPos;
        }

        // if we are too small or large
        if(index<0 || index>bar.getMenuCount())
          index = defaultPos;
      }
    }

    bar.add(menuComponent, index);
  }

  protected void addComponentForPath(JMenu parentMenu, Component menuComponent, String pathElements[], int pathIndex, String position)
  {
    int count = parentMenu.getMenuComponentCount();

    Component comp = null;
    JMenuItem menuItem = null;
    boolean found = false;

    if(pathIndex>= pathElements.length)
    {
      addComponentAtPosition(parentMenu, menuComponent, position, count);
    }
    else
    {
      // otherwise .. find the named menu at this level
      for(int index = 0; index<count && !found; index++)
      {
        comp = parentMenu.getMenuComponent(index);
        if(comp instanceof JMenuItem)
        {
          menuItem = (JMenuItem)comp;
          if(pathElements[pathIndex].equalsIgnoreCase(menuItem.getName()))
          {
            found = true;
          }
        }
      }

      if(!found)
        throw new RuntimeException(Printf.format(Messages.getString("SubxMenuBar1"), new Object[]{pathElements[pathIndex]})); //$NON-NLS-1$

      pathIndex++;

      // An intermediate element must name a submenu; a plain item throws.
      if(!(menuItem instanceof JMenu))
        throw new RuntimeException(Messages.getString("SubxMenuBar5")); //$NON-NLS-1$

      addComponentForPath((JMenu)menuItem, menuComponent, pathElements, pathIndex, position);
    }
  }

  /**
   * Same position rules as the bar version, but over menu components. Components that are not
   * JMenuItems are skipped when looking up the sibling but still count toward the index.
   */
  private void addComponentAtPosition(JMenu parentMenu, Component menuComponent, String position, int defaultPos)
  {
    int index = defaultPos;

    if(position!=null && position.length()>0)
    {
      if(position.startsWith("after")||position.startsWith("before"))
      {
        boolean after = position.startsWith("after");
        String otherItem = position.substring(position.indexOf(' ')+1);

        for(int i=0; i<parentMenu.getMenuComponentCount(); i++)
        {
          Component comp = parentMenu.getMenuComponent(i);
          if(comp instanceof JMenuItem)
          {
            JMenuItem menu = (JMenuItem)comp;
            if(otherItem.equalsIgnoreCase(menu.getName()))
            {
              index = after?i+1:i;
              break;
            }
          }
        }
      }
      else
      {
        // Otherwise lets try and parse the position number...
        try
        {
          index = Integer.parseInt(position);
        }
        catch(NumberFormatException e)
        {
          index = defaultPos;
        }

        // if we are too small or large
        if(index<0 || index>parentMenu.getMenuComponentCount())
          index = defaultPos;
      }
    }

    parentMenu.add(menuComponent, index);
  }


  /**
   * Get the menu at a path
   *
   * @param path
   * @return the JMenu at a path, or null if non-existent
   */
  public JComponent getMenuFromPath(String path)
  {
    return getMenuFromPath(path, false);
  }

  /**
   * Returns the menu at the specified path.
   * @param path the path of the menu to get
   * @param includeItems
   * @return the JMenu or JComponent for the menu at the specified path, or null for invalid path
   */
  public JComponent getMenuFromPath(String path, boolean includeItems)
  {
    // Starts at the bar, so a path naming only the bar returns the bar itself.
    JComponent component = this;
    try
    {
      String pathElements[] = parsePath(path);

      JComponent m = null;
      // start at index 1
      for(int pathIndex = 1; pathIndex<pathElements.length; pathIndex++)
      {
        m = getMenuFromComponent(component, pathElements[pathIndex], includeItems);
        if (m == null)
          return null;
        else
          component = m;
      }
    }
    catch(RuntimeException e)
    {
      // Any RuntimeException, including a bad root from parsePath, is logged as a warning and
      // yields null.
      Logger.getLogger("com.dornelix.general.ui.SubxMenuBar").log(Level.cWarning,Messages.getString("SubxMenuBar6"), path, e); //$NON-NLS-1$
      return null;
    }

    return component;
  }

  /**
   * Returns the menu or {@link JComponent} from the given {@link JComponent} with the given name.
   * @param parent - parent to search for named item
   * @param name - name of menu/menu item to get
   * @param includeItems - whether to match on non Jmenu components
   * @return the menu or component
   */
  public JComponent getMenuFromComponent(JComponent parent, String name, boolean includeItems)
  {
    // At bar level only JMenus match, and includeItems has no effect.
    if(parent instanceof SubxMenuBar)
    {
      JMenu m = null;
      for(int i = 0; i<((SubxMenuBar)parent).getComponentCount(); i++)
      {
        m = ((SubxMenuBar)parent).getMenu(i);
        if(m!=null && name.equalsIgnoreCase(m.getName()))
        {
          return m;
        }
      }
    }
    else if(parent instanceof JMenu)
    {
      Component comp = null;

      for(int i = 0; i<((JMenu)parent).getMenuComponentCount(); i++)
      {
        comp = ((JMenu)parent).getMenuComponent(i);
        // Submenus always match; other JComponents match only when includeItems is set.
        if(comp instanceof JMenu)
        {
          if(name.equalsIgnoreCase(((JMenuItem)comp).getName()))
          {
            return (JMenu)comp;
          }
        }
        else if (comp instanceof JComponent)
        {
          if (includeItems && name.equalsIgnoreCase(((JComponent) comp).getName()))
          {
            return (JComponent) comp;
          }
        }

      }
    }
    return null;
  }


  /**
   * Gets the {@link JComponent} at the given path and remove it from its container.
   * @param path - path to get the {@link JComponent} from
   */
  public void removeMenuFromPath(String path)
  {
    // includeItems is true so plain items can be removed too. A path naming only the bar resolves
    // to the bar, which is then removed from its own container.
    JComponent comp = getMenuFromPath(path, true);
    if(comp!=null)
    {
      // The inspector action is torn down before the component leaves its container.
      IWidget<?> widget = IWidget.Utilities.getAsWidget(comp);
      if(widget!=null)
      {
        AbstractInspectorAction<?> action = widget.getInspectorAction();
        if(action!=null)
          action.teardown();
      }

      comp.getParent().remove(comp);
    }
  }
}
