package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartLabelFormat;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.charttypes.IHasDataLabels;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.api.QBarChartType;
import com.sytalin.chart2d.core.api.QCombinationChartType;
import com.sytalin.chart2d.core.api.QStackedBarChartType;
import com.sytalin.chart2d.core.iapi.CombinationChartType;
import com.sytalin.chart2d.core.iapi.JFreeChart2DType;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.DatasetSeriesMap;
import com.sytalin.chart2d.ui.internal.render.JFreeChartRenderer;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.util.ArrayList;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * AbstractCategoryPlotRenderer maps on to a jfreechart plot. It provides
 * default versions for the mapping of elements to the plot elements as well
 * as factory methods for renderers, axes, and datasets
 *
 */
public abstract class  AbstractCategoryPlotRenderer
	extends JFreeChartRenderer
	implements IChartRenderer.IRangeAxisBoundsProvider {
	protected DatasetSeriesMap datasetMap;	
	protected double categoryMargin;
	protected double itemMargin;
	protected double lowerMargin;
	protected double upperMargin;

	@Override
	public void setDefinition(QChartContext definition) {		
		// createDataset reads chart and datasetMap, so both are assigned before the superclass
		// call.
		chart = definition;
		datasetMap = createDataSetSeriesMap(definition);
		super.setDefinition(definition);
	}
	protected DatasetSeriesMap createDataSetSeriesMap(QChartContext definition){
		return new DatasetSeriesMap(definition, null);
	}

	
	@Override
	protected JFreeChartReporter createChartReporter(){
		return new CategoryPlotReporter(localChart, chart);
	}
	
	/**
	 * Retrieves the data from the dataset using the index of the series in
	 * the dataset and the coBroadcast Index mapped using the data source
	 */
	@Override
	protected void synchronizeWithChartData(QChartDataSource data) {
		// Reset before the datasets are replaced, since each dataset is created over datasetMap.
		datasetMap.reset(data);
		CategoryPlot plot = localChart.getCategoryPlot();
		if (getChartType().getOrientation() == I2dChartType.Orientation.Vertical)
			plot.setOrientation(PlotOrientation.VERTICAL);
		else
			plot.setOrientation(PlotOrientation.HORIZONTAL);
		
		for (int ct = 0; ct < plot.getDatasetCount(); ct++){
			// Every dataset on the plot must be a SytalinCategoryDataset. Each one is replaced
			// with a copy bound to the new data.
			plot.setDataset(ct, ((SytalinCategoryDataset)plot.getDataset(ct)).
					createCopyWith(data));
		}
		// The margin fields must be current before updateRenderer applies itemMargin and
		// synchronizeAxis applies the category margins.
		calculateMargins(data);
		super.synchronizeWithChartData(data);
		updateRenderers(plot, data);
	}
	
	/**
	 * Calculate gap between categories as a percentage from the edge to the first point
	 * from the last point and the gap between items within the gap
	 */
	protected void calculateMargins(QChartDataSource data){
		// Only bar-like types get margins. Any other type resets all four margins to zero.
		IGenericBarType type = getChartType().getInterface(IGenericBarType.class);
		if (type != null){
			double nSeries;
			// A stacked bar chart draws one column per category, so it counts as a single series.
			if (type instanceof QStackedBarChartType){
				nSeries = 1;
			}
			else if (type instanceof QCombinationChartType){
				CombinationChartType cct = (CombinationChartType)type;
				nSeries = 0;
				int seriesCount = data.getSeriesCount();
				boolean stackedBarSeriesCounted = false;
				// Each Bar series takes its own slot, all StackedBar series together take one, and
				// other series types take none. Three Bar and two StackedBar series give nSeries
				// 4.
				for (int i = 0; i < seriesCount; i++){
					CombinationChartType.SeriesFormat format = (CombinationChartType.SeriesFormat)cct.getSeriesFormat(i);
					if(format.getSeriesType() == IHasSeriesType.SeriesType.Bar){
						nSeries++;
					}
					else if(format.getSeriesType() == IHasSeriesType.SeriesType.StackedBar &&
							!stackedBarSeriesCounted ){
						nSeries++;
						stackedBarSeriesCounted = true;
					}
				}
			}
			else{
				nSeries = data.getSeriesCount();
			}
			// With one point or none there is nothing to separate, so cluster spacing drops to
			// zero.
			double nPoints = data.getPointCount();
			// gap between clusters
			double clusterSpacingPct = (nPoints > 1) ? type.getClusterSpacing()/100.0 : 0;
			// For non-QBarChartType types, 3 series with 50% cluster spacing give 1 - 3/3.5, about
			// 0.143.
			double categoryMargin = (nSeries + clusterSpacingPct == 0) ? 0 : 1 - nSeries/
				(nSeries + clusterSpacingPct);
			if (type instanceof QBarChartType){
				QBarChartType qbcType = (QBarChartType)type;
				// gap between series
				double seriesSpacingPct = qbcType.getSeriesSpacingPercent() / 100.0;
				// Example: 3 series with 50% cluster spacing and 20% series spacing give a
				// denominator of 0.5 + 3 + 0.4 = 3.9. That makes categoryMargin 0.5/3.9, about
				// 0.128, and itemMargin 0.4/3.9, about 0.103.
				double denominator = clusterSpacingPct + nSeries + 
				seriesSpacingPct * (nSeries - 1);

				categoryMargin = clusterSpacingPct / denominator; 
				double itemMargin = 
								(seriesSpacingPct *(nSeries - 1)/denominator);
				// JFreeChart comes up with strange gaps when the bars are
				// all the same color and the spacing is 0
				this.itemMargin = (categoryMargin == 0) ? .9 *itemMargin : itemMargin; 
			}
			// The local categoryMargin shadows the field until this assignment.
			this.categoryMargin = categoryMargin;
			// A zero category margin leaves no gap between categories, so 5% padding is added at
			// each end of the axis.
			if (this.categoryMargin == 0.0){
				//cap to 10% if there isn't a differentiator between
				//cells
				this.upperMargin = .05;
				this.lowerMargin = .05;
			}
			else{
				this.upperMargin = 0;
				this.lowerMargin = 0;
			}
		}
		else{
			// Types without IGenericBarType draw with no category, item or axis-end margins.
			this.itemMargin = 0;
			this.categoryMargin = 0;
			this.upperMargin = 0;
			this.lowerMargin = 0;			
		}
	}
	/**
	 * Synchronizes the domain axis and shows or hides each range axis
	 * depending on whether it is in use
	 */
	@Override
	protected void synchronizeAxes(QChartDataSource data) {
		CategoryPlot categoryPlot = localChart.getCategoryPlot();
		synchronizeAxisStyle(categoryPlot.getDomainAxis(), AxisIdentifier.cXAxis);
		// Range axis ct pairs with dataset ct, matching the indexes that createRangeAxis sets up.
		for (int ct = 0; ct < categoryPlot.getRangeAxisCount(); ct++){
			AxisIdentifier axisId = new AxisIdentifier(AxisIdentifier.Axis.yAxis,
					ct);
			Axis axis = categoryPlot.getRangeAxis(ct);
			SytalinCategoryDataset dataSet = (SytalinCategoryDataset)categoryPlot.getDataset(ct);
			// An unused axis is hidden and its dataset is flagged not in use. Only visible axes
			// have their style synchronized.
			if (isAxisInUse(axisId, data.getSeriesCount())){
				dataSet.setInUse(true);
				axis.setVisible(true);
				synchronizeAxisStyle(axis, axisId);
			}
			else{
				axis.setVisible(false);
				dataSet.setInUse(false);
			}
		}
	}

	/**
	 * synchronize the renderers for the dataset
	 * @param categoryPlot
	 * @param data
	 */
	protected void updateRenderers(CategoryPlot categoryPlot,
			QChartDataSource data) {
		for (int ct = 0; ct < categoryPlot.getDatasetCount(); ct++){
			CategoryItemRenderer renderer = localChart.getCategoryPlot().
				getRenderer(ct);
			updateRenderer(categoryPlot, ct, renderer, data);
		}
	}
	/**
	 * Create the SytalinCategoryDataset  that will be used with the 
	 * categoryPlot for this chart
	 * @param index the index of the plots dataset
	 * @return category data set 
	 */
	protected SytalinCategoryDataset createDataset(int index, boolean isTransient){
		return new SytalinCategoryDataset(chart, datasetMap, index);
	}

	/**
	 * Since we are staying with GeneralDefinitions we need to synchronize
	 * any series styles that are specific to a particular chart
	 * @param row the index in the plot's renderer and dataset
	 * @param style the definition for the specified series
	 * @param renderer
	 */
	protected void synchronizeSeriesStyle(int row, QGeneralSeriesFormat style, CategoryItemRenderer renderer){
		renderer.setSeriesVisible(row, style.isVisible());
	}
	
	/**
	 * Synchronize the renderer with the plot data
	 * @param categoryPlot
	 * @param datasetIndex		The index of the dataset (far AbstractTwoDDataset renderers this
	 * 							is the same as the axis index)
	 * @param renderer
	 * @param dataSource
	 */
	protected void updateRenderer(CategoryPlot categoryPlot, int datasetIndex,
			CategoryItemRenderer renderer, QChartDataSource dataSource) {
		final IHasDataLabels hasLabels = getChartType().getInterface(IHasDataLabels.class);
		// Labels are never shown on thumbnails, even when the chart type enables them.
		if (hasLabels != null && hasLabels.isShowLabels() && !isThumbnail){
			renderer.setBaseItemLabelsVisible(true);
			renderer.setBaseItemLabelFont(FontUtilities.getFont(chart.getChartDefinition().getChartLabelFormat()));
			renderer.setBaseItemLabelPaint(chart.getChartDefinition().getChartLabelFormat().getForegroundColor());
			renderer.setBaseItemLabelGenerator(new CategoryItemLabelGenerator(){
				public String generateRowLabel(CategoryDataset dataset, int row) {
					return null;
				}
				public String generateColumnLabel(CategoryDataset dataset, int column) {
					return null;
				}
				public String generateLabel(CategoryDataset dataset, int row, int column) {
					// Dataset rows need not match series indexes, so the row is mapped back to its
					// series before the label is built.
					String[] labelElements = getSeriesPointLabelElements(
							dataSource,
							((SytalinCategoryDataset)dataset).mapDatasetRowToSeries(row),
							column);
					boolean isMultiline = hasLabels.isMultilineLabel();
					return RendererUtilities.assembleSeriesPointLabel(labelElements,isMultiline);
				}
			});
		}
		else{
			renderer.setBaseItemLabelsVisible(false);
		}
		// Font and paint are applied whether or not labels are shown.
		QChartLabelFormat format = chart.getChartDefinition().getChartLabelFormat();
		renderer.setBaseItemLabelFont(FontUtilities.getFont(format));
		renderer.setBaseItemLabelPaint(format.getForegroundColor());
		if (renderer instanceof QItemLabelRenderer){
			QItemLabelRenderer itemRenderer = (QItemLabelRenderer)renderer;
			itemRenderer.setItemLabelBackground(format.getBackgroundColor());
			itemRenderer.setItemLabelLinePaint(format.getLineColor());
			itemRenderer.setItemLabelLineStroke(format.getLineStyle().getLineStroke());
		}
		int end = dataSource.getSeriesCount();
		for (int series = 0; series < end; series++){
			QGeneralSeriesFormat style = chart.getSeriesFormat(series).
				getInterface(QGeneralSeriesFormat.class);
			// A negative row means the series is not in this dataset, so it is skipped.
			int row = datasetMap.mapSeriesToDatasetRow(datasetIndex,series);
			if (row >= 0){
				synchronizeSeriesStyle(row, style, renderer);
			}
		}
		// Only a SytalinBarRenderer takes the item margin from calculateMargins.
		if (renderer instanceof SytalinBarRenderer){
			SytalinBarRenderer qbr = (SytalinBarRenderer)renderer;
			qbr.setItemMargin(itemMargin);
		}
	}
	
	/**
	 * @see JFreeChartRenderer#synchronizeAxis(Axis, AxisIdentifier, Q2DAxisFormat)
	 */
	@Override
	protected void synchronizeAxis(Axis axis, AxisIdentifier ident, Q2DAxisFormat subxAxis) {
		super.synchronizeAxis(axis, ident, subxAxis);
		if (axis instanceof CategoryAxis){
			CategoryAxis categoryAxis = (CategoryAxis)axis;
			// The margins from calculateMargins are applied to the domain axis here.
			categoryAxis.setLowerMargin(lowerMargin);
			categoryAxis.setUpperMargin(upperMargin);
			categoryAxis.setCategoryMargin(categoryMargin);
			
		}
		CategoryPlot plot = localChart.getCategoryPlot();
		XDrawLineStyle style = subxAxis.getGridLineStyle();
		if (ident.matches(AxisIdentifier.cXAxis)){			
			// you can't set the grid line wight because gridLine will show
			// you can not set grid lines visible false and still to set the
			// XAxisGridline style
			plot.setDomainGridlinesVisible(subxAxis.isShowPrimaryGrid() &&
					style.getLineStroke() != null);
			plot.setDomainGridlinePaint(style.getColor());
			if (style.getLineStroke() != null){
				plot.setDomainGridlineStroke(style.getLineStroke());

			}
		}
		else if (ident.matches(AxisIdentifier.cYAxis) ){			
			// you can't set the grid line wight because gridLine will show
			// you can not set grid lines visible false and still to set the
			// YAxisGridline style
			plot.setRangeGridlinesVisible(subxAxis.isShowPrimaryGrid() &&
					style.getLineStroke() != null);
			plot.setRangeGridlinePaint(style.getColor());
			if (style.getLineStroke() != null){
				plot.setRangeGridlineStroke(style.getLineStroke());
			}
		}
		
	}
	
	/**
	 * @see JFreeChartRenderer#getAxis(AxisIdentifier)
	 */
	@Override
	protected Axis getAxis(AxisIdentifier ident) {
		// Any identifier other than the x axis is treated as a range axis at its index.
		if (ident.matches(AxisIdentifier.cXAxis))
			return localChart.getCategoryPlot().getDomainAxis();
		else
			return localChart.getCategoryPlot().getRangeAxis(ident.getIndex());
	}
	
	/**
	 * @see JFreeChartRenderer#setAxis(AxisIdentifier, Axis)
	 */
	@Override
	protected void setAxis(AxisIdentifier ident, Axis axis) {
		if (ident.matches(AxisIdentifier.cXAxis))
			localChart.getCategoryPlot().setDomainAxis((CategoryAxis)axis);
		else
			localChart.getCategoryPlot().setRangeAxis(ident.getIndex(), (ValueAxis)axis);
	}
	
	/**
	 * Create an additional NumberAxis to be used by the chart 
	 * @param plot the plot that will be used on
	 * @param axisIndex the index of the axis
	 * @param location the location of the axis
	 * @return new NumberAxis
	 */
	protected NumberAxis createRangeAxis(CategoryPlot plot, int axisIndex,AxisLocation location){
		NumberAxis rangeAxis = AxisFactory.createNumberAxis();
		// The range is fitted to the data instead of always spanning zero.
		rangeAxis.setAutoRangeIncludesZero(false);
		plot.setRangeAxis(axisIndex, rangeAxis);		
		// The axis, renderer and dataset all share axisIndex, and the dataset is mapped to the
		// axis with the same index. synchronizeAxes relies on this pairing.
		plot.setRenderer(axisIndex, createRenderer());
		plot.setRangeAxisLocation(axisIndex, location);
		plot.setDataset(axisIndex, createDataset(axisIndex,false));
		plot.mapDatasetToRangeAxis(axisIndex, axisIndex);
		return rangeAxis;
	}
	/**
	 * @see IChartRenderer.IRangeAxisBoundsProvider#getRangeAxisBounds(QChartDataSource, AxisIdentifier)
	 */
	public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data,AxisIdentifier axisId){
		// A transient dataset computes the bounds for the given data without being added to the
		// plot.
		SytalinCategoryDataset ds = createDataset(axisId.getIndex(), true).createCopyWith(data);
		return RendererUtilities.getRangeBounds(ds);
	}

	/**
	 * Create the correct renderer for the chart type
	 * @return CategoryItemRenderer
	 */
	abstract protected CategoryItemRenderer createRenderer();
	/**
	 * Returns the series/point label to be used by JFreeChart, this should be an array
	 * of all header strings used for the renderer. Percentages are formatted
	 * using sPercentFormat
	 * @param series
	 * @return the label to be used for the point
	 */
	@Override
	protected String[] getSeriesPointLabelElements(QChartDataSource data, int series, int point){
		// Elements are added in the order name, value, percent, expression.
		ArrayList<String> elements = CollectionUtilities.createArrayList();
		JFreeChart2DType chartType = getChartType();
		if (chartType instanceof IHasNameLabels && 
				((IHasNameLabels)chartType).isNameLabel()){
			elements.add(data.getSeriesLabel(series));
		}
		if (chartType instanceof IHasSingleValueLabels && 
				((IHasSingleValueLabels)chartType).isValueLabel()){
			elements.add(data.getValueLabel(series, point));
		}

		if (chartType instanceof IHasPercentLabels && 
				((IHasPercentLabels)chartType).isPercentLabel()){

			// The percent is this series' share of the point's total across all series, using 0 as
			// the middle argument. Values 2, 3 and 5 give the first series 0.2.
			double value = data.getValueAt(series,0,point);
			double seriesTotal = 0.0; 
			int end = data.getSeriesCount();
			for (int s = 0; s < end; s++){
				seriesTotal +=  data.getValueAt(s, 0, point);
			}
			if (seriesTotal != 0){
				double percent = value/seriesTotal;
				elements.add(sPercentFormat.format(percent));
			}
			else{
				// A zero total gives the plain string 0 instead of dividing by zero.
				elements.add("0");
			}
		}
		if(chartType instanceof IHasExpressionLabels){
			IHasExpressionLabels hasExpressionLabels = (IHasExpressionLabels)chartType;
			if (hasExpressionLabels.isExpressionLabel() && hasExpressionLabels.getDataLabelExpression() !=null){
				elements.add(data.getExpressionLabel(series, point));
			}
		}
		return elements.toArray(new String[elements.size()]);
	}
}
