/*
 * Builds the first step of the XML wizard, where the user picks a file or a URL as the source; two
 * radio actions switch the mode and _update shows only the matching field. Each widget is tied to
 * a pair of actionDo and actionUpdate methods that write to and read from the XML source, and
 * localURLString keeps the typed URL text so it is reused after a switch to file mode and back.
 * Advancing needs a source URL, and moving forward loads the metadata in the background: success
 * stores the URL in the history and accepts, failure shows the root cause message and vetoes.
 */
package com.dornelix.general.data.ui.internal.xml;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.iapi.xml.XXMLDataSource;
import com.dornelix.general.data.ui.iapi.xml.XMLDataWizletPane;
import com.dornelix.general.data.ui.iapi.xml.XW2_MetaDataPane;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.editors.ComboEditor;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

public class XW1_DataSourcePane extends XMLDataWizletPane {

	/**
	 * True for file mode, false for URL mode; it is reset from the source each time the pane is
	 * entered forward.
	 */
	private boolean sourceIsFile = true;

	private FileNameField fileNameField;
	private ComboBox<Object> urlField;
	/**
	 * Last URL text typed or shown; it is kept even when it does not parse.
	 */
	private String localURLString = "";
	/**
	 * History entries as strings, filled on the first request and not refreshed afterwards.
	 */
	private List<Object> urls;
	private String errorMessage;

