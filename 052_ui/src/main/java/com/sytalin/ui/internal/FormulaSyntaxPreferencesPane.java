/*
 * Builds the Swing pane for formula syntax highlighting, binding every widget through ValueAction
 * getters and setters to one FormulaSyntaxPreferences object held in the prefs field. Edits change
 * only that object's in-memory state until commit() is called, and reset() and cancel() call
 * rollBack() on it. Each syntax category gets one grid row holding a label, an explanation, a
 * color combo and a font-style combo, and these rows are disabled while default styles are on.
 * Export and import go through a file chooser limited to .shs files and show an error dialog on
 * IOException.
 */
package com.sytalin.ui.internal;

import com.sytalin.ui.internal.FormulaSyntaxPreferences.SyntaxCategory;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.file.SubxFileFilter;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.SubxFileChooserFactory;
import com.dornelix.general.ui.api.swing.XFileChooser;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.AbstractDefaultListCellRenderer;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.ExplanationWidget;
import com.dornelix.general.ui.iapi.widgets.PaintChooserPanel;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;
import com.dornelix.general.ui.internal.actions.TextWeightSlantAction;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Custom preferences pane for Formula Syntax Highlighting colors.
 */
public class FormulaSyntaxPreferencesPane implements IPreferencesPane {

  /**
   * Static, so one filter is shared by the import and export choosers of every pane instance.
   */
  private static FileFilter importExportFilter = new SubxFileFilter(".shs", Messages.getString("FormulaSyntaxPreferencesPane_FileTypeDescription"));
  private UpdatablePanel pane;
  /**
   * Fetched once when the pane is created, and every setter, commit and rollBack goes to this
   * object.
   */
  private FormulaSyntaxPreferences prefs = FormulaSyntaxPreferences.getPreferences();

  public FormulaSyntaxPreferencesPane() {
    // nothing to do.
  }

  @Override
  public void reset() {
    prefs.rollBack();
    // If getPane() was never called there is no panel yet, so only the preferences are rolled
    // back.
    if (pane != null) {
      pane.update();
    }
  }

