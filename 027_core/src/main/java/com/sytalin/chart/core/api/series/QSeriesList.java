/*
 * Declares a notifying, XML-capable, cloneable list of series states: the default states are read
 * and replaced as a whole, an active series count is read and set, and listeners hear of changes
 * to the whole list or to one index.
 */
package com.sytalin.chart.core.api.series;

import com.sytalin.chart.core.internal.SeriesList;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

/**
 * This is an interface for handling a list of series
 * 
 * 
 * 
 */
public interface QSeriesList extends INotifier, IXMLable, SubxPublicCloneable {

	public final static Factory cFactory = new Factory();

	public interface Listener extends IListener {

		public void seriesChanged(QSeriesList seriesList);

		public void seriesChanged(QSeriesList seriesList, int index);

	};

	public static class ListenerAdapter implements Listener {
		@Override
		public void seriesChanged(QSeriesList seriesList) {
		}

		@Override
		public void seriesChanged(QSeriesList seriesList, int index) {
			// The indexed callback forwards to the whole-list one, so a subclass that overrides
			// only seriesChanged(QSeriesList) also hears single-index changes.
			seriesChanged(seriesList);
		}
	};

	public List<? extends QSeriesState> getDefaultSeriesStates();

	public void setDefaultSeriesStates(List<? extends QSeriesState> states, boolean notify);

	// modify returned list and call setDefaultSeriesStates
	public List<? extends QSeriesState> copyActiveSeriesStates();

	public int getActiveSeriesCount();

	public void setActiveSeriesCount(int count);

	public QSeriesState getSeriesState(int index);

	public QSeriesList clone();

	public class Factory extends GenericFactory<QSeriesList> {

		public Factory() {
			super(SeriesList.class);
		}

		/**
		 * Builds a SeriesList straight from the given default states, apart from the generic
		 * creation set up by the constructor with SeriesList.class.
		 */
		public QSeriesList create(List<QSeriesState> defaultSeriesStates) {
			return new SeriesList(defaultSeriesStates);
		}

	}
}
