/*
 * Registers a display label, a group name and a position number for each canvas widget property
 * with the shared XPropertyLabelRegistry.cInstance when the plugin starts, and removes them when
 * it stops. start first resolves every group name once through Messages, then makes one register
 * call per property key, passing the key, its resolved label, its group, the flag true and an
 * integer that orders entries within the group. stop makes one unregister call for each of the
 * same 51 keys. The two methods must be edited together, because a key added to start without a
 * matching line in stop is never unregistered by stop.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.canvas.core.api.QMatrixCanvasObjectProperties;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QCellWidget;
import com.sytalin.canvas.core.iapi.QHasCheckBox;
import com.sytalin.canvas.core.iapi.QHasToggleState;
import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.sytalin.canvas.core.iapi.gadgets.IHasSubRanges;
import com.sytalin.canvas.core.iapi.gadgets.QDial;
import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.dornelix.canvas.core.api.IHasTitleBar;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.property.IHasBounds;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

/**
 * Subclass of IPlugin.Adapter that overrides getId, start and stop and declares no fields, so the
 * only state it touches is held by the registry singleton.
 */
public class Plugin extends IPlugin.Adapter {
    
    /**
     * Returns a fixed identifier, so every instance of this plugin reports the same id through
     * IPlugin.
     */
    @Override
    public String getId() {
        return "com.sytalin.canvas.ui";
    }

