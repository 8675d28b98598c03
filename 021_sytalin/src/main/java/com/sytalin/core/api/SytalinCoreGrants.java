package com.sytalin.core.api;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;

/**
 * Grant factories form a tree. Each constructor takes its parent first, a string id second, and a
 * localised label third, and the parent's state gates its children. Static fields initialise in
 * textual order, so a factory must be declared below any parent it reads from this class.
 * Otherwise that parent is still null when the child is built, and the child ends up detached from
 * the tree.
 */
public class SytalinCoreGrants {
	/**
	 * Root of the presentation branch, placed under the engine's model root. The tiles, folders,
	 * views, format and perspectives grants below all hang from it, so it has to stay ahead of
	 * them in the file.
	 */
	public static final IParentGrantFactory<QModel> cPresentation = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cModelRoot, "presentation", Messages.getString("QuantrixCoreGrantFactories3")); //$NON-NLS-1$

	/**
	 * Adding and removing folders hangs under the engine's structure grant, as export does, not
	 * under cFolders. It is therefore gated apart from the edit-folder commands in the
	 * presentation branch.
	 */
	public static final IParentGrantFactory<QModel> cAddRemoveFolders = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cStructure, "add-remove-folders", Messages.getString("QuantrixCoreGrantFactories37")); //$NON-NLS-1$

	/**
	 * Parent grant whose state controls access to grants for exporting data.
	 */
	public static final IParentGrantFactory<QModel> cExport = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cStructure, "export", Messages.getString("QuantrixCoreGrantFactories39")); //$NON-NLS-1$

	// -- presentation
	// ---------------------------------------------------------------------------------
	public static final IGrantFactory<QModel, QHasCategorySlicer> cMoveTiles = new GrantFactory<QModel, QHasCategorySlicer>(
			SytalinCoreGrants.cPresentation, "tiles", Messages.getString("QuantrixCoreGrantFactories43")); //$NON-NLS-1$

	/**
	 * Parent grant whose state controls access to all of the edit folder commands.
	 */
	public static final IParentGrantFactory<QModel> cFolders = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinCoreGrants.cPresentation, "edit-folders", Messages.getString("QuantrixCoreGrantFactories49")); //$NON-NLS-1$

	/**
	 * Parent grant whose state controls access to all of the view commands.
	 */
	public static final IParentGrantFactory<QModel> cViews = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinCoreGrants.cPresentation, "views", Messages.getString("QuantrixCoreGrantFactories51")); //$NON-NLS-1$

	/**
	 * Grant controlling access to view names.
	 */
	public static final IGrantFactory<QModel, QDocumentView> cViewNames = (IGrantFactory<QModel, QDocumentView>) new GrantFactory<QModel, QDocumentView>(
			SytalinCoreGrants.cViews, "view-names", Messages.getString("QuantrixCoreGrantFactories53")); //$NON-NLS-1$

	/**
	 * Grant controlling access to insert a view.
	 */
	public static final IParentGrantFactory<QModel> cViewInsertions = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinCoreGrants.cViews, "view-insertions", Messages.getString("QuantrixCoreGrantFactories55")); //$NON-NLS-1$

	/**
	 * Grant controlling access to delete a view.
	 */
	public static final IGrantFactory<QModel, QDocumentView> cViewDeletions = (IGrantFactory<QModel, QDocumentView>) new GrantFactory<QModel, QDocumentView>(
			SytalinCoreGrants.cViews, "view-deletions", Messages.getString("QuantrixCoreGrantFactories57")); //$NON-NLS-1$

	// -- formatting
	// --------------------------------------------------------------------------------
	/**
	 * Grant controlling access to formatting.
	 */
	public static final IGrantFactory<QModel, IFormatable> cFormat = (IGrantFactory<QModel, IFormatable>) new GrantFactory<QModel, IFormatable>(
			SytalinCoreGrants.cPresentation, "format", Messages.getString("QuantrixCoreGrantFactories59")); //$NON-NLS-1$

	/**
	 * Grant controlling access to save perspectives.
	 */
	public static final IParentGrantFactory<QModel> cPerspectives = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinCoreGrants.cPresentation, "save-perspectives", Messages.getString("QuantrixCoreGrantFactories61")); //$NON-NLS-1$

	// -- interaction
	// ---------------------------------------------------------------------------------
	/**
	 * Parent grant whose state controls access to perspective switching.
	 */
	public static final IParentGrantFactory<QModel> cSwitchPerspectives = new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cInteraction, "switch-perspectives", Messages.getString("SytalinCoreGrantsSwitchPerspectives")); //$NON-NLS-1$

	/**
	 * Grant controlling access to open components (Folders, Views, Histories, etc.) from the model browser
	 */
	public static final IGrantFactory<QModel, QModelDocumentNode> cOpenComponents = (IGrantFactory<QModel, QModelDocumentNode>) new GrantFactory<QModel, QModelDocumentNode>(
			SytalinEngineGrants.cInteraction, "open-folders", Messages.getString("QuantrixCoreGrantFactories63")); //$NON-NLS-1$

	/**
	 * Parent grant whose state controls access to the model browser.
	 */
	public static final IParentGrantFactory<QModel> cModelBrowser = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cInteraction, "model-browser", Messages.getString("QuantrixCoreGrantFactories67")); //$NON-NLS-1$

	/**
	 * Parent grant whose state controls access to the dependency inspector.
	 */
	public static final IParentGrantFactory<QModel> cDependencyInspector = (IParentGrantFactory<QModel>) new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cInteraction, "dependency-inspector", Messages.getString("QuantrixCoreGrantFactories69")); //$NON-NLS-1$
}
