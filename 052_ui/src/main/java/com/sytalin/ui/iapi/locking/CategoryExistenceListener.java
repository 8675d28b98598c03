package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;

import java.util.List;

/**
* listens to the model and its matrices.  When categories are added to or removed from the model
 * the categories lock entry is updated appropriately
*/
public class CategoryExistenceListener
{
    private AbstractCategoriesLockEntry entry;

    public CategoryExistenceListener(AbstractCategoriesLockEntry entry)
    {
        this.entry = entry;
    }

    //this one listens to the model when matrices are added or removed
    //it then registers the matrixListener, below, so it knows when categories are added to or removed from that matrix
    private QInternalModel.Listener modelListener = new QInternalModel.ListenerAdapter()
    {
        @Override
        public void matrixDidAdd(QModel sender, QMatrix matrix) {
            QInternalMatrix internalMatrix = (QInternalMatrix)matrix;
            // The matrix is hooked before its current categories are copied in. Categories already
            // listed are skipped by addChild.
            addToMatrix(internalMatrix);  //watch categories added to the matrix from now on

            for(QInternalCategory category : internalMatrix.getCategories())
                entry.addCategory(category);
        }

        @Override
        public void matrixDidRemove(QModel sender, QMatrix matrix) {
            QInternalMatrix internalMatrix = (QInternalMatrix)matrix;
            removeFromMatrix(internalMatrix);

            //if a category is still active in the model, leave it alone
            List<QInternalCategory> activeCategories = ((QInternalModel)sender).getAllCategoriesInModel();

            for(QInternalCategory category : internalMatrix.getCategories())
            {
                if(!activeCategories.contains(category))
                    entry.removeChildWithTarget(category);
            }
        }
    };

    //this one listens to the matrix when categories are added or removed
    //this is registered with any matrix we see
    private QInternalMatrix.Listener matrixListener = new QInternalMatrix.ListenerAdapter()
    {
        @Override
        public void categoryDidAdd(QMatrix matrix, QCategory category, int axis) {
            // If a matrix reports a category that is already listed, the identity check in
            // addChild absorbs it.
            entry.addCategory((QInternalCategory)category);
        }

        @Override
        public void categoryDidRemove(QMatrix matrix, QCategory category, int axis) {
            //only drop the entry once no matrix in the model uses the category
            QInternalModel model = (QInternalModel)matrix.getModel();
            // Checked on every removal, so a category that any other matrix still uses keeps its
            // entry.
            List<QInternalCategory> activeCategories = model.getAllCategoriesInModel();

            if(!activeCategories.contains(category))
                entry.removeChildWithTarget(category);
        }
    };

    public void addToModel(QInternalModel model)
    {
        model.addListener(modelListener);

        //listen to all existing matrices
        for(QInternalMatrix matrix : model.getMatrices(false))
        {
            addToMatrix(matrix);
        }
    }

    public void removeFromModel(QInternalModel model)
    {
        //stop listening to matrices
        for(QInternalMatrix matrix : model.getMatrices(false))
        {
            // Matrices are unhooked before the model listener is removed, the reverse of
            // addToModel.
            removeFromMatrix(matrix);
        }
        model.removeListener(modelListener);
    }

    public void addToMatrix(QInternalMatrix matrix)
    {
        matrix.addListener(matrixListener);
    }

    public void removeFromMatrix(QInternalMatrix matrix)
    {
        matrix.removeListener(matrixListener);
    }
}
