package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.jdbc.core.iapi.Plugin;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

/**
 * This UpdatablePanel provides a means for the user to create, edit, delete,
 * and switch between different user defined JDBC connection types.
 * 
 *         {@link ComboBox} uses instance of ConfigurationInfo to construct
 *         visual contents of components
 */
public class JDBCConnectionsPane extends UpdatablePanel {
	
	/** A representation of the ComboBox in the panel used for selecting configs */
	private ComboBox<ConfigurationInfo> configurationCombo;

	/** Object associated with a parent container.  Used for temporary information storage.  */
	private XJDBCConnectionInformation information;

	/** Local container for ConfigurationInfo objects*/
	private List<ConfigurationInfo> configurationList;

	/** Used to keep track of ComboBox user selections*/
	private ConfigurationInfo currentSelection;

	/** Used to keep track of ComboBox user selections*/
	private ConfigurationInfo defaultSelection;

	/** The name of the configuration file*/
	private final String cConfigurationName = "dataSourceConfigurations.xml"; //$NON-NLS-1$

	/**The name of the plugin configuration file location*/
	private final String cConfigurationPath = Plugin.getDefault().getId();

	/** An XMLTag used to read and write JDBC ConfigurationInfo data */
	private final XMLTag cConfigurationsListTag = XMLTagFactory
			.createListTag(
					"configurations", XMLTagFactory.createObjectTag("configuration", ConfigurationInfo.class, false), ArrayList.class); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Constructor
	 * 
	 * @param information
	 *            Stores temporary configuration info
	 */
	public JDBCConnectionsPane(XJDBCConnectionInformation information) {
		this.information = information;
		getConfigurations();
		setLayout(new MigLayout());
		setupPanel();

		// The combo starts on the default entry.
		currentSelection = defaultSelection;

	}

