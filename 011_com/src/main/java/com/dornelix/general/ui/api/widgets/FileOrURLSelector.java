package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.URLField;

import java.awt.CardLayout;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A widget supporting entering either a file location or a URL location.
 */
public class FileOrURLSelector extends PanelWidget<SubxURL> {
	// Captions for different source types.
	enum Source {
		FILE(Messages.getString("FileOrURLSelector_File")),
		URL(Messages.getString("FileOrURLSelector_URL"));

		private final String label;

		Source(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	protected Source source = Source.FILE;
	private SubxURL url;
	protected CardLayout sourceLayout;
	protected JPanel sourcePanel;
	protected ComboBox<Source> selectorBox;
	protected FileNameField fileField;
	protected URLField urlField;

	/**
	 * The constructor for the file or URL selector.
	 * 
	 * @param action             The associated action.
	 * @param filePatternString  A pattern of accepted file names. This should be
	 *                           the regular expression for the file name portion of
	 *                           a file. It is matched case insensitively.
	 * @param fileDescription    A description of the type of files accepted.
	 * @param allowAllFiles      If <CODE>true</CODE>, the file field also accepts
	 *                           files that are not valid.
	 */
	public FileOrURLSelector(AbstractInspectorAction<SubxURL> action, String filePatternString, String fileDescription, boolean allowAllFiles) {
		super(action);

		// This is the overall panel. The source selector is placed on the left.
		setLayout(new MigLayout("insets 0")); //$NON-NLS-1$
		// The combo box reads and writes the source through getSource and setSource, so picking an
		// entry switches the visible card.
		this.selectorBox = new ComboBox<Source>(new ValueAction<Source>(this::getSource, this::setSource, () -> Arrays.asList(Source.values())));
		add(selectorBox, "w 80!, aligny top"); //$NON-NLS-1$

		// This panel contains either a file field or a URL field, depending on
		// the setting of the source combo box.
		this.sourceLayout = new CardLayout();
		this.sourcePanel = new JPanel(sourceLayout);

		// Create the file field for the file panel.
		Pattern filePattern = Pattern.compile(filePatternString, Pattern.CASE_INSENSITIVE);
		// Removes forward and back slashes from the pattern before it is passed on as the
		// preference name, so `.*\.xml` becomes `.*.xml`.
		String prefName = filePatternString.replaceAll("[\\\\/]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.fileField = new FileNameField(new ValueAction<File>(this::getFile, this::setFile), filePattern, fileDescription, prefName);
		fileField.setAllowInvalidFiles(allowAllFiles);

		// Align the button pane horizontally with the field.
		fileField.alignButtonHorizontally();
		sourcePanel.add(fileField, Source.FILE.name());

		this.urlField = new URLField(new ValueAction<>(this::getURL, this::setURL), null, validateURLOnEveryKeystroke());
		// Gives the URL field a minimum width equal to the selector's preferred size so the field
		// cannot collapse to nothing.
		urlField.getField().setMinimumSize(selectorBox.getPreferredSize());
		sourcePanel.add(urlField, Source.URL.name());
		add(sourcePanel, "wmin 200, alignx left, aligny top, pushx,growx,growy");
		// CardLayout shows the first added card, FILE, by default, which matches the initial
		// source.
		update();
	}

	/**
	 * This can be overridden to set whether to validate the URL every keystroke.
	 * This defaults to true, but classes may return false to not validate on every
	 * keystroke.
	 * 
	 * @return <CODE>true</CODE> to validate on every keystroke.
	 */
	protected boolean validateURLOnEveryKeystroke() {
		// This is called from the constructor, so an override runs before the subclass's own
		// fields are initialized.
		return true;
	}

	/**
	 * Returns the currently selected source method.
	 * 
	 * @return The currently selected source method.
	 */
	protected Source getSource() {
		return source;
	}

	/**
	 * Sets the currently selected source method and updates the UI.
	 * 
	 * @param s The new source method.
	 */
	protected void setSource(Source s) {
		this.source = s;
		updateSource();
	}

	/**
	 * Updates the UI to reflect the new source.
	 */
	protected void updateSource() {
		// Guards calls that arrive before the constructor has created the card layout.
		if (sourceLayout != null)
			sourceLayout.show(sourcePanel, source.name());
		update();
	}

	/**
	 * Returns the value to be submitted to the action.
	 * 
	 * @return The value to be submitted to the action.
	 */
	protected File getFile() {
		return url != null ? url.asFile() : null;
	}

	/**
	 * Sets the presented URL when in file mode
	 * 
	 * @param file The new URL.
	 */
	protected void setFile(File file) {
		// A null file clears the value rather than wrapping null.
		if (file != null)
			setURL(new SubxURL(file));
		else
			setURL(null);
	}

	/**
	 * Returns the value to be submitted to the action.
	 * 
	 * @return The value to be submitted to the action.
	 */
	protected SubxURL getURL() {
		return url;
	}

	/**
	 * Sets the presented URL when in URL mode.
	 * 
	 * @param url The new presented URL.
	 */
	protected void setURL(SubxURL url) {
		this.url = url;
		fireAction();
	}

	@Override
	public SubxURL getValue() {
		return url;
	}

	/**
	 * This method sets the value (URL) to be presented.
	 * 
	 * @param value The new value.
	 */
	@Override
	public void setValue(SubxURL value) {
		// Unlike setURL, this does not fire the action. A null value keeps the current source and
		// card.
		this.url = value;
		if (value != null)
			source = value.isFile() ? Source.FILE : Source.URL;
		updateSource();
	}

}
