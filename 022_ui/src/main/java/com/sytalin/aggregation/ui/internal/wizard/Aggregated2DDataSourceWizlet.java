/*
 * Wizard step that edits a two-dimensional aggregated data source on top of the generic
 * data-source wizlet. The base class holds the inner data source (getSource/setSource), and this
 * class keeps the aggregated wrapper around it in a field. The nested factory lets the registry
 * create this step and reports that it can edit XTwoDimensionalDataAggregatedDataSource instances.
 * On entry, the wizard context's state, if present, supplies the wrapper to edit. getDataSource
 * builds a wrapper around the current inner source when none exists, and re-points it at that
 * source on every call.
 */
package com.sytalin.aggregation.ui.internal.wizard;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.data.ui.api.DataSourceWizlet;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.XWizard;

public class Aggregated2DDataSourceWizlet extends DataSourceWizlet implements QAggregatedDataSourceWizlet {
	
	/**
	 * The registered name is assigned from outside through setRegisteredName, and getName returns
	 * that same value.
	 */
	public static class Factory implements QAggregatedDataSourceWizlet.Factory {

		private String name;
		
		public QAggregatedDataSourceWizlet create() {
			return new Aggregated2DDataSourceWizlet();
		}

		public QAggregatedDataSourceWizlet create(XWizard wizard) {
			return new Aggregated2DDataSourceWizlet(wizard);
		}

		/**
		 * Compares the exact runtime class, so an instance of a subclass of this wizlet gives
		 * false.
		 */
		public boolean created(Object value) {
			if (value.getClass() == Aggregated2DDataSourceWizlet.class) return true;
			else return false;
		}

		public String getLabel() {
			return Messages.getString("Aggregated2DDataSourceWizlet_Name");
		}

		public Class<? extends QAggregatedDataSourceWizlet> getProducedType() {
			return Aggregated2DDataSourceWizlet.class;
		}

		public String getDescription() {
			return Messages.getString("Aggregated2DDataSourceWizlet_Description");
		}

		public String getName() {
			return getRegisteredName();
		}

		public String getRegisteredName() {
			return name;
		}

		public void setRegisteredName(String name) {
			this.name = name;
		}

		/**
		 * The registry's findWizletFactory calls this to choose the factory for an existing
		 * source.
		 */
		public boolean canEdit(IAggregatedDataSource source) {
			return source instanceof XTwoDimensionalDataAggregatedDataSource;
		}

	}
	
	/**
	 * Aggregated wrapper being edited or built. It stays null until it is set from the context or
	 * setDataSource, or is built by getDataSource.
	 */
	private XTwoDimensionalDataAggregatedDataSource dataSource;

	public Aggregated2DDataSourceWizlet() {
		this(null);
	}
	
	public Aggregated2DDataSourceWizlet(XWizard wizard) {
		// Filter handed to the base class that rejects the extension registered as
		// "matrix-data-source" and accepts every other registered name.
		super(wizard, new Filter<IRegisteredExtensionObject>() {

			public boolean accept(IRegisteredExtensionObject factory) {
				return !"matrix-data-source".equals(factory.getRegisteredName());
			}
			
		});
	}
	
	@Override
	public boolean canAdvance() {
		// Advancing also requires an inner source to be chosen in the base class.
		return super.canAdvance() && getSource() != null;
	}
		
	@Override
	public void dispose() {
		// The inner source is shut down before the base class disposes of the step.
		if (getSource() != null) {
			getSource().shutdown();
		}
		super.dispose();
	}
	
	
	@Override
	public void advanceToFirst(IWizardContext context) {
		// A null context keeps any existing wrapper. The state is cast, so it must be a
		// two-dimensional aggregated source or null.
		if (context != null) {
			XTwoDimensionalDataAggregatedDataSource newDataSource = (XTwoDimensionalDataAggregatedDataSource) context.getState();
			setDataSource(newDataSource);
		}
		super.advanceToFirst(context);
	}

	private void setDataSource(XTwoDimensionalDataAggregatedDataSource newDataSource) {
		// A null value is ignored, so the current wrapper and base source are kept.
		if (newDataSource != null) {
			dataSource = newDataSource;
			setSource(dataSource.getDataSource());
		}
	}
	
	public XTwoDimensionalDataAggregatedDataSource getDataSource() {
		// The wrapper is created once, and only when the current source has a factory. After that
		// it is reused, and each call pushes the current base source into it so it follows the
		// latest choice.
		if (dataSource == null && getSource().getFactory() != null) {
			dataSource = XTwoDimensionalDataAggregatedDataSource.cFactory.create(getSource());
		}
		if (dataSource != null) dataSource.setDataSource(getSource());
		return dataSource;
	}

	/**
	 * The cast means only two-dimensional aggregated sources may be passed in.
	 */
	public void setDataSource(IAggregatedDataSource source) {
		setDataSource((XTwoDimensionalDataAggregatedDataSource)source);
	}
}
