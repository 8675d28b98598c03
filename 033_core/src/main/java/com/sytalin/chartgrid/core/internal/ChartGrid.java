/*
 * Builds a chart over one matrix from a partial projection, whose row, column and page axes pick
 * cells, and two extra axes whose leaf offsets become chart series and chart points. Both chart
 * axes are registered on the projection as non-projected axes. Each axis feeds a data map that the
 * chart definition reads, and filtered views of those maps are cached here and cleared whenever
 * the maps are replaced. A value is read by turning row, column, series and point offsets into one
 * matrix coordinate. Every setup path (constructor, XML read followed by didReadXML, legacy
 * conversion, clone, copy) ends by calling listen(), which keeps the series list's active count
 * equal to the series axis leaf count.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IPersistentChartDataMap;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasSeriesOutlineProperties;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QHasPointSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesList;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chart.core.iapi.SimpleChartDataMap;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.chartgrid.core.api.QHasChartGridProperties;
import com.sytalin.chartgrid.core.iapi.ChartGridExpressionManager;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalRowAxis;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QSingleMatrixCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.SortContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxIcon;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.util.List;
import java.util.Set;

/**
 * Brokered as QChartGrid (see getPrimaryType), and adapts to interfaces from its chart definition
 * and projection as well as its own.
 */
public class ChartGrid extends AbstractNotifier implements QInternalChartGrid, IXMLReadNotify, ObjectBroker.BrokeredType {
	/**
	 * Set on the projection whenever a projection is installed or cloned, so that code holding
	 * only the projection can reach the owning chart grid.
	 */
	public static final XAnonymousProperty<ChartGrid> cChartProperty = XAnonymousProperty.cFactory.get("parentChart", ChartGrid.class, false, false);
	public static final String cSeriesAxis = "series";
	public static final String cPointAxis = "points";
	
	/**
	 * Holds the series list, both data maps and the expression manager, so each of these must also
	 * be pushed into it whenever it is created or replaced.
	 */
	protected QInternalChartDefinition definition;
	protected QInternalPartialProjection projection;
	protected QSeriesList seriesList;
	/**
	 * Unfiltered maps bound to the series axis and point axis; the filtered maps below wrap them.
	 */
	protected SimpleChartDataMap seriesDataMap;
	protected SimpleChartDataMap pointDataMap;
	/**
	 * Set back to null by setChartDefinition and clone, so the next getSeriesMap or getPointMap
	 * wraps the current maps and not stale ones.
	 */
	protected QFilteredChartDataMap fSeriesDataMap; // we never access without null checks as we want to defer the lookup
	protected QFilteredChartDataMap fPointDataMap; // we never access without null checks as we want to defer the lookup

	/**
	 * Not among the projection's row, column or page axes; setProjection, the XML reader and clone
	 * each attach them with addNonProjectedAxis.
	 */
	protected ChartGridAxis seriesAxis;
	protected ChartGridAxis pointAxis;
	/**
	 * Keeps the strong reference to the listener, since the axes receive it only wrapped by
	 * WeakReferenceListener.create.
	 */
	protected QHasCategories.Listener axisListener;
	
	/**
	 * Bound to this grid; setChartDefinition and clone replace it with a fresh instance and push
	 * it into the chart definition.
	 */
	protected ChartGridExpressionManager expressionManager = new ChartGridExpressionManager(this);
	XAnonymousPropertyStore properties = XAnonymousPropertyStore.cFactory.create();
	/**
	 * Null until sort() is called or the XML tag is read; handed to every per-cell point map built
	 * by getPointMap(row, column).
	 */
	protected List<SortContext> sortContexts;
	private QHasChartGridProperties.AxisScalingMode axisScalingMode = QHasChartGridProperties.AxisScalingMode.DataItems;
	
	/**
	 * Used when reading XML: only the field initializers run, and setXMLTagValue plus didReadXML
	 * must supply everything else.
	 */
	public ChartGrid() {/*xml*/}
	
	/**
	 * The order matters: setProjection creates the series and point axes, and the series list
	 * count and both data maps read those axes, so they follow it. listen() comes last because its
	 * listener touches seriesAxis and seriesList.
	 */
	public ChartGrid(final QMatrix aMatrix) {
		TransactionManager.instance().performOutsideTransaction(new VoidOperation() {
			public void execute() {
				Font defaultFont = FontPreferences.getDefaultFont();
				Color fontColor = FontPreferences.getDefaultFontColor();
				// A fresh format source built from the user's default font and font colour
				// preferences, not copied from any view.
				QInternalFormatSource source = QInternalFormatSource.cFactory.create(QNodeFormat.cFactory.create(defaultFont, SubxColor.white, fontColor, 200, 200));
				definition = QInternalChartDefinition.cFactory.create();
				// The default number format follows the locale of the matrix's model.
				definition.setDefaultNumberFormat(XStandardNumberFormat.cFactory.getDefaultFormat(((QInternalModel)aMatrix.getModel()).getLocale()));
				setProjection(QInternalPartialProjection.cFactory.create(aMatrix, source), true);
				seriesList = QSeriesList.cFactory.create();
				// Example: a series axis with 4 leaf items makes 4 series active; the listener
				// from listen() keeps this in step afterwards.
				seriesList.setActiveSeriesCount(getSeriesAxis().getLeafItemCount());
				definition.setSeriesList(seriesList);
				seriesDataMap = new SimpleChartDataMap(getSeriesAxis(), definition);
				pointDataMap = new SimpleChartDataMap(getPointAxis(), definition);
				definition.setSeriesMap(seriesDataMap);
				definition.setPointMap(pointDataMap);
				definition.setExpressionManager(expressionManager);
				listen();
			}
		});
	}
	
