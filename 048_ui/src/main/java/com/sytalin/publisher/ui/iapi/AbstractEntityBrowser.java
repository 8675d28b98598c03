/*
 * Shows a dialog pane that lists a publisher server's models in a filterable, sortable,
 * single-selection table, with refresh, OK and cancel buttons. Once the pane is added to a
 * container, it checks the server's capabilities in the background, which may log in through OAuth
 * first. It records the version compatibility, warns once if the server is newer, and then loads
 * the entity list. Each load runs getEntities on a background thread with one shared
 * authentication dialog, then hands the result to refreshed on the UI thread, which rebuilds the
 * table model's lists. The selection listener keeps selectedEntity in step with the table and
 * calls update() after every change.
 */
package com.sytalin.publisher.ui.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.api.UserInfo;
import com.sytalin.publisher.core.iapi.EntityInfo;
import com.sytalin.publisher.core.iapi.PublishException;
import com.sytalin.publisher.core.iapi.PublishRedirectException;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.publisher.core.iapi.ServerCapabilities;
import com.sytalin.publisher.core.iapi.ServerCompatibilityState;
import com.sytalin.publisher.core.iapi.UrlParser;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.sytalin.publisher.ui.internal.locking.Images;
import com.sytalin.publisher.ui.internal.wizard.PublisherAuthInfoDialog;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.iapi.PatternUtilities;
import com.dornelix.general.core.iapi.collection.ArrayUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * Subclasses can override getEntities, refreshed and reportVersionCompatibility to change what is
 * loaded and how it is shown; the OK and cancel actions come from the inherited createOKAction and
 * createCancelAction.
 */
public abstract class AbstractEntityBrowser extends DialogContentPane {

	/**
	 * Starts as COMPATIBLE and is replaced only when checkServerVersion receives non-null
	 * capabilities, so a failed or declined check leaves it COMPATIBLE.
	 */
	protected ServerCompatibilityState versionState = ServerCompatibilityState.COMPATIBLE;

	/** True if warnings about the server version have been shown */
	private boolean versionWarningShown = false;
	/**
	 * Replaced as a whole by refreshed; the table model keeps its own copies, so a change here
	 * shows only after initializeEntitiesLists runs.
	 */
	protected List<EntityInfo> entities = new ArrayList<>();
	/**
	 * Base URL for every server call made by this pane: capability checks, OAuth support checks
	 * and entity loads.
	 */
	protected String connectionBaseUrl;
	/**
	 * The entity in the selected row, or null when nothing is selected; each successful refresh
	 * resets it to null.
	 */
	protected EntityInfo selectedEntity;
	private final EntityTableModel dataModel;
	protected JTable table;

	private final SearchBox searchBox;

	/**
	 * Authentication information dialog used internally to this class or subclasses
	 */
	private PublisherAuthInfoDialog authDialog;

