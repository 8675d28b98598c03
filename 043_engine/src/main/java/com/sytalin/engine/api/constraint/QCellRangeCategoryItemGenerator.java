/*
 * A category structure advisor built from one or more node ranges, with writable and sorted
 * settings and a sort mode. Its factory takes either a single range or a collection of ranges,
 * plus the two flags.
 */
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.internal.category.CellRangeCategoryItemGenerator;
import com.dornelix.general.core.api.factory.IFactory;

import java.util.Collection;
import java.util.List;

public interface QCellRangeCategoryItemGenerator extends ICategoryStructureAdvisor {

	public static final Factory cFactory = new CellRangeCategoryItemGenerator.Factory();

	public boolean isWritable();

	public boolean isSorted();

	public SortMode getSortMode();

	public List<QNodeRange> getRanges();

	/**
	 * The order of the generated items: that of their cells, or sorted by name.
	 */
	public static enum SortMode {
		/**
		 * Items follow the order of their cells.
		 */
		CELL_ORDER,
		/**
		 * By name, in the order String.compareTo gives.
		 */
		ALPHABETICAL
	}

	public static interface Factory extends IFactory<ICategoryStructureAdvisor> {

		public QCellRangeCategoryItemGenerator create();

		public QCellRangeCategoryItemGenerator create(QNodeRange range, boolean sorted, boolean writable);

		public QCellRangeCategoryItemGenerator create(Collection<QNodeRange> range, boolean sorted, boolean writable);

	}

}
