/*
 * Keeps one shared registry that maps five filter names to factories that produce
 * ISpreadsheetFilter objects of the matching classes. The only instance is built during class
 * initialization and reached through instance(). The registry name and produced type are reported
 * to the AbstractFactoryRegistry base.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.internal.view.filter.CategoryFilter;
import com.sytalin.core.internal.view.filter.ExpressionFilter;
import com.sytalin.core.internal.view.filter.HideEmptyFilter;
import com.sytalin.core.internal.view.filter.PickFilter;
import com.sytalin.core.internal.view.filter.TopTenFilter;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class FilterFactoryRegistry extends AbstractFactoryRegistry<ISpreadsheetFilter> {

	public static FilterFactoryRegistry instance() {
		return sInstance;
	}

	/**
	 * instance() only reads this field, so every caller gets this one object.
	 */
	private static FilterFactoryRegistry sInstance = new FilterFactoryRegistry();
	
	/**
	 * Private, so these five registrations run once, when sInstance is created during class
	 * initialization.
	 */
	private FilterFactoryRegistry() {
		// Each key passed to register is the same string given to its factory, so a filter name
		// and its factory name always agree.
		register("ExpressionFilter", new GenericFactory<ISpreadsheetFilter>("ExpressionFilter", ExpressionFilter.class));
		register("PickFilter", new GenericFactory<ISpreadsheetFilter>("PickFilter", PickFilter.class));
		register("TopTenFilter", new GenericFactory<ISpreadsheetFilter>("TopTenFilter", TopTenFilter.class));		
		register("HideEmptyFilter", new GenericFactory<ISpreadsheetFilter>("HideEmptyFilter", HideEmptyFilter.class));		
		register("CategoryFilter", new GenericFactory<ISpreadsheetFilter>("CategoryFilter", CategoryFilter.class));
	}
	
	@Override
	public String getRegistryName() {
		return "com.sytalin.core.SpreadsheetFilterFactories";
	}

	public Class<ISpreadsheetFilter> getProducedType() {
		return ISpreadsheetFilter.class;
	}
}
