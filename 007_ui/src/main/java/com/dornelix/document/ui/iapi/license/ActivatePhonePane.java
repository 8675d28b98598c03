/*
 * Phone and email activation step with an HTML message containing a support mailto link, a
 * serial-number field, a read-only installation ID and an activation-key field. Each field is
 * bound to an action that writes edits into the shared ActivationState and reads them back on
 * update. The wizard may advance only when the manager accepts the serial, and the key for that
 * serial and installation ID. The next pane is always an ActivationResultPane.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Cursor;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class ActivatePhonePane extends AbstractLicenseWizardPane {
        
    private static final String sHTMLPrefix =
        "<html><body style='font-family:arial,helvetica,sans-serif;font-size:11'>"; //$NON-NLS-1$
    private static final String sHTMLPostfix = "</body></html>"; //$NON-NLS-1$

    JEditorPane msgPane;

    protected String getMessageText() {
        String text;
        // An activationMethod of 2 gives the email-only message. Any other value, such as 1 from
        // the phone radio, gives the text with the mailto link and the support number formatted
        // into the ActivatePhonePane5 resource.
        if (getActivationState().activationMethod == 2) {
        text = new StringBuilder(sHTMLPrefix) 
            .append(Messages.getString("ActivatePhonePane1"))
            .append(" <a href=\"mailto:support@vendor.example\">support@vendor.example</a> ") //$NON-NLS-1$
            .append(Messages.getString("ActivatePhonePane2"))
            .append(sHTMLPostfix).toString();
        } else {
        text = new StringBuilder(sHTMLPrefix) 
            .append(Messages.getString("ActivatePhonePane3"))
            .append(" <a href=\"mailto:support@vendor.example\">here</a> ") //$NON-NLS-1$
            .append(Printf.format(Messages.getString("ActivatePhonePane5"),new Object[]{getSupportPhoneNumber()}))
            .append(sHTMLPostfix).toString();
        }
        return text;
    }

    public ActivatePhonePane(ILicenseWizard wizard) {
        super(wizard);
        initComponents();
        nextPane = new ActivationResultPane(wizard);
    }

    private void initComponents() {
        // Four columns: the two outer ones grow equally and hold empty spacer panels that centre
        // the label and field columns, which sit 4 pixels apart.
        setLayout(new MigLayout("insets 0","[grow 50][]4[][grow 50]",""));
        
        String msgText = getMessageText();
        msgPane = new JEditorPane();
        msgPane.setSize(400, 200);
        msgPane.setContentType("text/html"); //$NON-NLS-1$
        msgPane.setText(msgText);
        msgPane.setEditable(false);
        msgPane.setBackground(getBackground());
        msgPane.addHyperlinkListener(new LinkListener());

        JLabel serialLabel = new JLabel(Messages.getString("ActivatePhonePane7"));
        TextField<String> serialField = new TextField<String>(serialNumberAction,true);
        
        JLabel activationIDLabel = new JLabel(Messages.getString("ActivatePhonePane8"));
        TextField<String> activationIDField = new TextField<String>(installationIdAction);
        activationIDField.setEditable(false);
        activationIDField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        JLabel keyLabel = new JLabel(Messages.getString("ActivatePhonePane9"));
        TextField<String> keyField = new TextField<String>(activationKeyAction,true);

        // The trailing ! fixes the field width at 200 pixels, or 270 on macOS.
        String widthSpec = "width 200!";
        if (Platform.isOSX()) {
            widthSpec = "width 270!";
        }

        add(msgPane,"wmax 450,spanx 4,pushx,growx,wrap");
        // The left spacer spans the four rows below the message, so the labels start in the second
        // column; the matching right spacer closes the first field row.
        add(new JPanel(),"spany 4");
        add(serialLabel,"gaptop 10");
        add(serialField,widthSpec);
        add(new JPanel(),"spany 4,wrap");
        add(activationIDLabel,"");
        add(activationIDField,widthSpec+",wrap");
        add(keyLabel,"");
        add(keyField,widthSpec+",wrap");
        add(new JPanel(),"height 10");
        // Fills the fields from the current state once every component has been added.
        update();
    }

    /**
     * Edits go through setSerialNumber, while updates read back serialNumberString, the value
     * canAdvance checks.
     */
    AbstractWidgetAction<String> serialNumberAction = new AbstractWidgetAction<String>(this) {
        public void performAction(IWidget<String> widget) {
            getActivationState().setSerialNumber(widget.getValue());
        }
        protected void updateAction() {
            setCurrentValue(getActivationState().serialNumberString);
            setEnabled(true);
        }
    };
    /**
     * Display only: the field is not editable, so performAction has nothing to store and the value
     * always comes from the state's installationId.
     */
    AbstractWidgetAction<String> installationIdAction = new AbstractWidgetAction<String>(this) {
        public void performAction(IWidget<String> widget) {}
        protected void updateAction() {
            setCurrentValue(getActivationState().installationId);
            setEnabled(true);
        }
    };
    /**
     * Unlike the serial, the key is stored straight into the state field with no setter.
     */
    AbstractWidgetAction<String> activationKeyAction = new AbstractWidgetAction<String>(this) {
        public void performAction(IWidget<String> widget) {
            getActivationState().activationKeyString = widget.getValue();
        }
        protected void updateAction() {
            setCurrentValue(getActivationState().activationKeyString);
            setEnabled(true);
        }
    };

    @Override
    protected void _update() {
        super._update();
        serialNumberAction.update();
        installationIdAction.update();
        activationKeyAction.update();
    }

    @Override
    public boolean canAdvance() {
        // The key is checked against both the serial and the installation ID, so changing either
        // one can make a previously accepted key fail.
        if (manager.isValidSerialNumber(getActivationState().serialNumberString) &&
            manager.isValidActivationKey(getActivationState().activationKeyString,
            getActivationState().serialNumberString,
            getActivationState().installationId)) {
            return true;
        }
        return false;
    }

    public boolean canFinish() {
        return false;
    }

    @Override
    public void willTransitionTo(boolean next) {
        super.willTransitionTo(next);
        // Rebuilt on forward arrival because activationMethod may have changed since the
        // constructor first built the text.
        if (next) {
            msgPane.setText(getMessageText());
        }
    }

    /**
     * Hyperlink listener for the JEditorPane
     */
    private class LinkListener implements HyperlinkListener{
        public void hyperlinkUpdate(HyperlinkEvent e) {
            try {
                if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // append subject and body to the mailto: link
                    String url = e.getURL().toExternalForm();
                    // Adds the serial and installation ID to the email body, with %0A putting them
                    // on separate lines; a null installation ID becomes empty text.
                    url += "?subject=Activation%20Key%20Request";
                    url += "&body=Serial:"+getActivationState().serialNumberString;
                    url += "%0AInstallation%20ID:"+(installationIdAction.getCurrentValue()!=null?installationIdAction.getCurrentValue():"");
                    Opener.open(url);
                }
            } catch (IOException ex) {
                SoftException.raise("com.dornelix.document.ui.license.ActivationPhonePane",
                    Level.cWarning, ex.getMessage(), ex);
            }
        }
    }

}
