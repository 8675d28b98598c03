/*
 * A Swing color picker that holds one current color and lets the user change it through one of
 * three editors placed in a single main slot. By default that slot holds a grid of preset
 * swatches. In advanced mode it holds either a hue slider with a saturation/brightness area, or
 * three RGB sliders, each with numeric fields. Every editor reads and writes the outer chooser's
 * currentColor and calls fireAction to report the change. update() decides which editor fills the
 * slot from the advanced checkbox and the selected color model, and the chosen model is saved in
 * user preferences. A double click on a swatch also notifies the dismiss listener.
 */
package com.dornelix.general.ui.iapi.colorchooser;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Widget whose value is a Color; the three editors are inner classes so they can share
 * currentColor and fireAction with it.
 */
public class ColorChooser extends PanelWidget<Color> {
    /**
     * The one color state shared by every editor, the preview swatch and the RGB track painting.
     * The constructor stores initialColor as given, whereas setValue turns null into white.
     */
    private Color currentColor;
    /**
     * Flipped only by the advanced checkbox's action; the editor switch it controls happens later,
     * in update().
     */
    private boolean isAdvanced = false;
    /**
     * Field initializers run before the constructor body, so the saved model is already loaded
     * when initUI builds the radio buttons.
     */
    private ColorModel selectedColorModel = getLastUsedColorModelPreference();
    private JPanel colorModelRadioPanel;
    private final GridPanel gridPanel;
    private final HSBPanel hsbPanel;
    private final RGBPanel rgbPanel;
    /**
     * Largest preferred width and height over all three editors, used as a fixed size so swapping
     * editors never resizes the chooser.
     */
    private final Dimension mainComponentSize;
    /**
     * Null until the first setMainComponent call; setMainComponent uses it to find which child to
     * replace.
     */
    private Component currentMainComponent;
    private ActionListener dismissListener;
    
    /**
     * The preference holds the ColorModel ordinal, not its name, so the order of the enum
     * constants is part of the stored format.
     */
    private static final String sDefaultColorModelPreferenceKey = ColorChooser.class.getName() + ".defaultColorModel";
    private static final Border sMainComponentBorder = new EtchedBorder(EtchedBorder.LOWERED);
    private static final Border sPreviewBorder = new CompoundBorder(new LineBorder(Color.GRAY, 1), new LineBorder(Color.WHITE, 1));
    /**
     * MigLayout constraint strings shared by the HSB and RGB value-field rows so both panels lay
     * out their numeric boxes the same way.
     */
    private static final String sValuePanelLayoutConstraints = "insets 0 4 0 4";
    private static final String sValuePanelRowConstraints = "[align center]";
    private static final String sValuePanelComponentConstraints = "gapbottom 8, push, aligny bottom, growx";
    private static final String sValueBoxLabelConstraints = "align label, align center, split 2";
    private static final String sValueBoxConstraints = "pushx, growx, width 40!";
    
    /**
     * Order matters here: the three editors must exist before calculateMainComponentSize measures
     * them, and that size must be known before initUI, because setMainComponent puts it into the
     * layout constraints.
     */
    public ColorChooser(Color initialColor) {
        currentColor = initialColor;
        gridPanel = new GridPanel();
        hsbPanel = new HSBPanel();
        rgbPanel = new RGBPanel();
        mainComponentSize = calculateMainComponentSize();
        
        initUI();
    }
    
