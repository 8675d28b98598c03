package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import com.dornelix.general.data.core.iapi.text.XText2DDataSourceFactory;

/**
 * The class used to create text based two-dimensional data sources.
 */
public class TextFile2DDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<XText2DDataSource> implements
  XText2DDataSourceFactory {

	/**
	 * Constructs a text based two-dimensional data source factory object.
	 */
	public TextFile2DDataSourceFactory() {
		super();
	}

	/**
	 * Returns the description of the factory.
	 */
	public String getDescription() {
		return Messages.getString("TextFile2DDataSourceFactory_Description");
	}

	/**
	 * Returns the name of the factory.
	 */
	public String getName() {
		return Messages.getString("TextFile2DDataSourceFactory_Name"); //$NON-NLS-1$
	}

	/**
	 * Creates a data source with no configuration.
	 */
	public XText2DDataSource create() {
		// The constructor is package-private, so this factory is how code outside the package
		// obtains an instance.
		return new TextFile2DDataSource();
	}

	/**
	 * Checks for object created by the factory.
	 */
	public boolean created(Object object) {
		// The class must match exactly, so instances of subclasses are not reported. A null
		// argument throws NullPointerException.
		if (object.getClass() == TextFile2DDataSource.class)
			return true;
		return false;
	}

	/**
	 * Returns the type of data source produced by this factory.
	 */
	public Class<? extends XText2DDataSource> getProducedType() {
		return TextFile2DDataSource.class;
	}
}
