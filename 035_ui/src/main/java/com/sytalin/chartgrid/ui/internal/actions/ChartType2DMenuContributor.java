/*
 * Builds a sorted menu of actions, one for each registered 2D chart type, to switch a chart to
 * that type. getSubmenus scans the chart type factory registry, registers an action configuration
 * for each factory that produces a 2D chart type, and wraps it in a menu item. The list is kept in
 * a static field, so it is built on the first call and all instances share it afterwards.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.actions.ActionConfiguration;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.config.IMenuContributor;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Supply the different 2D Chart Type actions...
 *
 */
public class ChartType2DMenuContributor implements IMenuContributor {
    private static List<MenuConfiguration> menus;
    
    private class ChartTypeComparator implements Comparator<MenuConfiguration> {
        public int compare( MenuConfiguration o1, MenuConfiguration o2 ) {
            return o1.getActionName().compareTo( o2.getActionName() );
        }
    }
    
    /**
     * @see com.dornelix.general.ui.iapi.config.IMenuContributor#getSubmenus()
     */
    public List<MenuConfiguration> getSubmenus() {
        if( menus == null ) {
            menus = CollectionUtilities.createArrayList();
            for( IFactory<? extends IChartType> factory : IChartType.cRegistry.getFactories() ) {
            	// Each configuration runs BindChartTypeToAction with the factory passed as the
            	// "factory" entry, and the factory label serves as the registry key and as both
            	// arguments of the menu item.
            	if( I2dChartType.class.isAssignableFrom( factory.getProducedType() ) ) { 
					ActionConfiguration ac = new ActionConfiguration();
					ac.setActionClass( BindChartTypeToAction.class );
					ac.setKey( factory.getLabel() );
					ac.addConfigInfo( "factory", factory );
		            ActionRegistry.instance().putSettings( ac.getKey(), ac );
	            	menus.add( MenuConfiguration.createMenuItem( ac.getKey(), ac.getKey() ) );
            	}
            }
            // Sorting by action name makes the menu order independent of the registry's factory
            // order.
            Collections.sort(menus, new ChartTypeComparator());
        }
        return menus;
    }
}
