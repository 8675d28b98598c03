package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.IHasTitleBar;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Collection;

/**
 * This internal class is used to show and set the property that determines whether or not an object should display a
 * title bar.
 */
public class ShowTitleBarAction extends AbstractTypedInspectorAction<IHasTitleBar.Mutable, Boolean> {

  /**
   * Create ShowTitleBarAction action.
   */
  public ShowTitleBarAction() {
    super(IHasTitleBar.Mutable.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#getValue(java.lang.Object)
   */
  @Override
  protected Boolean getValue(IHasTitleBar.Mutable target) {
    try {
      // A null target or a MultipleValueException gives null, so a mixed selection
      // shows as blank.
      return target == null ? null : Boolean.valueOf(target.isShowTitleBar());
    } catch (MultipleValueException e) {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#setValue(java.lang.Object, java.lang.Object)
   */
  @Override
  protected void setValue(IHasTitleBar.Mutable target, Boolean showTitleBar) {
    target.setShowTitleBar(showTitleBar);
  }

  @Override
  public Collection<Boolean> getPossibleValues(IActionContext context) {
    // Offers the shared boolean choices.
    return CollectionUtilities.cBooleans;
  }
}
