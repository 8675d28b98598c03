/*
 * Provides the first page of the license wizard. It collects name, email, serial and a
 * notification opt-in into the shared ActivationState and starts web activation on Next. The form
 * is built in layoutActivatePane, which setWizardContext calls, so the page stays empty until the
 * wizard supplies its context. Besides the fields, it offers a proxy settings dialog and two links
 * opened through Opener. Its next pane is a ProcessActivationPane created in the constructor.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.LicenseUtilities;
import com.dornelix.document.ui.iapi.net.ProxySettingsDialog;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;

public class InitialLicensePane extends AbstractLicenseWizardPane
{
   /**
    * Created once in the constructor and set back as nextPane on each layout.
    */
   protected WizardPane activationPane;
   protected String applicationName;

   public InitialLicensePane(LicenseWizlet wizard, String applicationName)
   {
      super(wizard);
      this.applicationName = applicationName;
      activationPane = new ProcessActivationPane(wizard);
   }

   @Override
   public void setWizardContext(IWizardContext wizardContext)
   {
      super.setWizardContext(wizardContext);
      // Each new context rebuilds the form. layoutActivatePane begins with removeAll, so a
      // repeated call replaces the widgets instead of adding a second copy.
      layoutActivatePane();
   }

   @Override
   public WizardPane getNextPane()
   {
      return nextPane;
   }

   public void layoutActivatePane()
   {
      removeAll();
      // Restores the next pane on every rebuild, which also makes canFinish return false from then
      // on.
      nextPane = activationPane;
      setLayout(new MigLayout("insets 0"));
      TextArea ta = new TextArea();
      ta.setEditable(false);
      ta.setBackground(getBackground());
      add(ta, "spanx,pushx,growx,wrap");
      String msg1 = Messages.getString("InitialLicensePane_GreetingMessage1");
      ta.setText(msg1);

      JPanel p = new JPanel(new MigLayout("insets dialog"));
      String labelCons = "align label";
      p.add(new JLabel(Messages.getString("InitialLicensePane.FirstNameLabel")), labelCons);
      TextField<String> tf = new TextField(new ValueAction<>(this::getFirstName, this::setFirstName), true);
      tf.setColumns(35);
      p.add(tf);
      p.add(new WidgetValidator(tf, new NameValidator(Messages.getString("InitialLicensePane.FirstNameLabel"), true)), "wrap");

      p.add(new JLabel(Messages.getString("InitialLicensePane.LastNameLabel")), labelCons);
      tf = new TextField(new ValueAction<>(this::getLastName, this::setLastName), true);
      tf.setColumns(35);
      p.add(tf);
      p.add(new WidgetValidator(tf, new NameValidator(Messages.getString("InitialLicensePane.LastNameLabel"), false)), "wrap");

      p.add(new JLabel(Messages.getString("InitialLicensePane.EmailLabel")), labelCons);
      TextField<String> emailF = new TextField(new ValueAction<>(this::getEmail, this::setEmail), true);
      emailF.setColumns(35);
      p.add(emailF, "");
      p.add(new WidgetValidator(emailF, emailValidator), "wrap");

      p.add(new JLabel(Messages.getString("ActivateWebPane2")), labelCons);
      TextField<String> serialF = new TextField(new ValueAction<>(this::getSerialNumber, this::setSerialNumber), true);
      serialF.setColumns(35);
      p.add(serialF, "");
      p.add(new WidgetValidator(serialF, serialValidator), "wrap");

      // Turns the look-and-feel label font and color into an inline style, so the wrapped HTML
      // opt-in text matches the plain labels.
      String value = HTMLUtilities.buildFontStyle(UIManager.getFont("Label.font"), UIManager.getColor("Label.foreground"));
      String msg = Messages.getString("InitialLicensePane.OptIntoNotificationsMsg");
      StringBuilder b = new StringBuilder("<html><p style=\"");
      b.append(value).append("\">");
      b.append(msg).append("</html>");
      // The checkbox and its HTML label share one cell through split, with the checkbox aligned to
      // the first line of the text.
      p.add(new CheckBox(new ValueAction<>(this::getIsOptIn, this::setIsOptIn)), "aligny top, pushy, split, spanx");
      p.add(new JLabel(b.toString()), "gapx 2, gaptop 2, aligny top, wrap");

      JButton button = new JButton(new SimpleAction(Messages.getString("ActivateWebPane3"), () -> ProxySettingsDialog.showProxySettingDialog(InitialLicensePane.this)));
      p.add(button, "spanx 2, ax right, wrap");
      add(p, "spanx, ax center, pushx, wrap");

      ta = new TextArea();
      ta.setEditable(false);
      ta.setBackground(getBackground());
      String msg2 = Messages.getString("InitialLicensePane_GreetingMessage2");
      ta.setText(msg2);
      add(ta, "spanx,pushx,growx,wrap");

      JXHyperlink link = createLink(new LinkAction(Messages.getString("InitialLicensePane_PurchaseNowLink"), "https://www.vendor.example/contact/request-quote/"));
      add(link, "spanx 2, ax center, wrap");

      String title = Messages.getString("InitialLicensePane_TrialExtensionLink");
      link = createLink(new LinkAction(title, "http://www.vendor.example/en/trialextension/"));
      add(link, "spanx 2, ax center, gapbottom 15, wrap");

      // The enterprise serial fills the field only when no serial has been entered yet, so a
      // serial the user already typed is kept.
      if (getSerialNumber() == null && LicenseUtilities.getEnterpriseSerial() != null)
         setSerialNumber(LicenseUtilities.getEnterpriseSerial());

      // A serial equal to the enterprise serial starts read-only with a tooltip. A double left
      // click makes it editable.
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

   protected boolean getIsOptIn()
   {
      return getActivationState().isOptIntoProductNotification();
   }

   protected void setIsOptIn(boolean value)
   {
      getActivationState().setOptIntoProductNotification(value);
   }

   @Override
   public void willTransitionTo(boolean isNext)
   {
      // Sets the method in the shared state to 0; EmailActivationPane writes 1.
      getActivationState().activationMethod = 0;
      super.willTransitionTo(isNext);
   }

   @Override
   public void transition(boolean isNext, XWizard.Transition transition)
   {
      if (isNext)
         activateViaWeb(transition::accept);
      else
         super.transition(isNext, transition);
   }

   private JXHyperlink createLink(Action action)
   {
      JXHyperlink link = new JXHyperlink(action);
      // Makes the font two points larger, for example 12 becomes 14, keeping the family and style.
      link.setFont(link.getFont().deriveFont(link.getFont().getSize2D() + 2));
      return link;
   }

   private class LinkAction extends AbstractAction
   {
      String url;

      LinkAction(String name, String url)
      {
         super(name);
         this.url = url;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         try
         {
            Opener.open(url);
         }
         catch (IOException e1)
         {
            // The failing URL is added to the message so the user can open it by hand.
            SOptionPane.showMessageDialog(InitialLicensePane.this, Messages.getString("InitialLicensePane_ErrorOpeningMessage") + url,
                  Messages.getString("InitialLicensePane_ErrorOpeningTitle"), JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   @Override
   public boolean canAdvance()
   {
      LicenseWizlet.ActivationState as = getActivationState();
      // Requires a valid serial, an email the state accepts and a non-empty last name. No
      // activation key is asked for at this step.
      return manager.isValidSerial(as.getSerialNumber()) && as.isValidEmail(as.getEmail()) && !StringUtilities.isNullorEmpty(as.getLastName());
   }

   public boolean canFinish()
   {
      // True only while nextPane is null. layoutActivatePane sets it to activationPane, so once
      // the form is built this page cannot finish the wizard.
      return nextPane == null;
   }

   public WizardPane[] getAllNextPanes()
   {
      // Lists the activation pane as the only possible successor, whatever nextPane currently
      // holds.
      return new WizardPane[] { activationPane };
   }
}
