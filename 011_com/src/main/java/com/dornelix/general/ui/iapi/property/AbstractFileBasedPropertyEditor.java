/*
 * Edits a value picked from a file. The widget is a button whose action opens a file chooser,
 * turns the chosen file into the value through convertFromFile, and labels the button with
 * convertToString of that value. The last directory used is remembered per concrete editor class
 * in a static map shared by all instances. Subclasses adjust the dialog through acceptAll and
 * getFileFilter.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileBasedPropertyEditor<T> extends AbstractValueBasedPropertyEditor<T> {

	/**
	 * Keyed by runtime class, so each subclass keeps its own directory, shared by all of its
	 * instances.
	 */
	private static Map<Class<? extends AbstractFileBasedPropertyEditor<?>>, File> currentDirectoryMap = CollectionUtilities
			.createHashMap();

	protected class FileChooserWidgetAction extends WidgetAction {

		@Override
		public void performAction(ActionEvent e) {
			final JFileChooser fc = new JFileChooser();
			for (FileFilter filter : filters) {
				fc.addChoosableFileFilter(filter);
			}
			fc.setAcceptAllFileFilterUsed(acceptAll());
			final File curDir = getCurrentDirectory();
			final FileFilter curFilter = getFileFilter(fc);
			if (curDir != null) {
				fc.setCurrentDirectory(curDir);
			}
			if (curFilter != null) {
				fc.setFileFilter(curFilter);
			}
			// On OS X an empty-named file is preselected; on other platforms the selection is
			// cleared.
			fc.setSelectedFile(Platform.isOSX() ? new File("") : null);

			final int returnVal = UIUtilities.showFileChooser(fc, JFileChooser.OPEN_DIALOG,
					(Component) widget);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				final File file = fc.getSelectedFile();
				// This call goes to the override below, so the button label also changes.
				setCurrentValue(convertFromFile(file));
				setCurrentDirectory(fc.getSelectedFile().getParentFile());
			}
			// Runs on approve and on cancel, so the base WidgetAction stops the table edit either
			// way.
			super.performAction(e);
		}

		@Override
		public void setCurrentValue(T currentValue) {
			super.setCurrentValue(currentValue);
			// Every value change refreshes the label, including the one pushed when a cell starts
			// editing.
			synch();
		}

		protected void synch() {
			setName(convertToString(getCurrentValue()) + "  ...");

		}
	};

	private FileFilter[] filters = null;

	public AbstractFileBasedPropertyEditor() {
		this(null);
	}

	public AbstractFileBasedPropertyEditor(FileFilter[] filters) {
		super(new Button<T>(null));
		// A null array becomes empty, so the filter loop in performAction has nothing to add.
		this.filters = (filters == null) ? new FileFilter[0] : filters;
	}

	@Override
	public AbstractInspectorAction<T> createAction() {
		return new FileChooserWidgetAction();
	}

	@Override
	public void configure(Map<String, Object> props) {
		// no-op
	}

	protected void setCurrentDirectory(File file) {
		// The key is the runtime subclass, the same key getCurrentDirectory looks up.
		Class<? extends AbstractFileBasedPropertyEditor<?>> clazz = ObjectUtilities.castClass(getClass());
		currentDirectoryMap.put(clazz, file);
	}

	protected File getCurrentDirectory() {
		// Returns null until a file has been chosen with an editor of this class.
		return currentDirectoryMap.get(getClass());
	}

	protected boolean acceptAll() {
		return true;
	}

	protected FileFilter getFileFilter(JFileChooser fc) {
		return null;
	}

	public abstract T convertFromFile(File file);

	public abstract String convertToString(T value);
}
