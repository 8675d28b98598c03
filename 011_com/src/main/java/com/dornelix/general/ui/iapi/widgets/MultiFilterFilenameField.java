package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.swing.SubxFileChooserFactory;
import com.dornelix.general.ui.api.swing.XFileChooser;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Implementation of {@link FileNameField} that accepts one or more file patterns and
 * presents them to the user in the FileChooser.
 */
public class MultiFilterFilenameField extends FileNameField {
  List<FileFilter> choosableFilters = new ArrayList<>();

  /**
   * Construct with an action that allows for retrieving and storing the file values.
   * The first pattern and description form the filter initially presented to the user
   * in the {@link JFileChooser}
   */
  public MultiFilterFilenameField(AbstractInspectorAction<File> subxSelectionAction, List<Pattern> patterns, List<String> descriptions) {
    this(subxSelectionAction, patterns, descriptions, null);
  }

  /**
   * CTOR using the ultimate parent frame ID for the file chooser
   */
  public MultiFilterFilenameField(AbstractInspectorAction<File> subxSelectionAction, List<Pattern> patterns, List<String> descriptions, String parentFrameId) {
    super(subxSelectionAction, patterns.get(0), descriptions.get(0), parentFrameId);
    if (patterns.size() != descriptions.size()) {
      throw new IllegalArgumentException("Must have same number of patterns and descriptions");
    }
    for (int ct = 0; ct < patterns.size(); ct++) {
      choosableFilters.add(new PatternFileFilter(patterns.get(ct), descriptions.get(ct)));
    }
    // The first pattern's filter is the one selected when the chooser first opens.
    filter = choosableFilters.get(0);
  }

  @Override
  public void browse() {
    final XFileChooser importChooser = SubxFileChooserFactory.createWithId(parentFrameId, selectionMode);
    // The accept-all filter is offered only when invalid files are allowed.
    importChooser.setAcceptAllFileFilterUsed(isAllowInvalidFiles());

    for (FileFilter f : choosableFilters) {
      importChooser.addChoosableFileFilter(f);
    }
    importChooser.setFileFilter(filter);

    // Set the directory to the parent directory when there is no value at this time.
    if (value == null && localFile != null && localFile.getParent() != null && localFile.getParentFile().exists()) {
      importChooser.setCurrentDirectory(localFile.getParentFile());
    }
    importChooser.setSelectedFile(value);

    if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
      importChooser.setApproveButtonText(Messages.getString("FileNameField3"));
    } else {
      importChooser.setApproveButtonText(Messages.getString("FileNameField4"));
    }

    final Window window = SwingUtilities.getWindowAncestor(this);
    final int option = open ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG;
    if (importChooser.showFileChooser(window, option) == JFileChooser.APPROVE_OPTION) {
      // The chosen filter is kept so the next browse reopens with it selected.
      File file = importChooser.getSelectedFile();
      // Get the filter association with the file for later use
      filter = importChooser.getFileFilter();

      // Only save dialogs append the extension. For example, with extension ".txt", "notes"
      // becomes "notes.txt", while "notes.txt" stays unchanged.
      if (!open) {
        if (extension != null && !file.getName().endsWith(extension)) {
          file = new File(file.toString() + extension);
        }
      }
      // The value is stored first, then listeners are notified.
      setFile(file, false);
      fireAction();
    }
  }
}
