/*
 * Declares a chart selection: its type, the objects it holds, and whether it can be formatted,
 * copied, pasted, cut or deleted. Its factory methods return a selection built by selecting
 * series, points, legend entries, axes, labels, the title or everything under a SelectionMode. The
 * nested factory cannot build a selection without a chart, so an empty one comes from
 * createEmptyChartSelection.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.internal.ChartDefinition;
import com.sytalin.chart.core.internal.ChartSelection;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactory;

import java.util.Iterator;
import java.util.List;

public interface QChartSelection extends IAdaptable
	{
	public enum SelectionMode
		{
		cSingleSelect,
		cToggleSelection,
		cAddContiguous,
		}
	
	public enum SelectionType
		{
		cAxisSelection,
		cSeriesSelection,
		cLabelSelection,
		cEmptySelection,
		cChartTitleSelection		
		}
	
	public SelectionType getType();
	Iterator<?> getIterator();
	public boolean canSetFormat();
	public <T> List<T> getSelectedObjects();

	// queries & factory methods for selection
	public QChartDefinition getChart();
	public boolean canClearChartSelection();
	public QChartSelection clearChartSelection();
	public QChartSelection createViaSelectSeriesPoint(SeriesPoint seriesPoint, SelectionMode mode);
	public QSeriesSelection createViaSelectSeries(int seriesIndex, SelectionMode mode);
	public QChartSelection createViaSelectLegendSeries(int seriesIndex, SelectionMode mode);
	public QAxisSelection createViaSelectAxis(AxisIdentifier axisIdentifier, SelectionMode mode, boolean axisTitleSelected);
	public QChartSelection createViaSelectChartLabels();
	public QChartSelection createViaSelectTitle(SelectionMode mode);
	
	public boolean canCreateBySelectingAll();
	public QChartSelection createBySelectingAll();
	public boolean isEmpty();

	// clipboard and delete operations
	public boolean canCopy();
	public boolean canPaste();
	public boolean canCut();
	public boolean canDelete();
	
	/**
	 * As an interface field, this shared factory is implicitly public, static and final.
	 */
	public static ChartSelectionFactory cFactory = new ChartSelectionFactory();
	public static class ChartSelectionFactory implements IFactory<QChartSelection>
		{
		@Override
		public QChartSelection create()
			{
			// Always throws, because there is no chart to attach the selection to. Use
			// createEmptyChartSelection instead.
			throw new RuntimeException("Cannot create Chart selection without passing in a chart");
			}
		
		public QChartSelection createEmptyChartSelection(QChartDefinition chart)
			{
			// Because of the cast, the chart passed in must be a ChartDefinition. Any other
			// QChartDefinition implementation fails with ClassCastException.
			return new ChartSelection.EmptyChartSelection((ChartDefinition)chart);
			}
		
		public boolean created(Object object)
			{
			// True for any QChartSelection, including ones this factory did not make.
			return object instanceof QChartSelection;
			}
		
		public String getLabel()
			{
			return "Chart Selection";
			}
		
		public Class<QChartSelection> getProducedType()
			{
			return QChartSelection.class;
			}
		}
	}
