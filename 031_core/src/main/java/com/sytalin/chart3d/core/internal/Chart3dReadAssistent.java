/*
 * Recognizes six retired 3D-chart XML tags when a chart document is read, and copies each tag's
 * value into the matching chart property on the shared state. The reader looks a tag up by name
 * through findDeprecatedTag. For a tag that method returns, resolveNameForTag is given the parsed
 * value and writes it into the state itself, choosing the property by the tag object's identity.
 */
package com.sytalin.chart3d.core.internal;

import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.iapi.OldChartReadAssistantRegistry;
import com.sytalin.chart3d.core.api.I3dBarType;
import com.sytalin.chart3d.core.api.IHas3dSurface;
import com.sytalin.chart3d.core.api.QScatter3dPlotType;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;

public class Chart3dReadAssistent implements OldChartReadAssistantRegistry.IChartReaderDelegate {
	/**
	 * Each tag is marked deprecated and kept as one shared instance, because resolveNameForTag
	 * matches tags by reference rather than by name.
	 */
	private final static XMLTag sContouredTag = new XMLBooleanTag("contoured").deprecate();
	private final static XMLTag sZonedTag = new XMLBooleanTag("zoned").deprecate();
	private final static XMLTag sSolidSurfaceTag = new XMLBooleanTag("solid-surface").deprecate();
	private final static XMLTag sDropScatterTag = new XMLBooleanTag("drop-scatter").deprecate();
	private final static XMLTag sSeriesSpacingTag = new XMLDoubleTag("series-spacing").deprecate();
	private final static XMLTag sPointSpacingTag = new XMLDoubleTag("point-spacing").deprecate();
	
	@Override
	public XMLTag findDeprecatedTag(String tagName, QChartState state) {
		if (sContouredTag.getName().equals(tagName))
			return sContouredTag;
		if (sZonedTag.getName().equals(tagName))
			return sZonedTag;
		if (sSolidSurfaceTag.getName().equals(tagName))
			return sSolidSurfaceTag;
		if (sDropScatterTag.getName().equals(tagName))
			return sDropScatterTag;
		if (sSeriesSpacingTag.getName().equals(tagName))
			return sSeriesSpacingTag;
		if (sPointSpacingTag.getName().equals(tagName))
			return sPointSpacingTag;
		// Null means the name is not one of these six tags.
		return null;
	}

	@Override
	public String resolveNameForTag(XMLTag tag, Object value, QChartState state) {
		// The value is cast to match the tag's kind: the two spacing tags are double tags and the
		// other four are boolean tags.
		if (tag == sPointSpacingTag) {
			state.set(convert(I3dBarType.pointSpacing), (Double)value);
		} else if (tag == sSeriesSpacingTag) {
			state.set(convert(I3dBarType.seriesSpacing), (Double)value);
		} else if (tag == sZonedTag) {
			state.set(convert(IHas3dSurface.zoned), (Boolean)value);
		} else if (tag == sContouredTag) {
			state.set(convert(IHas3dSurface.contoured), (Boolean)value);
		} else if (tag == sDropScatterTag) {
			state.set(convert(QScatter3dPlotType.showDropScatterLines), (Boolean)value);
		} else if (tag == sSolidSurfaceTag) {
			state.set(convert(IHas3dSurface.solidSurface), (Boolean)value);
		}
		// Returns null for every tag, after any matching value has been written to the state.
		return null;
	}

	/**
	 * Looks up the anonymous analog of a typed property, which is the form passed to state.set
	 * above.
	 */
	private <V> XAnonymousProperty<V> convert(XProperty<?, V> property) {
		return XAnonymousProperty.cFactory.getAnalog(property);
	}
}
