/*
 * Builds a preferences page with two integer fields and a check box tied to the data navigation
 * preferences, and passes the dialog's commit, cancel and reset on to that preferences object.
 * getPane makes a new panel and fetches the preferences each time it is called, and each control
 * reads and writes its setting through an inspector action given to pane.wire. cancel and commit
 * do nothing until getPane has run, because both fields start out null. reset rolls back pending
 * edits and then calls update on the panel so the controls can show the restored values.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.XDataNavPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DataNavPreferencesPane extends AbstractPreferencesPane
{
	/**
	 * Set by getPane and null before that, which is why cancel and commit check it.
	 */
	private XDataNavPreferences preferences;
	/**
	 * Kept so reset can refresh the controls; reset treats a non-null panel as proof that getPane
	 * has also set preferences.
	 */
	private UpdatablePanel pane;

	@Override
	public void cancel()
	{
		if (preferences != null)
			preferences.rollBack();
	}

	@Override
	public void commit()
	{
		if (preferences != null)
			preferences.commit();
	}

	@Override
	@SuppressWarnings("unchecked")       
	public JComponent getPane()
	{
		pane = new UpdatablePanel();

		// Fetched here rather than in a constructor, so the anonymous actions below read the
		// preferences object stored by the latest getPane call.
		preferences = XDataNavPreferences.cFactory.getPreferences();
		pane.setLayout(new MigLayout());

		JLabel label = new JLabel(Messages.getString("DataNavPreferencesPane_EnumeratedValuesLabel")); //$NON-NLS-1$
		pane.add(label);

		// The getValue and setValue pair below ties this field to the enumerated values limit; the
		// cast narrows what pane.wire returns to the action type the field takes.
		IntegerTextField full = new IntegerTextField(100000000, (AbstractInspectorAction<Integer>) pane.wire(new AbstractSimpleInspectorAction<Integer>()
		{
            @Override                       
			public Integer getValue()
			{
				return preferences.getEnumeratedValuesLimit();
			}

			@Override               
			public void setValue(Integer val)
			{
				// A null value is skipped, so the stored limit keeps its previous value.
				if (val != null)
					preferences.setEnumeratedValuesLimit(val);
			}
		}), 0, true);
		// The label and the field get the same tooltip, so hovering over either one shows it.
		String text = Messages.getString("DataNavPreferencesPane_EnumeratedValuesTooltip"); //$NON-NLS-1$
		full.setToolTipText(text);
		label.setToolTipText(text);
		// "w 80::" gives the field a minimum width of 80 and growx lets it stretch; wrap ends the
		// row so the next label starts a new line.
		pane.add(full, "w 80::,growx, wrap"); //$NON-NLS-1$
		// The label and full variables are reused for the second row, which follows the same
		// pattern for the unique items limit.
		label = new JLabel(Messages.getString("DataNavPreferencesPane_UniqueValuesLabel")); //$NON-NLS-1$
		pane.add(label);

		full = new IntegerTextField(100000000, (AbstractInspectorAction<Integer>) pane.wire(new AbstractSimpleInspectorAction<Integer>()
		{
            @Override               
			public Integer getValue()
			{
				return preferences.getUniqueItemsLimit();
			}

			@Override               
			public void setValue(Integer val)
			{
				if (val != null)
					preferences.setUniqueItemsLimit(val);
			}
		}), 0, true);
		text = Messages.getString("DataNavPreferencesPane_UniqueValuesTooltip"); //$NON-NLS-1$
		full.setToolTipText(text);
		label.setToolTipText(text);
		pane.add(full, "w 80::,growx, wrap"); //$NON-NLS-1$

        // The check box is built from this action, whose constructor receives the label text; a
        // null value from setValue leaves the preference unchanged.
        AbstractSimpleInspectorAction<Boolean> boolvalue = pane.wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DataNavPreferencesPane_LikeQualifierPrefLabel"))//$NON-NLS-1$
                                                                     {
                                                                        @Override                                                              
                                                                            public Boolean getValue()
                                                                             {
                                                                                return preferences.isUseInferredLikeQualifierSyntax();
                                                                             }
                       
                                                                        @Override                                                              
                                                                            public void setValue(Boolean val)
                                                                             {
                                                                                if (val != null)
                                                                                {
                                                                                    preferences.setUseInferredLikeQualifierSyntax(val);
                                                                                }
                                                                             }
                                                                     });       

        CheckBox checkBox = new CheckBox(boolvalue);
        checkBox.setToolTipText(Messages.getString("DataNavPreferencesPane_LikeQualifierPrefTooltip")); //$NON-NLS-1$
        // spanx 2 makes the check box cover both the label column and the field column, since it
        // has no separate label.
        pane.add(checkBox, "spanx 2, wrap"); //$NON-NLS-1$
		// Called only after every control has been wired and added.
		pane.update();
		return pane;
	}

	@Override
	public void reset()
	{
		// pane is only non-null after getPane has run, and getPane also sets preferences, so the
		// rollback below always has an object to act on.
		if (pane != null)
		{
			preferences.rollBack();
			// Refreshes the controls after the rollback so they match the restored values.
			pane.update();
		}
	}
}
