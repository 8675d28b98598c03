package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.engine.api.QCategory;

/**
 * Algorithm for rearranging the objects in a given snap
 * when one or more objects is mutated.
 *
 */
public interface BoundsSynchronizer {
	
  /**
   * This supplies the snap whose objects this synchronizer rearranges, plus the rowOriented flag.
   * AbstractBoundsSynchronizer does not implement it, so each concrete synchronizer must. It also
   * cannot reach the snap through the shown base class.
   */
  void initialize(MatrixSnapGlue snap, boolean rowOriented);
  /**
   * Synchronizes the bounds of the elements in this synchronizer.
   */
  void synchronizeBounds();
  /**
   * If anything was defered from the last sync, sync it now.
   */
  void synchronizeBoundsLater();
  /**
   * The underlying location has changed, respond accordingly.
   */
  void scrollableChanged();

  /**
   * Catches addition of views.
   * <p>Note: viewAdded cannot reject the addition of a view.
   */
  void viewAdded(QMatrixCanvasObject sizedObject, int row);

  /**
   * Catches removal of a view.
   */
  void viewRemoved(QMatrixCanvasObject sizedObject);

  /**
   * Catches invalidation of sized objects position.
   * Invoked only to broadcast mutations typically caused by change events.
   * <p>Note: THE VIEWS WITHIN THE SYNCHRONIZER SHOULD NOT BE MUTATED FROM HERE.
   * @param sizedObject The object whose location was modified.
   * @param categoryModified The category of the object.
   */
  boolean viewInvalidated(QMatrixCanvasObject sizedObject, QCategory categoryModified);

}
