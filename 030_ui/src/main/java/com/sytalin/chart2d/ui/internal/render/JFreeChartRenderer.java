package com.sytalin.chart2d.ui.internal.render;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.TitlePosition;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.IHasThumbnailMode;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.iapi.JFreeChart2DType;
import com.dornelix.general.core.iapi.numberformat.NumberFormatWrapper;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.BatchedUpdatePlot;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;
import org.jfree.util.UnitType;

/**
 * Base for the 2D renderers; subclasses supply the chart, reporter and axes, and the stale flag
 * decides whether the chart definition is re-applied before the next draw.
 */
abstract public class JFreeChartRenderer implements IChartRenderer,
		IHasThumbnailMode {
	/**
	 * Shared percent pattern with at most two decimals, e.g. 0.1234 formats as "12.34%" and 0.5 as
	 * "50%".
	 */
	static protected final DecimalFormat sPercentFormat = new DecimalFormat(
			"#.##%");

	/**
	 * Limits category axis labels to one line each.
	 */
	private static final int sMaximumCategoryAxisLabelLines = 1;

	/**
	 * The chart that is associated with this renderer.
	 */
	protected QChartContext chart;

	/**
	 * The central Jfreechart implementation.
	 */
	protected JFreeChart localChart;

	/**
	 * Has anything about the chart definition changed that require this to be
	 * re-prepared to render.
	 */
	protected transient boolean stale = true;

	protected ISelection selection = null;

	/**
	 * Whether this renderer draws in thumbnail mode, without tick labels and
	 * tick marks.
	 */
	protected boolean isThumbnail;

	/**
	 * While no selection is held, every call marks the renderer stale, so rendering with a null
	 * selection re-applies the chart definition on each draw.
	 */
	protected void setSelection(ISelection newSelection) {
		if (selection == null || !selection.equals(newSelection)) {
			selection = newSelection;
			stale = true;
		}
	}

	protected ISelection getSelection() {
		return selection;
	}

	/**
	 * Call to create any internal data structures to the charting package and
	 * prepare the local chart.
	 */
	private void createChartingPackage() {
		// Must run before any render, since every later step dereferences localChart.
		localChart = createChart();

		// FORWARD draws datasets in ascending index order, so later datasets paint over earlier
		// ones.
		if (localChart.getPlot() instanceof CategoryPlot) {
			localChart.getCategoryPlot().setDatasetRenderingOrder(
					DatasetRenderingOrder.FORWARD);
		}

		// No background paint for the chart or the plot.
		localChart.setBackgroundPaint(null);

		// Null paints leave the chart transparent, so whatever lies under the drawing area shows
		// through.
		localChart.getPlot().setBackgroundPaint(null);

		// No outline around the plot.
		localChart.getPlot().setOutlineStroke(null);
	}

	/**
	 * Create the actual charting implementation.
	 * 
	 * @return The new charting implementation.
	 */
	abstract protected JFreeChart createChart();

	/**
	 * Create the reporting engine for this reporting package. It is up to the
	 * derived implementation to have a reporting and rendering engine the same
	 * object or separate objects.
	 * 
	 * @return The new JfreeChartReporter instance.
	 */
	abstract protected JFreeChartReporter createChartReporter();

	/**
	 * From an axis identifier return the underlying axis for this charting
	 * package.
	 * 
	 * @param axis
	 *            The axis identifier.
	 * @return The charting packages axis.
	 */
	abstract protected Axis getAxis(AxisIdentifier axis);

	/**
	 * Set the given axis to be used for the given axis identifier. This allows
	 * the specialized implementation to replace axes when required.
	 * 
	 * @param axisIdentifier
	 *            The axis identifier to replace the axis for.
	 * @param axis
	 *            The axis to use with the given axis identifier.
	 */
	abstract protected void setAxis(AxisIdentifier axisIdentifier, Axis axis);

	/**
	 * Runs on every render through synchronizeWithChartData, not only when the definition is
	 * stale.
	 */
	abstract protected void synchronizeAxes(final QChartDataSource data);

	/**
	 * Returns localized strings describing the given data point.
	 * 
	 * @param data
	 *            The data source to obtain the data point from.
	 * @param seriesIndex
	 *            The series index in which the data point appears.
	 * @param pointIndex
	 *            The index of the point within its series.
	 * @return The label elements for the data element.
	 */
	abstract protected String[] getSeriesPointLabelElements(
			QChartDataSource data, int seriesIndex, int pointIndex);

	/**
	 * Listener that listens to the chart definition for changes.
	 */
	protected QChartDefinition.Listener listener = new QChartDefinition.Listener() {
		// Both callbacks only mark the renderer stale; the rebuild waits for the next render.
		public void chartDefinitionChanged(QChartDefinition sender) {
			chartChanged();
		}

		private void chartChanged() {
			// The flag is set from the posted change rather than directly inside the callback.
			new NotifyChange() {
				protected void change() {
					stale = true;
				}
			}.post();
		}

		public void chartTypeChanged(QChartDefinition sender) {
			chartChanged();
		}
	};

	/**
	 * Assumes the definition's chart type is a JFreeChart2DType; any other type fails the cast.
	 */
	protected JFreeChart2DType getChartType() {
		return (JFreeChart2DType) chart.getChartDefinition().getChartType();
	}

	public void dispose() {
	}

	/**
	 * The JFreeChart is rebuilt even when definition is null; only the listener registration is
	 * skipped.
	 */
	public void setDefinition(QChartContext definition) {
		chart = definition;

		// Make sure the Jfreechart instance is at the appropriate state.
		createChartingPackage();

		if (chart != null) {
			// Listen for further changes in the chart.
			chart.getChartDefinition().addListener(
					WeakReferenceListener.create(listener));
		}
		// Forces a full synchronization with the definition on the first render.
		stale = true;
	}

	public IChartReporter render(Graphics2D g, Rectangle2D area,
			QChartDataSource data) {
		return render(g, area, data, null);
	}

	public IChartReporter render(Graphics2D g, Rectangle2D area,
			QChartDataSource data, ISelection selection) {
		// When the data is unusable, the reason is drawn as 18 point black centred text and null
		// is returned, so callers must accept a null reporter.
		if (canGraphData(data)) {
			// Set the current selection..
			setSelection(selection);

			prepareToRender(data);

			// A new reporter per draw; the entity collection forwards the entities collected
			// during draw to it.
			JFreeChartReporter reporter = createChartReporter();
			ChartRenderingInfo info = new ChartRenderingInfo(
					new MappedEntityCollection(reporter));

			// render the chart
			localChart.draw(g, area, info);

			// Hand the rendering results to the reporter.
			reporter.setChartRenderingInfo(info);

			return reporter;
		} else {
			g.setColor(Color.black);

			Font font = FontPreferences.getDefaultFont().deriveFont(18f);
			g.setFont(font);

			String reason = getInvalidGraphExplanation(data);

			SubxPlainTextCell.renderText(g, reason, font, area.getBounds(),
					Alignment.HorizontalAlignment.Center,
					Alignment.VerticalAlignment.Middle);

			return null;
		}
	}

	protected boolean canGraphData(QChartDataSource data) {
		if (getInvalidGraphExplanation(data) == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the data can be drawn. The series message shows offsets per series times
	 * minimum series, e.g. 3 offsets and a minimum of 2 series gives 6.
	 */
	protected String getInvalidGraphExplanation(QChartDataSource data) {
		IChartType chartType = chart.getChartDefinition().getChartType();
		if (data.getSeriesCount() < chartType.getMinimumSeries()) {
			return Printf
					.format(Messages.getString(
							"JFreeChartRenderer_MinSeriesErrorMsg"), //$NON-NLS-1$
							new Object[] { chartType.getOffsetsPerSeries()
									* chartType.getMinimumSeries() });
		} else if (data.getPointCount() < chartType.getMinimumPoints()) {
			return Printf
					.format(Messages
							.getString("JFreeChartRenderer_MinPointsErrorMsg"), //$NON-NLS-1$
							new Object[] { chartType.getMinimumPoints() });
		}

		// Nothing wrong with this data.
		return null;
	}

	/**
	 * Called to prepare the current plot to render against the given data
	 * source.
	 * 
	 * @param data
	 */
	protected void prepareToRender(QChartDataSource data) {
		// Suppress change notifications while we are updating the chart.
		localChart.setNotify(false);

		// Notifications and batch mode are off during the updates so the many setter calls do not
		// each trigger a redraw. If a synchronize step throws, they stay off and stale stays true.
		if (localChart.getPlot() instanceof BatchedUpdatePlot)
			((BatchedUpdatePlot) localChart.getPlot()).setInBatchUpdate(true);

		// stale is cleared only after the definition is applied, so a failure retries on the next
		// render.
		if (stale) {
			synchronizeWithChartDefinition();
			stale = false;
		}

		// The title is refreshed on every render, even when the definition is not stale.
		synchronizeTitle();

		synchronizeWithChartData(data);

		if (localChart.getPlot() instanceof BatchedUpdatePlot)
			((BatchedUpdatePlot) localChart.getPlot()).setInBatchUpdate(false);

		localChart.setNotify(true);
	}

	/**
	 * Called when the chart definition has changed.
	 */
	protected void synchronizeWithChartDefinition() {
		synchronizeTitle();
	}

	/**
	 * Called before rendering the chart to match the data source backing the
	 * chart.
	 * 
	 * @param data
	 *            A non-null data source of rendered data.
	 */
	protected void synchronizeWithChartData(QChartDataSource data) {
		synchronizeAxes(data);
	}

	protected boolean isAxisInUse(AxisIdentifier axis, int seriesCount) {
		// A y axis counts as used when any of the first seriesCount series is assigned to its
		// index. The x axis always counts, and any other axis never does. With seriesCount 0 a y
		// axis is unused.
		if (axis.getAxis() == AxisIdentifier.Axis.yAxis) {
			for (int ct = 0; ct < seriesCount; ct++) {
				QGeneralSeriesFormat format = chart
						.getSeriesFormat(ct).getInterface(
								QGeneralSeriesFormat.class);

				if (format.getAxisIndex() == axis.getIndex()) {
					return true;
				}
			}
		} else if (axis.getAxis() == AxisIdentifier.Axis.xAxis) {
			return true;
		}

		return false;
	}

	protected void synchronizeTitle() {
		QChartTitle title = chart.getChartDefinition().getTitle();

		String titleText = title.getText();
		if (titleText != null && titleText.length() != 0) {
			Font f = FontUtilities.getFont(title);

			Color c = title.getForegroundColor();

			// Positions other than Top and Bottom keep JFreeChart's default edge.
			RectangleEdge position = Title.DEFAULT_POSITION;
			TitlePosition tp = title.getTitlePosition();
			if (tp == TitlePosition.Bottom) {
				position = RectangleEdge.BOTTOM;
			} else if (tp == TitlePosition.Top) {
				position = RectangleEdge.TOP;
			}

			HorizontalAlignment alignment = convertAlignment(title
					.getTitleAlignment());
			VerticalAlignment verticalAlignment = Title.DEFAULT_VERTICAL_ALIGNMENT;

			// 10 pixel padding around the title.
			RectangleInsets titlePadding = new RectangleInsets(
					UnitType.ABSOLUTE, 10, 10, 10, 10);

			TextTitle titleBlock = new TextTitle(titleText, f, c, position,
					alignment, verticalAlignment, titlePadding);
			localChart.setTitle(titleBlock);
		} else {
			// Null or empty text removes the title entirely.
			localChart.setTitle((String) null);
		}
	}

	private HorizontalAlignment convertAlignment(
			Alignment.HorizontalAlignment horizontalAlignment) {
		if (horizontalAlignment == Alignment.HorizontalAlignment.Left) {
			return HorizontalAlignment.LEFT;
		} else if (horizontalAlignment == Alignment.HorizontalAlignment.Right) {
			return HorizontalAlignment.RIGHT;
		} else {
			// Any alignment other than Left or Right, including null, centres the title.
			return HorizontalAlignment.CENTER;
		}
	}

	/**
	 * Try to synchronize the style of a jfreechart axis to the corresponding
	 * subx axis.
	 * 
	 * @param axis
	 *            The axis to synchronize.
	 * @param ident
	 *            The axis identifier to synchronize against there is no guarantee
	 *            that this axis is one of the two valid axes for 2D charts.
	 */
	protected final void synchronizeAxisStyle(Axis axis, AxisIdentifier ident) {
		Q2DAxisFormat subxAxis = getChartType().getAxisFormat(
				ident).getInterface(Q2DAxisFormat.class);

		// Without a 2D format the axis is left untouched, including its thumbnail state.
		if (subxAxis == null) {
			return;
		}

		XDrawLineStyle axisLineStyle = subxAxis.getAxisLineStyle();

		Color c = axisLineStyle.getColor();

		axis.setAxisLinePaint(c);
		if (axisLineStyle.getLinePattern() == XLineStyle.LinePattern.cNoLine) {
			axis.setAxisLineVisible(false);
		} else {
			axis.setAxisLineVisible(true);
			axis.setAxisLineStroke(axisLineStyle.getLineStroke());
		}

		axis.setTickMarkPaint(c);

		// Tick mark length grows with the square root of the axis line
		// thickness.
		float tickMarkLength = new Double(Math.sqrt(axisLineStyle
				.getLineThickness()) * 2).floatValue();
		// Twice the square root of the line thickness, e.g. thickness 1 gives 2 and thickness 4
		// gives 4.
		axis.setTickMarkOutsideLength(tickMarkLength);

		// Try to map any possible formating settings.
		QNumberAxisFormat subxNumberAxis = subxAxis
				.getInterface(QNumberAxisFormat.class);
		if (subxNumberAxis != null) {
			if (subxNumberAxis.isLogarithmic()) {
				LogarithmicAxis logAxis;
				// Switch axis types if necessary.
				if (axis instanceof LogarithmicAxis) {
					logAxis = (LogarithmicAxis) axis;
				} else {
					logAxis = AxisFactory.createLogAxis();
					logAxis.setAllowNegativesFlag(false);
					logAxis.setStrictValuesFlag(false);

					// The plot's axis is replaced and the local variable is reassigned so the
					// remaining settings reach the new axis.
					setAxis(ident, logAxis);
					axis = logAxis;
				}

				QNumberAxisFormat.LogTickStyle logTicks = subxNumberAxis
						.getLogTickStyle();

				logAxis.setLog10TickLabelsFlag(logTicks == QNumberAxisFormat.LogTickStyle.Log10);
				logAxis.setExpTickLabelsFlag(logTicks == QNumberAxisFormat.LogTickStyle.Exponential);
			} else {
				// Leaving log mode swaps the log axis back for a plain number axis.
				if (axis instanceof LogarithmicAxis) {
					NumberAxis numberAxis = AxisFactory.createNumberAxis();
					setAxis(ident, numberAxis);
					axis = numberAxis;
				}

				// The number format override is applied only to non-log number axes.
				if (axis instanceof NumberAxis) {
					NumberAxis numberAxis = (NumberAxis) axis;
					numberAxis
							.setNumberFormatOverride(new NumberFormatWrapper(
									subxNumberAxis.getNumberFormat()));
				}
			}
		}

		// Map all the common stuff.
		synchronizeAxis(axis, ident, subxAxis);

		// Apply the thumbnail state over the current state.
		axis.setTickLabelsVisible(!isThumbnail);
		// Applied last so the thumbnail mode overrides whatever the format set.
		axis.setTickMarksVisible(!isThumbnail);
	}

	/**
	 * Applies the given rendering mode to the current renderer.
	 */
	public void setThumbnailMode(boolean isThumbnail) {
		this.isThumbnail = isThumbnail;
	}

	/**
	 * Apply the settings on a subx axis to a jfreechart axis.
	 * 
	 * @param axis
	 *            Axis to apply subx axis settings to
	 * @param subxAxis
	 *            Subx axis to get settings from
	 */
	protected void synchronizeAxis(Axis axis, AxisIdentifier ident,
			Q2DAxisFormat subxAxis) {
		QNumberAxisFormat subxNumberAxis = subxAxis
				.getInterface(QNumberAxisFormat.class);

		if (subxNumberAxis != null) {
			if (axis instanceof ValueAxis) {
				ValueAxis valueAxis = (ValueAxis) axis;

				// Clear up any existing axis settings.
				valueAxis.setAutoRange(false);

				// Keep auto-range on unless both bounds are defined, so an
				// undefined bound is still computed.
				valueAxis.setAutoRange(subxNumberAxis.isMaximumDefault()
						|| subxNumberAxis.isMinimumDefault());

				// Ensure that if the auto bounds are not defined that we still
				// set the range her and it
				// "works"
				double min = subxNumberAxis.isMinimumDefault() ? valueAxis
						.getLowerBound() : subxNumberAxis.getMinimum();
				// A default bound takes the value the axis currently holds from auto-ranging.
				double max = subxNumberAxis.isMaximumDefault() ? valueAxis
						.getUpperBound() : subxNumberAxis.getMaximum();

				// Keeps the range non-empty, e.g. min 5 with max 3 becomes 5 to 6; Range rejects a
				// lower bound above the upper.
				if (max <= min)
					max = min + 1;

				// Auto-range is left as set above. The next statement turns it off when either
				// bound is given, fixing the default bound at the value just read.
				valueAxis.setRange(new Range(min, max), false, true);

				// If one of the bounds is defined, turn off auto range.
				valueAxis.setAutoRange(subxNumberAxis.isMaximumDefault()
						&& subxNumberAxis.isMinimumDefault());

				// maxSpacing is 10^(ceil(log10(range)) - 2), e.g. range 250 gives 10 and range 1
				// gives 0.01. Explicit spacings are floored at it so a tiny value cannot produce a
				// flood of ticks.
				double range = valueAxis.getUpperBound()
						- valueAxis.getLowerBound();

				// This is used as the bottom resolution of spacing. One point
				// less than the proper
				// representation.
				double maxSpacing = Math.pow(10, Math.ceil(Math.log10(range))
						- 2.0);

				if (axis instanceof NumberAxis) {
					// Logarithmic axes always use automatic tick units.
					NumberAxis numericAxis = (NumberAxis) axis;
					// Log axes always pick tick units automatically, whatever spacing is set.
					if (subxNumberAxis.isNumberSpacingDefault()
							|| subxNumberAxis.isLogarithmic()) {
						numericAxis.setAutoTickUnitSelection(true);
					} else {
						// Never go below the minimum spacing resolution.
						double spacing = Math.max(
								subxNumberAxis.getNumberSpacing(), maxSpacing);

						numericAxis.setTickUnit(new NumberTickUnit(spacing));
					}
				}

				AxisFactory.spacing(valueAxis).setAutoOrigin(subxNumberAxis.isOriginDefault());
				if (!subxNumberAxis.isOriginDefault()) {
					AxisFactory.spacing(valueAxis).setOrigin(subxNumberAxis.getOrigin());
				}

				// The grid line style reaches the plot's gridlines in the category and XY
				// renderers' synchronizeAxis; JFreeChart keeps gridlines on the plot, not the axis.

				// 90 rotates down and 270 or -90 rotates up by a quarter turn. 1 to 89 rotate down
				// by that angle. Other negatives pass 360 - degrees to the up rotation, e.g. -45
				// gives 405 degrees. Any other value stays standard.
				int degrees = subxAxis.getLabelRotation();
				CategoryLabelPositions position = CategoryLabelPositions.STANDARD;
				if (degrees == 90) {
					position = CategoryLabelPositions.DOWN_90;
				} else if (degrees == 270 || degrees == -90) {
					position = CategoryLabelPositions.UP_90;
				} else if (degrees > 0 && degrees < 90) {
					position = CategoryLabelPositions
							.createDownRotationLabelPositions(Math
									.toRadians(degrees));
				} else if (degrees < 0) {
					position = CategoryLabelPositions
							.createUpRotationLabelPositions(Math
									.toRadians(360 - degrees));
				}

				valueAxis.setVerticalTickLabels(position == CategoryLabelPositions.DOWN_90 || position == CategoryLabelPositions.UP_90);

				// Log axes keep automatic grid and tick spacing. An explicit value is still
				// stored, floored at maxSpacing.
				AxisFactory.spacing(axis).setAutoGridSpacing(subxNumberAxis
						.isGridSpacingDefault()
						|| subxNumberAxis.isLogarithmic());
				if (!subxNumberAxis.isGridSpacingDefault()) {
					double spacing = Math
							.max(subxNumberAxis.getGridSpacing(), maxSpacing);

					AxisFactory.spacing(axis).setGridSpacing(spacing);
				}

				AxisFactory.spacing(axis).setAutoTickSpacing(subxNumberAxis
						.isTickSpacingDefault()
						|| subxNumberAxis.isLogarithmic());
				if (!subxNumberAxis.isTickSpacingDefault()) {
					double spacing = Math
							.max(subxNumberAxis.getTickSpacing(), maxSpacing);

					AxisFactory.spacing(axis).setTickSpacing(spacing);
				}
			}
		}

		// Category axes take grid and tick spacing unchanged, since there is no numeric range to
		// floor against.
		if (axis instanceof CategoryAxis) {
			CategoryAxis categoryAxis = (CategoryAxis) axis;

			categoryAxis.setMaximumCategoryLabelLines(
					sMaximumCategoryAxisLabelLines);

			int degrees = subxAxis.getLabelRotation();
			CategoryLabelPositions position = CategoryLabelPositions.STANDARD;
			if (degrees == 90) {
				position = CategoryLabelPositions.DOWN_90;
			} else if (degrees == 270 || degrees == -90) {
				position = CategoryLabelPositions.UP_90;
			} else if (degrees > 0 && degrees < 90) {
				position = CategoryLabelPositions
						.createDownRotationLabelPositions(Math
								.toRadians(degrees));
			} else if (degrees < 0) {
				position = CategoryLabelPositions
						.createUpRotationLabelPositions(Math
								.toRadians(360 - degrees));
			}

			categoryAxis.setCategoryLabelPositions(position);

			AxisFactory.spacing(axis).setAutoGridSpacing(subxAxis.isGridSpacingDefault());
			if (!subxAxis.isGridSpacingDefault()) {
				AxisFactory.spacing(axis).setGridSpacing(subxAxis.getGridSpacing());
			}
			AxisFactory.spacing(axis).setAutoTickSpacing(subxAxis.isTickSpacingDefault());

			if (!subxAxis.isTickSpacingDefault()) {
				AxisFactory.spacing(axis).setTickSpacing(subxAxis.getTickSpacing());
			}
		}

		axis.setTickLabelFont(FontUtilities.getFont(subxAxis));

		// Overrides the line-style color that synchronizeAxisStyle set on the tick marks, so the
		// axis color wins.
		axis.setTickLabelPaint(subxAxis.getAxisColor());

		// Tick marks use the axis color.
		axis.setTickMarkPaint(subxAxis.getAxisColor());

		// The label font and paint are updated only when there is title text; an empty title
		// clears the label.
		String title = subxAxis.getAxisTitle().getText();
		if (title != null && title.length() != 0) {
			axis.setLabel(title);
			axis.setLabelFont(FontUtilities.getFont(subxAxis.getAxisTitle()));
			axis.setLabelPaint(subxAxis.getAxisTitle().getForegroundColor());
		} else {
			axis.setLabel(null);
		}

		// Default insets for axes
		axis.setTickLabelInsets(new RectangleInsets(4, 4, 4, 4));
	}
}
