package com.dornelix.general.data.core.api.jdbc;

import java.sql.SQLException;

/**
 * Exception to throw when something is wrong/invalid with SQL syntax/structure.
 * 
 ************************************************************************/
@SuppressWarnings("serial")
public class SQLValidationException extends SQLException {
	
	/** Constructor */
	public SQLValidationException(String reason, Throwable cause) {
		// Extends SQLException, so existing catch (SQLException) handlers also receive validation
		// failures.
		super(reason, cause);
	}
	
	/** Constructor */
	public SQLValidationException(String reason) {
		super(reason);
	}
}