    /**
     * Each group name is resolved once into a local and reused by every registration in that
     * group, so entries of one group all pass the same string. If a lookup or register call
     * throws, the exception leaves start through its throws clause and none of the later
     * registrations run.
     */
    @Override
    public void start() throws Exception {

        // 
        // set up group names 
        // 
        
        String matrixView = Messages.getString( "Plugin_MatrixView_grouping" );
        String slider = Messages.getString( "Plugin_Slider_grouping" );
        String toggleButton = Messages.getString( "Plugin_ToggleButton_grouping" );
        String label = Messages.getString( "Plugin_Label_grouping" );
        String statusLight = Messages.getString( "Plugin_StatusLight_grouping" );
        String binding = Messages.getString( "Plugin_Binding_grouping" );
        String group = Messages.getString( "Plugin_Group_grouping" );
        String cellWidget = Messages.getString( "Plugin_CellWidget_grouping" );
        String subRanges = Messages.getString( "Plugin_SubRanges_grouping" );
        String dial = Messages.getString( "Plugin_Dial_grouping" );
        String thermometer = Messages.getString( "Plugin_Thermometer_grouping" );
        
        //
        // register labels
        //
        
        XPropertyLabelRegistry.cInstance.register( QMatrixCanvasObjectProperties.scrollable, Messages.getString( "Plugin_Scrollable_label" ), matrixView, true, 11  );
        // Slider entries take positions 2 to 8: displayLabels 2, displayTicks 3, orientation 4,
        // inverted 5, the two tick spacings 6 and 7, and snapToTicks 8. Orientation therefore
        // falls between displayTicks and inverted, although it is registered after both.
        XPropertyLabelRegistry.cInstance.register( QSlider.displayLabels, Messages.getString( "Plugin_DisplayLabels_label" ), slider, true, 2  );
        XPropertyLabelRegistry.cInstance.register( QSlider.displayTicks, Messages.getString( "Plugin_DisplayTicks_label" ), slider, true, 3  );
        XPropertyLabelRegistry.cInstance.register( QSlider.inverted, Messages.getString( "Plugin_Invert_label" ), slider, true, 5  );
        XPropertyLabelRegistry.cInstance.register( QSlider.majorTickSpacing, Messages.getString( "Plugin_MajorTickSpacing_label" ), slider, true, 6  );
        XPropertyLabelRegistry.cInstance.register( QSlider.minorTickSpacing, Messages.getString( "Plugin_MinorTickSpacing_label" ), slider, true, 7  );
        XPropertyLabelRegistry.cInstance.register( QSlider.orientation, Messages.getString( "Plugin_Orientation_label" ), slider, true, 4  );
        XPropertyLabelRegistry.cInstance.register( QSlider.snapToTicks, Messages.getString( "Plugin_SnapToTicks_label" ), slider, true, 8  );
        
        // cTypeProperty at 0 leads the toggle group, and onValue and offValue both sit at 1000.
        // How those two equal positions are ordered against each other is left to the registry.
        XPropertyLabelRegistry.cInstance.register( QHasToggleState.onValue, Messages.getString( "Plugin_OnValue_label" ), toggleButton, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( QHasToggleState.offValue, Messages.getString( "Plugin_OffValue_label" ), toggleButton, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( QToggleSwitch.cTypeProperty, Messages.getString( "Plugin_SwitchType_label" ), toggleButton, true, 0  );
        
        // All three label properties share the label group and position 1000.
        // IHasLabel.cLabelProperty and QHasCheckBox.label resolve the same message key, so both
        // show the same text.
        XPropertyLabelRegistry.cInstance.register( IHasLabel.Positioned.cLabelPositionProperty, Messages.getString( "Plugin_LabelPosition_label" ), label, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( IHasLabel.cLabelProperty, Messages.getString( "Plugin_Label2_label" ), label, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( QHasCheckBox.label, Messages.getString( "Plugin_Label2_label" ), label, true, 1000  );
        
        // Status light entries take 1 to 3 for comparison, on value and on color, and offColor and
        // borderColor follow at 1000. Its onValue resolves the same label key as
        // QHasToggleState.onValue but is placed in the statusLight group.
        XPropertyLabelRegistry.cInstance.register( QStatusLight.valueComparison, Messages.getString( "Plugin_ValueComparison_label" ), statusLight, true, 1  );
        XPropertyLabelRegistry.cInstance.register( QStatusLight.onValue, Messages.getString( "Plugin_OnValue_label" ), statusLight, true, 2  );
        XPropertyLabelRegistry.cInstance.register( QStatusLight.onColor, Messages.getString( "Plugin_OnColor_label" ), statusLight, true, 3  );
        XPropertyLabelRegistry.cInstance.register( QStatusLight.offColor, Messages.getString( "Plugin_OffColor_label" ), statusLight, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( QStatusLight.borderColor, Messages.getString( "Plugin_BorderColor_label" ), statusLight, true, 1000  );
        
        // The binding source and the slicing property both go in the binding group at position
        // 1000.
        XPropertyLabelRegistry.cInstance.register( IHasBindingSource.source, Messages.getString( "Plugin_Target_label" ), binding, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( QCanvasWidget.slicing, Messages.getString( "Plugin_Slice_label" ), binding, true, 1000  );        
        // matrixName joins the matrixView group that scrollable entered at the top of start. With
        // 1 against scrollable's 11, the name precedes the scrollable flag even though it is
        // registered later.
        XPropertyLabelRegistry.cInstance.register( QMatrixCanvasObjectProperties.matrixName, Messages.getString( "Plugin_MatrixName_label" ), matrixView, true, 1  );    
        // sourceTitle is the only property placed in the group grouping.
        XPropertyLabelRegistry.cInstance.register( IHasTitleBar.sourceTitle, Messages.getString( "Plugin_TitleExpression_label" ), group, true, 1000  );
        // The cell widget label width and height are filed under the label group rather than
        // cellWidget, so they sit at 1000 beside the other label properties.
        XPropertyLabelRegistry.cInstance.register( QCellWidget.labelWidth, Messages.getString( "Plugin_CellWidgetLabelWidth_label" ), label, true, 1000  );
        XPropertyLabelRegistry.cInstance.register( QCellWidget.labelHeight, Messages.getString( "Plugin_CellWidgetLabelHeight_label" ), label, true, 1000  );
        // displayOnly at 1010 and showOutline at 1020 are the only two cellWidget entries, and
        // they are numbered above the 1000 used elsewhere.
        XPropertyLabelRegistry.cInstance.register( QCellWidget.displayOnly, Messages.getString( "Plugin_CellWidgetDisplayOnly_label" ), cellWidget, true, 1010 );
        XPropertyLabelRegistry.cInstance.register( QCellWidget.showOutline, Messages.getString( "Plugin_CellWidgetOutline_label" ), cellWidget, true, 1020 );
        
        // The sub-range keys are registered out of order but numbered so that each range forms a
        // block of four: use flag, minimum, maximum, color. Normal takes 1 to 4, warning 5 to 8
        // and critical 9 to 12. Changing one number can split a block; giving criticalRangeColor
        // 3, for example, would place it inside the normal block.
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.criticalRangeMinimum, Messages.getString( "Plugin_CriticalRangeMinimum_label" ), subRanges, true, 10 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.useCriticalRange, Messages.getString( "Plugin_UseCriticalRange_label" ), subRanges, true, 9 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.criticalRangeColor, Messages.getString( "Plugin_CriticalRangeColor_label" ), subRanges, true, 12 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.criticalRangeMaximum, Messages.getString( "Plugin_CriticalRangeMaximum_label" ), subRanges, true, 11 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.normalRangeMinimum, Messages.getString( "Plugin_NormalRangeMinimum_label" ), subRanges, true, 2 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.useNormalRange, Messages.getString( "Plugin_UseNormalRange_label" ), subRanges, true, 1 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.normalRangeColor, Messages.getString( "Plugin_NormalRangeColor_label" ), subRanges, true, 4 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.normalRangeMaximum, Messages.getString( "Plugin_NormalRangeMaximum_label" ), subRanges, true, 3 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.warningRangeMinimum, Messages.getString( "Plugin_WarningRangeMinimum_label" ), subRanges, true, 6 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.useWarningRange, Messages.getString( "Plugin_UseWarningRange_label" ), subRanges, true, 5 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.warningRangeColor, Messages.getString( "Plugin_WarningRangeColor_label" ), subRanges, true, 8 );
        XPropertyLabelRegistry.cInstance.register( IHasSubRanges.warningRangeMaximum, Messages.getString( "Plugin_WarningRangeMaximum_label" ), subRanges, true, 7 );
        // The bounds of a slider, dial or thermometer come ahead of the sub-ranges that lie within them.
        XPropertyLabelRegistry.cInstance.register( IHasBounds.minimum, Messages.getString( "Plugin_Minimum_label" ), subRanges, true, -2 );
        // Minimum at -2 and maximum at -1 both sort below useNormalRange at 1. The full group
        // order is minimum, maximum, then the normal, warning and critical blocks.
        XPropertyLabelRegistry.cInstance.register( IHasBounds.maximum, Messages.getString( "Plugin_Maximum_label" ), subRanges, true, -1 );
        
        // Dial entries use 0 to 6 without gaps: type 0, background color 1, frame color 2
        // (registered before background), the three needle entries 3 to 5, and showMinorTicks 6.
        XPropertyLabelRegistry.cInstance.register( QDial.dialType, Messages.getString( "Plugin_DialType_label" ), dial, true, 0 );
        XPropertyLabelRegistry.cInstance.register( QDial.dialFrameColor, Messages.getString( "Plugin_DialFrameColor_label" ), dial, true, 2 );
        XPropertyLabelRegistry.cInstance.register( QDial.dialBackgroundColor, Messages.getString( "Plugin_DialBackgroundColor_label" ), dial, true, 1 );
        XPropertyLabelRegistry.cInstance.register( QDial.needleStyle, Messages.getString( "Plugin_NeedleStyle_label" ), dial, true, 3 );
        XPropertyLabelRegistry.cInstance.register( QDial.needleFillColor, Messages.getString( "Plugin_NeedleFillColor_label" ), dial, true, 4 );
        XPropertyLabelRegistry.cInstance.register( QDial.needleOutlineColor, Messages.getString( "Plugin_NeedleOutlineColor_label" ), dial, true, 5 );
        XPropertyLabelRegistry.cInstance.register( QDial.showMinorTicks, Messages.getString( "Plugin_ShowMinorTicks_label" ), dial, true, 6 );
        
        // Thermometer positions are 0, 1 and 4. The gap after 1 keeps showValueInBulb last among
        // these three.
        XPropertyLabelRegistry.cInstance.register( QThermometer.mercuryColor, Messages.getString( "Plugin_MercuryColor_label" ), thermometer, true, 0 );
        XPropertyLabelRegistry.cInstance.register( QThermometer.useRangeColors, Messages.getString( "Plugin_UseRangeColors_label" ), thermometer, true, 1 );
        XPropertyLabelRegistry.cInstance.register( QThermometer.showValueInBulb, Messages.getString( "Plugin_ShowValueInBulb_label" ), thermometer, true, 4 );
    }

    /**
     * Removes each key registered by start, one call per key, grouped in the same order as start.
     * Only the property keys are passed here; the labels, groups and positions are not repeated.
     */
    @Override
    public void stop() throws Exception {
        
        XPropertyLabelRegistry.cInstance.unregister( QMatrixCanvasObjectProperties.scrollable );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.displayLabels );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.displayTicks );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.inverted );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.majorTickSpacing );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.minorTickSpacing );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.orientation );
        XPropertyLabelRegistry.cInstance.unregister( QSlider.snapToTicks );
        
