/*
 * A category structure advisor that carries a minimum size and an expression; its factory makes
 * one with or without an expression.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.internal.category.CategorySizeItemGenerator;
import com.dornelix.general.core.api.factory.IFactory;

public interface QCategorySizeItemGenerator extends ICategoryStructureAdvisor {

	public static final Factory cFactory = new CategorySizeItemGenerator.Factory();

	public int getMinimumSize();

	public QExpression getExpression();

	/**
	 * Declared over ICategoryStructureAdvisor, but its create methods return this narrower type.
	 */
	public static interface Factory extends IFactory<ICategoryStructureAdvisor> {

		public QCategorySizeItemGenerator create();

		public QCategorySizeItemGenerator create(QExpression expression);

	}

}