	public XW1_DataSourcePane() {
		setNextPane(new XW2_MetaDataPane());
		setLayout(new MigLayout("wrap,hidemode 2", "[]", "[][][]5[][]"));

		Label label = new Label(Messages.getString("XW1_DataSourcePane1")); //$NON-NLS-1$
		SimpleWidgetAction<Boolean> buttonAction = new SimpleWidgetAction<Boolean>(Messages.getString("XW1_DataSourcePane2"), "SetSourceFile", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(buttonAction);
		RadioButton button1 = new RadioButton(buttonAction);

		buttonAction = new SimpleWidgetAction<Boolean>(Messages.getString("XW1_DataSourcePane4"), "SetSourceURL", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(buttonAction);
		RadioButton button2 = new RadioButton(buttonAction);

		add(label);
		add(button1);
		add(button2);

		SimpleWidgetAction<File> fileAction = new SimpleWidgetAction<File>("SetFile", this); //$NON-NLS-1$
		addAction(fileAction);
		fileNameField = new FileNameField(fileAction, Pattern.compile(".*.xm*l", Pattern.CASE_INSENSITIVE), Messages.getString("XW1_DataSourcePane12")); //$NON-NLS-1$ //$NON-NLS-2$

		SimpleWidgetAction<Object> urlAction = new SimpleWidgetAction<Object>("SetURL", this); //$NON-NLS-1$
		addAction(urlAction);
		urlField = new ComboBox<Object>(urlAction);
		urlField.setEditor(new ComboEditor());
		urlField.setValueConverter(ValueConverters.getObjectConverter());
		urlField.setEditable(true);

		add(new LabelLine(Messages.getString("XW1_DataSourcePane15")), "pushx,growx 100"); //$NON-NLS-1$ //$NON-NLS-2$
		add(fileNameField, "pushx,growx 100"); //$NON-NLS-1$
		add(urlField, "pushx,growx 100"); //$NON-NLS-1$
	}

	@Override
	protected void _update() {
		super._update();
		if (sourceIsFile) {
			urlField.setVisible(false);
			fileNameField.setVisible(true);
		} else {
			fileNameField.setVisible(false);
			urlField.setVisible(true);
		}
	}

	public void actionDoSetSourceFile(IWidget<Boolean> widget) {
		sourceIsFile = true;
		// With no file chosen, the source is cleared so that a URL left from URL mode does not
		// stay set.
		if (getXMLSource().getFile() == null)
			getXMLSource().setSource(null);
	}

	public void actionUpdateSetSourceFile(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(sourceIsFile);
	}

	public void actionDoSetSourceURL(IWidget<Boolean> widget) {
		sourceIsFile = false;
		// The kept text is parsed again on returning to URL mode; text that does not parse clears
		// the source.
		if (localURLString != null) {
			try {
				URL url = new URL(localURLString);
				getXMLSource().setSource(url);
			} catch (MalformedURLException e) {
				getXMLSource().setSource(null);
			}
		}
	}

	public void actionUpdateSetSourceURL(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(!sourceIsFile);
	}

	public void actionDoSetFile(IWidget<File> widget) {
		try {
			getXMLSource().setFile(widget.getValue());
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	public void actionUpdateSetFile(SimpleWidgetAction<File> action) {
		File file = getXMLSource().getFile();
		action.setCurrentValue(file);
	}

	public void actionDoSetURL(IWidget<Object> widget) {
		Object value = widget.getValue();
		// A URL value is set directly; a String is remembered before parsing, so text that fails
		// to parse is still shown by actionUpdateSetURL while the source is cleared.
		if (value instanceof URL)
			getXMLSource().setSource((URL)value);
		else if (value instanceof String) {
			try {
				localURLString = value.toString();
				URL url = new URL(localURLString);
				getXMLSource().setSource(url);
			} catch (MalformedURLException e) {
				getXMLSource().setSource(null);
			}
		}
	}

	public void actionUpdateSetURL(SimpleWidgetAction<Object> action) {
		URL url = getXMLSource().getSource();
		// A set source wins over the typed text and overwrites it with its external form.
		if (url != null) {
			localURLString = url.toExternalForm();
			action.setCurrentValue(localURLString);
		} else
			action.setCurrentValue(localURLString);
	}

	public Collection<Object> actionGetOptionsSetURL() {
		// For example, two stored history URLs give a list of their two external forms on the
		// first call; later calls return that same list.
		if (urls == null) {
			List<URL> list = getXMLSource().getHistoricalURLs();
			urls = CollectionUtilities.createArrayList();
			for (URL url : list)
				urls.add(url.toExternalForm());
		}
		return urls;
	}

	private boolean hasSource() {
		if (getXMLSource().getSource() != null)
			return true;
		return false;
	}

	@Override
	public boolean canAdvance() {
		if (super.canAdvance() && hasSource())
			return true;
		return false;
	}

	@Override
	public void transition(final boolean next, final XWizard.Transition transition) {
		if (next) {
			checkData(new AbstractAsyncCallback<Boolean>(){
				@Override
				public void success(Boolean value) {
					if (value) {
						// The URL goes into the history only after its metadata loaded.
						getXMLSource().storeHistoricalURLInfo();
						transition.accept();
					} else {
						SubxOptionPane.showWrappedMessageDialog(XW1_DataSourcePane.this,
							Printf.format(Messages.getString("XW1_DataSourcePane44"), errorMessage), Messages.getString("XW1_DataSourcePane45"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						transition.veto();
					}
				}});
		} else
			super.transition(next, transition);
	}

	protected void checkData (final AbstractAsyncCallback<Boolean> sink) {
		errorMessage = null;
		AsyncUtilities.run(this, Messages.getString("XW1_DataSourcePane46"), new AbstractAsyncTask<Boolean>(){ //$NON-NLS-1$
			@Override
			public Boolean run() throws Exception {
				if (getXMLSource().getMetaData() != null)
					return true;
				return false;
		}

		// Any exception becomes a false result after its root cause message is saved for the error
		// dialog.
		public void exception(Exception t) throws Exception {
			errorMessage = ExceptionUtilities.getRootCause(t).getMessage();
			sink.success(false);
		}

		@Override
		public void success(Boolean value) {
			sink.success(value);
		}});
	}

	protected XXMLDataSource getXMLSource() {
		return (XXMLDataSource)getSource();
	}

	@Override
	public void willTransitionTo(boolean next) {
		super.willTransitionTo(next);
		XXMLDataSource source = getXMLSource();
		// Entering forward picks file mode when there is no source yet or it came from a file, and
		// URL mode otherwise; going back keeps the current mode.
		if (next && source != null)
			sourceIsFile = source.getSource() == null || source.getFile() != null;
	}
}