        XPropertyLabelRegistry.cInstance.unregister( QHasToggleState.onValue );
        XPropertyLabelRegistry.cInstance.unregister( QHasToggleState.offValue );
        XPropertyLabelRegistry.cInstance.unregister( QToggleSwitch.cTypeProperty );
        
        XPropertyLabelRegistry.cInstance.unregister( IHasLabel.Positioned.cLabelPositionProperty );
        XPropertyLabelRegistry.cInstance.unregister( IHasLabel.cLabelProperty );
        XPropertyLabelRegistry.cInstance.unregister( QHasCheckBox.label );
        
        XPropertyLabelRegistry.cInstance.unregister( QStatusLight.valueComparison );
        XPropertyLabelRegistry.cInstance.unregister( QStatusLight.onValue );
        XPropertyLabelRegistry.cInstance.unregister( QStatusLight.onColor );
        XPropertyLabelRegistry.cInstance.unregister( QStatusLight.offColor );
        XPropertyLabelRegistry.cInstance.unregister( QStatusLight.borderColor );
        
        XPropertyLabelRegistry.cInstance.unregister( IHasBindingSource.source );
        XPropertyLabelRegistry.cInstance.unregister( QCanvasWidget.slicing );
        
        // matrixName is unregistered on its own, away from scrollable at the top, which mirrors
        // where the two were registered in start.
        XPropertyLabelRegistry.cInstance.unregister( QMatrixCanvasObjectProperties.matrixName );

