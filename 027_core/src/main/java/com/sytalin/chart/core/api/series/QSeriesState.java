/*
 * Declares a cloneable, XML-capable series state holding anonymous properties, with per-point get
 * and set keyed by point index and calls to check for and clear point formats; its factory builds
 * a SeriesState from a normal paint.
 */
package com.sytalin.chart.core.api.series;

import com.sytalin.chart.core.internal.SeriesState;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QSeriesState extends IHasAnonymousProperties, IXMLable, SubxPublicCloneable {

	public final static Factory cFactory = new Factory();

	public static class Factory extends GenericFactory<QSeriesState> {

		/**
		 * The private constructor lets only code inside QSeriesState create this factory, and
		 * cFactory does.
		 */
		private Factory() {
			super(SeriesState.class);
		}

		public QSeriesState create(SubxPaint normalPaint) {
			return new SeriesState(normalPaint);
		}

	}

	public QSeriesState clone();

	public <V> V get(XAnonymousProperty<V> attribute, int pointIndex);

	public <V> void set(XAnonymousProperty<V> attribute, V value, int pointIndex);

	/**
	 * 
	 * @return true if this state can be modified
	 */
	public boolean canModify();

	public boolean hasPointFormats();

	public void clearPointFormats();

}
