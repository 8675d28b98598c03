package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QCategoryFilter;
import com.sytalin.core.internal.view.spreadsheet.CategoryFormat;
import com.sytalin.engine.api.QCategory;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

/**
 * The format attached to one category. It holds a format for each descriptor and the list of
 * descriptors that are shown.
 */
public interface QCategoryFormat extends QFormat.SingleMutable
{

  /**
   * Returns true iff setDescriptorFormat will actually change the format
   */
  public boolean canSetDescriptorFormat();

  /**
   * Returns the format for the specified descriptor
   */
  public QItemDescriptorFormat getDescriptorFormat(String descriptor);

  /**
   * Set the format for the specified descriptor
   */
  public void setDescriptorFormat(
          String descriptor, QItemDescriptorFormat format);

  /**
   * Returns true iff setVisibleDescriptors will actually change the visible
   * descriptors of the format.
   */
  public boolean canSetVisibleDescriptors();

  /**
   * The visible descriptors are the descriptors of this format that are
   * displayed for nodes of the controlled category.
   */
  public List<String> getVisibleDescriptors();

  /**
   * Check canSetVisibleDescriptors first. When it returns false, this call will not change the
   * visible descriptors.
   */
  public void setVisibleDescriptors(List<String> descriptors);

  /**
   * The controlled category
   */
  public QCategory getCategory();
  
  /**
   * Reported to the format's listeners when the item filter of its category changes.
   */
  XProperty<QCategoryFormat, QCategoryFilter> FILTER_PROPERTY = XProperty.cFactory.create(QCategoryFormat.class, "filter", QCategoryFilter.class); //$NON-NLS-1$

  public int getTotalDescriptorHeight();
  public int getTotalDescriptorWidth();
  
  /**
   * The factory is given only the CategoryFormat class, so instances come from GenericFactory.
   */
  IFactory<QCategoryFormat> cFactory = new GenericFactory<>(CategoryFormat.class);
}
