/*
 * Exposes a conditional format as a property. The base getter may throw MultipleValueException,
 * while Single's redeclaration drops that clause. Mutable adds the setter with its
 * canSetConditionalFormat check, plus a readable description, the expression parser and a default
 * cell format.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasConditionalFormat extends IPropertyObject
{
  public interface Single extends QHasConditionalFormat, IPropertyObject.Single
  {
    public QConditionalFormat getConditionalFormat();
  }
  public interface Mutable extends QHasConditionalFormat, IPropertyObject.Mutable
  {
    public boolean canSetConditionalFormat();

    public void setConditionalFormat(QConditionalFormat conditionalFormat);

    /**
     * A human readable string describing this conditional format.
     */
    public String getDescription();
    /**
     * The returned QMatrix is the same type that QConditionalFormat holds as its matrix and takes
     * as the base for ensureMatrix.
     */
    public QMatrix getExpressionParser();
    public QHasCellFormatProperties.Single getDefaultFormat();
  }
  public interface SingleMutable extends QHasConditionalFormat.Single, QHasConditionalFormat.Mutable, IPropertyObject.SingleMutable
  {
  }
  public QConditionalFormat getConditionalFormat() throws MultipleValueException;

  public static final XProperty<QHasConditionalFormat, QConditionalFormat> conditionalFormat = XProperty.cFactory.create(QHasConditionalFormat.class, "conditionalFormat", QConditionalFormat.class);
}
