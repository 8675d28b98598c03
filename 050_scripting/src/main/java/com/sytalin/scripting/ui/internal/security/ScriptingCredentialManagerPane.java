/*
 * Builds a dialog with two scrollable grids of CredentialEntry rows: one for credentials kept on
 * the local machine and one for credentials embedded in the model. Rows are loaded from the
 * model's QScriptingCredentialsManager and from the saved auth info map, each sorted by URL. The
 * localEntries and modelEntries lists mirror the rows in each grid and must be changed together
 * with them. Every update() re-checks for duplicate URLs, shows a warning and blocks OK. On OK,
 * listeners are notified and both sections are written back through the frame as one operation.
 */
package com.sytalin.scripting.ui.internal.security;

import com.sytalin.scripting.core.api.Credentials;
import com.sytalin.scripting.core.api.QScriptingCredentialsManager;
import com.sytalin.scripting.ui.internal.security.CredentialEntry.CredentialLocation;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Images;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;
import com.dornelix.general.data.core.iapi.AuthMapKey;
import com.dornelix.general.data.core.internal.AuthInfoManager;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.widgets.ScrollablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * This is the GUI for managing url based credentials stored in a model as well
 * as those stored on the local machine, e.g. for databases (jdbc) and web (http)
 * resources.
 * 
 * This is broken down into two sections. One is a list of credential entries
 * that are embedded in the model. The other a list of ones stored locally.
 */
@SuppressWarnings("nls")
public class ScriptingCredentialManagerPane extends DialogContentPane implements INotifier {
	/**
	 * The add button is always the last cell of its panel; addEntryToPanel removes it and re-adds
	 * it around each new row to keep it there.
	 */
	private static final String ADD_BUTTON_CONSTRAINTS="alignx left, width pref!, wrap 10";
	/**
	 * Six columns: URL (300), user name and password (150 each) grow and fill, and the rest are
	 * left unsized for the controls. The outer pane and both entry panels share these constraints
	 * so their columns line up.
	 */
	private static final String ENTRY_COLUMN_CONSTRAINTS="[300,grow,fill][150,grow,fill][150,grow,fill][][][]";
	private static final ImageIcon ADD_ICON= Images.instance().getIcon("security/Add_20.png");

	/**
	 * The pane is set as content before pack, so the dialog is sized to the pane's preferred size
	 * and then centred on the frame.
	 */
	public static void showScriptingCredentialManagerDialog(QModelDocumentFrame frame) {
		SubxDialog dialog = new SubxDialog(frame.getFrame(), Messages.getString("ScriptingCredentialManagerPane.DialogTitle"), true); //$NON-NLS-1$
		ScriptingCredentialManagerPane panel = new ScriptingCredentialManagerPane(frame);
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setVisible(true);
	}

	public interface Listener extends IListener {
		/**
		 * Called when OK is pressed, before the credentials are committed.
		 */
		void willCommit(ScriptingCredentialManagerPane pane);
	}

	/**
	 * Listeners registered through addListener are held here and called in performOKAction.
	 */
	private IndirectNotifier notifier = new IndirectNotifier();
	protected QModelDocumentFrame frame;
	private QScriptingCredentialsManager credManager;
	private AuthInfoManager authInfoManager;
	/**
	 * Each list holds the rows of one panel in display order; the duplicate check, the store and
	 * containsEntryInScope read only these lists, not the components.
	 */
	private List<CredentialEntry>localEntries=new ArrayList<>();
	private List<CredentialEntry> modelEntries= new ArrayList<>();
	private ScrollablePanel localEntriesPanel;
	private ScrollablePanel modelEntriesPanel;
	private JButton localAddButton;
	private JButton modelAddButton;


	/**
	 * Both managers must be set before initComponents, which loads the rows from them.
	 */
	private ScriptingCredentialManagerPane(QModelDocumentFrame frame) {
		super(new MigLayout("insets dialog",ENTRY_COLUMN_CONSTRAINTS));
		this.frame = frame;
		credManager = QScriptingCredentialsManager.getCredentialsManager(frame.getModel());
		authInfoManager = (AuthInfoManager) IAuthInfoManager.getInstance();
		initComponents();
	}

