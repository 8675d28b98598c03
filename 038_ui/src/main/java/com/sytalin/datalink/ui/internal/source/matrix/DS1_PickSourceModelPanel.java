package com.sytalin.datalink.ui.internal.source.matrix;

import com.sytalin.datalink.core.iapi.source.matrix.MatrixDataSource;
import com.dornelix.general.data.ui.iapi.URLImportPane;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * First wizard step: choose the current model or a model file or address; the next step picks the
 * matrix.
 */
public class DS1_PickSourceModelPanel extends URLImportPane  {
	
	/**
	 *  <code>useCurrentModel</code> indicates which model the user has chosen to get data from.
	 *  If <code>useCurrentModel</code> is true then the current model will be used.  If 
	 *  it is false, the model at the chosen file or web address will be used 
	 */
    
	boolean useCurrentModel=true;
    
    public DS1_PickSourceModelPanel() {
    	// File names ending in .model or .xmodel, in any case, are offered.
    	super(Pattern.compile("^(.*\\.model)|(.*\\.xmodel)$", Pattern.CASE_INSENSITIVE),Messages.getString("DS1_PickSourceModelPanel_ModelFile"),  //$NON-NLS-1$ //$NON-NLS-2$
    			new DS2_PickSourceMatrixPanel());
    }
    
    @Override
	protected JComponent createImportPane(String helpMessage, Pattern fileNamePattern, String fileTypeDescription) {
    	// Each rebuild of the pane starts with the current model chosen.
    	useCurrentModel=true;
		JPanel pane = new JPanel();
		pane.setLayout(new MigLayout("insets 0, gapy 6")); //$NON-NLS-1$
		
		JLabel locationLbl = new JLabel(Messages.getString("DS1_PickSourceModelPanel_ModelLocation")); //$NON-NLS-1$
		pane.add(locationLbl, "pushx, wrap"); //$NON-NLS-1$
		
		// add the current model option to the model panel
    	
    	AbstractSimpleInspectorAction<Boolean> myAction = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DS1_PickSourceModelPanel_UserCurrentRadioLabel")) { //$NON-NLS-1$
    		@Override
    		public Boolean getValue() {
    			return DS1_PickSourceModelPanel.this.useCurrentModel;
    		}
    		@Override
    		public void setValue(Boolean value) {
    			DS1_PickSourceModelPanel.this.useCurrentModel=true;
    			// Clearing the URL keeps the choice consistent with willTransitionTo, which reads
    			// "no URL and a model" as the current model.
    			if (value) {
    				DS1_PickSourceModelPanel.this.getSource().setURL(null);
    			}
    		}
    	};
		RadioButton button = new RadioButton(myAction);
		pane.add(button,"wrap"); //$NON-NLS-1$
		
		AbstractSimpleInspectorAction<Boolean> otherAction = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("DS1_PickSourceModelPanel_UseOtherRadioLabel")) { //$NON-NLS-1$
    		@Override
    		public Boolean getValue() {
    			return !DS1_PickSourceModelPanel.this.useCurrentModel;
    		}
    		@Override
    		public void setValue(Boolean value) {
    			DS1_PickSourceModelPanel.this.useCurrentModel=false;
    		}
    	};
		
		button = new RadioButton(otherAction);
		pane.add(button,"gapy 10, wrap"); //$NON-NLS-1$
		
		// Kept so willTransitionTo can show the URL chooser alone.
		urlComp = super.createImportPane(Messages.getString("DS1_PickSourceModelPanel_ChooseLabel"), fileNamePattern, fileTypeDescription); //$NON-NLS-1$
		pane.add(urlComp, "gapx 20,pushx,pushy,growx,growy,wrap"); //$NON-NLS-1$
		return pane;
	}
    
    JComponent urlComp;
    
    private boolean cHasCheckedModel=false;
    
    @Override
    public void willTransitionTo(boolean next) {
    	// in case we were pushed here, check the model correctly
    	useCurrentModel = getSource()==null || (getSource().getURL()==null && getSource().getModel()!=null);
    	// On the first forward entry only, a source without a model drops the radio buttons and
    	// shows just the URL chooser, since there is no current model to use.
    	if (next && !cHasCheckedModel) {
    		cHasCheckedModel=true;
    		if (getSource()!=null && getSource().getModel()==null) {
    			removeAll();
    			 add(urlComp);
    		}
    	}
    	super.willTransitionTo(next);
    }

    /** A method that makes sure we use the local matrices if that is what we're supposed to do.
      */
    @Override
    public void transition(boolean up, XWizard.Transition transition) {
    	 // The choice is written to the source before the base transition runs.
    	 getSource().setUseLocalModel(useCurrentModel);
    	super.transition(up, transition);
    }
    
    /** If we're using the current model we don't enable the URL field or the file button */
    protected boolean canSetFile() {
        return !useCurrentModel;
    }
    protected boolean canSetURL() {
        return !useCurrentModel;
    }
    
    @Override
    public MatrixDataSource getSource() {
    	return (MatrixDataSource) super.getSource();
    }
    
	protected void testURL(IAsyncCallback<Boolean> callback) {
		// Runs in the background and can be canceled; with the current model it passes at once,
		// otherwise only if the loaded model is not the current one. Errors go to
		// callback.exception.
		AsyncUtilities.run(this, 
				Messages.getString("DS1_PickSourceModelPanel_CheckingURL"), 
                IAsyncTask.create(()->useCurrentModel || getSource().getSourceModel().getModel()!=getSource().getModel(), callback::success)
                          .handle(callback::exception).cancelable()
				);
	}
    
	/**
	 * Advance when using the current model, or when the URL is acceptable.
	 */
	@Override
	public boolean canAdvance() {
		// The current model needs no URL check.
		return useCurrentModel || super.canAdvance();
	}
}
