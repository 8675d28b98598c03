/*
 * Shared constants for usage files: the JSON keys and date pattern UsageSession writes, the file
 * extension that both UsageSession and UsageReporter use, and the status code UsageReporter treats
 * as a rejected file version.
 */
package com.sytalin.core.internal.usage;

import com.sytalin.core.api.QModelStatistics;

import java.util.function.Function;

public class Constants {
	
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	
	public static final String JSON_VERSION_KEY = "JsonVersion";
	public static final String USER_HASH        = "User";
	public static final String SESSION_HASH     = "Session";
	public static final String DATE             = "Date";
	public static final String OS               = "OS";
	public static final String TRIAL            = "Trial";
	public static final String VERSION          = "Version";
	public static final String PROPERTIES       = "Properties";
	
	/**
	 * An HTTP status code from the usage servlet; UsageReporter logs it and still deletes the
	 * file.
	 */
	public static final int BAD_JSON_VERSION = 512;
	
	public static final String EXTENSION = "usg";
	
	
	/**
	 * Each constant pairs the label used as a key under STAT in a usage file with the
	 * QModelStatistics getter that supplies its count.
	 */
	public enum ModelStat {
		CALCULATED_CELLS ("Calculated Cells", QModelStatistics::getCalculatedCellCount),
		CATEGORIES       ("Categories", QModelStatistics::getCategoryCount),
		CELLS            ("Cells", QModelStatistics::getCellCount),
		FORMULAS         ("Formulas", QModelStatistics::getFormulaCount),
		INPUT_CELLS      ("Input Cells", QModelStatistics::getInputCellCount),
		ITEMS            ("Items", QModelStatistics::getItemCount),
		MATRICES         ("Matrices", QModelStatistics::getMatrixCount);
		
		private final String name;
		private final Function<QModelStatistics, Integer> getter;
		
		private ModelStat(final String name, final Function<QModelStatistics, Integer> getter) {
			this.name = name;
			this.getter = getter;
		}
		
		public String getName() {
			return name;
		}
		
		public int getCount(final QModelStatistics stats) {
			return getter.apply(stats);
		}
	}
		

}
