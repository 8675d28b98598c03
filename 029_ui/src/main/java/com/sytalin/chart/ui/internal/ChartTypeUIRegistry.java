/*
 * Keeps one shared registry of chart renderer factories, read from chartType elements of the
 * chartTypeUIs extension point in the com.sytalin.chart.ui namespace and keyed by their type-id
 * attribute. While each element is set up, its icon attribute is resolved to a Swing icon stored
 * under "icon". A lookup for a name with no factory registers a placeholder factory under that
 * name, which hasRegisteredChartType still reports as unregistered.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.ui.api.render.IChartRendererFactory;
import com.sytalin.chart.ui.iapi.QChartTypeUIRegistry;
import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

@SuppressWarnings("deprecation")
public class ChartTypeUIRegistry extends
	AbstractExtensionRegistry<IChartRendererFactory>  implements QChartTypeUIRegistry {

	private static final Logger sLogger = Logger.getLogger( "com.sytalin.ui.internal.chart.ChartTypeUIRegistry" );
	
	/**
	 * Created eagerly at class load; the private constructor leaves instance() as the way to reach
	 * it.
	 */
	private static final ChartTypeUIRegistry sInstance = new ChartTypeUIRegistry();
	public static ChartTypeUIRegistry instance() {
	    return sInstance;
	}
	
	private ChartTypeUIRegistry() {
	    
	}
	
	@Override
	protected String getIdAttribute() {return "type-id";}

	@Override
	protected String getNamespace() {return "com.sytalin.chart.ui";}

	@Override
	protected String getExtensionPoint() {return "chartTypeUIs";}

	@Override
	protected String getElementName() {return "chartType";}

	@Override
	protected void populateSetupMap(final Element element, 
			final Map<String, Object> setupMap) {
	    super.populateSetupMap(element, setupMap);
	    
	    // Any exception from resolving or loading the icon is logged as a warning with the
	    // element's type id, and the map is left without "icon"; the base setup already done is
	    // kept.
	    try {
			final String iconPath = element.getAttribute("icon");
			// The resource lookup runs inside doPrivileged so it is checked against this class's
			// own permissions rather than those of its callers.
			URL url = AccessController.doPrivileged(new PrivilegedAction<URL>() {
				@Override
				public URL run() {
					return element.getResource(iconPath);
				}});
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			Icon icon = new ImageIcon(image);
			
			setupMap.put("icon", icon);
	    } catch (Exception e ) {
			sLogger.log( Level.cWarning, "Missing icon for {0} due to {1}", element.getAttribute( getIdAttribute() ), e.getMessage(), e );
	    }
	}

	@Override
	public boolean hasRegisteredChartType(String typeName) {
		IChartRendererFactory cd = find( typeName );
		
		return cd != null && !(cd instanceof UnknownChartDataHandlerFactory);
	}

	@Override
	public IChartRendererFactory getChartRendererFactory(String typeName) {
		IChartRendererFactory cd = find( typeName );
		if (cd==null) {
			sLogger.log( Level.cSevere, "Unknown factory for {0}", typeName );
			// The placeholder is registered under the requested name, so hasRegisteredChartType
			// goes on reporting false for that name.
			cd = new UnknownChartDataHandlerFactory(typeName);
			register(typeName, cd);
		}
		return cd;
	}
}
