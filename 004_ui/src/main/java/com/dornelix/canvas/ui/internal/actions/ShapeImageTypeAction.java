/*
 * Shows and sets how a shape's background image is drawn, choosing from every ImageType constant.
 * Reading the type gives null for a missing target or for a MultipleValueException. The action is
 * enabled only when the target can take a background image and currently has one.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Arrays;
import java.util.Collection;

/**
 * This action sets and shows the background image type for a shape.
 */
public class ShapeImageTypeAction extends
    AbstractTypedInspectorAction<IHasBackgroundImage, IHasBackgroundImage.ImageType> {

  /**
   * Create ShapeImageTypeAction action.
   */
  public ShapeImageTypeAction() {
    super(IHasBackgroundImage.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#getValue(java.lang.Object)
   */
  @Override
  protected IHasBackgroundImage.ImageType getValue(IHasBackgroundImage target) {
    try {
      // Null leaves the choice blank when there is no target or when the values differ.
      return target == null ? null : target.getImageType();
    } catch (MultipleValueException e) {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#isEnabled(java.lang.Object)
   */
  @Override
  protected boolean isEnabled(IHasBackgroundImage target) {
    try {
      return target.canSetBackgroundImage() && target.getBackgroundImage() != null;
    } catch (MultipleValueException e) {
      // Unlike ShapeClearImageAction, a MultipleValueException disables the action here, so a
      // selection whose images differ cannot change its image type.
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#setValue(java.lang.Object, java.lang.Object)
   */
  @Override
  protected void setValue(IHasBackgroundImage target, IHasBackgroundImage.ImageType value) {
    target.setImageType(value);
  }

  @Override
  public Collection<IHasBackgroundImage.ImageType> getPossibleValues(IActionContext context) {
    // A new list of the enum constants in their declared order.
    return (Arrays.asList(IHasBackgroundImage.ImageType.values()));
  }
}
