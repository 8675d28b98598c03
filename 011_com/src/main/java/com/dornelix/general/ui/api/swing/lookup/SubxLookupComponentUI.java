/*
 * Swing UI delegate that shows the lookup component as a text field with an optional button on its
 * right, styled like a combo box. layoutComponents adds the field and the button and installs an
 * inner layout manager, which sizes both from the component's current bounds. Gaining focus on the
 * text field selects its text, and losing focus for good fires the owning widget's action.
 */
package com.dornelix.general.ui.api.swing.lookup;

import com.lanratia.helper.ui.api.lookup.BasicLookupComponentUI;
import com.lanratia.helper.ui.api.lookup.JLookupComponent;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.plaf.SubxBorderFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;

public class SubxLookupComponentUI<ITEM_TYPE> extends BasicLookupComponentUI<ITEM_TYPE> {

   private boolean squareButton = true;

   /**
    * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
    */
   public static ComponentUI createUI(JComponent c) {
      return new SubxLookupComponentUI<>((JLookupComponent) c);
   }

   /**
    * Read from the look and feel when the UI object is created. Off OSX it becomes the text
    * field's empty border.
    */
   protected Insets padding = UIManager.getInsets("TextField.margin");

   public SubxLookupComponentUI(JLookupComponent<ITEM_TYPE> lookupComponent, boolean showNoMatches) {
      super(lookupComponent, showNoMatches);
   }

   public SubxLookupComponentUI(JLookupComponent<ITEM_TYPE> lookupComponent) {
      super(lookupComponent);
   }

   @Override
   protected JTextField createTextField() {
      JTextField field = super.createTextField();
      if ( Platform.isOSX() ) {
         field.setBorder(SubxBorderFactory.createFieldBorder(true));
      } else {
         field.setBorder(new EmptyBorder(padding));
      }
      FocusListener focusListener = createFocusListener();
      field.addFocusListener(focusListener);
      return field;
   }

   protected FocusListener createFocusListener() {
      return new FocusListener() {

         @Override
         public void focusLost(FocusEvent e) {
            // Temporary focus losses are ignored. The cast requires this UI to be installed on a
            // SubxLookupWidget.
            if ( !e.isTemporary() ) {
               ((SubxLookupWidget) lookupComponent).fireAction();
            }
         }

         @Override
         public void focusGained(FocusEvent e) {
            // The select-all is deferred past the focus event instead of running at once.
            XSwingUtilities.invokeLater(textField, textField::selectAll);
         }
      };
   }

   public JTextField getTextField() {
      return textField;
   }

   @Override
   public void installUI(JComponent c) {
      // A look and feel that lacks this key gets a square button.
      Boolean sb = (Boolean) UIManager.get("ComboBox.squareButton");
      this.squareButton = sb != null ? sb.booleanValue() : true;

      super.installUI(c);
      // The component's border comes from the combo box key, so it matches a combo box.
      LookAndFeel.installBorder(c, "ComboBox.border");
   }

   @Override
   protected LayoutManager2 layoutComponents() {
      lookupComponent.add(textField);
      if ( optionButton != null ) {
         lookupComponent.add(optionButton);
      }
      LayoutManager2 layout = new LookupLayoutManager();
      lookupComponent.setLayout(layout);
      return layout;
   }

   private class LookupLayoutManager implements LayoutManager2 {

      /**
       * Adding and removing are no-ops because the layout works directly on the textField and
       * optionButton fields.
       */
      @Override
      public void addLayoutComponent(String name, Component comp) {}

      @Override
      public void removeLayoutComponent(Component comp) {}

      @Override
      public Dimension preferredLayoutSize(Container parent) {
         // Example: a 120x22 field, a 20x24 button and insets of 2 give 144 wide and 28 high. The
         // widths are summed and the taller height is kept.
         Dimension prefSize = textField.getPreferredSize();
         if ( optionButton != null ) {
            Dimension buttonSize = optionButton.getPreferredSize();
            prefSize.width += buttonSize.width;
            prefSize.height = Math.max(prefSize.height, buttonSize.height);
         }
         Insets insets = parent.getInsets();
         prefSize.width += insets.left + insets.right;
         prefSize.height += insets.top + insets.bottom;
         return prefSize;
      }

      /**
       * The minimum and maximum sizes ignore the button and the insets and come only from the text
       * field.
       */
      @Override
      public Dimension minimumLayoutSize(Container parent) {
         return textField.getMinimumSize();
      }

      @Override
      public void layoutContainer(Container parent) {
         SubxLookupWidget<?> cb = (SubxLookupWidget) parent;
         int width = cb.getWidth();
         int height = cb.getHeight();

         Insets insets = cb.getInsets();
         // The button fills the inner height. Its width equals that height when square, and
         // otherwise is its preferred width plus its own insets.
         int buttonHeight = height - (insets.top + insets.bottom);
         int buttonWidth = buttonHeight;
         if ( optionButton != null ) {
            Insets arrowInsets = optionButton.getInsets();
            buttonWidth = squareButton ? buttonHeight : optionButton.getPreferredSize().width + arrowInsets.left + arrowInsets.right;
         }
         if ( optionButton != null ) {
            // Example: a 200x26 widget with insets of 3 gets a 20x20 square button at x 177, and
            // the text field at x 3 is 174 wide and ends where the button starts.
            optionButton.setBounds(width - (insets.right + buttonWidth), insets.top, buttonWidth, buttonHeight);
            width -= buttonWidth;
         }

         if ( textField != null ) {
            Rectangle cvb = new Rectangle(insets.left, insets.top, width - (insets.left + insets.right), buttonHeight);
            textField.setBounds(cvb);
         }
      }

      @Override
      public void addLayoutComponent(Component comp, Object constraints) {}

      @Override
      public Dimension maximumLayoutSize(Container target) {
         return textField.getMaximumSize();
      }

      @Override
      public float getLayoutAlignmentX(Container target) {
         return 0.0f;
      }

      @Override
      public float getLayoutAlignmentY(Container target) {
         return 0.5f;
      }

      @Override
      public void invalidateLayout(Container target) {}
   }
}
