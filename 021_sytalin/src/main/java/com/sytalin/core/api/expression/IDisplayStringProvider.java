/*
 * Supplies a display string and, as a notifier, tells Listener instances when it changes.
 * ListenerAdapter gives a no-op base to override.
 */
package com.sytalin.core.api.expression;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

public interface IDisplayStringProvider extends INotifier {
    static interface Listener extends IListener {
        void displayStringChanged(IDisplayStringProvider emitter);
    }

    static public class ListenerAdapter implements Listener {
        @Override
        public void displayStringChanged(IDisplayStringProvider emitter) {
        }
    }

    String getDisplayString();
}
