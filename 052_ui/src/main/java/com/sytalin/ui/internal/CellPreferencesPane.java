/*
 * Lets the user edit cell formatting preferences for input cells and calculated cells, and shows
 * live previews of the result. The two preference objects are read once, as fields. The
 * format-type radios, both indicator panels and both preview panels read and write these objects
 * directly. The previews and the indicator labels register updatables on the panel that getPane
 * stores in pane, so pane.update() re-syncs widgets and repaints previews after each change.
 * commit saves both objects and repaints every open document window, while cancel and reset roll
 * both back.
 */
package com.sytalin.ui.internal;

import com.sytalin.render.iapi.grid.FontStyle;
import com.sytalin.render.internal.CalculatedCellPreferences;
import com.sytalin.render.internal.CellPreferences;
import com.sytalin.render.internal.InputCellPreferences;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.internal.solver.SolverSavedConfigRenderer;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.preferences.FontDefaults;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.render.iapi.RenderUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Data Icons Preference Pane also known as Cell Flags
 */

public class CellPreferencesPane implements IPreferencesPane {
    /**
     * Each preview block is stamped as a grid of PREVIEW_ROWS by PREVIEW_COLS cells, so one block
     * here is 2 rows of 4 cells.
     */
    private static final int PREVIEW_ROWS = 2;
    private static final int PREVIEW_COLS = 4;
    protected UpdatablePanel pane;
    protected CellIndicatorPanel inputCellPane;
    protected CellIndicatorPanel calcCellPane;
    /**
     * These are the shared preference objects that every editor and preview reads and writes;
     * edits stay pending until commit or rollBack.
     */
    protected CellPreferences inputPrefs = InputCellPreferences.getPreferences();
    protected CalculatedCellPreferences calcPrefs = CalculatedCellPreferences.getPreferences();

    /**
     * The two indicator panels are built once here and added again by each getPane call, so their
     * actions always point at the same preference objects.
     */
    public CellPreferencesPane() {
        String inputTitle = Messages.getString("InputCellPreferencesPane_Title");
        String calcTitle = Messages.getString("CalculatedCellPreferencesPane_Title");
        inputCellPane = new CellIndicatorPanel(inputPrefs, inputTitle);
        calcCellPane = new CellIndicatorPanel(calcPrefs, calcTitle);
    }

    /**
     * Does nothing until getPane has created pane; after rolling back both objects, pane.update()
     * makes the widgets and previews show the restored values.
     */
    @Override
    public void reset() {
        if (pane != null) {
            if (inputPrefs != null) {
                inputPrefs.rollBack();
            }
            if (calcPrefs != null) {
                calcPrefs.rollBack();
            }
            pane.update();
        }
    }

    /**
     * A new UpdatablePanel is created and stored in pane before the preview helpers run, because
     * both helpers register their repaint updatables on pane.
     */
    @Override
    public JComponent getPane() {
        pane = new UpdatablePanel(new MigLayout());
        JPanel previewPane = new JPanel(new MigLayout());
        RadioButton defaultRadio = new RadioButton(createFormatTypeAction(Messages.getString("CellPreferencesPane_Default_Label"), CellPreferences.FormatType.DEFAULT));
        RadioButton financialRadio = new RadioButton(createFormatTypeAction(Messages.getString("CellPreferencesPane_Financial_Label"), CellPreferences.FormatType.FINANCIAL));
        RadioButton customRadio = new RadioButton(createFormatTypeAction(Messages.getString("CellPreferencesPane_Custom_Label"), CellPreferences.FormatType.CUSTOM));
        // Initial radio selection follows inputPrefs alone, while each radio's action getter
        // requires both objects to match.
        defaultRadio.setSelected(inputPrefs.getFormatType() == CellPreferences.FormatType.DEFAULT);
        financialRadio.setSelected(inputPrefs.getFormatType() == CellPreferences.FormatType.FINANCIAL);
        customRadio.setSelected(inputPrefs.getFormatType() == CellPreferences.FormatType.CUSTOM);
        JLabel previewLabel = new JLabel(Messages.getString("CellPreferencesPane_Preview_Label"));
        previewLabel.setName("previewLabel");

        pane.add(defaultRadio, "gaptop 10, gapleft 5, split 3, span 3");
        pane.add(financialRadio);
        pane.add(customRadio, "wrap");
        pane.add(inputCellPane, "gaptop 10, wrap");
        pane.add(calcCellPane, "gaptop 10, wrap");
        previewPane.add(previewLabel, "pushx, growx, wrap");
        previewPane.add(createPreview(), "push, grow, center, wrap");
        pane.add(previewPane, "push, grow, spanx, gaptop 10, wrap");

        // This checkbox only changes calcPrefs; the preview added next repaints through its
        // updatable on pane.
        ValueAction<Boolean> displayOptAction = new ValueAction<>("Indicate saved solver configurations:", calcPrefs::isShowOptConfigs, calcPrefs::setShowOptConfigs);
        pane.add(new CheckBox(displayOptAction), "split 2, gapbottom 10");
        pane.add(createOptConfigPreview(), "wrap, gapbottom 10");
        // Runs every registered updatable once, so the enabled states and label states match the
        // current format type before the pane is shown.
        pane.update();

        return pane;
    }