    private void initUI() {
        // Four rows with an 8 px gap before the third: checkbox and radio buttons, the main
        // editor, the "Preview" label, then the swatch.
        setLayout(new MigLayout("insets 0", "", "[][]8[][]"));
        
        // This action only stores the flag; the checkbox change takes visible effect when update()
        // next runs and swaps the editor.
        AbstractSimpleInspectorAction<Boolean> advancedAction = new AbstractSimpleInspectorAction<Boolean>() {
            @Override
            public Boolean getValue() {
                return isAdvanced;
            }
            
            @Override
            public void setValue(Boolean value) {
                isAdvanced = value;
            }
        };
        addAction(advancedAction);
        CheckBox advancedCheckbox = new CheckBox(advancedAction);
        advancedCheckbox.setText(Messages.getString("CustomColorPicker_Advanced"));
        advancedCheckbox.setFocusPainted(false);
        add(advancedCheckbox, "alignx left, pushx");
        
        colorModelRadioPanel = new UpdatablePanel(new MigLayout("insets 0"));
        
        // Each radio button gets its own instance bound to one model. updateAction selects a
        // button only while its model is the chosen one, which keeps the two buttons mutually
        // exclusive without a ButtonGroup.
        class ColorModelRadioAction extends AbstractWidgetAction<Boolean> {
            private final ColorModel myColorModel;
            
            public ColorModelRadioAction(ColorModel model) {
                myColorModel = model;
                putValue(Action.NAME, myColorModel.toString());
            }
            
            @Override
            protected void performAction(IWidget<Boolean> widget) {
                selectedColorModel = myColorModel;
                // Saved on every click, so a new chooser opens with the model last picked in any
                // chooser.
                setLastUsedColorModelPreference(myColorModel);
            }
            
            @Override
            protected void updateAction() {
                setCurrentValue(selectedColorModel == myColorModel);
            }
        }
        AbstractWidgetAction<Boolean> hsbAction = new ColorModelRadioAction(ColorModel.HSB);
        addAction(hsbAction);
        RadioButton hsbButton = new RadioButton(hsbAction);
        hsbButton.setFocusPainted(false);
        colorModelRadioPanel.add(hsbButton);
        AbstractWidgetAction<Boolean> rgbAction = new ColorModelRadioAction(ColorModel.RGB);
        addAction(rgbAction);
        RadioButton rgbButton = new RadioButton(rgbAction);
        rgbButton.setFocusPainted(false);
        colorModelRadioPanel.add(rgbButton);
        add(colorModelRadioPanel, "alignx right, wrap");
        
        // Called before the preview label is added, so the grid lands at child index 2, between
        // the radio panel and the label. Later swaps reuse that index.
        setMainComponent(gridPanel);
        
        add(new JLabel(Messages.getString("CustomColorPicker_Preview") + ":"), "aligny top, wrap");
        UpdatablePanel previewSwatch = new UpdatablePanel() {
            {
                setBorder(sPreviewBorder);
            }
            
            @Override
            protected void paintComponent(Graphics g) {
                // Fills the whole clip with the current color. The Swing border is painted after
                // paintComponent, so the gray and white frame stays visible on top of the fill.
                g.setColor(currentColor);
                ((Graphics2D) g).fill(g.getClip());
            }
            
            @Override
            public void update() {
                repaint();
            }
        };
        add(previewSwatch, "height 30!, width 75!");
        
        // Brings the new chooser into a consistent first state: isAdvanced starts false, so the
        // grid stays in place and the radio panel is hidden.
        update();
    }
    
    @Override
    public void update() {
        // Runs on every refresh, but setMainComponent returns at once when the wanted editor is
        // already shown, so repeated updates do not rebuild the layout.
        if (isAdvanced) {
            switch (selectedColorModel) {
            case HSB:
                setMainComponent(hsbPanel);
                break;
            case RGB:
                setMainComponent(rgbPanel);
                break;
            default:
                // Only reachable if a model is added to ColorModel without a matching case here.
                throw new RuntimeException("Unrecognized color model selection.");
            }
        } else {
            setMainComponent(gridPanel);
        }
        // The HSB/RGB choice only matters in advanced mode, so the radio buttons are hidden
        // otherwise.
        colorModelRadioPanel.setVisible(isAdvanced);
        super.update();
        // revalidate is needed because the child list may have just changed; repaint alone would
        // not lay out a newly inserted editor.
        revalidate();
        repaint();        
    }
    
    private static void setLastUsedColorModelPreference(ColorModel model) {
        SubxPreferences.instance().getUserPreferences().putInt(sDefaultColorModelPreferenceKey, model.ordinal());
    }
    
    /**
     * Defaults to HSB when nothing is stored. A stored number outside the enum's range would make
     * the array lookup throw ArrayIndexOutOfBoundsException.
     */
    private ColorModel getLastUsedColorModelPreference() {
        return ColorModel.values()[SubxPreferences.instance().getUserPreferences().getInt(sDefaultColorModelPreferenceKey, ColorModel.HSB.ordinal())];
    }
    
    /**
     * Replaces the current editor in place so it keeps its position among the children. For
     * example, on the first call the children are the checkbox (0) and the radio panel (1). No
     * child matches the null current editor, so the grid is appended at index 2. A later switch to
     * hsbPanel removes index 2 and inserts the new panel at 2, above the preview label. The "!" in
     * width and height fixes minimum, preferred and maximum to mainComponentSize.
     */
    private void setMainComponent(Component newMainComponent) {
        if (newMainComponent == currentMainComponent) return;
        
        Component[] components = getComponents();
        int indexOfMainComponent = -1;
        for (int i = 0; i < components.length; ++ i) {
            if (components[i] == currentMainComponent) {
                indexOfMainComponent = i;
                remove(indexOfMainComponent);
                break;
            }
        }
        // No child matched, which happens on the first call when currentMainComponent is still
        // null, so the editor goes at the end.
        if (indexOfMainComponent == -1) {
            indexOfMainComponent = getComponentCount();
        }
        add(newMainComponent, Printf.format("push, width {0}!, height {1}!, alignx 50%, spanx, wrap", mainComponentSize.width, mainComponentSize.height), indexOfMainComponent);
        currentMainComponent = newMainComponent;
    }
    
