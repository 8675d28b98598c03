/*
 * Builds a Swing preferences panel and binds each checkbox, the undo spinner and the optional
 * memory field to a SimpleWidgetAction that has a command name such as SetMemory and this pane as
 * its target. The pane supplies a matching actionDo method, which writes a widget value into
 * SytalinPreferences, XUpdatePreferences, LaunchOptions or LaunchPanelController, and an
 * actionUpdate method, which reads the stored value back into the widget. update() refreshes every
 * registered action; it runs at the end of getPane and after reset. commit saves all three stores,
 * while cancel and reset roll them back and re-read the launch options.
 */
package com.sytalin.ui.internal;

import com.sytalin.ui.internal.menu.LaunchPanel;
import com.sytalin.ui.internal.menu.LaunchPanelController;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.config.LaunchOptions;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Spinner;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.update.core.api.XUpdatePreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class SytalinPreferencesPane extends AbstractPreferencesPane
													 implements IUpdatable, SubxLayoutConstants {

	/**
	 * Wraps the user preferences and holds the undo stack depth and the check-on-load flag.
	 */
	protected SytalinPreferences prefs;
	protected XUpdatePreferences updatePrefs;
	
	/**
	 * Null means no launch options: the memory widgets are never built, and read/write are
	 * skipped, so the memory action methods, which use it unguarded, are only reached when it is
	 * non-null.
	 */
	protected LaunchOptions launchOptions;
	
	/**
	 * Replaced on every getPane call and used as the parent of every dialog this pane shows.
	 */
	protected JPanel pane;
	/**
	 * Every action registered through addAction; update() walks this set, so an action left out of
	 * it would never show stored values.
	 */
	protected Set<IUpdatable> actions = new HashSet<IUpdatable>();
	
	public SytalinPreferencesPane() {
		this.prefs = new SytalinPreferences( SubxPreferences.instance().getUserPreferences() );
		this.launchOptions = LaunchOptions.getLaunchOptions(Application.instance().applicationName());
		// create the update preferences
		this.updatePrefs = XUpdatePreferences.cFactory.create();
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.iapi.preferences.IPreferencesPane#reset()
	 */
	@Override
	public void reset() {
		// Rolls back both preference stores before refreshing, so update() pushes the restored
		// values into the widgets.
		prefs.rollBack();
		updatePrefs.rollBack();

		if (launchOptions != null) {
			launchOptions.read();
		}
		
		update();
	}

	public JComponent getPane() {
		pane = new JPanel();
		SubxLayout layout = new SubxLayout();
		pane.setLayout( layout );
		pane.setBorder( Settings.cCenterPanelBorder );
		
		LabelLine modelStatus = new LabelLine( Printf.format(Messages.getString("QuantrixPreferencesPane0"), 
																new Object[] {Branding.cApplicationShortName }) );
		pane.add(modelStatus, "label");
		// These three constraints pin the heading to the top and stretch it across the full width;
		// the checkboxes below hang off its bottom edge.
		layout.addConstraint( "label", cLeft, "_container", cLeft );
		layout.addConstraint( "label", cTop, "_container", cTop );
		layout.addConstraint( "label", cRight, "_container", cRight );
		
		// simple widget action for automatic update
		SimpleWidgetAction<Boolean> updateAction = new SimpleWidgetAction<Boolean>( Printf.format(Messages.getString("QuantrixPreferencesPane6"),
																					new Object[] { Branding.cApplicationShortName }), "SetAutoUpdate", this );
		addAction( updateAction );
		
		CheckBox autoUpdateBox = new CheckBox(updateAction);
		pane.add( autoUpdateBox, "updateBox" );

		// simple widget action for the startup object
		SimpleWidgetAction<Boolean> sa = new SimpleWidgetAction<Boolean>(LaunchPanel.cStartupString, "SetStartupBehavior", this);
		addAction( sa );
		
		CheckBox showMenuOnStartBox = new CheckBox(sa);
		pane.add( showMenuOnStartBox, "showMenuOnStartBox");

		// simple widget action for the closing object
		sa = new SimpleWidgetAction<Boolean>(LaunchPanel.cCloseString, "SetCloseBehavior", this);
		addAction( sa );
		
		CheckBox showMenuOnCloseBox = new CheckBox(sa);
		pane.add( showMenuOnCloseBox, "showMenuOnCloseBox");

		SimpleWidgetAction<Boolean> checkErrorsAction = new SimpleWidgetAction<Boolean>(Messages.getString("SytalinPreferencesPane_CheckForErrorsLabel"), "SetErrorCheckBehavior", this);
		addAction( checkErrorsAction );
		
		CheckBox checkErrorsOnLoadBox = new CheckBox(checkErrorsAction);
		pane.add( checkErrorsOnLoadBox, "checkErrorsOnLoadBox");
		
		// label for number of undoables on stack
		Label undos = new Label(Messages.getString("QuantrixPreferencesPane13"));
		pane.add( undos, "undoLabel");
		
		SimpleWidgetAction<Number> undoAction = new SimpleWidgetAction<Number>( Messages.getString("QuantrixPreferencesPane15"), "SetUndoStack", this );
		addAction( undoAction );
		// The model starts at 100 within 0 to 100, stepping by 10; update() at the end of getPane
		// then replaces the 100 with the stored depth.
		Spinner undoSpinner = new Spinner( undoAction, new SpinnerNumberModel( 100, 0, 100, 10 ));
		pane.add(undoSpinner, "spinner" );
		 
		// The memory widgets exist only when launch options were found; the second null check
		// below must stay in step, because its constraints name these components.
		if (launchOptions != null) {
			LabelLine mem = new LabelLine(Messages.getString("QuantrixPreferencesPane25"));
			pane.add( mem, "memoryline" );
			SimpleWidgetAction<Integer> memAction = new SimpleWidgetAction<Integer>("SetMemory", this);
			addAction( memAction );
			
			Label label = new Label(Messages.getString("QuantrixPreferencesPane26"));
			pane.add( label, "memorylabel" );
			
			TextField<Integer> field = new IntegerTextField(null, memAction, 4, false);
			field.setHorizontalAlignment( JTextField.RIGHT );
			pane.add( field, "memoryfield" );
			
			pane.add( new Label(Messages.getString("QuantrixPreferencesPane27") ), "memorypostfix");
		}
		

		// Checkboxes stack down the left edge, each 8 below the one above; the undo row sits 32
		// below the last checkbox.
		layout.addConstraint( "updateBox", cLeft, "_container", cLeft );
		layout.addConstraint( "updateBox", cTop, "label", cBottom, 8 );

		layout.addConstraint( "showMenuOnStartBox", cLeft, "_container", cLeft );
		layout.addConstraint( "showMenuOnStartBox", cTop, "updateBox", cBottom, 8 );

		layout.addConstraint( "showMenuOnCloseBox", cLeft, "_container", cLeft );
		layout.addConstraint( "showMenuOnCloseBox", cTop, "showMenuOnStartBox", cBottom, 8 );

		layout.addConstraint("checkErrorsOnLoadBox", cLeft, "_container", cLeft );
		layout.addConstraint("checkErrorsOnLoadBox", cTop, "showMenuOnCloseBox", cBottom, 8);
		
		layout.addConstraint( "undoLabel", cTop, "checkErrorsOnLoadBox", cBottom, 32 );
		layout.addConstraint( "undoLabel", cLeft, "_container", cLeft, 4 );

		layout.addConstraint( "spinner", cVerticalCenter, "undoLabel", cVerticalCenter );
		layout.addConstraint( "spinner", cLeft, "undoLabel", cRight, 4 );
		
		if (launchOptions != null) {
			layout.addConstraint( "memoryline", cTop, "spinner", cBottom, 8 );
			layout.addConstraint( "memoryline", cLeft, "_container", cLeft );
			layout.addConstraint( "memoryline", cRight, "_container", cRight );
			
			layout.addConstraint( "memorylabel", cVerticalCenter, "memoryfield", cVerticalCenter );
			layout.addConstraint( "memorylabel", cLeft, "memoryline", cLeft, 4 );
			
			layout.addConstraint( "memoryfield", cLeft, "memorylabel", cRight, 4 );
			layout.addConstraint( "memoryfield", cTop, "memoryline", cBottom, 4 );
			// The memory field is fixed at width 50, with its label on the left and the postfix
			// text on the right.
			layout.addConstraint( "memoryfield", cWidth, 50 );
			
			layout.addConstraint( "memorypostfix", cLeft, "memoryfield", cRight, 4 );
			layout.addConstraint( "memorypostfix", cVerticalCenter, "memoryfield", cVerticalCenter );
		}

		// update to make the actions consistent with the state of the world
		update();
		
		return pane;
	}

	/**
	 * True only while actionDoSetMemory is asking or storing; canCommit returns false during that
	 * time, so a commit cannot run with the dialog still open.
	 */
	boolean settingMemory = false;
	public void actionDoSetMemory( IWidget<Integer> widget ) {
		Integer i = widget.getValue();
		// A null value, meaning the field has no usable number, is ignored and nothing is stored.
		if (i == null) return;
		
		int val = i.intValue();
		// An unchanged value skips the dialogs entirely: with 512 stored, entering 512 does
		// nothing, while entering 1024 on Windows first asks for confirmation.
		if (val != launchOptions.getMemoryMegabytes()) {
			settingMemory = true;
			try {
				boolean doIt = true;
				if (Platform.isWindows()) {
					String msg = new StringBuilder()
					.append( Messages.getString("SytalinPreferencesPane_MemoryWarningLine1") )
					.append( Messages.getString("SytalinPreferencesPane_MemoryWarningLine2") )
					.append( Messages.getString("SytalinPreferencesPane_MemoryWarningLine3") )
					.append( Messages.getString("SytalinPreferencesPane_MemoryWarningLine4") )
					.append( Messages.getString("SytalinPreferencesPane_MemoryWarningLine5") )
					.append( Messages.getString("SytalinPreferencesPane_MemoryWarningLine6") )
					.toString();
					// Cancel or closing the dialog gives a result other than OK_OPTION, so doIt
					// turns false and the new value is not stored.
					int doSetVal = JOptionPane.showConfirmDialog( pane, msg, Messages.getString("SytalinPreferencesPane_MemoryWarningTitle"), JOptionPane.OK_CANCEL_OPTION );
					
					doIt = (doSetVal == JOptionPane.OK_OPTION);
				}
				
				if (doIt) {			
					// A false return from the store shows an error dialog, and the launch options
					// keep their previous value.
					if (!launchOptions.setMemoryMegabytes( i.intValue() )) {
						JOptionPane.showMessageDialog( pane, Messages.getString("QuantrixPreferencesPane21"), Messages.getString("QuantrixPreferencesPane22"), JOptionPane.ERROR_MESSAGE );
					}
				}
			}
			finally {
				// Cleared in finally so that an exception from a dialog or the store cannot leave
				// commits blocked.
				settingMemory = false;
			}
		}
	}
	public void actionUpdateSetMemory( SimpleWidgetAction<Integer> widget ) {
		// Shows the stored megabytes in the field, so a refused or cancelled change reverts on the
		// next update().
		widget.setCurrentValue( launchOptions.getMemoryMegabytes());
	}
	
	public void actionDoSetStartupBehavior( IWidget<Boolean> widget ) {
		// Unboxes directly, so a null widget value would throw here; the same holds for the other
		// Boolean and Number do methods.
		LaunchPanelController.instance().setShowOnStartup( widget.getValue().booleanValue());
	}
	public void actionUpdateSetStartupBehavior( SimpleWidgetAction<Boolean> sa ) {
		sa.setCurrentValue( LaunchPanelController.instance().isShowOnStartup());
	}
	
	public void actionDoSetCloseBehavior( IWidget<Boolean> widget ) {
		LaunchPanelController.instance().setShowOnClose( widget.getValue().booleanValue());
	}
	public void actionUpdateSetCloseBehavior( SimpleWidgetAction<Boolean> sa ) {
		sa.setCurrentValue( LaunchPanelController.instance().isShowOnClose());
	}
	
	public void actionDoSetErrorCheckBehavior( IWidget<Boolean> widget ) {
		prefs.setCheckOnLoad( widget.getValue().booleanValue());
	}
	public void actionUpdateSetErrorCheckBehavior( SimpleWidgetAction<Boolean> sa ) {
		sa.setCurrentValue( prefs.isCheckOnLoad());
	}
	
	public void actionDoSetAutoUpdate( IWidget<Boolean> widget ) {
		this.updatePrefs.setAutoUpdateOnExit(widget.getValue().booleanValue());
	}
	public void actionUpdateSetAutoUpdate( SimpleWidgetAction<Boolean> sa ) {
		boolean autoUpdateOnExit = this.updatePrefs.isAutoUpdateOnExit();
		sa.setCurrentValue(autoUpdateOnExit);
	}
	
	/**
	 * The spinner supplies a Number, which intValue truncates to the depth that is stored.
	 */
	public void actionDoSetUndoStack( IWidget<Number> widget ) {
		prefs.setUndoStackDepth( widget.getValue().intValue());
	}

	public void actionUpdateSetUndoStack( SimpleWidgetAction<Number> sa ) {
		sa.setCurrentValue( prefs.getUndoStackDepth());
	}
	
	@Override
	public boolean canCommit() {
		// Refuses while a memory change is in progress; otherwise the superclass decides.
		if (settingMemory) return false;
		if (super.canCommit()) return true;
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.iapi.preferences.IPreferencesPane#commit()
	 */
	@Override
	public void commit() {
		prefs.commit();
		// commit the update preferences
		this.updatePrefs.commit();
		
		// Launch options are written only when they exist and report a change, so an untouched
		// memory setting causes no write and no warning.
		boolean writeLaunchOpts = launchOptions != null && launchOptions.isChanged();
		if (writeLaunchOpts) {
			try {
				launchOptions.write();
			}
			catch( Exception e ) {
				JOptionPane.showMessageDialog( pane, Messages.getString("QuantrixPreferencesPane2"), Messages.getString("QuantrixPreferencesPane3"), JOptionPane.ERROR_MESSAGE );
				writeLaunchOpts = false;
				// A failed write shows an error, resets the launch options and clears
				// writeLaunchOpts, so the warning below is skipped.
				launchOptions.reset();
			}
		}
		
		if (writeLaunchOpts) {
			// Shown only after a successful launch-options write.
			JOptionPane.showMessageDialog( pane, Messages.getString("QuantrixPreferencesPane23"), Messages.getString("QuantrixPreferencesPane24"), JOptionPane.WARNING_MESSAGE );
		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.iapi.preferences.IPreferencesPane#cancel()
	 */
	@Override
	public void cancel() {
		// Same rollback as reset, but without update(), since the widgets are not refreshed here.
		prefs.rollBack();
		updatePrefs.rollBack();
		
		if (launchOptions != null) {
			launchOptions.read();
		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.IUpdatable#update()
	 */
	@Override
	public void update() {
		// Each action refreshes its own widget, and through it calls the matching actionUpdate
		// method with the current stored value.
		Iterator<IUpdatable> iter = actions.iterator();
		while (iter.hasNext()) {
			iter.next().update();
		}
	}

	/**
	 * The set holds IUpdatable, so an action equal to one already present is stored only once.
	 */
	protected void addAction( AbstractInspectorAction<?> action ) {
		actions.add( action );
	}
}
