package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.dornelix.general.core.api.region.XRange;

import java.util.List;

/**
 * A node range as used inside an expression.
 */
public interface QExpressionRange {

  /**
   * @return The context for this range
   */
  QExpressionContext getExpressionContext();

  /**
   * @return The node range
   */
  QNodeRange getRange();

  /**
   * @return The expression range corresponding to the node range, if any.
   */
  String generateExpressionRange();

  /**
   * The matrix that owns the range.
   */
  QMatrix getMatrix();

  /**
   * The cells of the range, as ranges of coordinates in its matrix.
   */
  List<XRange> getCoordinateRanges();
}
