/*
 * Wraps a matrix or chart projection so that scripts can read and write its values, list its
 * categories and pick selections from it. Every default method starts from getProjection(). Value
 * and category access also casts that projection to a full projection and works on its matrix's
 * full range, or on that range's minimum coordinate for single values. Selection strings are
 * parsed by the projection into a range, and the range's runtime type decides which script object
 * wraps it. The varargs overload looks at its first argument to choose between string parsing,
 * building a node selection, and changing an existing selection.
 */
package com.sytalin.scripting.core.sapi;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.scripting.core.sapi.impl.CategoryCreateListImpl;
import com.sytalin.scripting.core.sapi.impl.CategoryImpl;
import com.sytalin.scripting.core.sapi.impl.CellSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.GroupOrItemSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.GroupOrItemUtil;
import com.sytalin.scripting.core.sapi.impl.HasPageAxis;
import com.sytalin.scripting.core.sapi.impl.HasValuesImpl;
import com.sytalin.scripting.core.sapi.impl.InvalidSelectionException;
import com.sytalin.scripting.core.sapi.impl.ItemDescriptorSelectionImpl;
import com.sytalin.scripting.core.sapi.impl.Messages;
import com.sytalin.scripting.core.sapi.impl.ProjectedViewImpl;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;

@ConcreteTypes({
    Matrix.class,
    MatrixView.class,
    Chart.class,
    MatrixCanvasObject.class,
    ChartCanvasObject.class
})
/** Any view or canvas object (Matrix or Chart) which projects data */
public interface MatrixChartOrTableView extends HasPageAxis, HasValues {
  /**
   * The underlying full projection of this view.
   * @return The FullProjection
   */
  default QInternalFullProjection getFullProjection() {
    // The cast throws ClassCastException when the projection is not a full projection. Every value
    // and category accessor below goes through this method, so those accessors share that
    // precondition.
    return (QInternalFullProjection) getProjection();
  }

  // The page axis, and the slicer taken from it below, always follow whatever projection
  // getProjection returns at the time of the call.
  @Override
  default QInternalProjectionPageAxis getPageAxis() {
    return getProjection().getPageAxis();
  }

  @Override
  default QInternalCategorySlicer getCategorySlicer() {
    return getPageAxis().getCategorySlicer();
  }

  @Override
  @ScriptVisible(doc = "The list of values in this matrix.")
  default List<Object> getValues() {
    // Reads every value over the matrix's full range, not just the part the projection shows.
    return HasValuesImpl.getValues(getFullProjection(), getFullProjection().getMatrix().getFullRange());
  }

  @ScriptVisible(doc = "The list of all categories in this matrix.")
  default CategoryCreateList getCategories() {
    // Each call builds a new list wrapper over the current full projection.
    return new CategoryCreateListImpl(getFullProjection());
  }

  @Override
  default void setValues(Object values) {
    HasValuesImpl.setValues(getFullProjection(), getFullProjection().getMatrix().getFullRange(), values);
  }

  @ScriptVisible(
    doc =
      "When getting, returns the first value this matrix contains. When setting, sets all values in this matrix to the one given."
  )
  @Override
  default Object getValue() {
    // The minimum coordinate of the full range is the cell that counts as this matrix's "first"
    // value.
    return HasValuesImpl.getValue(getFullProjection(), getFullProjection().getMatrix().getFullRange().getMinCoordinate());
  }

  @Override
  default void setValue(Object value) {
    // Passes the same minimum coordinate that getValue reads, so a value set here is the one
    // getValue returns.
    HasValuesImpl.setValue(getFullProjection(), getFullProjection().getMatrix().getFullRange().getMinCoordinate(), value);
  }

  // Implementations supply the document view. None of the default methods here use it.
  QDocumentView getView();

  /**
   * Returns available selection
   * @param selectionString Get a selection from this view using the same syntax as after the :: in a || selection.
   */
  @ScriptVisible(
    args = "selectionString",
    doc = "Get a selection from this view using the same syntax as after the :: in a || selection."
  )
  default Object getSelection(String selectionString) throws InvalidSelectionException {
    // Delegates to the static helper, so any projection, not only this view's, can be parsed with
    // the same rules.
    return getSelectionFromProjection(getProjection(), selectionString);
  }

