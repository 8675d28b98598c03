package com.dornelix.document.ui.api;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.async.IAsyncCallback;

import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFrame;

/**
 * DefaultCloseHandler calls closeDocument with a null callback, so implementations must accept a
 * null notify.
 */
public interface XDocumentFrame
extends IActionContextParent
{
    /** Gets the document associated with this instance.
     */
    public XDocument getDocument();

    /** Should be called exactly once.
     */
    public void initUI(XDocumentApplicationUI application, XDocument doc);

    /**
     * Returns the application passed to initUI; that method is meant to be called exactly once.
     */
    public XDocumentApplicationUI getApplication();

    /** Closes the associated document opened in
     * {@link #initUI(XDocumentApplicationUI, XDocument)}.
     */
    public void closeDocument(IAsyncCallback<Boolean> notify);

    /**
     * As above, but the document is not guaranteed to be actually closed.
     * @param allowCancellation If the document has been modified since it was
     * opened, the close operation may be canceled.
     */
    public void closeDocument(boolean allowCancellation, IAsyncCallback<Boolean> notify);

    /** Returns whether the document represented by this frame can be saved.
     */
    public boolean canSave();

    /** Persists the document represented by this frame.
     * If this document was never saved, then prompts user
     * for a file name.
     */
    public void save(IAsyncCallback<Boolean> notify);

    /**
     * Runs a SaveAs dialog, and (upon successful completion of the save) passes the
     * result to callback.
     */
    public void saveAs(IAsyncCallback<Boolean> notify);

    /**
     * As above, but PropertyChangeListeners can be supplied which
     * listen to the JFileChooser that comprises the Save as... dialog.
     */
    public void saveAs(IAsyncCallback<Boolean> notify, PropertyChangeListener... listeners);

    /** Returns the file associated with the document, or null
     * if the document hasn't been persisted.
     */
    public File getFile();

    /** The name by which this document is identified to the user.
     */
    public String getDocumentName();

    /** brings this frame to the front.
     * @see java.awt.Window#toFront
     */
    public void toFront();

    /**
     * This is the window used as the owner of the modal exception dialog when this frame was the
     * last active document.
     */
    public JFrame getFrame();

    public boolean isVisible();

    public void setVisible(boolean visible);

    public Rectangle getBounds();

    public void setBounds(Rectangle bounds);

    /**
     * MenuBarProviderFrame returns itself here, so an action context may be the frame object
     * itself.
     */
    public IActionContext getActionContext();
}