	/**
	 * Starts from the plain matrix layout, which has already moved the innermost column and row
	 * categories onto the chart axes, and then replays the source projection's layout. Page
	 * categories stay on the filter axis. Where the edition allows rows and columns, those are
	 * copied as they are; otherwise rows feed points and columns feed series directly.
	 */
	public ChartGrid(final QProjection projectionToCopy) {
		this(projectionToCopy.getMatrix());
		TransactionManager.instance().performInsecurelyOutsideTransaction(new VoidOperation() {
			public void execute() {				
				// Only a full projection offers per-cell formats that getNumberFormat can scan;
				// for other sources the locale default set by this(…) remains.
				if (projectionToCopy instanceof QInternalFullProjection) {
					definition.setDefaultNumberFormat(getNumberFormat((QInternalFullProjection) projectionToCopy));					
				}
				projection.getFormatSource().synchronizeWith(projectionToCopy.getFormatSource());

				for (QCategory category : projectionToCopy.getPageAxis().getCategories()) {
					projection.moveCategory(category, projection.getPageAxis());
				}
				if (canShowRowsAndColumns()) {
					for (QCategory category : projectionToCopy.getRowAxis().getCategories()) {
						projection.moveCategory(category, projection.getRowAxis());
					}
					for (QCategory category : projectionToCopy.getColumnAxis().getCategories()) {
						projection.moveCategory(category, projection.getColumnAxis());
					}
					// For any source that is not a partial projection, the copied innermost column
					// and row categories are moved onto the series and point axes, as in a new
					// chart.
					if (!(projectionToCopy instanceof QInternalPartialProjection)) {
						QCategory category = projection.getColumnAxis().leafCategory();
						if (category != null) {
							projection.moveCategory(category, getSeriesAxis());
						}
						category = projection.getRowAxis().leafCategory();
						if (category != null) {
							projection.moveCategory(category, getPointAxis());
						}
					}
				} else {
					for (QCategory category : projectionToCopy.getRowAxis().getCategories()) {
						projection.moveCategory(category, getPointAxis());
					}
					for (QCategory category : projectionToCopy.getColumnAxis().getCategories()) {
						projection.moveCategory(category, getSeriesAxis());
					}					
				}
			}
		});
	}
	
	/**
	 * Returns the format of cell (0,0) when it matches the default. It also returns that format
	 * when every cell in the first column and first row shares it; any mismatch returns the
	 * default. Example: default A, (0,0) B, (1,0) B, (2,0) C gives A, while (0,0) B with all of
	 * row 0 and column 0 B gives B. Interior cells are never checked.
	 */
	private INumberFormat.Single getNumberFormat(QInternalFullProjection projection) {
		INumberFormat.Single defaultNf = projection.getDefaultCellFormat().getNumberFormat();
		INumberFormat.Single nf = projection.getCellFormatAt(0,0).getNumberFormat();
		if (!nf.equals(defaultNf)) {
			for (int row = 1; row < projection.getRowAxis().getLeafItemCount(); ++row) {
				if (!nf.equals(projection.getCellFormatAt(row,0).getNumberFormat())) {
					return defaultNf;
				}			
			}
			for (int col = 1; col < projection.getColumnAxis().getLeafItemCount(); ++col) {
				if (!nf.equals(projection.getCellFormatAt(0,col).getNumberFormat())) {
					return defaultNf;
				}			
			}	
			return nf;	
		}
		return nf;
	}
	
	/**
	 * One listener serves both axes, so the identity checks tell them apart. A series axis change
	 * resizes the active series list. A filter axis change makes both chart axes recompute which
	 * offsets are collapsed.
	 */
	private void listen() {
		axisListener = new QHasCategories.ListenerAdapter() {
			@Override
			public void didChange(QHasCategories axis) {
				if (axis == seriesAxis) {
					seriesList.setActiveSeriesCount(seriesAxis.getLeafItemCount());
				} else if (axis == getFilterAxis()) {
					seriesAxis.collapsedStateChanged();
					pointAxis.collapsedStateChanged();					
				}
			}
		};
		// Registration goes through ListenerChange.post rather than a direct add call, so it is
		// handled like the other posted changes.
		new ListenerChange<QHasCategories.Listener>(seriesAxis, WeakReferenceListener.create(axisListener)).post();
		new ListenerChange<QHasCategories.Listener>(getFilterAxis(), WeakReferenceListener.create(axisListener)).post();
	}

