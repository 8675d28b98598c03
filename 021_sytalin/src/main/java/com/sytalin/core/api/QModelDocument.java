package com.sytalin.core.api;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QLabelFormat;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.problems.QProblemManager;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.value.IImageManagerClient;

import java.io.File;
import java.io.InputStream;
import com.dornelix.general.core.api.role.IGrantTargetImplies;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * A document holding one model together with its views, roles and browser node tree. Most mutators
 * have a matching can... query that callers are expected to check first.
 */
public interface QModelDocument extends XDocument, IAdaptable, IGlobalLifecycleObject, IFormatable, IImageManagerClient, IGrantTargetImplies {
	//--------------------------------------------------------------------------------
	// edit permissions
	/**
	 * XPermission to open the model browser for this document
	 */
	public static final XPermission<QModelDocument, Void> cCanOpenBrowser = XPermission.cFactory.create(
			QModelDocument.class, Void.class, "CanOpenBrowser"); //$NON-NLS-1$

	/**
	 * Permission to open the dependency inspector. Like the others it takes no argument, and it is
	 * identified by its string name rather than by the field name.
	 */
	public static final XPermission<QModelDocument, Void> cCanOpenDependencyInspector = XPermission.cFactory.create(
			QModelDocument.class, Void.class, "CanOpenDependencyInspector"); //$NON-NLS-1$

	/**
	 * XPermission to add a view to this document
	 */
	public static final XPermission<QModelDocument, Void> cCanInsertView = XPermission.cFactory.create(
			QModelDocument.class, Void.class, "CanAddView"); //$NON-NLS-1$

	/**
	 * XPermission to delete a view from this document
	 */
	public static final XPermission<QModelDocument, QDocumentView> cCanDeleteView = XPermission.cFactory.create(
			QModelDocument.class, QDocumentView.class, "CanDeleteView"); //$NON-NLS-1$

	/**
	 * XPermission to export data
	 */
	public static final XPermission<QModelDocument, Void> cCanExport = XPermission.cFactory.create(
			QModelDocument.class, Void.class, "CanExport"); //$NON-NLS-1$

	/**
	 * XPermission to paste Nodes in the Model Browser
	 */
	public static final XPermission<QModelDocument, QFolderNode> cCanPasteBrowserNodes = XPermission.cFactory.create(
			QModelDocument.class, QFolderNode.class, "CanPasteBrowserNodes"); //$NON-NLS-1$

	/**
	 * XPermission to save new perspectives
	 */
	public static final XPermission<QModelDocument, Void> cCanSavePerspectives = XPermission.cFactory.create(
			QModelDocument.class, Void.class, "CanSavePerspectives"); //$NON-NLS-1$

	/**
	 * Lets the host veto calculation requested through ensureCalculated. The reason is the same
	 * string passed there.
	 */
	public interface Advisor {
		/**
		 * Determine if calculations should be performed for this reason
		 */
		public boolean shouldEnsureCalculated(QModelDocument sender, String reason);
	}

	/**
	 * Default advisor that never vetoes, so every ensureCalculated request leads to calculation.
	 */
	public static class AdvisorAdapter implements Advisor {
		@Override
		public boolean shouldEnsureCalculated(QModelDocument sender, String reason) {
			return true;
		}
	}

	//--------------------------------------------------------------------------------
	// display views
	/**
	 * Installs the supplied advisor instance.
	 */
	public void setAdvisor(Advisor advisor);

	/**
	 * Returns the current advisor for this document.
	 */
	public Advisor getAdvisor();

	/**
	 * Check this before calling any addDocumentView overload.
	 */
	public boolean canAddDocumentView();

	/**
	 * Adds a view to this document's list of views.
	 */
	public void addDocumentView(QDocumentView documentView);

	public void addDocumentView(QDocumentView view, QDocumentView referenceView);

	/**
	 * Adds the given QDocumentView instance to this document, inserting it into the view nodes at the given location. If
	 * index is -1, then the view is added to the end of the target node's children.
	 */
	public void addDocumentView(QDocumentView documentView, QModelDocumentNode targetNode, int index, QLabelFormat labelFormat);

