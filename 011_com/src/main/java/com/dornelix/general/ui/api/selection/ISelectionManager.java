/*
 * Adds a setter to the selection protocol. SimpleSelectionManager starts with an Empty selection
 * bound to itself, so calling makeCurrent on that Empty makes this manager current again. It
 * notifies listeners around each change.
 */
package com.dornelix.general.ui.api.selection;

import com.dornelix.general.core.api.notification.AbstractNotifier;

public interface ISelectionManager extends IHasSelection {
    public void setCurrentSelection(ISelection selection);
    
    public static final class SimpleSelectionManager extends AbstractNotifier implements ISelectionManager {
        ISelection selection;

        public SimpleSelectionManager() {
            this.selection = new ISelection.Empty(this);
        }

        /**
         * Listeners get the old selection in selectionWillChange and the new one in
         * selectionDidChange. A null or repeated selection is stored and announced without any
         * check.
         */
        public void setCurrentSelection(ISelection updatedSelection) {
            for (IHasSelection.Listener listener : this.getListenerArray(IHasSelection.Listener.class)) {
                listener.selectionWillChange(this, selection);
            }
            this.selection = updatedSelection;
            for (IHasSelection.Listener listener : this.getListenerArray(IHasSelection.Listener.class)) {
                listener.selectionDidChange(this, selection);
            }
        }

        public ISelection getSelection() {
            return this.selection;
        }
    }

}
