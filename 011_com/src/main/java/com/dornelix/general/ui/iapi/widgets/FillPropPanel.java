/*
 * An inspector panel for the background of an IHasBackground.Mutable value. It holds a heading
 * line, a label and a fixed-width paint combo box. The combo box's action reads and writes the
 * held object's background color directly. setValue stores the object and then calls the inherited
 * update.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class FillPropPanel 
    extends PanelWidget<IHasBackground.Mutable> 
    implements SubxLayoutConstants
{
    
    /**
     * The object being edited. It is null until setValue is called, and the combo box's action
     * reads and writes through it.
     */
    IHasBackground.Mutable value;
    
    Label colorLabel;
    PaintComboBox colorCombo;
    
    public FillPropPanel() {
        this(null);
    }
    
    public FillPropPanel(AbstractInspectorAction<IHasBackground.Mutable> action) {
        super(action);
        init();
    }

    
    protected void init() {
        // The format string puts "6" in both {0} slots, giving insets of 6 at top and bottom and 2
        // at left and right. These are then passed through extendZeroInsetConstraints.
        setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints(Printf.format("insets {0} 2 {0} 2", new Object[]{"6"}))));
        
        LabelLine fillLabel = new LabelLine(Messages.getString("FillPropPanel0")); //$NON-NLS-1$
        
        this.colorLabel = new Label(Messages.getString("FillPropPanel1")); //$NON-NLS-1$
        
        AbstractSimpleInspectorAction<SubxPaint> action = new AbstractSimpleInspectorAction<SubxPaint>() {
            @Override
            public SubxPaint getValue() {
                // A MultipleValueException from the getter becomes null, so the combo box shows no
                // color instead of failing. A null value also gives null.
                try {
                    return (FillPropPanel.this.value != null) ? FillPropPanel.this.value.getBackgroundColor() : null;
                } catch (MultipleValueException e) {
                    return null;
                }
            }
            
            @Override
            public void setValue(SubxPaint color) {
                // This writes straight to the held object, so a value must be set before the combo
                // box can apply a color.
                FillPropPanel.this.value.setBackgroundColor(color);
            }
        };
        colorCombo = new PaintComboBox(action, true, true);
        
        // The heading spans and fills the whole first row, and wrap ends that row.
        add(fillLabel, "spanx, pushx, growx, wrap"); //$NON-NLS-1$
        add(colorLabel, "split"); //$NON-NLS-1$
        // split lets the combo box share the label's cell. The width setting 100:100:100 fixes the
        // minimum, preferred and maximum widths, all at 100 px.
        add(colorCombo, "w 100:100:100"); //$NON-NLS-1$
        
        // At this point in construction the value is still null.
        update();
        
    }

    public IHasBackground.Mutable getValue() {
        return value;
    }

    /**
     * Set the inspector widget's current value.
     * @param value the new value.
     */
    public void setValue(IHasBackground.Mutable value) {
        this.value = value;
        update();
    }
    
    
}
