/*
 * Adapts one document node to a row of the model browser tree: setup validates and stores the node
 * and its browser, then builds a decorated icon whose owner is this object. When a decoration
 * changes, the node's row repaint is posted and the change is passed up through each parent node's
 * UI. Interface lookups consult the node before this object's own adaptations.
 */
package com.sytalin.ui.iapi.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.iapi.general.BasicDecoratedIcon;
import com.sytalin.ui.internal.browser.BrowserTreeModel;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;

import java.awt.Rectangle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public abstract class AbstractBrowserTreeNodeUI extends SubxAdaptableObject implements QInternalBrowserTreeNodeUI {
protected QModelDocumentNode node;
protected QHasModelBrowserTree browser;
protected Icon icon;

public void setup(QModelDocumentNode node, QHasModelBrowserTree browser) {
	// isComponentFor decides whether this UI fits the node; a mismatch fails here, before any
	// field is assigned.
	if (!isComponentFor(node))
		throw new IllegalArgumentException(Printf.format("The node ''{0}'' does not contain the correct view", node.getFullName()));
	this.node=node;
	this.browser=browser;
	// Created last, so any decorator that inspects this owner while the icon is built already sees
	// the node and browser; until setup runs, getIcon returns null.
	this.icon = new BasicDecoratedIcon(this);
}

public final Icon getIcon() {
	return icon;
}

public String getTooltip() {
	return null;
}

public QModelDocumentNode getNode() {
	return node;
}

public QHasModelBrowserTree getModelBrowser() {
	return browser;
}

public void iconDecorationChanged(IIconDecorator iconDecorator) {
	repaintNode();
	QModelDocumentNode parent = getNode().getParent();
	// Passing false for do_expand leaves the tree's expansion alone; a null result ends the upward
	// propagation, otherwise the parent's UI repaints and recurses in turn.
	QBrowserTreeNodeUI ui = browser.findUIForDocumentNode(parent, false);
	if (ui != null)
		ui.iconDecorationChanged(iconDecorator);
}

protected void repaintNode() {
	new SingletonAfterChange(this) {
		public void singleAfter() {
			TreePath path = BrowserTreeModel.findPathToRoot(node);
			// JTree returns null bounds when the row is hidden under a collapsed parent, so
			// nothing is repainted then.
			Rectangle rect = browser.getBrowserTree().getPathBounds(path);
			if (rect != null)
				browser.getBrowserTree().repaint(rect);
		}
	}.post();
}

@SuppressWarnings("unchecked")
public Set<Class<?>> getAllInterfaces() {
	Set<Class<?>> set = super.getAllInterfaces();
	set.addAll(getNode().getAllInterfaces());
	return set;
}

@Override
public <T> T getInterface(Class<T> clazz) {
	// The node's adapter wins; this object's own interfaces are only a fallback when the node
	// returns null.
	T value = getNode().getInterface(clazz);
	if (value != null)
		return value;
	return super.getInterface(clazz);
}
}
