/*
 * Contract for a find visitor that searches one category axis for a string. A shared factory
 * builds FindNodeVisitor instances, and the overload that takes an extra flag controls whether
 * categories are included in the search. It also defines a shared Boolean property key named
 * "CategoryFound".
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.internal.view.spreadsheet.FindNodeVisitor;
import com.dornelix.general.core.api.property.XAnonymousProperty;

public interface QFindNodeVisitor 
extends QProjectedViewFindVisitor
{
  /**
   * An anonymous Boolean property named "CategoryFound", built from the shared property factory.
   */
  XAnonymousProperty<Boolean> cCategoryFoundKey =
      XAnonymousProperty.cFactory.get("CategoryFound", 
                                      null, 
                                      Boolean.class, 
                                      false, 
                                      false);

  /**
   * A single shared factory instance, so callers never construct FindNodeVisitor directly.
   */
  public static final Factory cFactory = new Factory();

  public static class Factory
  {
    public QFindNodeVisitor create(final QCategoryAxis searchAxis, final String searchString) 
    {
      return new FindNodeVisitor(searchAxis, searchString);
    }
    
    public QFindNodeVisitor create(final QCategoryAxis searchAxis, final String searchString, final boolean includeCategories) 
    {
      return new FindNodeVisitor(searchAxis, searchString, includeCategories);
    }
  }
  
}