    /**
     * validate lays out each panel's children first so getPreferredSize reflects them. Width and
     * height are maximized separately. For example, 269x300 and 280x290 give 280x300, even if no
     * single panel has that size.
     */
    private Dimension calculateMainComponentSize() {
        int maxW = 0, maxH = 0;
        for (JPanel p : new JPanel[] { gridPanel, hsbPanel, rgbPanel }) {
            p.validate();
            Dimension panelPreferredSize = p.getPreferredSize();
            maxW = Math.max(maxW, panelPreferredSize.width);
            maxH = Math.max(maxH, panelPreferredSize.height);
        }
        return new Dimension(maxW, maxH);
    }
    
    @Override
    public Color getValue() {
        return currentColor;
    }
    
    @Override
    public void setValue(Color value) {
        // The HSB panel keeps its own hsbValue instead of reading currentColor, so it is rebuilt
        // here. Otherwise the HSB editor would keep showing the previous color's hue, saturation
        // and brightness.
        this.currentColor = value == null ? Color.WHITE : value;
        hsbPanel.hsbValue = new SaturationBrightnessWidget.HSBValue(currentColor);
        update();
    }
    
    public void setDismissListener(ActionListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
    /**
     * Called only from the swatch grid's double click. The event carries this chooser as source,
     * id 0 and an empty command string.
     */
    protected void fireDismiss() {
        if (dismissListener != null) {
            dismissListener.actionPerformed(new ActionEvent(this, 0, ""));
        }
    }
    
    /**
     * Maps a fraction in [0, 1] to a channel value in 0..255, rounding half up. For example, 0.5
     * gives 127.5, which rounds to 128. Anything outside the range throws rather than being
     * clamped.
     */
    private static int toInt(double d) {
        if ((d < 0) || (d > 1)) throw new IllegalArgumentException("Value is not between 1 and 0: " + d);
        return (int) Math.round(d * 255);
    }
    
    /**
     * Packs three 0..255 channels into one opaque ARGB int with alpha 0xFF. For example, (255,
     * 128, 0) becomes 0xFFFF8000. Values out of range throw.
     */
    private static int makePixel(int r, int g, int b) {
        if ((r < 0) || (r > 255) ||
                (g < 0) || (g > 255) ||
                (b < 0) || (b > 255)) {
            throw new IllegalArgumentException("One or more component values was out of range.");
        }
        return 0xFF000000 | (((r) & 0xFF) << 16) | (((g) & 0xFF) << 8) | (((b) & 0xFF) << 0);
    }
    
    private static enum ColorModel {
        HSB, RGB;
    }
    
    /**
     * Integer field for the value boxes. It selects all its text when focus arrives without a
     * mouse press, steps the value with the Up and Down keys within [minValue, maxValue], and
     * claims the Enter key when Enter changed the value.
     */
    static class EnterGrabbingIntegerTextField extends IntegerTextField {
        /**
         * Cleared by any mouse press and set again on focus loss. So focusGained selects
         * everything only if no press has happened since the field last lost focus.
         */
        boolean selectAllOnNextFocus = true;
        
        protected static final String sIncreaseValueActionKey = "EnterGrabbingIntegerTextField.increaseValue";
        protected static final String sDecreaseValueActionKey = "EnterGrabbingIntegerTextField.decreaseValue";
        
        public EnterGrabbingIntegerTextField(Integer initialValue, AbstractInspectorAction<Integer> action, int digits, boolean actionEveryKeyStroke, int minValue, int maxValue) {
            super(initialValue, action, digits, actionEveryKeyStroke);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    selectAllOnNextFocus = false;
                }
            });
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (selectAllOnNextFocus) {
                        EnterGrabbingIntegerTextField.this.selectAll();
                    }
                }
                
                @Override
                public void focusLost(FocusEvent e) {
                    // Drops the selection on leaving, so a field that lost focus does not keep
                    // showing highlighted text.
                    EnterGrabbingIntegerTextField.this.select(0, 0);
                    selectAllOnNextFocus = true;
                }
            });
            setUpActionMap(minValue, maxValue);
            setUpInputMap();
        }
        
        /**
         * Each step does nothing when the field is empty (null) or already at the bound. After
         * setting the value it calls fireActionPerformed, so the bound inspector action applies
         * the change at once, as if Enter had been pressed.
         */
        protected void setUpActionMap(int minValue, int maxValue) {
            ActionMap actionMap = getActionMap();
            Action increaseValueAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Integer currentValue = EnterGrabbingIntegerTextField.this.getValue();
                    if ((currentValue != null) && (currentValue != maxValue)) {
                        EnterGrabbingIntegerTextField.this.setValue(currentValue + 1);
                        EnterGrabbingIntegerTextField.this.fireActionPerformed();
                    }
                }
            };
            actionMap.put(sIncreaseValueActionKey, increaseValueAction);
            Action decreaseValueAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Integer currentValue = EnterGrabbingIntegerTextField.this.getValue();
                    if ((currentValue != null) && (currentValue != minValue)) {
                        EnterGrabbingIntegerTextField.this.setValue(currentValue - 1);
                        EnterGrabbingIntegerTextField.this.fireActionPerformed();
                    }
                }
            };
            actionMap.put(sDecreaseValueActionKey, decreaseValueAction);
        }
        
        protected void setUpInputMap() {
            // The no-argument getInputMap returns the WHEN_FOCUSED map, so the arrow bindings only
            // work while this field has focus.
            InputMap inputMap = getInputMap();
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), sIncreaseValueActionKey);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), sDecreaseValueActionKey);
        }
        
        @Override
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            // Remembers the action's value before the key is handled. If super's handling of Enter
            // leaves the field's value different from it, returning true marks Enter as used, so
            // it does not reach ancestors. For example, if the action holds 120 and the user types
            // 200 and presses Enter, the values differ and true is returned. With no change,
            // super's own result is returned.
            Integer lastValue = getInspectorAction().getCurrentValue();
            boolean superProcessed = super.processKeyBinding(ks, e, condition, pressed);
            if (ks.getKeyCode() == KeyEvent.VK_ENTER && !lastValue.equals(getValue())) {
                return true;
            } else {
                return superProcessed;
            }
        }
    }
    
    /**
     * Preset palette: a 14x14 grid of hues, and below it one strip of grays. update() only
     * repaints, so the highlight on the swatch matching currentColor follows changes made by other
     * editors.
     */
    private class GridPanel extends JPanel implements IUpdatable {
        private static final int sRowCount = 14;
        private static final int sColumnCount = 14;
        
        private Color colors[][];
        private final ColorGrid colorGrid;
        private Color grays[][];
        private final ColorGrid grayStrip;
        
        public GridPanel() {
            setLayout(new MigLayout("insets 0"));
            // Must run before the ColorGrid constructors, which keep references to the colors and
            // grays arrays.
            populateColors();
            colorGrid = new ColorGrid(sRowCount, sColumnCount, colors);
            // "width pref!, height pref!" pins each grid to its computed size, which
            // getColorAtMouseLocation relies on to map clicks to cells.
            add(colorGrid, "align 50%, width pref!, height pref!, push, grow, wrap");
            grayStrip = new ColorGrid(1, sColumnCount, grays);
            add(grayStrip, "align 50%, width pref!, height pref!, push, grow");
        }
        
        private void populateColors() {
            // Rows are hues and columns are fixed saturation/brightness pairs.
            colors = new Color[sRowCount][sColumnCount];
            
            //For each column, there are specific S and B values.
            float[] sValues = new float[] {
                //   0    1    2    3    4    5    6    7     8     9     a     b     c     d
                0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.71f, 0.81f, 1f, 1f, 1f, 0.93f, 0.85f, 0.9f, 1f
            };
            // Across the columns, brightness falls from 1 to 0.45 while saturation rises to 1
            // (columns 0 to 7). Brightness then climbs back to 1 with saturation staying near 1,
            // giving light, dark and vivid variants of each hue.
            float[] bValues = new float[] {
                //   0    1    2    3    4    5    6     7    8     9    a     b     c    d
                1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.55f, 0.5f, 0.45f, 0.55f, 0.67f, 0.77f, 0.85f, 0.9f, 1f
            };
            
            //Each row has the same H value, but changes in increments of (1.0f/14).
            for (int i = 0; i < sRowCount; ++ i) {
                //The first row has an H value of zero.
                float h = (i == 0) ? 0 : 0.018f + i * (1f / 14);
                
                //Each column in a row has the row's H value and the column's S and B values.
                for (int j = 0; j < sColumnCount; ++ j) {
                    // Hue offset example: row 1 gets 0.018 + 1/14, about 0.089, and row 13 gets
                    // 0.018 + 13/14, about 0.947. Row 0 stays at exactly 0, so the rows cover the
                    // hue circle without row 13 wrapping back toward red.
                    colors[i][j] = Color.getHSBColor(h, sValues[j], bValues[j]);
                }
            }
            
            grays = new Color[1][sColumnCount];
            // Brightness steps by 1/14 per column: column 7 gets 1 - 7/14 = 0.5, a mid gray.
            for (int j = 0; j < sColumnCount; ++ j) {
                // S and H values are zero. B value spans from 1 to 0.
                grays[0][j] = Color.getHSBColor(0, 0, 1f - (j / 14f));
            }
            grays[0][0] = Color.WHITE;
            // The formula alone gives 1 - 13/14, about 0.071 brightness (gray value 18), for the
            // last cell. Setting it to black makes the strip end at pure black.
            grays[0][13] = Color.BLACK;
        }
        
        @Override
        public void update() {
            repaint();
        }
        
        /**
         * Draws rows by columns cells of 18 px with 1 px gaps inside the preview border. A click
         * sets currentColor and fires the chooser's action.
         */
        private class ColorGrid extends JPanel {
            private static final int sCellSpacing = 1;
            private static final int sCellSize = 18;
            
            private final int rows, columns;
            private final Color[][] colors;
            
            public ColorGrid(int rows, int columns, Color[][] colors) {
                this.rows = rows;
                this.columns = columns;
                this.colors = colors;
                
                // The 1 px gaps between cells show this background, a brighter version of the
                // default panel color.
                setBackground(new JPanel().getBackground().brighter());
                setBorder(sPreviewBorder);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                setToolTipText(Messages.getString("ColorChooser_ClickToPreview_DoubleClickToSelect"));
                addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        Color clickedColor = getColorAtMouseLocation(e);
                        if (clickedColor != null) {
                            currentColor = clickedColor;
                            fireAction();
                            if (e.getClickCount() == 2) {
                                fireDismiss();
                            }
                        }
                    }
                });
            }
            
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setPaint(getBackground());
                g2d.fill(g2d.getClip());
                
                Insets insets = getInsets();
                for (int i = 0; i < rows; ++ i) {
                    for (int j = 0; j < columns; ++ j) {
                        int cellX = insets.left + j * (sCellSpacing + sCellSize);
                        int cellY = insets.top + i * (sCellSpacing + sCellSize);
                        g2d.setPaint(colors[i][j]);
                        g2d.fillRect(cellX, cellY, sCellSize, sCellSize);
                        
                        // Matching cells get two rings: an outer gray outline covering the full 18
                        // px cell, since drawRect with size 17 spans 18 pixels, and an inner
                        // outline in the selection color one pixel further in.
                        if (SubxColor.isSameColor(currentColor, colors[i][j])) {
                            g.setColor(Color.GRAY);
                            g.drawRect(cellX, cellY, sCellSize - 1, sCellSize - 1);
                            g.setColor(ColorUtilities.cSelectedColor);
                            g.drawRect(cellX + 1, cellY + 1, sCellSize - 3, sCellSize - 3);
                        }
                    }
                }
            }
            
            @Override
            public Dimension getPreferredSize() {
                Insets insets = getInsets();
                int prefW = (columns - 1) * sCellSpacing + columns * sCellSize + insets.left + insets.right;
                int prefH = (rows - 1) * sCellSpacing + rows * sCellSize + insets.top + insets.bottom;
                return new Dimension(prefW, prefH);
            }
            
            /**
             * Works in offsets from the inner edge of the border, in units of 19 px (one cell plus
             * its gap). Offsets 0 to 17 are cell 0, offset 18 is the gap, and 19 starts cell 1. An
             * offset of 40 gives (1 + 40) % 19 = 3, which is not a gap, and 40 / 19 = 2, so column
             * 2. Returns null for the border and for gaps.
             */
            private Color getColorAtMouseLocation(MouseEvent e) {
                Color result = null;
                JPanel panel = (JPanel) e.getSource();
                if (panel instanceof ColorGrid) {
                    ColorGrid grid = (ColorGrid) panel;
                    Insets insets = grid.getInsets();
                    Point p = e.getPoint();
                    
                    boolean isInsideBorder = (p.x >= insets.left && p.x < grid.getWidth() - insets.right && p.y >= insets.top && p.y < grid.getHeight() - insets.bottom);
                    if (isInsideBorder) {
                        boolean isHitDivider = (1 + p.x - insets.left) % (sCellSpacing + sCellSize) == 0 || (1 + p.y - insets.top) % (sCellSpacing + sCellSize) == 0;
                        if (!isHitDivider) {
                            int i = (p.y - insets.top) / (sCellSpacing + sCellSize);
                            int j = (p.x - insets.left) / (sCellSpacing + sCellSize);
                            return colors[i][j];
                        }
                    }
                }
                return result;
            }
        }
    }
    
    /**
     * Short labels shown beside the HSB value fields.
     */
    private static enum HSB {
        Hue("H"), Saturation("S"), Brightness("B");
        
        private final String label;
        
        HSB(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return label;
        }
    }
    
    /**
     * Advanced HSB editor: a hue slider, a saturation/brightness area and three numeric fields.
     * Its state is hsbValue rather than currentColor. Every edit builds a new hsbValue and derives
     * currentColor from it, so the hue is kept in hsbValue even when saturation or brightness drop
     * to zero.
     */
    private class HSBPanel extends WidgetPanel {
        private CustomTrackSlider hueSlider;
        private SaturationBrightnessWidget sbWidget;
        
        /**
         * Null until addNotify or ColorChooser.setValue first fills it. The getters below read it
         * directly.
         */
        private SaturationBrightnessWidget.HSBValue hsbValue;
        
        public HSBPanel() {
            setBorder(sMainComponentBorder);
            initUI();
        }
        
        private void initUI() {
            setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("insets 4")));
            
            // The slider works in whole degrees from 0 to 360. For example, a slider value of 180
            // becomes h = 180 / 360 = 0.5. intValue truncates any fraction before the value is
            // stored.
            AbstractSimpleInspectorAction<Double> hueAction = new AbstractSimpleInspectorAction<Double>() {
                @Override
                public Double getValue() {
                    return (double) getIntegerComponentValue(HSB.Hue);
                }
                
                @Override
                public void setValue(Double value) {
                    setIntegerComponentValue(HSB.Hue, value.intValue());
                    currentColor = hsbValue.getColor();
                    ColorChooser.this.fireAction();
                }
            };
            addAction(hueAction);
            hueSlider = new CustomTrackSlider(hueAction, 16, CustomTrackSlider.TrackRefreshPolicy.Default, CustomTrackSlider.ThumbOption.Both) {
                {
                    setRange(0.0, 360.0);
                    setWholeNumbersOnly(true);
                }
                
                @Override
                protected void produceTrackPixels(int trackWidth, int trackHeight, int[] pixels) {
                    int pixelIndex = 0;
                    for (int i = 0; i < trackHeight; ++ i) {
                        for (int j = 0; j < trackWidth; ++ j) {
                            pixels[pixelIndex ++] = Color.getHSBColor(((float)(((double) j) / trackWidth)), 1.0f, 1.0f).getRGB();
                        }                    
                    }
                }
            };
            AbstractSimpleInspectorAction<SaturationBrightnessWidget.HSBValue> sbAction = new AbstractSimpleInspectorAction<SaturationBrightnessWidget.HSBValue>() {
                @Override
                public SaturationBrightnessWidget.HSBValue getValue() {
                    return hsbValue;
                }
                
                @Override
                public void setValue(SaturationBrightnessWidget.HSBValue value) {
                    // Takes only saturation and brightness from the widget and keeps the hue
                    // already held, so dragging in the area cannot shift the hue.
                    hsbValue = new SaturationBrightnessWidget.HSBValue(hsbValue.h, value.s, value.b);
                    currentColor = hsbValue.getColor();
                    ColorChooser.this.fireAction();
                }
            };
            addAction(sbAction);
            sbWidget = new SaturationBrightnessWidget(sbAction);
            
            // Lines up the saturation/brightness area with the hue track. The negative left pad
            // shifts the area left by the difference in left paddings, and its size grows by its
            // own padding minus the slider's. For example, with a slider padding of 6 on each side
            // and an area padding of 10: pad left -4, size 260 - 12 + 20 = 268. That leaves 248 px
            // inside the padding, the same as the track's 260 - 12.
            Insets sbInsets = sbWidget.getPaddingAroundGradient();
            Insets hueInsets = hueSlider.getPaddingAroundTrack();
            add(hueSlider, Printf.format("id hueSlider, align 50%, pushy, width {0}!, height pref!, wrap", 260));
            add(sbWidget, Printf.format("alignx 50%, pad 0 -{0} 0 0, pushy, width {1}!, height {1}!, wrap", sbInsets.left - hueInsets.left, 260 - hueInsets.left - hueInsets.right + sbInsets.left + sbInsets.right));
            
            WidgetPanel valuePanel = new WidgetPanel(new MigLayout(sValuePanelLayoutConstraints, "", sValuePanelRowConstraints));
            for (HSB component : HSB.values()) {
                addComponentValueBox(valuePanel, component);
            }
            add(valuePanel, sValuePanelComponentConstraints);
        }
        
        /**
         * An empty field arrives as null and is treated as 0. The arrow-key bounds are 0 to 360
         * for hue and 0 to 100 for the percentages, matching the clamping in
         * setIntegerComponentValue.
         */
        private void addComponentValueBox(WidgetPanel parent, final HSB component) {
            parent.add(new JLabel(component.toString() + ":"), sValueBoxLabelConstraints);
            AbstractSimpleInspectorAction<Integer> valueAction = new AbstractSimpleInspectorAction<Integer>() {
                @Override
                public Integer getValue() {
                    return getIntegerComponentValue(component);
                }
                
                @Override
                public void setValue(Integer value) {
                    if (value == null) value = 0;
                    setIntegerComponentValue(component, value);
                    ColorChooser.this.fireAction();
                }
            };
            addAction(valueAction);
            int maxValue = component == HSB.Hue ? 360 : 100;
            IntegerTextField valueField = new EnterGrabbingIntegerTextField(0, valueAction, 3, false, 0, maxValue);
            parent.add(valueField, sValueBoxConstraints);
        }
        
        @Override
        public void addNotify() {
            super.addNotify();
            hsbValue = new SaturationBrightnessWidget.HSBValue(currentColor);
        }
        
        /**
         * Converts stored fractions to display units: h = 0.5 gives 180 degrees, and s = 0.333
         * gives 33 percent after rounding.
         */
        private int getIntegerComponentValue(HSB component) {
            switch (component) {
            case Hue:
                return Math.round(hsbValue.h * 360);
            case Saturation:
                return Math.round(hsbValue.s * 100);
            case Brightness:
                return Math.round(hsbValue.b * 100);
            default:
                throw new RuntimeException("Invalid component.");
            }
        }
        
        /**
         * Clamps before storing, so typing 150 into the saturation field stores s = 1.0. Each case
         * builds a new HSBValue that copies the two untouched components.
         */
        private void setIntegerComponentValue(HSB component, int value) {
            switch (component) {
            case Hue:
                value = Math.max(0, Math.min(value, 360));
                hsbValue = new SaturationBrightnessWidget.HSBValue(((float) (double) value) / 360, hsbValue.s, hsbValue.b);
                break;
            case Saturation:
                value = Math.max(0, Math.min(value, 100));
                hsbValue = new SaturationBrightnessWidget.HSBValue(hsbValue.h, ((float) (double) value) / 100, hsbValue.b);
                break;
            case Brightness:
                value = Math.max(0, Math.min(value, 100));
                hsbValue = new SaturationBrightnessWidget.HSBValue(hsbValue.h, hsbValue.s, ((float) (double) value) / 100);
                break;
            default:
                throw new RuntimeException("Invalid component.");
            }
            // Deriving currentColor from hsbValue after every edit is what lets the preview, the
            // grid highlight and the RGB panel see HSB changes.
            currentColor = hsbValue.getColor();
        }
    }
    
    /**
     * Short labels shown beside the RGB sliders and value fields.
     */
    private static enum RGB {
        Red("R"), Green("G"), Blue("B");
        
        private final String label;
        
        RGB(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return label;
        }
    }
    
    /**
     * Advanced RGB editor: three sliders and three value fields, all reading and writing the
     * channels of currentColor directly, so the panel keeps no color state of its own.
     */
    private class RGBPanel extends WidgetPanel {
        private final CustomTrackSlider[] rgbSliders;
        
        public RGBPanel() {
            setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("insets 4")));
            setBorder(sMainComponentBorder);
            
            // Indexed by RGB ordinal, matching the componentIndex that each slider's track painter
            // uses.
            rgbSliders = new CustomTrackSlider[RGB.values().length];
            
            WidgetPanel sliderPanel = new WidgetPanel(new MigLayout("insets 0 6 0 6, gapy 25"));
            WidgetPanel valuePanel = new WidgetPanel(new MigLayout(sValuePanelLayoutConstraints, "", sValuePanelRowConstraints));
            for (RGB component : RGB.values()) {
                int componentIndex = component.ordinal();
                rgbSliders[componentIndex] = createComponentSlider(component);
                addComponentSlider(sliderPanel, component, rgbSliders[componentIndex]);
                addComponentValueBox(valuePanel, component);
            }
            add(sliderPanel, "pushx, growx, gapx 10 10, gaptop 25, wrap");
            add(valuePanel, sValuePanelComponentConstraints);
        }
        
        private void addComponentSlider(WidgetPanel parent, RGB component, CustomTrackSlider slider) {
            parent.add(new JLabel(component.toString()), "align label, gapright 2");
            parent.add(slider, "push, grow, alignx 50%, wrap");
        }
        
        /**
         * The field's arrow keys step within 0 to 255, the same range that setComponentValue
         * clamps to.
         */
        private void addComponentValueBox(WidgetPanel parent, final RGB component) {
            parent.add(new JLabel(component.toString() + ":"), sValueBoxLabelConstraints);
            AbstractSimpleInspectorAction<Integer> valueAction = new AbstractSimpleInspectorAction<Integer>() {
                @Override
                public Integer getValue() {
                    return getComponentValue(component);
                }
                
                @Override
                public void setValue(Integer value) {
                    if (value == null) value = 0;
                    setComponentValue(component, value);
                    ColorChooser.this.fireAction();
                }
            };
            addAction(valueAction);
            IntegerTextField valueField = new EnterGrabbingIntegerTextField(0, valueAction, 3, false, 0, 255);
            parent.add(valueField, sValueBoxConstraints);
        }
        
        /**
         * componentIndex is captured so the track painter knows which channel to sweep. The action
         * truncates slider values with intValue before clamping them.
         */
        private CustomTrackSlider createComponentSlider(final RGB component) {
            final int componentIndex = component.ordinal();
            AbstractSimpleInspectorAction<Double> sliderAction = new AbstractSimpleInspectorAction<Double>() {
                @Override
                public Double getValue() {
                    return (double) getComponentValue(component);
                }
                
                @Override
                public void setValue(Double value) {
                    setComponentValue(component, value.intValue());
                    ColorChooser.this.fireAction();
                }
            };
            addAction(sliderAction);
            // OnEveryPaint is requested here because the track's colors come from currentColor,
            // which any editor can change.
            return new CustomTrackSlider(sliderAction, 8, CustomTrackSlider.TrackRefreshPolicy.OnEveryPaint, CustomTrackSlider.ThumbOption.Both) {
                {
                    setRange(0.0, 255.0);
                    setWholeNumbersOnly(true);
                }
                
                @Override
                protected void produceTrackPixels(int trackWidth, int trackHeight, int[] pixels) {
                    // Fresh each call and loaded with the current channels, so the two channels
                    // this slider does not control stay fixed across the whole track.
                    int[] rgb = new int[3];
                    rgb[0] = currentColor.getRed();
                    rgb[1] = currentColor.getGreen();
                    rgb[2] = currentColor.getBlue();
                    int px = 0;
                    for (int i = 0; i < trackHeight; ++ i) {
                        for (int j = 0; j < trackWidth; ++ j) {
                            // Sweeps only this slider's channel. For example, with currentColor
                            // (10, 200, 30) and a red track 100 px wide, column 50 gets toInt(0.5)
                            // = 128, so that pixel is (128, 200, 30). Since j stays below
                            // trackWidth, the fraction never reaches 1.
                            rgb[componentIndex] = ColorChooser.toInt((double) j / trackWidth);
                            pixels[px ++] = ColorChooser.makePixel(rgb[0], rgb[1], rgb[2]);
                        }
                    }
                }
            };
        }
        
        @Override
        public void addNotify() {
            super.addNotify();
            update();
        }
        
        private int getComponentValue(RGB component) {
            switch (component) {
            case Red:
                return currentColor.getRed();
            case Green:
                return currentColor.getGreen();
            case Blue:
                return currentColor.getBlue();
            default:
                throw new RuntimeException("Invalid component.");
            }
        }
        
        /**
         * Clamps to 0..255 first, so 300 becomes 255. Color is immutable, so each case builds a
         * new one from the other two channels. The three-argument constructor always makes an
         * opaque color.
         */
        private void setComponentValue(RGB component, int value) {
            value = Math.max(0, Math.min(value, 255));
            switch (component) {
            case Red:
                currentColor = new Color(value, currentColor.getGreen(), currentColor.getBlue());
                break;
            case Green:
                currentColor = new Color(currentColor.getRed(), value, currentColor.getBlue());
                break;
            case Blue:
                currentColor = new Color(currentColor.getRed(), currentColor.getGreen(), value);
                break;
            default:
                throw new RuntimeException("Invalid component.");
            }
        }
    }
}
