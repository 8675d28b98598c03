package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QCategory;

/**
 * Generates the items of a category; queued on a model's CategoryItemGeneratorManager when its
 * sources change.
 */
public interface ICategoryItemGenerator
{
	public QCategory getCategory();

	/**
	 * Brings the items of the category in line with the sources.
	 */
	public void updateCategory();
}
