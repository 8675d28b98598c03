package com.sytalin.core.api.grid.format;

import com.sytalin.core.internal.view.spreadsheet.ConditionalFormat;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

public interface QConditionalFormat extends IXMLable
{

  public QMatrix getMatrix();

  public int getConditionCount();

  /**
   * create takes conditions and formats as two lists. Index i picks out a condition and its
   * format.
   */
  public QExpression getCondition(int i);

  public QBasicFormat getFormat(int i);

  public interface Factory extends IFactory<QConditionalFormat>
  {
    public QConditionalFormat create();
    public QConditionalFormat create(List<QExpression> conditions,
                                     List<QBasicFormat> formats,
                                     QMatrix parserConntext);
  }
  /**
   * Shared limit on the number of conditions, kept as a constant.
   */
  public static final int cMaxConditions = 10;

  /**
   * If I have a QMatrix, return me. If not, return me enriched with a new
   * QMatrix based on the specified one. If all of my conditions are NULL,
   * I will return QConditionalFormat.cNullConditionalFormat rather than
   * an empty QConditionalFormat.
   * @param base a previously generated QMatrix from which to create your context
   * @return an I-I context version of me.
   */
  public QConditionalFormat ensureMatrix(QMatrix base);

  public static final Factory cFactory = new ConditionalFormat.Factory();

  /**
   * Keep this below cFactory, because static fields are initialized in textual order. ensureMatrix
   * returns this instance when every condition is null.
   */
  public static final QConditionalFormat cNullConditionalFormat = cFactory.create();
}
