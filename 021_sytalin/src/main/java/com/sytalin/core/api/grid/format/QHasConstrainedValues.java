/*
 * Exposes a list of input-cell constraints as a property, using the same Single, Mutable and
 * SingleMutable split as the other format interfaces. The base getter can throw
 * MultipleValueException, and Single's override drops that clause.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasConstrainedValues extends IPropertyObject
{
  public interface Single extends QHasConstrainedValues, IPropertyObject.Single
  {
    @Override
    public QInputCellConstraintList getValueConstraints();
  }
  public interface Mutable extends QHasConstrainedValues, IPropertyObject.Mutable
  {
    public void setValueConstraints(QInputCellConstraintList valueConstraints);
    public boolean canSetValueConstraints();
  }
  public interface SingleMutable extends QHasConstrainedValues.Single, QHasConstrainedValues.Mutable, IPropertyObject.SingleMutable
  {
  }
  public QInputCellConstraintList getValueConstraints() throws MultipleValueException;
  /**
   * This plural key is separate from the valueConstraint key in QHasCellFormatProperties, which
   * holds one constraint rather than a list.
   */
  public static final XProperty<QHasConstrainedValues, QInputCellConstraintList> valueConstraints = XProperty.cFactory.create(QHasConstrainedValues.class, "valueConstraints", QInputCellConstraintList.class);
}
