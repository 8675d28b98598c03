package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.constraint.QCategoryConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collections;
import java.util.List;

public class DataSinkUtilities
{
    private static final String cBogusNodeName = "___FILLER_NODE___";

    /**
     * Removes the sibling nodes from node1 to node2 (inclusive). If the whole
     * set of children of the category would be removed, a filler node is
     * created and returned; otherwise null is returned.
     */
    public static QNode deleteSiblingsBetween(QNode node1, QNode node2)
    {
        // Stays null unless this call or its recursion adds a filler node at category level.
        QNode retValue = null;

        // Orders the two nodes by child index so the range runs low to high. Passing the same node
        // twice deletes just that node.
        QNode first = node1.getChildIndex()
                < node2.getChildIndex() ? node1 : node2;
        QNode last = node1 == first ? node2 : node1;

        QCategory category = first.getCategory();
        if (category != null) {
            // Inclusive range size. For example, child indexes 2 through 4 give 3 nodes.
            int count = last.getChildIndex() - first.getChildIndex() + 1;
            // True only when the range covers every child of the shared parent.
            if (count == first.getParent().getChildCount()) {
                // We are trying to remove everything. So, either we'll create
                // a filler node (if our parent is the category), or make the
                // category empty by removing everything from it.
                if (first.getParent() == category) {
                    // Make a bogus filler node so the category never becomes empty.
                    retValue = (QNode) QItem.cFactory.create();
                    retValue.setName(cBogusNodeName);
                    // The filler is added before the removal so the category is never left without
                    // children. Removal is by node reference, so the index shift caused by
                    // inserting at 0 does no harm.
                    category.addChildNodes(0, Collections.singletonList(retValue));
                    first.getParent().removeChildNodes(first, last);
                } else {
                    // If we are deleting the whole set of the category's items,
                    // keep only the "first" item and remove the rest. Then the
                    // parent has to go as well. Recursion to the rescue. This
                    // prevents items from getting left around and showing
                    // partial values from the previous data.
                    if (count == category.getItemCount() && count > 1) {
                        // Leaves only "first" under the parent.
                        first.getParent().removeChildNodes(first.getNextSibling(), last);
                    }

                    // Mark the remaining item as filler and delete the parent,
                    // which must not become empty itself.
                    first.setName(cBogusNodeName);
                    // Deletes the parent as a one-node range, so the same rules apply one level
                    // up. The filler returned by this inner call is passed back to the caller.
                    retValue = deleteSiblingsBetween(first.getParent(), first.getParent());
                }
            } else // Doing a partial delete.
                first.getParent().removeChildNodes(first, last);
        }
        return retValue;
    }

    /**
     * Returns the first primary-key category, across all matrices, whose UUID equals the given
     * one, or null. The uuid must not be null.
     */
    public static QPrimaryKeyCategory getPrimaryKey(QModel model, String uuid)
    {
        List<? extends QMatrix> matrices = model.getMatrices();
        for (QMatrix matrix : matrices) {
            List<? extends QCategory> categories = matrix.getCategories();
            for (QCategory category : categories) {
                QPrimaryKeyCategory pk =
                        category.getInterface(QPrimaryKeyCategory.class);
                if (pk != null && uuid.equals(category.getUUID())) {
                    return pk;
                }
            }
        }
        return null;
    }

    public static List<QPrimaryKeyCategory> getPrimaryKeys(QModel model)
    {
        List<QPrimaryKeyCategory> pkCategories = CollectionUtilities.createArrayList();
        // The model must be a QInternalModel, or this cast throws.
        List<QInternalCategory> categories =
                ((QInternalModel) model).getAllCategoriesInModel();
        for (QCategory category : categories) {
            QPrimaryKeyCategory pk = category.getInterface(QPrimaryKeyCategory.class);
            if (pk != null) {
                pkCategories.add(pk);
            }
        }
        return pkCategories;
    }

    /**
     * Builds an input-cell constraint list based on the given category. The category constraint is
     * marked dynamic before it is wrapped.
     */
    public static QInputCellConstraintList createForeignKeyConstraint(QCategory primaryKeyCategory)
    {
        QCategoryConstraint categoryConstraint = QCategoryConstraint.cFactory.create(primaryKeyCategory);
        categoryConstraint.setDynamic(true);
        return QInputCellConstraintList.cFactory.create(categoryConstraint);
    }
}
