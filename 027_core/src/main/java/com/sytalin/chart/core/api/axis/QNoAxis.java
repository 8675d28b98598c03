/*
 * Placeholder axis format held as one anonymous instance. It reports non-numeric, refuses every
 * canSet query, ignores every setter and returns 0, false or null from its getters. It exposes no
 * XML tags and accepts no listeners, so it has no state to save and nothing to notify. Adaptation
 * is handed to the AdaptableUtilities defaults.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.api.QAxisTitle;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface QNoAxis extends IAxisFormat {

	/**
	 * The anonymous class declares no fields, so every holder of this shared instance sees
	 * identical behaviour.
	 */
	public static final QNoAxis cInstance = new QNoAxis() {

		@Override
		public boolean isNumeric() {
			return false;
		}

		@Override
		public boolean canSetLabelRotation() {
			return false;
		}

		@Override
		public boolean canSetShowPrimaryGrid() {
			return false;
		}

		@Override
		public int getLabelRotation() {
			return 0;
		}

		@Override
		public boolean isShowPrimaryGrid() {
			return false;
		}

		@Override
		public void setLabelRotation(int degrees) {
			// do nothing
		}

		@Override
		public void setShowPrimaryGrid(boolean showPrimaryGrid) {
			// do nothing
		}

		@Override
		public Set<Class<?>> getAllInterfaces() {
			return AdaptableUtilities.defaultGetAllInterfaces(this);
		}


		@Override
		public <T> T getInterface(Class<T> type) {
			return AdaptableUtilities.defaultGetInterface(this, type);
		}

		@Override
		public boolean addListener(IListener listener) {
			// No changes events ever fire so a request to add a listener will be ignored
			return false;
		}

		// Nothing is ever registered, so nothing can be removed.
		@Override
		public boolean removeListener(IListener listener) {
			return false;
		}

		// Style and title getters return null rather than empty objects, so callers must check
		// before drawing or reading them.
		@Override
		public XDrawLineStyle getGridLineStyle() {
			return null;
		}

		@Override
		public XDrawLineStyle getAxisLineStyle() {
			return null;
		}

		@Override
		public QAxisTitle getAxisTitle() {
			return null;
		}

		public Object getXMLTagValue(XMLTag tag) {
			return null;
		}

		// An empty tag list leaves nothing to read or write through XML.
		public List<XMLTag> getXMLTags() {
			return Collections.emptyList();
		}

		public void setXMLTagValue(XMLTag tag, Object value) {
			// do nothing
		}

		@Override
		public int getGridLineThickness() {
			return 0;
		}

		@Override
		public XLineStyle.LinePattern getGridLinePattern() {
			return null;
		}

		@Override
		public Color getGridLineColor() {
			return null;
		}

		@Override
		public boolean canSetGridLineThickness() {
			return false;
		}

		@Override
		public void setGridLineThickness(int points) {
			// do nothing
		}

		@Override
		public boolean canSetGridLinePattern() {
			return false;
		}

		@Override
		public void setGridLinePattern(XLineStyle.LinePattern pattern) {
			// do nothing
		}

		@Override
		public boolean canSetGridLineColor() {
			return false;
		}

		@Override
		public void setGridLineColor(Color color) {
			// do nothing
		}
	
	};
}