	/**
	 * Each call creates fresh series and point axes, so any categories on earlier axes are not
	 * carried over. With initAsNew, the innermost column category becomes the series category and
	 * the innermost row category the point category. Under an edition that forbids rows and
	 * columns, the remaining row and column categories go to the filter axis.
	 */
	private void setProjection(QInternalPartialProjection newProjection, boolean initAsNew) {
		this.projection = newProjection;
		projection.set(cChartProperty, this);
		seriesAxis = new ChartGridAxis(this);
		pointAxis = new ChartGridAxis(this);
		projection.addNonProjectedAxis(pointAxis);
		projection.addNonProjectedAxis(seriesAxis);
		if (initAsNew) {
			TransactionManager.instance().performInsecurelyOutsideTransaction(new VoidOperation(){
				public void execute() {
					QCategory category = projection.getColumnAxis().leafCategory();
					if (category != null) {
						projection.moveCategory(category, getSeriesAxis());
					}
					category = projection.getRowAxis().leafCategory();
					if (category != null) {
						projection.moveCategory(category, getPointAxis());
					}	
					if (!canShowRowsAndColumns()) {
						moveCategoriesToFilterTray();
					}
					projection.getRowAxis().setEmptySize(200);
					projection.getColumnAxis().setEmptySize(200);
				}});
		}
	}
	
	/**
	 * The projection is activated before the maps are wired, and deactivate undoes this in reverse
	 * order.
	 */
	public void activate() {
		projection.activate();
		seriesDataMap.wire();
		pointDataMap.wire();		
	}

	public void deactivate() {
		seriesDataMap.unwire();
		pointDataMap.unwire();		
		projection.deactivate();
	}
	
	public QInternalPartialProjection getProjection() {
		return projection;
	}
	
	public QFormatSource getFormatSource() {
		return projection.getFormatSource();
	}
	
	public QInternalChartDefinition getChartDefinition() {
		return definition;
	}
	
	/**
	 * The new maps are bound to the existing axes but to the incoming definition, and they are
	 * installed into that definition before it replaces the current one. The series list is taken
	 * from the new definition. setExpressionManager runs after the definition change so the new
	 * manager lands in the new definition and not the old one. Replacing each map also clears its
	 * cached filtered view.
	 */
	public void setChartDefinition(QChartDefinition definitionOther) {
		SimpleChartDataMap newSeriesMap = new SimpleChartDataMap(getSeriesAxis(), definitionOther);
		SimpleChartDataMap newPointMap = new SimpleChartDataMap(getPointAxis(), definitionOther);
		ChartGridExpressionManager newManager = new ChartGridExpressionManager(this);
		definitionOther.setSeriesMap(newSeriesMap);
		definitionOther.setPointMap(newPointMap);
		new ValueChange<QInternalChartDefinition>(definition, (QInternalChartDefinition)definitionOther) {
			@Override
			protected void set(QInternalChartDefinition value) {
				definition = value;
				seriesList = definition.getSeriesList();
			}
		}.post();
		setExpressionManager(newManager);
		new ValueChange<SimpleChartDataMap>(seriesDataMap, newSeriesMap) {
			@Override
			protected void set(SimpleChartDataMap value) {
				seriesDataMap = value;
				fSeriesDataMap = null;
			}
		}.post();
		new ValueChange<SimpleChartDataMap>(pointDataMap, newPointMap) {
			@Override
			protected void set(SimpleChartDataMap value) {
				pointDataMap = value;
				fPointDataMap = null;
			}
		}.post();		
		// Listeners are told only after definition, manager and maps are all in place.
		for (QChartGrid.Listener listener : getListenerArray(QChartGrid.Listener.class)) {
			listener.chartDefinitionChanged(this);
		}
	}
	
	public QInternalMatrix getMatrix() {
		return projection.getMatrix();
	}
	
	public QInternalColumnAxis getColumnAxis() {
		return projection.getColumnAxis();
	}

	public QInternalProjectionPageAxis getFilterAxis() {
		return projection.getPageAxis();
	}

	public ChartGridAxis getPointAxis() {
		return pointAxis;
	}	
	
	public QInternalRowAxis getRowAxis() {
		return projection.getRowAxis();
	}
	
	public ChartGridAxis getSeriesAxis() {
		return seriesAxis;
	}

	/**
	 * Built on first use with -1, -1, which selects the filtered map over all cells, and reused
	 * until cleared.
	 */
	public QFilteredChartDataMap getPointMap() {
		if (fPointDataMap == null) {
			fPointDataMap = getPointMap(-1, -1);
		}
		return fPointDataMap;
	}
	
	public QFilteredChartDataMap getSeriesMap() {
		if (fSeriesDataMap == null) {
			fSeriesDataMap = getSeriesMap(-1, -1);			
		}
		return fSeriesDataMap;
	}
	
	/**
	 * A -1 in either index gives a filter over the point axis. Example: (2, -1) takes the filter
	 * path, while (2, 3) builds a per-cell map that also applies the current sortContexts.
	 */
	public QFilteredChartDataMap getPointMap(int row, int column) {
		if (row == -1 || column == -1) {
			return QFilteredChartDataMap.cFactory.create(pointDataMap, new ChartGridFilter(pointAxis, row, column));
		} else {
			return new ChartGridPointDataMap(this, row, column, pointDataMap, sortContexts);
		}
	}
	
