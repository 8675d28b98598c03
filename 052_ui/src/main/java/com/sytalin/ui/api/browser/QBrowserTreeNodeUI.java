package com.sytalin.ui.api.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.internal.browser.BrowserNodeUIRegistry;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import javax.swing.Icon;

/**
 * Provides presentation information of a {@link QModelDocumentNode} in the {@link QModelBrowser}.
 * <p/>
 *
 * @see QModelBrowser
 * @see QModelDocumentNode
 */

public interface QBrowserTreeNodeUI extends IPluginReferencable, IAdaptable, IHasDecoratedIcon
{
    /**
     * Shared registry from BrowserNodeUIRegistry.instance(), read when this interface is
     * initialised. Use it to find the UI that presents a given node.
     */
    public static final QBrowserTreeNodeUIRegistry cRegistry = BrowserNodeUIRegistry.instance();

    /**
     * Returns the icon for the node.
     *
     * @return the icon to be used for the given node
     */
    public Icon getIcon();

    /**
     * Returns the tooltip for the node.
     *
     * @return the tooltip to be used for the given node
     */
    public String getTooltip();

    /**
     * Returns the model node this UI item represents
     * @return the model's node.
     */
    public QModelDocumentNode getNode();

    /**
     * Returns true if this node representation is opened (true for expanded folders). Otherwise false
     * @return whether or not the representation should be opened or not
     */
    public boolean isOpen();

    /**
     * Counterpart of isOpen. For folder nodes, open means expanded.
     */
    public void setOpen(boolean open);

    /**
     * Returns whether or not this UI component's behavior will work with the node.
     *
     * @param node the model node to check.
     * @return true if this UI component is well suited for this type of node and false otherwise
     */
    public boolean isComponentFor(QModelDocumentNode node);
}
