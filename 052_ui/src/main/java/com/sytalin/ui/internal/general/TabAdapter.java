/*
 * Lets a drag that rests on a tab select that tab after a short delay. adapt builds one
 * DragAdapter per tab and keeps it in a weak map. The adapter starts a one-shot Swing timer on
 * drag enter and stops it on exit or drop. If the timer fires while the tab still exists, it
 * selects the tab. The adapter accepts no drop action itself.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Timer;

import net.infonode.tabbedpanel.Tab;

public class TabAdapter implements IAdapter {

    /**
     * Holds one adapter per tab, so repeated lookups start and stop the same timer rather than a
     * fresh one. An adapter holds its tab weakly, so a closed tab and its entry can be collected.
     */
    private Map<Tab, DragAdapter> map = new WeakHashMap<Tab, DragAdapter>();
    
    /**
     * Only a Tab asked for as IDropTarget gets an answer; any other object or requested type
     * yields null. The unchecked cast holds because clazz is IDropTarget.class in that branch.
     */
    @SuppressWarnings("unchecked")
    public <T> T adapt(Object obj, Class<T> clazz) {
        if (obj instanceof Tab && clazz == IDropTarget.class) {
            Tab tab = (Tab) obj;
            IDropTarget adapter = map.get(tab);
            
            // The first lookup for a tab creates and stores its adapter, so later drags over the
            // same tab reuse its timer.
            if (adapter == null) {
                adapter = new DragAdapter(tab);
                map.put(tab, (DragAdapter)adapter);
            }
            
            return (T) adapter;
        }
        
        return null;
    }

    public Set<Class<?>> getAllInterfaces(Object obj) {
        if (obj instanceof Tab)
            return CollectionUtilities.singleton((Class<?>) IDropTarget.class);
        else
            return Collections.emptySet();
    }

    static class DragAdapter implements IDropTarget {
        WeakReference<Tab> tab;
        Timer timer;
        
        DragAdapter(Tab tab) {
            this.tab = new WeakReference<Tab>(tab);
            
            // A drag must stay on the tab for 250 ms before the tab is selected; leaving sooner
            // stops the timer. The tab is re-read from the weak reference because it may already
            // be collected when the timer fires.
            timer = new Timer(250, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    Tab tab = DragAdapter.this.tab.get();
                    if (tab != null)
                        tab.setSelected(true);
                }});
            
            // One-shot, so a single drag entry selects the tab at most once rather than every 250
            // ms.
            timer.setRepeats(false);
        }

        public DropAction dragEnter(Transferable data, Component sourceComponent, Point location, DropAction action) {
            timer.start();
            // dragEnter and dragOver both return None, so the tab only reacts to hovering and
            // offers no drop action.
            return DropAction.None;
        }

        public void dragExit(Component sourceComponent) {
            timer.stop();
        }

        public DropAction dragOver(Transferable data, Component sourceComponent, Point location, DropAction action) {
            return DropAction.None;
        }

        /**
         * Stopping here keeps a drop made within the delay from selecting the tab afterwards;
         * false reports the drop as not handled.
         */
        public boolean drop(Transferable data, Component sourceComponent, Point location, DropAction action) {
            timer.stop();
            return false;
        }

        public boolean dropActionChanged(Transferable data, Component sourceComponent, Point location, DropAction newAction) {
            return false;
        }
    }
}
