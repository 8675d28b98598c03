/*
 * Base factory for chart types, configured with a required id and an optional label. The final
 * create passes the id to the subclass's createImpl and copies the label onto any
 * AbstractChartType it returns. configure has to run first, since both fields otherwise stay null.
 */
package com.sytalin.chart.core.iapi.charttypes;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IChartTypeFactory;

import java.util.Map;

public abstract class AbstractChartTypeFactory implements
		IChartTypeFactory {
	protected String label;
	protected String id;

	
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.factory.IFactory#create()
	 */
	public final IChartType create() {
		IChartType type = createImpl(id);
		// A null label leaves the product's getLabel falling back to its type.
		if (type instanceof AbstractChartType) {
			((AbstractChartType) type).setLabel(label);
		}
		return type;
	}
	
	/**
	 * Do subclass-specific construction
	 * 
	 * @see #create()
	 */
	protected abstract IChartType createImpl(String type);
	

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.factory.IFactory#getProducedType()
	 */
	public Class< ? extends IChartType> getProducedType() {
		return IChartType.class;
	}

	
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.IConfigurable#configure(java.util.Map)
	 */
	public void configure(Map<String, Object> configuration) {
		Object o = configuration.get("id");
		if (o != null) {
			id = (String) o;
			o = configuration.get(AbstractChartType.cLabelConfiguration);
			if (o != null) {
				label = (String ) o;
			}
		} else {
			// A configuration without "id" is rejected, and the label is read only when an id is
			// present.
			throw new NullPointerException("id cannot be null");
		}
	}

	public String getLabel() {
		return label == null ? id : label;
	}
}
