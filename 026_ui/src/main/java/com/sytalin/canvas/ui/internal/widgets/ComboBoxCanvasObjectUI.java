/*
 * Canvas-object UI that shows a combo-box canvas model in a Swing combo box. An inner list model
 * reads the items and the selected item live from the canvas model, and writes a chosen item back
 * through the canvas UI's perform. setModel moves one listener between models. Value changes
 * reselect the item, and text-format or background changes reapply the font and foreground. Other
 * property changes repaint, and option changes tell the box to reread its list. wireComponent
 * installs the inner model, and unwireComponent swaps in an empty default one.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QComboBox;
import com.sytalin.canvas.core.iapi.QHasOptions;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Component;
import java.awt.Point;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ComboBoxCanvasObjectUI extends ComponentWrapperUI {
  private JComboBox comboBox;
  private final QHasOptions.Listener listener = new QHasOptions.Listener() {
    @Override
    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
        V oldValue, V newValue) {
      if (property == QComboBox.value) {
        new InsignificantAfterChange() {
          @Override
          public void after() {
            // The model can be null if it was cleared before this callback ran. Reselecting the
            // model's own value makes the inner model see an equal item, so no second perform
            // runs.
            if (getModel() != null)
              comboBox.setSelectedItem(getModel().getValue());
            UIUtilities.invokeInEventDispatchThread(new Runnable() {
              public void run() {
                comboBox.repaint();
              }
            });
          }
        }.post();
      } else if (!property.getTargetClass().isAssignableFrom(IHasTextFormat.class) && !property.getTargetClass().isAssignableFrom(IHasBackground.class)) {
        // Properties not declared on the text-format or background interfaces or their supertypes
        // only need a repaint of this UI.
        UIUtilities.postSwingChange(new Runnable() {
          @Override
          public void run() {
            repaint();
          }
        });
      } else {
        // Text-format or background properties, such as font size, require the font and foreground
        // to be reapplied to the Swing box.
        UIUtilities.postSwingChange(new Runnable() {
          @Override
          public void run() {
            if (getModel() != null) {
              comboBox.setFont(FontUtilities.getFont(getModel()));
              comboBox.setForeground(getModel().getForegroundColor());
              comboBox.repaint();
            }
          }
        });
      }
    }

    @Override
    public void optionsChanged(QHasOptions sender) {
      // The inner model fires contents-changed with indexes -1, so listeners reread the whole
      // list.
      UIUtilities.postSwingChange(new Runnable() {
        @Override
        public void run() {
          ((ComboBoxModel)comboBox.getModel()).fireContentsChanged();
        }
      });
    }
  };

  @Override
  public void setModel(XCanvasObject model) {
    // The old model is detached before it is replaced, so it stops notifying this UI.
    if (getModel() != null)
      getModel().removeListener(listener);
    super.setModel(model);
    if (getModel() != null)
      getModel().addListener(listener);
  }

  /**
   * Set when the popup is about to open and cleared by the next getLocationOnScreen call, so only
   * that one call is redirected.
   */
  private transient boolean showingPopup = false;

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.canvas.ui.iapi.ComponentWrapperUI#createComponent()
   */
  @Override
  protected JComponent createComponent() {
    comboBox = new JComboBox() {
      @Override
      public Point getLocationOnScreen() {
        if (showingPopup) { // Show the popup menu just below the edge of the layer component, ignoring
                            // super's result
          Point result = new Point(0, this.getHeight());
          SubxSwingUtilities.convertPointToScreen(result, this);
          // The point starts at the bottom-left corner, and the height is removed after
          // conversion; a converted y of 322 with a height of 22 gives 300.
          result.y -= this.getHeight();
          // Cleared so that later location queries get the normal result.
          showingPopup = false;
          return result;
        }
        return super.getLocationOnScreen();
      }
    };

    comboBox.addPopupMenuListener(new PopupMenuListener() {

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        showingPopup = true;
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    comboBox.setEditable(false);
    comboBox.setRenderer(new ValueRenderer());
    // Combos are transparent on OS X
    comboBox.setOpaque(!Platform.isOSX());
    return comboBox;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.canvas.ui.iapi.ComponentWrapperUI#unwireComponent()
   */
  @Override
  protected void unwireComponent() {
    // An empty default model stops the box from reading the previous canvas model.
    comboBox.setModel(new DefaultComboBoxModel());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.canvas.ui.iapi.ComponentWrapperUI#wireComponent()
   */
  @Override
  protected void wireComponent() {
    // A model must be set, because getModel is used without a null check. Font and foreground are
    // set here because the listener only reapplies them on later changes.
    comboBox.setModel(new ComboBoxModel());
    comboBox.setFont(FontUtilities.getFont(getModel()));
    comboBox.setForeground(getModel().getForegroundColor());
  }

  @Override
  public QComboBox getModel() {
    return (QComboBox)super.getModel();
  }

  /**
   * Shows QValue items by their string representation; any other item renders as the default
   * renderer would show it.
   */
  private class ValueRenderer extends DefaultListCellRenderer {
    @Override
    @SuppressWarnings("rawtypes")
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      if (value instanceof QValue)
        value = ((QValue)value).getStringRepresentation();
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }

  /**
   * List model that holds no data itself: each read goes to the current canvas model, so it may
   * only be used while a model is set.
   */
  private class ComboBoxModel implements javax.swing.ComboBoxModel {

    private final EventListenerList listeners = new EventListenerList();

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.ComboBoxModel#getSelectedItem()
     */
    @Override
    public Object getSelectedItem() {
      return getModel().getValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
     */
    @Override
    public void setSelectedItem(Object anItem) {
      // The equality check skips the write when the current value is reselected, such as by the
      // listener's reselect.
      if (!ObjectUtilities.equals(getSelectedItem(), anItem)) {
        // A selected item that is not a QValue throws ClassCastException here.
        final QValue value = (QValue)anItem;
        getCanvasUI().perform(Messages.getString("ComboBoxCanvasObjectUI_UndoName"), new VoidOperation() {

          /*
           * (non-Javadoc)
           * 
           * @see com.dornelix.general.core.api.operation.VoidOperation#execute()
           */
          @Override
          public void execute() {
            getModel().setValue(value);
          }
        });
        // Fired after the write so the box rereads the selected item from the model.
        fireContentsChanged();
      }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    @Override
    public void addListDataListener(ListDataListener l) {
      listeners.add(ListDataListener.class, l);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    @Override
    public void removeListDataListener(ListDataListener l) {
      listeners.remove(ListDataListener.class, l);
    }

    protected void fireContentsChanged() {
      ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
      for (ListDataListener i : listeners.getListeners(ListDataListener.class))
        i.contentsChanged(event);

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.ListModel#getElementAt(int)
     */
    @Override
    public Object getElementAt(int index) {
      // Both this method and getSize read the options list fresh on each call, so the valid
      // indexes follow its current size.
      return getModel().getOptions().get(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.ListModel#getSize()
     */
    @Override
    public int getSize() {
      return getModel().getOptions().size();
    }

  }
}
