package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.RelativeLayout;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Container;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * RelativeLayout plus helpers. Components are referred to by their tag strings, and ROOT names the
 * container.
 */
public class SubxLayout extends RelativeLayout {

  /**
   * Adds labeled text fields.
   * @param labels The labels/name prefixes of the fields.
   * @param container The container.
   * @param layout The layout to use.
   * @param indentFromLeft The left inset for the labels.
   * @param padBetweenFields The vertical padding between the fields.
   * @param fieldWidth The field width.
   * @return The field array.
   */
  public static JComponent[] addLabeledFields(String[] labels, Container container, SubxLayout layout,
                                              int indentFromLeft, int padBetweenFields, int fieldWidth) {
    // A new TextField is created for each label.
    return addLabeledWidgets(labels, container, layout, indentFromLeft, padBetweenFields, fieldWidth, 
          new WidgetFactory() {
            @Override
            public JComponent createWidget() {
              return new TextField<>(); 
            }
          });
  }
  
  /**
   * Return an array of the widgets in the order of the label array by adding them to the
   * container with layout.
   * @param labels The labels/name prefixes of the fields.
   * @param container The container.
   * @param layout The layout to use.
   * @param indentFromLeft The left inset for the labels.
   * @param padBetweenFields The vertical padding between the fields.
   * @param widgetWidth The field width.
   * @param factory Creates the widgets.
   * @return The field array.
   */
  public static JComponent[] addLabeledWidgets(String[] labels, Container container, SubxLayout layout,
                                               int indentFromLeft, int padBetweenFields, int widgetWidth, WidgetFactory factory) {
    // Collects every label tag, joined by commas, for the second pass.
    StringBuffer sb = new StringBuffer();
    // An empty labels array returns an empty array and adds no constraints.
    JComponent[] retval = new JComponent[labels.length];
    String prevFieldName = null;
    for (int ct = 0; ct < labels.length; ct++) {
      // Tags are derived from the label, e.g. "Name" becomes "Name-Field" and "Name-Label".
      // Duplicate labels produce duplicate tags.
      String widgetName = labels[ct] + "-Field";
      String labelName = labels[ct] + "-Label";
      JLabel rowLabel = new JLabel(labels[ct]);
      JComponent widget = factory.createWidget(); 
      retval[ct] = widget;
      container.add(rowLabel, labelName);
      container.add(widget, widgetName);
      // ---------- connect the field
      if (prevFieldName == null) {
        // The first field is flush with the root top. Each later field sits padBetweenFields below
        // the previous one.
        layout.addConstraint(widgetName, Attr.TOP, new AttrCons(SubxLayout.ROOT, Attr.TOP));
      }
      else {
        layout.addConstraint(widgetName, Attr.TOP, new AttrCons(prevFieldName, Attr.BOTTOM, padBetweenFields));
      }

      // ---------- connect the label
      layout.addConstraint(labelName, Attr.LEFT, new AttrCons(SubxLayout.ROOT, Attr.LEFT, indentFromLeft));
      // The label is centred on its field, so each row's vertical position follows the field.
      layout.addConstraint(labelName, Attr.VERTICAL_CENTER, new AttrCons(widgetName, Attr.VERTICAL_CENTER)); 
      
      // ---------- Give the fields a fixed width
      layout.addConstraint(widgetName, Attr.WIDTH, new ConstantConstraint(widgetWidth));
      
      prevFieldName = widgetName;
      // ---------- Add the label name to the set for the x system (handled below).
      if (ct > 0) sb.append(',');
      // For example, labels {"A","B"} give "A-Label,B-Label".
      sb.append(labelName);
    }
    
    // ---------- Set the X's so the fields are justified.
    final String allLabelNames = sb.toString();
    // This pass needs the complete label list, so it cannot run inside the first loop.
    for (String lbl : labels) {
      String widgetName = lbl + "-Field";
      // Every field is anchored to the same comma-separated label list plus 2 pixels, so all
      // fields share one left edge.
      layout.addConstraint(widgetName, Attr.LEFT, new AttrCons(allLabelNames, Attr.RIGHT, 2));
    }
    
    return retval;
  } 

  /**
   * Counter for unique strut tags.
   */
  static private int ct = 0;

