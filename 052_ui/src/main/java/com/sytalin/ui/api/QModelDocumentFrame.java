package com.sytalin.ui.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QModel;
import com.sytalin.ui.api.browser.QModelBrowser;
import com.sytalin.ui.api.view.QTabView;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Frame for one model document. It holds the tab views, toolbars, menus, tool panes, the model
 * browser, print preview, saved perspectives and the login session.
 */
public interface QModelDocumentFrame extends XDocumentFrame, com.dornelix.general.ui.api.actions.context.ISessionProvider
{
    /**
     * Toolbar identifiers. The NON-NLS marks keep them out of translation, so their values must
     * stay the same in every locale.
     */
    public static final String cStandardToolbar = "standard";   // NON-NLS
    public static final String cFormatToolbar = "format";       // NON-NLS

    QTabView getCurrentView();

    /**
     * createIfNecessary decides whether a tab UI is built for the view when it has none yet.
     */
    QTabView findUIForView(QDocumentView view, boolean createIfNecessary);

    /**
     * Shows or hides the frame.
     */
    void setVisible(boolean visible);

    QModel getModel();

    QModelDocument getModelDocument();

    QApplicationUI getApplication();

    QModelBrowser getModelBrowser();

    boolean canPrintPreview();

    void showPrintPreview();

    boolean isInPrintPreview();

    void closePrintPreview();

    void forceContextChanged();

    void setToolbarCalculatorVisible(boolean visible);

    boolean isToolbarCalculatorVisible();

    void setModelToolbarVisible(boolean visible);

    void setFormatToolbarVisible(boolean visible);

    boolean isModelToolbarVisible();

    boolean isFormatToolbarVisible();


    void setModelBrowserOpen(boolean open);

    boolean isModelBrowserOpen();

    boolean isMaximized();

    void setIsMaximized(boolean maximized);

    /**
     * Show or hide the tool pane of the given name.
     * @return the tool pane, or null when it was not made
     */
    com.sytalin.ui.api.view.IToolPane setToolPaneShowing(boolean showing, String toolpaneName);

    /**
     * Return true if the tool pane of the given name should be shown.
     */
    boolean isToolPaneShowing(String toolpaneName);
    // perspective methods
    boolean canSavePerspective();
    /**
     * Perspectives are saved, restored and removed by name, and restorePerspective reports whether
     * the restore happened. Listener.willSavePerspective/didSavePerspective and
     * willRestorePerspective/didRestorePerspective are called before and after each operation,
     * with the perspective data.
     */
    void savePerspective(String name);
    boolean restorePerspective(String name);
    void removePerspective(String name);

    /**
     * Logs in to this document with the given role and password.
     */
    XSession login(XRole role, String password);
    XSession getSession();
    void setBannerComponent(JComponent comp);

    /** The banner shown under the toolbars, or null. */
    JComponent getBannerComponent();

    /** Saves the model as a template. */
    void saveAsTemplate();

    /**
     * Status-bar text is set per id. The overload takes an extra dir argument.
     */
    void setStatusBarText(String id, String text);
    void setStatusBarText(String id, String text, int dir);

    /**
     * Toolbar components are inserted under a parent id at an index. They can be removed by index
     * or by component, and the boolean result reports whether a removal took place.
     */
    void addToolbarComponent(String parentId, JComponent comp, int index);
    boolean removeToolbarComponent(String parentId, int index);
    boolean removeToolbarComponent(String parentId, JComponent comp);
    /**
     * Menus are added under a parent id, but removed by label or by the item itself.
     */
    void addMenu(JMenuItem menu, String label, String parentId);
    boolean removeMenu(String label);
    boolean removeMenu(JMenuItem menu);
    /**
     * Separators are addressed by menu label and index. The overload without an index removes by
     * label alone.
     */
    void addMenuSeparator(String label, int index);
    boolean removeMenuSeparator(String label, int index);

    void removeMenuSeparator(String label);

    public QModelDocument getDocument();

    //*****************************************************************************************************************/
    //** LISTENER
    //*****************************************************************************************************************/
    public interface Listener extends IActionContext.Listener
    {
        /**
         * Notification that a role has changed for this frame.
         */
        void roleChanged(QModelDocumentFrame source);

        /**
         * Called to indicate the start of the restore operation
         */
        void willRestorePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData);

        /**
         * Called to indicate the end of the restore operation.
         */
        void didRestorePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData);

        /**
         * Called right before the perspective is saved.
         */
        void willSavePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData);

        /**
         * Called right after the perspective is saved.
         */
        void didSavePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData);
    }

    /**
     * ListenerAdapter is a default implementation of {@link Listener}.
     */
    public class ListenerAdapter extends IActionContext.ListenerAdapter implements Listener
    {

        /**
         * Every callback in this adapter is empty, so subclasses override only the events they
         * care about.
         */
        @Override
        public void roleChanged(QModelDocumentFrame source) { }

        @Override
        public void didRestorePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData) {
            // noop
        }

        @Override
        public void didSavePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData) {
            // noop
        }

        @Override
        public void willRestorePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData) {
            // noop
        }

        @Override
        public void willSavePerspective(QModelDocumentFrame source, IHasAnonymousProperties perspectiveData) {
            // noop
        }
    }
}
