/*
 * A push column with a user-set value, where its Type chooses how the value is produced.
 */
package com.sytalin.datapush.core.api;

public interface QCustomField extends QDataPushColumn {
	enum Type {
		Constant,
		Prompt,
		MatrixName,
		Expression
	};

	Type getType();

	String getValue();

	void setType(Type type);

	void setValue(String value);

	void setName(String name);
}
