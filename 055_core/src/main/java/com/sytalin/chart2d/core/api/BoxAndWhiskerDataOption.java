package com.sytalin.chart2d.core.api;

/**
 * The order in which the statistics of a box and whisker series sit in its data offsets.
 */
public enum BoxAndWhiskerDataOption {
	/**
	 * Six offsets: minimum, first quartile, median, mean, third quartile, maximum.
	 */
	cMinQ1MedianMeanQ3Max(Messages.getString("BoxAndWhiskerDataOption_WithMean"), new int[] { 0, 1, 2, 3, 4, 5 }), //$NON-NLS-1$

	/**
	 * Five offsets, without the mean: minimum, first quartile, median, third quartile, maximum.
	 */
	cMinQ1MedianQ3Max(Messages.getString("BoxAndWhiskerDataOption_WithoutMean"), new int[] { 0, 1, 2, -1, 3, 4 }); //$NON-NLS-1$

	/** The statistics in the order getStatToOffset numbers them. */
	public static final int cMinimum = 0, cQ1 = 1, cMedian = 2, cMean = 3, cQ3 = 4, cMaximum = 5;

	private final String label;
	private final int[] offsets;

	private BoxAndWhiskerDataOption(String label, int[] offsets) {
		this.label = label;
		this.offsets = offsets;
	}

	/**
	 * The series offset holding a statistic (cMinimum to cMaximum), or -1 when the data has none for
	 * it.
	 */
	public int getStatToOffset(int stat) {
		return offsets[stat];
	}

	/**
	 * The number of data offsets each series takes.
	 */
	public int getOffsetsPerSeries() {
		int count = 0;
		for (int offset : offsets) {
			if (offset >= 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public String toString() {
		return label;
	}
}