	/**
	 * Unlike points, series maps always use the filtering wrapper, whatever the indices.
	 */
	public QFilteredChartDataMap getSeriesMap(int row, int column) {
		return QFilteredChartDataMap.cFactory.create(seriesDataMap, new ChartGridFilter(seriesAxis, row, column));
	}
		
	/**
	 * Allocates a new cell for every call; the overload below lets a caller reuse one cell across
	 * many reads.
	 */
	public QValue get(int row, int column, int series, int point) {
		return get(row, column, series, point, QInternalCell.cFactory.create());	
	}
		
	public QValue get(int row, int column, int series, int point, QInternalCell cell) {
		return projection.getMatrix().getCell(getCoordinate(row, column, series, point), cell);
	}

	/**
	 * True only when neither the row axis nor the column axis holds any category, whatever the
	 * filter axis holds.
	 */
	public boolean isSingleCellChart() {
		if (getRowAxis().getCategories().size() == 0 && getColumnAxis().getCategories().size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public ChartGridExpressionManager getExpressionManager() {
		return expressionManager;
	}
	
	/**
	 * The change is posted first so that getChartDefinition receives the new field value; the
	 * definition must already be set.
	 */
	public void setExpressionManager(ChartGridExpressionManager newManager) {
		new ValueChange<QExpressionManager>(expressionManager, newManager) {
			@Override
			protected void set(QExpressionManager value) {
				expressionManager = (ChartGridExpressionManager)value;
			}
		}.post();
		getChartDefinition().setExpressionManager(expressionManager);
	}
	
	public String evaluateExpression(QFormattedExpression expression, int row, int column, int series, int point) {
		return expression.getStringValue(getCoordinate(row, column, series, point));
	}
	
	/**
	 * Every dimension starts at Integer.MIN_VALUE, and the projection fills what row and column
	 * fix. The result of fillCoordinate replaces the local reference before the chart axes add
	 * their parts. A negative series or point leaves those dimensions untouched. For example,
	 * getSeriesLabel passes point -1.
	 */
	private XCoordinate getCoordinate(int row, int column, int series, int point) {
		XCoordinate.Mutable coordinate = XCoordinate.Mutable.cFactory.createMutable(getMatrix().getArity());
		coordinate.setAllDimensions(Integer.MIN_VALUE);
		coordinate = projection.fillCoordinate(coordinate, row, column);
		if (series >= 0) {
			getSeriesAxis().fillCoordinateForOffset(coordinate, series);		
		}
		if (point >= 0) {
			getPointAxis().fillCoordinateForOffset(coordinate, point);		
		}
		return coordinate;
	}
	
	// xml persistence
	private static final XMLTag cChartDefinitionTag = XMLObjectTag.createGlobalObjectTag("chart-definition", QChartDefinition.cFactory);
	private static final XMLTag sProjectionTag = XMLObjectTag.createGlobalObjectTag("projection", (IFactory)QInternalPartialProjection.cFactory);
	private static final XMLTag cSeriesAxisTag = XMLObjectTag.createGlobalObjectTag("series-axis", ChartGridAxis.class);
	private static final XMLTag cPointAxisTag = XMLObjectTag.createGlobalObjectTag("point-axis", ChartGridAxis.class);
	private static final XMLTag cSeriesListTag = XMLObjectTag.createGlobalObjectTag("series-list", (IFactory)QSeriesList.cFactory);
	private static final XMLTag cSeriesDataMapTag = XMLObjectTag.createGlobalObjectTag("series-mapper", IPersistentChartDataMap.cRegistry);
	private static final XMLTag cPointDataMapTag = XMLObjectTag.createGlobalObjectTag("point-mapper", IPersistentChartDataMap.cRegistry);
	private static final XMLTag sPropertiesTag = XAnonymousPropertyStore.cFactory.createTag("properties");
	private static final XMLTag cAxisScalingModeTag = new XMLEnumTag("axis-scaling-mode", QHasChartGridProperties.AxisScalingMode.class);
	private static final XMLTag sSortContextsTag = XMLObjectArrayTag.createObjectArrayTag("sort-contexts", SortContext.class, "sort-context", false);

	/**
	 * When the axes, series list and data maps are set, setXMLTagValue dereferences projection and
	 * definition, so those two tags precede them in this list.
	 */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = CollectionUtilities.createArrayList();
		list.add(cChartDefinitionTag);
		list.add(sProjectionTag);
		list.add(cSeriesAxisTag);
		list.add(cPointAxisTag);
		list.add(sPropertiesTag);
		list.add(cSeriesListTag);
		list.add(cSeriesDataMapTag);
		list.add(cPointDataMapTag);
		list.add(cAxisScalingModeTag);
		list.add(sSortContextsTag);
		return list;
	}

	/**
	 * Unknown tags throw InvalidTagException rather than returning null.
	 */
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cChartDefinitionTag) {
			return definition;
		} else if (tag == sProjectionTag) {
			return projection;
		} else if (tag == cSeriesAxisTag) {
			return getSeriesAxis();
		} else if (tag == cPointAxisTag) {
			return getPointAxis();			
		} else if (tag == sPropertiesTag) {
			return properties;
		} else if (tag == cSeriesListTag) {
			return seriesList;
		} else if (tag == cSeriesDataMapTag) {
			return seriesDataMap;
		} else if (tag == cPointDataMapTag) {
			return pointDataMap;
		} else if (tag == cAxisScalingModeTag) {
			return axisScalingMode;
		} else if (tag == sSortContextsTag) {
			return sortContexts;
		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cChartDefinitionTag) {
			definition = (QInternalChartDefinition)value;
		} else if (tag == sProjectionTag) {
			projection = (QInternalPartialProjection)value;
			projection.set(cChartProperty, this);
			if (!canShowRowsAndColumns()) {
				moveCategoriesToFilterTray();
			}
		} else if (tag == cSeriesAxisTag) {
			seriesAxis = (ChartGridAxis)value;
			seriesAxis.setChartGrid(this);
			projection.addNonProjectedAxis(seriesAxis);
		} else if (tag == cPointAxisTag) {
			pointAxis = (ChartGridAxis)value;
			pointAxis.setChartGrid(this);
			projection.addNonProjectedAxis(pointAxis);
		} else if (tag == cSeriesListTag) {
			seriesList = (QSeriesList)value;
			getChartDefinition().setSeriesList(seriesList);
		} else if (tag == cSeriesDataMapTag) {
			seriesDataMap = (SimpleChartDataMap)value;
			seriesDataMap.setup(getSeriesAxis(), definition);
		} else if (tag == cPointDataMapTag) {
			pointDataMap = (SimpleChartDataMap)value;
			pointDataMap.setup(getPointAxis(), definition);
		} else if (tag == cAxisScalingModeTag) {
			axisScalingMode = (QHasChartGridProperties.AxisScalingMode)value;
		} else if (tag == sPropertiesTag) {
			properties = (XAnonymousPropertyStore)value;
		} else if (tag == sSortContextsTag) {
			List<SortContext> contexts = (List<SortContext>)value;
			for (SortContext context : contexts) {
				context.setProjection(projection);
			}
			sort(contexts);
		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	/**
	 * The expression manager is not persisted, so the one created at construction is attached
	 * here, and the axis listener is registered once all tags are in.
	 */
	public void didReadXML() {
		definition.setExpressionManager(expressionManager);
		listen();
	}

	public void willReadXML() {/* nothing to do */} 
	
	// general api for interface pattern
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces(this);
		set.addAll(definition.getAllInterfaces());
		set.addAll(AdaptableUtilities.getAllInterfaces(projection));
		return set;
	}

