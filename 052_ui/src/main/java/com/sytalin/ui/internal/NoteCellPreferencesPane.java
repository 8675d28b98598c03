/*
 * Builds a preferences pane where the user picks how note cells are marked: a corner flag at one
 * of four corners or a coloured cell background, plus the colour, or a checkbox that restores the
 * default settings. Each widget is driven by an inspector action that reads and writes the shared
 * preferences object, and every change calls updateNestedPanels so the other widgets refresh their
 * state and the 3x3 preview repaints. Edits stay pending in the preferences until commit, which
 * repaints every open document window; cancel and reset roll them back.
 */
package com.sytalin.ui.internal;

import com.sytalin.render.internal.NoteCellPreferences;
import com.sytalin.ui.api.QApplicationUI;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.render.iapi.RenderUtilities;
import com.dornelix.render.iapi.RenderUtilities.FlagLocation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class NoteCellPreferencesPane implements IPreferencesPane {

    private static final int PREVIEW_ROWS = 3, PREVIEW_COLS = 3;

    /**
     * Taken once when the pane object is built; every action, the preview and commit, cancel and
     * reset all act on this one object.
     */
    protected NoteCellPreferences preferences = NoteCellPreferences.getPreferences();

    protected String title = Messages.getString("NotesPreferencesPane_PreferencesLabel");

    /**
     * The panels stay null until getPane builds them, so reset and updateNestedPanels check for
     * null before touching them.
     */
    protected UpdatablePanel pane;

    protected UpdatablePanel locationPanel;

    protected UpdatablePanel preview;

    protected UpdatablePanel colorPanel;

    protected CheckBox defaultsBox;

    protected PaintComboBox colorsCombo;


    /**
     * Rolls back pending edits and refreshes the widgets, but only once the pane exists; before
     * getPane there is nothing to refresh.
     */
    public void reset() {
        if (pane != null) {
            if (preferences != null) {
                preferences.rollBack();
            }
            updateNestedPanels();
        }
    }

    /**
     * Builds a fresh panel tree on every call and overwrites the panel fields, so later refreshes
     * reach only the most recently built panels.
     */
    public JComponent getPane() {

        pane = new UpdatablePanel(new MigLayout());

        RadioButton triangleIconRadio = new RadioButton(
                new AbstractSimpleInspectorAction<Boolean>(
                        Messages.getString("CellPreferencesPane_Triangle_Label")) {

                    @Override
                    public Boolean getValue() {
                        return !preferences.isUseBackground();
                    }

                    // The argument is not read: selecting this radio always switches to triangle
                    // mode. The refresh updates the enabled state of the location buttons and the
                    // preview.
                    @Override
                    public void setValue(Boolean value) {
                        preferences.setUseBackground(false);
                        updateNestedPanels();
                    }

                    // Both mode radios are greyed out while the defaults box is ticked.
                    public boolean getIsEnabled() {
                        return !preferences.isDefault();
                    }
                });

        RadioButton backgroundRadio = new RadioButton(
                new AbstractSimpleInspectorAction<Boolean>(
                        Messages.getString("CellPreferencesPane_Background_Color_Label")) {
                    @Override
                    public Boolean getValue() {
                        return preferences.isUseBackground();
                    }

                    @Override
                    public void setValue(Boolean value) {
                        preferences.setUseBackground(true);
                        updateNestedPanels();
                    }

                    public boolean getIsEnabled() {
                        return !preferences.isDefault();
                    }
                });

        pane.add(new LabelLine(title), "wrap, pushx, growx");

        defaultsBox = new CheckBox(
                new AbstractSimpleInspectorAction<Boolean>(
                        Messages.getString("CellPreferencesPane_Default_Box_Label")) {
                    @Override
                    public Boolean getValue() {
                        return preferences.isDefault();
                    }

                    @Override
                    public void setValue(Boolean value) {
                        // Ticking restores the default location and colour and forces triangle
                        // mode, so the preview shows the default flag. Unticking only clears the
                        // flag and leaves those values as they are.
                        if (value) {
                            preferences.setLocation(preferences.getDefaultLocation());
                            preferences.setIsDefault(true);
                            preferences.setUseBackground(false);
                            preferences.setColor(preferences.getDefaultColor());
                        } else {
                            preferences.setIsDefault(false);
                        }
                        // The refresh is needed because the enabled state of every other widget
                        // depends on isDefault.
                        updateNestedPanels();
                    }
                });

        defaultsBox.setName("defaultsBox");
        defaultsBox.setFocusable(false);

        pane.add(defaultsBox, "pushx, growx, wrap");

        // Sets the starting selection from the stored mode; after this the actions' getValue keeps
        // it in step.
        triangleIconRadio.setSelected(!preferences.isUseBackground());
        backgroundRadio.setSelected(preferences.isUseBackground());

        pane.add(triangleIconRadio, "gaptop 10, left, split 2, span 2");
        pane.add(backgroundRadio, "wrap");
        pane.add(createLocationPanel(), "pushx, growx,  gaptop 20, wrap");
        pane.add(createColorPanel(), "pushx, growx,  gaptop 20, wrap");

        JLabel previewLabel = new JLabel(Messages.getString("CellPreferencesPane_Preview_Label"));
        previewLabel.setName("previewLabel");
        pane.add(previewLabel, "wrap, gaptop 20");
        pane.add(createPreview(), "push, grow, wrap");
        pane.update();

        return pane;
    }

    private JPanel createColorPanel() {
        colorPanel = new UpdatablePanel(new MigLayout());

        AbstractSimpleInspectorAction<SubxPaint> colorAction =
                new AbstractSimpleInspectorAction<SubxPaint>() {
                    @Override
                    public SubxPaint getValue() {
                        return preferences.getColor();
                    }

                    // A null choice falls back to the default colour. Any other paint is reduced
                    // to its best-matching plain colour and wrapped as a SubxColor.
                    @Override
                    public void setValue(SubxPaint value) {
                        preferences.setColor(value == null ? preferences.getDefaultColor() :
                                SubxColor.wrap(PaintUtilities.getBestMatchingColor(value)));
                        updateNestedPanels();
                    }

                    public boolean getIsEnabled() {
                        return !preferences.isDefault();
                    }
                };
        colorsCombo = new PaintComboBox(colorAction, false, false);
        // The stored colour is pushed into the combo only when one exists; a null colour leaves
        // the combo at its own initial value.
        if (preferences.getColor() != null) {
            colorsCombo.setValue(preferences.getColor());
        }
        colorPanel.add(new JLabel(Messages.getString("CellPreferencesPane_Background_Label")));
        colorPanel.add(colorsCombo, "w :100:, wrap");
        colorPanel.update();

        return colorPanel;
    }

    private JPanel createLocationPanel() {
        // Overrides update so that a click on a location radio, which refreshes only this panel,
        // also repaints the preview.
        locationPanel = new UpdatablePanel(new MigLayout()) {
            @Override
            public void update() {
                super.update();
                if (preview != null) {
                    preview.repaint();
                }
            }
        };

        RadioButton topLeft = new RadioButton(new LocationAction(Messages.getString("CellPreferencesPane_Top_Left"),
                FlagLocation.TOP_LEFT));
        RadioButton bottomLeft = new RadioButton(new LocationAction(Messages.getString("CellPreferencesPane_Bottom_Left"),
                FlagLocation.BOTTOM_LEFT));
        RadioButton topRight = new RadioButton(new LocationAction(Messages.getString("CellPreferencesPane_Top_Right"),
                FlagLocation.TOP_RIGHT));
        RadioButton bottomRight = new RadioButton(new LocationAction(Messages.getString("CellPreferencesPane_Bottom_Right"),
                FlagLocation.BOTTOM_RIGHT));

        locationPanel.add(new JLabel(Messages.getString("CellPreferencesPane_Location_Label")), "left, wrap");
        locationPanel.add(topRight);
        locationPanel.add(topLeft);
        locationPanel.add(bottomRight);
        locationPanel.add(bottomLeft);
        locationPanel.update();
        return locationPanel;
    }

    /**
     * The preview draws sample cells on a 3x3 grid, the same grid the flags use below, so the
     * cells and flags line up.
     */
    private JPanel createPreview() {

        preview = new UpdatablePanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                Graphics2D g2 = (Graphics2D) g;

                // This rectangle, together with the row and column counts, is what stampPreviews
                // uses to place the cells.
                Rectangle rect = new Rectangle(50, 10, 54, 15);

                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                String sampleText = Messages.getString("CellPreferencesPane_Sample_Text");
                GeometryUtilities.stampPreviews(rect, PREVIEW_ROWS, PREVIEW_COLS, (bounds, loc) -> {
                    // The callback's second argument supplies the Font style through its x field,
                    // so the grid cells can use different font styles.
                    g2.setFont(new Font(FontDefaults.getDefaultTextFont().getName(), loc.x,
                            FontDefaults.getDefaultTextFont().getSize()));
                    g2.setColor(Color.LIGHT_GRAY);
                    g2.draw(bounds);
                    // In background mode the cell is filled with the chosen colour; otherwise it
                    // is filled with white. The 1-pixel inset on the top and left keeps the light
                    // grey border visible.
                    g2.setPaint(preferences.isUseBackground() ? preferences.getColor() : SubxColor.WHITE);
                    g2.fill(GeometryUtilities.createInsetRectangle(bounds, new Insets(1, 1, 0, 0)));
                    g2.setPaint(Color.black);
                    g2.drawString(sampleText, bounds.x + 5, bounds.y + 12);
                });

                // Flags are drawn only in triangle mode or while defaults apply. For example, with
                // background mode on and defaults off, the cells show only the fill colour and no
                // flags.
                if (!preferences.isUseBackground() || preferences.isDefault()) {
                    GeometryUtilities.stampPreviews(rect, PREVIEW_ROWS, PREVIEW_COLS, (bounds, ignored) -> RenderUtilities.renderFlag(g2, bounds,
                            preferences.getColor(), preferences.getLocation(), 1.0));
                }
            }
        };
        return preview;
    }

    /**
     * After saving, each open document window's frame is repainted so that existing note cells
     * redraw with the new settings.
     */
    public void commit() {
        if (preferences != null) {
            preferences.commit();
            QApplicationUI applicationUI = QApplicationUI.getInstance();
            for (int ct = 0; ct < applicationUI.getOpenDocumentWindowCount(); ct++) {
                applicationUI.getOpenDocumentWindow(ct).getFrame().repaint();
            }
        }
    }

    /**
     * Drops pending edits without refreshing any widgets.
     */
    public void cancel() {
        if (preferences != null) {
            preferences.rollBack();
        }
    }

    /**
     * The pane update goes first, and the preview repaint comes last so it draws the values the
     * panels now hold.
     */
    private void updateNestedPanels() {
        if (pane != null) {
            pane.update();
        }
        if (locationPanel != null) {
            locationPanel.update();
        }
        if (colorPanel != null) {
            colorPanel.update();
        }
        if (preview != null) {
            preview.repaint();
        }
    }

    /**
     * Backs one location radio button. Its target is the corner that this button selects.
     */
    private class LocationAction extends AbstractSimpleInspectorAction<Boolean> {
        private FlagLocation target;

        public LocationAction(String label, FlagLocation target) {
            super(label);
            this.target = target;
        }

        @Override
        public Boolean getValue() {
            // This radio reads as selected only while the stored location equals its target. That
            // keeps exactly one of the four radios marked.
            return NoteCellPreferencesPane.this.preferences.getLocation() == target;
        }

        @Override
        public void setValue(Boolean value) {
            // A false value, as sent when a radio is deselected, is ignored, so the location is
            // only ever replaced by the newly chosen corner.
            if (value) {
                NoteCellPreferencesPane.this.preferences.setLocation(target);
            }
            // Through the overridden update, this also repaints the preview.
            NoteCellPreferencesPane.this.locationPanel.update();
        }

        /**
         * Location choice is enabled only in triangle mode with defaults off, because the
         * background mode draws no flag.
         */
        public boolean getIsEnabled() {
            return !preferences.isUseBackground() && !preferences.isDefault();
        }
    }

}
