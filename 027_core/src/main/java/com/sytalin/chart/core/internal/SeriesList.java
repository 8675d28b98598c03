package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.QSeriesList;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.SubxArrayList;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Series list
 */
public class SeriesList extends AbstractNotifier implements QSeriesList, IXMLReadNotify {
	//Lightest color of Series
	private static Color lightestColor = new Color(230, 230, 230);

	//The index of the next default series states
	protected int nextDefaultIndex;

	//List of the default series states
	protected List<SeriesState> defaultSeriesStates;

	//List of the series states
	protected ChangeList<SeriesState> seriesStates = ChangeList.create();

	//Listener for properties changed
	protected IPropertyObject.Mutable.Listener propertyListener;

	//Object that owns the chart
	private transient IHasChart chart;

	//*************************************************************************
/**
 * Constructor Method
 */
	public SeriesList() {
		// Null means the active list starts empty, and states are created on demand.
		this(null);
	}

	//*************************************************************************
/**
 * Constructor Method
 * @param otherStates Other series states
 */
	public SeriesList(List<QSeriesState> otherStates) {
		// The property listener must exist before listen() attaches it to any copied states.
		initListeners();

		//Initialize series format settings
		defaultSeriesStates = createDefaultSeriesStyles();

		//Intialize series settings (Default or specified)
		if (otherStates != null)
			seriesStates = (ChangeList<SeriesState>) ObjectUtilities.cast(ChangeList.createCopy(otherStates));

		//Attach listeners
		listen();
	}

	//*************************************************************************
/**
 * Set the chart Owner
 * @param chartOwner IHasChart chart Owner
 */
	public void setChartOwner(IHasChart chartOwner) {
		// Posted as a ValueChange holding the previous and new owner. Every non-null state is
		// pointed at the new owner.
		new ValueChange<IHasChart>(chart, chartOwner) {
			protected void set(IHasChart chartOwner) {
				chart = chartOwner;

				for (SeriesState state : seriesStates)
					if (state != null)
						state.setChart(chart);
			}
		}.post();
	}

	//*************************************************************************
/**
 * Initialize listeners
 */
	protected void initListeners() {
		//Create listener for property changes
		propertyListener = new IPropertyObject.Mutable.Listener() {
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
				//Get series state for notification and search list of states to find it
				SeriesState seriesState = (SeriesState) object;
				int index = -1;

				for (int i = 0; i < seriesStates.size(); i++) {
					if (seriesStates.get(i) == seriesState) {
						index = i;
						break;
					}
				}

				//Notify listeners that the series changed
				notifyChanged(index);
			}
		};
	}

	//*************************************************************************
/**
 * Listen to series properties
 */
	protected void listen() {
		//Add property change listener to each series state
		for (SeriesState state : seriesStates)
			if (state != null)
				state.addListener(propertyListener);
	}

	//*************************************************************************
/**
 * Notify listeners that the specified series has changed 
 * @param seriesIndex Specified series index
 */
	protected void notifyChanged(int seriesIndex) {
		for (QSeriesList.Listener listener : getListenerArray(QSeriesList.Listener.class))
			listener.seriesChanged(this, seriesIndex);
	}

	//*************************************************************************
/**
 * Notify listeners that the series list changed 
 */
	protected void notifyChanged() {
		for (QSeriesList.Listener listener : getListenerArray(QSeriesList.Listener.class))
			listener.seriesChanged(this);
	}

	//*************************************************************************
/**
 * Create the default series styles
 * @return List 
 */
	List<SeriesState> createDefaultSeriesStyles() {
		// One default style per entry of the colour sequence.
		int seriesCount = ChartUtilities.cColorSequence.length;
		List<SeriesState> states = new ArrayList(seriesCount);

		//Create the default series styles
		for (int ct = 0; ct < seriesCount; ct++) {
			//Create series style
	        SubxColor nextColor = ChartUtilities.getNextColor(ct);
	        states.add(new SeriesState(nextColor));
		}

		return states;
	}

	//*************************************************************************
/**
 * Return the series state associated with the series
 * @param series Series index
 * @return QSeriesState
 */
	public QSeriesState getSeriesState(int series) {
		//Insert a series state if it does not exist
		if (series >= seriesStates.size())
			insertSeries(seriesStates.size(), series - seriesStates.size() + 1);

		//Create a state if it does not exist
		if (seriesStates.get(series) == null) {
			// A null slot gets a fresh default, wired to the property listener like every other
			// state.
			SeriesState state = getNextDefault();
			state.addListener(propertyListener);
			seriesStates.set(series, state);
		}

		return seriesStates.get(series);
	}

	//*************************************************************************
