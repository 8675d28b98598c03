/*
 * Holds one shared registry that maps string identifiers to factories producing category structure
 * advisors. The constructor registers the size-based generator, the cell-range generator and the
 * default advisor. Further entries are looked up under the extension point and namespace this
 * class returns.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.constraint.QCategorySizeItemGenerator;
import com.sytalin.engine.api.constraint.QCellRangeCategoryItemGenerator;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

public class CategoryStructureAdvisorRegistry extends AbstractFactoryExtensionRegistry<ICategoryStructureAdvisor>
{
	// Singleton
	
	private static CategoryStructureAdvisorRegistry cInstance = new CategoryStructureAdvisorRegistry();

	public static CategoryStructureAdvisorRegistry instance()
	{
		return cInstance;
	}
	
	private CategoryStructureAdvisorRegistry()
	{
		// The size generator is registered under a name that differs in word order from its class
		// name.
		register("com.sytalin.engine.SizeCategoryItemGenerator", QCategorySizeItemGenerator.cFactory); //NON-NLS-1//$NON-NLS-1$
		register("com.sytalin.engine.CellRangeCategoryItemGenerator", QCellRangeCategoryItemGenerator.cFactory); //NON-NLS-1//$NON-NLS-1$
		register("com.sytalin.engine.DefaultCategoryAdvisor", ICategoryStructureAdvisor.Default.cFactory); //NON-NLS-1//$NON-NLS-1$
	}

	/**
	 * Tells the base registry the common type every registered factory produces.
	 */
	public Class<ICategoryStructureAdvisor> getProducedType()
	{
		return ICategoryStructureAdvisor.class;
	}

	@Override
	protected String getExtensionPoint()
	{
		return "categoryStructureAdvisors"; //NON-NLS-1//$NON-NLS-1$
	}

	@Override
	protected String getNamespace()
	{
		return "com.sytalin.engine"; //NON-NLS-1//$NON-NLS-1$
	}
}
