/*
 * Reads legend settings from files in a deprecated format and turns them into a new chart legend;
 * it can read but never write. Tag values overwrite the three fields, which start from defaults,
 * and resolveObject builds the legend from whatever was read.
 */
package com.sytalin.chartgrid.core.legacy.xml;

import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.iapi.QInternalChartLegend;
import com.sytalin.chartgrid.core.legacy.Chart;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLFontTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

public class ChartLegendAdapter implements IXMLableAdapter<QChartLegend> {

	// Legend settings read from deprecated files.
	private Font chartLegendFont;
	private Color legendFontColor;
	private IHasLegendLayout.LegendLayout legendLayout;
	
	/**
	 * These defaults apply to any setting the file leaves out: the preferred default font, black
	 * text and vertical layout.
	 */
	public ChartLegendAdapter() {
		this.chartLegendFont = FontPreferences.getDefaultFont();
		this.legendFontColor = Color.BLACK;
		this.legendLayout = IHasLegendLayout.LegendLayout.cLegendVerticalLayout;
	}	
	
	public Font getChartLegendFont() {
		return chartLegendFont;
	}

	public Color getLegendFontColor() {
		return legendFontColor;
	}

	public IHasLegendLayout.LegendLayout getLegendLayout() {
		return legendLayout;
	}
	
	private static final XMLTag cChartTag = XMLObjectTag.createGlobalObjectTag("chart", Chart.class);
	private static final XMLTag cLegendLayoutTag = new XMLEnumTag("legendLayout", IHasLegendLayout.LegendLayout.class);
	private static final XMLTag cLegendFontTag = new XMLFontTag("legendFont");
	private static final XMLTag cLegendFontColorTag = new XMLColorTag("legendFontColor");		
	
	public Object getXMLTagValue(XMLTag tag) {
		// Writing is never supported, so any attempt throws.
		throw new XMLException("This class is used to read deprecated files only.");
	}

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		
		tags.add(cChartTag);
		tags.add(cLegendLayoutTag);
		tags.add(cLegendFontTag);
		tags.add(cLegendFontColorTag);
		
		return tags;
	}	

	public void setXMLTagValue(XMLTag tag, Object value) {
		// The chart tag is accepted so it does not fall through to InvalidTagException, but its
		// value is dropped.
		if (tag == cChartTag) {
			// The chart tag is ignored.
		} else if (tag == cLegendLayoutTag) {
			legendLayout = (IHasLegendLayout.LegendLayout) value;
		} else if (tag == cLegendFontTag) {
			chartLegendFont = (Font) value;
		} else if (tag == cLegendFontColorTag) {
			legendFontColor = (Color) value;
		} else {
			// Any tag other than the four listed in getXMLTags is rejected.
			throw new InvalidTagException(this, tag);
		}
	}

	@Override
	public QChartLegend resolveObject() {
		// The new legend comes from the factory and then takes the font color and font read from
		// the file.
		QChartLegend legend = (QChartLegend) QInternalChartLegend.cFactory.create();
		legend.setForegroundColor(legendFontColor);
		legend.setLegendFont(chartLegendFont);
		// The layout only decides visibility: hidden makes the legend invisible, and any other
		// layout, such as the vertical default, makes it visible.
		legend.setLegendVisible(legendLayout != IHasLegendLayout.LegendLayout.cLegendHidden);
		return legend;
	}
}