/**
 * Insert a series at the specified index
 * @param position Index of the series being inserted
 * @param nbrSeries Series count
 */
	private void insertSeries(int position, int nbrSeries) {
		// Used by getSeriesState to grow the list. With 2 states, asking for series 5 inserts 4
		// defaults at positions 2 to 5. Each is inserted as it is built, so each sees the list
		// size at its own position and gets the matching lightening.
		//Create the series states
		for (int ct = 0; ct < nbrSeries; ct++) {
			SeriesState state = getNextDefault();
			state.addListener(propertyListener);
			seriesStates.add(position + ct, state);
		}
	}

	//*************************************************************************
/**
 * Return a list of the default series states
 * @return List
 */
	public List<SeriesState> getDefaultSeriesStates() {
		// Read-only view of the live defaults.
		return CollectionUtilities.unmodifiableList(defaultSeriesStates);
	}

	//*************************************************************************
/**
 * Return a copy of the active series states
 * @return Copied list of active series states
 */
	public List<SeriesState> copyActiveSeriesStates() {
		return new SubxArrayList(seriesStates);
	}
	
	//*************************************************************************
/**
 * Set the default series states
 * @param styles List of QSeriesState
 * @param applyStylesToSeries boolean true if styles are applied series
 */
	public void setDefaultSeriesStates(List<? extends QSeriesState> styles, boolean applyStylesToSeries) {
		//Copy the format settings
		List<SeriesState> newDefaults = CollectionUtilities.convertToList(styles, new Converter<SeriesState, SeriesState>() {
																						   	// Defaults are cloned, so later edits to the
																						   	// caller's styles do not reach this list. Null
																						   	// entries are left out.
																						   	public SeriesState convert(SeriesState value) {
																						   		if (value != null)
																						   			return value.clone();
																						   		else
																						   			return null;
																											}
																											});
		new ValueChange<List<SeriesState>>(defaultSeriesStates, newDefaults) {
			protected void set(List<SeriesState> value) {
				defaultSeriesStates = value;
			}
		}.post();

		//Reset the the next series index
		new ValueChange<Integer>(nextDefaultIndex, 0) {
			// New series start again from the first default.
			protected void set(Integer value) {
				nextDefaultIndex = value;
			}
		}.post();

		//Recalculate the series list
		if (applyStylesToSeries) {
			//Apply the style settings
			int nbrSeries = getActiveSeriesCount();
			// Clearing and then restoring the count rebuilds every active state from the new
			// defaults, starting at index 0.
			for (SeriesState state : seriesStates)
				if (state != null)
					Change.post(() -> state.removeListener(propertyListener), () -> state.addListener(propertyListener));
			seriesStates.clear();
			setActiveSeriesCount(nbrSeries);
		}

		// Listeners are told of the change even when the active states are left as they were.
		notifyChanged();
	}

	@Override
	public SeriesList clone() {
		// begin/end bracket the whole clone so shared references map to their clones. The finally
		// block ends the context even if cloning throws.
		XCloneContext.cInstance.begin();

		try {
			SeriesList clone = (SeriesList) XCloneContext.cInstance.clone(this, (SeriesList) super.clone());
			// The owner is replaced by its clone from this context.
			clone.chart = (IHasChart) XCloneContext.cInstance.getCloned(chart, false);
			// The clone needs its own listener and deep-cloned states. Otherwise property changes
			// would notify the original list.
			clone.initListeners();
			clone.seriesStates = seriesStates.deepClone();
			clone.listen();
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	//*************************************************************************
/**
 * Return the next default series format
 * @return SeriesState
 */
	protected SeriesState getNextDefault() {
		//Wrap the default index around the list of defaults
		nextDefaultIndex %= defaultSeriesStates.size();
		// Requires at least one default, because the modulo would divide by zero. With 8 defaults,
		// index 10 wraps to 2.
		SeriesState state = defaultSeriesStates.get(nextDefaultIndex).clone();

		//Get the series color
		SubxColor c = getNextSeriesColor(state);
		// Replaces the cloned default's paint with a colour that may be lightened.
		state.set(XAnonymousProperty.cFactory.getAnalog(IHasSeriesProperties.seriesPaint), c);
		state.setChart(chart);
		
		//Increment the index to the next default series format
		nextDefaultIndex++;
		return state;
	}

	//*************************************************************************
/**
 * Get the next series color for a specified series state
 * @param state SeriesState Specified series state
 * @return SubxColor series color
 */
	private SubxColor getNextSeriesColor(SeriesState state) {
		int seriesCount = seriesStates.size();
		int colorsCount = defaultSeriesStates.size();
		Color color = PaintUtilities.getBestMatchingColor(state.get(XAnonymousProperty.cFactory.getAnalog(IHasSeriesProperties.seriesPaint)));
		double k = 0.0;
		// The pass number comes from the current list size, not from the default index. With 8
		// colours and 19 states, 19/8 = 2 gives k = 0.4. On every fifth pass n is 0 again and the
		// colour is unchanged.
		int n = (seriesCount / colorsCount) % 5;

		//Lighten the color for each further pass through the default colors
		if (n > 0) {
			k = n * 0.2;
			// Blends toward light grey (230,230,230) by fraction k.
			color = ColorUtilities.interpolate(color, lightestColor, k);
		}

		return SubxColor.wrap(color);
	}

	//*************************************************************************
/**
 * Return number of active series
 * @return Number of active series
 */
	public int getActiveSeriesCount() {
		return seriesStates.size();
	}

	//*************************************************************************
/**
 * Set the number of active series
 * @param nbrActiveSeries Number of active series
 */
	public void setActiveSeriesCount(int nbrActiveSeries) {
		//Only notify if the number of active series has not changed
		if (nbrActiveSeries == seriesStates.size()) {
			// No states change, but listeners are still notified.
			notifyChanged();
			return;
		}

		//Number of active series changed
		if (nbrActiveSeries < seriesStates.size()) {
			//Remove the series that are no longer active
			while (seriesStates.size() > nbrActiveSeries) {
				SeriesState removed = seriesStates.remove(seriesStates.size() - 1);
				if (removed != null)
					Change.post(() -> removed.removeListener(propertyListener), () -> removed.addListener(propertyListener));
			}

			//Reset next default series to start with the next unused series in the list
			final int ndi = nbrActiveSeries % defaultSeriesStates.size();
			// Keeps the default cycle aligned with the new count. With 8 defaults, shrinking to 10
			// resumes at default 2, so growing again reuses the same styles.
			new ValueChange<Integer>(nextDefaultIndex, ndi) {
				protected void set(Integer value) {
					nextDefaultIndex = value;
				}
			}.post();
		}

		//Number of active series increased
		else if (nbrActiveSeries > seriesStates.size()) {
			for (int ct = seriesStates.size(); ct < nbrActiveSeries; ct++) {
				SeriesState state = getNextDefault();
				// The state is created before it is added, so getNextSeriesColor sees a size equal
				// to this series' index.
				seriesStates.add(state);
				state.addListener(propertyListener);
			}
		}

		notifyChanged();
	}

	//XML Tag constants
	private static final XMLTag cNextDefaultIndexTag = new XMLIntegerTag("next-default");
	private static final XMLTag cDefaultSeriesStatesTag = new XMLListTag("default-series-styles", XMLObjectTag.createObjectTag("series-info", SeriesState.class));
	private static final XMLTag cActiveSeriesStatesTag = new XMLListTag("active-series-styles", XMLObjectTag.createObjectTag("series-info", SeriesState.class));
	
	//*************************************************************************
/**
 * Return a list of XML tags
 * @return List of XMLTags
 */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(cNextDefaultIndexTag);
		tags.add(cDefaultSeriesStatesTag);
		tags.add(cActiveSeriesStatesTag);
		return tags;
	}

	//*************************************************************************
/**
 * Return the value for the specified XML tag
 * @param tag XMLTag
 * @return Object XML tag value
 */
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cNextDefaultIndexTag)
			return nextDefaultIndex;
			
		if (tag == cDefaultSeriesStatesTag)
			return defaultSeriesStates;

		if (tag == cActiveSeriesStatesTag)
			return seriesStates;

		// Any tag not listed in getXMLTags() is rejected.
		throw new InvalidTagException(this, tag);
	}

	//*************************************************************************
/**
 * Set the value for the specified XML tag
 * @param tag XMLTag
 * @param value XML tag value
 */
	public void setXMLTagValue(XMLTag tag, Object value) {
		// Reading assigns fields directly, without ValueChange or listeners. The defaults list is
		// stored as given, and the active list is copied into a ChangeList.
		if (tag == cNextDefaultIndexTag)
			nextDefaultIndex = ((Integer) value).intValue();
		else if (tag == cDefaultSeriesStatesTag)
			defaultSeriesStates = (List<SeriesState>) value;
		else if (tag == cActiveSeriesStatesTag)
			seriesStates = ChangeList.createCopy((List<SeriesState>) value);
		else
			throw new InvalidTagException(this, tag);
	}

	//*************************************************************************
/**
 * Method called before reading the series settings
 */
	public void willReadXML() {
	}

	//*************************************************************************
/**
 * Method called after reading the series settings
 */
	public void didReadXML() {
		// States read from XML carry no property listener until this call.
		listen();
	}

}
