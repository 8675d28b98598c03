/*
 * Keeps one shared registry of cell painters: renderers and editors, each held in a
 * priority-sorted set per component tag, with a dependency-tree set for renderers only. On class
 * initialization it registers editors declared at the editor extension point, then renderers from
 * the renderer point, then creates the contributor objects declared at both points and calls their
 * load method. Each register or unregister call then tells the listeners added through addListener
 * what changed. Lookups map a tag to its set and return the painters in ascending priority order,
 * either as copies or as the registered objects.
 */
package com.sytalin.ui.iapi.spreadsheet.render;

import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.ICellPainter;
import com.sytalin.ui.api.grid.render.ICellRenderer;
import com.sytalin.ui.api.grid.render.QCellContext;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.plugin.IExtensionPointContributor;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.security.AccessController;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class manages renderers registered with extension point:
 * com.sytalin.ui.cellRenderer.
 *
 */
public class CellRendererExtensionManager extends AbstractNotifier
{
  /**
   * Pairs a painter with its priority; the TreeSets holding entries order and deduplicate them
   * through compareTo alone, so equals and hashCode play no part in set membership.
   */
  private static class Entry implements Comparable<Entry>
  {
    ICellPainter<?> target;
    int priority;

    Entry(ICellPainter<?> pTarget, int pPriority)
    {
      target = pTarget;
      priority = pPriority;
    }

    /**
     * Lower priority sorts first. Only the same painter object at the same priority compares as 0.
     * Equal priorities with different painters are ordered by identity hash code, so the TreeSet
     * keeps both instead of dropping one.
     */
    public int compareTo(Entry pEntry)
    {
      if (priority != pEntry.priority)
        return priority < pEntry.priority ? -1 : 1;
      if (target == pEntry.target)
        return 0;
      return System.identityHashCode(target) < System.identityHashCode(pEntry.target) ? -1 : 1;
    }
    
    /**
     * Combines priority with the painter's own hashCode to stay consistent with equals below,
     * which also compares painters with equals rather than by identity as compareTo does.
     */
    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + priority;
      result = prime * result + ((target == null) ? 0 : target.hashCode());
      return result;
    }
    
