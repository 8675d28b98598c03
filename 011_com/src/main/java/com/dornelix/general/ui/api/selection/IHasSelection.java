/*
 * Protocol for objects that expose a current selection and tell listeners before and after it
 * changes. ListenerAdapter gives both callbacks empty bodies, so a subclass overrides only the one
 * it needs.
 */
package com.dornelix.general.ui.api.selection;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

public interface IHasSelection extends INotifier {
    public interface Listener extends IListener {
        public void selectionWillChange(IHasSelection sender, ISelection selection);
        public void selectionDidChange(IHasSelection sender, ISelection selection);
    }
    public static class ListenerAdapter implements Listener {
        public void selectionDidChange(IHasSelection sender, ISelection selection) {}
        public void selectionWillChange(IHasSelection sender, ISelection selection) {}
    }

    public ISelection getSelection();
}
