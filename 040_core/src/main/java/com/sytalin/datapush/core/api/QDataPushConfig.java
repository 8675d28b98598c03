/*
 * Contract for pushing one matrix to a database table. It covers the connection URL, target schema
 * and table, pre- and post-SQL, custom fields, column settings, reminders, logging and transaction
 * options. XML persistence and cloning come from its super-interfaces. DataPushManager drives it
 * by checking canPush, opening a connection with getConnection, and requiring checkSchema to
 * return no changes. Only then does it call push with that connection.
 */
package com.sytalin.datapush.core.api;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public interface QDataPushConfig extends IXMLable, SubxPublicCloneable {
	QDataPushConfig clone();

	void commit();

	Connection getConnection(IAuthInfoContext context) throws SQLException;
	
	/**
	 * An empty list means the table already fits the matrix; DataPushManager refuses to push
	 * otherwise.
	 */
	List<QSchemaChange> checkSchema( Connection connection, IAuthInfoContext context ) throws SQLException;

	boolean canPush();

	boolean push(IDataPushContext context) throws SQLException;

	/**
	 * False means the push did not complete, which DataPushManager reports as a cancellation; SQL
	 * failures arrive as exceptions instead.
	 */
	boolean push(Connection connection, IDataPushContext context)
			throws SQLException;

	String getUrl();

	String resolveUrl();
	
	void setUrl(String url);

	boolean hasPreSQL();

	boolean hasPostSQL();

	String getPreSql();

	void setPreSql(String sql);
	
	String getPostSql();

	void setPostSql(String sql);

	int getCustomFieldCount();

	void addCustomField();

	QCustomField getCustomField(int index);

	void removeCustomField(QCustomField field);

	/**
	 * @return true if the push product supports setting the overwrite option
	 */
	boolean canSetOverwrite();

	boolean isOverwrite();

	void setOverwrite(boolean value);

	boolean isRemindOnSave();

	void setRemindOnSave(boolean value);

	boolean isRemindOnClose();

	void setRemindOnClose(boolean value);

	boolean isSkipSummaryItems();

	void setSkipSummaryItems(boolean value);

	String getSchema();

	void setSchema(String value);

	String getTable();

	void setTable(String value);

	File getLogFile();

	void setLogFile(File value);

	boolean isPerformInTransaction();

	void setPerformInTransaction(boolean performInTransaction);

	boolean isAppendLogFile();

	void setAppendLogFile(boolean flag);

	/**
	 * @return true if the push product supports setting the pushEmpties option
	 */
	boolean canSetPushEmpties();

	boolean isPushEmpties();

	void setPushEmpties( boolean value);

	QCategory getDataItemCategory();

	void setDataItemCategory(QCategory item);

	/**
	 * @return true if the push product supports setting the primary key
	 *         category for the push option
	 */
	boolean canSetPrimaryKeyCategory();

	QCategory getPrimaryKeyCategory();

	void setPrimaryKeyCategory(QCategory item);

	/**
	 * DataPushManager uses this matrix to tag problems with the matrix name.
	 */
	QMatrix getMatrix();
	
	QDataPushColumn getValueColumn();
	
	List<QDataPushColumn> getColumnConfigurations();
	
	boolean isComplete();
	
	boolean customFieldsAreValid();
	
	List<String> validate(QDataPushColumn column);

	List< ? extends QCustomField> getFieldsOfType(QCustomField.Type type);

	Timestamp getLastSuccessfulPushTimestamp();
		
}
