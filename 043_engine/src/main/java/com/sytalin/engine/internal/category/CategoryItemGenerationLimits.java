package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.property.XAnonymousProperty;

/**
 * Static class for holding category item generation limits: these are used as
 * protection against users creating large numbers of categories.
 * 
 * The per-model limit is held in an {@link XAnonymousProperty}.
 * 
 */
public class CategoryItemGenerationLimits {

	private CategoryItemGenerationLimits() {
	}

	/**
	 * Starts at CategorySizeItemGenerator.MAXIMUM_ITEM_GENERATION; held only in this static, so a
	 * changed value is lost at shutdown.
	 */
	private static int globalLimit = CategorySizeItemGenerator.MAXIMUM_ITEM_GENERATION;

	private static final XAnonymousProperty<Integer> PER_MODEL_CIG_LIMIT = XAnonymousProperty.cFactory.get(
			"sytalin.engine.categoryItemGenerationLimit", Integer.class); //$NON-NLS-1$
		
	
	/**
	 * Set the limit on how many items can be generated: this applies globally
	 * until the application shuts down. It does not persist between sessions:
	 * the default is stored in {@link CategorySizeItemGenerator}
	 * 
	 * @param limit
	 */
	public static void setGlobalCategoryItemGenerationLimit( int limit ){
		globalLimit = limit;
	}
	
	/**
	 * Set the limit on how many items can be generated: this applies only to
	 * the given model.
	 * 
	 * @param model
	 * @param limit
	 */
	public static void setCategoryItemGenerationLimit(QModel model, int limit ){
		// A null model is ignored without error.
		if ( model != null ){
			model.set( PER_MODEL_CIG_LIMIT, limit );
		}
	}
	
	/**
	 * Get the limit for how many items can be generated. First this checks if
	 * there is a per-model value, failing that it uses the global value, which
	 * defaults to {@link CategorySizeItemGenerator#MAXIMUM_ITEM_GENERATION}.
	 * 
	 * @param model
	 * @return  integer of limit value
	 */
	public static int getCategoryItemGenerationLimit ( QModel model ){
		// A per-model value wins over the global one: with a global limit of 1000 and a model set
		// to 50, the result is 50. A null model or an unset property yields the global limit.
		if ( model != null ){
			Integer limit =  model.get( PER_MODEL_CIG_LIMIT );
			if ( limit != null ){
				return limit.intValue();
			}
		}
		return globalLimit;
	}

}