	/**
	 * @return Returns true if the view can be removed.
	 */
	public boolean canRemoveDocumentView(QDocumentView documentView);

	/**
	 * @return Returns <code>true</code> if the specified document view was removed from this document.
	 */
	public boolean removeDocumentView(QDocumentView documentView);

	/**
	 * Returns a named view.
	 */
	public QDocumentView getViewNamed(String name);

	/**
	 * Returns a list of document views.
	 */
	public List<QDocumentView> getViews();

	/**
	 * Returns the model within this document.
	 */
	public QModel getModel();

	/**
	 * @return the default locale for this document.
	 */
	public Locale getDefaultLocale();

	/**
	 * If this is a document within a QModelDocumentApplication, this returns that QModelDocumentApplication instance.
	 */
	public QModelDocumentApplication getModelApplication();

	/**
	 * Ensures the model is calculated. <code>reason</code> describes what caused the recalculation.
	 */
	public void ensureCalculated(String reason);

	//--------------------------------------------------------------------------------
	// model and navigation
	public boolean canRecalcAll();

	/**
	 * Forces all owned imported documents to recalculate.
	 */
	public void recalcAll();

	/**
	 * recalc covers only this document. canRecalcAll and recalcAll also cover owned imported
	 * documents.
	 */
	public boolean canRecalc();

	/**
	 * Forces this document to recalculate (but does not recalculate owned documents).
	 */
	public void recalc();

	/**
	 * Returns true if automatic calculation of the model is on.
	 */
	public boolean isAutoCalculationOn();

	/**
	 * Turns automatic calculation of the model on or off.
	 */
	public void setAutoCalculate(boolean autoCalculate);

	//--------------------------------------------------------------------------------
	// external links
	/**
	 * Return the list of external files to which this document's matrices are linked.
	 */
	public List<File> getLinkedFiles();

	/**
	 * Returns the list of paths to external files to which this document's matrices are linked.
	 */
	public List<String> getLinkPaths();

	/**
	 * Updates the forwarding paths in the ModelMatrices of this QModelDocument to the specified List of Files.
	 * 
	 * @throws IllegalArgumentException
	 *             if the size of fileList is different or if any file is null.
	 */
	public void updateLinks(List<File> fileList);

	/**
	 * String-path counterpart of updateLinks, matching the form returned by getLinkPaths.
	 */
	public void updateModelLinks(List<String> linkPathList);

	/**
	 * Check this before updateLinks or updateModelLinks.
	 */
	public boolean canUpdateLinks();

	//--------------------------------------------------------------------------------
	// roles
	public XRole getModelerRole();

	/**
	 * Built-in roles are fetched directly. getRoles returns the full list, including roles added
	 * through addRole.
	 */
	public XRole getViewerRole();

	public XRole getUserRole();

	public List<XRole> getRoles();

	/**
	 * Check canAddRole and isLegalRoleName before addRole. addRole reports through its boolean
	 * whether the role was added.
	 */
	public boolean canAddRole();

	public boolean isLegalRoleName(String name);

	public boolean addRole(XRole role);

	/**
	 * Check this before removeRole, whose boolean reports whether the role was removed.
	 */
	public boolean canRemoveRole(XRole role);

	public boolean removeRole(XRole role);

	//--------------------------------------------------------------------------------
	// model browser
	/**
	 * Returns the top level QFolderNode for this document. All nodes displayed by the QDocumentBrowserTree are descendants of
	 * this node.
	 */
	public QFolderNode getRoot();

	/**
	 * Determine if the model browser should show hidden nodes.
	 * 
	 * @see QModelDocumentNode#isHidden()
	 */
	public boolean isShowHiddenNodes();

	/**
	 * Indicate whether the model browser should show hidden nodes.
	 * 
	 * @see QModelDocumentNode#isHidden()
	 */
	public void setShowHiddenNodes(boolean showHiddenNodes);

	/**
	 * While set, every view of the document keeps its cell filters but shows all cells.
	 */
	public boolean isIgnoreAllFilters();

