/*
 * Shows or hides one kind of data label on a chart, with the kind chosen at setup by the
 * "labelType" configuration entry. setup maps that entry through a static table to a Boolean
 * property and records the property's target class. getValue, setValue and isEnabled then look
 * that target up in the action context and read, write or test the property through the overridden
 * get, set and canSet helpers. For expression labels, setting the flag while no expression exists
 * yet first opens a dialog to define one, and any dialog result other than OK leaves everything
 * unchanged.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.charttypes.IHasBubbleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasDataLabels;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasXYValueLabels;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.widgets.FormattedExpressionPanel;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.property.PropertyException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.util.Map;

public class ChartShowHideDataLabelsAction extends AbstractContextInspectorAction<Boolean> {
	
	private static final String sLabelTypeKey = "labelType";

	private static final String sName = "name";
	private static final String sValue = "value";
	private static final String sXValue = "xValue";
	private static final String sYValue = "yValue";
	private static final String sBubbleSizeValue = "size";
	private static final String sPercent = "percent";
	private static final String sExpression = "expression";
		
	/**
	 * Maps each accepted labelType value, such as "xValue" or "percent", to the Boolean property
	 * that controls that label; a key missing from this table makes setup fail.
	 */
	private static final Map<String, XProperty<? extends IHasDataLabels, Boolean>> typeProperties =
		CollectionUtilities.createHashMap();

	static {
		typeProperties.put( sName, IHasNameLabels.nameLabel );
		typeProperties.put( sValue, IHasSingleValueLabels.valueLabel );
		typeProperties.put( sXValue, IHasXYValueLabels.showXValueLabel );
		typeProperties.put( sYValue, IHasXYValueLabels.showYValueLabel );
		typeProperties.put( sBubbleSizeValue, IHasBubbleValueLabels.showSizeValueLabel );
		typeProperties.put( sPercent, IHasPercentLabels.percentLabel );
		typeProperties.put( sExpression, IHasExpressionLabels.expressionLabel );
	}
	/**
	 * Both fields are fixed by setup: targetClass is the interface the property applies to, and it
	 * decides which object the context must supply.
	 */
	private XProperty<? extends IHasDataLabels, Boolean> labelProperty;
	private Class<? extends IHasDataLabels> targetClass;

    /**
     * {@inheritDoc}
     */
    public Boolean getValue( IActionContext actionContext ) {
    	// This lookup only decides between returning null and reading the value; the read itself
    	// goes through get, which resolves the target again.
    	IHasDataLabels target = actionContext.getInterface( targetClass );
    	if( target != null )
    		return (Boolean)get( labelProperty, actionContext );
    	return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setValue( IActionContext actionContext, Boolean selected ) {
    	IHasDataLabels target = actionContext.getInterface( targetClass );
    	if( target != null ) {
    		// Expression labels get an extra step: when no expression is set yet, the user has to
    		// define one before the flag is written.
    		if( targetClass.equals(IHasExpressionLabels.class)) {
    			IHasExpressionLabels hasEx = (IHasExpressionLabels) target;
    			QModelDocumentFrame mainFrame = QActionUtils.cInstance.getModelFrame( actionContext );
    			QFormattedExpression expr = hasEx.getDataLabelExpression();
    			if( expr == null ) {
	    			// Create a new Dialog..
	        		QInternalMatrix matrix = null;
	        		// The matrix given to the expression panel comes from the projection of the
	        		// chart grid view or canvas object that owns the chart definition; for any
	        		// other owner it stays null.
	        		IHasChart chartOwner = actionContext.getInterface(QInternalChartDefinition.class).getOwner();
	        		if( chartOwner instanceof QInternalChartGridView )
	        			matrix = ((QInternalChartGridView)chartOwner).getProjection().getMatrix();
	        		else if( chartOwner instanceof QInternalChartGridCanvasObject )
	        			matrix = ((QInternalChartGridCanvasObject)chartOwner).getProjection().getMatrix();
	        		
	        		SubxDialog dlg = SubxDialog.createDialog( mainFrame.getFrame(), 
	        				com.sytalin.ui.iapi.property.Messages.getString( "FormattedExpressionPropertyEditor_DialogTitle" ),
	        				true );
	        		FormattedExpressionPanel fePanel = new FormattedExpressionPanel( mainFrame, dlg, expr,
	        				(QMatrix)matrix, ":" );
	        		dlg.setContentPane( fePanel );
	        		dlg.pack();
	        		dlg.centerToOwner();
	        		dlg.setMinimumSize(dlg.getSize());
	        		
	        		dlg.setVisible(true);
	        		// The dialog state is read after setVisible returns; any result other than OK
	        		// returns without setting either the expression or the label flag.
	        		DialogState dlgState = dlg.getDialogState();
	        		if( dlgState.result != ReturnState.State.OK )
	        			return;
	        		((IHasExpressionLabels)target).setDataLabelExpression( (QFormattedExpression)dlgState.value );
    			}
    		}
    		set( labelProperty, getTarget( labelProperty, actionContext ), selected );
    	}
    }
	
	public void setup(XAction action, Map<String, Object> config) throws ConfigurationException {
    	// An absent or unknown labelType yields null from the table and is rejected here, before
    	// the superclass setup runs.
    	labelProperty = typeProperties.get( (String)config.get( sLabelTypeKey ) );
    	if( labelProperty == null )
    		throw new ConfigurationException( "Missing or invalid label type specified for show/hide action." );
    	targetClass = labelProperty.getTargetClass();
    	super.setup(action, config);
	}

    /**
     * {@inheritDoc}
     */
    public boolean isEnabled( IActionContext actionContext ) {
        QChartSelection selection = actionContext.getInterface( QChartSelection.class );
        IHasDataLabels target = actionContext.getInterface( targetClass );
        if( selection == null || target == null )
        	return false;
        QChartSelection.SelectionType type = selection
                .getType();
        // Allowed only for empty, label or series selections, and then only if the property can be
        // set on the current target; a selection of any other type disables the action even when
        // the target exists.
        if( type == QChartSelection.SelectionType.cEmptySelection ||
        	type == QChartSelection.SelectionType.cLabelSelection ||
        	type == QChartSelection.SelectionType.cSeriesSelection ) 
        {
	        if( canSet( labelProperty, actionContext ) ) { 
	        	return true;
	        }
	    }
        return false;
    }
    
    /**
     * Resolves the property's own target class through the context, so every helper below works on
     * whatever object the context currently adapts to.
     */
    protected <T extends IPropertyObject> T getTarget( XProperty<T, ?> property, IAdaptable actionContext ) {
    	return actionContext.getInterface( property.getTargetClass() );
	}

    /**
     * {@inheritDoc}
     */
    protected <T extends IPropertyObject> Object get( XProperty<T, ?> property, IAdaptable actionContext ) {
        try {
        	T target = getTarget( property, actionContext );
            return target == null ? null : property.get( target );
        } catch( MultipleValueException e ) {
            // When the targets hold different values for the property, the first of them is
            // reported instead of failing.
            return e.getFirstValue();
        }
    }

    /**
     * {@inheritDoc}
     */
    protected <T extends IPropertyObject, V> void set( XProperty<T, V> property, Object target, Object value )
            throws PropertyException {
        // A null target is ignored; otherwise the target and the value are both cast to the
        // property's types before the write.
        if( target != null )
            property.set( property.getTargetClass().cast( target ), property.cast( value ) );
    }

    /**
     * {@inheritDoc}
     */
    protected <T extends IPropertyObject> boolean canSet( XProperty<T, ?> property, IAdaptable actionContext ) {
        return property.canSet( getTarget( property, actionContext ) );
    }

}
