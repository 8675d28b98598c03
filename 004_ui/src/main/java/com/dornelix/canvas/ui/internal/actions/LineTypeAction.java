/*
 * Reads and sets the line type of the lines in a canvas selection, ignoring selected objects that
 * are not lines. getValue reports one shared type or null, and isEnabled turns on as soon as any
 * selected line allows its type to be changed. setValue writes the chosen type to every selected
 * line. getPossibleValues offers each constant of the line type enum.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Arrays;
import java.util.Collection;

/**
 * This action is used to set and show the line type for selected lines.
 */
public class LineTypeAction extends AbstractTypedInspectorAction<XCanvasSelection, XLine.Type> {

  /**
   * Create LineTypeAction action.
   */
  public LineTypeAction() {
    super(XCanvasSelection.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#getValue(java.lang.Object)
   */
  @Override
  protected XLine.Type getValue(XCanvasSelection target) {
    // Set when the first line whose type can be changed is met, and that line's type seeds the
    // result.
    boolean isLinePropertyAvailable = false;
    XLine.Type currentLineType = null;
    if (target != null) {
      for (XCanvasObject ui : target.getSelectedCanvasObjects()) {
        if (ui instanceof XInternalLine) {
          XLine.Type newLineType = ((XInternalLine) ui).getLineType();
          // Lines before the first settable one do not seed the result. Every later line, settable
          // or not, is compared with the seeded type.
          if (!isLinePropertyAvailable && ((XInternalLine) ui).canSetLineType()) {
            currentLineType = newLineType;
            isLinePropertyAvailable = true;
          } else if (currentLineType != newLineType) {
            currentLineType = null;
          }
        }
      }
    }
    // Null for a null selection, for no settable line, or for mixed types.
    return currentLineType;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#isEnabled(java.lang.Object)
   */
  @Override
  protected boolean isEnabled(XCanvasSelection target) {
    boolean isEnabled = false;
    // Stops at the first line whose type can be changed, because one such line is enough to enable
    // the action.
    for (XCanvasObject ui : target.getSelectedCanvasObjects()) {
      if (ui instanceof XInternalLine) {
        if (((XInternalLine) ui).canSetLineType()) {
          isEnabled = true;
          break;
        }
      }
    }
    return isEnabled;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#setValue(java.lang.Object, java.lang.Object)
   */
  @Override
  protected void setValue(XCanvasSelection target, XLine.Type value) {
    // Each selected line gets the value, and canSetLineType is consulted only by getValue and
    // isEnabled.
    for (XCanvasObject ico : target.getSelectedCanvasObjects()) {
      if (ico instanceof XInternalLine) {
        ((XInternalLine) ico).setLineType(value);
      }
    }
  }

  @Override
  public Collection<XLine.Type> getPossibleValues(IActionContext context) {
    // A new list of the enum constants in their declared order.
    return Arrays.asList(XLine.Type.values());
  }
}