	/**
	 * Check canSetIgnoreAllFilters first: it is false when some view may not change its filters.
	 */
	public boolean canSetIgnoreAllFilters();

	public void setIgnoreAllFilters(boolean ignore);

	/**
	 * The document's problem list (formula errors, broken constraints ...), made on first use.
	 */
	public QProblemManager getProblemManager();

	/**
	 * Update the nodes in the document from an InputStream.
	 * 
	 * @param root
	 *            QFolderNode to assign as the root node of this document.
	 * @param inputStream
	 *            InputStream which contains the saved information about the tree nodes.
	 */
	public void readBrowserNodesFromStream(QFolderNode root, InputStream inputStream);

	/**
	 * Convert the nodes in the document to strings, then write them to the specified OutputStream.
	 * 
	 * @param nodes
	 *            List of nodes to write to the stream.
	 * @param outputStream
	 *            Stream to which the serialized nodes are written.
	 */
	public List<QDocumentView> writeBrowserNodesToStream(List<QModelDocumentNode> nodes, OutputStream outputStream);

	/**
	 * Determine whether the supplied document nodes can be removed from the document.
	 * 
	 * @param nodes
	 *            List of nodes to remove
	 * @return Whether the all of the nodes can be removed from the document.
	 * @see QFolderNode#canRemoveNodes(List)
	 */
	public boolean canRemoveNodes(List<QModelDocumentNode> nodes);

	/**
	 * Remove the supplied nodes from the document.
	 * 
	 * @param nodes
	 *            List of nodes to remove from the document
	 * @throws IllegalArgumentException
	 *             if any of the nodes cannot be removed
	 */
	public void removeNodes(List<? extends QModelDocumentNode> nodes);

	/**
	 * Given a matrix, find the view within this document which displays the matrix and which provides a projection.
	 */
	public QModelingMatrixView getModelingMatrixViewFor(QMatrix modelMatrix);

	/**
	 * Finds the view which is providing the given projection.
	 */
	public QProjectedView getViewForProjection(QProjection projection);

	/**
	 * Find the QViewNode within this document given a view.
	 */
	public QViewNode findDocumentViewNode(QDocumentView documentView);

	/**
	 * Returns the application (or some subclass) or null.
	 */
	public QModelDocumentApplication getApplication();

	/**
	 * Gives counts of items, categories, cells, formulas and matrices for the model.
	 */
	public QModelStatistics getModelStatistics();

	//--------------------------------------------------------------------------------
	public interface Listener extends XDocument.Listener, IPropertyObject.Mutable.Listener {
		/**
		 * Removal fires documentViewWillRemove first and documentViewDidRemove afterwards.
		 * Listeners that need the view still attached must act in the first.
		 */
		public void documentViewDidAdd(QModelDocument sender, QDocumentView view);

		public void documentViewDidRemove(QModelDocument sender, QDocumentView view);

		public void documentViewWillRemove(QModelDocument sender, QDocumentView view);

		/**
		 * Notification that a role was added.
		 */
		public void roleAdded(QModelDocument sender, XRole role);

		/**
		 * Notification that a role was removed.
		 */
		public void roleRemoved(QModelDocument sender, XRole role);
	}

	//--------------------------------------------------------------------------------
	public static class ListenerAdapter extends XDocument.ListenerAdapter implements QModelDocument.Listener {
		/**
		 * All callbacks are empty, so subclasses override only the events they care about.
		 */
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
				V oldValue, V newValue) {
		}

		@Override
		public void documentViewDidAdd(QModelDocument sender, QDocumentView view) {
			//-- Nothing Here
		}

		@Override
		public void documentViewDidRemove(QModelDocument sender, QDocumentView view) {
			//-- Nothing Here
		}

		@Override
		public void documentViewWillRemove(QModelDocument sender, QDocumentView view) {
			//-- Nothing Here
		}

		@Override
		public void roleAdded(QModelDocument sender, XRole role) {
			//-- Nothing Here
		}

		@Override
		public void roleRemoved(QModelDocument sender, XRole role) {
			//-- Nothing Here
		}
	}
}
