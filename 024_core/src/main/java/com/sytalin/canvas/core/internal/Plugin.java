/*
 * Plugin lifecycle for the canvas core: start adds persistence mappings to two registries, stop
 * removes the same ones, and getId names the plugin. XMLableRegistry maps tag strings to canvas
 * classes, and XXMLTagRegistry maps enum classes to tag strings. Keep start and stop symmetric, so
 * that any mapping added in start has a matching removal in stop.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.api.QCanvas;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.property.XXMLTagRegistry;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

public class Plugin extends IPlugin.Adapter
{

    public Plugin()
    {
    }

    public void start() throws Exception
    {
        XMLableRegistry xmlreg = XMLableRegistry.instance();
        // QCanvas is the only mapping given a factory, and the HasValueNodeCoordinate tag maps to
        // a compatibility class.
        xmlreg.register("com.sytalin.canvas.core.QCanvas", QCanvas.class, QCanvas.cFactory);
        xmlreg.register(
            "com.sytalin.canvas.core.HasValueNodeCoordinate",
            com.sytalin.canvas.core.internal.HasValueNodeCoordinateCompatibilityObject.class);
        // The tags are the enums' binary names written out as literals, with $ marking the
        // nesting, so moving or renaming an enum leaves its old tag here until this string is
        // edited.
        XXMLTagRegistry.cInstance.register(com.sytalin.canvas.core.iapi.QHasSlider.Orientation.class, "com.sytalin.canvas.core.iapi.QHasSlider$Orientation");
        XXMLTagRegistry.cInstance.register(com.sytalin.canvas.core.iapi.QToggleSwitch.ToggleSwitchType.class, "com.sytalin.canvas.core.iapi.QToggleSwitch$ToggleSwitchType");
        XXMLTagRegistry.cInstance.register(com.sytalin.canvas.core.iapi.QStatusLight.Comparison.class, "com.sytalin.canvas.core.iapi.QStatusLight$Comparison");
        XXMLTagRegistry.cInstance.register(com.sytalin.canvas.core.iapi.gadgets.QDial.NeedleStyle.class, "com.sytalin.canvas.core.iapi.gadgets.QDial$NeedleStyle");
        XXMLTagRegistry.cInstance.register(com.sytalin.canvas.core.iapi.gadgets.QDial.DialType.class, "com.sytalin.canvas.core.iapi.gadgets.QDial$DialType");
    }

    public void stop() throws Exception
    {
        XMLableRegistry xmlreg = XMLableRegistry.instance();
        xmlreg.unregister("com.sytalin.canvas.core.QCanvas");
        xmlreg.unregister("com.sytalin.canvas.core.HasValueNodeCoordinate");
        // Enum mappings are removed by class, while XMLable ones are removed by tag string.
        XXMLTagRegistry.cInstance.unregister(com.sytalin.canvas.core.iapi.QHasSlider.Orientation.class);
        XXMLTagRegistry.cInstance.unregister(com.sytalin.canvas.core.iapi.QToggleSwitch.ToggleSwitchType.class);
        XXMLTagRegistry.cInstance.unregister(com.sytalin.canvas.core.iapi.QStatusLight.Comparison.class);
        XXMLTagRegistry.cInstance.unregister(com.sytalin.canvas.core.iapi.gadgets.QDial.NeedleStyle.class);
        XXMLTagRegistry.cInstance.unregister(com.sytalin.canvas.core.iapi.gadgets.QDial.DialType.class);
    }

    public String getId()
    {
        return "com.sytalin.canvas.core";
    }
}
