package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.Utils;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A panel whose layout is SubxLayout.  Callers should assign layout constraints to every
 * object they add.
 */
public class LayoutPanel extends JPanel implements SubxLayoutConstants {
  /**
   * The same layout instance installed by the constructor. All add methods register their
   * constraints on it.
   */
  SubxLayout layout; 
  
  /**
   * Creates a new layout panel with default border.
   */
  public LayoutPanel() {
    // The default border comes from Settings.
    this(Settings.cContentPanelBorder);
  }
  
  /**
   * Creates a new layout panel with the border (can be null).
   */
  public LayoutPanel(Border border) {
    super(); 
    // A null border leaves the panel without one.
    setBorder(border);
    layout = new SubxLayout();
    setLayout(layout);
  }

  /**
   * Only delegates to JPanel, so behaviour is unchanged.
   */
  @Override
  public void revalidate() {
    super.revalidate();
  }

  /**
   * Adds the component to the panel.  If it is a Constrained with layout info, that info
   * is also added to the layout.
   */
  public void add(Component component, String tag) {
    // The tag is the name constraints use to refer to this component, so it should be unique
    // within the panel.
    super.add(component, tag);
    if (component instanceof Constrained) {
      LayoutInfo[] layoutInfoArr = ((Constrained)component).getLayoutInfoArr();
      if (layoutInfoArr != null) {
        // A Constrained that returns null simply contributes nothing here, because
        // addConstraintArr would throw on null.
        layout.addConstraintArr(tag, layoutInfoArr);
      }
    }
  }
  
  /**
   * Add the named component to the panel with the given position.
   * @param component The component to be added.
   * @param tag The unique spelling for the component
   * @param myAttr The attribute of the new component to constrain.
   * @param cons The constraint from myAttr to the anchor component.
   */
  public void add(Component component, String tag, AttributeType myAttr, Constraint cons) {
    // Any layout info from a Constrained component is added first, then the explicit constraint,
    // both under the same tag.
    this.add(component, tag);
    layout.addConstraintArr(tag, Utils.layout(myAttr, cons));
  }

  /**
   * Add the named component to the panel with the given position.
   * @param component The component to be added.
   * @param tag The unique spelling for the component
   * @param myAttr1 The first attribute of the new component to constrain.
   * @param cons1 The first constraint from myAttr to the anchor component.
   * @param myAttr2 The second attribute of the new component to constrain.
   * @param cons2 The second constraint from myAttr to the anchor component.
   */
  public void add(Component component, String tag, AttributeType myAttr1 , Constraint cons1, AttributeType myAttr2, Constraint cons2) {
    this.add(component, tag);
    layout.addConstraintArr(tag, Utils.layout(myAttr1, cons1, myAttr2, cons2));
  }

  /**
   * Add the named component to the panel with the given position.
   * @param component The component to be added.
   * @param tag The unique spelling for the component
   * @param myAttr1 The first attribute of the new component to constrain.
   * @param cons1 The first constraint from myAttr to the anchor component.
   * @param myAttr2 The second attribute of the new component to constrain.
   * @param cons2 The second constraint from myAttr to the anchor component.
   * @param myAttr3 The third attribute of the new component to constrain.
   * @param cons3 The third constraint from myAttr to the anchor component.
   */
  public void add(Component component, String tag, AttributeType myAttr1 , Constraint cons1, AttributeType myAttr2, Constraint cons2,
      AttributeType myAttr3, Constraint cons3) {
    this.add(component, tag);
    layout.addConstraintArr(tag, Utils.layout(myAttr1, cons1, myAttr2, cons2, myAttr3, cons3));
  }


  /**
   * Add the named component to the panel with the given position.
   * @param component The component to be added.
   * @param tag The unique spelling for the component
   * @param myAttr1 The first attribute of the new component to constrain.
   * @param cons1 The first constraint from myAttr to the anchor component.
   * @param myAttr2 The second attribute of the new component to constrain.
   * @param cons2 The second constraint from myAttr to the anchor component.
   * @param myAttr3 The third attribute of the new component to constrain.
   * @param cons3 The third constraint from myAttr to the anchor component.
   * @param myAttr4 The fourth attribute of the new component to constrain.
   * @param cons4 The fourth constraint from myAttr to the anchor component.
   */
  public void add(Component component, String tag, AttributeType myAttr1 , Constraint cons1, AttributeType myAttr2, Constraint cons2,
      AttributeType myAttr3, Constraint cons3, AttributeType myAttr4, Constraint cons4) {
    this.add(component, tag);
    layout.addConstraintArr(tag, Utils.layout(myAttr1, cons1, myAttr2, cons2, 
          myAttr3, cons3, myAttr4, cons4));
  }
  
}
