/*
 * Builds Oracle column type SQL by overriding the base helper for strings and integers and handing
 * every other type to it.
 */
package com.sytalin.datapush.core.internal;

import com.sytalin.datapush.core.iapi.SQLHelper;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.jdbc.core.iapi.meta.Database;

public class OracleSQLHelper extends SQLHelper {

	public OracleSQLHelper(Database inDatabase) {
		super(inDatabase);
	}

	// Oracle wants: VARCHAR2!

	@Override
	public void appendDataTypeDefinition(StringBuilder inSB,
			DataType inDataType, boolean inAllowNulls) {
		
		inSB.append(' ');
		
		switch (inDataType) {
		case String: // Oracle uses VARCHAR2
			inSB.append("VARCHAR2("); //$NON-NLS-1$
			inSB.append(String.valueOf(cDefaultColumnSize));
			// Only nullable strings get an explicit NULL, and the integer branch ignores
			// inAllowNulls.
			if (inAllowNulls)
				inSB.append(") NULL"); //$NON-NLS-1$
			else
				inSB.append(")"); //$NON-NLS-1$
			break;
		case Integer: // Oracle uses NUMBER
			// Eleven digits with scale zero cover any 32-bit int, whose magnitude has at most ten
			// digits.
			inSB.append("NUMBER(11,0)"); //$NON-NLS-1$
			break;
		default:
			super.appendDataTypeDefinition(inSB, inDataType, inAllowNulls);
			break;
		}
	}
}