	/**
	 * The definition is asked first, then the projection, then the grid itself, so a type that the
	 * definition supplies wins over the projection's.
	 */
	public <T> T getInterface(Class<T> clazz) {
		T value = null;
		value = definition.getInterface(clazz);
		if (value == null) {
			value = AdaptableUtilities.getInterface(projection, clazz);
		}
		if (value == null) {
			value = AdaptableUtilities.defaultGetInterface(this, clazz);
		}
		return value;
	}

	// properties
	public <V> V get(XAnonymousProperty<V> property) {
		return properties.get(property);
	}

	/**
	 * Listeners hear the old and new value even when the two are equal.
	 */
	public <V> void set(XAnonymousProperty<V> property, V newValue) {
		V oldValue = properties.get(property);
		properties.set(property, newValue);
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, property, oldValue, newValue);
		}
	}

	/**
	 * The two-argument clone call registers the new grid for this one inside the context, so parts
	 * cloned afterwards that refer to this grid get the clone. super.clone copies fields
	 * shallowly, so each owned part is then replaced. The definition is cloned before
	 * setExpressionManager so the new manager goes into the cloned definition. The copied
	 * axisListener belongs to the original instance, hence the fresh listen().
	 */
	public ChartGrid clone() {
		XCloneContext.cInstance.begin();
		try {
			ChartGrid clone = (ChartGrid)XCloneContext.cInstance.clone(this, (ChartGrid)super.clone());
			clone.projection = (QInternalPartialProjection)XCloneContext.cInstance.clone(projection);
			clone.projection.set(cChartProperty, clone);
			clone.seriesAxis = (ChartGridAxis)XCloneContext.cInstance.clone(seriesAxis);
			clone.pointAxis = (ChartGridAxis)XCloneContext.cInstance.clone(pointAxis);
			clone.definition = (QInternalChartDefinition)XCloneContext.cInstance.clone(definition);
			clone.setExpressionManager(new ChartGridExpressionManager(clone));
			clone.properties = (XAnonymousPropertyStore)XCloneContext.cInstance.clone(properties);
			clone.seriesList = (QSeriesList)XCloneContext.cInstance.clone(seriesList);
			clone.pointDataMap = (SimpleChartDataMap)XCloneContext.cInstance.clone(pointDataMap);
			clone.seriesDataMap = (SimpleChartDataMap)XCloneContext.cInstance.clone(seriesDataMap);
			clone.fPointDataMap = null; 
			clone.fSeriesDataMap = null;
			clone.seriesAxis.setChartGrid(clone);
			clone.pointAxis.setChartGrid(clone);
			clone.listen();
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	/**
	 * @see QChartGrid#createCopy()
	 */
	public ChartGrid createCopy() {
		XCloneContext.cInstance.begin();
		try {
			// register a copy of the projection so the clone below uses it
			XCloneContext.cInstance.clone(projection, projection.createCopy());			
			ChartGrid clone = (ChartGrid)XCloneContext.cInstance.clone(this, (ChartGrid)super.clone());
			clone.projection = (QInternalPartialProjection)XCloneContext.cInstance.clone(projection);
			clone.projection.set(cChartProperty, clone);
			clone.seriesAxis = (ChartGridAxis)XCloneContext.cInstance.clone(seriesAxis);
			clone.pointAxis = (ChartGridAxis)XCloneContext.cInstance.clone(pointAxis);
			clone.definition = (QInternalChartDefinition)XCloneContext.cInstance.clone(definition);
			clone.setExpressionManager(new ChartGridExpressionManager(clone));
			clone.properties = (XAnonymousPropertyStore)XCloneContext.cInstance.clone(properties);
			clone.seriesList = (QSeriesList)XCloneContext.cInstance.clone(seriesList);
			clone.pointDataMap = (SimpleChartDataMap)XCloneContext.cInstance.clone(pointDataMap);
			clone.seriesDataMap = (SimpleChartDataMap)XCloneContext.cInstance.clone(seriesDataMap);
			clone.fPointDataMap = null; 
			clone.fSeriesDataMap = null;
			clone.seriesAxis.setChartGrid(clone);
			clone.pointAxis.setChartGrid(clone);
			clone.listen();
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	/**
	 * Takes over a legacy chart. Its definition and series list are adopted, and its view's format
	 * is copied into a new projection over the chart's table. initAsNew is false, so no innermost
	 * categories are moved. The view's page, column and row categories then go to filter, series
	 * and point axes at increasing indices, which keeps their order. The lists are copied first so
	 * the loops do not walk the live lists that moveCategory may change.
	 */
	public void convertFromChart(final Chart chart) {
		TransactionManager.instance().performOutsideTransaction(new VoidOperation() {
			public void execute() {
				definition = (QInternalChartDefinition)chart.getChartDefinition();
				Font defaultFont = FontPreferences.getDefaultFont();
				Color fontColor = FontPreferences.getDefaultFontColor();
				QInternalFormatSource source = QInternalFormatSource.cFactory.create(QNodeFormat.cFactory.create(defaultFont, SubxColor.white, fontColor, 200, 200));
				source.synchronizeWith(chart.getView().getFormatSource());
				setProjection(QInternalPartialProjection.cFactory.create(chart.getTable(), source), false);
				definition.setExpressionManager(expressionManager);
				seriesList = definition.getSeriesList();
				int index = 0;
				QInternalProjectionPageAxis pageAxis = chart.getView().getPageAxis();
				for (QCategory category : CollectionUtilities.createArrayList(pageAxis.getCategories())) {	
					projection.moveCategory(category, projection.getPageAxis(), index++);
				}
				index = 0;
				for (QCategory category : CollectionUtilities.createArrayList(chart.getView().getColumnAxis().getCategories())) {	
					projection.moveCategory(category, seriesAxis, index++);
				}
				index = 0;
				for (QCategory category : CollectionUtilities.createArrayList(chart.getView().getRowAxis().getCategories())) {
					projection.moveCategory(category, pointAxis, index++);
				}
				// A multiple-matrix slicer is moved to the new filter axis, and the legacy view is
				// left with a fresh single-matrix slicer.
				if (pageAxis.getCategorySlicer() instanceof QMultipleMatrixCategorySlicer) {
					projection.getPageAxis().setCategorySlicer(pageAxis.getCategorySlicer());
					pageAxis.setCategorySlicer((QCategorySlicer)QSingleMatrixCategorySlicer.cFactory.create());
				}
				// Maps, empty sizes, active series count and listener are set up as in the matrix
				// constructor; the expression manager is the one this grid was created with.
				seriesDataMap = new SimpleChartDataMap(getSeriesAxis(), definition);
				pointDataMap = new SimpleChartDataMap(getPointAxis(), definition);
				definition.setSeriesMap(seriesDataMap);
				definition.setPointMap(pointDataMap);
				projection.getRowAxis().setEmptySize(200);
				projection.getColumnAxis().setEmptySize(200);
				seriesList.setActiveSeriesCount(getSeriesAxis().getLeafItemCount());
				listen();
			}
		});
	}
	
	
	private boolean canShowRowsAndColumns() {
		// the Academic edition does not allow categories on the row and column axes
		if (((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).getEdition() != QModelDocumentApplication.Edition.Academic) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Loops over snapshots because each move removes the category from the axis being looped over.
	 */
	private void moveCategoriesToFilterTray() {
		for (QCategory c : CollectionUtilities.createArrayList(projection.getRowAxis().getCategories())) {
			projection.moveCategory(c,getFilterAxis());
		}
		for (QCategory c : CollectionUtilities.createArrayList(projection.getColumnAxis().getCategories())) {
			projection.moveCategory(c, getFilterAxis());
		}
	}

	/**
	 * Only the cached point map is reset here; per-cell point maps pick up the contexts when
	 * getPointMap(row, column) builds them.
	 */
	public void sort(List<SortContext> sortContexts) {
		this.sortContexts = sortContexts;
		this.getPointMap().resetOrder();
	}
	
	public List<SortContext> getSortContexts() {
		return sortContexts;
	}
	
	public Class<?> getPrimaryType() {
		return QChartGrid.class;
	}
	
	public QHasChartGridProperties.AxisScalingMode getAxisScalingMode() {
		return axisScalingMode;
	}
	
	/**
	 * Needs both a definition that allows formatting and an edition other than Academic.
	 */
	public boolean canSetAxisScalingMode() {
		if (this.definition.canFormatChart() && (((QModelDocumentApplication)QModelDocumentApplication.cFactory.getInstance()).getEdition() != QModelDocumentApplication.Edition.Academic)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The old value is captured before the posted change overwrites the field, so listeners
	 * receive the true previous value.
	 */
	public void setAxisScalingMode(QHasChartGridProperties.AxisScalingMode newValue) {
		QHasChartGridProperties.AxisScalingMode oldValue = axisScalingMode;
		new ValueChange<QHasChartGridProperties.AxisScalingMode>(axisScalingMode, newValue) {
			@Override
			protected void set(QHasChartGridProperties.AxisScalingMode value) {
				axisScalingMode = value;
			}
		}.post();
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, QChartGrid.axisScalingMode, oldValue, newValue);
		}
	}
	
	public boolean isHideEmptyPoints() {
		return getPointAxis().isHideEmptyOffsets();
	}
	
	public boolean isHideEmptySeries() {
		return getSeriesAxis().isHideEmptyOffsets();
	}

	/**
	 * The previous value is taken to be the opposite of hidden. An axis that belongs to neither
	 * chart axis produces no property notification; the projection's listeners hear of it anyway.
	 */
	public void hideEmptyOffsetsChanged(ChartGridAxis axis, boolean hidden) {
		XProperty<? super QChartGrid, Boolean> property = null;
		if (axis == getSeriesAxis()) {
			property = QChartGrid.hideEmptySeries;
		} else if (axis == getPointAxis()) {
			property = QChartGrid.hideEmptyPoints;
		}
		if (property != null) {
			for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
				listener.propertyDidChange(this, property, !hidden, hidden);
			} 
		}
		// The projection is told in every case, including axes that are neither the series nor the
		// point axis.
		if (getProjection() != null)
			getProjection().hideEmptyOffsetsChanged(axis, hidden);
	}

	public boolean canSetHideEmptyPoints() {
		return getProjection().canFilter();
	}

	public boolean canSetHideEmptySeries() {
		return getProjection().canFilter();
	}
	
	public void setHideEmptyPoints(boolean hide) {
		getPointAxis().setHideEmptyOffsets(hide);
	}

	public void setHideEmptySeries(boolean hide) {
		getSeriesAxis().setHideEmptyOffsets(hide);
	}
	
	// returns true if there are collapsed items in the projection, or if there are
	// manually collapsed items in either axis, or if this chart is hiding empty points
	// or series
	public boolean hasCollapsedItems() {
		if (getProjection().hasCollapsedItems()) {
			return true;
		}
		else if (getPointAxis().hasManuallyCollapsedNodes() || getSeriesAxis().hasManuallyCollapsedNodes()) {
			return true;
		}
		else {
			// Hidden empty offsets show up as collapsed offsets, so any one of them is enough to
			// count as collapsed.
			if (isHideEmptyPoints()) {
				for (int offset = 0; offset < getPointAxis().getLeafItemCount(); offset++) {
					if (getPointAxis().isOffsetCollapsed(offset)) {
						return true;
					}
				}
			}
			if (isHideEmptySeries()) {
				for (int offset = 0; offset < getSeriesAxis().getLeafItemCount(); offset++) {
					if (getSeriesAxis().isOffsetCollapsed(offset)) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Integer division by offsets per series. Example: 6 mapped offsets with 2 offsets per series
	 * give 3 series, and 7 would also give 3.
	 */
	public int getSeriesCount() {
		return getSeriesMap().getSize()/getChartDefinition().getChartType().getOffsetsPerSeries();
	}
	
	public int getPointCount() {
		return getPointMap().getSize();
	}

	/**
	 * The chart series index is scaled by offsets per series and the sub-offset is added before
	 * mapping to a data offset. Example: series 2, 2 per series, seriesOffset 1 gives chart index
	 * 5, which the series map turns into a data offset. The point is mapped through the point map
	 * the same way.
	 */
	public QValue get(int row, int column, int series, int seriesOffset, int point) {
		series = series*getChartDefinition().getChartType().getOffsetsPerSeries();
		series+=seriesOffset;
		series = getSeriesMap().mapChartIndexToDataOffset(series);
		point = getPointMap().mapChartIndexToDataOffset(point);
		return get(row, column, series, point);
	}

	/**
	 * A valid series label expression wins and is evaluated at row 0, column 0 with no point.
	 * Otherwise the items at each offset are joined with ":", skipping collapsed offsets, and one
	 * entry per offset is joined with " x ". Example: 2 per series, data offset 4 open, 5
	 * collapsed, 6 open gives "A:B x C:D". Out-of-range offsets get the special series label if
	 * they match the marker, else "Data".
	 */
	public String getSeriesLabel(int series) {
		series = series*getChartDefinition().getChartType().getOffsetsPerSeries();
		series = getSeriesMap().mapChartIndexToDataOffset(series);
		QFormattedExpression seriesLabelExpression = getChartDefinition().getChartType().getSeriesLabelExpression();
		if (seriesLabelExpression != null && seriesLabelExpression.getError() == null) {
			return evaluateExpression(seriesLabelExpression, 0, 0, series, -1);
		}
		IChartType type = getChartDefinition().getChartType();
		if (series >= 0 && series < getSeriesAxis().getLeafItemCount()) {
			StringBuilder b = new StringBuilder(); 
			// Starts one below so the first increment lands on the series' own offset.
			int index = series-1;
			QChartGridAxis seriesAxis = getSeriesAxis();
			for (int ct = 0; ct < type.getOffsetsPerSeries(); ct++) {
				index++;
				while (index < seriesAxis.getLeafItemCount() && seriesAxis.isOffsetCollapsed(index)) {
					index++;
				}
				if (index >= seriesAxis.getLeafItemCount()) break;
				if (ct > 0) {
					b.append(" x ");
				}
				b.append(StringUtilities.join(seriesAxis.getItemsAtOffset(index), ":"));
			}
			return b.length() > 0 ? b.toString() : "Data";
		} else {
			IHasSpecialSeries hss = type.getInterface(IHasSpecialSeries.class);
			if (hss != null && series == hss.getSpecialSeriesMarker()) {
				return hss.getSpecialSeriesLabel();
			} else {
				return "Data";			
			}
		}
	}

	/**
	 * A 10 by 10 icon whose series format is looked up once, using the chart series index as
	 * passed, without mapping. A point format supplies the symbol, its paint and any line.
	 * Otherwise a box symbol is used, filled transparent for no pattern, with the series paint for
	 * solid, or with a pattern paint in the closest matching colour.
	 */
	public SubxIcon getSeriesIcon(final int series) {
		return new SubxIcon() {
			
			final ISeriesFormat format = getChartDefinition().getChartType().getSeriesFormat(series);
				
			public int getHeight() {
				return 10;
			}

			public int getWidth() {
				return 10;
			}

			public void paint(Graphics2D g, int x, int y) {
				Color outlineColor;
				if (format.getInterface(IHasSeriesOutlineProperties.Single.class) != null) {
					outlineColor = format.getInterface(IHasSeriesOutlineProperties.Single.class).getOutlineColor();
				} else {
					outlineColor = Color.black;
				}
				Shape symbol;
				Object symbolPaint;
				QHasPointSeriesFormat.Single pointFormat = format.getInterface(QHasPointSeriesFormat.Single.class);
				QLinedSeriesFormat lineFormat = null;
				if (pointFormat != null) {
					symbol = pointFormat.getChartSymbol().getShape();
					symbolPaint = pointFormat.getSymbolPaint();
					lineFormat = format.getInterface(QLinedSeriesFormat.class);
				} else {				
					symbol = ((QChartSymbol)QChartSymbol.cRegistry.getFactory("BoxSymbol").create()).getShape();
					IHasFillPattern.Single fp = format.getInterface(IHasFillPattern.Single.class);
					if (fp != null) {
						FillPattern p = fp.getFillPattern();
						if (p == FillPattern.cNone) {
							symbolPaint = SubxColor.TRANSPARENT;
						} else if (p == FillPattern.cSolid) {
							symbolPaint = format.getSeriesPaint();
						} else {
							symbolPaint = PatternPaint.create(PaintUtilities.getBestMatchingColor(format.getSeriesPaint()), Pattern.getPatternFromFill(p));
						}
					} else {
						symbolPaint = format.getSeriesPaint();
					}
				}
				// Drawing on a copy of the graphics and disposing it leaves the caller's transform
				// and colour unchanged.
				Graphics2D g2 = (Graphics2D)g.create();
				try {
					// The origin is moved to the icon centre; the line then runs from 5 left to 5
					// right of it before the symbol is filled and outlined on top.
					g2.translate(x + 5, y+5);
					if (lineFormat != null) {
						g2.setColor(lineFormat.getLineColor());
						g2.translate(-5, 0);
						g2.drawLine(0,0,10,0);
						g2.translate(5, 0);
					}
					g2.setPaint((Paint)symbolPaint);
					g2.fill(symbol);
					g2.setColor(outlineColor);
					g2.draw(symbol);
				} finally {
					g2.dispose();
				}
			}
		};
	}
	
}
