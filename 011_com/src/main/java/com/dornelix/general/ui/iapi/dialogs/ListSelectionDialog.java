/*
 * Builds a modal OK/Cancel dialog whose body is an optional label above a check list. The list is
 * driven by a SimpleWidgetAction named "SelectObjects", and the three methods named after that
 * action give it its options (the choices list), its current value (selection) and the callback
 * that stores a new selection. run(parent, choices, existingChoices) swaps in both lists before
 * showing the dialog. When empty selections are disallowed, OK stays disabled until something is
 * checked.
 */
package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.iapi.SimpleFormat;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.IMultipleWidget;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ListSelectionDialog<T>
	extends OKCancelDialog
{
	String label;
	/**
	 * Replaced wholesale by run(); actionGetOptionsSelectObjects hands this list to the check
	 * list.
	 */
	private Collection<T> choices = CollectionUtilities.createArrayList();
	/**
	 * Starts as the caller's existingChoices and is replaced by each widget change, never edited
	 * in place.
	 */
	private Collection<T> selection = CollectionUtilities.createArrayList();
	SimpleFormat<T> format;
	
	protected boolean allowEmpty = true;

	public ListSelectionDialog(String title, String label, SimpleFormat<T> format,
			boolean allowEmptySelection)
	{
		this.title = title;
		this.label = label;
		this.allowEmpty = allowEmptySelection;
		this.format = format;
		initComponents();
	}

	@Override
	public boolean canPerformOKAction()
	{
		// With allowEmpty false, both a null and an empty selection keep OK disabled.
		if(!allowEmpty)
		{
			if(selection == null || selection.isEmpty())
			{
				return false;
			}
		}

		return true;
	}

	protected JComponent createBody()
	{
		JPanel p = new JPanel();
		p.setLayout(new MigLayout("insets 0, gapy 6"));

		SimpleWidgetAction<Collection<T>> action = new SimpleWidgetAction<Collection<T>>("SelectObjects", this);
		addUpdatable(action);

		if(label != null)
		{
			p.add(new Label(label), "wrap");
		}

		p.add(new CheckList<T>(action, true, false){
			@Override
			protected String getValueString(T value)
			{
				// Without a format, items are labelled by toString().
				if (format != null) {
					return format.format(value);
				}
				return value.toString();
			}},
			  "width :150:, grow, push");

		return p;
	}

	@Override
	public void configureDialog(JDialog dialog)
	{
		super.configureDialog(dialog);

		// The packed size becomes the minimum, so the dialog can grow but not shrink below its
		// initial layout.
		dialog.setMinimumSize(dialog.getSize());
	}

	public void actionUpdateSelectObjects(SimpleWidgetAction<Collection<T>> action)
	{
		action.setEnabled(true);
		action.setCurrentValue(selection);
	}

	public void actionDoSelectObjects(IMultipleWidget<T> widget)
	{
		selection = widget.getValues();
	}

	public Collection<? extends Collection<T>> actionGetOptionsSelectObjects()
	{
		return CollectionUtilities.singletonList(choices);
	}

	public List<T> run(Component parent, List<T> choices, List<T> existingChoices)
	{
		// The lists are stored before run(parent), whose configureDialog call to update()
		// refreshes the body with them.
		this.choices = choices;
		selection = existingChoices;

		if (run(parent))
		{
			// Returns a fresh copy on OK, so later edits to the result don't touch the dialog's
			// state. Cancel or a closed dialog yields null.
			return new ArrayList<T>(selection);
		}

		return null;
	}


	public static void main(String [] args)
	{
		// Demo run: seven choices, B and D preselected, empty selection disallowed. It prints the
		// chosen list or "Result is null." and then exits the JVM.
		ListSelectionDialog<String> dialog = new ListSelectionDialog<String>("Test", "Select as many as you want:", null, false);
		List<String> choices = Arrays.asList(new String [] {"A", "B", "C", "D", "E", "F", "G"});
		List<String> selected = Arrays.asList(new String [] {"B", "D"});
		List<String> newSelected = dialog.run(null, choices, selected);

		if (newSelected == null)
		{
			System.out.println("Result is null.");
		}
		else
		{
			System.out.println("Result is " + newSelected);
		}

		System.exit(0);
	}
}
