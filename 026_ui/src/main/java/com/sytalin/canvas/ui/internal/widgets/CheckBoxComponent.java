/*
 * Swing check box that mirrors a checkbox canvas model and writes user clicks back to it. wire
 * must be called with a model before clicks have any effect. It pushes the model's label, value,
 * colors, font and size onto the box, stores the box's preferred size as the model's object size,
 * and registers a property listener that unwire removes. Value changes refresh only the checked
 * state, while other changes except location refresh everything; both run later through a posted
 * after-change callback. A click runs updateModel, which stores the on or off value through the
 * canvas UI's perform.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QCheckBox;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckBoxComponent extends JCheckBox {

  QCheckBox canvasModel;
  CheckBoxUI canvasParent;
  /**
   * Re-entry guard for update: a call made while an update is already running returns at once.
   */
  private volatile boolean updating = false;

  public CheckBoxComponent(CheckBoxUI canvasParent) {
    this.canvasParent = canvasParent;
    addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        updateModel();
      }
    });
    // The model is still null here, so this only schedules revalidate and repaint.
    update();
  }

  public void wire(QCheckBox model) {
    this.canvasModel = model;
    update();
    // This runs after update, so the preferred size already reflects the model's label and font.
    canvasModel.setObjectSize(SubxDimension.convert(this.getPreferredSize()));
    model.addListener(propertyListener);
  }

  public void unwire() {
    canvasModel.removeListener(propertyListener);
  }

  private IPropertyObject.Mutable.Listener propertyListener = new IPropertyObject.Mutable.Listener() {

    @Override
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
        V oldValue, V newValue) {
      if (object == canvasModel) {
        if (property == QHasValue.value) {
          new InsignificantAfterChange() {

            @Override
            public void after() {
              updateValue();
            }
          }.post();
        } else if (property != IHasLocation.location) {
          // Location changes are skipped, so moving the object does not trigger a full refresh.
          new InsignificantAfterChange() {

            @Override
            public void after() {
              update();
            }
          }.post();
        }
      }
    }

  };

  protected void update() {
    if (!updating) {
      updating = true;
      try {
        if (canvasModel != null) {
          setText(canvasModel.getLabel());
          updateValue();
          setBackground(ColorUtilities.cTransparent);
          setForeground(canvasModel.getForegroundColor());
          setFont(FontUtilities.getFont(canvasModel));
          SubxDimension size = canvasModel.getObjectSize();
          // The model size is truncated to whole pixels, so 80.7 x 20.2 becomes 80 x 20.
          this.setSize(new Dimension((int)size.getWidth(), (int)size.getHeight()));
        }
        // This runs even when no model is wired.
        UIUtilities.invokeInEventDispatchThread(new Runnable() {
          @Override
          public void run() {
            revalidate();
            repaint();
          }
        });
      } finally {
        // The flag is reset in finally, so an exception during a refresh does not block later
        // updates.
        updating = false;
      }
    }
  }

  protected void updateValue() {
    if (canvasModel != null) {
      // Any value not equal to the off value shows as checked, including one that matches neither
      // the on nor the off value; an empty value (a blank bound cell) shows as unchecked, so the
      // first click turns the box on.
      QValue value = canvasModel.getValue();
      setSelected(value != null && !value.isEmpty() && !ObjectUtilities.equals(value, canvasModel.getOffValue()));
    }
  }

  protected void updateModel() {
    if (canvasModel != null) {
      canvasParent.getCanvasUI().perform(Messages.getString("CheckBoxComponent_UndoName"), new VoidOperation() {

        @Override
        public void execute() {
          // When the action fires, isSelected already holds the state after the click, so checking
          // stores the on value and unchecking stores the off value.
          canvasModel.setValue(isSelected() ? canvasModel.getOnValue() : canvasModel.getOffValue());
        }
      });
    }
  }

}
