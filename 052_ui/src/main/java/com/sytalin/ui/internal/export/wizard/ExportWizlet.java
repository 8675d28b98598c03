package com.sytalin.ui.internal.export.wizard;

import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.ui.iapi.SytalinWizard;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.privilege.FileIsDirectory;
import com.dornelix.general.ui.api.wizard.AbstractWizlet;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.io.File;
import java.security.AccessController;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class controls the export wizard.  It determines what type of export
 * is being performed and selects the appropriate wizard panes to use.
 * It also gathers the export properties so that they are kept valid
 * throughout the process.
 */
public class ExportWizlet extends AbstractWizlet 
{
  protected ExportProperties  properties;
  
  /**
   * Show the export wizard, to get information about the export.
   *  
   * @param owner the owner frame in which the wizard should be created
   * @param properties an <code>ExportProperties</code> object preconfigured
   * with information about what to export.
   * 
   * @return the updated export properties.
   */
  public static ExportProperties showExportWizard(ModelFrame owner, 
                                                  ExportProperties properties)
  {
    Wizard wizard = new SytalinWizard(Printf.format(
        Messages.getString("ExportWizard1"), new Object[]{properties.getExportTitle()})); //$NON-NLS-1$
    ExportWizlet wizlet = new ExportWizlet(wizard, properties);
    ExportType type = ExportTypeFactory.instance().getTypeForProperty(properties);
    WizardPane root = type.generateWizardSequence(
                            wizlet, 
                            Application.instance().isProfessionalOrPlusEdition()); 
    wizlet.setInitialPane(root);
    wizard.setInitialWizlet(wizlet);
    int retval = wizard.run(owner);
    // 1 means the wizard was finished, 0 that it was cancelled
    if (retval == 1) {
      // The properties are read back because a pane may have replaced them through
      // updateExportProperties.
      properties = wizlet.getExportProperties();
      // result becomes 1 only if the user also accepts a file in the chooser; cancelling there
      // gives 0.
      properties.result = getFileFromExportChooser(owner, properties);
    }
    else {
      // When the wizard is cancelled the chooser is never shown.
      properties.result = 0;
    }
    return wizlet.getExportProperties();
  }
  
  /**
   * Create the export wizlet.  In general, one should call the static instance
   * <code>showExportWizard</code> to create the wizard rather than
   * creating this class directly.
   * 
   * @param wizard the Wizard to control the display for this wizlet.
   * @param value the property set that specifies export parameters.
   */
  public ExportWizlet(XWizard wizard,  ExportProperties value)
  {
    super(wizard);
    properties = value;
  }
  
  /**
   * Return the current property state for the controlling wizard.
   * 
   * @return the current export property set.
   */
  public ExportProperties getState()
  {
    return properties;
  }
  
  /**
   * Replace the export property set.
   * 
   * @param properties the new export property set.
   */
  public void updateExportProperties(ExportProperties properties)
  {
    this.properties = properties;
  }
  
  /**
   * Return the default <code>ExportProperties</code> for use by this
   * wizlet.
   * 
   * @return default <code>ExportProperties</code>.
   */
  public ExportProperties getExportProperties()
  {
    return properties;
  }
  
  /**
   * Upon exiting the export wizard, rather than have all wizards create and
   * display their own file chooser dialogs, let the export wizlet do all of
   * the work here so that the logic needs to be implemented only once.
   * 
   * @param owner the owner model frame through which the file chooser needs
   * to be opened.
   * 
   * @param properties the property set for the wizard that is about to be 
   * torn down.
   * 
   * @return 1 if a file was accepted from the Export file chooser, 0 if the
   * selection was cancelled.
   */
  public static int getFileFromExportChooser(ModelFrame owner, 
                                             ExportProperties properties)
  {
    File selectedFile = null;
    
    JFileChooser fileChooser = owner.getExportFileChooser();
    // The chooser returned by setupExportFileChooser is the one used from here on.
    fileChooser = properties.setupExportFileChooser(fileChooser);
    boolean checkForExistingFile = true;
    // The loop repeats until the user cancels, picks a path that is a directory or does not exist
    // yet, or confirms an overwrite. Answering No reopens the chooser.
    while (checkForExistingFile) {
      int fileChooserStatus = UIUtilities.showFileChooser(fileChooser,
                                                          JFileChooser.SAVE_DIALOG,
                                                          owner);

      if (fileChooserStatus != JFileChooser.APPROVE_OPTION) {
        return 0;
      }
      selectedFile = fileChooser.getSelectedFile();
      // verifyExtension may change the file to match the chosen filter, so the existence check
      // runs on the final name.
      selectedFile = owner.getApplication().verifyExtension(
          selectedFile, fileChooser.getFileFilter());
      // Both file checks run through AccessController.doPrivileged. A directory never triggers the
      // overwrite prompt.
      if (AccessController.doPrivileged(
          new FileIsDirectory(selectedFile)).booleanValue() == false &&
          AccessController.doPrivileged(
              new FileExists(selectedFile)).booleanValue()) {
        String confirmMessage = Printf.format(
          Messages.getString("ExportWizard3"),  //$NON-NLS-1$
          new Object[]{selectedFile.getName()});
        int resultCode = JOptionPane.showConfirmDialog(owner.getFrame(),
            confirmMessage,
            Messages.getString("ExportWizard5"), //$NON-NLS-1$
            JOptionPane.YES_NO_OPTION);
        if (resultCode == JOptionPane.YES_OPTION) {
          checkForExistingFile = false;
        }
      }
      else {
        checkForExistingFile = false;
      }
    }
    // properties.file is set only when a file has been accepted; every cancel path returns before
    // this line.
    properties.file = selectedFile;
    return 1;
  }
}
