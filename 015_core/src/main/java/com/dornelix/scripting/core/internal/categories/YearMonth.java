/*
 * Holds an immutable year and month (1 to 12), taken from a Calendar or the current time, ordered
 * by year then month, and shifted by whole months through offset.
 */
package com.dornelix.scripting.core.internal.categories;

import java.util.Calendar;

public class YearMonth implements Comparable<YearMonth> {

	private final int year;
	private final int month; // Between 1 and 12 inclusive.

	public YearMonth() {
		this(Calendar.getInstance());
	}

	public YearMonth(final Calendar calendar) {
		// Calendar months are zero-based, so January (0) is stored as 1.
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	}

	/**
	 * Carries month overflow into the year: (2023, 14) becomes (2024, 2), and (2023, 0) becomes
	 * (2022, 12).
	 */
	private YearMonth(int y, int m) {
		// Normalise out-of-range months.
		while (m < 1) {
			y--;
			m += 12;
		}
		while (m > 12) {
			y++;
			m -= 12;
		}
		this.year = y;
		this.month = m;
	}

	@Override
	public int compareTo(YearMonth o) {
		if (this.year > o.year) {
			return 1;
		} else if (this.year < o.year) {
			return -1;
		}
		if (this.month > o.month) {
			return 1;
		} else if (this.month < o.month) {
			return -1;
		}
		return 0;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(this.year).append(" - ").append(this.month).toString();
	}

	public YearMonth offset(final int months) {
		return new YearMonth(this.year, this.month + months);
	}

	public YearMonth next() {
		return offset(1);
	}

	public YearMonth previous() {
		return offset(-1);
	}

}
