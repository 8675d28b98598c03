/*
 * Reads the older model-wide data-push configuration from XML and, once the whole document is
 * read, rewrites it into per-matrix DataPushConfig objects before removing the old properties.
 * Reading runs in steps: willReadXML registers a completion listener, setXMLTagValue fills fields
 * and normalizes column names with sqlColumnNameify, didReadXML takes the model document from the
 * XML context, and the listener finally runs convertToNew. Per-matrix settings come from
 * DataPushMatrixConfig, and column names come from a property on each category.
 */
package com.sytalin.datapush.core.internal.legacy;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.iapi.ColumnConfiguration;
import com.sytalin.datapush.core.iapi.CustomField;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.jdbc.core.iapi.SQLUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataPushOldConfig implements IXMLable, IXMLReadNotify,
		IPluginReferencable {

	public static IFactory<DataPushOldConfig> cFactory = GenericFactory.create(
			"com.sytalin.datapush.core.DataPushConfig", DataPushOldConfig.class); //$NON-NLS-1$

	/**
	 * Same key string as the tag in DataPushMatrixConfig but typed to this class; convertToNew
	 * clears it on the model.
	 */
	public static final XAnonymousProperty<DataPushOldConfig> cDataPushTag = XAnonymousProperty.cFactory
			.get("com.sytalin.datapush.core.DataPush",
					DataPushOldConfig.class, true, false);
	/**
	 * Column name stored on each category; convertToNew turns every non-null value into a String
	 * column, and DataPushMatrixConfig.clear erases it.
	 */
	public static final XAnonymousProperty<String> cDataPushColumnName = XAnonymousProperty.cFactory
			.get("com.sytalin.datapush.core.CategoryRendezvous", String.class,
					true, false);

	protected QModelDocument model;
	protected String url;
	protected String preSql;
	protected String postSql;
	protected String table;
	/**
	 * Starts empty, but XML reading replaces it with the list that was read, and getFieldsOfType
	 * still checks it for null.
	 */
	protected List<CustomField> customFields = new ArrayList<CustomField>();
	protected boolean overwrite;
	protected boolean remindOnSave;
	protected boolean remindOnClose;
	protected boolean pushEmpties;
	protected boolean dirty = true;
	protected boolean performInTransaction = false;
	protected boolean appendLogFile = true;
	/**
	 * Used only when no value-column-name tag is read; a value that is read goes through
	 * sqlColumnNameify, but this default does not.
	 */
	protected String valueColumnName = "VALUE"; //$NON-NLS-1$
	// when pushing the values column, whether the data should be pushed
	// as a number type or a string type.
	protected boolean valueColumnNumeric;
	protected File logFile;

	/**
	 * Leaves the model null until didReadXML supplies it, so getMatrixConfigurations cannot run
	 * before then.
	 */
	public DataPushOldConfig() {
		this(null);
	}

	private DataPushOldConfig(QModelDocument inModel) {
		if (inModel != null)
			setModel(inModel);
	}

	private void setModel(QModelDocument inModel) {
		model = inModel;
	}

	/**
	 * Returns the configuration of each matrix in the model.
	 */
	public List<DataPushMatrixConfig> getMatrixConfigurations() {
		// A matrix without a stored config comes back as a detached default with push off, so
		// convertToNew skips that matrix.
		List<DataPushMatrixConfig> tlist = new ArrayList<DataPushMatrixConfig>();
		for (QMatrix tmatrix : model.getModel().getMatrices())
			tlist.add(DataPushMatrixConfig.getMatrixConfig(tmatrix, false));

		return tlist;
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////
	// //////////////////////////////////// Serialization
	// //////////////////////////////////////////////////////////////////////
	// //////////////

	private static XMLTag cURLTag = new XMLStringTag("url", false); //$NON-NLS-1$
	private static XMLTag cTableTag = new XMLStringTag("table", false); //$NON-NLS-1$
	private static XMLTag cPreSqlTag = new XMLStringTag("pre-sql", false); //$NON-NLS-1$
	private static XMLTag cPostSqlTag = new XMLStringTag("post-sql", false); //$NON-NLS-1$
	private static XMLTag cCustomFieldsTag = XMLObjectArrayTag
			.createObjectArrayTag("custom-fields", CustomField.class, //$NON-NLS-1$
					"field", false); //$NON-NLS-1$
	private static XMLTag cOverwriteTag = new XMLBooleanTag("overwrite", false); //$NON-NLS-1$
	private static XMLTag cRemindOnSaveTag = new XMLBooleanTag("remind-on-save", //$NON-NLS-1$
			false);
	private static XMLTag cRemindOnCloseTag = new XMLBooleanTag("remind-on-close", //$NON-NLS-1$
			false);
	private static XMLTag cDirtyTag = new XMLBooleanTag("dirty", false); //$NON-NLS-1$
	private static XMLTag cPerformInTransactionTag = new XMLBooleanTag(
			"transaction", false); //$NON-NLS-1$
	private static XMLTag cLogFileAppendTag = new XMLBooleanTag("append-log", //$NON-NLS-1$
			true);
	private static XMLTag cFileTag = new XMLStringTag("log-file"); //$NON-NLS-1$
	private static XMLTag cValueColumnNameTag = new XMLStringTag(
			"value-column-name", true); //$NON-NLS-1$
	private static XMLTag cValueColumnNumericTag = new XMLBooleanTag(
			"value-column-numeric", false); //$NON-NLS-1$
	private static XMLTag cPushEmptyCellsTag = new XMLBooleanTag(
			"push-empty-cells", false); //$NON-NLS-1$

	/** {@inheritDoc} */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tlist = new ArrayList<XMLTag>();
		tlist.add(cURLTag);
		tlist.add(cTableTag);
		tlist.add(cPreSqlTag);
		tlist.add(cPostSqlTag);
		tlist.add(cCustomFieldsTag);
		tlist.add(cOverwriteTag);
		tlist.add(cRemindOnSaveTag);
		tlist.add(cRemindOnCloseTag);
		tlist.add(cDirtyTag);
		tlist.add(cPerformInTransactionTag);
		tlist.add(cLogFileAppendTag);
		tlist.add(cFileTag);
		tlist.add(cValueColumnNameTag);
		tlist.add(cValueColumnNumericTag);
		tlist.add(cPushEmptyCellsTag);
		return tlist;
	}

	/** {@inheritDoc} */
	public Object getXMLTagValue(XMLTag inTag) {
		// Identity comparison against the static tags; the order differs from getXMLTags, but only
		// the match matters.
		if (inTag == cURLTag)
			return url;
		if (inTag == cTableTag)
			return table;
		if (inTag == cPreSqlTag)
			return preSql;
		if (inTag == cPostSqlTag)
			return postSql;
		if (inTag == cCustomFieldsTag)
			return customFields;
		if (inTag == cOverwriteTag)
			return overwrite;
		if (inTag == cRemindOnSaveTag)
			return remindOnSave;
		if (inTag == cRemindOnCloseTag)
			return remindOnClose;
		if (inTag == cDirtyTag)
			return dirty;
		if (inTag == cFileTag)
			return logFile;
		if (inTag == cLogFileAppendTag)
			return appendLogFile;
		if (inTag == cPerformInTransactionTag)
			return performInTransaction;
		if (inTag == cValueColumnNameTag)
			return valueColumnName;
		if (inTag == cValueColumnNumericTag)
			return valueColumnNumeric;
		if (inTag == cPushEmptyCellsTag)
			return pushEmpties;

		throw new InvalidTagException(this, inTag);
	}

	/** {@inheritDoc} */
	public void setXMLTagValue(XMLTag inTag, Object inValue) {
		if (inTag == cURLTag)
			url = (String) inValue;
		else if (inTag == cTableTag)
			table = (String) inValue;
		else if (inTag == cPreSqlTag)
			preSql = (String) inValue;
		else if (inTag == cPostSqlTag)
			postSql = (String) inValue;
		else if (inTag == cCustomFieldsTag) {
			// Custom field names are normalized in place on the read objects as soon as the list
			// arrives.
			customFields = (List<CustomField>) inValue;
			for (CustomField tcf : customFields)
				tcf.setName(sqlColumnNameify(tcf.getName()));
		} else if (inTag == cOverwriteTag)
			overwrite = ((Boolean) inValue).booleanValue();
		else if (inTag == cRemindOnSaveTag)
			remindOnSave = ((Boolean) inValue).booleanValue();
		else if (inTag == cRemindOnCloseTag)
			remindOnClose = ((Boolean) inValue).booleanValue();
		else if (inTag == cDirtyTag)
			dirty = ((Boolean) inValue).booleanValue();
		else if (inTag == cFileTag) {
			// An empty or missing file name leaves logFile unchanged, which is null unless it was
			// set earlier.
			String tfilename = (String) inValue;
			if (tfilename != null && tfilename.length() > 0) {
				logFile = new File(tfilename);
			}
		} else if (inTag == cLogFileAppendTag)
			appendLogFile = ((Boolean) inValue).booleanValue();
		else if (inTag == cPerformInTransactionTag)
			performInTransaction = ((Boolean) inValue).booleanValue();
		else if (inTag == cValueColumnNameTag)
			valueColumnName = sqlColumnNameify((String) inValue);
		else if (inTag == cValueColumnNumericTag)
			valueColumnNumeric = ((Boolean) inValue).booleanValue();
		else if (inTag == cPushEmptyCellsTag)
			pushEmpties = ((Boolean) inValue).booleanValue();
		else
			throw new InvalidTagException(this, inTag);
	}

	/** {@inheritDoc} */
	public void didReadXML() {
		// Takes the document being read from the XML context under a fixed key; convertToNew
		// depends on model being set here.
		setModel((QModelDocument) XMLContext.getCurrentContext().peek(
				"com.dornelix.document.DocumentModel.ReadingModel")); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	public void willReadXML() {
		// Defers conversion until the whole read completes, because convertToNew walks the model's
		// matrices and their category properties, which must be read by then.
		XMLContext.getCurrentContext().addCompletionListener(
				new IXMLCompletionListener() {
					public void readDidComplete(Object inRootObject) {
						convertToNew();
					}
				});
	}

	/**
	 * after reading, rewrite all our stuff to the new schema.
	 */
	private void convertToNew() {
		// Only matrices whose stored config has push on get a new DataPushConfig, and every matrix
		// is cleared afterwards either way.
		for (DataPushMatrixConfig tm : getMatrixConfigurations()) {
			QMatrix tmatrix = tm.getMatrix();

			if (tm.isPush()) {
				DataPushConfig tpush = new DataPushConfig(tmatrix);
				tpush.setAppendLogFile(isAppendLogFile());
				tpush.setLogFile(getLogFile());
				tpush.setOverwrite(isOverwrite());
				tpush.setPerformInTransaction(isPerformInTransaction());
				tpush.setPushEmpties(isPushEmpties());
				tpush.setPostSql(getPostSql());
				tpush.setPreSql(getPreSql());
				tpush.setRemindOnClose(isRemindOnClose());
				tpush.setRemindOnSave(isRemindOnSave());

				// Splits at the first dot: "SALES.FACTS" gives schema SALES and table FACTS,
				// "A.B.C" gives schema A and table B.C, and a name with no dot sets only the
				// table.
				String tschemaAndTable = getTable();
				int tlocation = tschemaAndTable.indexOf('.');
				if (tlocation >= 0) {
					tpush.setSchema(tschemaAndTable.substring(0, tlocation));
					tpush.setTable(tschemaAndTable.substring(tlocation + 1));
				} else {
					tpush.setTable(tschemaAndTable);
				}
				tpush.setUrl(getUrl());

				// Each matrix gets its own clones of the custom fields, so later edits to one push
				// config do not change another.
				tpush.setCustomFields(CollectionUtilities.convertToList(
						customFields,
						new Converter<CustomField, CustomField>() {
							@Override
							public CustomField convert(CustomField inValue) {
								return inValue.clone();
							}
						}));
				// Stored keys are normalized here as well, so they match the names the custom
				// fields received when they were read.
				if (tm.customFieldValues != null) {
					for (String tcolumnName : tm.customFieldValues.keySet()) {
						tpush.setCustomFieldValue(sqlColumnNameify(tcolumnName),
								tm.customFieldValues.get(tcolumnName));
					}
				}

				tpush.setValueColumnName(getValueColumnName());
				// The old numeric flag maps to Double, and otherwise the column is a String.
				tpush.getValueColumn().setDataType(
						valueColumnNumeric ? DataType.Double : DataType.String);

				// Each category with a stored column name becomes a String column configuration
				// for that category, and unnamed categories get none.
				for (QCategory tc : tmatrix.getCategories()) {
					String tname = tc.get(cDataPushColumnName);
					if (tname != null) {
						tpush.setColumnConfiguration(tc,
								new ColumnConfiguration(tname, DataType.String,
										tc));
					}
				}

				// Called last, after every setting has been applied to the new config.
				tpush.commit();
			}
		}

		// Old properties are removed only after every matrix is converted, because
		// getMatrixConfigurations reads them in the loop above.
		for (QMatrix tmodel : model.getModel().getMatrices())
			DataPushMatrixConfig.clear(tmodel);
		// Drops this old config from the model's properties as well.
		model.set(cDataPushTag, null);
	}

	public String getUrl() {
		return url;
	}

	public String getPreSql() {
		return preSql;
	}

	public String getPostSql() {
		return postSql;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public boolean isRemindOnSave() {
		return remindOnSave;
	}

	public boolean isRemindOnClose() {
		return remindOnClose;
	}

	public boolean isDirty() {
		return dirty;
	}

	public QModelDocument getModel() {
		return model;
	}

	public String getTable() {
		return table;
	}

	/**
	 * Returns a new, possibly empty, list of the fields whose type is identical to inType, and a
	 * null field list yields an empty list.
	 */
	public List<CustomField> getFieldsOfType(QCustomField.Type inType) {
		List<CustomField> tlist = new ArrayList<CustomField>();
		if (customFields != null) {
			for (CustomField tfield : customFields)
				if (tfield.getType() == inType)
					tlist.add(tfield);
		}
		return tlist;
	}

	public File getLogFile() {
		return logFile;
	}

	public boolean isPerformInTransaction() {
		return performInTransaction;
	}

	public boolean isAppendLogFile() {
		return appendLogFile;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public boolean isValueColumnNumeric() {
		return valueColumnNumeric;
	}

	public boolean isPushEmpties() {
		return pushEmpties;
	}

	/**
	 * Matches any character other than uppercase ASCII letters, digits and underscore; names are
	 * uppercased before matching.
	 */
	private final static Pattern cNonSqlPattern = Pattern.compile("[^A-Z0-9_]");

	/**
	 * Turns a name into an uppercase SQL identifier: "2nd qty" uppercases to "2ND QTY", the space
	 * becomes "2ND_QTY", and the leading digit adds "N_" to give "N_2ND_QTY", which is long enough
	 * to return as is. A null name throws.
	 */
	public static String sqlColumnNameify(String inName) {
		StringBuffer sb = new StringBuffer();
		Matcher m = cNonSqlPattern.matcher(inName.toUpperCase());
		while (m.find())
			m.appendReplacement(sb, "_");
		m.appendTail(sb);

		// make sure name starts with a letter
		if (sb.length() > 0 && !Character.isLetter(sb.charAt(0)))
			sb.insert(0, "N_");

		// make sure not a keyword
		if (SQLUtilities.getSQLKeywords().contains(sb.toString())) {
			// A name found in the keyword set gets the Q_ prefix, so "SELECT" would become
			// "Q_SELECT" if the set holds it.
			sb.insert(0, "Q_");
		}

		// lengthen very short names
		if (sb.length() < 3)
			sb.append("_COLUMN");

		return sb.toString();
	}
}