  /**
   * Adds a strut to the container holding stuff layed out with the given layout. 
   * 
   * @param container The container.
   * @param layout The layout to use.
   * @param vertical True for a vertical strut between topleft and bottomright.
   * @param pixels The spacing.
   * @param topleft The name of the top or left component.
   * @param bottomright The name of the bottom or right component.
   */
  public static void addStrut(Container container, SubxLayout layout, boolean vertical, int pixels,
        String topleft, String bottomright) {
    // The counter is static, so tags such as "strut0" and "strut1" are unique across all layouts,
    // not per container.
    String tag = "strut" + ct;
    ct++;
    if (vertical) {
      // The strut is created 1 pixel in size. Its span comes from the constraints below.
      container.add(Box.createVerticalStrut(1), tag);
      // center the strut horizontally
      layout.addConstraint(tag, Attr.HORIZONTAL_CENTER, new AttrCons(ROOT, Attr.HORIZONTAL_CENTER));
      // vertically, place the strut between topleft and bottomright
      layout.addConstraint(tag, Attr.TOP, new AttrCons(topleft, Attr.BOTTOM, pixels/2));
      // Half the gap goes on each side. Integer division drops a pixel when the count is odd, e.g.
      // 5 gives 2 + 2.
      layout.addConstraint(tag, Attr.BOTTOM, new AttrCons(bottomright, Attr.TOP, -(pixels/2)));
    }
    else {
      container.add(Box.createHorizontalStrut(1), tag);
      // center the strut vertically
      layout.addConstraint(tag, Attr.VERTICAL_CENTER, new AttrCons(ROOT, Attr.VERTICAL_CENTER));
      // horizontally, place the strut between topleft and bottomright
      layout.addConstraint(tag, Attr.LEFT, new AttrCons(topleft, Attr.RIGHT, pixels/2));
      // Same halving as the vertical case, applied left to right.
      layout.addConstraint(tag, Attr.RIGHT, new AttrCons(bottomright, Attr.LEFT, -(pixels/2)));
    }
  }

  /** The root component, that contains all laid out components. */
  public static final String ROOT = "_container"; 

  /**
   * Called once per label, and each call must return a new component.
   */
  public interface WidgetFactory {
    /** Return the object we will layout */
    JComponent createWidget(); 
  }
  
  /**
   * For each of the given elt in the array, add its constraint for its attribute to the
   * given tag in the layout.
   * @param tag The name of the component.
   * @param a The array of layout info.
   * @throws RuntimeException If the array is null.
   */
  public void addConstraintArr(String tag, LayoutInfo[] a) {
    // A null array throws. An empty array adds nothing.
    if (a == null) throw new RuntimeException("Null layout info array.");
    for (LayoutInfo elt : a) {
      addConstraint(tag, elt.attributeType, elt.constraint);
    }
  }

  /**
   * Constrain myAttr for myComponentName relative to theOtherAttribute for otherComponentName
   * with offset 0.
   * @param myComponentName The local component name.
   * @param myAttribute This local component attribute.
   * @param otherComponentName The other component name.
   * @param otherAttribute The other attribute.
   */
  public void addConstraint(String myComponentName, AttributeType myAttribute,
        String otherComponentName, AttributeType otherAttribute) {
    // Offset 0 puts the attribute exactly on the other attribute.
    addConstraint(myComponentName, myAttribute, otherComponentName, otherAttribute, 0); 
  }
  
  /**
   * Constrain myAttr for myComponentName relative to theOtherAttribute for otherComponentName
   * with given value.
   * @param myComponentName The local component name.
   * @param myAttribute This local component attribute.
   * @param otherComponentName The other component name.
   * @param otherAttribute The other attribute.
   * @param value The offset value. 
   */
  public void addConstraint(String myComponentName, AttributeType myAttribute,
        String otherComponentName, AttributeType otherAttribute, int value) {
    addConstraint(myComponentName, myAttribute, new AttrCons(otherComponentName, otherAttribute, value)); 
  }
  
  /**
   * Constrain myAttr for myComponentName to a constant value.
   * @param myComponentName The local component name.
   * @param myAttribute This local component attribute.
   * @param value The constant value.
   */
  public void addConstraint(String myComponentName, AttributeType myAttribute, int value) {
    // Useful for fixed sizes, such as a WIDTH of 120.
    addConstraint(myComponentName, myAttribute, new ConstantConstraint(value)); 
  }
}
