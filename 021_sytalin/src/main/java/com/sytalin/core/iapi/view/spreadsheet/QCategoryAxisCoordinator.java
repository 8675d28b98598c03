/*
 * Contract for the object that owns a view's row, column and page axes and moves categories
 * between them. Axes can also be looked up or replaced by the string names below, or found from a
 * node. Listeners are told before and after a category moves, and when an axis configuration
 * changes.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QColumnAxis;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.notification.IListener;

import java.util.Collection;

public interface QCategoryAxisCoordinator {

  /**
   * These names are the keys used by setAxis and getAxis for the three standard axes.
   */
  public static final String cRowAxis = "row";
  public static final String cColumnAxis = "column";
  public static final String cPageAxis = "page";

  public QRowAxis getRowAxis();
  public QColumnAxis getColumnAxis();
  public QProjectionPageAxis getPageAxis();

  /**
   * getAxisOf returns the category axis holding the node, while getViewAxisOf returns the internal
   * row/column axis type.
   */
  public QCategoryAxis getAxisOf(QNode node);
  public QInternalProjectionRowColumnAxis getViewAxisOf(QNode node);
  public Collection<? extends QCategoryAxis> getAxes();
  
  public void setAxis(String name, QCategoryAxis axis);
  public QCategoryAxis getAxis(String name);

  /**
   * The overloads differ only in whether the source axis and a destination index are passed
   * explicitly.
   */
  public void moveCategory(QInternalCategory category, QCategoryAxis destinationAxis);
  public void moveCategory(QInternalCategory category, QCategoryAxis fromAxis, QCategoryAxis destinationAxis, int destinationAxisIndex);
  public void moveCategory(QInternalCategory category, QCategoryAxis destinationAxis, int destinationAxisIndex);

  /**
   * Each callback receives the coordinator that sent it, the category, its old and destination
   * axes, and the target index within the destination axis.
   */
  public interface Listener extends IListener
  {
    public void categoryDidMove(QCategoryAxisCoordinator sender, QInternalCategory category, QCategoryAxis oldAxis, QCategoryAxis destinationAxis, int destinationAxisIndex);
    public void categoryWillMove(QCategoryAxisCoordinator sender, QInternalCategory category, QCategoryAxis oldAxis, QCategoryAxis destinationAxis, int destinationAxisIndex);
    public void axisConfigurationChanged(QCategoryAxisCoordinator sender, QCategoryAxis newAxis);
  }

  /**
   * All three methods are empty, so a subclass overrides only the notifications it handles.
   */
  public class ListenerAdapter implements Listener {
    // Our intent here is that subclasses implement only those methods
    // they want and not be forced to second guess us on the parameters.
    public void categoryDidMove(QCategoryAxisCoordinator axisCoordinator, QInternalCategory category, QCategoryAxis oldAxis, QCategoryAxis destinationAxis, int destinationAxisIndex) {}
    public void categoryWillMove(QCategoryAxisCoordinator axisCoordinator, QInternalCategory category, QCategoryAxis oldAxis, QCategoryAxis destinationAxis, int destinationAxisIndex) {}
    public void axisConfigurationChanged(QCategoryAxisCoordinator sender, QCategoryAxis newAxis) {}
  }
}
