/*
 * Combines the number-format, conditional-format and general format interfaces into one view of
 * cell formatting. Like the other format interfaces, it has Single, Mutable and SingleMutable
 * combinations. The wordWrap and valueConstraint XProperty keys name these properties for generic
 * property access.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.QFormat;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasCellFormatProperties extends QFormat, IHasNumberFormat, QHasConditionalFormat
{
  public interface SingleMutable extends QHasCellFormatProperties.Single, QHasCellFormatProperties.Mutable, QFormat.SingleMutable, IHasNumberFormat.SingleMutable, QHasConditionalFormat.SingleMutable
  {
  }
  public interface Single extends QHasCellFormatProperties, QFormat.Single, IHasNumberFormat.Single, QHasConditionalFormat.Single
  {
    /**
     * Single redeclares this getter without the throws clause, so callers that hold a Single need
     * not catch MultipleValueException.
     */
    @Deprecated
    @Override
    public QInputCellConstraint getValueConstraint();
  }
  public interface Mutable extends QHasCellFormatProperties, QFormat.Mutable, IHasNumberFormat.Mutable, QHasConditionalFormat.Mutable
  {
  }
  /**
   * @return The constraint on data input where these format properties hold.
   */
  @Deprecated
  public QInputCellConstraint getValueConstraint() throws MultipleValueException;

  /**
   * Whether long text wraps inside the cell. Absent means no wrap.
   */
  public static final XProperty<QHasCellFormatProperties, Boolean> wordWrap = XProperty.cFactory.create(QHasCellFormatProperties.class, "wordWrap", Boolean.class);

  /**
   * This is the key for the single constraint returned by the deprecated getter;
   * QHasConstrainedValues keeps a list under a separate key.
   */
  public static final XProperty<QHasCellFormatProperties, QInputCellConstraint> valueConstraint = XProperty.cFactory.create(QHasCellFormatProperties.class, "valueConstraint", QInputCellConstraint.class);
}
