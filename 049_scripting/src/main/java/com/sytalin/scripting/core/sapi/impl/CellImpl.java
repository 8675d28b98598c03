/*
 * Wraps one matrix cell for scripts, together with the full projection used to read values and
 * compute screen position. The static factories build cells only from a full projection; for any
 * other projection they return an empty list or null instead. The item along a category comes from
 * the cell's coordinate on that category's axis. The owning matrix view is reached through the
 * projection owner's model document. Bounds are recomputed on each call from the projection's cell
 * layout plus any visible header sizes. Notes are stored as a cell property, and a blank note is
 * stored as no note.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.Cell;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.SList;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class CellImpl implements Cell {
  private QCell target;
  private QInternalFullProjection projection;

  /**
   * Cells are listed in the matrix's iteration order. The list is pre-sized to the range volume,
   * which is cast to int.
   */
  public static SList<Cell> getCellList(XRange range, QProjection projection) {
    if (projection instanceof QInternalFullProjection) {
      QInternalFullProjection fullProjection = (QInternalFullProjection) projection;

      List<Cell> list = new ArrayList<>((int) range.getVolume());
      for (XCoordinate location : range.iterator(projection.getMatrix().getIterationOrder())) {
        list.add(new CellImpl(location, fullProjection));
      }
      return new ListBackedSList<>(list);
    } else {
      // Any other projection type gives an empty list, not null.
      return new ListBackedSList<>(new ArrayList<>());
    }
  }

  public static Cell asCell(XCoordinate coord, QProjection projection) {
    if (projection instanceof QInternalFullProjection) {
      return new CellImpl(coord, (QInternalFullProjection) projection);
    } else {
      // Unlike getCellList, a projection that is not full gives null here.
      return null;
    }
  }

  CellImpl(XCoordinate location, QInternalFullProjection projection) {
    this(projection.getMatrix().getCell(location), projection);
  }

  CellImpl(QCell target, QInternalFullProjection projection) {
    this.target = target;
    this.projection = projection;
  }

  public QCell getTarget() {
    return target;
  }

  @Override
  public Object getValue() {
    return HasValuesImpl.getValue(projection, target.getLocation());
  }

  @Override
  public Item getItemAlong(Category cat) {
    // The cast assumes a CategoryImpl. Any other Category implementation throws
    // ClassCastException.
    QInternalCategory category = ((CategoryImpl) cat).getWrapped();

    int axis = target.getMatrix().getAxisOf(category);
    // The coordinate's value on that axis is the item index. For example, with the category on
    // axis 1 and the cell at (3, 5), the index is 5.
    int itemIndex = target.getLocation().getDimensionValue(axis);
    return new ItemImpl(projection, category.getItemAt(itemIndex));
  }

  @Override
  public Matrix getMatrix() {
    // Returns null if the owner, its model document or the modeling matrix view for this matrix is
    // missing.
    QInternalMatrix matrix = projection.getMatrix();
    if (projection.getOwner() != null) {
      QModelDocument documentForModel = projection.getOwner().getModelDocument();
      if (documentForModel != null) {
        QModelingMatrixView view = documentForModel.getModelingMatrixViewFor(matrix);
        if (view != null) {
          return new MatrixImpl(view);
        }
      }
    }
    return null;
  }

  /**
   * Shifts the cell rectangle past the visible headers. For example, a cell at x 100 with a
   * visible row header 80 wide reports x 180. Each of getX, getY, getWidth and getHeight
   * recomputes this rectangle.
   */
  protected Rectangle getBounds() {
    RowColumn rc = projection.getCellForLocation(target.getLocation());
    Rectangle rect = projection.getCellBounds(rc.row, rc.column, false);
    if (projection.isRowHeaderVisible()) rect.x += projection.getRowAxis().totalWidth();
    if (projection.isColumnHeaderVisible()) rect.y += projection.getColumnAxis().totalHeight();

    return rect;
  }

  @Override
  public double getX() {
    return getBounds().getX();
  }

  @Override
  public double getY() {
    return getBounds().getY();
  }

  @Override
  public double getWidth() {
    return getBounds().getWidth();
  }

  @Override
  public double getHeight() {
    return getBounds().getHeight();
  }

  @Override
  public String getNote() {
    return target.getCellProperty(IHasNotes.ANONYMOUS_NOTE);
  }

  @Override
  public void setNote(String note) {
    // Empty or whitespace-only text is turned into null, so setting "  " clears the note instead
    // of storing spaces.
    if (note != null && note.isBlank()) {
      // blank notes are stored as no note
      note = null;
    }
    target.setCellProperty(IHasNotes.ANONYMOUS_NOTE, note);
  }

  @Override
  public String toString() {
    return "|" + target.getCellName() + "|";
  }
}
