/*
 * Shows the current license status in a dialog after first re-checking activation in the
 * background. runCurrentLicensePanel runs the check behind a progress message. When the check
 * ends, showLicenseInfo builds a CurrentLicensePanel and places it in a packed, centered
 * SubxDialog. The constructor reads every value from the QLicenseManager once, so the panel shows
 * a snapshot taken when it opens. Its activation button closes the panel and then starts the
 * license wizard through LicenseManagerUI.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.LicenseUtilities;
import com.sytalin.core.iapi.license.QLicenseManager;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CurrentLicensePanel extends DialogContentPane
{
   /**
    * Read once when the class loads, defaulting to false. When true, the serial and installation
    * ID rows are left out, but the dates and email still appear.
    */
   private static final boolean HIDE_LICENSING_INFO = SystemPropertyUtilities.getBooleanProperty("sytalin.ui.HideLicensingInformation", false);

   /**
    * Kept, with owner, only so that doActivation can start the wizard over the same frame after
    * this panel has been cancelled.
    */
   private LicenseManagerUI lmui;
   private Frame owner;

   public static void runCurrentLicensePanel(Frame owner, QLicenseManager manager, LicenseManagerUI licenseManagerUI)
   {
      // The dialog is built in onDone, so it appears only after checkActivationImmediately has
      // returned and shows the state that call left behind.
      AsyncUtilities.run(owner, Messages.getString("CurrentLicensePanel.CheckingProgressMsg"),
            VoidAsyncTask.create(manager::checkActivationImmediately)
                  .onDone(() -> showLicenseInfo(owner, manager, licenseManagerUI)));
   }

   protected static void showLicenseInfo(Frame owner, QLicenseManager manager, LicenseManagerUI licenseManagerUI)
   {
      CurrentLicensePanel cols = new CurrentLicensePanel(owner, manager, licenseManagerUI);
      SubxDialog dlg = new SubxDialog(owner,
            MessageFormat.format(Messages.getString("CurrentLicensePanel.LicenseTitle"),
                  manager.getApplication().getApplicationShortName()),
            true);
      dlg.setContentPane(cols);
      dlg.pack();
      dlg.centerToOwner();
      dlg.setVisible(true);
   }

   public CurrentLicensePanel(Frame owner, QLicenseManager manager, LicenseManagerUI ui)
   {
      super(new MigLayout("insets dialog, gapy 6"));

      lmui = ui;
      this.owner = owner;

      String description;
      Date expirationDate = manager.getExpirationDate();
      // Chooses one of five messages. With an expiration date, the trial check comes before the
      // expiry check, so an expired trial still gets the trial text. For a non-trial license, a
      // date earlier than now gives the expired text and a later date gives the subscription text.
      // Without a date, canRun separates a perpetual license from no license.
      if (expirationDate != null)
      {
         String dstr = formatDate(expirationDate);
         if (manager.isTrialVersion())
         {
            description = MessageFormat.format(
                  Messages.getString("CurrentLicensePanel.TrialMsg"),
                  dstr);
         }
         else if (expirationDate.getTime() < System.currentTimeMillis())
         {
            description = MessageFormat.format(
                  Messages.getString("CurrentLicensePanel.ExpiredSubscriptionMsg"),
                  dstr);
         }
         else
         {
            description = MessageFormat.format(
                  Messages.getString("CurrentLicensePanel.SubscriptionMsg"),
                  dstr);
         }
      }
      else 
      {
         if (manager.canRun())
         {
            description = Messages.getString("CurrentLicensePanel.PerpectualLicenseMsg");
         }
         else
         {
            description = Messages.getString("CurrentLicensePanel.NoLicenseMsg");
         }
      }
      JTextArea ta = UIUtilities.createNonInteractiveTextArea(this, description);
      ta.setSize(new Dimension(300, 300));
      add(ta, "spanx 2, grow, push, wrap");

      JPanel p2 = new JPanel(new MigLayout("insets dialog"));
      String labelCons = "align label";
      String last = "gapx 6,wrap";

      if (!HIDE_LICENSING_INFO)
      {
         p2.add(new JLabel(Messages.getString("CurrentLicensePanel.SerialLabel")), labelCons);
         String serial;
         // Trial versions show a fixed label instead of a serial, and the installation ID row
         // below is skipped for them.
         if (manager.isTrialVersion())
            serial = Messages.getString("CurrentLicensePanel.TrialSerial");
         else
            serial = LicenseUtilities.getFormattedString(manager.getSerialNumber(), 5);
         p2.add(new JLabel(serial), last);

         if (!manager.isTrialVersion())
         {
            p2.add(new JLabel(Messages.getString("CurrentLicensePanel.InstallationIdLabel")), labelCons);
            p2.add(new JLabel(LicenseUtilities.getFormattedString(manager.getInstallationId(), 4)), last);
         }
      }

      p2.add(new JLabel(Messages.getString("CurrentLicensePanel.ActivationDateLabel")), labelCons);
      p2.add(new JLabel(formatDate(manager.getActivationDate())), last);

      if (manager.getUserEmail() != null)
      {
         p2.add(new JLabel(Messages.getString("CurrentLicensePanel.EmailLabel")), labelCons);
         p2.add(new JLabel(manager.getUserEmail()), last);
      }
      p2.add(new JLabel(Messages.getString("CurrentLicensePanel.ExpirationDateLabel")), labelCons);
      // With no expiration date, the NoExpiration text is shown instead of a formatted date.
      String expiration = Messages.getString("CurrentLicensePanel.NoExpiration"); 
      if (expirationDate != null)
         expiration = formatDate(expirationDate);
      p2.add(new JLabel(expiration), last);
      add(p2, "spanx, pushx, ax center, wrap");

      String activateLabel = Messages.getString("CurrentLicensePanel.ActivateNewSubscriptionButton");
      // The activation button is centered on its own row, and the close button is pushed to the
      // bottom right corner.
      add(new JButton(new SimpleAction(activateLabel, this::doActivation)), "gapy 10, spanx, pushx, alignx 50%, wrap");
      add(new JButton(new SimpleAction(Messages.getString("CurrentLicensePanel.CloseButton"), this::performCancelAction)), "gapy 10, spanx, pushx, alignx right, pushy, aligny bottom");
   }

   private String formatDate(Date date)
   {
      // Creates a new DateFormat on each call, in medium style and the locale from LocaleResolver,
      // so every date on the panel has the same form.
      DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleResolver.unassessedFormatDefault());
      return df.format(date);
   }

   protected void doActivation()
   {
      // Runs the cancel action first, then queues the wizard with invokeLater so it starts after
      // the current event has been handled rather than from inside it.
      performCancelAction();
      SwingUtilities.invokeLater(() -> lmui.runLicenseWizard(owner));
   }
}
