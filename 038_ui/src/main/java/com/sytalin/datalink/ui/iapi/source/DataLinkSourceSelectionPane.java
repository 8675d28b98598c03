package com.sytalin.datalink.ui.iapi.source;

import com.sytalin.datalink.core.api.ISavedDataLinkManager;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.iapi.DataLinkPreferences;
import com.sytalin.datalink.core.internal.FileBasedSavedDataLinkManager;
import com.dornelix.general.core.api.CaseInsensitiveComparator;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.FileUtilities;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.iapi.DataSourceSelectionPane;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.SubxFileChooserFactory;
import com.dornelix.general.ui.api.swing.XFileChooser;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;

/**
 * Pane to pick a DataSource for a DataLink or an existing DataLink using the subx DataSource framework
 */
@SuppressWarnings("serial")
public class DataLinkSourceSelectionPane
	extends DataSourceSelectionPane
{
	private static final Logger logger = StaticLoggerFactory.getLogger(DataLinkSourceSelectionPane.class);

	/**
	 * Static, so every instance of the pane reopens the file chooser in the last folder browsed
	 * while the application runs.
	 */
	static File currentFolder = null;
	protected boolean useSavedDataLink = false;
	protected QSavedDataLink selectedSaved;
	protected ITwoDimensionalDataSourceFactory<?> sourceFactory;
	protected SingleListWidget<String> dlList;
	protected SingleListWidget<String> list;


	/**
	 * Construct a DataLinkSourceSelectionPane using all DataSource factories
	 */
	public DataLinkSourceSelectionPane()
	{
		this(null);
	}


	/**
	 * Construct a DataLinkSourceSelectionPane with the specified factory filter
	 *
	 * @param filter
	 *            a predicate to select available DataSource factories. If null, all DataSourceFactories are used.
	 */
	public DataLinkSourceSelectionPane(Predicate<IRegisteredExtensionObject> filter)
	{
		super(filter == null ? null : filter::test);

		// The base class initializes the widgets. Remove all widgets here and add them back in.
		removeAll();
		setLayout(new MigLayout());

		String helpMessage = getHelpMessage();
		add(getHelpArea(helpMessage), "spanx, grow, pushx, wrap");

		String label = Messages.getString("DataLinkSourceSelectionPane.CreateNewDataSourceLabel");
		ValueAction<Boolean> useNewAction = new ValueAction<>(label, () -> !isUseSavedDataLink(),
			b -> setUseSavedDataLink(false)).setEnabler(() -> true);
		add(new RadioButton(useNewAction), "wrap");

		ValueAction<String> setFactoryAction = new ValueAction<>(this::getDataSourceType, b -> setDataSourceType(),
			() -> names);
		// Disabled while a saved link is chosen, so only one of the two lists is active at a time.
		setFactoryAction.setEnabler(() -> !useSavedDataLink);
		list = new SingleListWidget<String>(setFactoryAction);

		// A double-click in either list uses the same next-page shortcut.
		SimpleAction nextShortcutAction = new SimpleAction(() -> doNextShortcut());
		list.setDoubleClickAction(nextShortcutAction);
		list.setName("DataSourceList");
		add(new SubxScrollPane(list), "gapx 25, grow, push");
		factoryDescription = getHelpArea("");
		add(factoryDescription, "gapx 8,grow, push, wrap");

		label = Messages.getString("DataLinkSourceSelectionPane.SelectSavedDataLinkLabel");
		// Offered only when at least one saved link exists. The enabler re-queries the manager
		// each time it runs.
		ValueAction<Boolean> useSavedAction = new ValueAction<>(label, () -> isUseSavedDataLink(),
			b -> setUseSavedDataLink(true)).setEnabler(() -> getSavedDataLinks().size() > 0);
		add(new RadioButton(useSavedAction), "gapy 8, wrap");

		ValueAction<String> selectAction =
				new ValueAction<>(this::getSavedDataLink, this::setSavedDataLink).setEnabler(() -> useSavedDataLink)
						.setOptionsGetter(this::getSavedDataLinks);
		dlList = new SingleListWidget<>(selectAction);
		dlList.setDoubleClickAction(nextShortcutAction);
		dlList.setName("SavedDataLinkList");
		add(new SubxScrollPane(dlList), "gapx 25, grow, push");

		JTextArea savedDataLinkDescription = getHelpArea("");
		// Shows the description of the selected saved link, and is blank when none is selected.
		addUpdatable(() -> savedDataLinkDescription.setText(selectedSaved != null ? selectedSaved.getDescription() : null));
		add(savedDataLinkDescription, "gapx 8, grow, push, wrap");

		JPanel buttons = new JPanel(new MigLayout("insets 0, fill"));
		buttons.add(new JButton(
				new SimpleAction(Messages.getString("DataLinkSourceSelectionPane.RemoveButton"), this::removeSavedDataLink, this::canRemoveSavedDataLink)),
				"pushx, alignx right");
		// Shown only for the file-based manager, because findMore casts to it and copies files
		// into its folder.
		if (ISavedDataLinkManager.getInstance() instanceof FileBasedSavedDataLinkManager)
		{
			buttons.add(new JButton(
					new SimpleAction(Messages.getString("DataLinkSourceSelectionPane.FindMoreButton"), this::findMore)),
					"alignx right");
		}
		add(buttons, "pushx, alignx right");
	}

	/**
	 * Together with setSavedDataLink, keeps at most one of sourceFactory and selectedSaved set,
	 * which canAdvance and transition rely on.
	 */
	protected void setCurrentFactory(IRegisteredExtensionObject factory)
	{
		sourceFactory = (ITwoDimensionalDataSourceFactory<?>)factory;
		// Clear the current saved DataLink if the factory is set. The factory selection only occurs if the user
		// clicks/double clicks on it which means the saved DataLink selection does not matter anymore.
		selectedSaved = null;
	}


	protected IRegisteredExtensionObject getCurrentFactory()
	{
		return sourceFactory;
	}


	@Override
	public DataLinkDataSourceWizlet getWizardContext()
	{
		return (DataLinkDataSourceWizlet)super.getWizardContext();
	}


	/**
	 * Get the title for the pane
	 *
	 * @return the pane title
	 */
	protected String getTitle()
	{
		return Messages.getString("DataLinkSelectionPane0");
	}


	/**
	 * Get the message describing the expected user actions. Subclasses override this method to provide a help message
	 * specific to their context.
	 *
	 * @return a message describing what the user is expected to do
	 */
	protected String getHelpMessage()
	{
		return Messages.getString("DataLinkSourceSelectionPane0");
	}


	// The name of the chosen kind of data source, selected in the list
	protected String getDataSourceType()
	{
		return sourceFactory != null ? sourceFactory.getName() : null;
	}


	// Take the kind selected in the list as the source factory
	protected void setDataSourceType()
	{
		int index = list.getSelectedIndex();
		setCurrentFactory(index >= 0 ? factories.get(index) : null);
	}


	// A double-click in a list advances when the pane allows it
	protected void doNextShortcut()
	{
		if (getWizardContext().canAdvance())
		{
			getWizardContext().advance();
		}
	}


	// Get the selected SavedDataLink
	protected String getSavedDataLink()
	{
		return selectedSaved != null ? selectedSaved.getName() : null;
	}


	// Set the selected SavedDataLink
	protected void setSavedDataLink(String sdl)
	{
		selectedSaved = ISavedDataLinkManager.getInstance().getSavedDataLink(sdl);
		// Choosing a saved link drops the factory, so navigation follows the saved link's own
		// source factory.
		sourceFactory = null;
	}


	// Get the sorted list of available named DataLinks
	protected List<String> getSavedDataLinks()
	{
		// Names are sorted case-insensitively and rebuilt on every call.
		return ISavedDataLinkManager.getInstance().getSavedDataLinks().stream().map(QSavedDataLink::getName).sorted(
			new CaseInsensitiveComparator()).collect(Collectors.toList());
	}


	// Is the user's choice to use a saved DataLink?
	protected boolean isUseSavedDataLink()
	{
		return useSavedDataLink;
	}


	// Set the radio buttons for selecting a new source or a DataLink.
	protected void setUseSavedDataLink(boolean use)
	{

		// Switching to a new source drops the saved selection and restores the factory of any
		// current source, so a source that was already configured stays selected. Switching to
		// saved links clears the factory, so the pane cannot advance until a link is picked.
		useSavedDataLink = use;
		if (!use)
		{
			selectedSaved = null;
			try
			{
				getWizardContext().setSavedDataLink(null);
			}
			catch (TwoDimensionalDataSourceException e)
			{
				// Failures to clear the saved DataLink are ignored
			}
			if (getSource() != null)
			{
				sourceFactory = getSource().getFactory();
			}
		}
		else
		{
			sourceFactory = null;
		}
	}


	// Delete the currently selected saved DataLink
	protected void removeSavedDataLink()
	{
		if (selectedSaved != null)
		{
			int result = SOptionPane.showConfirmDialog(this,
				Messages.getString("DataLinkSourceSelectionPane.RemoveWarning"),
				Messages.getString("DataLinkSourceSelectionPane.ConfimDeleteTitle"), JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION)
			{
				// With no saved links left, falls back to new-source mode, since the saved option
				// becomes disabled.
				ISavedDataLinkManager.getInstance().removeSavedDataLink(selectedSaved.getName());
				dlList.clearSelection();
				selectedSaved = null;
				if (getSavedDataLinks().size() == 0)
				{
					useSavedDataLink = false;
				}
			}
			// Runs even when the removal is declined.
			update();
		}
	}


	// Can the selected saved DataLink be deleted?
	protected boolean canRemoveSavedDataLink()
	{
		return selectedSaved != null;
	}


	// Find/import more DataLinks
	protected void findMore()
	{
		// The first browse starts in the documents folder.
		if (currentFolder == null)
		{
			currentFolder = FileUtils.getDocumentsFolder();
		}
		XFileChooser chooser = SubxFileChooserFactory.create(0);
		chooser.setCurrentDirectory(currentFolder);
		chooser.setFileFilter(new FileFilter()
		{

			@Override
			public String getDescription()
			{
				return Messages.getString("DataLinkSourceSelectionPane.FilterDescription");
			}


			@Override
			public boolean accept(File f)
			{
				// Accept folders to enable navigation
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".dlxml");
			}
		});
		chooser.setMultiSelectionEnabled(true);
		chooser.setApproveButtonText(Messages.getString("DataLinkSourceSelectionPane.SelectOption"));

		int result = chooser.showFileChooser(this, 0);

		if (result == JFileChooser.APPROVE_OPTION)
		{
			File dest = new DataLinkPreferences().getSavedDataLinkFolder();
			File[] selectedFiles = chooser.getSelectedFiles();
			// Creates the saved-link folder when it is missing, and stops with an error if it
			// cannot be created.
			if (!dest.isDirectory() && !dest.mkdirs())
			{
				SOptionPane.showMessageDialog(this, Messages.getString("DataLinkSourceSelectionPane.DestinationNotExists"),
					Messages.getString("DataLinkSourceSelectionPane.DestinationNotExistsTitle"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Cancel copies nothing. Yes overwrites existing files. No copies only files not
			// already present.
			ReturnState.State option = checkForDuplicateFiles(selectedFiles, dest);
			if (option == ReturnState.State.Cancel)
			{
				return;
			}
			try
			{
				for (File f: chooser.getSelectedFiles())
				{
					if (!new File(dest, f.getName()).exists() || option == ReturnState.State.Yes)
					{
						FileUtils.copy(f, dest);
					}
				}
				((FileBasedSavedDataLinkManager)ISavedDataLinkManager.getInstance()).refreshConfigurations();
				// Runs after the manager has rescanned its folder, so the list shows the imported
				// links.
				update();
			}
			catch (IOException e)
			{
				// An IOException stops the loop. Files copied before it stay in place, and the
				// manager is not refreshed.
				SOptionPane.showMessageDialog(this, Messages.getString("DataLinkSourceSelectionPane.CopyErrorMessage") + e.getMessage());
			}
		}
		// The folder is remembered even when the chooser is cancelled.
		currentFolder = chooser.getCurrentDirectory();
	}


	private ReturnState.State checkForDuplicateFiles(File[] selectedFiles, File dest)
	{
		// Collects the selected files whose name matches a file already in dest.
		// Returns No without asking when none match; otherwise returns the user's Yes, No or
		// Cancel.
		List<File> files = Arrays.asList(FileUtilities.listFiles(dest));
		List<File> filesToOverwrite = new ArrayList<>();
		for (File sf : selectedFiles)
		{
			File check = new File(dest, sf.getName());		
			if (files.contains(check))
			{
				filesToOverwrite.add(check);
			}
		}
		if (filesToOverwrite.size() > 0)
		{
			// Lists one conflicting name per line in the details.
			String details = filesToOverwrite.stream().map(File::getName).collect(Collectors.joining("<br>"));
			return SubxOptionPane.showConfirmWithDetailsDialog(this,
				Messages.getString("DataLinkSourceSelectionPane.OverwriteWarning"),
				Messages.getString("DataLinkSourceSelectionPane.OverwriteTitle"), details, true);
		}
		return ReturnState.State.No;
	}


	@Override
	protected void _update()
	{
		super._update();
	}

	/**
	 * Can the pane be advanced? If a DataLink is being loaded, only a selection from the QDatalinkManager is checked.
	 * If a DataSource is being created, only a selection of the DataSourceFactory is checked. Factory configuration is
	 * delegated to the AbstractDataSourceWizardPane returned by getNextPanes(). When creating a DataSource directly, if
	 * the user chooses to change DataSource types, a new DataSource instance is created when leaving the factory
	 * selection pane. This approach ensures that wizard panes that cache it (directly or indirectly) always refer to
	 * the current instance and eliminates the need to update them when the user switches factories.
	 */
	public boolean canAdvance()
	{
		// A pane can advance with either a factory or a saved link selected.
		return sourceFactory != null || selectedSaved != null;
	}


	public WizardPane getNextPane()
	{
		if (!canAdvance())
		{
			return null;
		}
		DataSourceWizletPane pane = null;
		if (sourceFactory != null)
		{
			// Next panes are keyed by factory. A saved link uses the pane registered for its
			// source factory.
			pane = getNextPanes().get(sourceFactory);
		}
		else if (selectedSaved != null)
		{
			pane = getNextPanes().get(selectedSaved.getSourceFactory());
		}
		return pane;
	}

	@Override
	public void willTransitionTo(boolean next)
	{
		super.willTransitionTo(next);
		// On entry, a saved link in the wizard context takes precedence over its factory. If
		// neither is set, the current selection is kept.
		if(getWizardContext().getSavedDataLink() != null)
		{
			useSavedDataLink = true;
			selectedSaved = getWizardContext().getSavedDataLink();
			sourceFactory = null;
		}
		else if(getWizardContext().getSourceFactory() != null)
		{
			useSavedDataLink = false;
			sourceFactory = getWizardContext().getSourceFactory();
			selectedSaved = null;
		}
	}


	public void transition(boolean next, XWizard.Transition transition)
	{
		if (next)
		{
			if (selectedSaved != null)
			{
				// Loading runs asynchronously behind a progress message, and accepts only after
				// setSavedDataLink completes. Any failure vetoes; a cancellation is logged but
				// shows no message.
				AsyncUtilities.run(this, Messages.getString("DataLinkSourceSelectionPane.ProgressMessage"),
					(IAsyncTask)VoidAsyncTask.create(() -> getWizardContext().setSavedDataLink(selectedSaved), () -> transition.accept())
						.handle(e -> {
							Throwable t = ExceptionUtilities.getRootCause(e);
							logger.warn(t.getMessage(), t);
							if (!(t instanceof OperationCanceledException))
							{
								SOptionPane.showMessageDialog(this, Messages.getString("DataLinkSourceSelectionPane.ErrorMessage") + t.getMessage());
							}
							transition.veto();
						}));
			}
			else
			{
				// With nothing selected, stays on this pane and resets the title.
				if (sourceFactory == null)
				{
					getWizardContext().updateTitle(null, false);
					transition.veto();
					return;
				}
				// A fresh source is created every time, but it replaces the context's source only
				// when the class differs. A source of the same type therefore keeps its configured
				// settings.
				ITwoDimensionalDataSource newSource = (ITwoDimensionalDataSource)sourceFactory.create();
				if (getWizardContext().getSource() == null
					|| getWizardContext().getSource().getClass() != newSource.getClass())
				{
					getWizardContext().setSource(newSource);
				}
				getWizardContext().updateTitle(
					MessageFormat.format(Messages.getString("DataSourceSelectionPane_ConfigureMessage"),
						sourceFactory.getLabel()), true);
				transition.accept();
			}
		}
		else
		{
			getWizardContext().updateTitle(null, false);
			transition.accept();
		}
	}
}
