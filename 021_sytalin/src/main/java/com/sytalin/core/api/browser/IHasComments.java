/*
 * Exposes a styled comments document with an edit check and a setter, and as a notifier can tell
 * listeners when the comments change.
 */
package com.sytalin.core.api.browser;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

import javax.swing.text.StyledDocument;

public interface IHasComments extends INotifier {
    static interface Listener extends IListener {
        /**
         * Receives the object whose comments changed.
         */
        void commentsChanged(IHasComments event);
    }

	StyledDocument getComments();
	boolean canEditComments();
	void setComments(StyledDocument comments);
}