    /**
     * The getter is true only when inputPrefs and calcPrefs both hold target. The setter ignores
     * the boolean it receives and writes target to both objects, so choosing a radio never clears
     * a type. The enabler always returns true, so the radios stay active in every format type.
     */
    private ValueAction<Boolean> createFormatTypeAction(String label, CellPreferences.FormatType target) {
        return new ValueAction<Boolean>(label,
                () -> inputPrefs.getFormatType() == target && calcPrefs.getFormatType() == target,
                __ -> setFormatTypeValue(target)).setEnabler(() -> true);
    }

    private void setFormatTypeValue(CellPreferences.FormatType formatType) {
        inputPrefs.setFormatType(formatType);
        calcPrefs.setFormatType(formatType);
    }

    /**
     * Edits one CellPreferences object. Every editor is enabled only in CUSTOM format. The
     * font-style and colour combos also need their use checkbox ticked, and the icon colour needs
     * a location other than NONE.
     */
    private class CellIndicatorPanel extends UpdatablePanel {
        private CellPreferences prefs;

        private CellIndicatorPanel(final CellPreferences prefs, String title) {
            this.prefs = prefs;
            setLayout(new MigLayout());
            ValueAction<FontStyle> fontStyleAction = new ValueAction<FontStyle>(() -> prefs.getFontStyle(), v -> prefs.setFontStyle(v))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM && prefs.isUseFontStyle())
                    .setOptionsGetter(() -> Arrays.asList(FontStyle.values()));
            // A null choice re-sets the current icon colour. Any other paint is reduced to its
            // best matching colour and wrapped as a SubxColor before it is stored. The foreground
            // and background actions below follow the same pattern.
            ValueAction<SubxPaint> iconColorAction = new ValueAction<SubxPaint>(prefs::getIconColor, v -> prefs.setIconColor(v == null ? prefs.getIconColor() : SubxColor.wrap(PaintUtilities.getBestMatchingColor(v))))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM && prefs.getLocation() != RenderUtilities.FlagLocation.NONE);
            ValueAction<SubxPaint> foregroundColorAction = new ValueAction<SubxPaint>(prefs::getForegroundColor, v -> prefs.setForegroundColor(v == null ? prefs.getForegroundColor() : SubxColor.wrap(PaintUtilities.getBestMatchingColor(v))))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM && prefs.isUseForegroundColor());
            ValueAction<SubxPaint> backgroundColorAction = new ValueAction<SubxPaint>(prefs::getBackgroundColor, v -> prefs.setBackgroundColor(v == null ? prefs.getBackgroundColor() : SubxColor.wrap(PaintUtilities.getBestMatchingColor(v))))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM && prefs.isUseBackgroundColor());
            ValueAction<Boolean> fontStyleCheckBoxAction = new ValueAction<Boolean>(Messages.getString("CellPreferencesPane_Use_Font_Style_Label"), () -> prefs.isUseFontStyle(), v -> prefs.setIsUseFontStyle(v))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM);
            ValueAction<Boolean> foregroundCheckBoxAction = new ValueAction<Boolean>(Messages.getString("CellPreferencesPane_Use_Font_Color_Box_Label"), () -> prefs.isUseForegroundColor(), v -> prefs.setIsUseForegroundColor(v))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM);
            ValueAction<Boolean> backgroundCheckBoxAction = new ValueAction<Boolean>(Messages.getString("CellPreferencesPane_Use_Background_Color_Box_Label"), () -> prefs.isUseBackgroundColor(), v -> prefs.setIsUseBackgroundColor(v))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM);
            ComboBox<FontStyle> fontStyleCombo = new ComboBox<>(fontStyleAction);
            JLabel locationLabel = new JLabel(Messages.getString("CellPreferencesPane_Location_Label"));
            JLabel iconColorLabel = new JLabel(Messages.getString("CellPreferencesPane_Icon_Color_Label"));

            // The plain labels have no action of their own, so this updatable copies the enabling
            // rules of the location and icon-colour combos onto them on each update.
            addUpdatable(() -> {
                locationLabel.setEnabled(prefs.getFormatType() == CellPreferences.FormatType.CUSTOM);
                iconColorLabel.setEnabled(prefs.getFormatType() == CellPreferences.FormatType.CUSTOM && prefs.getLocation() != RenderUtilities.FlagLocation.NONE);
            });

            // The MigLayout grid uses four columns per row: checkbox, combo, label, combo. The
            // font style row carries location, the font colour row carries icon colour, and
            // background stands alone.
            add(new LabelLine(title), "pushx, growx, spanx, gaptop 10, wrap");
            // Font Style
            add(new CheckBox(fontStyleCheckBoxAction), "pushx, growx, gaptop 5");
            add(fontStyleCombo, "pushx, growx, gaptop 10");
            // Location
            add(locationLabel, "pushx, growx, gapleft 35");
            add(createLocationComboBox(), "pushx, growx, gaptop 10, wrap");
            // Font Color
            add(new CheckBox(foregroundCheckBoxAction), "pushx, growx, gaptop 5");
            add(createColorComboBox(foregroundColorAction, prefs.getForegroundColor()), "pushx, growx");
            // Icon Color
            add(iconColorLabel, "pushx, growx, gapleft 35");
            add(createColorComboBox(iconColorAction, prefs.getIconColor()), "pushx, growx,  gaptop 2, wrap,");
            // Background Color
            add(new CheckBox(backgroundCheckBoxAction), "pushx, growx, gaptop 5");
            add(createColorComboBox(backgroundColorAction, prefs.getBackgroundColor()), "pushx, growx, wrap");
        }

        /**
         * The combo shows prefs.getStringFromLocation of the current location and maps a chosen
         * string back through getLocationFromString. The option list is built separately here from
         * five localized strings in a fixed order.
         */
        private ComboBox<String> createLocationComboBox() {
            ArrayList<String> locations = new ArrayList<>();
            locations.add(Messages.getString("CellPreferencesPane_Top_Left"));
            locations.add(Messages.getString("CellPreferencesPane_Top_Right"));
            locations.add(Messages.getString("CellPreferencesPane_Bottom_Left"));
            locations.add(Messages.getString("CellPreferencesPane_Bottom_Right"));
            locations.add(Messages.getString("CellPreferencesPane_None"));
            ValueAction<String> locationAction = new ValueAction<String>(() -> prefs.getStringFromLocation(prefs.getLocation()),
                    v -> prefs.setLocation(prefs.getLocationFromString(v)))
                    .setEnabler(() -> prefs.getFormatType() == CellPreferences.FormatType.CUSTOM)
                    .setOptionsGetter(() -> locations);
            ComboBox<String> locationCombo = new ComboBox<String>(locationAction);

            return locationCombo;
        }

        /**
         * When the colour is null, the combo keeps whatever initial value PaintComboBox gives it.
         */
        private PaintComboBox createColorComboBox(ValueAction<SubxPaint> colorAction, SubxColor color) {
            PaintComboBox colorsCombo = new PaintComboBox(colorAction, false, false);
            if (color != null) {
                colorsCombo.setValue(color);
            }
            return colorsCombo;
        }
    }

    /**
     * Builds a single sample cell showing the saved-solver-configuration indicator, repainted
     * whenever pane updates.
     */
    private JPanel createOptConfigPreview() {
        return new JPanel() {
            Rectangle cell;

            {
                pane.addUpdatable(() -> repaint());
                cell = new Rectangle(0, 0, 104, 15);
            }

            @Override
            public Dimension getPreferredSize() {
                // Graphics2D.draw outlines a 104 by 15 rectangle from x 0 to 104 and y 0 to 15, so
                // 105 by 16 pixels are needed to keep the right and bottom border lines visible.
                return new Dimension(cell.width + 1, cell.height + 1);
            }

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setColor(Color.LIGHT_GRAY);
                g2.draw(cell);
                g2.setPaint(SubxColor.WHITE);
                // The white fill is inset one pixel at the top and left so it does not cover the
                // gray border just drawn.
                g2.fill(GeometryUtilities.createInsetRectangle(cell, new Insets(1, 1, 0, 0)));
                // The indicator background is painted before the text and the foreground after it,
                // so the sample text sits between the two layers.
                if (calcPrefs.isShowOptConfigs()) {
                    SolverSavedConfigRenderer.paintIndicatorBackground(g, cell);
                }
                g2.setPaint(SubxColor.wrap(FontDefaults.getDefaultFontColor()));
                Font font = FontDefaults.getDefaultTextFont();
                g2.setFont(font);
                // The text starts 5 pixels in from the left, with its baseline 12 pixels down
                // inside the 15-pixel-high cell.
                g2.drawString(Messages.getString("CellPreferencesPane_OptConfigPreviewText"), cell.x + 5, cell.y + 12);
                if (calcPrefs.isShowOptConfigs()) {
                    SolverSavedConfigRenderer.paintIndicatorForeground(g, cell, 1.0);
                }
            }
        };
    }

    /**
     * Paints an input block and then a calculated block. In each block, every cell is stamped
     * first and the flags follow in a second pass, so each flag is drawn over all the cell fills.
     */
    private JPanel createPreview() {
        JPanel preview = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                // This is the first cell, 104 by 15 at (12, 10), which is the same size as the
                // solver preview cell.
                Rectangle rect = new Rectangle (12, 10, 104, 15);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                String inputPreviewText = Messages.getString("CellPreferencesPane_Input_Preview_Text");
                GeometryUtilities.stampPreviews(rect, PREVIEW_ROWS, PREVIEW_COLS, (bounds, __) -> drawPreviewCell(inputPrefs, g2, bounds, inputPreviewText));
                GeometryUtilities.stampPreviews(rect, PREVIEW_ROWS, PREVIEW_COLS, (bounds, __) -> RenderUtilities.renderFlag(g2, bounds, inputPrefs.getIconColor(), inputPrefs.getLocation(), 1.0));
                // This moves the calculated block just below the input block: 2 rows times 15
                // pixels gives 30, so y goes from 10 to 40.
                rect.y += PREVIEW_ROWS * rect.height;
                String calculatedPreviewText = Messages.getString("CellPreferencesPane_Calculated_Preview_Text");
                GeometryUtilities.stampPreviews(rect, PREVIEW_ROWS, PREVIEW_COLS, (bounds, __) -> drawPreviewCell(calcPrefs, g2, bounds, calculatedPreviewText));
                GeometryUtilities.stampPreviews(rect, PREVIEW_ROWS, PREVIEW_COLS, (bounds, __) -> RenderUtilities.renderFlag(g2, bounds, calcPrefs.getIconColor(), calcPrefs.getLocation(), 1.0));
            }

        };

        // Registered on pane so that any edit in the indicator panels repaints the preview.
        pane.addUpdatable(() -> preview.repaint());
        return preview;
    }

    /**
     * Falls back to a white background and the default font colour unless the matching use flag is
     * set. The font style is applied only when isUseFontStyle is true, by deriving the default
     * text font with the style's AWT style value.
     */
    private void drawPreviewCell(CellPreferences prefs, Graphics2D g2, Rectangle rect, String text) {
        g2.setColor(Color.LIGHT_GRAY);
        g2.draw(rect);
        g2.setPaint(prefs.isUseBackgroundColor() ? prefs.getBackgroundColor() : SubxColor.WHITE);
        g2.fill(GeometryUtilities.createInsetRectangle(rect, new Insets(1, 1, 0, 0)));
        g2.setPaint(prefs.isUseForegroundColor() ? prefs.getForegroundColor() : SubxColor.wrap(FontDefaults.getDefaultFontColor()));
        Font font = FontDefaults.getDefaultTextFont();
        if (prefs.isUseFontStyle()) {
            font = font.deriveFont(prefs.getFontStyle().getStyle());
        }
        g2.setFont(font);
        g2.drawString(text, rect.x + 5, rect.y + 12);
    }

    /**
     * Only inputPrefs is checked before both objects are committed. Each open document window's
     * frame is then repainted so the grids draw with the new formatting.
     */
    @Override
    public void commit() {
        if (inputPrefs != null) {
            inputPrefs.commit();
            calcPrefs.commit();
            QApplicationUI applicationUI = QApplicationUI.getInstance();
            for (int ct = 0; ct < applicationUI.getOpenDocumentWindowCount(); ct++) {
                applicationUI.getOpenDocumentWindow(ct).getFrame().repaint();
            }
        }
    }

    /**
     * Discards pending edits in both objects. Unlike reset, this does not call pane.update, so the
     * widgets are not refreshed.
     */
    @Override
    public void cancel() {
        if (inputPrefs != null) {
            inputPrefs.rollBack();
        }
        if (calcPrefs != null) {
            calcPrefs.rollBack();
        }
    }

}
