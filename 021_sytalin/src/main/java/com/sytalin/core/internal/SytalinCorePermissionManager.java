/*
 * Turns a permission request into at most one XGrant, built from the sender's model and the object
 * concerned, and asserts it against CurrentSession, which throws when the session lacks it. The
 * first branches test only the permission, whatever the sender; later branches test the sender's
 * type and then the permission. The order of the if-chain therefore decides which grant applies.
 * Any combination that matches no case leaves the grant null and passes without a check. Cell
 * selections go to checkCellInteractionGrants, which asserts its own grants.
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.util.List;

public class SytalinCorePermissionManager implements IPermissionManager {

	/** 
	 * Asserts that the current session holds the grant matching the permission on the sender.
	 */
	public <S, C> void assertPermission(XPermission<S,C> permission, S sender, C accessContext) throws PermissionException {
		// Stays null for combinations that have no rule, which means the call succeeds.
		XGrant<?, ?> grant = null;
		if (permission == IFormatable.cCanFormat) {
			// The model argument is null here, so this format grant is not tied to any model.
			grant = SytalinCoreGrants.cFormat.create(null, (IFormatable)sender);
		} else if (permission == IPageFormatSource.cCanChangeHeaderFooter) {
			// Senders that are neither IFormatable nor QFolderNode get no check for this
			// permission.
			if (sender instanceof IFormatable) {
				grant = SytalinCoreGrants.cFormat.create(null, (IFormatable)sender);
			} else if (sender instanceof QFolderNode) {
				grant = SytalinCoreGrants.cFolders.create(null);
			}
		} else if (permission == IHasName.cCanSetName || permission == QDocumentView.cCanSetViewComments) {
			if (sender instanceof QDocumentView) {
				QDocumentView view = (QDocumentView) sender;
				QModelDocument doc = view.getModelDocument();
				// A view detached from any document passes a null model.
				grant = SytalinCoreGrants.cViewNames.create(doc != null ? doc.getModel() : null, view);
			} else if (sender instanceof QProjection) {
				QProjection projection = (QProjection)sender;
				IProjectionOwner	 owner = projection.getOwner();
				// Renaming a projection that is shown as a document view needs the view-name
				// grant. A projection with no owner, no document or no view falls back to the
				// format grant.
				QDocumentView view = owner != null && owner.getModelDocument() != null ? owner.getModelDocument().getViewForProjection((QProjection)sender): null;
				if (view == null) {
					grant = SytalinCoreGrants.cFormat.create(projection.getMatrix().getModel(), projection);
				} else {
					grant = SytalinCoreGrants.cViewNames.create(projection.getMatrix().getModel(), view);
				}
			} 
 		} else if (sender instanceof QDocumentView) {
			QDocumentView view = (QDocumentView) sender;
			QModel model = null;
			// A view with no model document gets no check at all.
			if (view.getModelDocument() != null) {
				model = view.getModelDocument().getModel(); 	
				if (permission == QDocumentView.cCanHideShowView) {
					QViewNode viewNode = view.getModelDocument().findDocumentViewNode((QDocumentView)sender);
					grant = SytalinCoreGrants.cOpenComponents.create(model, viewNode);
				} else if (permission == IFormatable.cCanFormat) {
					grant = SytalinCoreGrants.cFormat.create(model, (IFormatable)sender);
				} 
			} 
		} else if (sender instanceof QProjection) {
			QProjection projection = (QProjection) sender;
			// Formatting, filtering, sorting and mode changes on a projection all need the same
			// format grant on that projection.
			if (permission == QProjection.cCanFormatProjection || permission == QProjection.cCanFilter || permission == QProjection.cCanSort || permission == QProjection.cCanSetMode) {
				grant = SytalinCoreGrants.cFormat.create(projection.getMatrix().getModel(), projection);
			}
		}	else if (sender instanceof QModelDocument) {
			QModelDocument modelDoc = (QModelDocument) sender;
			QModel model = modelDoc.getModel();
			if (permission == QModelDocument.cCanExport) {
				grant = SytalinCoreGrants.cExport.create(model);
			} else if (permission == QModelDocument.cCanInsertView) {
				grant = SytalinCoreGrants.cViewInsertions.create(model);
			} else if (permission == QModelDocument.cCanDeleteView) {
				// accessContext is cast here, so it must be the QDocumentView being deleted, or
				// null.
				grant = SytalinCoreGrants.cViewDeletions.create(model, (QDocumentView) accessContext);
			} else if (permission == QModelDocument.cCanOpenBrowser) {
				grant = SytalinCoreGrants.cModelBrowser.create(model);
			} else if (permission == QModelDocument.cCanOpenDependencyInspector) {
				grant = SytalinCoreGrants.cDependencyInspector.create(model);
			} else if (permission == QModelDocument.cCanSavePerspectives) {
				grant = SytalinCoreGrants.cPerspectives.create(model);
			} else if (permission == QInternalModelDocument.cCanMoveBrowserNodes) {
				grant = SytalinCoreGrants.cOpenComponents.create(model);
			} else if (permission == QModelDocument.cCanPasteBrowserNodes) {
				// Pasting browser nodes needs two grants. The view-insertion grant is asserted at
				// once; the matrix-insertion grant is asserted at the end of the method.
				grant = SytalinCoreGrants.cViewInsertions.create(model);
				CurrentSession.assertGrant(grant);
				grant = SytalinEngineGrants.cMatrixInsertions.create(model);
			}
 		} else if (sender instanceof QModelDocumentNode) {
			QModelDocumentNode node = (QModelDocumentNode)sender;
			QModelDocument modelDoc = node.getModelDocument();
			// A node that belongs to no document is checked against a null model.
			QModel model = null;
			if (modelDoc != null) {
				model = modelDoc.getModel();
			}
			if (permission == QModelDocumentNode.cCanOpenNode) {
				grant = SytalinCoreGrants.cOpenComponents.create(model, (QModelDocumentNode)sender);
			} else if (permission == QModelDocumentNode.cCanModifyChildren) {
				QModelDocumentNode parent = (QModelDocumentNode)sender;
				// A view node already among the children means removal and needs the deletion
				// grant for its view; any other view node means insertion. Contexts that are not
				// view nodes, including null, need the folder add/remove grant.
				if (accessContext instanceof QViewNode) {
					if (parent.getChildren().contains(accessContext)) {
						grant = SytalinCoreGrants.cViewDeletions.create(model, ((QViewNode)accessContext).getViewModel());
					} else {
						grant = SytalinCoreGrants.cViewInsertions.create(model);
					}
				} else {
					grant = SytalinCoreGrants.cAddRemoveFolders.create(model);
				}
			} else if (permission == QModelDocumentNode.cCanChangeNode) {
				grant = SytalinCoreGrants.cFolders.create(model);
			} 
		} else if (sender instanceof QProjectionRange) {
			// The sender is tested as QProjectionRange but cast to QInternalProjectionRange, so
			// every projection range passed in must also implement the internal type, or a
			// ClassCastException follows.
			QInternalProjectionRange selection = (QInternalProjectionRange)sender;
			QProjection view = selection.getProjection();
			QModel model = view.getMatrix().getModel();
			if (permission == QInternalProjectionNodeRange.cCanCollapse|| permission == QInternalProjectionNodeRange.cCanExpand) {
				grant = SytalinCoreGrants.cFormat.create(model, view);
			} else if (permission == QInternalProjectionRange.cCanDelete) {
				// The subtype tests run in this order, so a selection implementing several of
				// these types takes the first match. Selection types not listed fall back to the
				// format grant.
				if (selection instanceof QInternalProjectionNodeRange) {
					grant = SytalinEngineGrants.cNodeDeletions.create(model, ((QInternalProjectionNodeRange)selection).getTargetCategory());
				} else if (selection instanceof QInternalProjectionCategory) {
					grant = SytalinEngineGrants.cCategoryDeletions.create(model, ((QInternalProjectionCategory)selection).getCategory());
				} else if (selection instanceof QInternalFullProjectionCellRange) {
					// This call asserts its own grants and leaves grant null, so the final check
					// below does nothing more.
					checkCellInteractionGrants((QInternalFullProjectionCellRange)selection);
				}  else if (selection instanceof QItemDescriptorSelection) {
					grant = SytalinEngineGrants.cNotes.create(model, selection.getProjection().getMatrix());					
				} else {
					grant = SytalinCoreGrants.cFormat.create(model, view);					
				}
			} else if (permission == QInternalProjectionRange.cCanPaste) {
				if (selection instanceof QInternalProjectionNodeRange) {
					grant = SytalinEngineGrants.cNodeInsertions.create(model, ((QInternalProjectionNodeRange)selection).getTargetCategory());
				} else if (selection instanceof QInternalProjectionCategory) {

					// Pasting a category is checked against the whole matrix, not against a
					// particular category.
					grant = SytalinEngineGrants.cCategoryInsertions.create(model, view.getMatrix());
				} else if (selection instanceof QInternalFullProjectionCellRange) {
					checkCellInteractionGrants((QInternalFullProjectionCellRange)selection);
				} else if (selection instanceof QItemDescriptorSelection) {
					grant = SytalinEngineGrants.cNotes.create(model, selection.getProjection().getMatrix());					
				} else {
					grant = SytalinCoreGrants.cFormat.create(model, view);					
				}
			}
		} else if (permission == QHasCategories.cCanPutCategoryOnAxis || permission == QHasCategories.cCanRemoveCategoryFromAxis) {
				if (sender instanceof QCategoryAxis) {
					QProjection proj = ((QCategoryAxis) sender).getProjection();
					if (proj != null) {
						if (accessContext != null) {
							grant = SytalinCoreGrants.cMoveTiles.create(proj.getMatrix().getModel(), proj);
						}
					}
				}
		}
		// A RuntimeException from the assertion reaches the caller unchanged.
		if (grant != null) {
			try {
				CurrentSession.assertGrant(grant);
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}
	
	/** 
	 * Checks the cInputCells grant on the matrix; failing that, dissects the cell selection into
	 * contiguous rectangular ranges, constructs a QInternalNodeRange from each, and checks
	 * the cInputCells grant on each node range.
	 */
	protected void checkCellInteractionGrants(QInternalFullProjectionCellRange selection) {
		
		QInternalMatrix matrix = ((QInternalFullProjectionRange)selection).getProjection().getMatrix();
		
		// verify the user has permission on the matrix first
		XGrant grant = SytalinEngineGrants.cInputCells.create(matrix.getModel(), ((QInternalFullProjectionRange)selection).getProjection().getMatrix());
		
		// A user with input rights on the whole matrix passes at once, and the per-range checks
		// are skipped.
		try {
			CurrentSession.assertGrant(grant);
			
		} catch (Exception e1) {
			// now check on the collection of rectangular ranges
			List<XRange> contiguousRanges = selection.getContiguousCoordinateRanges();

			// Each rectangle is resolved through its range name to a node range of the matrix and
			// checked separately. The first range that lacks the grant throws out of the loop, and
			// an empty list returns with no further check. For example, a selection covering two
			// separate blocks needs the grant on both resulting node ranges.
			for(XRange r : contiguousRanges) {
				String nodeRangeName = matrix.getRangeName(r);
				QInternalNodeRange nodeRange = matrix.getNodeRange(nodeRangeName);
				grant = SytalinEngineGrants.cInputCells.create(nodeRange);
				CurrentSession.assertGrant(grant);
			}
		}
		
	}
}
