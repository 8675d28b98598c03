/*
 * Shows the JDBC drivers known to the DriverRegistry singleton as a sorted list, with Add and
 * Remove buttons and a read-only description of the selected driver. getPane builds a fresh panel
 * each time it is called, and every widget action it creates is kept in actions so that update()
 * can refresh their values and enabled states. Add runs JDBCAddDriverDialog and registers the
 * result in the scope chosen there; Remove deletes the selected driver. commit and cancel hand the
 * registry's pending changes to its commit and rollback.
 */
package com.dornelix.jdbc.ui.internal;

import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The JDBC preferences panel.
 * Shows and allows editing of the list of JDBC driver information.
 * The editing includes creating and deleting driver information records.
 * 
 * @see JDBCAddDriverDialog
 */
public class JDBCPreferencesPane extends AbstractPreferencesPane implements IUpdatable, SubxLayoutConstants {

	XDriverInfo selectedDriver;
	/**
	 * Only the actions collected here are refreshed by update().
	 */
	HashSet<AbstractInspectorAction<?>> actions = new HashSet<AbstractInspectorAction<?>>();
	JComponent pane;
	SubxDialog newDialog;
	TextArea driverDescriptionText;
	
	@Override
	public void reset() {
		update();
	}

	public JComponent getPane() {
		// Resets the selection and drops the actions of any earlier pane, so update() only touches
		// the widgets being built now.
		selectedDriver = null;
		actions.clear();
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		MigLayout layout = new MigLayout("insets 0");
		panel.setLayout( layout );
		panel.add (new LabelLine(Messages.getString("JDBCPreferencesPane0")), "growx, pushx, spanx 2, wrap");
		driverDescriptionText = new TextArea();
		driverDescriptionText.setFocusable(false);
		// Not focusable and with the panel's background, so the description reads like a label
		// rather than an editable field.
		driverDescriptionText.setBackground(panel.getBackground());
		JScrollPane descriptionScrollPane = new  JScrollPane (driverDescriptionText);
		descriptionScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		descriptionScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		SimpleWidgetAction<XDriverInfo> driverAction = new SimpleWidgetAction<XDriverInfo>( "SelectDriver", this ); //$NON-NLS-1$
		SingleListWidget<XDriverInfo> list = new SingleListWidget<XDriverInfo>( driverAction, false );
		actions.add(driverAction);
		list.setCellRenderer( new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if( value != null ) {
					setText( ((XDriverInfo)value).getDriverName());
				}
				return this;
			}

		});
		panel.add( new SubxScrollPane(list), "height 150:n:n, growy 1, growx, width n:300:n");
		JPanel buttons = new JPanel();
		buttons.setLayout( new BoxLayout (buttons, BoxLayout.Y_AXIS) );
		SimpleWidgetAction<Void> buttonAction = new SimpleWidgetAction<Void>( Messages.getString("JDBCPreferencesPane1"), "AddDriver", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(buttonAction);
		Button<Void> button = new  Button<Void>( buttonAction );
		buttons.add( button );
		buttons.add( Box.createVerticalStrut(10) );
		buttonAction = new SimpleWidgetAction<Void>( Messages.getString("JDBCPreferencesPane2"), "RemoveDriver", this); //$NON-NLS-1$ //$NON-NLS-2$
		actions.add(buttonAction);
		button = new  Button<Void>( buttonAction );
		buttons.add( button );
		panel.add( buttons, "wrap" );
		panel.add( descriptionScrollPane, "spanx 2, growx, pushx, growy 1, pushy" );
		pane = panel;
		update();
		return pane;
	}

	@SuppressWarnings("unused")
	public void actionDoRemoveDriver(IWidget<Void> widget) {
		// Only reachable while a driver is selected and its scope is writable, as checked in
		// actionUpdateRemoveDriver.
		DriverRegistry.instance().removeDriver(selectedDriver);
		selectedDriver = null;
	}

	@SuppressWarnings("unused")
	public void actionUpdateRemoveDriver(SimpleWidgetAction<Void> action) {
		action.setEnabled( selectedDriver != null &&
				DriverRegistry.instance().canWriteDriversInScope(selectedDriver.getScope()) );
	}

	protected Frame getFrame() {
		Container f = pane;
		// Walks up to the top-level container; the result is null when that container is not a
		// Frame.
		while( f.getParent() != null )
			f = f.getParent();	
		if( f instanceof Frame ) return (Frame)f;
		return null;
	}

	@SuppressWarnings("unused")
	public void actionDoAddDriver(IWidget<Void> widget) {
		JDBCAddDriverDialog newDriverPane = new JDBCAddDriverDialog();
		// Blocks in run until the dialog closes; a null result means the entry was cancelled or
		// left invalid, and nothing is added.
		XDriverInfo info = (XDriverInfo)newDriverPane.run(pane);
		if( info != null ) {
			// The driver is added in the scope picked in the dialog's availability combo.
			DriverRegistry.instance().addDriver(info, info.getScope());
		}
	}

	@SuppressWarnings("unused")
	public void actionDoSelectDriver(IWidget<XDriverInfo> widget) {
		selectedDriver = widget.getValue();
		// A missing selection or missing description both clear the text area.
		String description = selectedDriver != null ? selectedDriver.getDriverDescription() : null;
		if( description != null ) {
			driverDescriptionText.setText(description);
		} else {
			driverDescriptionText.setText("");
		}
	}

	@SuppressWarnings("unused")
	public void actionUpdateSelectDriver(SimpleWidgetAction<XDriverInfo> action) {
		action.setCurrentValue(selectedDriver);
	}

	@SuppressWarnings("unused")
	public Collection<XDriverInfo> actionGetOptionsSelectDriver() {
		// The registry's drivers are copied into a new list, so sorting never reorders the
		// registry's own collection.
		List<XDriverInfo> list = new ArrayList<XDriverInfo>( DriverRegistry.instance().getDrivers());
		QuickSort.sort(list);
		return list;
	}

	@Override
	public void commit() {
		DriverRegistry.instance().commit();
	}

	@Override
	public void cancel() {
		DriverRegistry.instance().rollback();
	}

	@Override
	public void update() {
		Iterator<AbstractInspectorAction<?>> iterator = actions.iterator();
		while( iterator.hasNext() ) {
			iterator.next().update();
		}
	}

}
