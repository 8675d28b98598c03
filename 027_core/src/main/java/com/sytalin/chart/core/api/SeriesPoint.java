/*
 * Immutable value naming a point by series index, point index and series offset. Equality and
 * hashing cover all three fields, so it can serve as a map or set key.
 */
package com.sytalin.chart.core.api;

public final class SeriesPoint {
	private final int series;
	private final int point;
	private final int seriesOffset;

	/**
	 * Defaults the offset to 0, so new SeriesPoint(1, 2) equals new SeriesPoint(1, 2, 0).
	 */
	public SeriesPoint(int series, int point) {
		this(series, point, 0);
	}

	public SeriesPoint(int series, int point, int seriesOffset) {
		this.series = series;
		this.point = point;
		this.seriesOffset = seriesOffset;
	}

	public int getSeries() {
		return series;
	}

	public int getPoint() {
		return point;
	}

	public int getSeriesOffset() {
		return seriesOffset;
	}

	@Override
	public int hashCode() {
		// For series 2, point 3, offset 0 the result runs 1, 31, 963, 29856; larger values simply
		// wrap in int arithmetic.
		final int prime = 31;
		int result = 1;
		result = prime * result + seriesOffset;
		result = prime * result + series;
		result = prime * result + point;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SeriesPoint other = (SeriesPoint) obj;
		if (point != other.point)
			return false;
		if (series != other.series)
			return false;
		if (seriesOffset != other.seriesOffset)
			return false;
		return true;
	}
}
