/*
 * Unchecked exception for failures in generating code; it keeps the code text and adds it under a
 * "Code:" heading to every message it returns.
 */
package com.dornelix.columnstore.api;

public class CodeGenerationException extends ColumnStoreException
{
	private String code;

	public CodeGenerationException(String message, String code, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public CodeGenerationException(String message, String code)
	{
		super(message);
		this.code = code;
	}

	public CodeGenerationException(String code, Throwable cause)
	{
		super(cause);
		this.code = code;
	}

	@Override
	public String getMessage()
	{
 		// When built from a cause alone, the first part is the cause's toString, or the text
 		// "null" if the cause was null, and the code follows either way.
 		return super.getMessage() + "\nCode:\n" + code;
	}
}
