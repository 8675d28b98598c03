/*
 * A property editor for a boolean "use default background" value shows a checkbox bound to the
 * editor's action, next to a button that opens DefaultCanvasBackgroundDialog for the owner's
 * context. The panel is built in setOwner, because the button needs the owner to reach the context
 * and to refresh the inspector after the dialog closes.
 */
package com.sytalin.presentation.ui.iapi.widgets;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Property editor choosing whether the default background is used, with a button to set up
 * that default.
 *
 */
public class UseDefaultBackgroundEditor extends AbstractValueBasedPropertyEditor<Boolean>
{
    private class DefaultBackgroundEditorPanel extends PanelWidget<Boolean>
    {
        private CheckBox checkbox;
        private JButton setupDefaultButton;
        public DefaultBackgroundEditorPanel()
        {
            setLayout(new MigLayout("insets 0", "", "[grow, align center]")); //$NON-NLS-1$ //$NON-NLS-2$
            // pushx lets the checkbox take the spare width, which pushes the button to the right
            // edge.
            add (checkbox = new CheckBox(UseDefaultBackgroundEditor.this.createAction()), "pushx"); //$NON-NLS-1$ 
            checkbox.setOpaque(false);
            // Insets are tuned for each platform, with OSX getting a small border on every side.
            checkbox.setBorder(Platform.isOSX() ? new EmptyBorder(2,3,2,3) : new EmptyBorder(0,5,0,0));
            add (setupDefaultButton = new JButton(new AbstractSimpleAction(Messages.getString("UseDefaultBackgroundEditor_SetupDefaultButton")) //$NON-NLS-1$ 
            {
                @Override
                protected void perform()
                {
                    DefaultCanvasBackgroundDialog.showDialog(UseDefaultBackgroundEditor.this.owner.getContext());
                    // Forces the inspector to refresh, because the dialog may have changed canvas
                    // flags or the default background.
                    UseDefaultBackgroundEditor.this.owner.update(true);
                }
            }));
            if (!Platform.isOSX())
            {
                setupDefaultButton.setBorder(new EmptyBorder(1,6,1,5));
            }
        }
        
        /**
         * The edited value lives only in the checkbox, so getValue and setValue both delegate to
         * it.
         */
        @Override
        public Boolean getValue()
        {
            return checkbox.getValue();
        }
        
        @Override
        public void setValue(Boolean value)
        {
            checkbox.setValue(value);
        }
    }
    
    public UseDefaultBackgroundEditor()
    {
        super(null);
    }  
    
    @Override
    public void setOwner(XPropertyInspectorWidget widget)
    {
        super.setOwner(widget);
        // Each new owner gets a freshly built panel, so the button always uses the current owner.
        this.setWidget(new DefaultBackgroundEditorPanel());
    }
}
