/*
 * Builds chart renderer factories from a property map: configure stores the icon and resolves the
 * chart type by its id through the chart-type registry, and the getters then hand out that icon,
 * that type and the type's label as the name. configure must run before getName or compareTo,
 * because until then type is null and getLabel would be called on it.
 */
package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.ui.api.render.IChartRendererFactory;
import com.sytalin.chart.ui.internal.UnknownChartDataHandlerFactory;
import com.dornelix.general.core.api.IConfigurable;

import java.util.Map;

import javax.swing.Icon;

public abstract class AbstractChartRendererFactory 
implements IConfigurable, IChartRendererFactory {

  protected Icon icon;

  protected IChartType type;

  /**
   * @see com.sytalin.chart.ui.api.render.IChartRendererFactory#getIcon()
   */
  public Icon getIcon() {
    return icon; 
  }

  /**
   * @see com.sytalin.chart.ui.api.render.IChartRendererFactory#getName()
   */
  public String getName() {
    // The name is taken from the configured chart type's label, so two factories for the same type
    // share a name.
    return type.getLabel(); 
  }
  
  /**
   * @see com.sytalin.chart.ui.api.render.IChartRendererFactory#getType()
   */
  public IChartType getType() {
    return type; 
  }
    
  /**
   * Sorts 2D chart types before 3D chart types, then by name.
   */
  public int compareTo(IChartRendererFactory info) {
    // Unknown factories sort before every other factory, as their own compareTo says.
    if (info instanceof UnknownChartDataHandlerFactory)
      return 1;
    // The 3D flag is compared before the names, so a 2D "Pie" returns -1 against a 3D "Area" even
    // though "Area" comes first alphabetically; two 2D types fall through to String.compareTo on
    // their names.
    boolean is3d = getType() instanceof I3dChartType;
    boolean otherIs3d = info.getType() instanceof I3dChartType;
    if (is3d == otherIs3d)
      return getName().compareTo(info.getName());
    else if (is3d)
      return 1;
    else
      return -1;
  }


  
  /**
   * @see com.dornelix.general.core.api.IConfigurable#configure(java.util.Map)
   */
  public void configure(Map<String, Object> properties) {
    // The icon property must be an Icon or absent (null); any other value throws
    // ClassCastException here.
    this.icon = (Icon)properties.get("icon");
    // Each call looks the id up again in the registry singleton and replaces any earlier type.
    this.type = QChartTypeFactoryRegistry.cInstance
        .getChartType((String)properties.get("type-id"));
  }

}
