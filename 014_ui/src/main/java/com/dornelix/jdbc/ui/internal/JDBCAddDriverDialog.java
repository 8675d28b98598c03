/*
 * Collects a JDBC driver's name, description, jar file, driver class and availability scope into a
 * DriverInfo.Mutable through a panel shown in a dialog. Each field is bound to a
 * SimpleWidgetAction whose name matches the handler methods below: actionDo writes the widget
 * value into info, actionUpdate pushes info back into the widget, and actionGetOptions fills the
 * combo boxes. Choosing a jar scans its class entries for java.sql.Driver implementations, which
 * feed the class combo and preselect the first one found. run builds and shows the dialog and
 * returns info only if it is valid once setVisible returns.
 */
package com.dornelix.jdbc.ui.internal;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.UpdatePanel;
import com.dornelix.jdbc.core.iapi.DriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog presented by {@link JDBCPreferencesPane} for adding
 * a new driver.
 */
public class JDBCAddDriverDialog extends UpdatePanel implements SubxLayoutConstants {

	/**
	 * Created in run and disposed and cleared by actionDoOK, so the OK and Cancel handlers need
	 * run to have been called first.
	 */
	SubxDialog dialog;
	DriverInfo.Mutable info;
	JLabel errorLabel;
	/**
	 * Stays null until a jar has been scanned; actionUpdateSetDriverClass keeps the class combo
	 * untouched while it is null.
	 */
	List<String> driverClasses; // driver classes in current jar file

	public JDBCAddDriverDialog() {
		this(new DriverInfo.Mutable());
	}

