/*
 * Internal slicer contract, extending the public one, that ties a slicer to a matrix and a format
 * source. It adds activation, per-category item selection and lookup of non-collapsed items. The
 * registry creates slicers by string id.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;

import java.util.List;

public interface QInternalCategorySlicer extends QCategorySlicer
{
  /**
   * The registry fills itself in prime, mapping the id "single" to the single-matrix slicer
   * factory and "multiple" to the multiple-matrix slicer factory.
   */
  public static final IFactoryRegistry<QInternalCategorySlicer> cFactoryRegistry = 
    new AbstractFactoryRegistry<QInternalCategorySlicer>()
  {
    private static final String cSingleSlicerId = "single";
    private static final String cMultipleSlicerId = "multiple";

    @Override
    protected void prime()
    {
      this.register(cSingleSlicerId, QSingleMatrixCategorySlicer.cFactory);
      this.register(cMultipleSlicerId, QMultipleMatrixCategorySlicer.cFactory);
    }

    // Tells the registry which type every registered factory produces.
    @SuppressWarnings("unchecked")
    public Class<QInternalCategorySlicer> getProducedType()
    {
      return QInternalCategorySlicer.class;
    }
  };

  public void setAssociatedMatrix(QInternalMatrix matrix);

  public void setFormatSource(QFormatSource formatSource);

  public void activate();

  public void deactivate();

  public boolean hasCategory(QCategory category);

  public void setSelectedItemForCategory(QCategory category, QItem item);

  public QInternalMatrix getAssociatedMatrix();

  public List<QItem> getNonCollapsedItems(QCategory category);
}
