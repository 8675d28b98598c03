/*
 * Wizard pane that asks whether data goes into a new matrix, named in a text field, or into an
 * existing matrix picked from a combo box. Both radio actions write the isExisting flag, and that
 * flag also enables either the text field or the combo. The choice itself is stored on the sink
 * through setTarget and setNewMatrixName. Existing-matrix options are built lazily and cached
 * until willTransitionTo clears them. canAdvance needs a target only in existing mode, and the
 * next pane is always the column configuration pane.
 */
package com.sytalin.datalink.ui.internal.sink.datatable;

import com.sytalin.datalink.core.iapi.source.matrix.MatrixDataSource;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DT1_GeneralOptions extends DataTableWizletPane
{
	DT2_ColumnConfigurationPane multiCategoriesPane;
	
	boolean isExisting;
	
	public DT1_GeneralOptions()
	{
		multiCategoriesPane = new DT2_ColumnConfigurationPane();
		// The new-matrix radio starts selected; willTransitionTo recomputes this flag from the
		// sink target on forward moves.
		isExisting = false;
	}

	/**
	 * Create the contents of this wizlet pane.
	 * 
	 * @return the widget panel of this wizlet pane.
	 */
	@Override
	protected WidgetPanel createContents()
	{
		WidgetPanel panel = new WidgetPanel();
		panel.setLayout(new MigLayout("insets 0, gapy 6"));
		
		String helpMessage = Messages.getString("DT1_GeneralOptions_Instructions");
		panel.add(getHelpArea(helpMessage), "growx, pushx, wrap");
		
		JPanel targetRadioPanel = new JPanel(new MigLayout("insets 0, gapy 6"));
		
		RadioButton radioNew = new RadioButton((AbstractInspectorAction)wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DT1_GeneralOptions_NewMatrixRadio"))
		{
			@Override
			public Boolean getValue()
			{
				// Both radio actions read the same flag, so exactly one of them shows as selected.
				return isExisting == false;
			}
			
			@Override
			public void setValue(Boolean i_value)
			{
				// Clearing the target makes canAdvance and willTransitionTo treat this as
				// new-matrix mode, while the typed name stays on the sink.
				isExisting = false;
				getSink().setTarget(null);
			}
			
		}));
		targetRadioPanel.add(radioNew, "width 100::, aligny center, growx 0");
		
		TextField<String> textField = new TextField((AbstractInspectorAction)wire(new AbstractSimpleInspectorAction<String>() {
			
			@Override
			public boolean getIsEnabled()
			{
				// The name field is editable only in new-matrix mode.
				return isExisting == false;
			}
			
			@Override
			public String getValue()
			{
				return getSink().getNewMatrixName();
			}
			
			@Override
			public void setValue(String i_value)
			{
				getSink().setNewMatrixName(i_value);
			} 
		}));
		
		targetRadioPanel.add(textField, "alignx left, width 120,growx,wrap");
		
		RadioButton radioExisting = new RadioButton((AbstractInspectorAction)wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DT1_GeneralOptions_ExistingMatrixRadio"))
		{
			@Override
			public Boolean getValue()
			{
				return isExisting;
			}
			
			@Override
			public void setValue(Boolean i_value)
			{
				isExisting = true;
				
				// when we switch to existing, then automatically set the target to be the first choice
				// in the list (if no selection).
				if(getSink().getTarget() == null && getTargetMatrixOptions().size() > 0)
				{
					// With options [A, B] and no target, A becomes the target; with no options the
					// target stays null and canAdvance returns false.
					getSink().setTarget(getTargetMatrixOptions().get(0));
				}
			}
		}));
		targetRadioPanel.add(radioExisting, "width 100::, aligny center, growx 0");
		
		AbstractSimpleInspectorAction<QMatrix> setTargetMatrixAction = new AbstractSimpleInspectorAction<QMatrix>()
		{
			@Override
			public QMatrix getValue()
			{
				return getSink().getTarget();
			}
			
			@Override
			public boolean getIsEnabled()
			{
				// The combo is enabled only in existing-matrix mode, the opposite of the name
				// field.
				return isExisting;
			}
			
			@Override
			public void setValue(QMatrix i_value)
			{
				getSink().setTarget(i_value);
			}
			
			@Override
			public Collection< ? extends QMatrix> getOptions()
			{
				return getTargetMatrixOptions();
			}
		};
		ComboBox<QMatrix> existingMatrixTargetCombo = new ComboBox<QMatrix>((AbstractInspectorAction)wire(setTargetMatrixAction), true, true)
		{
			@Override
			public Dimension getPreferredSize()
			{
				final Dimension size = super.getPreferredSize();
				
				// Enforces a minimum width of 100 and leaves the height as is: a reported width of
				// 60 becomes 100, while 140 stays 140.
				size.width = Math.max(size.width, 100);
				
				return size;
			}
			
			@Override
			protected String getValueString(QMatrix i_value)
			{
				// A null entry shows as a null string instead of throwing on getName.
				return i_value != null ? i_value.getName() : null;
			}
		};
		
		targetRadioPanel.add(existingMatrixTargetCombo, "alignx left, aligny center, width 40::, growx, wrap");
		
		panel.add(targetRadioPanel, "growx, pushx, wrap");		
		return panel;
	}
	
	/**
	 * Cached option list; null means it has not been built yet, or was cleared by
	 * willTransitionTo.
	 */
	private transient List<QMatrix> targetMatrixOptions = null;
	
	/**
	 * Return all the target matrix options. This excludes the source matrix and any matrix that
	 * contains categories shared with the excluded matrix.
	 * 
	 * @return all the options.
	 */
	private List<QMatrix> getTargetMatrixOptions()
	{
		if(targetMatrixOptions == null)
		{
			// Stays null when there is no wizard context or the source is not a MatrixDataSource;
			// then every matrix is offered, since hasSharedCategories returns false for a null
			// forbidden table.
			QInternalMatrix forbiddenTable = null; 
	
			if(getWizardContext() != null)
			{
				ITwoDimensionalDataSource dataSource = getWizardContext().getSource();
				if(dataSource instanceof MatrixDataSource)
				{
					forbiddenTable = ((MatrixDataSource)dataSource).getTable();
				}
			}
			
			targetMatrixOptions = new ArrayList<QMatrix>();
			
			// skip the source table and any table sharing a category with it
			for(Iterator<? extends QInternalMatrix> iter = getSink().getModel().getMatrices(false).iterator(); iter.hasNext();)
			{
				final QInternalMatrix table = iter.next();
				
				// The source matrix is excluded by reference identity, and any matrix sharing a
				// category with it is dropped as well.
				if(table != forbiddenTable && !hasSharedCategories(table, forbiddenTable))
				{
					targetMatrixOptions.add(table);
				}
			}
		}
		
		return targetMatrixOptions;
	}

    /**
     * Return whether the two given tables have any shared categories.
     * 
     * @param table the table to compare.
     * 
     * @param forbidden the table to compare to.
     * 
     * @return <code>true</code> if the two have any shared categories, <code>false</code> if the two do not share any categories.
     */
	private boolean hasSharedCategories(QInternalMatrix table, QInternalMatrix forbidden)
	{
		// A null forbidden table means nothing is shared, so every table passes.
		if(forbidden != null)
		{
			final List<? extends QInternalCategory> forbiddenCategories = forbidden.getCategories();
			
			for(QInternalCategory category : table.getCategories())
			{
				// Returns at the first match: categories [X, Y] against forbidden [Y, Z] give true
				// at Y.
				if(forbiddenCategories.contains(category))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * @see com.dornelix.general.ui.api.wizard.WizardPane#getNextPane()
	 */
	@Override
	public WizardPane getNextPane()
	{
		return multiCategoriesPane;
	}
	
	@Override
	public void willTransitionTo(boolean next)
	{
		// Dropping the cache makes the next getTargetMatrixOptions call rebuild the list from the
		// current model and source.
		targetMatrixOptions = null;
		
		if(next)
		{
			// Only on forward moves, a target already set on the sink switches the pane to
			// existing mode, so the radios match the sink.
			isExisting  = getSink().getTarget() != null;
		}
		super.willTransitionTo(next);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canGoBack()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardPane[] getAllNextPanes()
	{
		return new WizardPane[]{multiCategoriesPane};
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canAdvance()
	{	
		// New-matrix mode passes without a target; existing mode with a null target returns false
		// even when super allows advancing.
		if(super.canAdvance() && (isExisting == false || getSink().getTarget() != null)) 
		{
			return true;
		}
		
		return false;
	}
}
