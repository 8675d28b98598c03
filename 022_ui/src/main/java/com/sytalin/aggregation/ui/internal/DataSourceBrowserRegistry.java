/*
 * Maps data source classes to browser classes declared as "datasource-browser" elements in the
 * "dataSourceBrowsers" extensions of "com.sytalin.aggregation.ui", and creates a browser for a
 * given source. The table is built on the first getBrowser call and reused on later calls. A
 * lookup takes the first pair whose data source class is the source's class or one of its
 * supertypes, and falls back to a default browser when no pair matches.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.ui.api.IDataSourceBrowser;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.Arrays;
import java.util.List;

public class DataSourceBrowserRegistry implements IDataSourceBrowser.Registry
{
	/**
	 * Null until the first getBrowser call; the order of the list matters because the first
	 * matching pair wins.
	 */
	List<Pair>	browserMap;

	private class Pair
	{
		Class<?>	datasourceClass;
		Class<?>	browserClass;

		public Pair(Class<?> ds, Class<?> br)
		{
			datasourceClass = ds;
			browserClass = br;
		}
	}

	/**
	 * Loads the class named by the given attribute of the element, running the load inside
	 * AccessController.doPrivileged.
	 */
	private Class<?> getClass(final Element element, final String name) throws Exception
	{
		return AccessController.doPrivileged(Priv.getClassAttribute(element, name));
	}

	@Override
	public IDataSourceBrowser getBrowser(IAggregatedDataSource source)
	{
		if (browserMap == null)
		{
			browserMap = CollectionUtilities.createArrayList();

			// The extension list is reversed, so pairs from the last listed extension are checked
			// first.
			for (final Extension extension: CollectionUtilities.reversed(Arrays.asList(Extension.getExtensions("com.sytalin.aggregation.ui", "dataSourceBrowsers")))) //$NON-NLS-2$
			{
				for (final Element element: extension.getElements())
				{
					final String name = element.getName();

					if ("datasource-browser".equals(name)) //$NON-NLS-1$
					{
						try
						{
							final Class<?> ds = getClass(element, "datasource-class"); //$NON-NLS-1$
							final Class<?> br = getClass(element, "browser-class"); //$NON-NLS-1$

							browserMap.add(new Pair(ds, br));
						}
						catch (Exception exception)
						{
							// A load failure for either class means no pair is added for that
							// element; the exception is handed to SoftException.raise.
							SoftException.raise("com.sytalin.aggregation.ui", exception); //$NON-NLS-1$
						}
					}
				}
			}
		}

		Class<?> dsClass = source.getClass();

		for (final Pair pair: browserMap)
		{
			// isAssignableFrom also matches subclasses, so a pair registered for a base class
			// serves every source derived from it.
			if (pair.datasourceClass.isAssignableFrom(dsClass))
			{
				try
				{
					// A new browser is created on each call through the no-argument constructor,
					// and any failure is rethrown unchecked.
					return (IDataSourceBrowser) pair.browserClass.newInstance();
				}
				catch (Exception exception)
				{
					throw new RuntimeException(exception);
				}
			}
		}

		return new IDataSourceBrowser.Default();
	}
}
