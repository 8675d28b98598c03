/*
 * Registers XML tag factories for presentation types. load names a properties resource of
 * tag-to-class entries, and addMappings walks those entries. It asks mapClass for each class and
 * registers a GenericFactory for every tag that resolves. Unresolved tags are logged, except the
 * chart adapter.
 */
package com.sytalin.presentation.core.internal;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader;

import java.security.AccessController;
import java.util.Iterator;
import java.util.Properties;

public class OpaqueObjectLoader extends AbstractOpaqueObjectLoader {

	public void load() {
		loadXMLClassMapping("com/sytalin/presentation/core/internal/classmapping.properties"); //$NON-NLS-1$
	}

	/**
	 * Registers a factory for each tag whose class name can be mapped to a class.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void addMappings(Properties props) {
		Iterator<Object> iter = props.keySet().iterator();
		while (iter.hasNext()) {
			String tag = (String)iter.next();
			String className = (String)props.get(tag);
			Class<? extends IXMLable> clazz = mapClass(className);
			// A null class yields no factory, and the failure is logged as severe unless the class
			// is the chart adapter, which is null whenever it is disabled.
			if (clazz != null) {
				registerFactory(tag, new GenericFactory<IXMLable>(clazz, tag));
			}
			else if (!className.equals("com.sytalin.presentation.core.internal.PresentationChartViewAdapter")) {
				//no logging for charts adapter.
				Logger.getLogger(AbstractOpaqueObjectLoader.class.getName()).log(Level.cSevere,
						"Unable to map tag "+tag+" to class "+className);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends IXMLable> mapClass(String className) {
		if (className == null) {
			return null;
		}
		//chart views are read as canvas presentations unless disabled by system property
		if (className.equals("com.sytalin.presentation.core.internal.PresentationChartViewAdapter")) {
			// Any value other than exactly "false" keeps the mapping, including an unset property,
			// which makes doPrivileged return null.
			String enableV2Tag = AccessController.doPrivileged(
					Priv.getSystemProperty("com.sytalin.canvas.core.Readv2ChartsAsCanvas")); //$NON-NLS-1$
			if (!"false".equals(enableV2Tag)) { //$NON-NLS-1$
				return (Class<? extends IXMLable>)(Class)PresentationChartViewAdapter.class;
			}
		}
		// Every other class name, and the chart adapter when disabled, returns null, so
		// addMappings registers no factory for it.
		return null;
	}
}