        XPropertyLabelRegistry.cInstance.unregister( IHasTitleBar.sourceTitle );
        
        XPropertyLabelRegistry.cInstance.unregister( QCellWidget.labelWidth );
        XPropertyLabelRegistry.cInstance.unregister( QCellWidget.labelHeight );
        XPropertyLabelRegistry.cInstance.unregister( QCellWidget.displayOnly );
        XPropertyLabelRegistry.cInstance.unregister( QCellWidget.showOutline );
        
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.criticalRangeMinimum );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.useCriticalRange );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.criticalRangeColor );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.criticalRangeMaximum );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.normalRangeMinimum );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.useNormalRange );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.normalRangeColor );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.normalRangeMaximum );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.warningRangeMinimum );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.useWarningRange );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.warningRangeColor );
        XPropertyLabelRegistry.cInstance.unregister( IHasSubRanges.warningRangeMaximum );
        // The bounds keys are removed with the sub-range block because start registered them in
        // the subRanges group.
        XPropertyLabelRegistry.cInstance.unregister( IHasBounds.minimum );
        XPropertyLabelRegistry.cInstance.unregister( IHasBounds.maximum );
        
        XPropertyLabelRegistry.cInstance.unregister( QDial.dialType );
        XPropertyLabelRegistry.cInstance.unregister( QDial.dialFrameColor );
        XPropertyLabelRegistry.cInstance.unregister( QDial.dialBackgroundColor );
        XPropertyLabelRegistry.cInstance.unregister( QDial.needleStyle );
        XPropertyLabelRegistry.cInstance.unregister( QDial.needleFillColor );
        XPropertyLabelRegistry.cInstance.unregister( QDial.needleOutlineColor );
        XPropertyLabelRegistry.cInstance.unregister( QDial.showMinorTicks );
        
        // The thermometer keys are the last ones stop removes. Any property added after them in
        // start needs its own unregister line here.
        XPropertyLabelRegistry.cInstance.unregister( QThermometer.mercuryColor );
        XPropertyLabelRegistry.cInstance.unregister( QThermometer.useRangeColors );
        XPropertyLabelRegistry.cInstance.unregister( QThermometer.showValueInBulb );
    }
}
