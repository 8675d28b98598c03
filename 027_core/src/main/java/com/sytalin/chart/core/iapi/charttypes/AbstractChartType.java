/*
 * Base chart type whose properties are read and written through a delegated QChartState, which
 * setState attaches. Attaching a state wires one shared listener to the series and point label
 * expressions and then seeds default properties through initProperties. Detaching unwires that
 * listener. Label expressions pass through immutableCopy when mutable, and any change to them or
 * their values triggers a change notification on the attached chart definition. Axis formats are
 * built lazily per axis identifier and cached. A nested placeholder type stands in for chart type
 * ids that have no registered implementation.
 */
package com.sytalin.chart.core.iapi.charttypes;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.axis.QNoAxis;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.internal.ChartDefinition;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.engine.api.QExpression;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.AbstractDelegatingStateObject;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractChartType extends AbstractDelegatingStateObject implements IConfigurable, IChartType, IHasBindableProperties {
	/**
	 * Configuration key for the display label; AbstractChartTypeFactory reads the same key.
	 */
	public static final String cLabelConfiguration = "label";

	/**
	 * Identifier of the type; getLabel falls back to it when no label is set.
	 */
	private String type;
	private String label;
	/**
	 * Attached state. While it is null, axis and series lookups return new default states and
	 * every formatting check answers false.
	 */
	private QChartState state;
	/**
	 * Cache of axis formats filled by getAxisFormat; clones get an empty map so they build their
	 * own.
	 */
	protected HashMap<AxisIdentifier, IAxisFormat> axes = CollectionUtilities.createHashMap();
	/**
	 * One listener object shared by every wired expression, so the same instance must be passed to
	 * add and remove.
	 */
	protected QExpression.Listener expressionListener;

	protected AbstractChartType(String type) {
		this.type = type;
		this.expressionListener = createExpressionListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public AbstractChartType clone() {
		try {
			AbstractChartType clone = (AbstractChartType) super.clone();
			// A clone starts detached and needs setState before it can be formatted.
			clone.state = null;
			clone.axes = CollectionUtilities.createHashMap();
			// The anonymous listener captures its creating instance, so it is rebuilt on the clone
			// to route notifications to the clone's state rather than the original's.
			clone.expressionListener = clone.createExpressionListener();
			return clone;
		} catch (CloneNotSupportedException e) {
			// Should not happen, we are cloneable
			throw new RuntimeException(e);
		}
	}

	/**
	 * Subclasses can override this to change the behavior of the expression listener
	 * 
	 * @return a new expression listener
	 */
	protected QExpression.Listener createExpressionListener() {
		// All four callbacks (value change, expression change, invalidation and revalidation)
		// collapse into one chart-changed notification.
		return new QExpression.ListenerAdapter() {
			@Override
			public void expressionValueChanged(QExpression sender, XRange changedRegion) {
				notifyChartLabelChanged(sender);
			}

			@Override
			public void expressionChanged(QExpression sender) {
				notifyChartLabelChanged(sender);
			}

			@Override
			public void expressionDidInvalidate(QExpression expression) {
				notifyChartLabelChanged(expression);
			}

			@Override
			public void expressionDidRevalidate(QExpression expression) {
				notifyChartLabelChanged(expression);
			}
		};
	}


	public void setState(QChartState state) {
		// Unwiring happens before the delegate switches, so get still reads the old state's
		// expressions.
		if (this.state != null) {
			QFormattedExpression seriesFormula = get(IChartType.seriesLabelExpression);
			QFormattedExpression pointFormula = get(IChartType.pointLabelExpression);
			unwireExpression(seriesFormula);
			unwireExpression(pointFormula);
		}
		// From here every get and set goes to the new state.
		setDelegate(state);
		this.state = state;
		if (state != null) {
			// Read again after the switch: these are the new state's expressions.
			QFormattedExpression seriesFormula = get(IChartType.seriesLabelExpression);
			QFormattedExpression pointFormula = get(IChartType.pointLabelExpression);
			wireExpression(seriesFormula);
			wireExpression(pointFormula);
			// Defaults are seeded only after the delegate and listeners are in place, so the
			// get/set calls inside init reach the new state.
			TransactionManager.instance().performOutsideTransaction(new Runnable() {
				public void run() {
					initProperties();
				}
			});
		}
	}

	public QChartState getState() {
		return state;
	}

	protected QAxisState getAxisState(AxisIdentifier axisId) {
		if (state != null) {
			return state.getAxisState(axisId);
		} else {
			// Each call creates a new default, so changes made to it are not kept anywhere.
			return QAxisState.cFactory.create();
		}
	}

	protected QSeriesState getSeriesState(int series) {
		if (state != null) {
			return state.getSeriesState(series);
		} else {
			// Without a state, each call creates a new series state with white paint.
			return QSeriesState.cFactory.create(SubxColor.WHITE);
		}
	}

	protected void initProperties() {
		// do nothing, override to supply defaults
	}

	protected <V> void init(XProperty< ? , V> property, V value) {
		// Only a property that is still null gets filled, so values already held by the state
		// survive a re-attach.
		if (get(property) == null) {
			set(property, value);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.api.IConfigurable#configure(java.util.Map)
	 */
	public void configure(Map<String, Object> configuration) {
		// A present "id" entry replaces the type given at construction, and missing keys leave
		// fields unchanged. A value that is not a String fails the cast with ClassCastException.
		Object o = configuration.get("id");
		if (o != null) {
			type = (String) o;
		}
		o = configuration.get(cLabelConfiguration);
		if (o != null) {
			label = (String ) o;
		}
	}
	
	public String getLabel() {
		// Example: configured with id "Bar" and no label, this returns "Bar".
		return this.label != null ? this.label : this.type;
	}

	protected void setLabel(String label) {
		this.label = label;
	}

	public final IAxisFormat getAxisFormat(AxisIdentifier axisId) {
		IAxisFormat axis;
		// One format is built per axis id, and later calls for the same id return that same
		// object.
		if ((axis = axes.get(axisId)) == null) {
			axis = createAxisType(axisId);
			axes.put(axisId, axis);
		}
		return axis;
	}

	/**
	 * Create an axis format for this chart type
	 */
	protected abstract IAxisFormat createAxisType(AxisIdentifier axisId);

	public boolean canSetPointLabelExpression() {
		return canFormatChart();
	}

	public boolean canSetSeriesLabelExpression() {
		return canFormatChart();
	}


	public QFormattedExpression getPointLabelExpression() {
		return get(IChartType.pointLabelExpression);
	}

	public QFormattedExpression getSeriesLabelExpression() {
		return get(IChartType.seriesLabelExpression);
	}

	public void setPointLabelExpression(QFormattedExpression formula) {
		QFormattedExpression oldFormula = get(IChartType.pointLabelExpression);
		// The previous formula is unwired first so the shared listener is not left on an
		// expression the chart no longer holds.
		if (oldFormula != null) {
			unwireExpression(oldFormula);
		}
		// A mutable formula is replaced by its immutableCopy, and that stored object is the one
		// that gets wired.
		if (formula instanceof QFormattedExpression.QMutable) {
			formula = ((QFormattedExpression.QMutable) formula).immutableCopy();
		}
		set(IChartType.pointLabelExpression, formula);
		if (formula != null) {
			wireExpression(formula);
		}
	}

	public void setSeriesLabelExpression(QFormattedExpression formula) {
		// Same sequence as setPointLabelExpression, applied to the series label.
		QFormattedExpression oldFormula = get(IChartType.seriesLabelExpression);
		if (oldFormula != null) {
			unwireExpression(oldFormula);
		}
		if (formula instanceof QFormattedExpression.QMutable) {
			formula = ((QFormattedExpression.QMutable) formula).immutableCopy();
		}
		set(IChartType.seriesLabelExpression, formula);
		if (formula != null) {
			wireExpression(formula);
		}
	}

	/**
	 * Send notification that a chart label changed
	 * 
	 * @param expression
	 *            the expression that changed
	 */
	protected void notifyChartLabelChanged(QExpression expression) {
		// No-op while detached; the cast requires the attached state to be a ChartDefinition.
		if (state != null) {
			((ChartDefinition) state).notifyChanged();
		}
	}

	/**
	 * Register a listener with the given chart label expression
	 * 
	 * @param expression
	 *            the expression to listen to
	 */
	protected void wireExpression(final QFormattedExpression expression) {
		if (expression != null) {
			// The registration is posted as an InsignificantChange rather than applied directly:
			// redo adds the listener and undo removes it.
			new InsignificantChange() {
				public void redo() {
					expression.getExpression().addListener(expressionListener);
				}

				public void undo() {
					expression.getExpression().removeListener(expressionListener);
				}
			} .post();
		}
	}

	/**
	 * Deregister a listener with the given chart label expression
	 * 
	 * @param expression
	 *            the expression to listen to
	 */
	protected void unwireExpression(final QFormattedExpression expression) {
		if (expression != null) {
			// Mirror of wireExpression: redo removes the listener and undo adds it back.
			new InsignificantChange() {
				public void redo() {
					expression.getExpression().removeListener(expressionListener);
				}

				public void undo() {
					expression.getExpression().addListener(expressionListener);
				}
			} .post();
		}
	}

	public String toString() {
		return getLabel();
	}

	public String getType() {
		return type;
	}

	public int getSeriesFormatCount() {
		// Zero while detached; otherwise the count of active series in the state.
		return state != null ? state.getSeriesList().getActiveSeriesCount() : 0;
	}

	public boolean supportsPointFormats() {
		return true;
	}

	public boolean seriesHasPointFormats(int series) {
		// Goes through getSeriesState, so without a state it queries a throwaway default.
		return getSeriesState(series).hasPointFormats();
	}

	public void clearPointFormats(int series) {
		getSeriesState(series).clearPointFormats();
	}

	/**
	 * Defaults that subclasses may override: one offset per series, and at least one point and one
	 * series.
	 */
	public int getOffsetsPerSeries() {
		return 1;
	}



	public int getMinimumPoints() {
		return 1;
	}

	public int getMinimumSeries() {
		return 1;
	}


	protected boolean canFormatChart() {
		// Every can-set check in this class routes here.
		if (state != null && state.canSetProperties()) {
			return true;
		} else {
			return false;
		}
	}

	public Set<XProperty< ? , ? >> getBindableProperties() {
		// Empty by default, with a new set built on each call.
		return CollectionUtilities.< XProperty< ? , ? >> createHashSet();
	}

	public boolean canSetBackgroundColor() {
		return canFormatChart();
	}


	public SubxPaint getBackgroundColor() {
		// The paint is stored under the anonymous analog of backgroundColor, and reads fall back
		// to transparent.
		return get(XAnonymousProperty.cFactory.getAnalog(backgroundColor), PaintUtilities.cTransparent);
	}

	public void setBackgroundColor(SubxPaint paint) {
		set(XAnonymousProperty.cFactory.getAnalog(backgroundColor), paint);
	}


	public boolean allowGradientFill() {
		return true;
	}

	/**
	 * No XML tags are exposed, so both tag accessors below always throw InvalidTagException.
	 */
	public List<XMLTag> getXMLTags() {
		return CollectionUtilities.createArrayList();
	}

	public Object getXMLTagValue(XMLTag type) {
		throw new InvalidTagException(this, type);
	}

	public void setXMLTagValue(XMLTag type, Object value) {
		throw new InvalidTagException(this, type);
	}

	public boolean allowNoFill() {
		return true;
	}

	/**
	 * A chart type for handling unsupported chart types
	 */
	public static class UnsupportedChartType extends AbstractChartType {

		/**
		 * Keeps the unrecognised type string as its identifier, which also serves as its label.
		 */
		public UnsupportedChartType(String type) {
			super(type);
		}

		
		@Override
		public IAxisFormat createAxisType(AxisIdentifier id) {
			// Every axis id maps to the shared no-axis instance, matching the empty axis list.
			return QNoAxis.cInstance;
		}

		@Override
		public List<AxisIdentifier> getAxes() {
			return Collections.emptyList();
		}

		@Override
		public ISeriesFormat getSeriesFormat(int series) {
			// Passes point -1 through, but the result depends on neither argument.
			return getSeriesPointFormat(series, -1);
		}

		@Override
		public String getDomainAxisLabel() {
			// The domain axis label comes from a localized message resource.
			return Messages.getString("AbstractChartType_XAxisItems");
		}

		@Override
		public ISeriesFormat getSeriesPointFormat(int series, int point) {
			// Each call returns a new inert format: invisible, with no paint and no interfaces,
			// not editable, and with setters that change nothing.
			return new ISeriesFormat() {

				public <T> T getInterface(Class<T> ifc) {
					return null;
				}



				public Set<Class< ? >> getAllInterfaces() {
					return Collections.emptySet();
				}

				public boolean addListener(IListener listener) {
					return false;
				}

				public boolean removeListener(IListener listener) {
					return false;
				}

				public SubxPaint getSeriesPaint() {
					return null;
				}

				public boolean isVisible() {
					return false;
				}

				public boolean canSetSeriesPaint() {
					return false;
				}

				public boolean canSetVisible() {
					return false;
				}

				public void setSeriesPaint(SubxPaint color) {
				}

				public void setVisible(boolean visible) {
				}

				public boolean isPointFormat() {
					return false;
				}
			};
		}
	}
}
