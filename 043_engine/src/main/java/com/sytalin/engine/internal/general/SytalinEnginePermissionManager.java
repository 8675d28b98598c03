/*
 * Maps a permission request from a model, matrix or category to the grant it needs and checks that
 * grant against the current session. Most branches choose one grant and leave it to the final
 * check. Others check several grants inline, and a category advisor can also refuse a category
 * outright. A permission and sender pair that no branch recognises requires no grant and passes.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.permission.CategoryNodeMovePermissionContext;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.IntRange;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.coordinate.NodeRange;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.util.List;

public class SytalinEnginePermissionManager implements IPermissionManager
{
	@SuppressWarnings("unchecked")
	public <S, C> void assertPermission(
		XPermission<S, C> inPermission, S inSender, C inContextOrNull)
		throws com.dornelix.general.core.api.permission.PermissionException
	{
		// Stays null when no grant is needed, in which case the final check is skipped.
		XGrant<?, ?> grantOrNull = null;

		if (inSender instanceof Model) {
			Model model = (Model)inSender;

			if (inPermission == QInternalModel.cCanAddMatrix) {
				grantOrNull = SytalinEngineGrants.cMatrixInsertions.create(model);
			} else if (inPermission == QInternalModel.cCanRemoveMatrix) {
				// For removal the context is the matrix being removed.
				grantOrNull = SytalinEngineGrants.cMatrixDeletions.create(
					model, (Matrix)inContextOrNull);
			} else if (inPermission == QInternalModel.cCanChangeCalculation) {
				grantOrNull = SytalinEngineGrants.cCalculationSettings.create(model);
			} else if (inPermission == QInternalModel.cCanChangeAuditTrail || inPermission == QInternalModel.cCanViewAuditTrail) {
				grantOrNull = SytalinEngineGrants.cAuditTrail.create(model);
			}
		} else if (inSender instanceof Matrix) {
			Matrix matrix = (Matrix)inSender;

			//Input Constraints
			if (inPermission == QMatrix.cCanSetInputConstraints) {
				grantOrNull = SytalinEngineGrants.cInputConstraints.create(matrix.getModel(),
					matrix);
			} 
			// SetCellValue
			else if (inPermission == QMatrix.cCanSetCellValue) {
				// The context is a single cell, turned into a one-cell range and then into the
				// matrix's node range for the input-cell grant.
				XCoordinate coordinate = (XCoordinate)inContextOrNull;
				grantOrNull = 
					SytalinEngineGrants.cInputCells.create(
						matrix.getNodeRange(
							XRange.cFactory.createImmutable(
								coordinate, coordinate
							)
						)
					);
			}
			// SetRangeValue
			if (inPermission == QMatrix.cCanSetRangeValues) {
				grantOrNull = SytalinEngineGrants.cInputCells.create(
					(NodeRange)inContextOrNull
				);
			}
			// Mover
			else if (inPermission == QMatrix.cCanMoveChildNodes) {
				CategoryNodeMovePermissionContext context = 
					QInternalMatrix.cCanMoveChildNodes.castContext(inContextOrNull);
				// A move between parents needs node deletion on the source parent's category,
				// checked here, and node insertion on the destination parent's category, checked
				// by the final assertion.
				grantOrNull = SytalinEngineGrants.cNodeDeletions.create(matrix.getModel(),
					context.getFromParent().getCategory());
				CurrentSession.assertGrant(grantOrNull);
				grantOrNull = SytalinEngineGrants.cNodeInsertions.create(matrix.getModel(),
					context.getToParent().getCategory());
			}
			// Notes / Descriptors
			else if (inPermission == QMatrix.cCanEditNotesDescriptors) {
				grantOrNull = SytalinEngineGrants.cNotes.create(matrix.getModel(), matrix);
			}
			// Ungrouper
			else if (inPermission == QMatrix.cCanUngroupGroup) {
				CategoryNodePermissionContext<QInternalGroup> context = 
					QMatrix.cCanUngroupGroup.castContext(inContextOrNull);
				grantOrNull = SytalinEngineGrants.cNodeDeletions.create(matrix.getModel(), 
					context.getCategoryNode().getCategory());
			}
			// AddCategory: operation is to use an existing category in a new
			// Matrix
			else if (
				(inPermission == QMatrix.cCanAddCategory) ||
				(inPermission == QMatrix.cCanLinkCategory)
			) {
				// Adding and linking a category both read the context as a QCategory. A category
				// with a structure advisor that refuses this matrix is rejected with the category
				// and matrix names, before any grant is checked.
				QCategory category = QMatrix.cCanAddCategory.castContext(inContextOrNull);
				if (
					(category != null) && 
					(category.getCategoryStructureAdvisor() != null) && 
					(!category.getCategoryStructureAdvisor().canAddToMatrix(matrix))
				) {
					throw new PermissionException(
						Printf.format(
							Messages.getString("SytalinEnginePermissionManager_CategoryAddMsg"), //$NON-NLS-1$
							new Object[] {category.getName(), matrix.getName()}
						)
					);
				}
				grantOrNull = 
					SytalinEngineGrants.cCategoryInsertions.create(matrix.getModel(), matrix);
			}
			// A category item generator inserts and removes the category's items: both grants are needed
			else if (inPermission == QInternalMatrix.cCanConfigureCategoryItemGenerator) {
				QCategory category = QInternalMatrix.cCanConfigureCategoryItemGenerator.castContext(inContextOrNull);
				XGrant<?, ?> insertions = SytalinEngineGrants.cNodeInsertions.create(matrix.getModel(), category);
				// Both grants are required; the insertion grant is checked first, so when both are
				// missing the insertion grant is the one that fails.
				if (!CurrentSession.hasGrant(insertions))
					grantOrNull = insertions;
				else
					grantOrNull = SytalinEngineGrants.cNodeDeletions.create(matrix.getModel(), category);
			}
			// CreateCategory
			else if (inPermission == QMatrix.cCanCreateCategory) { 
				grantOrNull = 
					SytalinEngineGrants.cCategoryInsertions.create(matrix.getModel(), matrix);
			}
			// ChildNodeInserter //Use a New or Existing Category
			else if (
				(inPermission == QMatrix.cCanGroupChildNodes) ||
				(inPermission == QMatrix.cCanCreateChildItems)
			) {
				CategoryNodePermissionContext<IntRange> context = 
					QMatrix.cCanGroupChildNodes.castContext(inContextOrNull);
				// Grouping nodes and creating child items both need node insertion on the category
				// that owns the context node.
				grantOrNull = 
					SytalinEngineGrants.cNodeInsertions.create(
						matrix.getModel(), context.getCategoryNode().getCategory());
			}
			// ChildNodeRemover
			else if (inPermission == QMatrix.cCanRemoveCategory) { 
				grantOrNull = SytalinEngineGrants.cCategoryDeletions.create(matrix.getModel(),
					(Category)inContextOrNull);
			} else if (inPermission == QMatrix.cCanDeleteChildNodes) { 
				CategoryNodePermissionContext<IntRange> context = 
					QMatrix.cCanDeleteChildNodes.castContext(inContextOrNull);
				grantOrNull = SytalinEngineGrants.cNodeDeletions.create(matrix.getModel(), 
					context.getCategoryNode().getCategory());
			}
			// Formula Node deleter AND inserter AND mover
			else if (
				(inPermission == QMatrix.cCanMoveFormula) ||
				(inPermission == QMatrix.cCanChangeFormula) ||
				(inPermission == QMatrix.cCanDeleteFormula) ||
				(inPermission == QMatrix.cCanCreateFormula)
			) {
				grantOrNull = 
					SytalinEngineGrants.cFormulae.create(matrix.getModel(), matrix);
			}
			// Node Rename
			else if (inPermission == QMatrix.cCanSetNodeName) {
				CategoryNodePermissionContext<String> context = 
					QMatrix.cCanSetNodeName.castContext(inContextOrNull);
				QNode node = context.getCategoryNode();
				// Renaming a category needs the category-name grant for it; renaming any other
				// node needs the node-name grant of that node's category.
				if (node instanceof QCategory) {
					grantOrNull = SytalinEngineGrants.cCategoryNames.create(matrix.getModel(),
						(QCategory)node);
				}
				else {
					grantOrNull = SytalinEngineGrants.cNodeNames.create(matrix.getModel(),
						node.getCategory());
				}
			}
			// Matrix Rename
			else if (inPermission == QMatrix.cCanSetMatrixName) {
				grantOrNull = SytalinEngineGrants.cMatrixNames.create(matrix.getModel(), matrix);
			}
		} else if (inSender instanceof QCategory) {
			// Adding or removing a descriptor on a category needs the notes grant in every matrix
			// that uses it; a category in no matrix needs none. grantOrNull is cleared afterwards
			// so the final check does not repeat the last one.
			if (inPermission == QCategory.cCanAddDescriptor ||
				inPermission == QCategory.cCanRemoveDescriptor) {
				QCategory category = ((QCategory)inSender);
				List<? extends QMatrix> matrices = category.getMatrices();
				for (QMatrix matrix: matrices) {
					grantOrNull = SytalinEngineGrants.cNotes.create(matrix.getModel(), matrix);
					CurrentSession.assertGrant(grantOrNull);
				}
				grantOrNull = null;
			}
		}
		if (grantOrNull != null) {
			try {
				// Any RuntimeException from the check propagates to the caller unchanged.
				CurrentSession.assertGrant(grantOrNull);
			} catch(RuntimeException e) {
				throw e;
			}
		}
	}

}
