package com.dornelix.scripting.core.internal.categories;

import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Calendar;

/**
 * A scripting category for adding new properties to {@link Calendar} objects.
 */
public class Calendar_Scripting implements IScriptingCategory {

	/**
	 * @return The current year for this calendar.
	 */
	@ScriptVisible(doc = "The current year for this calendar.")
	public static int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	public static void setYear(Calendar calendar, int arg) {
		calendar.set(Calendar.YEAR, arg);
	}

	/**
	 * @return The current month for this calendar, an integer value between 1
	 *         and 12.
	 */
	@ScriptVisible(doc = "The current month for this calendar, an integer value between 1 and 12.")
	public static int getMonth(Calendar calendar) {
		// Calendar.MONTH counts from 0 (January) to 11, so one is added to expose 1 to 12;
		// February is stored as 1 and returned as 2.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static void setMonth(Calendar calendar, int arg) {
		// Inverse of getMonth: script month 2 is stored as 1. On a lenient calendar, 13 rolls into
		// January of the next year.
		calendar.set(Calendar.MONTH, arg - 1);
	}

	/**
	 * @return The current day of the current month for this calendar.
	 */
	@ScriptVisible(doc = "The current day of the current month for this calendar.")
	public static int getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static void setDayOfMonth(Calendar calendar, int arg) {
		calendar.set(Calendar.DAY_OF_MONTH, arg);
	}

	/**
	 * @return The current day of the current year for this calendar.
	 */
	@ScriptVisible(doc = "The current day of the current year for this calendar.")
	public static int getDayOfYear(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public static void setDayOfYear(Calendar calendar, int arg) {
		calendar.set(Calendar.DAY_OF_YEAR, arg);
	}

	/**
	 * @return The current day of the current week for this calendar.
	 */
	@ScriptVisible(doc = "The current day of the current week for this calendar.")
	public static int getDayOfWeek(Calendar calendar) {
		// Unlike the month, this is not shifted: values run from Calendar.SUNDAY (1) to
		// Calendar.SATURDAY (7).
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static void setDayOfWeek(Calendar calendar, int arg) {
		calendar.set(Calendar.DAY_OF_WEEK, arg);
	}

	/**
	 * @return The current week of the current year for this calendar.
	 */
	@ScriptVisible(doc = "The current week of the current year for this calendar.")
	public static int getWeekOfYear(Calendar calendar) {
		// Numbering depends on the calendar's first day of week and minimal days in the first
		// week.
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	public static void setWeekOfYear(Calendar calendar, int arg) {
		calendar.set(Calendar.WEEK_OF_YEAR, arg);
	}

	/**
	 * @return The current week of the current month for this calendar.
	 */
	@ScriptVisible(doc = "The current week of the current month for this calendar.")
	public static int getWeekOfMonth(Calendar calendar) {
		return calendar.get(Calendar.WEEK_OF_MONTH);
	}

	public static void setWeekOfMonth(Calendar calendar, int arg) {
		calendar.set(Calendar.WEEK_OF_MONTH, arg);
	}

	@ScriptVisible(doc = "Returns a YearMonth object whose year and month correspond to the current date of this calendar.")
	public static YearMonth getYearMonth(Calendar calendar) {
		// The YearMonth keeps its own year and month, so later changes to this calendar do not
		// affect it.
		return new YearMonth(calendar);
	}

}
