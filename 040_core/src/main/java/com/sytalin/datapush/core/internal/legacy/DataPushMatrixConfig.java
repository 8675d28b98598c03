/*
 * Holds per-matrix push settings of the older format: a push flag, the owning matrix and a map of
 * custom field values keyed by column name. The settings live on the matrix under an anonymous
 * property; getMatrixConfig reads them there or builds a detached default, and clear removes them
 * along with each category's column-name property. Instances are read and written through three
 * XML tags, and clone copies the custom value map so the copy can be edited separately.
 */
package com.sytalin.datapush.core.internal.legacy;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains DataPush configuration information about a matrix within the model.
 * 
 */

public class DataPushMatrixConfig implements IXMLable, SubxPublicCloneable,
		IPluginReferencable {

	public static IFactory<DataPushMatrixConfig> cFactory = GenericFactory
			.create("com.sytalin.datapush.core.DataPushMatrixConfig",
					DataPushMatrixConfig.class);

	protected boolean push = false;
	protected QMatrix matrix;
	protected Map<String, String> customFieldValues;

	/**
	 * Property key under which a matrix stores its config; DataPushOldConfig registers the same
	 * key string for the model's old config, typed to its own class.
	 */
	static final XAnonymousProperty<DataPushMatrixConfig> cDataPushTag = XAnonymousProperty.cFactory
			.get("com.sytalin.datapush.core.DataPush",
					DataPushMatrixConfig.class, true, false);

	/**
	 * Removes the stored config and the column-name property from every category, leaving other
	 * matrix properties untouched.
	 */
	public static void clear(QMatrix inMatrix) {
		inMatrix.set(cDataPushTag, null);

		// clear out just the category columns:
		for (QCategory tcategory : inMatrix.getCategories()) {
			tcategory.set(DataPushOldConfig.cDataPushColumnName, null);
		}
	}

	/**
	 * Returns the stored config if present, otherwise a new one with the given push default that
	 * this call does not store on the matrix.
	 */
	public static DataPushMatrixConfig getMatrixConfig(QMatrix inMatrix,
			boolean inDefaultPush) {
		DataPushMatrixConfig tconfig = inMatrix
				.get(cDataPushTag);

		if (tconfig == null)
			tconfig = new DataPushMatrixConfig(inMatrix, inDefaultPush);

		return tconfig;
	}

	/**
	 * Leaves matrix null and push off until setXMLTagValue sets them.
	 */
	public DataPushMatrixConfig() {
		this(null, false);
	}

	private DataPushMatrixConfig(QMatrix inMatrix, boolean inDefaultPush) {
		matrix = inMatrix;
		push = inDefaultPush;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public QMatrix getMatrix() {
		return matrix;
	}

	/**
	 * Returns null both when no value was ever set and when the column has no entry.
	 */
	public String getCustomFieldValue(String inColumnName) {
		if (customFieldValues == null)
			return null;
		return customFieldValues.get(inColumnName);
	}

	/**
	 * The map is created lazily, so a config without custom values keeps it null and reports null
	 * for its tag.
	 */
	public void setCustomFieldValue(String inColumnName, String inValue) {
		if (customFieldValues == null)
			customFieldValues = new HashMap<String, String>();

		customFieldValues.put(inColumnName, inValue);
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////
	// //////////////////////////////////// XML serialization
	// //////////////////////////////////////////////////////////////////////
	// //////////////

	private static XMLTag cMatrix = XMLObjectTag.createGlobalObjectTag(
			"matrix", (IFactory) QMatrix.cFactory);
	private static XMLTag cPush = new XMLBooleanTag("push");
	private static XMLTag cCustomFieldValues = new XMLMapTag("custom-field-values", //$NON-NLS-1$ 
			new XMLStringTag("field", true), //$NON-NLS-1$
			new XMLStringTag("value", true), //$NON-NLS-1$
			CollectionUtilities.getClassForHashMap(String.class, String.class));

	/** {@inheritDoc} */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tlist = new ArrayList<XMLTag>();
		tlist.add(cMatrix);
		tlist.add(cPush);
		tlist.add(cCustomFieldValues);
		return tlist;
	}

	/** {@inheritDoc} */
	public Object getXMLTagValue(XMLTag inTag) {
		// Tags are compared by identity against the static instances that getXMLTags returns, and
		// any other tag throws.
		if (inTag == cMatrix) {
			return matrix;
		} else if (inTag == cPush) {
			return push;
		} else if (inTag == cCustomFieldValues) {
			return customFieldValues;
		} else
			throw new InvalidTagException(this, inTag);
	}

	/** {@inheritDoc} */
	public void setXMLTagValue(XMLTag inTag, Object inValue) {
		if (inTag == cMatrix) {
			matrix = (QMatrix) inValue;
		} else if (inTag == cPush) {
			// Unboxing means a null value for the push tag throws NullPointerException.
			push = (Boolean) inValue;
		} else if (inTag == cCustomFieldValues) {
			customFieldValues = (Map<String, String>) inValue;
		} else
			throw new InvalidTagException(this, inTag);
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////
	// //////////////////////////////// SubxPublicCloneable
	// //////////////////////////////////////////////////////////////////////
	// //////////////

	/**
	 * Clone is set to public because this is a IXMLable and this method is
	 * protected in the Object class
	 */
	@Override
	public DataPushMatrixConfig clone() {
		// super.clone copies fields shallowly, so the clone shares the matrix reference with the
		// original.
		try {
			DataPushMatrixConfig toConfig = (DataPushMatrixConfig) super.clone();

			// make a copy of our custom field values:
			if (customFieldValues != null)
				toConfig.customFieldValues = new HashMap(customFieldValues);

			return toConfig;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}// end clone
}
