package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.swing.XFileChooser;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * XFileChooser backed by an AWT FileDialog. Settings are only held in fields until
 * showFileChooser, which builds a new dialog and hands them over.
 */
public class MacFileChooser implements XFileChooser
{
  private String parentFrameId;
  /** The underlying Mac AWT FileDialog we have wrapped */
  FileDialog dialog;

  /** Some basic configuration properties we pass over to the FileDialog */
  private FileFilter fileFilter;
  private List<FileFilter> choosableFilters = new ArrayList<FileFilter>();
  private File selectedFile;
  private File[] selectedFiles;
  private File currentDir;
  private String title;
  
  private boolean isMultipleSelectionAllowed = false;
  private boolean acceptAll = false;

  /**
   * A value of 1 selects directories; any other value selects files.
   */
  int selectionMode = 0;
    
  public MacFileChooser(final int selectionType)
  {
    selectionMode = selectionType;
    
    Frame FileFrame = null;
    dialog = new FileDialog(FileFrame);
  }

  public MacFileChooser(String targetFrameId, int selectionType) 
  {
    parentFrameId = targetFrameId;
    selectionMode = selectionType;
    // Starts in the directory saved for this frame id. A null preference falls back to the default
    // directory in setCurrentDirectory.
    this.setCurrentDirectory(SubxFileChooser.getFilePreference(parentFrameId));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFileFilter(FileFilter fileFilter)
  {
    this.fileFilter = fileFilter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FileFilter getFileFilter()
  {
    return fileFilter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addChoosableFileFilter(FileFilter choosableFileFilter)
  {
    choosableFilters.add(choosableFileFilter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean removeChoosableFileFilter(FileFilter fileFilter)
  {
    return choosableFilters.remove(fileFilter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FileFilter[] getChoosableFileFilters()
  {
    return choosableFilters.toArray(
        new FileFilter[choosableFilters.size()]);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMultiSelectionEnabled(boolean multiSelectionEnabled)
  {
    isMultipleSelectionAllowed = multiSelectionEnabled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSelectedFile(File selectedFile)
  {
    this.selectedFile = selectedFile;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getSelectedFile()
  {
    return selectedFile;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File[] getSelectedFiles()
  {
    return selectedFiles;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCurrentDirectory(File currentDirectory)
  {
    //If no current directory is passed, use the user's
    //default application directory.
    if (currentDirectory == null) {
      currentDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();
    }
    currentDir = currentDirectory;    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getCurrentDirectory()
  {
    return currentDir;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDialogTitle(String dialogTitle)
  {
    title = dialogTitle;    
  }

  /**
   * Not supported by the native dialog; ignored.
   */
  @Override
  public void setApproveButtonText(String approveButtonText)
  {
  }

  /**
   * Property change events are not supported; ignored.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
  }

  /**
   * Property change events are not supported; ignored.
   */
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAcceptAllFileFilterUsed(boolean useAcceptAllFileFilter)
  {
    acceptAll = useAcceptAllFileFilter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int showFileChooser(
      Component inTarget, int fileVisualMode)
  {
    Frame currentFrame;
    // FileDialog needs a Frame owner. Otherwise the nearest Frame ancestor is used, which is null
    // when the target has none.
    if (inTarget instanceof Frame) {
      currentFrame = (Frame)inTarget;
    } else {
      currentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, inTarget);
    }
    
    //Selection mode 1 chooses directories.
    if (selectionMode == 1) 
    {
      System.setProperty("apple.awt.fileDialogForDirectories", "true");
      //Explicitly set the dialog mode to "open" because we don't want to
      //abide by the incoming fileVisualMode if directory selection is
      //to be supported.  The method setting the property above looks only
      //at the regular "open" mode setting, which is 0.
      fileVisualMode = FileDialog.LOAD;
    }
    
    // Created after the directory property is set and the mode is forced, so both take effect for
    // this showing.
    dialog = new FileDialog(currentFrame, title, fileVisualMode);
    
    FilenameFilter filter = new FilenameFilter() {
      @Override public boolean accept(File dir, String name) {
        // Filters are read on each call, so changes made before showing are honored.
        return acceptFile(new File(dir, name));
      }
      
    };
    
    dialog.setFilenameFilter(filter);
    if (currentDir != null) {
      dialog.setDirectory(currentDir.getAbsolutePath());
    }
    // A preselected file overrides currentDir with its own parent folder.
    if (selectedFile != null) 
    {      
      if (selectedFile.getParent() != null) {
        dialog.setDirectory(selectedFile.getParentFile().getAbsolutePath());
      }
      dialog.setFile(selectedFile.getName());
    }
    dialog.setMultipleMode(isMultipleSelectionAllowed);
    dialog.pack();
    dialog.setLocationRelativeTo(inTarget);
    dialog.setVisible(true);
    // setVisible blocks until the user closes the modal dialog, so the results can be read here.
    selectedFiles = dialog.getFiles();
    //Yes, it could be null.  Catch this before creating a new 
    //File object with null reference.
    String dirPath = dialog.getDirectory();
    dialog.dispose();
    File dir = (dirPath != null) ? new File(dirPath) : null;
    if (dir != null && dir.exists()) 
    {
      currentDir = dir; 
      //We only cache the working directories here.  Files
      //chosen by one-off ask-the-user-requests are not
      //saved.
      SubxFileChooser.setFilePreference(dir, parentFrameId);
    }

    //0 approves the selection, 1 cancels it.
    int option = 0;
    // Only the first file becomes the selected file. The first choosable filter that accepts it
    // becomes the current filter, so acceptFile starts from it next time.
    if (selectedFiles.length > 0) {
      selectedFile = selectedFiles[0];
      if (!choosableFilters.isEmpty())
      {
        for (FileFilter fileFilter : choosableFilters) 
        {
          if (fileFilter.accept(selectedFile)) {
            this.fileFilter = fileFilter;
            break;
          }
        }
      }
    } else {
      //Set user selected file to null to fulfill contract stated by Swing version.
      selectedFile = null;
      option = 1;
    }
    //Restore property setting to not mess up the system for other code
    //that may call this class.
    System.setProperty("apple.awt.fileDialogForDirectories", "false");
    return option;
  }

  /**
   * Accepts when acceptAll is set, the current filter accepts, or any choosable filter accepts.
   * With acceptAll false and no filters, every file is rejected.
   */
  protected boolean acceptFile(File file) 
  {
    if (acceptAll) 
    {
      return true;
    }
    //The behavior of the fileFilter JFC style was preserved in that a user-selected
    //file filter can be applied for initial filtering of files within the dialog.
    if (fileFilter != null && fileFilter.accept(file)) 
    {
      return true;
    }
      
    for (FileFilter FileFilter : choosableFilters)
    {
      if (FileFilter.accept(file)) 
      {
        return true;
      }
    }
    return false;
  }  
}