	/**
	 * Starts from info (a Mutable is edited in place, any other is copied); run() returns the
	 * edited info.
	 */
	protected JDBCAddDriverDialog(DriverInfo info) {
		this.info = info instanceof DriverInfo.Mutable ? (DriverInfo.Mutable) info : new DriverInfo.Mutable(info);
		// Two columns: labels that do not grow, and fields fixed at 300 pixels, so each label and
		// its widget are added in pairs.
		setLayout(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 2"), "[grow 0][fill, 300!]"));
		
		// The fields and the error label, between the layout and the buttons.
		createContents();
		SimpleWidgetAction<Void> okAction = new SimpleWidgetAction<Void>(Messages.getString("JDBCAddDriverDialog25"), "OK", this);
		addAction( okAction );
		SimpleWidgetAction<Void> cancelAction = new SimpleWidgetAction<Void>(Messages.getString("JDBCAddDriverDialog28"), "Cancel", this);
		addAction( cancelAction );

		SimpleWidgetAction[] actionArr = { okAction, cancelAction };
		// The button panel spans both columns and is pushed to the bottom right below the fields.
		add( new MigButtonPanel.HorizontalButtonPanel( actionArr, 0, false, "ok, cancel"), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
	}

	protected void createContents() {
		// The order of adds matters, because the two-column wrap pairs each label with the widget
		// added after it.
		add( new JLabel(Messages.getString("JDBCAddDriverDialog0"))); //$NON-NLS-1$
		SimpleWidgetAction<String> stringAction = new SimpleWidgetAction<String>("SetDriverName", this);
		addAction( stringAction );
		add( new TextField(stringAction, true) );
		
		add( new JLabel(Messages.getString("JDBCAddDriverDialog2")), "aligny top, gaptop 3");
		stringAction = new SimpleWidgetAction<String>("SetDriverDescription", this);
		addAction( stringAction );
		add( new SubxScrollPane(new TextArea(stringAction, true)), "height :40:, pushy, growy");
		
		add( new JLabel(Messages.getString("JDBCAddDriverDialog4")), "aligny top, gaptop 3");
		SimpleWidgetAction<File> jarAction = new  SimpleWidgetAction<File>("SetDriverJarFile", this);
		addAction( jarAction );
		add( new FileNameField(jarAction, "jar",Messages.getString("JDBCAddDriverDialog19")));
		
		add( new JLabel(Messages.getString("JDBCAddDriverDialog6")));
		stringAction = new  SimpleWidgetAction<String>("SetDriverClass", this);
		addAction( stringAction );
		add( new ComboBox(stringAction), "width 300!");
		
		add( new JLabel(Messages.getString("JDBCAddDriverDialog8")));
		SimpleWidgetAction<ConfigurationScope> availabilityAction = new  SimpleWidgetAction<ConfigurationScope>("SetDriverAvailability", this);
		addAction( availabilityAction );
		ComboBox<ConfigurationScope> combo = new ComboBox<ConfigurationScope>( availabilityAction );
		// Shows each scope by its description rather than by toString.
		combo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if( value != null ) {
					setText( ((ConfigurationScope)value).getDescription());
				}
				return this;
			}
		});
		add(combo);
		// A single space rather than empty text keeps the error row's height, so showing a message
		// later does not resize the layout.
		errorLabel = new JLabel(" "); //$NON-NLS-1$
		errorLabel.setForeground( Color.RED );
		add(errorLabel, "gaptop 4, spanx, wrap");
	}

	@SuppressWarnings("unused")
	public void actionDoSetDriverName(IWidget<String> widget) {
		info.setDriverName( widget.getValue());
	}

	@SuppressWarnings("unused")
	public void actionUpdateSetDriverName(SimpleWidgetAction<String> action) {
		action.setCurrentValue( info.getDriverName());
	}

	@SuppressWarnings("unused")
	public void actionDoSetDriverDescription(IWidget<String> widget) {
		info.setDriverDescription( widget.getValue());
	}

	@SuppressWarnings("unused")
	public void actionUpdateSetDriverDescription(SimpleWidgetAction<String> action) {
		action.setCurrentValue( info.getDriverDescription());
	}

	@SuppressWarnings("unused")
	public void actionDoSetDriverJarFile(IWidget<File> widget) {
		File file = widget.getValue();
		if( file != null && file.exists() ) {
			try {
				// A fresh list for each scan drops the classes found in any previously chosen jar.
				driverClasses = CollectionUtilities.createArrayList();
				URLClassLoader loader = new URLClassLoader( new URL[] { file.toURI().toURL() });
				ZipFile zip = new ZipFile( file );
				StringBuffer buffer = new StringBuffer();
				try {
					Enumeration<? extends ZipEntry> e = zip.entries();
					while (e.hasMoreElements()) {
						ZipEntry entry = e.nextElement();
						if( !entry.isDirectory() && entry.getName().endsWith(".class")) { //$NON-NLS-1$
							// Drops the six characters of ".class" and turns path separators into
							// dots, so "a/b/Driver.class" becomes "a.b.Driver".
							String className = entry.getName().substring(0, entry.getName().length() - 6);
							className = className.replace('/', '.');
							try {
								// Loading can fail when the jar needs classes it does not contain;
								// those failures are joined with commas in buffer and the scan
								// carries on with the next entry.
								Class<?> clazz = loader.loadClass(className);
								if( Driver.class.isAssignableFrom(clazz)) {
									driverClasses.add( className );
								}
							} catch (NoClassDefFoundError t) {
								if( buffer.length() > 0 ) buffer.append(", ");
								buffer.append( t.getMessage());
							} catch (ClassNotFoundException t) {
								if( buffer.length() > 0 ) buffer.append(", ");
								buffer.append( t.getMessage());
							}
						}
					}
				} finally {
					// Nested finally blocks close the loader even if closing the zip throws.
					try {
						zip.close();
					} finally {
						loader.close();
					}
				}
				// The jar and the first driver class found are stored only when at least one
				// driver was found; otherwise info keeps its previous jar and class and the error
				// label explains why.
				if( driverClasses.size() > 0 ) {
					info.setJar( file );
					info.setDriverClassName( driverClasses.get(0) );
					errorLabel.setText(" ");
				} else {
					if( buffer.length() > 0 ) {
						errorLabel.setText(Printf.format(Messages.getString("JDBCAddDriverDialog85"), new Object[] { buffer.toString() })); //$NON-NLS-1$
					} else {
						errorLabel.setText(Messages.getString("JDBCAddDriverDialog86"));
					}
				}
			} catch( Throwable t ) {
				t = ExceptionUtilities.getRootCause(t);
				errorLabel.setText(Printf.format(Messages.getString("JDBCAddDriverDialog87"), new Object[] { t.getClass().getName(), t.getMessage() })); //$NON-NLS-1$
				SoftException.raise(
						"com.dornelix.jdbc.ui.internal.JDBCAddDriverDialog",
						Level.cWarning,
						t.getMessage(),
						t
						);
			}
		} else {
			// No file, or a path that does not exist, only clears the error text; info and
			// driverClasses are left as they were.
			errorLabel.setText(" ");
		}
	}

	@SuppressWarnings("unused")
	public void actionDoSetDriverClass(IWidget<String> widget) {
		info.setDriverClassName( widget.getValue());
	}

	@SuppressWarnings("unused")
	public void actionUpdateSetDriverClass(SimpleWidgetAction<String> action) {
		// The class combo is enabled once a jar has been scanned, and its value is set only when
		// that scan found a driver.
		if( driverClasses != null ) {
			action.setEnabled(true);
			if( driverClasses.size() > 0 ) {
				action.setCurrentValue(info.getDriverClass());
			}
		}
	}

	@SuppressWarnings("unused")
	public Collection<String> actionGetOptionsSetDriverClass() {
		return driverClasses;
	}

	@SuppressWarnings("unused")
	public void actionDoSetDriverAvailability(IWidget<ConfigurationScope> widget) {
		ConfigurationScope scope = widget.getValue();
		info.setScope(scope);
	}

	@SuppressWarnings("unused")
	public void actionUpdateSetDriverAvailability(SimpleWidgetAction<ConfigurationScope> action) {
		action.setCurrentValue( info.getScope());
	}

	@SuppressWarnings("unused")
	public Collection<ConfigurationScope> actionGetOptionsSetDriverAvailability() {
		// Only scopes the registry can write drivers into are offered.
		ArrayList<ConfigurationScope> list = new ArrayList<ConfigurationScope>();
		for (ConfigurationScope element : ConfigurationScope.getAllDynamicScopes()) {
			if( DriverRegistry.instance().canWriteDriversInScope(element)) {
				list.add(element);
			}
		}
		return list;
	}


	@SuppressWarnings("unused")
	public void actionDoOK() {
		// Closes the dialog opened by run, after which run checks info and returns.
		dialog.dispose();
		dialog = null;
 	}

	@SuppressWarnings("unused")
	public void actionUpdateOK(SimpleWidgetAction<Void> action) {
		// OK stays disabled until info reports itself valid.
		action.setEnabled( info.isValid());
	}
	
	@SuppressWarnings("unused")
	public void actionDoCancel() {
		// Clears the driver name before closing; run then returns null if this leaves info
		// invalid.
		info.setDriverName(null);
		actionDoOK();
	}

	protected String getDialogTitle() {
		return Messages.getString("JDBCAddDriverDialog90");
	}

	public DriverInfo run(Component parent) {
		dialog = SubxDialog.createDialog(parent, getDialogTitle(), true);
		dialog.setContentPane( this );
		// Pushes info's current values into the widgets before packing, so the dialog is sized
		// around them.
		update();
		dialog.pack();
		SubxDialog.centerToOwner(dialog);
		// The packed size becomes the minimum, so the dialog cannot shrink below its initial
		// layout.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setVisible(true);
		if( !info.isValid() ) {
			return null;
		}
		return info;
	}
}
