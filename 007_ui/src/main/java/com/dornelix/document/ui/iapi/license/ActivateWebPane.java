/*
 * Web activation step that collects only a serial number and offers a button opening the proxy
 * settings dialog. The wizard may advance to an ActivationResultPane once the manager accepts the
 * serial.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Font;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ActivateWebPane extends AbstractLicenseWizardPane {
    
    public ActivateWebPane(ILicenseWizard wizard) {
        super(wizard);
        nextPane = new ActivationResultPane(wizard);
        initComponents();
    }
    
    public void initComponents() {
        // Two columns split 30/70, with labels right-aligned in the narrower one and a 4-pixel gap
        // before the fields.
        setLayout(new MigLayout("insets 0", "[grow 30,right]4[grow 70]",""));

        TextArea msg = new TextArea();     
        msg.setEditable(false); 
        msg.setBackground(getBackground());
        Font font = Settings.getControlFont();
        // Control font family at plain size 11, the same size the phone pane's HTML uses.
        msg.setFont(new Font(font.getName(), Font.PLAIN, 11));
        msg.setText(Messages.getString("ActivateWebPane0"));                

        JLabel serialLabel = new JLabel(Messages.getString("ActivateWebPane2"));
        TextField<String> serialField = new TextField<String>(serialNumberAction,true);
        Button<Void> button = new Button<Void>(setProxyAction);

        add(msg,"spanx 2,pushx,growx,wrap");
        add(serialLabel,"gaptop 10,right");
        add(serialField,"gaptop 10,growx 100,wrap");
        // skip leaves the label column empty, so the proxy button sits under the field.
        add(button,"skip,gaptop 10,right");
        update();
    }

    AbstractWidgetAction<String> serialNumberAction = new AbstractWidgetAction<String>(this) {
        public void performAction(IWidget<String> widget) {
            getActivationState().setSerialNumber(widget.getValue());
        }
        protected void updateAction() {
            setCurrentValue(getActivationState().serialNumberString);
            setEnabled(true);
        }
    };

    AbstractWidgetAction<Void> setProxyAction = new AbstractWidgetAction<Void> (this) {
        protected void init() {
            setName(Messages.getString("ActivateWebPane3"));
        } 
        protected void performAction(IWidget<Void> widget) {
            ProxySettingsDialog.showProxySettingDialog(ActivateWebPane.this);
        }
    };

    @Override
    public boolean canAdvance() {
        // Unlike the phone pane, no activation key is needed here; a valid serial is enough.
        return manager.isValidSerialNumber(getActivationState().serialNumberString);
    }

    public boolean canFinish() {
        return false;
    }

    @Override
    protected void _update() {
        super._update();
        serialNumberAction.update();
    }

    @Override
    public void willTransitionTo(boolean next) {
        super.willTransitionTo(next);
        // Runs on every transition, forward or back, marking the method as web (0), the value
        // ActivationMethodPane also falls back to for anything but 1.
        getActivationState().activationMethod = 0;
    }
}
