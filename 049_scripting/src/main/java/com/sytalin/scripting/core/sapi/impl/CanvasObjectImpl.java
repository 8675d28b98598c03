/*
 * Wraps a canvas object together with the presentation view that holds it. Name, hidden state and
 * z-order pass straight to the wrapped object. Changing location, size or rotation first goes
 * through a guard helper that checks the object's capability and throws
 * UnsupportedOperationException, naming the object, when that capability is missing. Location and
 * size are read without checks, but reading rotation goes through the same guard as setting it.
 * Subclasses reach the wrapped object and its view through getObject and getView.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.CanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractBoundedCanvasObject;
import com.dornelix.canvas.core.iapi.XHasXY;
import com.dornelix.general.core.api.geom.Angle;

import java.text.MessageFormat;

/**
 * Wraps a canvas object
 */
public class CanvasObjectImpl<T extends XCanvasObject> implements CanvasObject {
  /**
   * MessageFormat patterns whose {0} placeholder is filled with the object's name.
   */
  private static final String CANNOT_SET_LOCATION = "Unable to set location (x or y) of {0}";
  private static final String CANNOT_SET_SIZE = "Unable to set size (width/height) of {0}";
  private static final String CANNOT_ROTATE = "{0} cannot be rotated";
  private QPresentationView view;
  private T obj;

  public CanvasObjectImpl(QPresentationView view, T object) {
    obj = object;
    this.view = view;
  }

  public T getObject() {
    return obj;
  }

  public QPresentationView getView() {
    return view;
  }

  @Override
  public String toString() {
    // Produces |view::object|, with each name passed through NameQuoter.quotedName.
    return "|" + NameQuoter.quotedName(view.getFullName()) + "::" + NameQuoter.quotedName(obj.getName()) + "|";
  }

  @Override
  public String getName() {
    return obj.getName();
  }

  @Override
  public void setName(String name) {
    obj.setName(name);
  }

  @Override
  public boolean canSetName() {
    return obj.canSetName();
  }

  @Override
  public boolean isHidden() {
    return obj.isHidden();
  }

  @Override
  public void setHidden(boolean hidden) {
    obj.setHidden(hidden);
  }

  @Override
  public void setX(double x) {
    asLocatable().setX(x);
  }

  @Override
  public double getX() {
    return obj.getLocation().getX();
  }

  @Override
  public void setY(double y) {
    asLocatable().setY(y);
  }

  @Override
  public double getY() {
    return obj.getLocation().getY();
  }

  @Override
  public double getWidth() {
    return obj.getObjectBounds().getWidth();
  }

  @Override
  public void setWidth(double width) {
    asSizeable(true).setObjectWidth(width);
  }

  @Override
  public double getHeight() {
    return obj.getObjectBounds().getHeight();
  }

  @Override
  public void setHeight(double height) {
    asSizeable(true).setObjectHeight(height);
  }

  @Override
  public double getRotationInRadians() {
    // Reading rotation also goes through asRotatable, so it throws for objects that cannot rotate,
    // not only when rotation is set.
    return asRotatable().getRotation().getRadians();
  }

  @Override
  public int getRotationInDegrees() {
    // Rounds to the nearest whole degree: 44.6 becomes 45 and 44.4 becomes 44.
    return (int) Math.round(asRotatable().getRotation().getDegrees());
  }

  @Override
  public void setRotationInRadians(double radians) {
    asRotatable().setRotation(Angle.createFromRadians(radians));
  }

  @Override
  public void setRotationInDegrees(int degrees) {
    asRotatable().setRotation(Angle.createFromDegrees(degrees));
  }

  private XHasXY asLocatable() {
    // The capability is checked before getInterface is called, so the cast-free lookup only
    // happens for objects that allow moving.
    if (obj.canSetLocation()) {
      return obj.getInterface(XHasXY.class);
    }
    throw new UnsupportedOperationException(MessageFormat.format(CANNOT_SET_LOCATION, getName()));
  }

  /**
   * With forWrite false, only the bounded-type check applies. Both callers in this class pass
   * true.
   */
  private AbstractBoundedCanvasObject asSizeable(boolean forWrite) {
    // Objects that are not bounded get the size message, because this helper passes its own
    // message to asBounded.
    AbstractBoundedCanvasObject bounded = asBounded(CANNOT_SET_SIZE);
    if (forWrite && !bounded.canSetObjectBounds()) {
      throw new UnsupportedOperationException(MessageFormat.format(CANNOT_SET_SIZE, getName()));
    }
    return bounded;
  }

  private AbstractBoundedCanvasObject asRotatable() {
    AbstractBoundedCanvasObject bounded = asBounded(CANNOT_ROTATE);
    if (bounded.canSetRotation()) {
      return bounded;
    }
    throw new UnsupportedOperationException(MessageFormat.format(CANNOT_ROTATE, getName()));
  }

  /**
   * The caller's message is used, so a failure names the operation that was attempted, size or
   * rotation.
   */
  private AbstractBoundedCanvasObject asBounded(String errorMessage) {
    if (obj instanceof AbstractBoundedCanvasObject) {
      return (AbstractBoundedCanvasObject) obj;
    }

    throw new UnsupportedOperationException(MessageFormat.format(errorMessage, getName()));
  }

  @Override
  public void moveToFront() {
    // The wrapped object must have a parent: a top-level object without one would throw
    // NullPointerException here.
    obj.getParent().moveToFront(obj);
  }

  @Override
  public void moveToBack() {
    obj.getParent().moveToBack(obj);
  }
}