	protected AbstractEntityBrowser(String message, String connectUrl) {
		// Falls back to the global base URL when connectUrl is null or the parser extracts nothing
		// from it.
		connectionBaseUrl = ((connectUrl != null) ? new UrlParser().extractBaseUrl(connectUrl) : null);
		if (connectionBaseUrl == null) {
			connectionBaseUrl = PublisherUtil.getBaseURL();
		}

		setLayout(new MigLayout("insets dialog, gapy 6"));
		add(new JLabel(message), "wrap");

		table = new JTable();
		dataModel = new EntityTableModel();
		table.setModel(dataModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Object.class, new EntityLockedTableCellRenderer());
		table.setDefaultRenderer(Date.class, new EntityLockedTableCellRenderer());
		table.setRowHeight(30);
		table.getTableHeader().setReorderingAllowed(false);
		// Columns 0, 1 and 2 are listed, which is every column the model reports, so all of them
		// can be sorted.
		table.setRowSorter(new ColumnSorter(dataModel, 0, 1, 2));
		// JTable.getValueAt converts the view row to a model row through the sorter, so column 0
		// gives the EntityInfo even when the table is sorted or filtered.
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				// single selection, so just take the first one
				int index = table.getSelectedRow();
				if (index >= 0) {
					selectedEntity = (EntityInfo) table.getValueAt(index, 0);
				} else {
					selectedEntity = null;
				}
				update();
			}
		});

		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(250);
		columnModel.getColumn(1).setPreferredWidth(150);
		columnModel.getColumn(2).setPreferredWidth(150);

		// dataModel is registered as the search box's client, so the filter text reaches
		// EntityTableModel.update(String).
		searchBox = new SearchBox(dataModel, Messages.getString("EntityBrowser.FilterModels")); //$NON-NLS-N$
		add(searchBox, "pushx,growx,wrap");

		JScrollPane panel = new JScrollPane(table);
		add(panel, "pushx,growx,pushy,growy,wrap");

		SimpleAction refresh = new SimpleAction(Messages.getString("EntityBrowser_RefreshButton"), this::refresh); //$NON-NLS-N$
		AbstractSubxAction checkOut = createOKAction();
		AbstractSubxAction close = createCancelAction();
		// The order refresh, OK, cancel matches the "apply,ok,cancel" button tags passed to the
		// panel below.
		AbstractSubxAction[] actionArr = {refresh, checkOut, close};

		MigButtonPanel.HorizontalButtonPanel buttons =
				new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, true, "apply,ok,cancel"); //$NON-NLS-N$
		add(buttons, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

		// Called once here so the initial state matches an empty table with no selection.
		update();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Deferred until addNotify has finished, so any dialogs the check shows have a realized
		// parent. Each new addNotify starts another check, but versionWarningShown keeps the
		// version warning to one showing.
		SwingUtilities.invokeLater(this::checkServer);
	}

	protected void checkServer() {
		String errorDialogTitle = Messages.getString("EntityBrowser.CheckingServerError"); //$NON-NLS-N$
		// getServerCapabilities runs off the UI thread, and its result is passed to
		// checkServerVersion. Any failure is reduced to its root cause, and a cancellation is not
		// reported.
		AsyncUtilities.run(this,
				Messages.getString("EntityBrowser.CheckingServerProgress"), //$NON-NLS-N$
				IAsyncTask.create(this::getServerCapabilities, this::checkServerVersion).handle(e -> {
					Throwable cause = ExceptionUtilities.getRootCause(e);
					if (!(cause instanceof OperationCanceledException)) {
						SOptionPane.showMessageDialog(this, cause.getMessage(), errorDialogTitle, JOptionPane.ERROR_MESSAGE);
					}
					update();
				}));
	}

	/**
	 * Get and return the server capabilities for the current connection. This may trigger logging in or authentication info requests.
	 * If an OAuth login fails, the error is shown to the user and null is returned.
	 */
	protected ServerCapabilities getServerCapabilities() {
		// OAuth login is tried only when no one is logged in and the server supports OAuth. In
		// every other case the capabilities are fetched directly with the shared authentication
		// dialog.
		if (!QPublisherLoginManager.getInstance().isLoggedIn() && PublisherOAuthUtil.isOAuthSupported(connectionBaseUrl)) {
			Optional<String> loginError = QPublisherLoginManager.getInstance().loginWithOAuth();
			if (loginError.isPresent()) {
				SOptionPane.showMessageDialog(this, loginError.get(), Messages.getString("EntityBrowser_ConnectionErrorTitle"), //$NON-NLS-N$
						JOptionPane.ERROR_MESSAGE);
				// A null result makes checkServerVersion skip the version check and the first
				// refresh.
				return null;
			} else {
				return fetchCapabilities();
			}
		}
		return fetchCapabilities();
	}

	private ServerCapabilities fetchCapabilities() {
		return Publisher.queryServerCapabilities(connectionBaseUrl, getAuthContext(), null, true);
	}

	private void checkServerVersion(final ServerCapabilities sc) {
		QModelDocumentApplication application = (QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance();

		// If there was an error, and the user declined to connect, then sc will be null
		if (sc != null) {
			versionState = sc.checkVersionCompatibility(application, 26200);
			if (!versionWarningShown) {
				versionWarningShown = true;
				reportVersionCompatibility(application);
			}
			// The first entity load waits for a successful capability check; when sc is null,
			// nothing is loaded until the user presses refresh.
			SwingUtilities.invokeLater(this::refresh);
		}
	}

	/**
	 * Report to the user whether there is an incompatibility between this version of the modeler and the QPublisher server.
	 * If the server is newer than this modeler, then warn the user.
	 *
	 * @param application the modeler application
	 */
	protected void reportVersionCompatibility(QModelDocumentApplication application) {
		// Only a newer server produces a warning; every other state is silent here.
		if (versionState == ServerCompatibilityState.NEWER_SERVER_VERSION) {
			String message;
			message = MessageFormat.format(Messages.getString("EntityBrowser.NewerServerVersionMsg"), //$NON-NLS-N$
					application.getApplicationName(),
					application.getApplicationShortName());
			SOptionPane.showMessageDialog(
					this,
					message,
					Messages.getString("EntityBrowser.NewerServerVersionTitle"), //$NON-NLS-N$
					JOptionPane.WARNING_MESSAGE);
		}
	}

	private void refresh() {
		// The task calls getAuthContext and getEntities off the UI thread, and success passes the
		// list to refreshed.
		AsyncUtilities.run(this, Messages.getString("EntityBrowser_RefreshingModelsProgress"), new IAsyncTask<List<EntityInfo>>() { //$NON-NLS-N$
			@Override
			public List<EntityInfo> run() {
				PublisherAuthInfoDialog context = getAuthContext();
				return getEntities(context);
			}

			@Override
			public void success(List<EntityInfo> list) {
				refreshed(list);
			}

			// A redirect offers to switch the stored publisher URL, and a PublishException shows
			// the server's own message. A cancellation is silent, and anything else gets a generic
			// connection error. In every case update() runs afterwards.
			public void exception(Exception t) {
				Throwable rootCause = ExceptionUtilities.getRootCause(t);
				if (rootCause instanceof PublishRedirectException) {
					PublisherUIUtil.handlePublishRedirectError((PublishRedirectException) rootCause, AbstractEntityBrowser.this);
				} else if (rootCause instanceof PublishException) {
					SOptionPane.showMessageDialog(AbstractEntityBrowser.this, rootCause.getMessage(),
							Messages.getString("EntityBrowser_ConnectionErrorTitle"), JOptionPane.ERROR_MESSAGE);
				} else if (!(rootCause instanceof OperationCanceledException)) {
					SOptionPane.showMessageDialog(AbstractEntityBrowser.this, Messages.getString("EntityBrowser_ConnectionErrorMessage"),
							Messages.getString("EntityBrowser_ConnectionErrorTitle"), JOptionPane.ERROR_MESSAGE);
				}
				AbstractEntityBrowser.this.update();
			}
		});
	}

	// Called only on a background thread
	protected List<EntityInfo> getEntities(PublisherAuthInfoDialog context) {
		return PublisherModelManager.getModelManager().getModelEntities(connectionBaseUrl, context);
	}

	// Called on the ui thread, with the result from getEntities()
	protected void refreshed(List<EntityInfo> list) {
		// A null list keeps the previous entities and selection, but update() still runs.
		if (list != null) {
			selectedEntity = null;
			entities = list;
			// Reverses, in place, the list that getEntities returned; a server order A, B, C is
			// shown as C, B, A.
			Collections.reverse(entities); // show the server's order reversed instead of sorting
			// Clearing the sort keys is needed, or a previously chosen column sort would hide the
			// reversed order.
			table.getRowSorter().setSortKeys(Collections.emptyList()); // use natural order, and don't display any indicators
			// Must run before any change is fired, because the model serves rows only from its own
			// copies.
			dataModel.initializeEntitiesLists();
			// When a filter is active, clearing its text is left to re-filter through the search
			// box and notify the table. Otherwise the change is fired directly.
			if (searchBox.getText().isEmpty()) {
				dataModel.fireTableDataChanged();
			} else {
				searchBox.setText(""); //$NON-NLS-N$
			}
		}
		update();
	}

	/**
	 * Get the authentication dialog to be used with background getEntities() calls.
	 * 
	 * getEntities() is called on a background thread, and we want that background thread to share authentication info with the main thread.
	 */
	protected PublisherAuthInfoDialog getAuthContext() {
		// Created on first use and then reused, so capability checks and every later entity load
		// share one authentication context.
		if (authDialog == null) {
			authDialog = new PublisherAuthInfoDialog(this);
		}
		return authDialog;
	}

	/**
	 * Table model that supports searching the entity list.
	 */
	private class EntityTableModel extends AbstractTableModel implements SearchBox.SearchBoxClient {

		private List<EntityInfo> fullList;
		private List<EntityInfo> subList;

		private EntityTableModel() {
			initializeEntitiesLists();
		}

		public void initializeEntitiesLists() {
			// Both lists are fresh copies, so filtering subList never changes fullList or
			// entities.
			fullList = new ArrayList<>(entities);
			subList = new ArrayList<>(entities);
		}

		@Override
		public int getRowCount() {
			return subList.size();
		}

		@Override
		public int getColumnCount() {
			return 3; // Name, Last Saved, Version
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			EntityInfo e = subList.get(rowIndex);
			if (e != null) {
				switch (columnIndex) {
				case 0:
					return e;
				case 1:
					return e.getLastSavedDate();
				case 2:
					// The tag of a tagged latest version, else the version number the server sent.
					return e.isLatestVersionTagged() && e.getTagName() != null ? e.getTagName() : e.getVersion();
				default:
					return e;
				}
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("EntityBrowser_NaneHeader"); //$NON-NLS-N$
			case 1:
				return Messages.getString("EntityBrowser.LastSavedLabel"); //$NON-NLS-N$
			case 2:
				return Messages.getString("EntityBrowser_VersionHeader"); //$NON-NLS-N$
			default:
				return super.getColumnName(column);
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// JTable picks renderers and comparators by this class. Column 1 uses the Date
			// renderer, and EntityInfo falls back to the Object renderer.
			if (columnIndex == 0) {
				return EntityInfo.class;
			}
			if (columnIndex == 1) {
				return Date.class;
			}
			return Object.class;
		}

		public void update(String searchText) {
			if (fullList == null) {
				subList = Collections.emptyList();
			} else if (StringUtilities.isNullorEmpty(searchText)) {
				subList = new ArrayList<>(fullList);
			} else {
				// An empty or null text restores every row; otherwise each entity is kept only if
				// its name or tag matches the pattern.
				Pattern filter = PatternUtilities.patternForSearchText(searchText);
				subList = fullList.stream()
						.filter(entry -> matches(entry, filter))
						.collect(Collectors.toList());
			}
			fireTableDataChanged();
		}

		private boolean matches(EntityInfo entity, Pattern filter) {
			boolean matches = PatternUtilities.safePatternMatching(filter, entity.getName());
			if (entity.isLatestVersionTagged()) {
				// The tag counts only when the latest version is tagged. For example, an entity
				// named "Budget" tagged "Q3" matches the filter "Q3" by its tag alone.
				matches |= PatternUtilities.safePatternMatching(filter, entity.getTagName());
			}
			return matches;
		}
	}

	/**
	 * Shows alternating row backgrounds, an icon chosen by lock, ownership and template state,
	 * formatted dates, and tooltips.
	 */
	protected static class EntityLockedTableCellRenderer extends DefaultTableCellRenderer {

		private final DateFormat dateFormat;
		{
			// A short date and time format is created once for each renderer instance and reused
			// for every Date cell.
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleResolver.unassessedFormatDefault());
		}

		final Color oddColor;

		protected EntityLockedTableCellRenderer() {
			oddColor = UIManager.getColor("tableRowDarkerBackground"); //$NON-NLS-N$
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// DefaultTableCellRenderer reuses one label for all cells, so every branch below must
			// set or clear the icon and tooltip. Otherwise a value from an earlier cell would stay
			// on the label.
			JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Row 0 is white, row 1 gets oddColor, row 2 is white again, and so on. This uses view
			// rows, so the stripes stay even after sorting.
			Color color = (row % 2 != 0) ? oddColor : Color.white;
			if (isSelected) {
				color = ColorUtilities.selectedColor(color);
			}
			comp.setBackground(color);
			comp.setHorizontalAlignment(JLabel.LEADING);
			comp.setBorder(new EmptyBorder(0, 2, 0, 2));
			if (value instanceof EntityInfo) {
				EntityInfo entityInfo = (EntityInfo) value;
				UserInfo user = QPublisherLoginManager.getInstance().getLoggedInUser();
				String userFullName = (user != null) ? user.getFullName() : null;

				if (entityInfo.isLocked()) {
					// An entity counts as shared when its owner differs from the logged-in user's
					// full name. With no one logged in, userFullName is null, so every entity with
					// a non-null owner counts as shared.
					boolean isSharedModel = !Objects.equals(entityInfo.getOwner(), userFullName);
					if (isSharedModel) {
						if (entityInfo.isTemplate()) {
							comp.setIcon(Images.INSTANCE.getIcon("TemplateShared_Locked.png")); //$NON-NLS-N$
						} else {
							comp.setIcon(Images.INSTANCE.getIcon("ModelShared_Locked.png")); //$NON-NLS-N$
						}
					} else {
						if (entityInfo.isTemplate()) {
							comp.setIcon(Images.INSTANCE.getIcon("TemplateOwned_Locked.png")); //$NON-NLS-N$
						} else {
							comp.setIcon(Images.INSTANCE.getIcon("ModelOwned_Locked.png")); //$NON-NLS-N$
						}
					}
					// A locked entity's tooltip names whoever holds the lock; the owner is not
					// added.
					comp.setToolTipText(MessageFormat.format(Messages.getString("EntityBrowser_LockTooltip"), entityInfo.getLockedByName())); //$NON-NLS-N$
				} else {
					// The tooltip of an unlocked entity is its name, with the owned-by text and
					// the owner added only when the entity is shared.
					StringBuilder tip = new StringBuilder(entityInfo.getName());
					if (!Objects.equals(entityInfo.getOwner(), userFullName)) {
						if (entityInfo.isTemplate()) {
							comp.setIcon(Images.INSTANCE.getIcon("TemplateShared.png")); //$NON-NLS-N$
						} else {
							comp.setIcon(Images.INSTANCE.getIcon("ModelShared.png")); //$NON-NLS-N$
						}
						tip.append(Messages.getString("EntityBrowser.OwnedBy"));
						tip.append(entityInfo.getOwner());
					} else {
						if (entityInfo.isTemplate()) {
							comp.setIcon(Images.INSTANCE.getIcon("TemplateOwned.png")); //$NON-NLS-N$
						} else {
							comp.setIcon(Images.INSTANCE.getIcon("ModelOwned.png")); //$NON-NLS-N$
						}
					}
					comp.setToolTipText(tip.toString());
				}
			} else if (value instanceof Date) {
				comp.setIcon(null);
				// Replaces the toString text that the superclass set with the short formatted
				// date.
				comp.setText(dateFormat.format((Date) value));
				comp.setToolTipText(null);
			} else {
				comp.setIcon(null);
				// Shows the full value as a tooltip for cells that may be truncated. Empty values
				// get null, so no tooltip appears.
				comp.setToolTipText((value != null && !value.toString().isEmpty()) ? value.toString() : null);
			}
			return comp;
		}

	}

	/**
	 * Allows sorting only on the column indices given to the constructor; any other column header
	 * click is ignored.
	 */
	private class ColumnSorter extends TableRowSorter<EntityTableModel> {
		int[] sortColumn;

		public ColumnSorter(EntityTableModel model, int... column) {
			super(model);
			sortColumn = column;
		}

		@Override
		public boolean isSortable(int column) {
			return ArrayUtilities.contains(sortColumn, column);
		}

	}

}
