package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel which updates its registered IUpdatables when it is updated. The widgets, nested panels,
 * updatables and updatable button actions added to it, at any depth of plain containers, are
 * registered as they are added.
 */
public class UpdatablePanel extends JPanel implements IUpdatable
{
    /** Set of IUpdatables registered with this panel. */
    protected HashSet<IUpdatable>
            updatables = null;

    /** Default. */
    public UpdatablePanel() { }

    /** Pass through to JPanel with minimal changes. */
    public UpdatablePanel(boolean isDoubleBuffered) { super(isDoubleBuffered); }

    /** Pass through to JPanel with minimal changes. */
    public UpdatablePanel(LayoutManager layout, boolean isDoubleBuffered) { super(layout, isDoubleBuffered); }

    /** Pass through to JPanel with minimal changes. */
    public UpdatablePanel(LayoutManager layout) { super(layout); }

    /**
     * Add new IUpdatable if not already present.  Null is ignored.
     */
    public boolean addUpdatable(IUpdatable updatable)
    {
        if (updatable == null) return false;
        // The set is created on first add, so a panel with no updatables never allocates one and
        // every reader must check for null.
        if (updatables == null)
            updatables = new HashSet<IUpdatable>();
        // HashSet.add returns false for a duplicate; wire relies on this so an action gets only
        // one listener.
        return updatables.add(updatable);
    }

    /**
     * Remove object if present.
     */
    public boolean removeUpdatable(IUpdatable updatable)
    {
        if (updatables != null)
        {
            boolean removed = updatables.remove(updatable);
            if (removed && updatable instanceof Action)
                ((Action) updatable).removePropertyChangeListener(actionListener);
            return removed;
        }
        return false;
    }

    /**
     * Add the action and listen for updates.
     */
    public void addAction(AbstractInspectorAction<?> action)
    {
        // Goes through wire so the action is both updated with the panel and listened to for
        // ActionPerformed.
        wire(action);
    }

    /**
     * Schedule an update of this panel whenever the action has been performed.
     */
    private void listen(final Action action)
    {
        action.addPropertyChangeListener(actionListener);
    }

    /** The single listener this panel adds to each wired action. */
    private final PropertyChangeListener actionListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only the ActionPerformed property schedules an update; all other property
            // changes of the action are ignored.
            if ("ActionPerformed".equals(evt.getPropertyName()))
                updateLater();
        }
    };

    /**
     * A generating method to add an updatable while preserving type.  Useful in
     * constructors.
     */
    public  <T extends IUpdatable> T wire(T updatable)
    {
        // Listening only when the add succeeded keeps a re-wired action from getting a second
        // listener and scheduling duplicate updates.
        if (addUpdatable(updatable) && updatable instanceof Action)
            listen((Action) updatable);
        return updatable;
    }

    /** True if inside update method. */
    private boolean updating = false;

    public void update()
    {
        // The updating flag blocks re-entry, so an updatable that calls back into this panel's
        // update during the loop is ignored instead of recursing.
        if (updatables != null && !updating)
        {
            updating = true;
            try
            {
                for (IUpdatable updatable: updatables)
                    updatable.update();
            }
            finally
            {
                // Cleared in finally so an exception from one updatable does not leave the panel
                // permanently unable to update.
                updating = false;
            }

        }
    }

    protected void updateLater()
    {
        // Queued on the Swing event thread, so the update runs after the current property change
        // handling has finished.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() { UpdatablePanel.this.update(); }
        });
    }

    /** Add {@link IUpdatable}s in the passed component.
     * @param comp
     */
    protected void addImpl(Component comp, Object constraints, int index)
    {
        // The component is added first, so it is already in the panel when its updatables are
        // registered.
        super.addImpl(comp, constraints, index);
        addUpdatablesFrom(comp);
    }

    /** Remove {@link IUpdatable}s in the component at the passed index.
     * @param index
     */
    public void remove(int index)
    {
        // The component is fetched before removal, because afterwards the index no longer refers to
        // it.
        Component comp = getComponent(index);
        removeUpdatablesFrom(comp);
        super.remove(index);
    }

    /** Remove {@link IUpdatable}s in all components of this panel
     * and also remove *all* components.
     */
    public void removeAll()
    {
        // Takes a snapshot of the children before super.removeAll empties the panel.
        Component comps[] = getComponents();
        for (Component comp : comps)
        {
            removeUpdatablesFrom(comp);
        }
        super.removeAll();
    }

    /** Add Updatables from the passed component, which may recursively
     * searched for nested updatables.
     * @param comp
     */
    private void addUpdatablesFrom(Component comp)
    {
        // The checks are exclusive and run in order. An IWidget or UpdatablePanel matches first, so
        // its children are never searched here.
        if (comp instanceof IWidget)
        {
            IWidget<?> widget = (IWidget)comp;
            AbstractInspectorAction<?> action = widget.getInspectorAction();
            addUpdatable(action);

            // Register this panel as the updatable of the widget's action.
            if (action instanceof AbstractWidgetAction)
            {
                ((AbstractWidgetAction)action).setUpdatable(this);
            }
        }
        else if (comp instanceof UpdatablePanel)
        {
            ((UpdatablePanel)comp).addUpdatable(this);
            // Links the nested panel and this panel to each other in both directions;
            // removeUpdatablesFrom undoes both links.
            this.addUpdatable((UpdatablePanel)comp);
        }
        else if (comp instanceof IUpdatable)
        {
            addUpdatable((IUpdatable)comp);
        }
        else if (comp instanceof AbstractButton)
        {
            // Only the button's action is registered, and only when it is an IUpdatable; the button
            // itself is not.
            if((((AbstractButton)comp).getAction()) instanceof IUpdatable)
            {
                addUpdatable((IUpdatable)((AbstractButton)comp).getAction());
            }
        }
        else if (comp instanceof Container)
        {
            // Plain containers are searched recursively, so updatables at any depth are found.
            Component nested[] = ((Container)comp).getComponents();
            for (Component c : nested)
            {
                addUpdatablesFrom(c);
            }
        }
    }

    /** Remove updatables from passed component, which may be searched
     * recursively.
     * */
    private void removeUpdatablesFrom(Component comp)
    {
        // Mirrors addUpdatablesFrom branch for branch. Both must change together, or registrations
        // made on add will outlive removal.
        if (comp instanceof IWidget)
        {
            IWidget<?> widget = (IWidget)comp;
            AbstractInspectorAction<?> action = widget.getInspectorAction();
            removeUpdatable(action);

            // Detach this panel from the widget's action.
            if (action instanceof AbstractWidgetAction)
            {
                ((AbstractWidgetAction)action).setUpdatable(null);
            }
        }
        else if (comp instanceof UpdatablePanel)
        {
            ((UpdatablePanel)comp).removeUpdatable(this);
            this.removeUpdatable((UpdatablePanel)comp);
        }
        else if (comp instanceof IUpdatable)
        {
            removeUpdatable((IUpdatable)comp);
        }
        else if (comp instanceof AbstractButton)
        {
            if((((AbstractButton)comp).getAction()) instanceof IUpdatable)
            {
                removeUpdatable((IUpdatable)((AbstractButton)comp).getAction());
            }
        }
        else if (comp instanceof Container)
        {
            Component nested[] = ((Container)comp).getComponents();
            for (Component c : nested)
            {
                removeUpdatablesFrom(c);
            }
        }
    }
}
