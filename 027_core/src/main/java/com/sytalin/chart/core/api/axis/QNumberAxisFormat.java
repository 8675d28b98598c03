/*
 * 2D numeric value axis type that also carries a mutable, single-valued number format, together
 * with the log-tick style enum and a factory.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.internal.axis.NumberAxisFormat;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;

public interface QNumberAxisFormat extends Q2DAxisFormat, QHasValueAxisProperties.Single, IHasNumberFormat.Mutable, IHasNumberFormat.Single {
	public static final Factory cFactory = new Factory();

	/**
	 * Labels come from Messages once, at initialisation, and toString returns them instead of the
	 * constant names.
	 */
	public enum LogTickStyle {
		Log10(Messages.getString("QNumberAxis_Base10")),
		Exponential(Messages.getString("QNumberAxis_Exponential")),
		Decimal(Messages.getString("QNumberAxis_Decimal"));

		LogTickStyle(final String value) {
			this.label = value;
		}

		private String	label;

		@Override
		public String toString() {
			return this.label;
		}
	}

	public static class Factory {
		public QNumberAxisFormat create(QAxisState format) {
			return new NumberAxisFormat(format);
		}

		/**
		 * This overload passes supportsShiftedOrigin through to NumberAxisFormat. The one-argument
		 * form leaves that setting to the constructor.
		 */
		public QNumberAxisFormat create(QAxisState format, boolean supportsShiftedOrigin) {
			return new NumberAxisFormat(format, supportsShiftedOrigin);
		}
	}
}
