package com.sytalin.ui.api.grid.render;

import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.QCellContext;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Manages the registration of {@link ICellEditor}s used by the model grid.
 * <p/>
 * This looks a little odd, but it is to facilitate allowing extension points to register a cell editor that is a
 * singleton, but the grid still needs the ability of having multiple copies of an editor used simultaneously (e.g.
 * rendering a table at the same time with different sizes).  Rather than having extension points handle the scenario
 * of another view having the grid request its editor, we simply make requesting the cell editor generate a new copy.
 */
@SuppressWarnings("rawtypes")
public class CellEditorExtensionManager extends AbstractNotifier
{
    public interface Listener extends IListener
    {
        void editorsChanged(CellEditorExtensionManager manager);
    }

    public static enum EditorType
    {
        BODY, HEADER, CATEGORY, ITEM_DESCRIPTOR;
    }

    private static final Logger logger = StaticLoggerFactory.getLogger(CellEditorExtensionManager.class);
    private static final CellEditorExtensionManager INSTANCE = new CellEditorExtensionManager();
    /**
     * One sorted set per EditorType, looked up by ordinal; the list is unmodifiable but each set
     * changes as editors register.
     */
    private final List<SortedSet<Entry>> editors;

    /**
     * The extension point of the editors: elements with class, priority and component (the
     * component tags of CellRendererExtensionManager.RendererType).
     */
    public static final String cEditorExtensionPointId = "com.sytalin.ui.cellEditor";

    public static CellEditorExtensionManager instance()
    {
        return INSTANCE;
    }

    private CellEditorExtensionManager()
    {
        // Built from EditorType.values(), so index i always holds the set for the constant with
        // ordinal i.
        this.editors = Collections.unmodifiableList(Arrays.stream(EditorType.values())
                                                          .<SortedSet<Entry>>map(__ -> new TreeSet<>())
                                                          .collect(Collectors.toList()));
        load();
    }

    /**
     * Registers the editors of the extension point. A bad element is logged and skipped.
     */
    private void load()
    {
        for (Extension extension : Extension.getExtensions(cEditorExtensionPointId))
        {
            for (Element element : extension.getElements())
            {
                try
                {
                    CellRendererExtensionManager.RendererType component =
                        CellRendererExtensionManager.RendererType.forTag(element.getAttribute("component"));
                    EditorType type = component == null ? null : EditorType.valueOf(component.name());
                    int priority = Integer.parseInt(element.getAttribute("priority"));
                    ICellEditor<?> editor = (ICellEditor<?>)AccessController.doPrivileged(Priv.createExecutableExtension(element, "class"));
                    registerEditor(editor, priority, type);
                }
                catch (Exception e)
                {
                    logger.warn("Skipping cell editor " + element.getAttribute("class") + " of " + extension.getPluginId(), e);
                }
            }
        }
    }

    public void addListener(Listener listener)
    {
        super.addListener(WeakReferenceListener.create(listener));
    }

    public void removeListener(Listener listener)
    {
        super.removeListener(WeakReferenceListener.create(listener));
    }

    @Override
    protected int getListenerWarningThreshold()
    {
        return 0;  // no warning
    }

    /**
     * Orders by ascending priority. Only the same editor instance at the same priority compares
     * equal, so the set drops such a repeat; the same editor at another priority gets a second
     * entry.
     */
    private static class Entry implements Comparable<Entry>
    {
        ICellEditor<?> target;
        int priority;

        Entry(ICellEditor<?> target, int priority)
        {
            this.target = target;
            this.priority = priority;
        }

        @Override
        public int compareTo(Entry o)
        {
            // Identity is used here while equals and hashCode use equals(); the TreeSet consults
            // only compareTo.
            if (this.priority == o.priority && this.target == o.target)
            {
                return 0;
            }
            if (this.priority < o.priority)
            {
                return -1;
            }
            return 1;
        }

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
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            Entry other = (Entry)obj;
            if (priority != other.priority)
            {
                return false;
            }
            if (target == null)
            {
                if (other.target != null)
                {
                    return false;
                }
            } else if (!target.equals(other.target))
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Registers cell editor for use within the grid.  Note re-registering a cell editor will be interpreted as a new
     * instance. Calling {@link #getEditors(EditorType)} after this call will return a copy of the {@link ICellEditor}
     * that was passed in.
     */
    public void registerEditor(ICellEditor<?> editor, int priority, EditorType type)
    {
        // The set is updated before listeners run, so editorsChanged sees the new editor;
        // listeners are notified even when the add changed nothing.
        SortedSet<Entry> set = this.editors.get(type.ordinal());
        if (set.stream().noneMatch(e -> e.priority == priority && e.target == editor))
        {
            set.add(new Entry(editor, priority));
        }
        for (Listener listener: super.getListenerArray(Listener.class))
        {
            listener.editorsChanged(this);
        }
        logger.debug("Cell Editor registered: " + editor.toString() + " at priority " + priority + " as type " + type);
    }

    public void unregisterEditor(ICellEditor<?> editor)
    {
        // Removes at most one entry per type, the lowest-priority match; listeners are notified
        // even if nothing matched.
        this.editors.stream().forEach(set -> remove(set, editor));
        for (Listener listener: super.getListenerArray(Listener.class))
        {
            listener.editorsChanged(this);
        }
        logger.debug("Cell Editor unregistered: " + editor.toString());
    }

    private void remove(SortedSet<Entry> sorted, ICellEditor<?> editor)
    {
        Iterator<Entry> iterator = sorted.iterator();
        while (iterator.hasNext())
        {
            // Matches by equals, unlike the identity check in compareTo.
            if (Objects.equals(iterator.next().target, editor))
            {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Returns a <b>copy</b> of the registered cell editors.
     */
    public <C extends QCellContext> List<ICellEditor<C>> getEditors(EditorType type)
    {
        return getEditors(type, true);
    }

    /**
     * Returns the registered cell editors from within the manager.  This is not intended for consumption by the
     * standard grid, as this code does not know if this editor is already in use elsewhere from the last consumer of
     * this method.  This is only meant for modifying editors at runtime (such as theming).
     */
    public <C extends QCellContext> List<ICellEditor<C>> getRegisteredEditors(EditorType type)
    {
        return getEditors(type, false);
    }

    private <C extends QCellContext> List<ICellEditor<C>> getEditors(EditorType type, boolean asCopy)
    {
        // Editors come back in ascending priority order; with asCopy each call produces fresh
        // copies, otherwise the registered instances themselves.
        return this.editors.get(type.ordinal()).stream()
                           .map(e -> e.target)
                           .<ICellEditor<C>>map(e -> (ICellEditor<C>)(asCopy ? e.copy() : e))
                           .collect(Collectors.toList());
    }
}
