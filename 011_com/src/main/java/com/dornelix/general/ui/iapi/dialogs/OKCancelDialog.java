package com.dornelix.general.ui.iapi.dialogs;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;

import net.miginfocom.swing.MigLayout;

/**
 * Content pane for assembling the widgets in a dialog. When run as the
 * contents pane for a JDialog a layout with two rows is used: The body
 * and the button bar. The button bar lays out the two buttons, cancel and OK.
 */
public abstract class OKCancelDialog extends DialogContentPane
{
	protected String title;
	/**
	 * This stays true unless performOKAction runs, so ESC or closing the window counts as cancel.
	 */
	protected boolean cancelled = true;

	protected OKCancelDialog()
	{
	}
	protected OKCancelDialog(String title)
	{
		this.title = title;
		initComponents();
	}

	/**
	 * Subclasses using the no-arg constructor must set their fields and title before calling this,
	 * because createBody reads them.
	 */
	protected void initComponents()
	{
		setLayout(new MigLayout("insets dialog, gapy 6", "", "[]0[]"));

		add(createBody(), "grow, push, wrap");

		add(createOKCancelButtons(),
			"alignx right, aligny bottom, " +
			"spanx, pushx, growx, pushy 1, gaptop 10");

		update();
	}

	protected abstract JComponent createBody();



	@Override
	public void performOKAction()
	{
		cancelled = false;
		super.performOKAction();
	}

	@Override
	public void performCancelAction()
	{
		cancelled = true;
		super.performCancelAction();
	}

	@Override
	public void configureDialog(JDialog dialog)
	{
		dialog.setContentPane(this);
		dialog.pack();
		SubxDialog.centerToOwner(dialog);
		update();
	}

	protected boolean run(Component parent)
	{
		cancelled = true;
		dialog = SubxDialog.createDialog(parent, title, true);
		configureDialog(dialog);
		dialog.setVisible(true);
		// The dialog is modal, so setVisible blocks and cancelled holds the user's choice by this
		// point.
		return !cancelled;
	}
}
