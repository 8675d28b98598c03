package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.api.XDocumentApplicationUI;

import java.awt.Rectangle;

/**
 * Internal extension of {@link XDocumentApplicationUI} that adds inspector
 * notifications and access to application state used internally.
 */
public interface XInternalDocumentApplicationUI extends XDocumentApplicationUI {

    /**
     * An interface for listening to Document Application UI events.
     * Extends {@link XDocumentApplicationUI.Listener}.
     */
    public interface Listener extends XDocumentApplicationUI.Listener {

        /**
         * Notification that the inspectors are being displayed for the given
         * document application UI.
         * 
         * @param sender
         *            The document application UI that is sending this message.
         */
        void uiApplicationShowInspectors(XDocumentApplicationUI sender);

        /**
         * Notification that the inspectors are being hidden for the given
         * document application UI.
         * 
         * @param sender
         *            The document application UI that is sending this message.
         */
        void uiApplicationHideInspectors(XDocumentApplicationUI sender);
    }

    /**
     * An adapter for receiving document application UI events with empty
     * implementations. You may wish to extend this adapter rather than
     * implement {@link Listener} directly. Extends
     * {@link XDocumentApplicationUI.ListenerAdapter}.
     */
    public class ListenerAdapter extends XDocumentApplicationUI.ListenerAdapter
        implements XInternalDocumentApplicationUI.Listener {

        /**
         * @see XInternalDocumentApplicationUI.Listener#uiApplicationShowInspectors(XDocumentApplicationUI)
         */
        public void uiApplicationShowInspectors(
            XDocumentApplicationUI aDocAppUI) {
        }

        /**
         * @see XInternalDocumentApplicationUI.Listener#uiApplicationHideInspectors(XDocumentApplicationUI)
         */
        public void uiApplicationHideInspectors(
            XDocumentApplicationUI aDocAppUI) {
        }
    }

    /**
     * @return An integer indicating the state of the document application.
     */
    int getApplicationStatus();

    /**
     * Sets whether the application UI is silent.
     * 
     * @param silent
     *            Whether or not to be silent.
     */
    void setSilent(boolean silent);

    /**
     * @return Whether or not to be silent.
     */
    boolean isSilent();

    /**
     * @return A bounds object that contains the bounds for a new document
     *         frame.
     */
    Rectangle nextNewDocumentBounds();

    /**
     * @return The saved document menu bar context name.
     */
    String getDocumentMenuBarContextName();

    /**
     * Sets the document menu bar context name.
     * 
     * @param packageName
     *            The name of the package to use for the menu bar context.
     */
    void setDocumentMenuBarContextName(String packageName);

    /**
     * Notifies the application UI that an exception has occurred.
     * 
     * @param aThrowable
     *            Typically an exception, but may just be a throwable.
     * @param bOnExit
     *            Whether the exception is being handled on exit.
     * @return The result of the application's handling.
     */
    boolean handleException(Throwable aThrowable, boolean bOnExit);
}
