/*
 * Singleton registry of model browser node UIs, read from the "browserUIComponents" extension
 * point in the "com.sytalin.ui" namespace using "component" elements. getComponentFor walks the
 * registered entries in the order getAllEntries returns them. For the first entry that claims the
 * node, it returns a new instance of that entry's class, so callers never share the registered
 * object. When no entry claims the node, it returns a MissingUIComponent.
 */
package com.sytalin.ui.internal.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUIRegistry;
import com.sytalin.ui.iapi.browser.AbstractBrowserTreeNodeUI;
import com.sytalin.ui.iapi.browser.QHasModelBrowserTree;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.Printf;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class BrowserNodeUIRegistry extends AbstractExtensionRegistry<QBrowserTreeNodeUI> implements
		QBrowserTreeNodeUIRegistry {

	private static BrowserNodeUIRegistry sInstance = new BrowserNodeUIRegistry();

	public static BrowserNodeUIRegistry instance() {
		return sInstance;
	}

	protected String getElementName() {
		return "component";
	}

	protected String getExtensionPoint() {
		return "browserUIComponents";
	}

	protected String getNamespace() {
		return "com.sytalin.ui";
	}

	public QBrowserTreeNodeUI getComponentFor(QModelDocumentNode node) {
		for (QBrowserTreeNodeUI comp : getAllEntries()) {
			if (comp.isComponentFor(node)) {
				try {
					// Class.newInstance needs an accessible no-argument constructor; any failure
					// is rethrown unchecked.
					return comp.getClass().newInstance();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		}
		return new MissingUIComponent();
	}

	/**
	 * Fallback UI that claims every node, shows the unknown icon and never reports itself open.
	 * Asking it to open shows a warning with the node's full name instead of opening anything.
	 */
	public static class MissingUIComponent extends AbstractBrowserTreeNodeUI {
		public Icon getBaseIcon() {
			return Images.instance().getIcon("unknown.png");
		}

		public boolean isComponentFor(QModelDocumentNode node) {
			return true;
		}

		public boolean isOpen() {
			return false;
		}

		public void setOpen(boolean open) {
			JOptionPane.showMessageDialog(browser.getComponent(), Printf.format(Messages
					.getString("BrowserNodeUIRegistry_0"), new Object[] { node.getFullName() }), Messages
					.getString("BrowserNodeUIRegistry_1"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		}

		/**
		 * setup must run before setOpen, which reads both node and browser.
		 */
		public void setup(QModelDocumentNode node, QHasModelBrowserTree browser) {
			this.node = node;
			this.browser = browser;
		}
	}
}
