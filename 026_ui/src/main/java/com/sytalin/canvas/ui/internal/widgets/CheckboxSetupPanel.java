/*
 * Setup panel for a checkbox canvas object. setupDefaults applies the base defaults first. Then,
 * when the action context offers a cell range, it copies that range's colors and font styles onto
 * the checkbox. setupPane lays out the label property, a property inspector bound to a wrapper
 * around the checkbox, and the on and off value fields. It also registers the listener that
 * tearDown removes.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QCheckBox;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.dornelix.canvas.ui.iapi.widgets.TextWrapper;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CheckboxSetupPanel extends AbstractToggleButtonSetupPanel<QCheckBox> {
  @Override
  protected String getTitle() {
    return Messages.getString("CheckboxSetupPanel_Title");
  }

  protected void setupDefaults(IActionContext actionContext) {
    super.setupDefaults(actionContext);

    // Without a cell range, the base defaults stay as they are.
    QInternalFullProjectionCellRange selection = actionContext.getInterface(QInternalFullProjectionCellRange.class);
    if (selection != null) {
      QCheckBox checkbox = getCanvasObject();
      // If a getter throws MultipleValueException for mixed values, the remaining steps are
      // skipped but earlier copies stay; for example, mixed font faces keep the colors and bold
      // already copied and drop face, italic, size, strikethrough and underline.
      try {
        checkbox.setBackgroundColor(selection.getBackgroundColor());
        checkbox.setForegroundColor(selection.getForegroundColor());
        checkbox.setFontBold(selection.isFontBold());
        checkbox.setFontFace(selection.getFontFace());
        checkbox.setFontItalic(selection.isFontItalic());
        checkbox.setFontSize(selection.getFontSize());
        checkbox.setFontStrikethrough(selection.isFontStrikethrough());
        checkbox.setFontUnderline(selection.isFontUnderline());
      } catch (MultipleValueException e) {
      }
    }
  }

  protected void setupPane() {
    // Three columns with 10-pixel gaps, the middle one 100 wide and the right one 220 wide, and
    // four rows, of which the last grows.
    setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap"), "[]10[100]10[220]",
        "[][][][grow]"));
    addProperty(QCheckBox.label);

    // The inspector spans all four rows of its column.
    widget = addInspector(createContext(), "spany 4", false);
    addValueProperty(QCheckBox.onValue);
    addValueProperty(QCheckBox.offValue);

    // An empty filler spanning two columns takes up the height of the growing last row.
    add(new JPanel(), "spanx 2, growy");
    getCanvasObject().addListener(listener);
  }

  @Override
  protected void tearDown() {
    getCanvasObject().removeListener(listener);
    super.tearDown();
  }

  /**
   * Creates a new IActionContext for the property inspector in which the target is the QCheckBox
   */
  private XSimpleActionContext<CheckBoxWrapper> createContext() {
    XSimpleActionContext<CheckBoxWrapper> context = XSimpleActionContext.cFactory.create();
    CheckBoxWrapper textWrapper = new CheckBoxWrapper(getCanvasObject(), context);
    context.setValue(textWrapper);
    return context;
  }

  /**
   * Presents the checkbox as the text wrapper the inspector expects and adds background-color
   * access; each background method passes straight through to the checkbox.
   */
  public static class CheckBoxWrapper extends TextWrapper implements IHasBackground.SingleMutable {
    QCheckBox target;

    public CheckBoxWrapper(QCheckBox target, XSimpleActionContext<? extends TextWrapper> context) {
      super(target, (XSimpleActionContext)context);
      this.target = target;
    }

    public SubxPaint getBackgroundColor() {
      return target.getBackgroundColor();
    }

    public boolean canSetBackgroundColor() {
      return target.canSetBackgroundColor();
    }

    public void setBackgroundColor(SubxPaint newValue) {
      target.setBackgroundColor(newValue);
    }

    public boolean allowGradientFill() {
      return target.allowGradientFill();
    }

    public boolean allowNoFill() {
      return target.allowNoFill();
    }
  }
}