  /**
   * Build the pane with the general settings and one row per syntax category.
   */
  @Override
  public JComponent getPane() {
    pane = new UpdatablePanel();
    // "wrap" puts each added component on its own row unless a "split" joins several, and the row
    // constraints set the vertical gaps.
    pane.setLayout(new MigLayout("fillx, wrap", "", "[]0[]8[]5"));

    pane.add(new CheckBox(new ValueAction<>(Messages.getString("FormulaSyntaxPreferencesPane_AlwaysDisplaySetting"), prefs::isAlwaysHighlight, prefs::setAlwaysHighlight)));
    final JLabel explanation = new JLabel(Messages.getString("FormulaSyntaxPreferencesPane_AlwaysDisplayExplanation"));
    explanation.setFont(explanation.getFont().deriveFont(10f));
    pane.add(explanation, "gapbefore 23");

    // "split 4" keeps this checkbox and the reset, export and import buttons on one row, and
    // "gapbefore push" on export pushes export and import to the right edge.
    pane.add(new CheckBox(new ValueAction<>(Messages.getString("FormulaSyntaxPreferencesPane_UseDefaultsSetting"), prefs::isUseDefaultStyles, this::setUseDefaultStyles)), "split 4");
    // The enabler enables reset only while custom user styles are in effect.
    final JButton resetButton = new JButton(new SimpleAction(Messages.getString("FormulaSyntaxPreferencesPane_ResetButton"), this::resetStyles, (SimpleAction.Enabler) () -> !prefs.isUseDefaultStyles()));
    resetButton.setToolTipText(Messages.getString("FormulaSyntaxPreferencesPane_ResetButtonTooltip"));
    pane.add(resetButton);
    pane.add(new JButton(new SimpleAction(Messages.getString("FormulaSyntaxPreferencesPane_ExportButtonLabel"), this::exportSettings)), "gapbefore push");
    pane.add(new JButton(new SimpleAction(Messages.getString("FormulaSyntaxPreferencesPane_ImportButtonLabel"), this::importSettings)));

    final UpdatablePanel stylesPanel = new UpdatablePanel();
    // Four columns match the four components added per category (label, explanation, color,
    // style), so "wrap 4" starts a new row for each category.
    stylesPanel.setLayout(new MigLayout("wrap 4, gapy 6", "[]push[]10[]10[]11", ""));

    for (SyntaxCategory cat : SyntaxCategory.values()) {

      // Registered inside the loop, so the panel gets one identical updatable per category, and
      // each enables the row widgets only when default styles are off.
      pane.addUpdatable(() -> Arrays.stream(stylesPanel.getComponents()).forEach(kid -> kid.setEnabled(!prefs.isUseDefaultStyles())));

      // The getter shows the category's current color, default or user depending on the toggle,
      // and the setter always writes into the user style, even while defaults are active.
      PaintComboBox colorCombo = new PaintComboBox(new ValueAction(() -> SubxColor.wrap(cat.getColor()), color -> prefs.setColor(cat, color == null ? null : (SubxColor) color)), false, false) {

        @Override
        protected PaintChooserPanel createPopupPanel(AbstractInspectorAction<SubxPaint> popupAction, PaintComboBox comboBox, boolean allowNone, boolean allowGradient) {
          return new PaintChooserPanel(popupAction, comboBox, allowNone, allowGradient) {
            @Override
            protected java.util.List<BlendedButton> createButtons() {
              List<BlendedButton> buttons = super.createButtons();
              // add a button to reset to default
              BufferedImage image = UIUtilities.createScreenCompatibleBufferedImage(10, 10, false);
              Graphics g = image.getGraphics();
              g.setColor(cat.getDefaultColor());
              g.fillRect(0, 0, 10, 10);
              g.dispose();
              BlendedButton defaultButton = new BlendedButton(Messages.getString("FormulaSyntaxPreferencesPane_DefaultButton"), new ImageIcon(image));
              defaultButton.addActionListener(e -> {
                // Choosing the default button sets the panel's selected paint to the default color
                // and fires the panel action, so the default is handled as a chosen color.
                panelSelectedPaint = SubxColor.wrap(cat.getDefaultColor());
                fireAction();
              });
              buttons.add(defaultButton);
              return buttons;
            }
          };
        }
      };
      // Keeps the color visible in the combo while the row is disabled.
      colorCombo.setBlankOnDisable(false);

      stylesPanel.add(new JLabel(cat.getLabel()));
      stylesPanel.add(new ExplanationWidget(() -> cat.getDescription()));
      stylesPanel.add(colorCombo, "w :97:");
      // Choices come from cStyleStrings, and values are converted between a style name and a Font
      // mask in both directions.
      ComboBox<String> styleCombo = new ComboBox<String>(new ValueAction<>(() -> convertFontStyleToString(cat.getFontStyle()), style -> prefs.setFontStyle(cat, convertStringToFontStyle(style)), () -> TextWeightSlantAction.cStyleStrings)) {
        // Enable or disable directly through the superclass implementation.
        @Override
        public void setEnabled(boolean b) {
          super._superSetEnabled(b);
        }
      };
      styleCombo.setRenderer(new AbstractDefaultListCellRenderer<String>() {
        @Override
        protected String getDisplayString(String value) {
          // Marks the entry equal to the category's default style with an asterisk; with a default
          // of Font.BOLD, "Bold" shows as "Bold*".
          return (convertStringToFontStyle(value) == cat.getDefaultFontStyle()) ? value + "*" : value;
        }
      });
      styleCombo.setBlankOnDisable(false);
      stylesPanel.add(styleCombo);
    }

    // Vertical scrolling only, so the category grid always fits the pane's width.
    JScrollPane scrollPane = new JScrollPane(stylesPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.getVerticalScrollBar().setBlockIncrement(200);
    scrollPane.getVerticalScrollBar().setUnitIncrement(10);
    pane.add(scrollPane, "grow");
    // Runs the updatables once so the enabled state matches the preferences before the pane is
    // shown.
    pane.update();
    return pane;
  }

  /**
   * Convert from a style name to the font style (Java Font class constant mask).
   * 
   * @param text Style Name
   * @return Java Font Style
   */
  private int convertStringToFontStyle(String text) {
    // No selection maps to plain, and so does any name not in the switch below.
    if (text == null) {
      return Font.PLAIN;
    }
    switch (text) {
      case "Regular":
        return Font.PLAIN;
      case "Bold":
        return Font.BOLD;
      case "Italic":
        return Font.ITALIC;
      case "Bold Italic":
        return Font.BOLD | Font.ITALIC;
    }
    return Font.PLAIN;
  }

  private void setUseDefaultStyles(boolean flag) {
    prefs.setUseDefaultStyles(flag);
    // Re-runs the updatables so the category rows follow the new toggle at once.
    pane.update();
  }

  /**
   * Convert from one of the font style (Java Font class constant) to the string.
   * 
   * @param style Java Font Style
   * @return Style Name
   */
  private String convertFontStyleToString(int style) {
    // The index is 1 for bold plus 2 for italic, so plain gives 0, BOLD gives 1, ITALIC gives 2
    // and BOLD|ITALIC gives 3.
    return TextWeightSlantAction.cStyleStrings.get((((style & Font.BOLD) != 0) ? 1 : 0) + (((style & Font.ITALIC) != 0) ? 2 : 0));
  }

  @Override
  public void commit() {
    // Per FormulaSyntaxPreferences, commit leads to writePreferences, which stores the styles and
    // repaints open formula tables.
    prefs.commit();
  }

  @Override
  public void cancel() {
    prefs.rollBack();
  }

  private void exportSettings() {
    XFileChooser chooser = SubxFileChooserFactory.create(0);
    chooser.setFileFilter(importExportFilter);
    // Suggests a default file name in the save dialog.
    chooser.setSelectedFile(new File("settings.shs"));
    if (chooser.showFileChooser(pane, JFileChooser.SAVE_DIALOG) == JFileChooser.APPROVE_OPTION) {
      try {
        prefs.exportStylesToFile(chooser.getSelectedFile());
      } catch (IOException ioe) {
        SOptionPane.showMessageDialog(pane, Messages.getString("FormulaSyntaxPreferencesPane_FileErrorExportingDescription") + chooser.getSelectedFile(), Messages.getString("FormulaSyntaxPreferencesPane_FileErrorExportingTitle"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  private void importSettings() {
    XFileChooser chooser = SubxFileChooserFactory.create(0);
    chooser.setFileFilter(importExportFilter);
    if (chooser.showFileChooser(pane, JFileChooser.OPEN_DIALOG) == JFileChooser.APPROVE_OPTION) {
      // Opening the file here throws IOException for an unreadable path before the import runs,
      // and the stream is only closed, never read.
      try (Stream<String> stream = Files.lines(chooser.getSelectedFile().toPath());) {
        // Only categories present in the file replace user styles, and all others keep their
        // current values.
        prefs.importStylesFromFile(chooser.getSelectedFile());
        pane.update();
      } catch (IOException ioe) {
        SOptionPane.showMessageDialog(pane, Messages.getString("FormulaSyntaxPreferencesPane_FileErrorImportingDescription") + chooser.getSelectedFile(), Messages.getString("FormulaSyntaxPreferencesPane_FileErrorImportingTitle"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Reset all user set styles to the defaults.
   */
  private void resetStyles() {
    int choice = SOptionPane.showConfirmDialog(pane, Messages.getString("FormulaSyntaxPreferencesPane_ResetUserWarning"), Messages.getString("FormulaSyntaxPreferencesPane_ResetUserWarningTitle"), JOptionPane.WARNING_MESSAGE);
    // Any answer other than YES leaves the user styles untouched.
    if (choice == JOptionPane.YES_OPTION) {
      // Overwrites the user styles with the bundled defaults, which is visible only after default
      // styles are turned off.
      prefs.resetToDefaultStyles();
      pane.update();
    }
  }
}
