/*
 * Shows one fixed-size button per gradient type, each painted with a light-to-dark sample of that
 * type. Clicking a button stores its type as the selected value and fires the inspector action.
 * The selection lives in a single field of the panel, and each button's model and border read that
 * field, so only the chosen thumbnail gets the thick blue border. Calling setValue does not
 * repaint by itself; update repaints the panel so the highlight catches up.
 */
package com.dornelix.general.ui.iapi.gradient;

import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class GradientTypeChooser extends PanelWidget<Gradient.Type> {
    protected Gradient.Type selectedType;

    private static final int sThumbnailSize = 30;
    private static final Border sDefaultBorder = new LineBorder(Color.BLACK);
    private static final Border sSelectedBorder = new LineBorder(new Color(98, 159, 250), 3);
    /**
     * Filled once in the static block with an entry for every enum constant, so the lookup in
     * paintComponent finds a gradient for each thumbnail.
     */
    private static final Map<Gradient.Type, Gradient> sThumbnailGradients;
    
    static {
        Gradient.Type[] types = Gradient.Type.values();
        sThumbnailGradients = CollectionUtilities.createHashMap(types.length);
        
        for (Gradient.Type type : types) {
            // All samples use the same light and dark pair, so thumbnails differ only in gradient
            // type.
            Gradient g = Gradient.createDefault(type, new Color[] {
                    new Color(240, 240, 240),
                    new Color(40, 40, 40) });
            
            sThumbnailGradients.put(type, g);
        }
    }
    
    public GradientTypeChooser(AbstractInspectorAction<Gradient.Type> action) {
        // Guards the values()[0] call below, which would fail on an empty enum.
        if (Gradient.Type.values().length == 0)
            throw new RuntimeException("Enumeration contains no values."); //$NON-NLS-1$
        
        setLayout(new MigLayout("insets 2 3 2 3, gap 3")); //$NON-NLS-1$
        setBackground(Color.WHITE);
        setBorder(new LineBorder(Color.BLACK));

        setInspectorAction(action);

        for (Gradient.Type type : Gradient.Type.values())
            add(new SelectableThumbnail(type), Printf.format("height {0}!, width {0}!", new Object[] { sThumbnailSize })); //$NON-NLS-1$
        
        // Starts with the first enum constant selected, and fires no action.
        setValue(Gradient.Type.values()[0]);
    }

    public Gradient.Type getValue() {
        return selectedType;
    }
    
    /**
     * Only stores the value, so the border highlight changes on the next repaint, for example
     * through update.
     */
    public void setValue(Gradient.Type value) {
        this.selectedType = value;
    }

    @Override
    public void update() {
        super.update();
        repaint();
    }
    
    private class SelectableThumbnail extends JButton {
        private final Gradient.Type type;
        public SelectableThumbnail(Gradient.Type gt) {
            type = gt;
            setContentAreaFilled(false);
            
            addActionListener(new ActionListener() {
                @Override public void actionPerformed(ActionEvent e) {
                    // The selection is stored before fireAction, so listeners that call getValue
                    // see the clicked type.
                    selectedType = type;
                    fireAction();
                }
            });
            
            // Selection comes from the shared field rather than the model's own flag, so at most
            // one thumbnail reports itself selected.
            setModel(new DefaultButtonModel() {
               @Override
               public boolean isSelected() {
                    if (selectedType == type)
                        return true;
                    else return false;
               }
            });
        }
        
        /**
         * The border is worked out on each request instead of being set once, so it follows the
         * current selection.
         */
        @Override public Border getBorder() {
            return isSelected() ? sSelectedBorder : sDefaultBorder;
        }

        @Override protected void paintComponent(Graphics g) {
            // Paints on a copy so the fill leaves the caller's Graphics unchanged, and the copy is
            // disposed in finally even if the fill throws.
            Graphics2D g2d = (Graphics2D)g.create();
            
            try {
                Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
                sThumbnailGradients.get(type).fill(g2d, bounds);
            } finally {
                g2d.dispose();
            }
        }
    }
}
