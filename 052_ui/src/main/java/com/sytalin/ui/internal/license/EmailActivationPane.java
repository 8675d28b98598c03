/*
 * Lets the user activate with a key received by email instead of activating online. A mail link in
 * the HTML message opens a new message filled in with the user's name, email, serial and
 * installation ID; the user then types the returned key into the form. Each form field reads and
 * writes the wizard's shared ActivationState through a ValueAction getter and setter pair. On
 * Next, the pane activates locally with that key, stores the result in the state and hands a
 * message to its ActivationResultPane, which is always its next pane.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.LicenseUtilities;
import com.sytalin.core.iapi.license.QLicenseManager;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class EmailActivationPane extends AbstractLicenseWizardPane
{
   /**
    * Kept as a field so that willTransitionTo can replace its HTML when the pane is entered again.
    */
   JEditorPane msgPane;
   private ActivationResultPane resultPane;

   public EmailActivationPane(LicenseWizlet wizard)
   {
      super(wizard);
      initComponents();
      // Created once and reused. transition fills in its message before the wizard moves to it.
      resultPane = new ActivationResultPane(wizard);
      nextPane = resultPane;
   }

   /**
    * Rebuilt on every call, so the number from getSupportPhoneNumber is read again each time.
    */
   protected String getMessageText()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("<html><body style='font-family:Lato,helvetica,sans-serif;font-size:11'>");
      sb.append(Messages.getString("EmailActivationPane3"));
      sb.append(" <a href=\"mailto:activate@vendor.example\">here</a> ");
      sb.append(MessageFormat.format(Messages.getString("EmailActivationPane5"), getSupportPhoneNumber()));
      sb.append("</body></html>");
      return sb.toString();
   }

   private void initComponents()
   {
      setLayout(new MigLayout("insets 0", "", ""));
      String msgText = getMessageText();
      msgPane = new JEditorPane();
      msgPane.setSize(450, 100);
      msgPane.setContentType("text/html");
      msgPane.setText(msgText);
      msgPane.setEditable(false);
      // Takes the pane's background so the read-only HTML blends into the surrounding panel.
      msgPane.setBackground(getBackground());
      msgPane.addHyperlinkListener(new LinkListener());
      add(msgPane, "wmax 450,pushx,growx,wrap");

      JPanel p = new JPanel(new MigLayout());
      p.add(new JLabel(Messages.getString("EmailActivationPane.FirstNameLabel")), "align label");
      TextField<String> tf = new TextField(new ValueAction<>(this::getFirstName, this::setFirstName), true);
      tf.setColumns(35);
      p.add(tf);
      p.add(new WidgetValidator(tf, new NameValidator(Messages.getString("EmailActivationPane.FirstNameLabel"), true)), "wrap");

      p.add(new JLabel(Messages.getString("EmailActivationPane.LastNameLabel")), "align label");
      tf = new TextField(new ValueAction<>(this::getLastName, this::setLastName), true);
      tf.setColumns(35);
      p.add(tf);

      p.add(new WidgetValidator(tf, new NameValidator(Messages.getString("EmailActivationPane.LastNameLabel"), false)), "wrap");

      JLabel label = new JLabel(Messages.getString("EmailActivationPane.EmailLabel"));
      TextField<String> emailF = new TextField(new ValueAction<>(getActivationState()::getEmail, getActivationState()::setEmail));
      emailF.setColumns(36);
      p.add(label);
      p.add(emailF, "");
      p.add(new WidgetValidator(emailF, emailValidator), "wrap");

      label = new JLabel(Messages.getString("EmailActivationPane7"));
      ValueAction strAct = new ValueAction<String>(getActivationState()::getSerialNumber, getActivationState()::setSerialNumber);
      TextField<String> serialF = new TextField(strAct, true);
      serialF.setColumns(36);
      p.add(label, "gaptop 10");
      p.add(serialF, "");
      p.add(new WidgetValidator(serialF, serialValidator), "wrap");

      label = new JLabel(Messages.getString("EmailActivationPane8"));
      // The setter does nothing, so this field only displays the state's installation ID and never
      // writes a value back.
      ValueAction<String> a = new ValueAction<String>(getActivationState()::getInstallationId, (s) -> {
      }); // don't set
      TextField<String> fn = new TextField(a);
      fn.setEditable(false);
      // The text cursor is kept even though editing is off, so the ID can still be selected and
      // copied.
      fn.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      fn.setColumns(36);
      p.add(label, "");
      p.add(fn, "wrap");

      label = new JLabel(Messages.getString("EmailActivationPane9"));
      ValueAction<String> action = new ValueAction<String>(getActivationState()::getActivationKeyString, getActivationState()::setActivationKeyString);
      TextField<String> kf = new TextField(action, true);
      kf.setColumns(36);
      p.add(new LabelLine(Messages.getString("EmailActivationPane.LineLabel")), "gapy 5,spanx,pushx,growx, wrap");
      p.add(label, "");
      p.add(kf, "");
      // Null or empty input gives NONE, so no mark shows before typing. Exactly 30 characters
      // gives OK, and any other length is an error, so 29 or 31 characters both fail.
      WidgetValidator keyV = new WidgetValidator(kf, value -> {
         String s = (String) value;
         if (s == null || s.length() == 0)
            return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.NONE);
         if (s.length() == 30)
            return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.OK);

         return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, Messages.getString("EmailActivationPane.ActivationKeyValidationError"));
      });
      p.add(keyV, "wrap");
      add(p, "pushx, ax center");

      // When the serial equals the enterprise serial, the field starts read-only with a tooltip. A
      // double click with the left button (click count above one) makes it editable.
      if (getSerialNumber() != null && getSerialNumber().equals(LicenseUtilities.getEnterpriseSerial()))
      {
         serialF.setEditable(false);
         serialF.setToolTipText(Messages.getString("InitialLicensePane.EnterpriseSerialTip"));
         serialF.addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent e)
            {
               if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1)
                  serialF.setEditable(true);
            }
         });
      }
      update();
   }

   @Override
   public boolean canAdvance()
   {
      LicenseWizlet.ActivationState as = getActivationState();
      // Unlike on the initial pane, an email is not required here. The pane needs a valid serial,
      // a valid activation key and a non-empty last name.
      return manager.isValidSerial(as.getSerialNumber()) && isValidActivationKey(as.getActivationKeyString())
            && !StringUtilities.isNullorEmpty(as.getLastName());
   }

   public boolean canFinish()
   {
      // This pane never ends the wizard; the result pane always follows it.
      return false;
   }

   protected void doActivateLocally()
   {
      LicenseWizlet.ActivationState as = getActivationState();
      // The trailing true is passed straight to activate. The result is stored in the state, where
      // transition reads isSuccess and the message.
      QLicenseManager.ActivationResult result = manager.activate(as.getSerialNumber(), as.getEmail(), as.getFirstName(), as.getLastName(), as.getActivationKeyString(), true);
      as.setResult(result);
   }

   @Override
   public void transition(boolean isNext, XWizard.Transition transition)
   {
      if (isNext)
      {
         // Activation runs synchronously before super.transition, so the result pane has its text
         // before it is shown.
         doActivateLocally();
         LicenseWizlet.ActivationState as = getActivationState();
         if (as.isSuccess())
         {
            resultPane.setResult(Messages.getString("ActivationResultPane14"));
         }
         else
         {
            // On failure, the support phone text comes first. The manager's message follows after
            // two HTML line breaks, or an empty string when the result carries no message.
            String msg = MessageFormat.format(Messages.getString("ActivationResultPane.PhoneFailedMsg"), getSupportPhoneNumber());
            if (!as.isSuccess())
            {
               msg += "<br><br>" + MessageFormat.format(Messages.getString("ActivationResultPane47"), as.getMessage().orElse(""));
            }
            resultPane.setResult(msg);
         }
      }
      super.transition(isNext, transition);
   }

   @Override
   public void willTransitionTo(boolean isNext)
   {
      // Sets the method in the shared state to 1; InitialLicensePane writes 0 when it is entered.
      getActivationState().activationMethod = 1;
      if (isNext)
         msgPane.setText(getMessageText());
      super.willTransitionTo(isNext);
   }

   private class LinkListener implements HyperlinkListener
   {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
         try
         {
            // Only ACTIVATED events act; hover enter and exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
               // Extends the link's own URL with a subject and a body whose lines are separated by
               // %0A, the encoded newline. The installation ID is taken from the manager, not from
               // the state.
               StringBuilder b = new StringBuilder(e.getURL().toExternalForm());
               b.append("?subject=Activation%20Key%20Request");
               b.append("&body=Email:").append(getActivationState().getEmail());
               b.append("%0AFirstName:").append(getActivationState().getFirstName());
               b.append("%0ALastName:").append(getActivationState().getLastName());
               b.append("%0ASerial:").append(getActivationState().getSerialNumber());
               b.append("%0AInstallation%20ID:").append(manager.getInstallationId());

               Opener.open(b.toString());
            }
         }
         catch (IOException e1)
         {
            // A failure to open the link is reported as a warning through SoftException instead of
            // propagating out of the listener.
            SoftException.raise(getClass(), Level.cWarning, e1.getMessage(), e1);
         }
      }
   }
}