  // The instanceof tests run in a fixed order: category, cell range, item descriptor selection,
  // then node range. It returns null when the parsed range matches none of these, including a null
  // range, because instanceof is false for null.
  static Object getSelectionFromProjection(QInternalProjection projection, String selectionString) {
    // Whitespace around the text is ignored. A null string throws NullPointerException here,
    // outside the try, so it is not turned into an InvalidSelectionException.
    selectionString = selectionString.trim();
    try {
      QInternalProjectionRange range = projection.getRange(selectionString);
      if (range instanceof QInternalProjectionCategory) {
        return new CategoryImpl(projection, ((QInternalProjectionCategory) range).getCategory());
      } else if (range instanceof QInternalProjectionCellRange) {
        return new CellSelectionImpl((QInternalProjectionCellRange) range);
      } else if ((Object) range instanceof QItemDescriptorSelection) {
        return new ItemDescriptorSelectionImpl((QItemDescriptorSelection) (Object) range);
      }
      if (range instanceof QInternalProjectionNodeRange) {
        QInternalProjectionNodeRange nodeRange = (QInternalProjectionNodeRange) range;
        // The single-item shortcut applies only when exactly one category carries a range and the
        // selection is neither limited to nodes nor limited to cells.
        if (nodeRange.getCategoriesWithRanges().size() == 1 && !nodeRange.isNodesOnly() && !nodeRange.isCellsOnly()) {
          QNodeSelectionRange r = nodeRange.getRangeFor(nodeRange.getCategoriesWithRanges().iterator().next());
          // A range whose anchor equals its end covers one node, so the caller gets that group or
          // item itself instead of a one-element selection.
          if (r.anchor().equals(r.end())) {
            return GroupOrItemUtil.wrap(projection, (QInternalNode) r.anchor());
          }
        }

        // Any other node range, such as one spanning several categories or several nodes, is
        // wrapped whole.
        return new GroupOrItemSelectionImpl(nodeRange);
      }
    } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
      throw new InvalidSelectionException(e.getMessage());
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  @ScriptVisible(
    args = "objects",
    doc =
      "Returns a GroupOrItemSelection based on the input parameters. Valid inputs are: String, a range of 2 items, or a series of items.<p>Examples:<ul><li>String returns a selection from item C3:<br><b>GroupOrItemSelection s = |Matrix1|.getSelection(|Matrix1::C3|);</b></br></li><li>Range returns a selection from items A2 to A3: <br><b>GroupOrItemSelection s = |Matrix1|.getSelection(\"A1..A2\");</b></br></li><li>A list of items returns a selection constrained by the items:<br><b> GroupOrItemSelection s = |Matrix1|.getSelection(selection, |Matrix1::A1|, |Matrix1::C2|, |Matrix1::C3|);</b></br></li><li> If the list of Items contains more than 2 from the same category, the selection will create a range from the last two Items listed. This example will create the range from C3..C4<br><b>GroupOrItemSelection s = |Matrix1|.getSelection(selection, |Matrix1::A1|, |Matrix1::C2|, |Matrix1::C3|, |Matrix1::C4|);</b></br></li></ul></p>"
  )
  default Object getSelection(Object... object) throws InvalidSelectionException {
    // An empty argument array skips every branch and reaches the exception at the end.
    if (object.length > 0) {
      Object objZero = object[0];
      // A String is treated as selection text only when it is the sole argument. A String followed
      // by more arguments falls through to the exception.
      if (object.length == 1 && objZero instanceof String) {
        return getSelection(objZero.toString());
      } else if (objZero instanceof GroupOrItem) {
        // The whole array, including this first item, is passed on, so every listed item
        // constrains the selection.
        return ProjectedViewImpl.getNodeSelection(getProjection(), object);
      } else if (objZero instanceof GroupOrItemSelection) {
        // The existing selection is passed both on its own and as element 0 of the array it is
        // modified with.
        return ProjectedViewImpl.modifiedSelection(getProjection(), (GroupOrItemSelection) objZero, object);
      }
    }
    // Reached for no arguments, for a first argument of any other type, and for a String that is
    // not alone.
    throw new InvalidSelectionException(Messages.getString("ProjectedViewImpl.InvalidArguments"));
  }
}
