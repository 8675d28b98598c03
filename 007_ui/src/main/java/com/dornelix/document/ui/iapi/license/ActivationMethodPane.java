/*
 * Lets the user choose between web and phone activation with two grouped radio buttons. The choice
 * is stored as activationMethod 0 or 1 in the shared state, and nextPane is pointed at the
 * matching successor. The class declares its own nextPane, hiding the inherited field, and both
 * canAdvance and canFinish depend on whether that field is set. The whole layout is rebuilt each
 * time a wizard context is set, and a proxy settings button accompanies the web choice.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class ActivationMethodPane extends AbstractLicenseWizardPane {

    protected JTextArea msg;

    protected JRadioButton webRadio;
    protected JRadioButton phoneRadio;
    protected Button<Void> button;

    protected WizardPane activatePhonePane;
    protected WizardPane activateWebPane;
    /**
     * Hides the base class field; getNextPane below returns this one.
     */
    protected WizardPane nextPane;

    public ActivationMethodPane(ILicenseWizard wizard) {
        super(wizard);
        activatePhonePane  = new ActivatePhonePane(wizard);
        activateWebPane = new ActivationResultPane(wizard);
    }

    @Override
    public void setWizardContext(IWizardContext context) {
        super.setWizardContext(context);
        // The layout reads the context's state, so it is redone whenever the context changes.
        layoutActivatePane();
    }

    @Override
    public WizardPane getNextPane() {
        return nextPane;
    }

    public void layoutActivatePane() {

        // Clears the previous layout so a repeated call does not add a second set of components.
        removeAll();
        nextPane = activateWebPane;

        setLayout(new MigLayout("insets 0","[grow 50][][grow 50]",""));

        msg = new TextArea();
        msg.setEditable(false);
        msg.setBackground(getBackground());
        Font font = Settings.getControlFont();
        msg.setFont(new Font(font.getName(), Font.PLAIN, 11));
        add(msg,"spanx 3,pushx,growx,wrap");
        msg.setText(Messages.getString("InitialLicensePane0"));                

        webRadio = new JRadioButton();
        // Each radio action records its method in the state, switches the successor pane, then
        // redraws the pane from the changed state.
        webRadio.setAction( new AbstractAction(Messages.getString("InitialLicensePane5")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((LicenseWizlet.ActivationState)getState()).activationMethod = 0;
                nextPane = activateWebPane;
                update();
            }
        });

        button = new Button<Void>((AbstractInspectorAction) wire(new AbstractWidgetAction<Void>(this) {
            protected void init() {
                setName(Messages.getString("ActivateWebPane3"));
            }
            protected void performAction(IWidget<Void> widget) {
                ProxySettingsDialog.showProxySettingDialog(ActivationMethodPane.this);
            }
            protected void updateAction() {
                setEnabled(webRadio.isSelected());
            }
        }));

        phoneRadio = new JRadioButton();
        phoneRadio.setAction(new AbstractAction(Messages.getString("InitialLicensePane6")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((LicenseWizlet.ActivationState)getState()).activationMethod = 1;
                nextPane = activatePhonePane;
                update();
            }
        });
        phoneRadio.setBackground(getBackground());
        webRadio.setBackground(getBackground());

        // Grouping makes the two radios mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(webRadio);
        group.add(phoneRadio);

        add(new JPanel(),"spany 2, wrap");
        add(webRadio,"left, gaptop 10");
        add(button,"center, gaptop 10, wrap");
        add(new JPanel(),"spany 2,wrap");
        add(phoneRadio,"left,wrap");

        update();

    }

    @Override
    protected void _update() {
        // Any value other than 1 is treated as web and normalised to 0; for example, a state value
        // of 2 selects the web radio and is rewritten as 0.
        if (((LicenseWizlet.ActivationState)getState()).activationMethod != 1) {
            webRadio.setSelected(true);
            ((LicenseWizlet.ActivationState)getState()).activationMethod = 0;
        } else {
            phoneRadio.setSelected(true);
        }
        super._update();
    }

    @Override
    public boolean canAdvance() {
        // Advancing and finishing are exact opposites: advancing is allowed exactly when nextPane
        // is non-null, and finishing exactly when it is null.
        if(nextPane != null) {
            return true;
        }
        return false;
    }

    public boolean canFinish() {
        if (nextPane == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns both possible successors regardless of the current selection, web first, then phone.
     */
    public WizardPane [] getAllNextPanes() {
        return new WizardPane [] {activateWebPane,activatePhonePane};
    }
}
