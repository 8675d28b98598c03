/*
 * A list constraint tied to a category, which can also be dynamic and can exclude summary items.
 * Its Factory makes one directly from a category, or returns a builder that collects the sorted,
 * number-conversion, dynamic and summary settings before result() makes the constraint.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.internal.constraint.CategoryConstraint;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QCategoryConstraint extends QListConstraint, IDynamicConstraint {

	/**
	 * The display name comes from the message bundle, while cCategoryType is a fixed type key.
	 */
	public static final String cCategoryName = Messages.getString("ListConstraint1");
	public static final String cCategoryType = "Category";

	public static final QCategoryConstraint.Factory cFactory = new QCategoryConstraint.Factory();

	/**
	 * Collects the settings of one new constraint.
	 */
	public interface Builder {

		Builder sorted(boolean sorted);

		Builder convertToNumbers(boolean convertToNumbers);

		Builder dynamic(boolean dynamic);

		Builder excludeSummary(boolean excludeSummary);

		QCategoryConstraint result();
	}

	static class Factory extends GenericFactory<QCategoryConstraint> {

		/**
		 * The constructor is private, so cFactory is the only instance; the no-argument create is
		 * left to the generic factory given CategoryConstraint's class.
		 */
		private Factory() {
			super(CategoryConstraint.class);
		}

		@Override
		public QCategoryConstraint create() {
			return super.create();
		}

		public QCategoryConstraint create(QCategory category) {
			return new CategoryConstraint(category);
		}

		/**
		 * A builder of a constraint on the category, whose settings are given before it exists.
		 */
		public Builder getBuilder(QCategory category) {
			return new CategoryConstraint.BuilderImpl(category);
		}

	}

	public QCategory getCategory();

	public boolean isExcludeSummary();

	public void setExcludeSummary(boolean excludeSummary);

}
