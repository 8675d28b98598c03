/*
 * Setup panel for a combo-box canvas object. When the action context carries a cell range,
 * setupDefaults records the node at the range's start cell as the pending target and copies the
 * range's font and colors. The range's number format is stored in the object's anonymous
 * properties, or read back from them when no range is given. setupPane shows explanatory text
 * beside an inspector for text and line settings, which a listener keeps current. The pending
 * target is applied only when the panel is dismissed with OK.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QComboBox;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextAndLineWrapper;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class ComboBoxSetupPanel extends AbstractSetupPanel<QComboBox> {

  private QNodeCoordinate target;
  protected INumberFormat.Single cellNumberFormat;
  protected XPropertyInspectorWidget widget;

  @Override
  protected String getTitle() {
    return Messages.getString("ComboBoxSetupPanel_Title");
  }

  @Override
  protected void setupDefaults(IActionContext actionContext) {
    QInternalFullProjectionCellRange theCell = actionContext.getInterface(QInternalFullProjectionCellRange.class);

    if (theCell != null) {
      try {
        // Whenever the context offers a cell range, it must also offer a projection, because the
        // projection is used without a null check.
        QInternalFullProjection projection = actionContext.getInterface(QInternalFullProjection.class);
        // Only the start cell counts: a range starting at row 3, column 2 targets the node at (3,
        // 2).
        RowColumn rc = theCell.getStartCell();
        target = projection.getNodeCoordinate(rc.row, rc.column);
        // A MultipleValueException skips every step after the one that threw, while earlier steps,
        // including the target, are kept.
        FontUtilities.pushProperties(FontUtilities.getFont(theCell), (IHasFont.Mutable)getCanvasObject());
        getCanvasObject().setForegroundColor(theCell.getForegroundColor());
        getCanvasObject().setBackgroundColor(theCell.getBackgroundColor());
      } catch (MultipleValueException e) {
      }
      // This runs even if the try block stopped early, and the cast requires the range's format to
      // be a single format.
      cellNumberFormat = (INumberFormat.Single)theCell.getNumberFormat();
    }

    IHasAnonymousProperties anon = getCanvasObject().getInterface(IHasAnonymousProperties.class);
    if (anon != null) {
      // With a cell range, its format is saved on the object; without one, the previously saved
      // format is read back, and it stays null if none was saved.
      if (cellNumberFormat != null)
        anon.set(AbstractToggleButtonSetupPanel.cTargetCellNumberFormat, cellNumberFormat);
      else
        cellNumberFormat = anon.get(AbstractToggleButtonSetupPanel.cTargetCellNumberFormat);
    }
  }

  @Override
  protected void setupPane() {
    // One row 270 high, with a 150-wide text column and a 200-wide inspector column.
    setLayout(new MigLayout("insets 0, gapy 6", "[150][200]", "[270]"));

    JTextPane text = new JTextPane();
    text.setText(Messages.getString("ComboBoxSetupPanel_ConstraintExplanation"));
    // A null background makes the text take its background from the panel.
    text.setBackground(null);
    text.setEditable(false);
    text.setBorder(null);
    add(text, "aligny top");

    widget = addInspector(createContext());
    getCanvasObject().addListener(listener);

  }

  @Override
  protected void tearDown() {
    getCanvasObject().removeListener(listener);
    super.tearDown();
  }

  /**
   * Refreshes the inspector on any property change of the combo box; widget is null until
   * setupPane assigns it.
   */
  protected IListener listener = new IPropertyObject.Mutable.ListenerAdapter() {
    @Override
    public <TT extends IPropertyObject.Mutable, V> void propertyDidChange(TT object, XProperty<? super TT, V> property,
        V oldValue, V newValue) {
      if (widget != null)
        widget.update();
    }
  };

  /**
   * Creates a new IActionContext for the property inspector in which the target is the QComboBox
   */
  private XSimpleActionContext<TextAndLineWrapper> createContext() {
    XSimpleActionContext<TextAndLineWrapper> context = XSimpleActionContext.cFactory.create();
    // The combo-box object must implement both single-mutable text-format and line interfaces, or
    // these casts fail.
    TextAndLineWrapper wrapper = new TextAndLineWrapper((IHasTextFormat.SingleMutable)getCanvasObject(),
        (IHasLine.SingleMutable)getCanvasObject(), context);
    context.setValue(wrapper);
    return context;
  }

  @Override
  protected void willDismiss(boolean ok) {
    if (ok) {
      // On cancel, or when no cell range set a target, the object's existing target is left
      // unchanged.
      if (target != null)
        getCanvasObject().setTarget(target);
    }
    super.willDismiss(ok);
  }
}