	/**
	 * Setup the panel components
	 */
	public void setupPanel() {
		add(
				new Label(
						Messages
								.getString("JDBCConnectionsPane_PanelLabel"))); //$NON-NLS-1$

		final Button<Boolean> create = new Button<Boolean>(
				wire(new AbstractInspectorAction<Boolean>() {

					/** 
					 * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction#performAction(java.awt.event.ActionEvent)
					 */
					@Override
					protected void performAction(ActionEvent event) {
						// The name prompt is prefilled with the selected title, or with a fixed
						// default title when the default entry is selected.
						String selectedString = currentSelection == defaultSelection ? Messages
								.getString(
										"JDBCConnectionsPane_DefaultTitle") //$NON-NLS-1$
								: currentSelection.getTitle();

						final String name = (String) JOptionPane
								.showInputDialog(
										information
												.getComponent(),
										Messages
												.getString("JDBCConnectionsPane_Configuration_Name_Label"), Messages.getString("JDBCConnectionsPane_Configuration_Name_Title"), JOptionPane.QUESTION_MESSAGE, null, null, selectedString); //$NON-NLS-1$ //$NON-NLS-2$

						if (name != null && (!name.isEmpty())) {
							// The default entry's title is reserved, because entries with that
							// title are dropped when configurations are loaded.
							if (name.equals(defaultSelection.getTitle())) {
								JOptionPane
										.showMessageDialog(
												information
														.getComponent(),
												Messages
														.getString("JDBCConnectionsPane_NamingErrorMessage"), Messages.getString("JDBCConnectionsPane_NamingErrorMessageTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$  //$NON-NLS-2$
							} else {
								// Uniqueness ignores case; a title already in use asks before its
								// stored URL is replaced.
								if (!isUniqueTitle(name)) {
									int overwrite = JOptionPane
											.showConfirmDialog(
													information
															.getComponent(),
													Messages
															.getString("JDBCConnectionsPane_OverwriteMessage"), Messages.getString("JDBCConnectionsPane_OverWriteMessageTitle"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
									if (overwrite == JOptionPane.YES_OPTION) {
										createConfiguration(name, true);
									}
								} else {
									createConfiguration(name, false);
								}
								// The list is written after either branch, unchanged if the
								// overwrite was declined.
								persistConfigurations();
							}

						}
					}

					/**
					 * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction#updateAction()
					 */
					@Override
					protected void updateAction() {
						// Saving is enabled only when the current source has a non-empty URL.
						setEnabled(information != null && information.hasConnectionInformation());
					}

				}));

		create.setText(Messages
				.getString("JDBCConnectionsPane_SaveButton")); //$NON-NLS-1$

		final Button<Boolean> delete = new Button<Boolean>(
				wire(new AbstractInspectorAction<Boolean>() {

					/**
					 * @see com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction#performAction(java.awt.event.ActionEvent)
					 */
					@Override
					protected void performAction(ActionEvent event) {
						int selectedIndex = configurationCombo
								.getSelectedIndex();

						// Index 0 is the default entry and -1 means no selection; neither can be
						// deleted. Since the index is at least 1, the entry before the deleted one
						// is selected, e.g. deleting index 3 selects index 2.
						if (selectedIndex > 0) {
							configurationList.remove(selectedIndex);
							selectedIndex = selectedIndex - 1 >= 0 ? selectedIndex - 1
									: selectedIndex;

							persistConfigurations();
							// Reloading from the file gives the same order as the sorted list just
							// written, so the computed index still matches.
							getConfigurations();
							currentSelection = configurationList
									.get(selectedIndex);
							configurationCombo
									.getInspectorAction().setCurrentValue(currentSelection);

							information.doUpdate();
						}

					}
				}));
		delete.setText(Messages
				.getString("JDBCConnectionsPane_DeleteButton")); //$NON-NLS-1$

		configurationCombo = new ComboBox<ConfigurationInfo>(
				(AbstractInspectorAction<ConfigurationInfo>) wire(new AbstractSimpleInspectorAction<ConfigurationInfo>() {

					/**
					 * @see com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction#getValue()
					 */
					@Override
					public ConfigurationInfo getValue() {
						return currentSelection;
					}

					/**
					 * @see com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction#setValue(java.lang.Object)
					 */
					@Override
					public void setValue(ConfigurationInfo value) {
						currentSelection = value;
						// Compared by identity with the shared default instance. A saved entry
						// loads its URL into the source and refreshes the parent; the default
						// entry clears the URL pane and disables delete.
						if (currentSelection != defaultSelection) {
							delete.setEnabled(true);

							String url = currentSelection.getURL();
							information.setSourceURL(url);
							information.doUpdate();
						} else {
							delete.setEnabled(false);

							if (information != null) {
								information
										.clear();
							}
						}

					}

					/**
					 * @see com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction#getOptions()
					 */
					public Collection<? extends ConfigurationInfo> getOptions() {
						// Returns the live list, so additions, removals and reloads show up in the
						// options.
						return configurationList;
					}

				}));

		add(configurationCombo, "growx, pushx"); //$NON-NLS-1$
		add(create);
		add(delete);
	}

	/**
	 * Creates a new configuration or edits an existing one
	 * 
	 * @param title
	 *            Configuration title
	 * @param isEdit
	 *            Is this a new configuration or an edit of an existing one
	 */
	private void createConfiguration(String title, boolean isEdit) {
		// An edit stores the raw source URL and keeps the current selection; a new entry stores
		// the resolved URL and becomes the selection.
		String sourceURL = information.getSourceURL();
		if (isEdit) {
			for (ConfigurationInfo info : configurationList) {
				// The title match here ignores case, as the uniqueness check does, and only the first match is updated.
				if (info.getTitle().equalsIgnoreCase(title)) {
					info.setURL(sourceURL);
					break;
				}
			}

			sortConfigurations();
			configurationCombo.getInspectorAction().setCurrentValue(currentSelection);
		} else {

			ConfigurationInfo newInfo = ConfigurationInfo.cFactory
					.create(title, information.getResolvedURL());

			configurationList.add(newInfo);
			currentSelection = newInfo;

			sortConfigurations();
			configurationCombo
					.getInspectorAction().setCurrentValue(currentSelection);
		}
	}

	/**
	 * Get the configurations
	 */
	@SuppressWarnings("unchecked")
	private void getConfigurations() {
		// A null stream means nothing is stored yet; the list then holds only the default entry.
		IConfiguration config = IConfiguration.cFactory.create();

		InputStream iStream = config.getConfigurationNode(
				ConfigurationScope.UserScope, cConfigurationPath,
				cConfigurationName).getInputStream();

		// The same list instance is reused, so the combo options keep pointing at it across
		// reloads.
		configurationList = configurationList == null ? new ArrayList<ConfigurationInfo>()
				: configurationList;
		configurationList.clear();

		// The default entry is created once and kept, so identity comparisons against it stay
		// valid after reloads.
		defaultSelection = defaultSelection == null ? new ConfigurationInfo(
				Messages
						.getString("JDBCConnectionsPane_DefaultSelection"), //$NON-NLS-1$
				null)
				: defaultSelection;

		// The default entry is always first.
		configurationList.add(defaultSelection);

		if (iStream != null) {
			try {
				Reader reader = new InputStreamReader(iStream);
				try {
					List<Object> list = (List<Object>) XMLFileReader
							.readFile(cConfigurationsListTag,
									reader);

					Iterator<Object> it = list.iterator();
					while (it.hasNext()) {
						Object nextConfig = it.next();
						if (nextConfig instanceof ConfigurationInfo) {
							ConfigurationInfo info = (ConfigurationInfo) nextConfig;
							// Entries without a title are skipped because sorting compares titles
							// directly; the stored copy of the default entry is dropped here in
							// favour of the shared instance.
							if (info != null && info.getTitle() != null
									&& !info.getTitle().equals(defaultSelection.getTitle())) {
								configurationList.add(info);
							}
						}
					}
				} finally {
					reader.close();
				}

			} catch (IOException e) {
				// Read failures surface as unchecked exceptions, including from the constructor.
				throw new RuntimeException(e);
			}

			// Sort the configuration info alphabetically by title
			sortConfigurations();
		}
	}

	/**
	 * Persists configurations
	 */
	private void persistConfigurations() {
		IConfiguration config = IConfiguration.cFactory.create();

		IConfigurationNode node = config.getConfigurationNode(
				ConfigurationScope.UserScope, cConfigurationPath,
				cConfigurationName);

		OutputStream oStream;
		try {
			oStream = node.getOutputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Writes the whole list, default entry included; a node that cannot be written raises an
		// error instead of being skipped.
		if (oStream != null && node.canWrite()) {
			try {
				Writer writer = new OutputStreamWriter(oStream);
				try {
					XMLFileWriter.writeFile(configurationList, writer, cConfigurationsListTag );
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new RuntimeException(
					"Cannot write to configuration: " + node); //$NON-NLS-1$
		}
	}

	/**
	 * Confirm that all titles are unique
	 * 
	 * @param title
	 *            The configurationInfo's title we are confirming
	 * @return Is the title unique?
	 */
	private boolean isUniqueTitle(String title) {
		for (ConfigurationInfo info : configurationList) {
			if (info.getTitle() != null
					&& info.getTitle().equalsIgnoreCase(title)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sort the list of ConfigurationInfo objects alphabetically.
	 */
	private void sortConfigurations() {
		// The default entry is taken out so it is not sorted by title, then put back at index 0.
		// compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		configurationList.remove(defaultSelection);
		// Sort the configuration info alphabetically by title
		Collections.sort(configurationList,
				new Comparator<ConfigurationInfo>() {
					/**
					 * @see java.util.Comparator#compare(java.lang.Object,
					 *      java.lang.Object)
					 */
					@Override
					public int compare(ConfigurationInfo o1,
							ConfigurationInfo o2) {
						return o1.getTitle().compareTo(o2.getTitle());
					}
				});

		configurationList.add(0, defaultSelection);
	}

}