    @Override
    public boolean equals(Object pObj)
    {
      if (this == pObj)
        return true;
      if (pObj == null)
        return false;
      // Exact class comparison, so an instance of any subclass never equals an Entry.
      if (getClass() != pObj.getClass())
        return false;
      final Entry other = (Entry) pObj;
      if (priority != other.priority)
        return false;
      if (target == null)
      {
        if (other.target != null)
          return false;
      }
      else if (!target.equals(other.target))
        return false;
      return true;
    }
  }

  /**
   * Callbacks are invoked directly inside the register and unregister methods, one call per
   * listener, after the sets have been changed.
   */
  public interface Listener extends IListener
  {
    public void renderersChanged(CellRendererExtensionManager pManager);

    public void editorsChanged(CellRendererExtensionManager pManager);
  }

  private static final Logger sLogger = Logger.getLogger(CellRendererExtensionManager.class.getName());

  /**
   * Extension point ids read during class initialization; elements named contributor under them
   * are handled by loadContributors, all others by load.
   */
  public static final String cRendererExtensionPointId = "com.sytalin.ui.cellRenderer";
  public static final String cEditorExtensionPointId = "com.sytalin.ui.cellEditor";

  /**
   * Indicator that the renderer is meant to improve the body cell rendering
   */
  public static final String cBodyTag = "table-body";

  /**
   * Indicator that the renderer is meant to improve the header cell rendering
   */
  public static final String cHeaderTag = "table-header";

  /**
   * Indicator that the renderer is meant to draw categories.
   */
  public static final String cCategoryTag = "category";

  /**
   * Indicator that the renderer is meant to improve the dependency tree
   * rendering
   */
  public static final String cDependencyTag = "dependency-tree";

  /**
   * Tag for item-descriptor painters; both editors and renderers accept it, unlike cDependencyTag,
   * which only renderers accept.
   */
  public static final String cItemDescriptorTag = "item-descriptor";

  /**
   * One set per tag and kind. A painter object may sit in several sets, and in one set at several
   * priorities, because entries differing in priority never compare as 0.
   */
  private final SortedSet<Entry> bodyEditors = new TreeSet<Entry>();
  private final SortedSet<Entry> bodyRenderers = new TreeSet<Entry>();

  private final SortedSet<Entry> headerEditors = new TreeSet<Entry>();
  private final SortedSet<Entry> headerRenderers = new TreeSet<Entry>();

  private final SortedSet<Entry> itemDescriptorRenderers = new TreeSet<Entry>();
  private final SortedSet<Entry> itemDescriptorEditors = new TreeSet<Entry>();

  private final SortedSet<Entry> categoryEditors = new TreeSet<Entry>();
  private final SortedSet<Entry> categoryRenderers = new TreeSet<Entry>();

  private final SortedSet<Entry> dependencyRenderers = new TreeSet<Entry>();

  /**
   * Static initialization runs in text order, so instance is assigned here before the static block
   * below calls instance(); if that block were moved above this line, instance() would return null
   * and the first call would throw NullPointerException.
   */
  private static final CellRendererExtensionManager instance = new CellRendererExtensionManager();

  public static CellRendererExtensionManager instance()
  {
    return instance;
  }

  static
  {
    // Contributors are loaded last, after every painter declared directly at either extension
    // point has been registered.
    instance().initializeEditors();
    instance().initializeRenderers();
    instance().loadContributors();
  }

  private CellRendererExtensionManager()
  {
  }

  public void addListener(Listener pListener)
  {
    super.addListener(WeakReferenceListener.create(pListener));
  }

  public void removeListener(Listener pListener)
  {
    super.removeListener(WeakReferenceListener.create(pListener));
  }

  /**
   * Files the editor in the set for pComponent; a null or unknown tag, including cDependencyTag,
   * is only logged as a warning, yet listeners are still told that editors changed. Registering
   * the same object again at the same priority leaves the set unchanged, since compareTo returns
   * 0.
   */
  public void registerEditor(ICellEditor<?> pEditor, int pPriority, String pComponent)
  {
    Entry lEntry = new Entry(pEditor, pPriority);

    if (cBodyTag.equals(pComponent))
      bodyEditors.add(lEntry);
    else if (cHeaderTag.equals(pComponent))
      headerEditors.add(lEntry);
    else if (cCategoryTag.equals(pComponent))
      categoryEditors.add(lEntry);
    else if (cItemDescriptorTag.equals(pComponent))
      itemDescriptorEditors.add(lEntry);
    else
      sLogger.log(Level.cWarning, "Unknown component {0}", pComponent);

    for (Listener lListener : getListenerArray(Listener.class))
      lListener.editorsChanged(this);
  }

  /**
   * Removes the editor from every editor set, not only the one it was registered under, and
   * notifies listeners even when nothing matched.
   */
  public void unregisterEditor(ICellEditor<?> pEditor)
  {
    remove(bodyEditors, pEditor);
    remove(headerEditors, pEditor);
    remove(categoryEditors, pEditor);
    remove(itemDescriptorEditors, pEditor);

    for (Listener lListener : getListenerArray(Listener.class))
      lListener.editorsChanged(this);
  }

  /**
   * Same dispatch as registerEditor plus the dependency-tree set: tag "dependency-tree" lands in
   * dependencyRenderers here, whereas registerEditor only logs it.
   */
  public void registerRenderer(ICellRenderer<?> pRenderer, int pPriority, String pComponent)
  {
    Entry lEntry = new Entry(pRenderer, pPriority);

    if (cBodyTag.equals(pComponent))
      bodyRenderers.add(lEntry);
    else if (cHeaderTag.equals(pComponent))
      headerRenderers.add(lEntry);
    else if (cCategoryTag.equals(pComponent))
      categoryRenderers.add(lEntry);
    else if (cDependencyTag.equals(pComponent))
      dependencyRenderers.add(lEntry);
    else if (cItemDescriptorTag.equals(pComponent))
      itemDescriptorRenderers.add(lEntry);
    else
      sLogger.log(Level.cWarning, "Unknown component {0}", pComponent);

    for (Listener lListener : getListenerArray(Listener.class))
      lListener.renderersChanged(this);
  }

  public void unregisterRenderer(ICellRenderer<?> pRenderer)
  {
    remove(bodyRenderers, pRenderer);
    remove(headerRenderers, pRenderer);
    remove(categoryRenderers, pRenderer);
    remove(dependencyRenderers, pRenderer);
    remove(itemDescriptorRenderers, pRenderer);

    for (Listener lListener : getListenerArray(Listener.class))
      lListener.renderersChanged(this);
  }

  /**
   * Matches with ObjectUtilities.equals on the painter alone, ignoring priority, and removes
   * through the iterator so the set is not changed behind its own iteration. It stops at the first
   * match in ascending priority order, so a painter registered in one set at priorities 5 and 10
   * loses only its 5 entry.
   */
  private void remove(SortedSet<Entry> pSet, ICellPainter<?> pPainter)
  {
    for (Iterator<Entry> it = pSet.iterator(); it.hasNext();)
    {
      Entry lEntry = (Entry) it.next();
      if (ObjectUtilities.equals(lEntry.target, pPainter))
      {
        it.remove();
        return;
      }
    }
  }

  private void initializeRenderers()
  {
    load(Extension.getExtensions(cRendererExtensionPointId), false);
  }

  private void initializeEditors()
  {
    load(Extension.getExtensions(cEditorExtensionPointId), true);
  }

  private void loadContributors()
  {
    loadContributors(Extension.getExtensions(cRendererExtensionPointId));
    loadContributors(Extension.getExtensions(cEditorExtensionPointId));
  }

  /**
   * Handles only elements named "contributor": each one's class attribute is turned into an object
   * through Priv.createExecutableExtension under AccessController.doPrivileged and its load method
   * is called. Any exception from creation, the cast or load is reported through
   * SoftException.raise at warning level with the plugin id.
   */
  private void loadContributors(Extension[] pExtensions)
  {
    for (Extension lExtension : pExtensions)
    {
      Extension lExtToCheck = lExtension;
      for (Element lItemConfig : lExtToCheck.getElements())
      {
        if (lItemConfig.getName().equals("contributor"))
        {
          try
          {
            IExtensionPointContributor lContributor = (IExtensionPointContributor) AccessController.doPrivileged(Priv
                .createExecutableExtension(lItemConfig, "class"));
            lContributor.load();
          }
          catch (Exception e)
          {
            SoftException.raise("com.sytalin.ui.iapi.spreadsheet.render.CellRendererExtensionManager",
                Level.cWarning, "Could not load renderer contributor {0}", lExtension.getPluginId(), e);
          }
        }
      } // end for each Element
    } // end for each Extension
  }

  /**
   * Treats every non-contributor element as a painter. For example, priority "20" with component
   * "table-body" and pIsEditor false becomes registerRenderer(painter, 20, "table-body"), landing
   * in bodyRenderers. The object is created before the priority is parsed, so a missing or
   * non-numeric priority makes parseInt throw NumberFormatException after creation; that, or a
   * painter of the wrong type failing a cast, is reported at severe level and the element is not
   * registered.
   */
  private void load(Extension[] pRendererExtensions, boolean pIsEditor)
  {
    for (Extension lExtension : pRendererExtensions)
    {
      for (Element lRenderConfig : lExtension.getElements())
      {
        if (!lRenderConfig.getName().equals("contributor"))
        {
          String lPriorityAttr = lRenderConfig.getAttribute("priority");
          try
          {
            ICellPainter<?> lPainter = (ICellPainter<?>) AccessController.doPrivileged(Priv.createExecutableExtension(
                lRenderConfig, "class"));
            int lPriority = Integer.parseInt(lPriorityAttr);
            String lComponentTag = lRenderConfig.getAttribute("component");
            if (pIsEditor)
              registerEditor((ICellEditor<?>) lPainter, lPriority, lComponentTag);
            else
              registerRenderer((ICellRenderer<?>) lPainter, lPriority, lComponentTag);
          }
          catch (Exception e)
          {
            SoftException.raise("com.sytalin.ui.iapi.spreadsheet.render.CellRendererExtensionManager",
                Level.cSevere, "Skipping {0}", lRenderConfig.getName(), e);
          }
        }
      }
    }
  }

  /**
   * Returns what each painter's copy() produces, whereas getRegisteredRenderers returns the
   * registered objects themselves.
   */
  public <C extends QCellContext> List<ICellRenderer<C>> getRenderers(String pComponent, Class<C> pContext)
  {
    return getRenderers(pComponent, pContext, true);
  }

  public <C extends QCellContext> List<ICellRenderer<C>> getRegisteredRenderers(String pComponent, Class<C> pContext)
  {
    return getRenderers(pComponent, pContext, false);
  }

  /**
   * A null or unknown tag yields Collections.emptyList(), which is immutable, while a known tag
   * yields a list built on this call, so callers must not count on being able to add to the
   * result.
   */
  private <C extends QCellContext> List<ICellRenderer<C>> getRenderers(String pComponent, Class<C> pContext,
      boolean pCopy)
  {
    if (cBodyTag.equals(pComponent))
      return getRenderer(bodyRenderers, pContext, pCopy);
    else if (cHeaderTag.equals(pComponent))
      return getRenderer(headerRenderers, pContext, pCopy);
    else if (cCategoryTag.equals(pComponent))
    {
      return getRenderer(categoryRenderers, pContext, pCopy);
    }
    else if (cDependencyTag.equals(pComponent))
    {
      return getRenderer(dependencyRenderers, pContext, pCopy);
    }
    else if (cItemDescriptorTag.equals(pComponent))
    {
      return getRenderer(itemDescriptorRenderers, pContext, pCopy);
    }
    else
      return Collections.emptyList();
  }

  public <C extends QCellContext> List<ICellEditor<C>> getEditors(String pComponent, Class<C> pContext)
  {
    return getEditors(pComponent, pContext, true);
  }

  public <C extends QCellContext> List<ICellEditor<C>> getRegisteredEditors(String pComponent, Class<C> pContext)
  {
    return getEditors(pComponent, pContext, false);
  }

  /**
   * Same as getRenderers but with no dependency-tree set, so cDependencyTag yields an empty list
   * here.
   */
  private <C extends QCellContext> List<ICellEditor<C>> getEditors(String pComponent, Class<C> pContext,
      boolean pCopy)
  {
    if (cBodyTag.equals(pComponent))
    {
      return getEditor(bodyEditors, pContext, pCopy);
    }
    else if (cHeaderTag.equals(pComponent))
    {
      return getEditor(headerEditors, pContext, pCopy);
    }
    else if (cCategoryTag.equals(pComponent))
    {
      return getEditor(categoryEditors, pContext, pCopy);
    }
    else if (cItemDescriptorTag.equals(pComponent))
    {
      return getEditor(itemDescriptorEditors, pContext, pCopy);
    }
    else
      return Collections.emptyList();
  }

  /**
   * Walks the set in ascending priority order: entries at 5, 10 and 10 give the 5 painter at index
   * 0, then the two 10 painters in identity-hash order. The cast to ICellRenderer<C> is unchecked
   * and does not verify the painter's context type.
   */
  @SuppressWarnings("unchecked")
  private <C extends QCellContext> List<ICellRenderer<C>> getRenderer(SortedSet<Entry> pSet, Class<C> pType,
      boolean pCopy)
  {
    List<ICellRenderer<C>> lList = CollectionUtilities.createArrayList(pSet.size());
    for (Iterator<Entry> i = pSet.iterator(); i.hasNext();)
    {
      ICellPainter<?> lPainter = i.next().target;
      lList.add((ICellRenderer<C>) (pCopy ? lPainter.copy() : lPainter));
    }
    return lList;
  }

  /**
   * Mirrors getRenderer for editors, with the same ordering and the same unchecked cast to
   * ICellEditor<C>.
   */
  @SuppressWarnings("unchecked")
  private <C extends QCellContext> List<ICellEditor<C>> getEditor(SortedSet<Entry> pSet, Class<C> pType,
      boolean pCopy)
  {
    List<ICellEditor<C>> lList = CollectionUtilities.createArrayList(pSet.size());
    for (Iterator<Entry> i = pSet.iterator(); i.hasNext();)
    {
      ICellPainter<?> lTarget = i.next().target;
      lList.add((ICellEditor<C>) (pCopy ? lTarget.copy() : lTarget));
    }
    return lList;
  }

  /**
   * Empty bodies for both callbacks, so a subclass overrides only the one it needs.
   */
  public static class ListenerAdapter implements Listener
  {

    public void editorsChanged(CellRendererExtensionManager pManager)
    {
    }

    public void renderersChanged(CellRendererExtensionManager pManager)
    {
    }
  }
}
