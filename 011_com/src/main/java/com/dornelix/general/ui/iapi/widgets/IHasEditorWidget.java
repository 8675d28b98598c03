package com.dornelix.general.ui.iapi.widgets;

/**
 * Implemented by a container of an {@link ActionWidget} that wants
 * to signal that it should start the widget into edit mode, e.g simulating a
 * double click event in response to an action.
 */
public interface IHasEditorWidget {

  /**
   * Does what the name says, signals to the containing widget that it should
   * start editing, e.g. show pulldown or enable text editing.
   */
  public void startEditing();

}
