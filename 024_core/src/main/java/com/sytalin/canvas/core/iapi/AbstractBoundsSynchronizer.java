package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QCategory;
import com.dornelix.general.core.api.ReturnState;

/**
 * Provides basic behavior for all BoundsSynchronizers.
 *
 */
public abstract class AbstractBoundsSynchronizer
  implements BoundsSynchronizer
{
  /* --------------------------------------------
   * The last category that initiated an invalidation
   * If any of the sized object's positions were
   * invaldated in this method we break the loop.
   */
  private static QCategory invalidatingCategory = null ;


  protected static QCategory getInvalidatingCategory()
  {
    return invalidatingCategory ;
  }
  /**
   * The category is static, so every synchronizer instance shares it. Setting or clearing it from
   * one synchronizer affects the prompt for all of them.
   */
  protected static void setInvalidatingCategory(QCategory invalidatingCategory)
  {
    AbstractBoundsSynchronizer.invalidatingCategory = invalidatingCategory;
  }

  /**
   * Clears the invalidating category.
   */
  public void viewAdded(QMatrixCanvasObject sizedObject, int row)
  {
    // Take down the old invalidating category.
    setInvalidatingCategory(null) ;
  }

  /**
   * Asks the user to confirm the first invalidation caused by a category.
   * Returns false if there is no model document or the user declines,
   * otherwise true.
   * @param sizedObject The object whose location was modified.
   * @param categoryModified The category of the object.
   * @return whether the invalidation is accepted
   */
  public boolean viewInvalidated(QMatrixCanvasObject sizedObject, QCategory categoryModified)
  {
    // Do not bother processing if this category invalidated or we have no snap.
    if(getInvalidatingCategory() != categoryModified)
    {
      // The category is recorded before the prompt. Later invalidations from the same category
      // skip the dialog and return true, so only the first one asks.
      setInvalidatingCategory(categoryModified) ;
      QInternalModelDocument internalDocument = null;
      // With no owner, internalDocument stays null and the method returns false. The category set
      // above is cleared again.
      if (sizedObject.getProjection().getOwner() != null)
        internalDocument = (QInternalModelDocument) sizedObject.getProjection().getOwner().getModelDocument();

      if (internalDocument == null)
      {
        setInvalidatingCategory(null);
        return false;
      }

      ReturnState.State ret =
      internalDocument.getDelegate().confirm(Messages.getString("AbstractBoundsSynchronizer.MayUnSnapWarningMsg"),
                                                         Messages.getString("AbstractBoundsSynchronizer.WarningTitle"), false);

      // Only Yes accepts; No or closing the dialog rejects. Clearing the category makes the next
      // invalidation from it prompt again.
      if (ret != ReturnState.State.Yes)
      {
        setInvalidatingCategory(null);
        return false;
      }
    }
    return true ;
  }

}
