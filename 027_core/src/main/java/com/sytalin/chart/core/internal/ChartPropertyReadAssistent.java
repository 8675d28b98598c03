/*
 * Translates chart XML written in an older layout into the current chart model. findDeprecatedTag
 * matches an element name against a fixed set of deprecated tags. Once the value under such a tag
 * is parsed, resolveNameForTag casts the chart state to ChartDefinition and picks a branch by tag
 * identity. A branch either writes the value straight into the chart (properties, axis states,
 * legend, title, series list) or pushes an intermediate DataItemList or raw value onto the current
 * XMLContext under a string key. The tag list is built once and shared statically, and SeriesList
 * is a read-only holder for the nested series-definitions block.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasXYValueLabels;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.api.series.QHasMultiAxisSeriesProperties;
import com.sytalin.chart.core.api.series.QSeriesList;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.DataItemList;
import com.sytalin.chart.core.iapi.OldChartReadAssistantRegistry;
import com.sytalin.chart.core.iapi.charttypes.ChartTypeFactoryRegistry;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.core.iapi.view.spreadsheet.IndexMapXMLTag;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLFontTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartPropertyReadAssistent implements OldChartReadAssistantRegistry.IChartReaderDelegate {
	
	/**
	 * Every tag here is marked deprecated, and its name string must match the old XML element name
	 * exactly, because findDeprecatedTag compares names with equals.
	 */
	private static final XMLTag sTypeTag = new XMLStringTag("type").deprecate();
	/**
	 * Parses an array of QSeriesState objects whose elements are named "style"; resolveNameForTag
	 * turns the resulting list into the chart's series list.
	 */
	private static final XMLTag sSeriesStylesDeprecatedTag = XMLObjectArrayTag.createObjectArrayTag("series-styles", QSeriesState.cFactory, "style", false).deprecate();
	private static final XMLTag sSeriesMapDeprecatedTag = new IndexMapXMLTag("series-map").deprecate();
	private static final XMLTag sPointMapDeprecatedTag = new IndexMapXMLTag("point-map").deprecate();
	private static final XMLTag sYAxisInfoTag = XMLObjectTag.createObjectTag("y-axis-info", QAxisState.cFactory).deprecate();
	private static final XMLTag sXScaleTag = new XMLDoubleTag("x-scale").deprecate();
	private static final XMLTag sYScaleTag = new XMLDoubleTag("y-scale").deprecate();
	private static final XMLTag sZScaleTag = new XMLDoubleTag("z-scale").deprecate();
	private static final XMLTag sPointLabelExpressionTag = XMLObjectTag.createObjectTag("point-label-expr", (IFactory) QFormattedExpression.cFactory).deprecate();
	private static final XMLTag sSeriesLabelExpressionTag = XMLObjectTag.createObjectTag("series-label-expr", (IFactory) QFormattedExpression.cFactory).deprecate();
	private static final XMLTag sDataLabelExpressionTag = XMLObjectTag.createObjectTag("data-label-expr", (IFactory) QFormattedExpression.cFactory).deprecate();
	private static final XMLTag sLineEndPointsTag = XMLObjectArrayTag.createOpaqueObjectArrayTag("line-end-points", "end-point", true).deprecate();
	
	/**
	 * Null until the first call to getDeprecatedTags fills it; after that the same list is
	 * returned to every caller.
	 */
	private static List<XMLTag> deprecatedTags;
	
	// orientation tags
	private static final XMLTag sLegendLayoutTag = new XMLStringTag("legend-layout").deprecate();
	private static final XMLTag sHorizontalTag = new XMLBooleanTag("horizontal").deprecate();
	private static final XMLTag sLegendFontTag = new XMLFontTag("legend-font").deprecate();
	
	
	// 3d tags
	private static final XMLTag sCubeBackgroundTag = new XMLColorTag("cube-background").deprecate();
	private static final XMLTag sXRotationTag = new XMLDoubleTag("x-rotation").deprecate();
	private static final XMLTag sYRotationTag = new XMLDoubleTag("y-rotation").deprecate();
	private static final XMLTag sZRotationTag = new XMLDoubleTag("z-rotation").deprecate();
	private static final XMLTag sDepthTag = new XMLIntegerTag("depth").deprecate();
	private static final XMLTag sElevationTag = new XMLIntegerTag("elevation").deprecate();
	private static final XMLTag sRotationTag = new XMLIntegerTag("rotation").deprecate();
	
	// label tags
	private static final XMLTag sNameLabelTag = new XMLBooleanTag("name-label").deprecate();
	private static final XMLTag sValueLabelTag = new XMLBooleanTag("value-label").deprecate();
	private static final XMLTag sPercentLabelTag = new XMLBooleanTag("percent-label").deprecate();
	private static final XMLTag sExpressionLabelTag = new XMLBooleanTag("expression-label", false).deprecate();
	private static final XMLTag sClusterWidthTag = new XMLIntegerTag("cluster-spacing").deprecate();
	private static final XMLTag sLegendFontColorTag = new XMLColorTag("legend-font-color").deprecate();
	
	// allow-changes tags
	private static final XMLTag sAllowChartTag = new XMLBooleanTag("chart-changes", false).deprecate();
	private static final XMLTag sAllowCanvasTag = new XMLBooleanTag("canvas-changes", false).deprecate();
	
	// chart type tag
	private static final XMLTag sChartTypeTag = XMLObjectTag.createGlobalObjectTag("chart-type", IChartType.cRegistry).deprecate();
	
	// series state and data item list tags
	private static final XMLTag sSeriesDefinitionsTag = XMLObjectTag.createObjectTag("series-definitions", SeriesList.class).deprecate();
	private static final XMLTag sPointDefinitionsTag = XMLObjectTag.createObjectTag("point-definitions", DataItemList.class).deprecate();
	
	// chart label tags
	private static final XMLTag sChartLabelTag = XMLObjectTag.createObjectTag("chart-label-info", ChartLabelFormat.class).deprecate();
	
	// axes info
	private static final XMLTag sXAxisInfoTag = XMLObjectTag.createGlobalObjectTag("x-axis-info", AxisState.class).deprecate();
	/**
	 * Parses a list of AxisState objects; its size decides in resolveNameForTag whether y-axis
	 * indexes are shifted by 4.
	 */
	private static final XMLTag sYAxesInfoTag = XMLObjectArrayTag.createObjectArrayTag("y-axes-info", AxisState.class, null, true).deprecate();
	private static final XMLTag sZAxisInfoTag = XMLObjectTag.createGlobalObjectTag("z-axis-info", AxisState.class).deprecate();
	private static final XMLTag sChartTitleTag = XMLObjectTag.createGlobalObjectTag("chart-title", QChartTitle.cFactory).deprecate();
	
	
	// chart format: its properties are copied into the chart being read
	private static final XMLTag sChartFormatTag = XMLObjectTag.createGlobalObjectTag("chart-format", ChartDefinition.class).deprecate();
	
	/**
	 * Builds the list on the first call and caches it. It holds every static deprecated tag
	 * declared above, and no two share a name, so list order never changes which tag
	 * findDeprecatedTag returns. The x-scale, y-scale and z-scale tags have no branch in
	 * resolveNameForTag, so their values are parsed and then dropped.
	 */
	private static List<XMLTag> getDeprecatedTags() {
		if (deprecatedTags == null) {
			List<XMLTag> tags = new ArrayList<XMLTag>();
			tags.add(sTypeTag);
			tags.add(sXScaleTag);
			tags.add(sYScaleTag);
			tags.add(sZScaleTag);
			tags.add(sPointLabelExpressionTag);
			tags.add(sSeriesLabelExpressionTag);
			tags.add(sDataLabelExpressionTag);
			tags.add(sLineEndPointsTag);
			tags.add(sYAxisInfoTag);
			tags.add(sHorizontalTag);
			tags.add(sDepthTag);
			tags.add(sElevationTag);
			tags.add(sRotationTag);
			tags.add(sNameLabelTag);
			tags.add(sValueLabelTag);
			tags.add(sPercentLabelTag);
			tags.add(sExpressionLabelTag);
			tags.add(sLegendFontColorTag);
			tags.add(sClusterWidthTag);
			tags.add(sCubeBackgroundTag);
			tags.add(sXRotationTag);
			tags.add(sYRotationTag);
			tags.add(sZRotationTag);
			tags.add(sSeriesStylesDeprecatedTag);
			tags.add(sSeriesMapDeprecatedTag);
			tags.add(sPointMapDeprecatedTag);
			tags.add(sLegendLayoutTag);
			tags.add(sLegendFontTag);
			tags.add(sAllowCanvasTag);
			tags.add(sAllowChartTag);
			tags.add(sChartTypeTag);
			tags.add(sSeriesDefinitionsTag);
			tags.add(sPointDefinitionsTag);
			tags.add(sChartLabelTag);
			tags.add(sXAxisInfoTag);
			tags.add(sYAxesInfoTag);
			tags.add(sZAxisInfoTag);
			tags.add(sChartTitleTag);
			tags.add(sChartFormatTag);
			deprecatedTags = tags;
		}
		return deprecatedTags;
	}
	
	/**
	 * Linear, case-sensitive scan over the cached list; the chart state argument is not used. An
	 * unknown or null name returns null.
	 */
	public XMLTag findDeprecatedTag(String tagName, QChartState context) {
		for (XMLTag tag:getDeprecatedTags()) {
			if (tag.getName().equals(tagName)) {
				return tag;
			}
		}
		return null;
	}
	
	/**
	 * Dispatches on reference identity (==), so only the static tag instances of this class match;
	 * a different tag object with the same name falls through every branch. Nothing is returned:
	 * the result is always null and all effects are side effects on the chart or the XMLContext.
	 */
	public String resolveNameForTag(XMLTag tag, Object value, QChartState qchart) {
		ChartDefinition chart = (ChartDefinition)qchart;
		if (tag == sYAxisInfoTag) {
			AxisState yAxisInfo = (AxisState)value;
			if (yAxisInfo != null) {
				// The single y-axis is initialised against the chart and stored as the plain y
				// axis; a null value is skipped entirely.
				yAxisInfo.initAfterXMLRead(chart);
				chart.axisStates.put(AxisIdentifier.cYAxis, yAxisInfo);
			}
		} else if (tag == sTypeTag) {
			// The old string type name is resolved through the chart type registry and installed
			// as the chart's type.
			chart._setChartType(ChartTypeFactoryRegistry.instance().getChartType((String)value));
		} else if (tag == sHorizontalTag) {
			I2dChartType.Orientation orientation;
			// The Boolean is unboxed here, so a null value throws NullPointerException; true maps
			// to Horizontal and false to Vertical.
			if ((Boolean)value) {
				orientation = I2dChartType.Orientation.Horizontal;
			} else {
				orientation = I2dChartType.Orientation.Vertical;
			}
			// convert swaps the typed property for its anonymous analog, so the value can be
			// stored whatever the chart's current type is.
			chart.set(convert(I2dChartType.orientation), orientation);
		} else if (tag == sSeriesStylesDeprecatedTag) {
			chart.setSeriesList(QSeriesList.cFactory.create((List)value));
		} else if (tag == sSeriesMapDeprecatedTag) {
			// Builds one data item per index and gives a sort priority only to indexes the map
			// moves. For example, the map 0→0, 1→2, 2→1 sets priority 2 on item 1 and priority 1
			// on item 2, and leaves item 0 at its default.
			IndexMapXMLTag.IndexMap seriesMap = (IndexMapXMLTag.IndexMap)value;
			int size = seriesMap.size();
			DataItemList dataItems = new DataItemList(size);
			for (int ct = 0;ct < size; ct++) {
				if (ct != seriesMap.mapInToOut(ct)) {
					dataItems.setSortPriority(ct, seriesMap.mapInToOut(ct));
				}
			}
			// Stored under the same key that the series-definitions branch uses, so whichever of
			// the two tags is reached later supplies the later push.
			XMLContext.getCurrentContext().push("deprecatedSeriesList", dataItems);
		} else if (tag == sPointMapDeprecatedTag) {
			IndexMapXMLTag.IndexMap pointMap = (IndexMapXMLTag.IndexMap)value;
			int size = pointMap.size();
			DataItemList dataItems = new DataItemList(size);
			for (int ct = 0;ct < size; ct++) {
				if (ct != pointMap.mapInToOut(ct)) {
					dataItems.setSortPriority(ct, pointMap.mapInToOut(ct));
				}
			}
			// Shares the "deprecatedPointList" key with the point-definitions branch.
			XMLContext.getCurrentContext().push("deprecatedPointList", dataItems);
		} else if (tag == sLineEndPointsTag) {
			// The parsed end points are pushed as-is, with no conversion.
			XMLContext.getCurrentContext().push("DeprecatedLineEndPoints", value);
		} else if (tag == sLegendLayoutTag) {
			chart.getChartLegend().setLegendLayout(IHasLegendLayout.LegendLayout.getFromXMLString((String)value));
		} else if (tag == sLegendFontTag) {
			((ChartLegend)chart.getChartLegend()).setFont((Font)value);
		} else if (tag == sDepthTag) {
			chart.set(convert(IGenericBarType.depth), (Integer)value);
		} else if (tag == sRotationTag) {
			chart.set(convert(IGenericBarType.rotation), (Integer)value);
		} else if (tag == sElevationTag) {
			chart.set(convert(IGenericBarType.elevation), (Integer)value);
		} else if (tag == sNameLabelTag) {
			chart.set(convert(IHasNameLabels.nameLabel), (Boolean)value);
		} else if (tag == sValueLabelTag) {
			// The meaning depends on the chart type set when this tag is reached: single-value
			// types get valueLabel, XY types get showYValueLabel, and any other type drops the
			// value.
			IChartType chartType = chart.getChartType();
			if (chartType instanceof IHasSingleValueLabels) {
				chart.set(convert(IHasSingleValueLabels.valueLabel), (Boolean)value);
			} else if (chartType instanceof IHasXYValueLabels) {
				chart.set(convert(IHasXYValueLabels.showYValueLabel), (Boolean)value);
			}
		} else if (tag == sPercentLabelTag) {
			chart.set(convert(IHasPercentLabels.percentLabel), (Boolean)value);
		} else if (tag == sLegendFontColorTag) {
			chart.getChartLegend().setForegroundColor((Color)value);
		} else if (tag == sClusterWidthTag) {
			// The old value is stored inverted against 100, so a stored 30 becomes a spacing of
			// 70; a null value throws on unboxing.
			chart.set(convert(IGenericBarType.clusterSpacing), 100 - (Integer)value);
		} else if (tag == sCubeBackgroundTag) {
			chart.set(convert(I3dChartType.cubeBackgroundColor), (Color)value);
		} else if (tag == sXRotationTag) {
			chart.set(convert(I3dChartType.xRotation), (Double)value);
		} else if (tag == sYRotationTag) {
			chart.set(convert(I3dChartType.yRotation), (Double)value);
		} else if (tag == sZRotationTag) {
			chart.set(convert(I3dChartType.zRotation), (Double)value);
		} else if (tag == sExpressionLabelTag) {
			chart.set(convert(IHasExpressionLabels.expressionLabel), (Boolean)value);
		} else if (tag == sPointLabelExpressionTag) {
			// Set on the chart type object rather than as a chart property, so a chart type must
			// already be present when this tag is reached.
			chart.getChartType().setPointLabelExpression((QFormattedExpression)value);
		} else if (tag == sSeriesLabelExpressionTag) {
			chart.getChartType().setSeriesLabelExpression((QFormattedExpression)value);
		} else if (tag == sDataLabelExpressionTag) {
			chart.set(convert(IHasExpressionLabels.dataLabelExpression), (QFormattedExpression)value);
		} else if (tag == sChartFormatTag) {
			ChartDefinition def = (ChartDefinition)value;
			// Only the parsed definition's property set is used; a clone of it is merged into the
			// chart being read.
			chart.properties.addAllProperties(def.properties.clone());
		} else if (tag == sChartTypeTag) {
			// Cloned so the chart does not share the instance produced by the parser.
			chart._setChartType(((IChartType)value).clone());
		} else if (tag == sXAxisInfoTag) {
			// Unlike y-axis-info, a null value is still stored here and only the initialisation is
			// skipped.
			chart.axisStates.put(AxisIdentifier.cXAxis, (AxisState)value);
			if (value != null) {
				((AxisState)value).initAfterXMLRead(chart);
			}
		} else if (tag == sYAxesInfoTag) {
			List<AxisState> list = (List<AxisState>)value;
			Iterator<AxisState> it = list.iterator();
			int idx = 0;
			while (it.hasNext()) {
				AxisState yAxisInfo = it.next();
				if (yAxisInfo != null) {
					// With fewer than 4 entries, each axis is stored at its list position plus 4;
					// for example, a list of 2 maps positions 0 and 1 to y axes 4 and 5. With 4 or
					// more entries, positions are used unchanged. Null entries are skipped but
					// still advance idx.
					chart.axisStates.put(new AxisIdentifier(AxisIdentifier.Axis.yAxis, list.size() < 4 ? idx + 4 : idx), yAxisInfo);
					yAxisInfo.initAfterXMLRead(chart);
				}
				idx++;
			}
			// Keeps series in step with the shifted axes. A series on axis index 1 moves to 5,
			// while index 0 and missing indexes stay as they are. This uses whatever series list
			// the chart holds when this tag is reached.
			if (list.size() < 4) {
				for (int ct = 0;ct < chart.getSeriesList().getActiveSeriesCount();ct++) {
					QSeriesState style = chart.getSeriesList().getSeriesState(ct);
					if (style == null) continue;
					Integer axisIndex = style.get(convert(QHasMultiAxisSeriesProperties.axisIndex));
					if ((axisIndex != null) && (axisIndex > 0)) { 
						style.set(convert(QHasMultiAxisSeriesProperties.axisIndex), axisIndex + 4);
					}
				}
			}
		} else if (tag == sZAxisInfoTag) {
			chart.axisStates.put(AxisIdentifier.cZAxis, (AxisState)value);
			if (value != null) {
				((AxisState)value).initAfterXMLRead(chart);
			}
		} else if (tag == sSeriesDefinitionsTag) {
			// SeriesList fields are read directly; priorities holds one entry per data item, and a
			// value of -1 or less means no priority. For example, [-1, 3, 0] sets priority 3 on
			// item 1 and priority 0 on item 2.
			chart.setSeriesList(QSeriesList.cFactory.create(((SeriesList)value).list));
			int[] priorities = ((SeriesList)value).priorities;
			DataItemList dataItems = new DataItemList(priorities.length);
			for (int ct = 0;ct < priorities.length;ct++) {
				if (priorities[ct] > -1) {
					dataItems.setSortPriority(ct, priorities[ct]);
				}
			}
			XMLContext.getCurrentContext().push("deprecatedSeriesList", dataItems);
		} else if (tag == sPointDefinitionsTag) {
			// A null value pushes nothing, so a pending point list from point-map stays in place.
			if (value != null) {
				XMLContext.getCurrentContext().push("deprecatedPointList", value);
			}
		} else if (tag == sChartLabelTag) {
			chart._setChartLabelFormat((ChartLabelFormat)value);
		} else if (tag == sChartTitleTag) {
			// The title is assigned and then handed back to the chart as its owner; a null value
			// throws at setOwner.
			chart.title = (ChartTitle)value;
			((ChartTitle)value).setOwner(chart);
		} else if (tag == sAllowCanvasTag) {
			// The allow-changes flags become anonymous Boolean properties keyed "allow-canvas" and
			// "allow-chart".
			chart.set(XAnonymousProperty.cFactory.get("allow-canvas", Boolean.class, false, false), (Boolean)value);
		} else if (tag == sAllowChartTag) {
			chart.set(XAnonymousProperty.cFactory.get("allow-chart", Boolean.class, false, false), (Boolean)value);
		}
		return null;
	}
	
	/**
	 * Looks up the anonymous analog of a typed property, keeping the value type V so chart.set
	 * calls type-check against it.
	 */
	private <V> XAnonymousProperty<V> convert(XProperty<?, V> property) {
		return XAnonymousProperty.cFactory.getAnalog(property);
	}
	
	/**
	 * Write-only in the XML sense: it can be filled from XML but not written back, because
	 * getXMLTagValue always throws.
	 */
	public static class SeriesList implements IXMLable {
		/**
		 * Both fields are read directly by resolveNameForTag and stay null if their tags are
		 * absent.
		 */
		List<QSeriesState> list;
		int[] priorities;
		
		/**
		 * Shares the element name "series-styles" with the deprecated top-level tag but is a
		 * separate instance, so it only matches inside a series-definitions block.
		 */
		private static final XMLTag sSeriesStyleTag = XMLObjectArrayTag.createObjectArrayTag("series-styles", QSeriesState.cFactory, "style", true);
		private static final XMLTag sDataItemArrayTag = new XMLIntegerArrayTag("priorities");
		
		/**
		 * Returns a new list on each call, holding priorities and then series styles.
		 */
		public List<XMLTag> getXMLTags() {
			List<XMLTag> tags = CollectionUtilities.<XMLTag>createArrayList();
			tags.add(sDataItemArrayTag);
			tags.add(sSeriesStyleTag);
			return tags;
		}
		
		public Object getXMLTagValue(XMLTag tag) {
			throw new XMLException("no writing out serieslist objects!!!");
		}
		
		/**
		 * Any tag other than the two declared here throws InvalidTagException.
		 */
		public void setXMLTagValue(XMLTag tag, Object value) {
			if (tag == sSeriesStyleTag) {
				list = (List<QSeriesState>)value;
			} else if (tag == sDataItemArrayTag) {
				priorities = (int[])value;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}		
	}
}