	protected void initComponents() {
		JTextArea instructions = UIUtilities.createNonInteractiveTextArea(this);
		instructions.setText(Messages.getString("ScriptingCredentialManagerPane.Instructions")); //$NON-NLS-1$
		instructions.setSize(new Dimension(600, 100));
		add(instructions, "spanx, growx, w 200, wrap 10"); //$NON-NLS-1$
		
		localEntriesPanel=new ScrollablePanel(new MigLayout("insets panel",ENTRY_COLUMN_CONSTRAINTS)) ; //$NON-NLS-1$
		localEntriesPanel.setScrollableTracksViewportWidth(true);
		
		modelEntriesPanel=new ScrollablePanel(new MigLayout("insets panel",ENTRY_COLUMN_CONSTRAINTS)) ; //$NON-NLS-1$
		modelEntriesPanel.setScrollableTracksViewportWidth(true);

		add(new JLabel(Messages.getString("ScriptingCredentialManagerPane.LocalMachineLabel")),"wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		
		JScrollPane scroller = new JScrollPane(localEntriesPanel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroller, "spanx, push, grow, h 100:200:, wrap 10"); //$NON-NLS-1$ //$NON-NLS-2$
		
		add(new JLabel(Messages.getString("ScriptingCredentialManagerPane.EmbeddedInModelLabel")),"wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		JScrollPane scroller2 = new JScrollPane(modelEntriesPanel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroller2, "spanx, push, grow, h 100:160:, wrap 10"); //$NON-NLS-1$ //$NON-NLS-2$
		


		// Collect the credentials embedded in the model and those stored locally
		Map<String, Credentials> inModelCredentialsMap = new TreeMap<>(credManager.getCredentialEntries());
		
		// A TreeMap keeps the local rows sorted by URL string, matching the model section.
		Map<String, Credentials> localStoredCredentialsMap = new TreeMap<>();
		Map<AuthMapKey, AuthInfo> map = authInfoManager.getSavedAuthInfoMap();
		for (Entry<AuthMapKey, AuthInfo> e : map.entrySet()) {
			// Saved entries with a null AuthInfo are skipped, and a null password becomes an empty
			// one. If two keys give the same user string, the later one overwrites the earlier.
			if (e.getValue() != null) {
				Credentials cred = e.getValue().getPassword() != null ? new Credentials(e.getValue().getUsername(),	e.getValue().getPassword().toCharArray()) : new Credentials(e.getValue().getUsername(), new char[0]);
				localStoredCredentialsMap.put(e.getKey().getUserString(), cred);
			}
		}

		addHeaders(localEntriesPanel);
		// An empty section still gets one blank row, so the user has a place to type without first
		// pressing add.
		if (localStoredCredentialsMap.isEmpty()) {
			addContent(localEntriesPanel,new CredentialEntry(this, null, null,CredentialLocation.LOCAL_MACHINE));
		} else {
			for (Entry<String, Credentials> entry : localStoredCredentialsMap.entrySet()) {				
				addContent(localEntriesPanel,new CredentialEntry(this, entry.getKey(), entry.getValue(),CredentialLocation.LOCAL_MACHINE));
			}
		}
		
		
		addHeaders(modelEntriesPanel);
		if (inModelCredentialsMap.isEmpty()) {
			addContent(modelEntriesPanel,new CredentialEntry(this, null, null,CredentialLocation.IN_MODEL));
		} else {
			for (Entry<String, Credentials> entry : inModelCredentialsMap.entrySet()) {
				addContent(modelEntriesPanel,new CredentialEntry(this, entry.getKey(), entry.getValue(),CredentialLocation.IN_MODEL));
			}
		}

		// The add buttons are added after all rows so that they start out as the last cell, as
		// addEntryToPanel expects.
		modelAddButton = new JButton(new SimpleAction(ADD_ICON, ()->addEntry(CredentialLocation.IN_MODEL)));
		UIUtilities.styleIconButton(modelAddButton, ADD_ICON, this.getBackground());
		modelEntriesPanel.add(modelAddButton, ADD_BUTTON_CONSTRAINTS); //$NON-NLS-1$
		
		localAddButton=new JButton(new SimpleAction(ADD_ICON, ()->addEntry(CredentialLocation.LOCAL_MACHINE)));
		UIUtilities.styleIconButton(localAddButton, ADD_ICON, this.getBackground());
		localEntriesPanel.add(localAddButton, ADD_BUTTON_CONSTRAINTS); //$NON-NLS-1$
		
		
		JLabel errorLabel=new JLabel();
		errorLabel.setForeground(Color.RED);
		// Runs on every update(); only the first duplicate found is named in the warning.
		addUpdatable(()-> {
			String url = getDuplicatedUrls();
			if(url==null) {
				errorLabel.setText(""); //$NON-NLS-1$
			}else {
				errorLabel.setText(MessageFormat.format(Messages.getString("ScriptingCredentialManagerPane.WarningMsg"),url)); //$NON-NLS-1$
			}
		});

		add(errorLabel, "spanx, wrap 10");//$NON-NLS-1$
		add(createOKCancelButtons(), "spanx, pushx, growx, wrap"); //$NON-NLS-1$
		// Runs the checks once so the warning reflects the loaded data before the dialog is shown.
		update();
	}

	/**
	 * Three header cells, the last of which wraps, so the first row below starts in the URL
	 * column.
	 */
	private void addHeaders(JComponent comp) {
		comp.add(new JLabel(Messages.getString("ScriptingCredentialManagerPane.URL_Label")),""); //$NON-NLS-1$
		comp.add(new JLabel(Messages.getString("ScriptingCredentialManagerPane.UserLabel")),""); //$NON-NLS-1$
		comp.add(new JLabel(Messages.getString("ScriptingCredentialManagerPane.PasswordLabel")),"w 150, pushx, alignx center, wrap"); //$NON-NLS-1$
	}

	/**
	 * List bookkeeping only; the overload taking a CredentialLocation is the add button handler
	 * that creates a blank row.
	 */
	private void addEntry(CredentialEntry entry) {
		if(entry.getLocation()==CredentialLocation.LOCAL_MACHINE) {
			localEntries.add(entry);
		}else {
			modelEntries.add(entry);
		}
	}
	
	
	private void removeEntry(CredentialEntry entry) {
		if(entry.getLocation()==CredentialLocation.LOCAL_MACHINE) {
			localEntries.remove(entry);
		}else {
			modelEntries.remove(entry);
		}
	}
	
	/**
	 * Removes exactly the five components that addContent adds; the two methods must change
	 * together or stray cells would shift later rows.
	 */
	private void removeContent(JComponent component,CredentialEntry entry) {
		removeEntry(entry);
		component.remove(entry.urlField);
		component.remove(entry.userNameField);
		component.remove(entry.passwordField);
		component.remove(entry.buttonBar);
		component.remove(entry.buffer);
		revalidate();
		repaint();
		
	}
	
	/**
	 * Grid cells flow in add order, so the fields, the button bar and the spacer must be added in
	 * this sequence to form one row. Focusing the new URL field means that leaving it later
	 * triggers the row's focus listener and so update().
	 */
	private void addContent(JComponent component,CredentialEntry entry) {
		addEntry(entry);
		component.add(entry.urlField);
		component.add(entry.userNameField);
		component.add(entry.passwordField);
		component.add(entry.buttonBar);
		
		//a blank spacer ends each row
		component.add(entry.buffer	,"w 10!, wrap"); //$NON-NLS-1$

		revalidate();
		repaint();
		entry.urlField.requestFocus();
	}
	

	/**
	 * Picks the panel, list and add button for the entry's location. It then takes the add button
	 * off, replaces a trailing blank row, appends the new row, puts the add button back at the
	 * end, scrolls to it and re-validates. Example: a section with only its initial blank row that
	 * receives a promoted row ends with just the promoted row.
	 */
	public void addEntryToPanel(CredentialEntry entry) {
		boolean isStoredLocally=entry.getLocation()==CredentialLocation.LOCAL_MACHINE;
		JComponent comp=isStoredLocally ? localEntriesPanel : modelEntriesPanel;
		JButton addButton=isStoredLocally ? localAddButton : modelAddButton;
		List<CredentialEntry> entries=isStoredLocally ? localEntries : modelEntries;
		comp.remove(addButton);
		// Only the last row is checked, so blank rows further up are kept.
		CredentialEntry previousEntry = !entries.isEmpty() ? entries.get(entries.size() - 1) : null;
		if(previousEntry !=null && previousEntry.isEmpty()) {
			removeContent(comp,previousEntry);
		}
		addContent(comp,entry);
		comp.add(addButton, ADD_BUTTON_CONSTRAINTS); //$NON-NLS-1$
		comp.scrollRectToVisible(addButton.getBounds());
		update();
	}
	

	protected void addEntry(CredentialLocation location){
		addEntryToPanel(new CredentialEntry(this, null, null,location));
	}



	/**
	 * No replacement blank row is added, so a section can be left with only its headers and add
	 * button.
	 */
	public void removeEntryFromPanel(CredentialEntry credentialEntry) {
		if(credentialEntry.getLocation()==CredentialLocation.LOCAL_MACHINE) {
			removeContent(localEntriesPanel,credentialEntry);
		}else {
			removeContent(modelEntriesPanel,credentialEntry);
		}
		update();
	}

	@Override
	public boolean addListener(IListener listener) {
		return notifier.addListener(listener);
	}

	@Override
	public boolean removeListener(IListener listener) {
		return notifier.removeListener(listener);
	}

	/**
	 * OK is refused while any section has a duplicate URL.
	 */
	@Override
	public boolean canPerformOKAction() {
		return getDuplicatedUrls()==null;
	}
	
	/**
	 * This will validate both sections
	 * @return The url that is a dupe or null if no dups are found
	 */
	protected String getDuplicatedUrls() {
		Set<String> localCreds = new HashSet<>();
		Set<String> modelCreds = new HashSet<>();
		for (CredentialEntry entry : localEntries) {
			String url = entry.getURL();
			if(StringUtilities.isNullorEmpty(url)) {
				continue;
			}

			if (localCreds.contains(url.toLowerCase())) {
				return url;
			}
			localCreds.add(url.toLowerCase());
		}
		for (CredentialEntry entry : modelEntries) {
			String url = entry.getURL();
			if(StringUtilities.isNullorEmpty(url)) {
				continue;
			}

			if (modelCreds.contains(url.toLowerCase())) {
				return url;
			}
			modelCreds.add(url.toLowerCase());
		}
		return null;
	}
	
	@Override
	public void performOKAction() {
		// Listeners run first, while the rows still hold the values about to be written.
		notifier.notify(Listener.class, l -> l.willCommit(this));
		// The casts pick VoidOperation as the target type of the method reference, so
		// storeCredentials runs as an operation through the frame under the localized label.
		frame.perform(Messages.getString("ScriptingCredentialManagerPane.StoreUndoLabel"), (IOperation)(VoidOperation) this::storeCredentials); //$NON-NLS-1$

		super.performOKAction();
	}
	/**
	 * Both stores are replaced wholesale by maps built from the current rows, so rows that were
	 * deleted are dropped from storage. Rows with an empty URL are not stored, and a later row
	 * with the same key overwrites an earlier one.
	 */
	private void storeCredentials() {
		Map<String, Credentials> inModelCredentialsMap = new TreeMap<>();
		Map<AuthMapKey, AuthInfo> localStoredCredentialsMap = new TreeMap<>();

		for (CredentialEntry entry : localEntries) {
			String url= entry.getURL();
			if(StringUtilities.isNullorEmpty(url)) {
				continue;
			}
			String username=entry.getUserName();
			char[]password=entry.getPassword();
			localStoredCredentialsMap.put(new AuthMapKey(entry.getURL()), new AuthInfo(username,new String(password), true));			
		}
		for (CredentialEntry entry : modelEntries) {
			String url= entry.getURL();
			if(StringUtilities.isNullorEmpty(url)) {
				continue;
			}
			String username=entry.getUserName();
			char[]password=entry.getPassword();
			inModelCredentialsMap.put(url, new Credentials(username, password));
		}

		credManager.setCredentialEntries(inModelCredentialsMap);
		authInfoManager.storeAuthInfo(localStoredCredentialsMap);
	}

	/**
	 * Matches URLs exactly, case included, unlike the case-insensitive duplicate check; the
	 * promote action uses this for the model section.
	 */
	public boolean containsEntryInScope( String url,CredentialLocation loc) {
		if(loc==CredentialLocation.LOCAL_MACHINE) {
			return localEntries.stream().anyMatch((ce) -> Objects.equals(ce.getURL(), url));
		}else {
			return modelEntries.stream().anyMatch((ce) -> Objects.equals(ce.getURL(), url));
		}
	}

}
