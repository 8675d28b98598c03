/*
 * Single shared registry of chart data map factories, primed with an identity map and a simple
 * map. Lookups of unknown ids never yield null. getFactory creates an identity-map factory for a
 * missing id and registers it under that id.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.IPersistentChartDataMap;
import com.sytalin.chart.core.api.QChartDataMapRegistry;
import com.sytalin.chart.core.iapi.SimpleChartDataMap;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collections;
import java.util.List;

public class ChartDataMapFactoryRegistry extends AbstractFactoryRegistry<IPersistentChartDataMap> implements
		QChartDataMapRegistry {
	/**
	 * A map whose chart indices equal data offsets, so offset 5 maps to index 5 and back. It
	 * refuses remapping and holds no state, so the reorder calls and the XML setter do nothing.
	 */
	public static class IdentityMap extends AbstractNotifier implements IPersistentChartDataMap {

		@Override
		public boolean canRemap() {
			return false;
		}

		@Override
		public int mapDataOffsetToChartIndex(int offset) {
			return offset;
		}

		@Override
		public int mapChartIndexToDataOffset(int index) {
			return index;
		}

		@Override
		public void remapChartIndices(int oldMappedIndex, int newMappedIndex) {}

		@Override
		public void resetOrder() {}

		public Object getXMLTagValue(XMLTag tag) {
			return null;
		}

		public List<XMLTag> getXMLTags() {
			return Collections.emptyList();
		}

		public void setXMLTagValue(XMLTag tag, Object value) {}

		@Override
		public IdentityMap clone() {
			// Relies on the superclass clone; the cast only narrows to the covariant return type.
			return (IdentityMap) super.clone();
		}
	}

	public static ChartDataMapFactoryRegistry sInstance;

	static {
		// Created eagerly when the class loads. The field is public and non-final, so instance()
		// returns whatever it currently holds.
		sInstance = new ChartDataMapFactoryRegistry();
	}

	public static ChartDataMapFactoryRegistry instance() {
		return sInstance;
	}

	/**
	 * Private, so the only instance is the one made in the static initializer.
	 */
	private ChartDataMapFactoryRegistry() {}

	@Override
	protected void prime() {
		// The superclass registrations run first, then the two built-in ids are added.
		super.prime();
		register("com.sytalin.chart.core.IdentityMap", GenericFactory.create(IdentityMap.class));
		register("com.sytalin.chart.core.SimpleMap", GenericFactory.create(SimpleChartDataMap.class));
	}

	public Class<IPersistentChartDataMap> getProducedType() {
		return IPersistentChartDataMap.class;
	}

	@Override
	public IPersistentChartDataMap getIdentityMap() {
		return new IdentityMap();
	}
	
	@Override
	public IFactory<? extends IPersistentChartDataMap> getFactory(String id) {
		IFactory<? extends IPersistentChartDataMap>	factory = super.getFactory(id);
		if (factory == null) {
			// Fallback: an unknown id gets an identity-map factory, registered under that id, so
			// callers always receive a usable factory.
			factory = GenericFactory.create(id, IdentityMap.class);
			register(id, factory);
		}
		return factory;
	}
}
