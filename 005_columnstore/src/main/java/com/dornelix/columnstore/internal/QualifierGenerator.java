package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Generates qualifier statements for filters in a query.
 * 
 */
public interface QualifierGenerator
{
	/**
	 * Read once when the interface is initialized. When the property is unset this is null, and no
	 * generated source is written.
	 */
	static final String cSourceDirectory = AccessController.doPrivileged(Priv.getSystemProperty("com.dornelix.columnstore.GeneratedSourceDirectory", null));
	
	/**
	 * Returns the variable name for the given column. Will generate any
	 * necessary identification code (i.e. call getData() on the column).
	 * 
	 * @param column
	 * @return The name of local variable to the column
	 */
	String addColumn(XColumnDefinition column);

	/**
	 * The query qualifier will need to generate small helper methods that can go
	 * into the generated runner class.
	 * 
	 * @param type The return type of the function
	 * @param code The parameter list and body of the function
	 * @return The name of the generated function
	 */
	String defineFunction(String type, String code);

	/**
	 * Defines a variable to hold some calculation value used by this expression.
	 * 
	 * @param clazz
	 * @return The name of the variable
	 */
	String defineCalculationVariable(Class<?> clazz);

	/**
	 * Defines a variable to hold some calculation value used by this expression.
	 * 
	 * @param clazz
	 * @param initializationCode
	 * @return The name of the variable
	 */
	String defineCalculationVariable(Class<?> clazz, String initializationCode);

	/**
	 * Defines a static variable that can be used to hold some global constant.
	 * 
	 * @param clazz
	 * @param initializationCode
	 * @return The name of the variable
	 */
	String defineStaticVariable(String clazz, String initializationCode);

	/**
	 * Appends the given update statement.
	 * 
	 * @param java
	 */
	void appendUpdateStatement(String java);

	/**
	 * Appends the given statement that copies state from another instance.
	 * 
	 * @param java
	 */
	void appendCopyStateFromStatement(String java);

	/**
	 * Generators without aggregation, such as CountGenerator, throw from this and the other
	 * aggregation hooks.
	 */
	void appendCompletionStatement(String java);

	String getGroupingReference(Expression expression);
}
