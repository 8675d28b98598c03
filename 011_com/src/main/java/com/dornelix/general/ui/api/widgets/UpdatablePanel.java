package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel which updates its registered IUpdatables when it is updated.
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
            return updatables.remove(updatable);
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
        action.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Only the ActionPerformed property schedules an update; all other property
                // changes of the action are ignored.
                if ("ActionPerformed".equals(evt.getPropertyName()))
                    updateLater();
            }
        });
    }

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
}
